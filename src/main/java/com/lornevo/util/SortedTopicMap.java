package com.lornevo.util;

import com.lornevo.data.msgs.Topic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.util.ArraySet;

/**
 * A HashMap whose iteration order is kept in queue, not by hashing. size, isEmpty, get and
 * containsKey read only the map, while keySet, values and the index methods read queue, so every
 * queued key needs a map entry.
 */
public class SortedTopicMap<K, V> extends HashMap<K, V> {

	private static final long serialVersionUID = -861205405511243758L;

	/**
	 * 主键队列.
	 */
	private Vector<K> queue = new Vector<K>();

	/**
	 * 构造函数.
	 */
	public SortedTopicMap() {
		this(0);
	}

	/**
	 * 构造函数.
	 * @param initialCapacity 初始容量
	 */
	public SortedTopicMap(int initialCapacity) {
	}

	/**
	 * 克隆当前实例.
	 * @see java.util.HashMap#clone()
	 */
	@SuppressWarnings("unchecked")
	public SortedTopicMap<K, V> clone() {
		SortedTopicMap<K, V> copy = (SortedTopicMap<K, V>) super.clone();
		copy.queue = new Vector<K>(queue);
		return copy;
	}

	/**
	 * 克隆SortedTopicMap到target中.
	 * @param target the map of Cloning
	 */
	public void cloneMap(SortedTopicMap<K, V> target) {
		// Copies in queue order, but each entry goes through target.put, so target re-sorts it by
		// its own sequence rules. toArray takes the keys as a snapshot first.
		Object[] keys = queue.toArray();
		for (Object key : keys) {
			target.put((K) key, this.get(key));
		}
	}

	/**
	 * 是否为空.
	 * @see java.util.HashMap#isEmpty()
	 */
	public boolean isEmpty() {
		return super.isEmpty();
	}

	/**
	 * 移动一个元素到指定的位置,如指定位置已存在一个元素,则插入到这个元素前
	 * @param index 位置
	 * @param key KEY
	 */
	public synchronized void move(int index, K key) {
		// 从容器查移除key.
		queue.remove(key);
		// The index counts positions after the removal. A key not present before is still
		// inserted, with no map entry. An index above the queue size throws
		// ArrayIndexOutOfBoundsException.
		queue.insertElementAt(key, index);
	}

	/**
	 * 返回数对数目.
	 * @return 数对数目
	 * @see java.util.HashMap#size()
	 */
	public int size() {
		return super.size();
	}

	/**
	 * 根据指定的<code>key</code>取得对应的<code>value</code>.
	 * @param key 指定键值
	 * @return 对应的<code>value</code>
	 * @see java.util.HashMap#get(java.lang.Object)
	 */
	public V get(Object key) {
		return super.get(key);
	}

	/**
	 * 取得<code>key</code>的所索引.
	 * @param key 键值
	 * @return key的所索引
	 */
	public int indexOf(K key) {
		return queue.indexOf(key);
	}

	/**
	 * 根据指定的<code>index</code>取得对应的<code>value</code>.
	 * @param index 指定键值
	 * @return 对应的<code>value</code>
	 */
	public V get(int index) {
		// An out-of-range index gives null rather than throwing, the same result as a key mapped
		// to null.
		if (index >= 0 && index < queue.size()) {
			return super.get(queue.get(index));
		} else {
			return null;
		}
	}

	/**
	 * 判断是否包含指定的<code>key</code>.
	 * @param key 指定<code>key</code>
	 * @return 如包含,则返<code>true</code>
	 * @see java.util.HashMap#containsKey(java.lang.Object)
	 */
	public boolean containsKey(Object key) {
		return super.containsKey(key);
	}

	/**
	 * 判断是否包含指定的<code>value</code>.
	 * @param value 指定<code>value</code>
	 * @return 如包含,则返<code>true</code>
	 * @see java.util.HashMap#containsValue(java.lang.Object)
	 */
	public boolean containsValue(Object value) {
		return super.containsValue(value);
	}

