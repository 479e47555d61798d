/*
 * Base fragment for the browser screens, giving empty refresh and selection hooks that subclasses
 * may override.
 */
package com.tencent.qpaint.browser;

import android.support.v4.app.Fragment;

public abstract class BaseBrowserFragment extends Fragment {
    public BaseBrowserFragment() {
    }

    public void refreshData() {
    }

    public void onClusterSelected(int index) {
    }

    public void onBucketSelected(BucketInfo bucketInfo) {
    }
}
