/*
 * Plain holder for one menu entry: a string id, text, description and icon resource id.
 */
package com.mivavex.englishtest;

public class MyMenuItem {
	public String menuID;
	public String text;
	public String desc;
	public int iconResourceID;
	
	public MyMenuItem(String pMenuID, String pText, String pDesc, int pIconResourceID)
	{
		menuID = pMenuID;
		text = pText;
		desc = pDesc;
		iconResourceID = pIconResourceID;
	}
}
