package org.util;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A set that keeps its elements in the order they were added.
 */
public class ArraySet<E> extends AbstractSet<E> implements java.io.Serializable {

	private static final long serialVersionUID = 5284917362017843218L;

	private final ArrayList<E> list = new ArrayList<E>();

	@Override
	public boolean add(E e) {
		if (list.contains(e)) {
			return false;
		}
		return list.add(e);
	}

	@Override
	public Iterator<E> iterator() {
		return list.iterator();
	}

	@Override
	public int size() {
		return list.size();
	}
}
