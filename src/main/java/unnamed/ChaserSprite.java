/*
 * Controls an enemy actor that hunts the hero, all from updateAi, which does nothing on map level
 * 0 or until isReady returns true. On each ready tick it lowers the cooldown, doubles attribute 2
 * once when attribute 0 falls below half its base, and then branches on whether the hero lies in a
 * 256-pixel square centred on this shape. In range, contact triggers a directional action and
 * reloads the cooldown from attribute 16; otherwise the actor either follows a Pathfinder step or,
 * when motion.mode is 0, turns and attacks in two phases paced by waitTimer. Out of range, mode 0
 * keeps the two-phase attack and other modes wander.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ChaserSprite extends Actor
{
    /**
     * Ticks left before another contact action may run; reloaded from attribute 16.
     */
    private int cooldown;
    /**
     * Counts down once per tick in the two-phase attack. It is set to 15 after a strike, so the
     * next turn comes 16 ticks later.
     */
    private int waitTimer;
    /**
     * 0 means the next timer expiry turns to face the hero; 1 means the actor strikes once isReady
     * is true.
     */
    private int phase;
    /**
     * Contact actions played since the last sprite id reset; the sixth contact resets the id
     * instead of acting.
     */
    private int moveCount;
    /**
     * Makes the attribute doubling happen at most once per instance.
     */
    private boolean enraged;

    public ChaserSprite(short type, int id)
    {
        super(type, id);
        this.cooldown = 0;
        this.waitTimer = 0;
        this.phase = 0;
        this.moveCount = 0;
        this.enraged = false;
    }

    public final void idle()
    {
    }

    protected final void updateAi()
    {
        if (ForgeScene.mapLevel == 0)
        {
            return;
        }
        else if (this.isReady())
        {
            if (this.cooldown > 0)
            {
                --this.cooldown;
            }

            // When attribute 0 drops below half its base value, attribute 2 is doubled. enraged
            // makes this happen only once.
            if (!this.enraged && this.getAttribute(0, true) < this.getAttribute(0, false) / 2)
            {
                this.changeAttribute(false, false, 2, this.getAttribute(2, false) << 1);
                this.enraged = true;
            }

            // A 256 by 256 box centred on this shape, tested against the hero's position as a
            // zero-size rectangle.
            int left = this.shape.x - 128;
            int top = this.shape.y - 128;

            if (GraphicsUtil.rectsIntersect(left, top, 256, 256, World.hero.shape.x, World.hero.shape.y, 0, 0))
            {
                // While the cooldown runs, the actor does nothing else this tick if the hero is in
                // range.
                if (this.cooldown > 0)
                {
                    return;
                }

                // Pixel to tile conversion with 16-pixel tiles. Each index is clamped to the last
                // column or row, so it stays within the grid passed to the pathfinder.
                int selfColumn = (this.shape.x - 1) / 16;
                int selfRow = (this.shape.y - 3) / 16;
                int targetColumn = (World.hero.shape.x - 1) / 16;
                int targetRow = (World.hero.shape.y - 1) / 16;

                if (targetColumn >= TileLayer.getCols())
                {
                    targetColumn = TileLayer.getCols() - 1;
                }

                if (targetRow >= TileLayer.getRows())
                {
                    targetRow = TileLayer.getRows() - 1;
                }

                if (selfColumn >= TileLayer.getCols())
                {
                    selfColumn = TileLayer.getCols() - 1;
                }

                if (selfRow >= TileLayer.getRows())
                {
                    selfRow = TileLayer.getRows() - 1;
                }

                // Contact test between the hero's shape and this shape.
                if (GraphicsUtil.checkSpriteHit(World.hero.shape, 5, true, this.shape, 0, true) && this.cooldown <= 0)
                {
                    if (this.moveCount >= 5)
                    {
                        // Restore the sprite id encoded in the resource name after "_"
                        this.moveCount = 0;
                        // For "mon_12.png", begin is 4 and end is 10 - 4 = 6, so spriteId becomes
                        // 12. A name without an integer there makes parseInt throw.
                        String name = this.resourceName;
                        int begin = name.indexOf("_") + 1;
                        int end = name.length() - 4;
                        this.spriteId = Integer.parseInt(name.substring(begin, end));
                    }
                    else
                    {
                        int selfX = this.shape.x;
                        int selfY = this.shape.y;
                        int targetX = World.hero.shape.x;
                        int targetY = World.hero.shape.y;
                        // For non-negative coordinates these are the plain axis differences. Self
                        // (100, 50) and hero (60, 70) give deltaX 40 and deltaY -20, so the x axis
                        // dominates and facing is 3.
                        int deltaX = Math.abs(selfX) - Math.abs(targetX);
                        int deltaY = Math.abs(selfY) - Math.abs(targetY);
                        byte facing = 0;

                        // Face along the axis with the larger distance
                        if (Math.abs(deltaX) > Math.abs(deltaY))
                        {
                            facing = (byte)(selfX > targetX ? 3 : 1);
                        }
                        else
                        {
                            facing = (byte)(selfY > targetY ? 0 : 2);
                        }

                        // Facing 0 means the hero is above, 1 to the right, 2 below and 3 to the
                        // left. Codes 1 and 3 play action 13 and differ only in the last argument.
                        switch (facing)
                        {
                            case 0:
                                this.playAction((short)12, (byte)1, (byte)0, (byte)0);
                                break;

                            case 1:
                                this.playAction((short)13, (byte)1, (byte)1, (byte)0);
                                break;

                            case 2:
                                this.playAction((short)14, (byte)1, (byte)2, (byte)0);
                                break;

                            case 3:
                                this.playAction((short)13, (byte)1, (byte)1, (byte)1);
                        }

                        ++this.moveCount;
                    }

                    // Every contact, whether it played an action or reset the id, reloads the
                    // cooldown from attribute 16.
                    this.cooldown = this.getAttribute(16, false);
                    return;
                }
                else
                {
                    byte facing;

                    // Nonzero motion modes walk towards the hero, taking one step per tick.
                    if (this.motion.mode != 0)
                    {
                        // Searches the collision grid between the hero's tile and this actor's
                        // tile. The step code is then read from index 4 of the cell at
                        // Pathfinder.row and Pathfinder.column.
                        Pathfinder.findPath((short)TileLayer.getCols(), (short)TileLayer.getRows(), TileLayer.getCollisionData(), (byte)8, (byte)8, (short)targetColumn, (short)targetRow, (short)selfColumn, (short)selfRow);

                        // 1 moves up, 2 down, 3 left and 4 right by motion.speed; 0 and other
                        // codes leave the actor in place.
                        switch (Pathfinder.cells[Pathfinder.row][Pathfinder.column][4])
                        {
                            case 0:
                            default:
                                break;

                            case 1:
                                if (this.action != 3)
                                {
                                    this.setAction((byte)3, (byte)0);
                                }

                                this.moveY(-this.motion.speed, true);
                                return;

                            case 2:
                                if (this.action != 5)
                                {
                                    this.setAction((byte)5, (byte)0);
                                }

                                this.moveY(this.motion.speed, true);
                                return;

                            case 3:
                                // setAction is called only when the action or the direction
                                // differs from what is already set.
                                if (this.action == 4)
                                {
                                    if (this.direction != 1)
                                    {
                                        this.setAction((byte)4, (byte)1);
                                    }
                                }
                                else
                                {
                                    this.setAction((byte)4, (byte)1);
                                }

                                this.moveX(-this.motion.speed, true);
                                break;

                            case 4:
                                if (this.action == 4)
                                {
                                    if (this.direction != 0)
                                    {
                                        this.setAction((byte)4, (byte)0);
                                    }
                                }
                                else
                                {
                                    this.setAction((byte)4, (byte)0);
                                }

                                this.moveX(this.motion.speed, true);
                        }

                        return;
                    }
                    else
                    {
                        // Two-phase attack. When waitTimer drops below zero, phase 0 turns towards
                        // the hero; phase 1 strikes on a later ready tick and rearms the timer.
                        --this.waitTimer;

                        if (this.waitTimer < 0)
                        {
                            if (this.phase == 0)
                            {
                                this.phase = 1;
                                int selfX = this.shape.x;
                                int selfY = this.shape.y;
                                int targetX = World.hero.shape.x;
                                int targetY = World.hero.shape.y;
                                int deltaX = Math.abs(selfX) - Math.abs(targetX);
                                int deltaY = Math.abs(selfY) - Math.abs(targetY);
                                facing = 0;

                                if (Math.abs(deltaX) > Math.abs(deltaY))
                                {
                                    facing = (byte)(selfX > targetX ? 3 : 1);
                                }
                                else
                                {
                                    facing = (byte)(selfY > targetY ? 0 : 2);
                                }

                                switch (facing)
                                {
                                    case 0:
                                        this.playAction((short)3, (byte)1, (byte)0, (byte)0);
                                        break;

                                    case 1:
                                        this.playAction((short)4, (byte)1, (byte)1, (byte)0);
                                        break;

                                    case 2:
                                        this.playAction((short)5, (byte)1, (byte)2, (byte)0);
                                        break;

                                    case 3:
                                        this.playAction((short)4, (byte)1, (byte)1, (byte)1);
                                }
                            }
                            else if (this.phase == 1 && this.isReady())
                            {
                                this.phase = 0;
                                this.waitTimer = 15;
                                // The last argument is true here and false in the out-of-range
                                // attack below.
                                Actor.attack(this, World.hero, true);
                                return;
                            }
                        }
                    }

                    return;
                }
            }
            else if (this.motion.mode == 0)
            {
                // Out of range, mode 0 actors attack from where they stand, using tile coordinates
                // to pick a facing.
                --this.waitTimer;

                if (this.waitTimer < 0)
                {
                    if (this.phase == 0)
                    {
                        this.phase = 1;
                        // Unlike the in-range branch, this actor's tile is x / 16 and y / 16 with
                        // no offsets, and the facing compares tile distances.
                        int selfColumn = this.shape.x / 16;
                        int selfRow = this.shape.y / 16;
                        int targetColumn = (World.hero.shape.x - 1) / 16;
                        int targetRow = (World.hero.shape.y - 1) / 16;
                        byte facing = 0;

                        if (Math.abs(selfColumn - targetColumn) > Math.abs(selfRow - targetRow))
                        {
                            facing = (byte)(selfColumn > targetColumn ? 3 : 1);
                        }
                        else
                        {
                            facing = (byte)(selfRow > targetRow ? 0 : 2);
                        }

                        switch (facing)
                        {
                            case 0:
                                this.playAction((short)3, (byte)1, (byte)0, (byte)0);
                                break;

                            case 1:
                                this.playAction((short)4, (byte)1, (byte)1, (byte)0);
                                break;

                            case 2:
                                this.playAction((short)5, (byte)1, (byte)2, (byte)0);
                                break;

                            default:
                                this.playAction((short)4, (byte)1, (byte)1, (byte)1);
                                return;
                        }
                    }
                    else if (this.phase == 1 && this.isReady())
                    {
                        this.phase = 0;
                        this.waitTimer = 15;
                        Actor.attack(this, World.hero, false);
                        return;
                    }
                }
            }
            else
            {
                // Other motion modes hand control to wander while the hero is out of range.
                this.wander(this);
            }
        }
    }

    protected final void render(Graphics graphics)
    {
    }
}
