package unnamed;

public final class ObjectCache
{

    public ObjectCache()
    {
        this(11);
    }

    /**
     * The argument is not used. The table always starts at 11 buckets, and threshold 8 equals 11 *
     * 75 / 100, the same formula rehash uses.
     */
    private ObjectCache(int i)
    {

        threshold = 8;
    }

    public final TableEnumerator entries()
    {
        return new TableEnumerator(this, table, false);
    }

    public final Object get(Object obj)
    {
        HashEntry atableHashEntry[] = table;
        int i = obj.hashCode();
        // Masking off the sign bit keeps the bucket index non-negative when the hash code is
        // negative. A null key throws NullPointerException from hashCode().
        for(HashEntry hashentry = atableHashEntry[(i & 0x7fffffff) % atableHashEntry.length]; hashentry != null; hashentry = hashentry.next)
            if(hashentry.hash == i && hashentry.key.equals(obj))
                return hashentry.value;

        return null;
    }

    private void rehash()
    {
        int i = table.length;
        HashEntry ahashentry[] = table;
        // The table grows to 2n + 1 with a 75% load threshold: 11 buckets become 23, with
        // threshold 17.
        int j = (i << 1) + 1;
        threshold = (j * 75) / 100;
        HashEntry ahashentry1[] = new HashEntry[j];
        table = ahashentry1;
        int k = i;
        do
        {
        	 if(--k < 0)
             	break;
             HashEntry hashentry  = ahashentry[k];
             while(hashentry != null) 
             {
            	 HashEntry hashentry1;
                 hashentry1 = hashentry;
                 hashentry = hashentry.next;
                 int l = (hashentry1.hash & 0x7fffffff) % j;
                 // Entries are relinked into the new table, not copied, and each chain comes out
                 // in reverse order.
                 hashentry1.next = ahashentry1[l];
                 ahashentry1[l] = hashentry1;
             }
        } while(true);
    }

    public final Object put(Object obj, Object obj1)
    {
        // Null values are rejected, so a null from get always means the key is absent.
        if(obj1 == null)
            throw new NullPointerException();
        HashEntry ahashentry[] = table;
        int i = obj.hashCode();
        int j = (i & 0x7fffffff) % ahashentry.length;
        for(HashEntry hashentry = ahashentry[j]; hashentry != null; hashentry = hashentry.next)
            if(hashentry.hash == i && hashentry.key.equals(obj))
            {
                Object obj2 = hashentry.value;
                hashentry.value = obj1;
                return obj2;
            }

        // Growth is checked only when adding a new key. After rehash the call repeats because the
        // bucket index depends on the table length.
        if(count >= threshold)
        {
            rehash();
            return put(obj, obj1);
        }
        HashEntry hashentry1 = new HashEntry(this);
        hashentry1.hash = i;
        hashentry1.key = obj;
        hashentry1.value = obj1;
        hashentry1.next = ahashentry[j];
        ahashentry[j] = hashentry1;
        count++;
        return null;
    }

    public final void clear()
    {
        HashEntry ahashentry[] = table;
        // Buckets are emptied but the table keeps its grown size.
        for(int i = ahashentry.length; --i >= 0;)
            ahashentry[i] = null;

        count = 0;
    }

    public final String toString()
    {
        int i = count - 1;
        StringBuffer stringbuffer = new StringBuffer();
        TableEnumerator hashenumerator = new TableEnumerator(this, table, true);
        TableEnumerator hashenumerator1 = entries();
        stringbuffer.append("{");
        try
        {
            int j = 0;
            do
            {
                if(j > i)
                    break;
                // Text before "=" comes from the enumerator built with true, and text after it
                // from entries(). Both walk the same table in step.
                String s = hashenumerator.nextElement().toString();
                String s1 = hashenumerator1.nextElement().toString();
                stringbuffer.append(s + "=" + s1);
                if(j < i)
                    stringbuffer.append(", ");
                j++;
            } while(true);
        }
        catch(Exception _ex)
        {
            _ex.printStackTrace();
        }
        stringbuffer.append("}");
        return stringbuffer.toString();
    }

    public transient HashEntry table[] = new HashEntry[11];
    public transient int count;
    private int threshold;
}
