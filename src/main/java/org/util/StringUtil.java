package org.util;

import java.util.ArrayList;
import java.util.List;

public class StringUtil {

	/**
	 * The simple name of a class: the part after the last '.' (and '$' for nested classes).
	 */
	public static String getClassLastName(Class<?> clazz) {
		String name = clazz.getName();
		return name.substring(Math.max(name.lastIndexOf('.'), name.lastIndexOf('$')) + 1);
	}

	/**
	 * Splits at every occurrence of the separator, keeping empty items: "/a/b" gives "", "a", "b".
	 */
	public static String[] splitString(String str, String separator) {
		List<String> items = new ArrayList<String>();
		int start = 0;
		int index;
		while ((index = str.indexOf(separator, start)) >= 0) {
			items.add(str.substring(start, index));
			start = index + separator.length();
		}
		items.add(str.substring(start));
		return items.toArray(new String[items.size()]);
	}
}
