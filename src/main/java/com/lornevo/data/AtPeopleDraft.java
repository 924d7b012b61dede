package com.lornevo.data;

/**
 * A mention (@name) kept with a draft: the user and where the mention stands in the draft text.
 */
public class AtPeopleDraft {

	private String id;
	private String name;
	private int start;
	private int end;

	public AtPeopleDraft(int start, int end, String id, String name) {
		this.start = start;
		this.end = end;
		this.id = id;
		this.name = name;
	}

	public String getId() { return id; }
	public String getName() { return name; }
	public int getStart() { return start; }
	public int getEnd() { return end; }
}
