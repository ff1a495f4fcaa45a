/*
 * Walks a hash table's bucket array from the last index down to 0, following each bucket's chain,
 * and returns keys or values depending on useKeys. Throws IllegalAccessException once every bucket
 * has been used up.
 */
package unnamed;

public final class TableEnumerator
{
  private boolean useKeys;
  public int index;
  public HashEntry[] table;
  public HashEntry nextEntry;

  public final Object nextElement()
    throws IllegalAccessException
  {
    HashEntry entry = this.nextEntry;

    if (entry == null)
    {
      // Skips empty buckets; index ends at -1 when none remain, so later calls throw too.
      while ((this.index-- > 0) &&
        ((entry = this.nextEntry = this.table[this.index]) == null));
    }

    if (entry != null) {
      HashEntry current = this.nextEntry;
      this.nextEntry = current.next;
      return this.useKeys ? current.key : current.value;
    }
    throw new IllegalAccessException("HashtableEnumerator");
  }

  TableEnumerator(ObjectCache h, HashEntry[] table, boolean useKeys)
  {
    this.table = table;
    this.useKeys = useKeys;
    this.index = table.length;
  }
}
