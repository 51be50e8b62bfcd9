// Stand-in for SwipeMenuListView's SwipeMenu: the items of one row's swipe menu, in order.
package com.baoyz.swipemenulistview;

import java.util.ArrayList;

public class SwipeMenu {
	final ArrayList<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	SwipeMenu() {
	}

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}
}
