/*
 * Holds a menu entry's index and display name, both set once in the constructor.
 */
package com.ralretec.nikeplus;

public class LinkMenuItem {
	
	int index;
	String name;
	public LinkMenuItem(int idx, String name){
		
		this.index = idx;
		this.name = name;
	}
	
}
