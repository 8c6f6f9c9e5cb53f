/*
 * Callback for a click, given its group position and child position.
 */
package com.telralor.price.ui.bean;

public interface OnGroupClickListener
{
	public void onClick(int groupPosition,int childPosition);

}
