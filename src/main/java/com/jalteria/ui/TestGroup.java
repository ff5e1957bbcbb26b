/*
 * Groups a title, subtitle and value with an untyped list of child entries for ResultsDetailed.
 */
package com.jalteria.ui;

import java.util.ArrayList;

class TestGroup {
	
	public String             title;
	public String 			  subtitle;
	public String			  value;
	
	
	public ArrayList children;
	
	final ResultsDetailed owner;
	
	public TestGroup(ResultsDetailed owner) {
		
		this.owner = owner;
		children = new ArrayList();
	}
}
