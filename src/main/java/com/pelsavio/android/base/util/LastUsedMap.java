/*
 * A LinkedHashMap capped at mMaxSize entries. After each insertion, removeEldestEntry drops the
 * eldest entry once the cap is passed. With accessOrder true, that entry is the least recently
 * accessed one; otherwise it is the earliest inserted.
 */
package com.pelsavio.android.base.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class LastUsedMap<K, V> extends LinkedHashMap<K, V>
{
    private static final long serialVersionUID = 1231348123L;
    private int mMaxSize;

    public LastUsedMap(int maxSize, int initialCapacity,
                       float loadFactor, boolean accessOrder)
    {
        super(initialCapacity, loadFactor, accessOrder);
        mMaxSize = maxSize;
    }

    public LastUsedMap(int maxSize, int initialCapacity, boolean accessOrder)
    {
        this(maxSize, initialCapacity, 0.75f, accessOrder);
    }

    public LastUsedMap(int maxSize, int initialCapacity)
    {
        this(maxSize, initialCapacity, false);
    }

    public LastUsedMap(int maxSize, boolean accessOrder)
    {
        this(maxSize, 16, accessOrder);
    }

    public LastUsedMap(int maxSize)
    {
        this(maxSize, false);
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K,V> eldest)
    {
        // With maxSize 2, putting a third key makes size 3, so the eldest entry is removed and
        // size returns to 2.
        return size() > mMaxSize;
    }
}
