import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * Writes the game's data files and placeholder images, in the formats their readers describe
 * (DataTables, GameMap and the layer classes, GroundLayer's commands, Animation, FontManager, SpiritData).
 * Run from the project root: javac -d /tmp/gen tools/GenData.java && java -cp /tmp/gen GenData src/main/resources
 * Font12.dat covers every string and char literal of src/main/java and stubs, every text written here
 * and ASCII, so re-run it after adding strings to the code.
 */
public class GenData {
	static Path out;
	static final TreeSet<Character> chars = new TreeSet<>();
	static ByteArrayOutputStream buf;
	static DataOutputStream o;
	static Font[] fonts;

	public static void main(String[] a) throws Exception {
		out = Paths.get(a.length > 0 ? a[0] : "src/main/resources");
		fonts = loadFonts();
		systemData();
		maps();
		anis();
		images();
		font();
	}

	// ---------- binary helpers ----------
	static void begin() { buf = new ByteArrayOutputStream(); o = new DataOutputStream(buf); }
	static void end(String path) throws IOException { write(path, buf.toByteArray()); }
	static void write(String path, byte[] data) throws IOException {
		Path f = out.resolve(path.substring(1));
		Files.createDirectories(f.getParent());
		Files.write(f, data);
	}
	static void u(String s) throws IOException { for (char c : s.toCharArray()) chars.add(c); o.writeUTF(s); }
	static void b(int... v) throws IOException { for (int x : v) o.writeByte(x); }
	static void s(int... v) throws IOException { for (int x : v) o.writeShort(x); }
	static void i(int... v) throws IOException { for (int x : v) o.writeInt(x); }

	// ---------- property, item, magic, taozhuang, helpabout, task, open.op ----------
	static final String SYS = "/engine/systemdata/";
	static final String[] MSG = { "锻造成功！", "锻造失败，武器损毁了。", "升级成功！", "操作完成。", "已经达到最高等级。", "福音不足。",
			"需要先学会前置技能。", "等级不足。", "尚未学会该技能。", "精灵草不足。", "请先放入武器。", "炼化石与武器颜色不符。", "金钱不足。",
			"该物品不能放在这里。", "购买成功。", "此处不能存档。", "存档成功。", "等级不足，无法装备。", "精灵树尚未开启。", "已经开启。",
			"更多内容，敬请期待。", "该存档为空" };

	static void unit(int type, String name, int[] base, int... items) throws IOException {
		u("unit"); s(type); u(name);
		b(base.length); i(base);
		b(items.length); i(items);
		b(0);
	}

	static int[] enemy(int hp, int atk, int def, int exp, int gold) {
		return new int[] { hp, 0, atk, def, 1, 1, 1, 1, 1, 1, exp, gold, 1, 2, 1, 128, 12 };
	}

	static void item(int id, String name, String desc, int... v) throws IOException {
		u("item"); b(id); u(name); u(desc);
		s(20); s(Arrays.copyOf(v, 20)); s(0); s(0);
	}

	static void systemData() throws IOException {
		begin();
		b(6);
		unit(100, "少侠", new int[] { 120, 40, 12, 5, 3, 3, 5, 3, 2, 2, 0, 500, 1, 4, 0, 0, 8 },
				153, 5, 154, 5, 0, 1, 180, 2, 1, 1, 2, 1, 3, 1);
		int[] npc = { 100, 0, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 1, 0, 0, 0, 12 };
		unit(1, "村民", npc);
		unit(2, "村长", npc);
		unit(11, "野狼", enemy(30, 9, 2, 15, 10));
		unit(12, "山贼", enemy(40, 11, 3, 20, 15));
		unit(13, "妖狐", enemy(60, 15, 4, 40, 30));
		// cumulative: row l holds what levels 2..l have added, so the gains of level l are row l - row l-1
		for (int l = 0, n = 0; l < 255; l++, n = l - 1) i(10 * n, 5 * n, 2 * n, n, n, n, n, n, n, n, 30 + 20 * l, 0);
		b(MSG.length + 1);
		for (int k = 0; k < MSG.length; k++) { b(-9 - k); u(MSG[k]); }
		// string 1: the skills' damage (GraphicsUtil.evaluateExpression, left to right): attack * col 5 / 100 + col 1 - defence
		b(1); u("\\1*\\4/100+\\3-\\2");
		end(SYS + "property.bin");

		// item columns: 0 icon, 3..10 attributes 2..9, 11 price, 12 kind, 13/14 forge level, 15 forge result,
		// 16 grade, 17 level required, 18 forge rate (per mille), 19 set
		begin();
		i(13);
		item(0, "锻造符", "锻造时放入，武器锻造必定成功。", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 100, 3, 0, 0, 0, 0, 1);
		item(153, "福音", "神圣的福音，用来提升技能等级。", 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 50, 3, 0, 0, 0, 0, 1);
		item(154, "精灵草", "灵气充沛的草，用来提升精灵等级。", 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 50, 3, 0, 0, 0, 0, 1);
		String[] stone = { "白", "绿", "蓝", "橙" };
		for (int g = 0; g < 4; g++)
			item(180 + g, stone[g] + "色炼化石", "锻造" + stone[g] + "色武器时使用的炼化石。", 3 + g, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
					60 + 40 * g, 3, 0, 0, 0, g, 1);
		item(1, "铁剑", "普通的铁剑，可以锻造。攻击+5。", 7, 0, 0, 5, 0, 0, 0, 0, 0, 0, 0, 200, 0, 0, 1, 4, 0, 1, 600, 1);
		item(2, "布衣", "普通的布衣，穿着轻便。防御+3。", 8, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 150, 1, 0, 0, 0, 0, 1, 0, 1);
		item(3, "玉佩", "普通的玉佩。魔攻+2，命中+3。", 9, 0, 0, 0, 0, 2, 0, 3, 0, 0, 0, 150, 2, 0, 0, 0, 0, 1, 0, 1);
		item(4, "精铁剑", "锻造后的铁剑，锋利无比。攻击+10。", 10, 0, 0, 10, 0, 0, 0, 0, 0, 0, 0, 400, 0, 1, 1, 4, 1, 1, 0, 1);
		item(5, "重剑", "沉重的大剑，二十级才能装备。攻击+20。", 11, 0, 0, 20, 0, 0, 0, 0, 0, 0, 0, 300, 0, 0, 0, 5, 2, 20, 0, 2);
		item(6, "金创药", "普通的伤药，行走江湖的人常常随身携带。", 12, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 40, 3, 0, 0, 0, 0, 1);
		end(SYS + "item.bin");

		// skills: 15 shorts; col 0 damage expression (string id of property.bin), 1 flat damage, 2 MP cost, 5 percent of
		// attack, 6 level required, 8 level, 9 max, 10 cost in item 153, 12 prerequisite, 14 next id
		String[] sk = { "斩击", "火球", "冰刺", "雷击", "疾风", "震地", "风刃", "破甲", "连斩", "烈焰", "天雷" };
		List<short[]> rows = new ArrayList<>();
		int next = 12;
		for (int k = 1; k <= 11; k++) {
			int l0 = k <= 9 ? 1 : 0, req = k == 11 ? 5 : 1;
			for (int l = l0, id = k; l <= 3; l++) {
				int nid = l < 3 ? next++ : id;
				rows.add(new short[] { (short) id, (short) (k - 1), 1, (short) (3 * l + k), (short) (3 + 2 * l + k / 2), 0, 0, (short) (100 + 20 * l), (short) (req + l - l0), 0,
						(short) l, 3, (short) (l == l0 ? 1 : 2), 0, (short) (k == 10 ? 1 : -1), 0, (short) nid });
				id = nid;
			}
		}
		begin();
		b(rows.size());
		for (short[] r : rows) {
			String n = sk[r[1]];
			b(r[0]); u(n); u(n + "：消耗" + r[4] + "点魔法，对面前的敌人造成攻击的" + r[7] + "%加" + r[3] + "点伤害（减去敌人防御）。当前等级" + r[10] + "。");
			b(r[1]); b(15); s(toInts(r, 2, 17));
		}
		b(0);
		// spirits: 16 shorts; 0..9 bonus, 10 level, 11 max, 12 cost in item 154, 13 prerequisite, 14 next, 15 level required
		String[] sp = { "青龙", "白虎", "朱雀", "玄武", "麒麟", "凤凰", "灵狐" }, at = { "生命", "魔法", "攻击", "防御", "魔攻", "魔防", "命中" };
		rows.clear();
		next = 8;
		for (int k = 1; k <= 7; k++)
			for (int l = k == 1 ? 1 : 0, id = k; l <= 2; l++) {
				short[] r = new short[18];
				int nid = l < 2 ? next++ : id;
				r[0] = (short) id;
				// percent of the attribute's base: at least 1 point a level even for a base of 3
				r[k] = (short) (l * (k <= 2 ? 5 : 35));
				r[11] = (short) l; r[12] = 2; r[13] = 1; r[14] = -1; r[15] = (short) nid; r[16] = 1; r[17] = (short) k;
				rows.add(r);
				id = nid;
			}
		b(rows.size());
		for (short[] r : rows) {
			int k = r[17];
			b(r[0]); u(sp[k - 1] + "之灵 " + r[11] + "级\n" + at[k - 1] + "加成" + r[k] + "%。\n升级消耗精灵草" + r[13] + "个。"); u(""); b(0);
			b(16); s(toInts(r, 1, 17));
		}
		end(SYS + "magic.bin");

		write(SYS + "taozhuang.bin", "1 2 3 \r\n20 10 3 3 1 1 1 1 1 1 \r\n40 20 8 6 2 2 2 2 2 2 ".getBytes(StandardCharsets.US_ASCII));

		begin();
		String[] help = { "【操作说明】", "方向键或2468：移动", "确定键或5：攻击、对话",
				"左软键：确定、打开菜单", "右软键：返回", "【菜单功能】", "装备：穿戴武器、防具和饰品，", "集齐套装可获得额外属性。",
				"任务：查看主线和支线任务。", "锻造：用炼化石强化武器，", "放入锻造符必定成功。", "技能：消耗福音提升技能。",
				"精灵：消耗精灵草提升属性。", "商店：用金钱购买物品。", "系统：存档、声音、帮助。", "【提示】", "野外不能存档，",
				"请在新手村保存进度。", "生命为零时游戏结束。", "祝你游戏愉快！" };
		u("【关于本游戏】\n这是一款小型角色扮演游戏。\n你将在新手村开始冒险，\n与村民交谈，接受任务，\n到野外击败怪物，获得经验\n和金钱，提升等级。\n"
				+ String.join("\n", help));
		u(String.join("\n", help));
		end(SYS + "helpabout.bin");

		begin();
		// four main quests (list 0), then four branch quests (list 1): the task page shows four rows
		String[][] q = { { "拜见村长", "村长请你到东边的野外消灭怪物，保护村子的安全。" },
				{ "锻造武器", "收集炼化石，在锻造界面把铁剑锻造成精铁剑。" },
				{ "学习技能", "用福音在技能界面提升技能，再把技能放到快捷栏上。" },
				{ "击败妖狐", "野外南边的妖狐最为凶猛，击败它，为村子除去大患。" },
				{ "收集精灵草", "精灵草可以提升精灵等级，去商店或向村长索取。" },
				{ "集齐套装", "同时装备铁剑、布衣和玉佩，获得套装属性。" },
				{ "清剿野狼", "野外的野狼常常袭击村民，去把它们赶走吧。" },
				{ "山贼出没", "有山贼在野外拦路抢劫，击败他们，为村民出气。" } };
		b(q.length);
		for (int k = 0; k < q.length; k++) { b(k / 4); u(q[k][0]); u(q[k][1]); }
		end(SYS + "task.bin");

		begin();
		u("1");
		end("/engine/mapGameData/open.op");
	}

	static int[] toInts(short[] r, int from, int to) {
		int[] v = new int[to - from];
		for (int k = 0; k < v.length; k++) v[k] = r[from + k];
		return v;
	}

	// ---------- maps ----------
	static final int COLS = 24, ROWS = 30;

	/** Tile grid: v > 0 floor, v < 0 blocks, |v|-1 = tile in tiles.png. Border walls, walls {c0, c1, r0, r1} inclusive, and a
	 *  road on rows 14-15 from the gap in the border (column gapCol) that it opens. */
	static void tiles(int floor, int gapCol, int[]... walls) throws IOException {
		byte[] g = new byte[COLS * ROWS];
		for (int r = 0; r < ROWS; r++)
			for (int c = 0; c < COLS; c++) {
				boolean wall = r == 0 || c == 0 || r == ROWS - 1 || c == COLS - 1;
				for (int[] w : walls) wall |= c >= w[0] && c <= w[1] && r >= w[2] && r <= w[3];
				boolean road = (r == 14 || r == 15) && (gapCol == 0 ? c <= 10 : c >= 14);
				g[r * COLS + c] = (byte) (road ? 3 : wall ? -2 : floor);
			}
		b(1); i(1);
		u("tiles.png"); b(16, 16); s(COLS, ROWS);
		o.write(g);
	}

	static int fx(int c) { return c * 16 + 8; }
	static int fy(int r) { return r * 16 + 15; }

	/** Event header with its rectangle in map pixels; evAt covers the cell (c, r) and one cell around it. */
	static void ev(int id, int x, int y, int w, int h, int trigger, int once, int commands) throws IOException {
		i(id); s(x, y, w, h); b(trigger, once, commands);
	}
	static void evAt(int id, int c, int r, int trigger, int once, int commands) throws IOException {
		ev(id, (c - 1) * 16, (r - 1) * 16, 48, 48, trigger, once, commands);
	}
	static void say(String t) throws IOException { b(1); u(t); b(0); }
	static void go(String map, int c, int r) throws IOException { b(0); u(map); s(fx(c), fy(r)); }
	static void list(int op, int... ids) throws IOException { b(op, ids.length); s(ids); }
	static void spr(int id, int type, int kind, int c, int r, String ani) throws IOException {
		i(id); s(type); b(kind); s(fx(c), fy(r)); u(ani);
	}

	static void maps() throws IOException {
		begin();
		u("新手村"); s(0, 0, 4);
		tiles(1, 23, new int[] { 4, 6, 3, 4 }, new int[] { 16, 19, 21, 23 }, new int[] { 3, 10, 25, 25 });
		// layers are painted in file order: the picture goes over the tiles
		b(0); i(0); s(1); u("well.png"); s(18 * 16, 25 * 16);
		b(2); i(2); s(7);
		evAt(1, 12, 15, 0, 1, 1); say("你来到了新手村。走到村民身边按确定键可以交谈，东边的出口通往野外。");
		ev(2, 23 * 16, 14 * 16, 16, 32, 0, 0, 1); go("2", 2, 14);
		evAt(3, 4, 8, 1, 0, 1);
		say("欢迎来到新手村！村子东边的出口通往野外，那里常有野狼和山贼出没。出发之前记得去商店买些伤药，再到装备店挑选合适的武器。打开菜单可以查看装备、任务和技能。");
		evAt(4, 8, 8, 1, 1, 5);
		say("年轻人，野外的怪物越来越多了，请你去东边的野外消灭它们。这些福音和精灵草送给你，精灵树也为你开启了。");
		b(6, 0); s(0); b(2);
		b(5); s(0); i(15);
		b(7); s(153, 3);
		b(7); s(154, 3);
		evAt(5, 12, 8, 1, 0, 1); list(2, 153, 154, 6, 180, 181, 0);
		evAt(6, 16, 8, 1, 0, 1); list(3, 1, 2, 3, 5);
		evAt(7, 20, 8, 1, 0, 1); b(4); s(0);
		b(3); i(3); s(fx(12), fy(15), 5);
		spr(11, 1, 0, 4, 8, "npc1.ani");
		spr(12, 2, 0, 8, 8, "npc2.ani");
		spr(13, 1, 0, 12, 8, "npc1.ani");
		spr(14, 2, 0, 16, 8, "npc2.ani");
		spr(15, 1, 0, 20, 8, "npc1.ani");
		end("/engine/mapGameData/1.M");

		begin();
		u("野外"); s(0, 0, 4);
		b(0); i(0); s(0);
		tiles(4, 0, new int[] { 6, 8, 4, 6 }, new int[] { 14, 15, 10, 18 }, new int[] { 18, 21, 24, 25 });
		b(2); i(2); s(2);
		ev(1, 0, 14 * 16, 16, 32, 0, 0, 1); go("1", 21, 14);
		ev(2, 0, 0, COLS * 16, ROWS * 16, 0, 0, 1); b(8);
		b(3); i(3); s(fx(2), fy(14), 4);
		spr(11, 11, 1, 12, 6, "e_1.ani");
		spr(12, 12, 1, 19, 18, "e_2.ani");
		spr(13, 13, 1, 8, 22, "e_3.ani");
		spr(20, 1, 2, 21, 4, "marker.ani");
		end("/engine/mapGameData/2.M");
	}

	// ---------- .ani ----------
	static final String ANI = "/engine/aniData/";

	/** image piece, source (0,0) of the file's image */
	static short[] P(int x, int y, int w, int h) { return new short[] { 0, 0, (short) w, (short) h, (short) x, (short) y, 0, 0, -1 }; }
	/** invisible rectangle (box, marker or area) with id kind */
	static short[] K(int kind, int x, int y, int w, int h) { return new short[] { 0, 0, (short) w, (short) h, (short) x, (short) y, 0, 0, (short) kind }; }
	static short[] C(int cx, int cy, int w, int h) { return P(cx - w / 2, cy - h / 2, w, h); }

	/** frames: pieces per frame (piece 0 must be kind -1); actions: {frame, delay, frame, delay, ...} */
	static void ani(String name, String image, List<short[][]> frames, int[][] actions) throws IOException {
		begin();
		u(image);
		int steps = 0;
		o.writeShort(2 * actions.length);
		for (int[] a : actions) { s(steps, steps + a.length / 2); steps += a.length / 2; }
		o.writeShort(3 * steps);
		for (int[] a : actions) for (int k = 0; k < a.length; k += 2) s(a[k], 0, a[k + 1]);
		o.writeShort(4 * frames.size());
		int p = 0;
		for (short[][] f : frames) {
			int x0 = 0, y0 = 0, x1 = 0, y1 = 0;
			boolean any = false;
			for (short[] q : f)
				if (q[8] == -1 && q[2] > 0) {
					x0 = any ? Math.min(x0, q[4]) : q[4]; y0 = any ? Math.min(y0, q[5]) : q[5];
					x1 = any ? Math.max(x1, q[4] + q[2]) : q[4] + q[2]; y1 = any ? Math.max(y1, q[5] + q[3]) : q[5] + q[3];
					any = true;
				}
			s(p, p + f.length, x1 - x0, y1 - y0);
			p += f.length;
		}
		o.writeShort(9 * p);
		for (short[][] f : frames) for (short[] q : f) s(toInts(q, 0, 9));
		end(ANI + name + ".ani");
	}

	static short[][] fr(List<short[]> l) { return l.toArray(new short[0][]); }

	/** Frames: 0 stand, 1 walk (1 px up), 2 hurt, 3..8 attack up/side/down (second of each pair leans 3 px that way).
	 *  Actions: 0..2 stand, 3..5 walk, 6..11 stand, 12..14 attack, 15 hurt. */
	static void actor(String name, int rgb) throws IOException {
		png(ANI + name + ".png", 16, 24, rgb);
		int[][] reach = { { -8, -40, 16, 24 }, { 8, -16, 24, 16 }, { -8, 0, 16, 24 } }, shift = { { 0, -3 }, { 3, 0 }, { 0, 3 } };
		List<short[][]> frames = new ArrayList<>();
		for (int f = 0; f < 9; f++) {
			int d = (f - 3) / 2, dx = f == 2 ? -2 : f >= 3 && f % 2 == 0 ? shift[d][0] : 0, dy = f == 1 ? -1 : f >= 3 && f % 2 == 0 ? shift[d][1] : 0;
			List<short[]> l = new ArrayList<>(List.of(P(-8 + dx, -24 + dy, 16, 24), K(0, -8, -16, 16, 16), K(3, -8, -24, 16, 24), K(5, -8, -16, 16, 16)));
			if (f >= 3) l.add(K(1, reach[d][0], reach[d][1], reach[d][2], reach[d][3]));
			frames.add(fr(l));
		}
		int[][] act = new int[16][];
		for (int a = 0; a < 16; a++)
			act[a] = a >= 3 && a <= 5 ? new int[] { 0, 1, 1, 1 } : a >= 12 && a <= 14 ? new int[] { 2 * a - 21, 1, 2 * a - 20, 1, 2 * a - 21, 1 }
					: a == 15 ? new int[] { 2, 1, 0, 1 } : new int[] { 0, 0 };
		ani(name, name + ".png", frames, act);
	}

	/** every action plays one step per size, a square of that size centred on (0, cy); several actions bob by 2 px */
	static void effect(String name, int rgb, int cy, int delay, int actions, int... sizes) throws IOException {
		png(ANI + name + ".png", 24, 24, rgb);
		List<short[][]> frames = new ArrayList<>();
		int[] steps = new int[2 * sizes.length];
		for (int k = 0; k < sizes.length; k++) {
			frames.add(new short[][] { C(0, cy + (actions > 1 ? -(k % 2) * 2 : 0), sizes[k], sizes[k]) });
			steps[2 * k] = k;
			steps[2 * k + 1] = delay;
		}
		int[][] act = new int[actions][];
		Arrays.fill(act, steps);
		ani(name, name + ".png", frames, act);
	}

	static List<short[]> frame() { return new ArrayList<>(List.of(P(0, 0, 0, 0))); }

	/** caidan.ani: menus drawn with the origin at the screen centre (120, 160). One frame and one step per action. */
	static void caidan() throws IOException {
		png(ANI + "caidan.png", 224, 240, 0x4A6484);
		List<short[]> empty = frame(), forge = frame(), sound = frame(), sys = frame(), save = frame(), list = frame(), skills = frame(),
				superset = frame(), spirits = frame(), eshop = frame(), text = frame();
		int[][] fc = { { 0, -66 }, { -40, -10 }, { 40, -10 }, { -40, 50 }, { 40, 50 } };
		for (int k = 0; k < 5; k++) {
			int w = k < 3 ? 20 : 28, h = k < 3 ? 20 : 16;
			forge.add(C(fc[k][0], fc[k][1], w, h));
			forge.add(K(k + 1, fc[k][0], fc[k][1], 0, 0));
			sys.add(P(-50, -62 + 26 * k, 100, 18));
			sys.add(K(k, -64, -58 + 26 * k, 0, 0));
			superset.add(K(k, -64, -58 + 26 * k, 0, 0));
		}
		forge.add(K(6, -12, 18, 0, 0));
		sound.add(C(0, 0, 120, 30));
		for (int k = 0; k < 3; k++) { save.add(C(0, -40 + 40 * k, 150, 24)); save.add(K(k, 0, -40 + 40 * k, 0, 0)); }
		list.add(K(1, -50, -60, 20, 20));
		list.add(K(4, -50, -10, 20, 20));
		// skill icons 12..22 on a grid of columns {-60, 0, 60} and rows {-68, -47, -15, 15, 45}; numbers 1..11 beside them
		int[][] sg = { { 0, 0 }, { 1, 0 }, { 0, 1 }, { 1, 1 }, { 2, 1 }, { 0, 2 }, { 1, 2 }, { 2, 2 }, { 0, 3 }, { 1, 3 }, { 1, 4 } };
		int[] sy = { -68, -47, -15, 15, 45 };
		for (int k = 0; k < 11; k++) {
			int x = -60 + 60 * sg[k][0], y = sy[sg[k][1]];
			skills.add(C(x, y, 16, 16));
			skills.add(K(k + 12, x, y, 0, 0));
			skills.add(K(k + 1, x + 16, y - 4, 0, 0));
		}
		// spirit icons 1..7 on columns {-40, 40} and rows {-68, -48, -20, 10}; numbers 8..14 beside them
		int[][] pg = { { 0, 0 }, { 1, 0 }, { 0, 1 }, { 1, 1 }, { 0, 2 }, { 1, 2 }, { 1, 3 } };
		int[] py = { -68, -48, -20, 10 };
		for (int k = 0; k < 7; k++) {
			int x = -40 + 80 * pg[k][0], y = py[pg[k][1]];
			spirits.add(C(x, y, 16, 16));
			spirits.add(K(k + 1, x, y, 0, 0));
			spirits.add(K(k + 8, x + 16, y - 4, 0, 0));
		}
		superset.add(1, P(-100, -110, 200, 220));
		superset.add(K(5, -88, -96, 176, 190));
		superset.add(K(8, -60, -72, 120, 150));
		eshop.addAll(List.of(P(-112, -115, 224, 235), K(0, -60, -90, 0, 0), K(1, -40, -90, 0, 0), K(2, -20, 95, 0, 0), K(4, -108, 22, 216, 72)));
		text.addAll(List.of(P(-80, -80, 160, 150), K(6, -72, -70, 144, 130)));
		List<short[][]> frames = new ArrayList<>();
		for (List<short[]> f : List.of(empty, forge, sound, sys, save, list, skills, superset, spirits, eshop, text)) frames.add(fr(f));
		// action -> frame: 4 forge, 5 sound, 6 system, 7 save, 9 list, 10 skills, 11/14/17 superset, 12 spirits, 13 equipment shop, 15 text
		int[] af = { 0, 0, 0, 0, 1, 2, 3, 4, 0, 5, 6, 7, 8, 9, 7, 10, 0, 7, 0 };
		int[][] act = new int[af.length][];
		for (int k = 0; k < af.length; k++) act[k] = new int[] { af[k], 0 };
		ani("caidan", "caidan.png", frames, act);
	}

	static void anis() throws IOException {
		actor("hero", 0x2060FF);
		actor("npc1", 0x20C060);
		actor("npc2", 0xE0C020);
		actor("e_1", 0xD03030);
		actor("e_2", 0xA01060);
		actor("e_3", 0xFF6010);
		caidan();
		int[][] still = new int[16][];
		Arrays.fill(still, new int[] { 0, 0 });
		ani("marker", "", List.<short[][]>of(new short[][] { P(0, 0, 0, 0) }), still);
		for (int k = 1; k <= 3; k++) effect("buffer" + k, 0x80FFFF, 0, 0, 1, 16);
		effect("fuyin", 0xFFE060, 0, 0, 1, 16);
		effect("jinglingcao", 0x60FF60, 0, 0, 1, 16);
		effect("biaoqing", 0xFFFFFF, -8, 2, 6, 12, 14, 12, 14);
		effect("shoushangtexiao", 0xFF2020, -12, 0, 1, 8, 14, 20);
		effect("xiaoguaisiwangtexiao", 0xC0C0C0, -12, 1, 1, 20, 16, 12, 9, 6, 3);
	}

	// ---------- images ----------
	static BufferedImage img(int w, int h) { return new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB); }
	static void rect(BufferedImage im, int x, int y, int w, int h, int argb) {
		for (int yy = y; yy < y + h; yy++) for (int xx = x; xx < x + w; xx++) im.setRGB(xx, yy, argb);
	}
	static void save(String path, BufferedImage im) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ImageIO.write(im, "png", bo);
		write(path, bo.toByteArray());
	}
	static void png(String path, int w, int h, int rgb) throws IOException { png(path, w, h, rgb, 0xFF); }
	static void png(String path, int w, int h, int rgb, int alpha) throws IOException {
		BufferedImage im = img(w, h);
		rect(im, 0, 0, w, h, alpha << 24 | rgb);
		save(path, im);
	}
	/** a 2 px outline with a transparent inside, so cursors do not hide what they mark */
	static void outline(String path, int w, int h, int rgb) throws IOException {
		BufferedImage im = img(w, h);
		int c = 0xFF000000 | rgb;
		rect(im, 0, 0, w, 2, c); rect(im, 0, h - 2, w, 2, c); rect(im, 0, 0, 2, h, c); rect(im, w - 2, 0, 2, h, c);
		save(path, im);
	}
	/** n square cells, each one flat colour of its own */
	static void cells(String path, int n, int size) throws IOException {
		BufferedImage im = img(n * size, size);
		for (int k = 0; k < n; k++) rect(im, k * size, 0, size, size, Color.HSBtoRGB(k * 0.382f % 1, 0.7f, 0.95f));
		save(path, im);
	}
	/** digit strip for drawNumber/drawTwoNumbers: glyphs 0..9 and '/' in 7 x 10 cells, one colour, outlined or not */
	static void digits(String path, int rgb) throws IOException { digits(path, rgb, 0); }

	/** edge: a one-pixel outline inside each 7-pixel cell (0 = none; a smaller font leaves it room) */
	static void digits(String path, int rgb, int edge) throws IOException {
		BufferedImage im = img(77, 10);
		Graphics2D g = im.createGraphics();
		g.setFont(fonts[1].deriveFont(edge == 0 ? 11f : 9f));
		g.setColor(new Color(rgb));
		for (int k = 0; k < 11; k++) g.drawString(k < 10 ? "" + k : "/", k * 7 + (7 - g.getFontMetrics().charWidth('0')) / 2 + (edge == 0 ? 1 : 0), edge == 0 ? 9 : 8);
		g.dispose();
		boolean[] on = new boolean[770];
		for (int y = 0; y < 10; y++) for (int x = 0; x < 77; x++) on[y * 77 + x] = (im.getRGB(x, y) >>> 24) >= 110;
		for (int y = 0; y < 10; y++) for (int x = 0; x < 77; x++) {
			boolean near = false;
			for (int d = 0; d < 9; d++) {
				int xx = x + d % 3 - 1, yy = y + d / 3 - 1;
				near |= xx >= 0 && xx / 7 == x / 7 && yy >= 0 && yy < 10 && on[yy * 77 + xx];
			}
			im.setRGB(x, y, on[y * 77 + x] ? 0xFF000000 | rgb : near && edge != 0 ? 0xFF000000 | edge : 0);
		}
		save(path, im);
	}

	static void images() throws IOException {
		String si = "/engine/systemimg/", ui = si + "ui/";
		digits(si + "number_yellow.png", 0xE8B000, 0x5A3C00);
		digits(si + "number_red.png", 0xFF3030);
		digits(si + "number_blue.png", 0x40A0FF);
		digits(ui + "09.png", 0xFFFFFF);
		cells(si + "item_icon.png", 32, 16);
		cells(si + "jineng.png", 11, 16);
		BufferedImage t = img(64, 16);
		int[] tc = { 0x58A848, 0x707070, 0xC8A060, 0x2E6E30 };
		for (int k = 0; k < 4; k++) rect(t, 16 * k, 0, 16, 16, 0xFF000000 | tc[k]);
		save("/engine/imData/tiles.png", t);
		png("/engine/imData/well.png", 48, 32, 0x3070C0);
		outline(ui + "02.png", 20, 20, 0xFFFF00);
		outline(ui + "15.png", 32, 20, 0xFF8000);
		outline(ui + "18.png", 160, 28, 0xFFFF00);
		png(ui + "19.png", 10, 10, 0xFFFF00);
		png(ui + "17.png", 6, 6, 0xFF2020);
		png(ui + "06.png", 80, 6, 0xE02020);
		png(ui + "07.png", 80, 6, 0x2050E0);
		png(ui + "08.png", 120, 6, 0x30C030);
		png(ui + "11.png", 8, 8, 0xFFDE99);
		png(ui + "jiantou.png", 16, 8, 0xFFDE99);
		for (String n : new String[] { "01", "05", "12", "14" }) png(ui + n + ".png", 16, 16, 0x808080);
		png(si + "bianjiao.png", 64, 8, 0xB08850);
		png(si + "wenzi.png", 60, 23 * 11, 0x9090B0);
		png(si + "fashuxiaoguotubiao.png", 16, 16, 0x8040C0);
		png(si + "touming.png", 16, 16, 0x000000, 0x80);
		png(si + "toumingbj.png", 16, 16, 0x202040, 0xB0);
		png(si + "loading1.png", 204, 14, 0x606060);
		png(si + "loading2.png", 200, 10, 0x40C0FF);
		png(si + "logo_0.png", 120, 60, 0x3060A0);
		png(si + "logo_1.png", 120, 60, 0xA06030);
		png("/engine/systemSprite/fengmian.png", 240, 320, 0x283850);
		png("/main.png", 100, 24, 0xC09040);
		png("/confirm.png", 25, 15, 0x40A040);
		png("/back.png", 25, 15, 0xA04040);
		png("/c.png", 16, 16, 0xC0C040);
	}

	// ---------- Font12.dat ----------
	static Font[] loadFonts() throws Exception {
		File droid = new File("/usr/share/fonts/truetype/droid/DroidSansFallbackFull.ttf");
		Font cjk = droid.exists() ? Font.createFont(Font.TRUETYPE_FONT, droid).deriveFont(12f) : new Font("Droid Sans Fallback", Font.PLAIN, 12);
		return new Font[] { cjk, new Font("DejaVu Sans", Font.PLAIN, 12), new Font(Font.SANS_SERIF, Font.PLAIN, 12) };
	}

	/** adds the chars of every string and char literal of the .java files under dir */
	static void scan(Path dir) throws IOException {
		if (!Files.isDirectory(dir)) return;
		try (var files = Files.walk(dir)) {
			for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
				String s = Files.readString(f, StandardCharsets.UTF_8);
				for (int k = 0; k < s.length(); k++) {
					char c = s.charAt(k);
					if (c == '/' && k + 1 < s.length() && (s.charAt(k + 1) == '/' || s.charAt(k + 1) == '*')) {
						int e = s.charAt(k + 1) == '/' ? s.indexOf('\n', k) : s.indexOf("*/", k + 2) + 1;
						k = e <= 0 ? s.length() : e;
					} else if (c == '"' || c == '\'') {
						for (k++; k < s.length() && s.charAt(k) != c && s.charAt(k) != '\n'; k++) {
							char d = s.charAt(k);
							if (d == '\\') {
								d = s.charAt(++k);
								if (d == 'u') {
									while (s.charAt(k) == 'u') k++;
									d = (char) Integer.parseInt(s.substring(k, k + 4), 16);
									k += 3;
								} else if (d >= '0' && d <= '7') d = 0;
							}
							if (d >= 0x20) chars.add(d);
						}
					}
				}
			}
		}
	}

	static void font() throws IOException {
		scan(Paths.get("src/main/java"));
		scan(Paths.get("stubs"));
		for (char c = 0x20; c < 0x7F; c++) chars.add(c);
		chars.removeIf(c -> c < 0x20 || Character.isSurrogate(c));
		begin();
		s(chars.size());
		for (char c : chars) s(c);
		BufferedImage im = img(12, 12);
		for (char c : chars) {
			Font f = fonts[2];
			for (Font g : fonts) if (g.canDisplay(c)) { f = g; break; }
			rect(im, 0, 0, 12, 12, 0);
			Graphics2D g = im.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g.setFont(f);
			g.setColor(Color.WHITE);
			g.drawString("" + c, (12 - g.getFontMetrics().charWidth(c)) / 2, 10);
			g.dispose();
			for (int y = 0; y < 12; y++) {
				int row = 0;
				for (int x = 0; x < 12; x++) if ((im.getRGB(x, y) >>> 24) >= 110) row |= 0x8000 >> x;
				s(row);
			}
		}
		end(SYS + "Font12.dat");
		System.out.println("Font12.dat: " + chars.size() + " glyphs");
	}
}