	/**
	 * 添加元素.
	 * @param key 对应的键值
	 * @param value 对应的实例
	 * @return 保存后value, 之前value
	 */
	@SuppressWarnings("unchecked")
	public synchronized V put(K key, V value) {
		// Dropping the old position and value first lets a re-put key move to where its new
		// sequence numbers belong. It also stops the scan below from comparing against the key's
		// own old value.
		if (queue.contains(key)) {
			queue.remove(key);
			super.remove(key);
		}
		// Every value must be a Topic: any other type throws ClassCastException, and a null value
		// throws NullPointerException.
		Topic topic = (Topic) value;
		//topic对象的sequence
		Long sequence = topic.getSequence();
		//topic对象的sendingSeq
		Long sendingSeq = topic.getSendingSeq();
		// 排序规则，1.sendingSeq大于0的，按照sendingSeq顺序排
		if (sendingSeq != null && sendingSeq > 0) {
			//把新的value的sendingSeq值代入到hashmap中进行查找查看,i代表queue中排序的位置
			for (int i = queue.size() - 1; i >= 0; i--) {
				// 取出i位置的key
				K queueKey = queue.get(i);
				// 取出i位置的value
				Topic value1 = (Topic) super.get(queueKey);
				// The scan runs from the tail because the queue is kept ascending. For sendingSeq
				// 1 2 5, a new 6 stops at once and lands at index 3, the end.
				Long sendingSeq1 = value1.getSendingSeq();
				if (sendingSeq1 != null && sendingSeq < sendingSeq1) {
					// i位置会话sendingSeq > 要添加会话的sendingSeq 则继续遍历
					continue;
				} else if (sendingSeq1 != null && sendingSeq > sendingSeq1) {
					//把sendingSeq插入到小于它的sendingSeq的后面  如1 2 5 插入4， 则4插入到2的后面，如果没有小于它的，则插入到最前
					int preIndex = queue.indexOf(queueKey);
					if (preIndex != -1) {
						queue.insertElementAt(key, preIndex + 1);
					} else {
						System.out.println("put error preIndex is -1!");
					}
					return super.put(key, value);
				} else {
					if (!queue.contains(key)) {
						queue.insertElementAt(key, i + 1);
					}
					return super.put(key, value);
				}
			}
			if (!queue.contains(key)) {
				// Reached only when the queue is empty or every queued entry has a larger
				// sendingSeq, so the key goes first: inserting 1 into 2 5 gives 1 2 5.
				queue.insertElementAt(key, 0);
			}
			return super.put(key, value);
		}
		//最近一条消息的时间未赋值之前 根据其消息的sequence大小，以及SendingSeq的大小衡量
		for (int i = queue.size() - 1; i >= 0; i--) {
			K queueKey = queue.get(i);
			Topic value1 = (Topic) super.get(queueKey);
			// sequence and seq1 are unboxed below, so a null throws NullPointerException. Entries
			// with a positive sendingSeq are skipped over: with A(seq 3), B(sendingSeq 5), a new C
			// with seq 4 skips B and lands after A, giving A C B.
			Long seq1 = value1.getSequence();
			Long sendingSeq1 = value1.getSendingSeq();
			//根据SendingSeq、sequence的大小寻找并插入到合适的地方
			if ((sendingSeq1 != null && sendingSeq1 > 0) || sequence < seq1) {
				continue;
			} else if (sequence > seq1) {
				int preIndex = queue.indexOf(queueKey);
				if (preIndex != -1) {
					queue.insertElementAt(key, preIndex + 1);
				} else {
					System.out.println("put error preIndex is -1!");
				}
				return super.put(key, value);
			} else {
				queue.insertElementAt(key, i + 1);
				return super.put(key, value);
			}
		}
		if (!queue.contains(key)) {
			// Reached when every queued entry has a positive sendingSeq or a larger sequence, so
			// the key goes to the front.
			queue.insertElementAt(key, 0);
		}
		return super.put(key, value);
	}

