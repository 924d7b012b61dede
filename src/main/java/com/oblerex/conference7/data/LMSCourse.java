/*
 * Holds a course's text fields and its folder list. The strings stay null until InitCourse blanks
 * them and clears the list that the constructor created.
 */
package com.oblerex.conference7.data;

import java.util.ArrayList;
import java.util.List;

public class LMSCourse {
	public String CourseName;
	public String CourseId;
	public String SectionFormat;
	public String StartDate;
	
	public List<LMSFolder> Folders;
	
	public void InitCourse() {
		CourseName = "";
		CourseId = "";
		SectionFormat = "";
		StartDate = "";
		
		Folders.clear();
	}
	
	public LMSCourse() {
		Folders = new ArrayList<LMSFolder>();
	}
}
