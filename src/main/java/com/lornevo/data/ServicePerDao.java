package com.lornevo.data;

import java.io.Serializable;

/**
 * One service permission of the current user: its short key ("ev", "sv", "vd", "ck"), display
 * name, launcher type and the permission value the server gave (0 = none).
 */
public class ServicePerDao implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String logogram;
	private final String name;
	private final String type;
	private final int value;

	public ServicePerDao(String logogram, String name, String type, int value) {
		this.logogram = logogram;
		this.name = name;
		this.type = type;
		this.value = value;
	}

	public String getLogogram() {
		return logogram;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public int getValue() {
		return value;
	}
}
