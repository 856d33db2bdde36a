/*
 * Plain holder for a title's string resource, its normal and selected colors, and its text size in
 * dp.
 */
package com.SolleTo.ui;

class TitleAttribute {
	public int titleResID;
	public int color;
	public int colorSelected;
	public float sizeInDp;
	
	public TitleAttribute (int titleResID, int color, int colorSelected, float size) {
		this.titleResID = titleResID;
		this.color = color;
		this.colorSelected = colorSelected;
		this.sizeInDp = size;
	}
	
	/**
	 * Leaves sizeInDp at 0.
	 */
	public TitleAttribute (int titleResID, int color, int colorSelected) {
		this.titleResID = titleResID;
		this.color = color;
		this.colorSelected = colorSelected;
		this.sizeInDp = 0;
	}
}
