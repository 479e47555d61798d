/*
 * Supplies the cells of the gallery strip. Each element of the raw list is cast to PicFileStruct,
 * and its path is used to load an image into the cell's ImageView through the material cache of
 * MemoryCacheManager. The same path is captured in click and long-click listeners that forward to
 * the ItemEventListener. setItems replaces the whole list, and the caller must notify afterwards,
 * as PictureLoadTask does.
 */
package com.tencent.qpaint.gallery;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tencent.qpaint.R;
import com.tencent.qpaint.browser.MemoryCacheManager;
import com.tencent.qpaint.browser.PicFileStruct;

import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    /**
     * Raw list whose elements must be PicFileStruct or null; a null list counts as empty.
     */
    private List items;
    /**
     * Read directly by ItemClickListener and ItemLongClickListener when a cell is pressed.
     */
    ItemEventListener itemListener;

    public GalleryAdapter(Context context, List itemList) {
        this.inflater = LayoutInflater.from(context);
        this.items = itemList;
    }

    public GalleryViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View v = this.inflater.inflate(R.layout.item_gallery, parent, false);
        GalleryViewHolder viewHolder = new GalleryViewHolder(v);
        // The ImageView is looked up once here, so binding never searches the view tree.
        viewHolder.imageView = v.findViewById(R.id.gallery_item_image);
        return viewHolder;
    }

    public void setItemListener(ItemEventListener itemListener) {
        this.itemListener = itemListener;
    }

    public void bindItemView(final GalleryViewHolder holder, final int position) {
        // A null item leaves the path empty, which GalleryItemListener treats as nothing to open.
        String imagePath = "";
        PicFileStruct item = (PicFileStruct) items.get(position);
        ImageView imageView = holder.imageView;
        if (item != null) {
            MemoryCacheManager.getInstance().getMaterialCache().loadImage(item.getPath(), imageView);
            imagePath = item.getPath();
        }
        // New listeners are created on every bind, so a recycled holder carries the path of its
        // current item rather than the one it showed before.
        if (itemListener != null) {
            holder.itemView.setOnClickListener(new ItemClickListener(this, holder, imagePath));
            holder.itemView.setOnLongClickListener(new ItemLongClickListener(this, holder, imagePath));
        }
    }

    public void setItems(List list) {
        this.items = list;
    }

    @Override
    public int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItemView((GalleryViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createItemHolder(viewGroup, viewType);
    }
}
