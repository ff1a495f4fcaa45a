/*
 * Chain node for ObjectCache: cached hash, key, value and next entry.
 */
package unnamed;

public final class HashEntry {
    //公共的
    public int hash;
    public Object key;
    Object value;
    public HashEntry next;

    HashEntry(ObjectCache table) {}
}
