package com.belrirex.alertinfo;

/**
 * Checked state of one contact row and its position in the contact list.
 */
public class InfoRowdata 
{
	/**
	 * Defaults to false, though the constructor always sets it.
	 */
	public boolean isclicked = false;
	public int index;

	public InfoRowdata(boolean isclicked, int index) {
		this.isclicked = isclicked;
		this.index = index;
	}
}
