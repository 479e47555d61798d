/*
 * Reacts to BrowserActivity's drawer. Opening it sets the album title, and closing it restores the
 * title of the current page. A slide that follows a change in the album list rebuilds the album
 * list fragment in the content frame. It reads and clears the activity's albumListNeedsUpdate
 * flag, which it shares with the activity.
 */
package com.tencent.qpaint.browser;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.tencent.qpaint.R;

class BrowserDrawerListener implements DrawerLayout.DrawerListener {
    final BrowserActivity activity;

    BrowserDrawerListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // Pages other than a single album or the recent list keep whatever title they already
        // have.
        switch(this.activity.currentPage) {
            case PAGE_SINGLE_ALBUM:
                this.activity.actionBar.setTitle(this.activity.currentAlbumName);
                break;
            case PAGE_RECENT:
                this.activity.actionBar.setTitle("Недавние");
                break;
            default:
                break;
        }

    }

    @Override
    public void onDrawerOpened(View drawerView) {
        this.activity.actionBar.setTitle("Альбом");
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // Rebuild the album list fragment once when the drawer starts moving after the list changed
        if(this.activity.albumListNeedsUpdate) {
            Bundle args = new Bundle();
            args.putParcelableArrayList("list", this.activity.bucketInfos);
            // The new arguments must be in place before replace runs, because the fragment's
            // onCreate reads the list from them.
            this.activity.albumListFragment.setArguments(args);

            FragmentManager fragMan = this.activity.getSupportFragmentManager();
            FragmentTransaction fragTransaction = fragMan.beginTransaction();
            fragTransaction.replace(R.id.content_frame, this.activity.albumListFragment, this.activity.albumListFragment.getClass().getName());
            if(!fragTransaction.isEmpty()) {
                // commitAllowingStateLoss avoids an exception if state was already saved.
                // Executing pending transactions at once shows the new list during this slide. The
                // flag is cleared only when a non-empty transaction was committed, so an empty one
                // is retried on the next slide.
                fragTransaction.commitAllowingStateLoss();
                fragMan.executePendingTransactions();
                this.activity.albumListNeedsUpdate = false;
            }
        }

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }
}
