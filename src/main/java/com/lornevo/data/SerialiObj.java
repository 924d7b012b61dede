/*
 * Serializable wrapper around one String-keyed SortedMap of ContactUserGroup values, stored and
 * returned as the same reference through its getter and setter.
 */
package com.lornevo.data;

import java.io.Serializable;

import org.util.SortedMap;

public class SerialiObj implements Serializable {

	private static final long serialVersionUID = 3951545577414770795L;
	
	private SortedMap<String,ContactUserGroup> cgMap;

	public SortedMap<String,ContactUserGroup> getCgMap() {
		return cgMap;
	}

	public void setCgMap(SortedMap<String,ContactUserGroup> cgMap) {
		this.cgMap = cgMap;
	}

}
