/*
 * Shows the album list for BrowserActivity, built from the parcelable list passed in its arguments
 * under "list". The adapter is created in onCreate, before any view exists, and onCreateView
 * attaches it together with a click listener. setAlbumList and refreshData only take effect once
 * onCreate has run.
 */
package com.tencent.qpaint.browser;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tencent.qpaint.R;

import java.util.ArrayList;

public class AlbumListFragment extends BaseBrowserFragment {
    private ListView listView;
    AlbumListAdapter adapter;
    /**
     * Row height in pixels. It is read from a dimension resource in onCreate and applied by the
     * adapter to every row.
     */
    int itemHeight;

    @Override
    public void refreshData() {
        if(this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Before onCreate the adapter is null, and the new list is dropped rather than stored.
     */
    public void setAlbumList(ArrayList album) {
        if(this.adapter != null) {
            this.adapter.setBuckets(album);
            this.adapter.notifyDataSetChanged();
        }
    }

    protected int getLayoutId() {
        return R.layout.fragment_local_album;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.itemHeight = this.getResources().getDimensionPixelSize(R.dimen.album_listitem_height);
        // Arguments must be set before creation, or getArguments returns null here. The drawer
        // listener sets them before it replaces this fragment.
        this.adapter = new AlbumListAdapter(this, this.getActivity().getLayoutInflater(), this.getArguments().getParcelableArrayList("list"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(this.getLayoutId(), container, false);
        this.listView = view.findViewById(R.id.album_list);
        this.listView.setOnItemClickListener(new AlbumItemClickListener(this));
        this.listView.setAdapter(this.adapter);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
