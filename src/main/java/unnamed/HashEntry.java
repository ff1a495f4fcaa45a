package unnamed;

public final class HashEntry {
    //公共的
    public int depth;
    public Object data;
    Object tag;
    public HashEntry parent;

    /**
     * The table argument is not kept, and every field starts at its default value.
     */
    HashEntry(EntryTable table) {}
}
