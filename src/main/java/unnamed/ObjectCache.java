/*
 * A chained hash map from non-null keys to non-null values, whose bucket array is public so
 * TableEnumerator can walk it. get and put both pick a bucket as the non-negative hash modulo the
 * table length and match entries by stored hash, then equals. When the count reaches the
 * threshold, put grows the table through rehash and retries. Keys must be non-null because both
 * get and put call hashCode on them.
 */
package unnamed;

public final class ObjectCache
{

    public ObjectCache()
    {
        // The capacity argument is never read, so the table always starts at 11 buckets with
        // threshold 8, and the ninth distinct key triggers the first rehash.
        this(11);
    }

    private ObjectCache(int i)
    {

        threshold = 8;
    }

    public final TableEnumerator entries()
    {
        return new TableEnumerator(this, table, false);
    }

    public final Object get(Object key)
    {
        HashEntry buckets[] = table;
        int hash = key.hashCode();
        // Masking the sign bit keeps the index non-negative: a hash of -1 becomes 2147483647,
        // which falls in bucket 1 of 11.
        for(HashEntry entry = buckets[(hash & 0x7fffffff) % buckets.length]; entry != null; entry = entry.next)
            if(entry.hash == hash && entry.key.equals(key))
                return entry.value;

        return null;
    }

    private void rehash()
    {
        int oldCapacity = table.length;
        HashEntry oldBuckets[] = table;
        // Capacity grows to 2n+1 and the threshold to 75% of it, so 11 buckets become 23 with
        // threshold 17.
        int newCapacity = (oldCapacity << 1) + 1;
        threshold = (newCapacity * 75) / 100;
        HashEntry newBuckets[] = new HashEntry[newCapacity];
        table = newBuckets;
        int k = oldCapacity;
        do
        {
        	 if(--k < 0)
             	break;
             HashEntry entry  = oldBuckets[k];
             while(entry != null) 
             {
            	 HashEntry moved;
                 moved = entry;
                 entry = entry.next;
                 // Each entry is relinked at the head of its new bucket rather than copied, so its
                 // order within a chain may reverse.
                 int index = (moved.hash & 0x7fffffff) % newCapacity;
                 moved.next = newBuckets[index];
                 newBuckets[index] = moved;
             }
        } while(true);
    }

    public final Object put(Object key, Object value)
    {
        // Null values are refused, so a null result from get or put always means the key was
        // absent.
        if(value == null)
            throw new NullPointerException();
        HashEntry buckets[] = table;
        int hash = key.hashCode();
        int index = (hash & 0x7fffffff) % buckets.length;
        for(HashEntry entry = buckets[index]; entry != null; entry = entry.next)
            if(entry.hash == hash && entry.key.equals(key))
            {
                Object oldValue = entry.value;
                entry.value = value;
                return oldValue;
            }

        // Only a new key reaches this point, so replacing an existing value never grows the table.
        if(count >= threshold)
        {
            rehash();
            // The local buckets still refers to the old array, so the call recurses to recompute
            // the index against the new table.
            return put(key, value);
        }
        HashEntry newEntry = new HashEntry(this);
        newEntry.hash = hash;
        newEntry.key = key;
        newEntry.value = value;
        newEntry.next = buckets[index];
        buckets[index] = newEntry;
        count++;
        return null;
    }

    public final void clear()
    {
        HashEntry buckets[] = table;
        // Capacity and threshold stay as grown; only the entries are dropped.
        for(int i = buckets.length; --i >= 0;)
            buckets[i] = null;

        count = 0;
    }

    public final String toString()
    {
        // Appends at most count key=value pairs. The pairs come from an enumerator built with true
        // and one built with false. Any exception from the enumerators is printed, and the closing
        // brace is still added.
        int last = count - 1;
        StringBuffer buffer = new StringBuffer();
        TableEnumerator keys = new TableEnumerator(this, table, true);
        TableEnumerator values = entries();
        buffer.append("{");
        try
        {
            int j = 0;
            do
            {
                if(j > last)
                    break;
                String key = keys.nextElement().toString();
                String value = values.nextElement().toString();
                buffer.append(key + "=" + value);
                if(j < last)
                    buffer.append(", ");
                j++;
            } while(true);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        buffer.append("}");
        return buffer.toString();
    }

    public transient HashEntry table[] = new HashEntry[11];
    public transient int count;
    private int threshold;
}
