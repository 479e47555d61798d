package com.tencent.qpaint.imagecache;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * This fragment is used in conjunction with the {@link ImageCache} class to
 * retain the disk cache and bitmap cache and restore them after a configuration
 * change (where the fragment is destroyed and recreated immediately).
 * <p>
 * Simply create a new instance and add it to your FragmentManager to use.
 * Retrieve your Object using the {@link #getRetained()} method.
 */
public class CacheRetainFragment extends Fragment {
    /**
     * Because of setRetainInstance, this field, and the object it holds, survive configuration
     * changes. They are lost when the process dies.
     */
    private Object retained;

    public Object getRetained() {
        return retained;
    }

    public void setRetained(Object retained) {
        this.retained = retained;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retain this fragment across configuration changes.
        setRetainInstance(true);
    }
}
