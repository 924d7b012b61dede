package org.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SortedMapTest {

	private static SortedMap<String, Integer> abc() {
		SortedMap<String, Integer> map = new SortedMap<String, Integer>();
		map.put("a", 1);
		map.put("b", 2);
		map.put("c", 3);
		return map;
	}

	@Test
	public void putKeepsOrderAndPositionOfAPresentKey() {
		SortedMap<String, Integer> map = abc();
		map.put("a", 10);
		assertArrayEquals(new Object[] { "a", "b", "c" }, map.keySet().toArray());
		assertArrayEquals(new Object[] { 10, 2, 3 }, map.values().toArray());
		assertEquals(Integer.valueOf(3), map.get(2));
		assertNull(map.get(3));
		assertEquals(1, map.indexOf("b"));
	}

	@Test
	public void insertMoveReplaceRemoveAndReverse() {
		SortedMap<String, Integer> map = abc();
		map.insert(0, "c", 30);
		assertArrayEquals(new Object[] { "c", "a", "b" }, map.keySet().toArray());
		map.move(2, "c");
		assertArrayEquals(new Object[] { "a", "b", "c" }, map.keySet().toArray());
		assertNull(map.replace_2("x", "y", 0));
		map.replace_2("b", "d", 4);
		assertArrayEquals(new Object[] { "a", "d", "c" }, map.keySet().toArray());
		assertNull(map.get("b"));
		map.remove("a");
		assertEquals(-1, map.indexOf("a"));
		map.reverseOrder();
		assertArrayEquals(new Object[] { "c", "d" }, map.keySet().toArray());
		assertEquals(2, map.size());
	}
}