	/**
	 * 添加元素.
	 * @param index 位置
	 * @param key 对应的键值
	 * @param value 对应的实例
	 * @return 保存后value, 之前value
	 */
	public synchronized V add(Integer index, K key, V value) {
		// Unlike insert, an existing occurrence of key is not removed first. A null index throws
		// on unboxing.
		queue.add(index, key);
		return super.put(key, value);
	}

	/**
	 * 保存所有数据.
	 * @param map 数据集 
	 * @see java.util.HashMap#putAll(java.util.Map)
	 */
	public synchronized void putAll(Map<? extends K, ? extends V> map) {
		// Each entry goes through put, so the result is sorted by sequence whatever the source
		// order.
		for (K key : map.keySet()) {
			this.put(key, map.get(key));
		}
	}

	/**
	 * 保存所有数据.
	 * @param map 数据集
	 */
	public synchronized void putAll(SortedTopicMap<? extends K, ? extends V> map) {
		for (K key : map.keySet()) {
			this.put(key, map.get(key));
		}
	}

	/**
	 * 替换指定的<code>oldKey</code> 到 <code>key</code>.
	 * @param oldKey 将被替换的key
	 * @param key 要保存key
	 * @param value 要保存value
	 * @return key之前对应的value,未替换返回<code>null</code>
	 */
	public synchronized V replaceByKey(K oldKey, K key, V value) {
		// The new key takes oldKey's position. The return value is what key was mapped to before,
		// not oldKey's value.
		int index = queue.indexOf(oldKey);
		if (index == -1) {
			return null;
		}
		// 通过容器<code>oldKey</code>移除value.
		super.remove(oldKey);
		// 从容器查移除key.
		queue.remove(oldKey);
		// 插入key到指定索引.
		queue.add(index, key);
		return super.put(key, value);
	}

	/**
	 * 移除指定<code>key</code>对应的数对.
	 * @param key 指定<code>key</code>
	 * @return 移除后数对
	 * @see java.util.HashMap#remove(java.lang.Object)
	 */
	public synchronized V remove(Object key) {
		// 从容器查移除key.
		if (queue.contains(key)) queue.remove(key);
		return super.remove(key);
	}

	/**
	 * 清空所有数据.
	 */
	public synchronized void clear() {
		queue.clear();
		super.clear();
	}

	/**
	 * A new set filled from queue; changing it does not change the map.
	 */
	public Set<K> keySet() {
		Set<K> set = new ArraySet<K>();
		set.addAll(queue);
		return set;
	}

	/**
	 * 插入
	 */
	public synchronized void insert(int index, K key, V value) {
		// Removing first keeps the key from appearing twice. As in move, the index counts
		// positions after that removal.
		if (queue.contains(key))
			queue.remove(key);

		queue.insertElementAt(key, index);
		super.put(key, value);
	}

	@Override
	public Collection<V> values() {
		// A fresh list in queue order, not the live view HashMap.values gives.
		Collection<V> list = new ArrayList<V>();
		for (K key : queue) {
			list.add(get(key));
		}
		return list;
	}

	public Set<V> valueSet() {
		Set<V> set = new ArraySet<V>();
		for (K key : queue) {
			set.add(super.get(key));
		}
		return set;
	}

	/**
	 * Throws NoSuchElementException when the map is empty; lastKey does the same.
	 */
	public K firstKey() {
		return queue.firstElement();
	}

	public K lastKey() {
		return queue.lastElement();
	}

	/**
	 * 将SortedTopicMap逆序
	 */
	public void reverseOrder() {
		// Only the order is reversed. A later put still places keys as if the queue were
		// ascending.
		Collections.reverse(queue);
	}
}
