/*
 * A menu click toggles the activity's drawer: it closes drawerView if that is open, otherwise it
 * opens the drawer at the END edge.
 */
package com.tencent.qpaint.browser;

import android.view.Gravity;
import android.view.MenuItem;

class DrawerToggleListener implements MenuItem.OnMenuItemClickListener {
	final BrowserActivity owner;
	
	DrawerToggleListener(BrowserActivity owner) {
		this.owner = owner;
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		if(owner.drawerLayout.isDrawerOpen(owner.drawerView)) {
			owner.drawerLayout.closeDrawer(owner.drawerView);
		} else {
			owner.drawerLayout.openDrawer(Gravity.END);
		}
		// Returning false leaves the click unconsumed.
		return false;
	}
}
