/*
 * Plain holder for one event code with its time and value kept as strings.
 */
package com.app.myfolder.bean;

public class AppActionBean {
	public int event;
	public String time;
	public String value;
}
