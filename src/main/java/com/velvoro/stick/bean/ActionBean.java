/*
 * Holds one action cell: string and drawable resource IDs plus a selection flag.
 */
package com.velvoro.stick.bean;

public class ActionBean {
	
    public int name;
    
	public int imageID;
	
	public boolean isSelected;
}
