/*
 * Extends SortedMap so that each overridden mutating call also notifies one optional listener
 * after the parent has made the change. Every override calls super first and then mapChanged, so
 * the listener sees the updated contents; with no listener set the class behaves like its parent.
 * All overrides except reverseOrder are synchronized on the map, so their notifications run while
 * that lock is held.
 */
package org.util;

import java.util.Map;

public class MonitorSortedMap<K, V> extends SortedMap<K, V>
{
    private static final long serialVersionUID = -6339849747577563531L;
    /**
     * Null means no notification; a new value replaces the old one, so only one listener is kept.
     */
    private MapChangedListener mapChangedListener;
    @Override
    public synchronized void insert(int index, K key, V vlue)
    {
        super.insert(index, key, vlue);
        if (mapChangedListener != null)
        {
            mapChangedListener.mapChanged();
        }
    }

    @Override
    public synchronized void move(int newIndex, K key)
    {
        super.move(newIndex, key);
        if (mapChangedListener != null)
        {
            mapChangedListener.mapChanged();
        }
    }

    @Override
    public synchronized V replace_2(K oldKey, K newKey, V vlue)
    {
        // The parent's return value is handed back unchanged after the listener runs.
        V v = super.replace_2(oldKey, newKey, vlue);
        if (mapChangedListener != null)
        {
            mapChangedListener.mapChanged();
        }
        return v;
    }

    @Override
    public synchronized V put(K key, V value)
    {
        V v = super.put(key, value);
        if (mapChangedListener != null)
        {
            mapChangedListener.mapChanged();
        }
        return v;
    }

    @Override
    public synchronized void clear()
    {
        super.clear();
        if (mapChangedListener != null)
        {
            mapChangedListener.mapChanged();
        }
    }

    @Override
    public synchronized V remove(Object key)
    {
        V v = super.remove(key);
        if (mapChangedListener != null)
        {
            mapChangedListener.mapChanged();
        }
        return v;
    }

    @Override
    public synchronized void putAll(Map<? extends K, ? extends V> t)
    {
        super.putAll(t);
        if (mapChangedListener != null)
        {
            mapChangedListener.mapChanged();
        }
    }
    @Override
    public void reverseOrder()
    {
        // Unlike the other overrides this one is not synchronized, so the call and its
        // notification take no lock on the map.
        super.reverseOrder();
        if (mapChangedListener != null)
        {
            mapChangedListener.mapChanged();
        }
    }
    
    public MapChangedListener getMapChangedListener()
    {
        return mapChangedListener;
    }
    public void setMapChangedListener(MapChangedListener mapChangedListener)
    {
        this.mapChangedListener = mapChangedListener;
    }
    /**
     * The callback carries no arguments, so a receiver must read the map again to learn what
     * changed.
     */
    public interface MapChangedListener
    {
        public void mapChanged();
    }
}
