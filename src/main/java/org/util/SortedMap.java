package org.util;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * A HashMap whose order is kept in a queue of its keys: a new key goes to the end, and the
 * index methods, keySet, values and entrySet follow the queue.
 */
public class SortedMap<K, V> extends HashMap<K, V> {

	private static final long serialVersionUID = -4471280532096738012L;

	/**
	 * The keys in their order.
	 */
	private Vector<K> queue = new Vector<K>();

	public SortedMap() {
		this(0);
	}

	public SortedMap(int initialCapacity) {
		super(initialCapacity);
	}

	/**
	 * Puts every entry of this map, in order, into the given map.
	 */
	public void cloneMap(SortedMap<K, V> target) {
		Object[] keys = queue.toArray();
		for (Object key : keys) {
			@SuppressWarnings("unchecked")
			K k = (K) key;
			target.put(k, this.get(k));
		}
	}

	/**
	 * The value at the given position, or null when the index is out of range.
	 */
	public V get(int index) {
		if (index >= 0 && index < queue.size()) {
			return super.get(queue.get(index));
		}
		return null;
	}

	public int indexOf(K key) {
		return queue.indexOf(key);
	}

	/**
	 * A key already present keeps its position and takes the new value; a new key goes last.
	 */
	@Override
	public synchronized V put(K key, V value) {
		if (!super.containsKey(key)) {
			queue.add(key);
		}
		return super.put(key, value);
	}

	@Override
	public synchronized void putAll(Map<? extends K, ? extends V> map) {
		for (Map.Entry<? extends K, ? extends V> e : map.entrySet()) {
			this.put(e.getKey(), e.getValue());
		}
	}

	/**
	 * Puts the key at the given position, taking it out of its old one first.
	 */
	public synchronized void insert(int index, K key, V value) {
		queue.remove(key);
		queue.insertElementAt(key, index);
		super.put(key, value);
	}

	/**
	 * Moves a present key to the given position, counted after it is taken out.
	 */
	public synchronized void move(int index, K key) {
		if (queue.remove(key)) {
			queue.insertElementAt(key, index);
		}
	}

	/**
	 * Puts newKey with the value in oldKey's position; returns what newKey had before, or null
	 * when oldKey is not present and nothing changed.
	 */
	public synchronized V replace_2(K oldKey, K newKey, V value) {
		int index = queue.indexOf(oldKey);
		if (index == -1) {
			return null;
		}
		queue.remove(index);
		super.remove(oldKey);
		if (!oldKey.equals(newKey)) {
			queue.remove(newKey);
			index = Math.min(index, queue.size());
		}
		queue.insertElementAt(newKey, index);
		return super.put(newKey, value);
	}

	@Override
	public synchronized V remove(Object key) {
		queue.remove(key);
		return super.remove(key);
	}

	@Override
	public synchronized void clear() {
		queue.clear();
		super.clear();
	}

	public synchronized void reverseOrder() {
		Collections.reverse(queue);
	}

	/**
	 * A new set of the keys in order; changing it does not change the map.
	 */
	@Override
	public Set<K> keySet() {
		Set<K> set = new ArraySet<K>();
		set.addAll(queue);
		return set;
	}

	/**
	 * A new list of the values in order.
	 */
	@Override
	public Collection<V> values() {
		Collection<V> list = new ArrayList<V>(queue.size());
		for (K key : queue.toArray((K[]) new Object[0])) {
			list.add(super.get(key));
		}
		return list;
	}

	/**
	 * A new set of the entries in order.
	 */
	@Override
	public Set<Map.Entry<K, V>> entrySet() {
		Set<Map.Entry<K, V>> set = new ArraySet<Map.Entry<K, V>>();
		for (K key : queue.toArray((K[]) new Object[0])) {
			set.add(new AbstractMap.SimpleEntry<K, V>(key, super.get(key)));
		}
		return set;
	}

	@Override
	@SuppressWarnings("unchecked")
	public SortedMap<K, V> clone() {
		SortedMap<K, V> copy = (SortedMap<K, V>) super.clone();
		copy.queue = new Vector<K>(queue);
		return copy;
	}
}
