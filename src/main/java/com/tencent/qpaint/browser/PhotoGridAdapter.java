/*
 * List adapter that lays the fragment's photos out as rows of fragment.columns thumbnails, reading
 * all of its state from the fragment it wraps. With showMode 0 it shows clusters through the
 * fragment's cluster offsets, and the first row of each cluster also shows the cluster's date and
 * place. Any other showMode shows the flat clusterList. Outside multi mode, one extra leading slot
 * holds the camera: a whole row in section mode, or the first cell of row 0 in flat mode.
 * getCount, getView and the bind methods must agree on that slot, or every row shifts by one.
 */
package com.tencent.qpaint.browser;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tencent.qpaint.R;
import com.tencent.qpaint.common.PhotoGroup;
import com.tencent.qpaint.imagecache.ImageLoadRequest;

import java.util.ArrayList;

class PhotoGridAdapter extends BaseAdapter {
    public PhotoGridAdapter(ClusterPhotoFragment f) {
        fragment = f;
    }

    final ClusterPhotoFragment fragment;

    /**
     * Row view types; getItemViewType reports position 0 as the header and every other position as
     * an item.
     */
    private final int TYPE_HEADER = 0;

    private final int TYPE_ITEM = 1;

    private final int TYPE_FOOTER = 2;

    /**
     * Copies one inflated row's views into the holder and sizes each column's image to columnWidth
     * by cellWidth. The holder's thumbnails array must already have fragment.columns slots.
     * Layouts with a column count other than 4 hide the fourth photo layout.
     */
    private void initHolder(final GridViewHolder holder, View view) {
        GridViewHolder ld = holder;

        ld.timeText = view.findViewById(R.id.timeData);
        ld.geoText = view.findViewById(R.id.geo_info);
        ld.sectionLayout = view.findViewById(R.id.section_layout);

        if (fragment.columns != 4) {
            view.findViewById(R.id.photoLayout4).setVisibility(View.GONE);
        }

        for (int i = 0; i < fragment.columns; i++) {
            ld.thumbnails[i] = new ThumbnailHolder(
                    view.findViewById(fragment.photoIds[i]),
                    view.findViewById(fragment.markIds[i]));

            ViewGroup.LayoutParams params = ld.thumbnails[i].getImage().getLayoutParams();
            params.width = fragment.columnWidth;
            params.height = fragment.cellWidth;
            ld.thumbnails[i].getImage().setLayoutParams(params);
        }
    }

    /**
     * Fills one row of a cluster. It finds the cluster that owns the row, works out which of the
     * cluster's rows this is and how many photos it holds, and shows the section header on the
     * cluster's first row. The position here is already shifted past the camera row.
     */
    private void bindSectionRow(GridViewHolder holder, View convertView, int position) {
        int index = fragment.findClusterIndex(position);
        PhotoGroup group = (PhotoGroup) fragment.clusters.get(index);
        ArrayList photos = group.getPhotos();

        int lastRow = group.getRowCount() - 1;
        // row counts from the cluster's start offset; for example, with clusterStarts[index] 5 and
        // position 7, row is 2.
        int row = position - fragment.clusterStarts[index];
        int countInRow = fragment.columns;
        // Only a cluster's last row can be short: 10 photos in 4 columns leave remainder 2, so the
        // last row fills 2 cells and hides the other 2.
        int remainder = photos.size() % fragment.columns;

        if (remainder != 0 && row == lastRow) {
            countInRow = remainder;
        }

        // hide extra
        for (int i = countInRow; i < fragment.columns; i++) {
            holder.thumbnails[i].setVisibility(View.INVISIBLE);
        }

        // section header on the first row of a cluster
        if (fragment.isClusterStart(position)) {
            holder.sectionLayout.setVisibility(View.VISIBLE);

            // The formatted time is computed once and cached on the group. A cluster within one
            // day gets a relative date; other clusters get a range running from the last photo's
            // time to the first photo's time.
            if (group.getTimeText() == null) {
                if (group.isSameDay()) {
                    String dateText = TimeFormatUtils
                            .formatRelative(((PicFileStruct) photos.get(0))
                                    .getLastModified());
                    group.setTimeText(dateText);
                } else {
                    String dateText = TimeFormatUtils.formatDateRange(
                            ((PicFileStruct) photos.get(photos.size() - 1)).getLastModified(),
                            ((PicFileStruct) photos.get(0)).getLastModified());
                    group.setTimeText(dateText);
                }
            }

            holder.timeText.setText(group.getTimeText());

            // The place line appears only when the group has both a location and resolved geo
            // text.
            if (group.getPoiData() == null) {
                holder.geoText.setVisibility(View.GONE);
            } else {
                if (group.getGeoText() != null) {
                    holder.geoText.setVisibility(View.VISIBLE);
                    holder.geoText.setText(group.getGeoText());
                } else {
                    holder.geoText.setVisibility(View.GONE);
                }
            }
        } else {
            holder.sectionLayout.setVisibility(View.GONE);
        }

        // fill photos
        for (int i = 0; i < countInRow; i++) {
            // For example, row 2 with 4 columns starts at the cluster's photo 8.
            int photoIdx = row * fragment.columns + i;
            PicFileStruct photo = (PicFileStruct) photos.get(photoIdx);
            boolean selected = fragment.isSelected(photo);
            ThumbnailHolder th = holder.thumbnails[i];

            // Outside multi mode, image and check mark are hidden together and then the image
            // alone is shown again; setSelected next sets the mark from the selection state.
            if (!fragment.inMultiMode) {
                th.setVisibility(View.INVISIBLE);
                th.getImage().setVisibility(View.VISIBLE);
            } else {
                th.setVisibility(View.VISIBLE);
            }
            th.getImage().setAdjustViewBounds(false);
            th.setSelected(selected);

            // PhotoLongClickListener and SelectClickListener both read the photo back from the
            // clicked view's tag.
            th.getImage().setTag(photo);
            th.getImage().setOnClickListener(fragment.markClickListener);
            th.getImage().setOnLongClickListener(fragment.longClickListener);

            if (photo != null) {
                // Loading goes through the shared picture cache, keyed by path and media id,
                // straight into the cell's image view.
                MemoryCacheManager.getInstance().getPictureCache()
                        .loadImage(new ImageLoadRequest(photo.getPath(),
                                photo.getMediaId()), th.getImage());
            }
        }
    }

    /**
     * Fills one row of the flat list straight from clusterList. Outside multi mode, the camera
     * owns the first slot of the whole list, so photo indexes shift back by one. Row 0 in that
     * case is bound by bindCameraRow instead, so photoIdx here never drops below 0.
     */
    private void bindFlatRow(GridViewHolder holder, View convertView, int position) {
        holder.sectionLayout.setVisibility(View.GONE);

        // lastRow comes from getCount, so it already includes the camera slot when there is one.
        int lastRow = getCount() - 1;
        int row = position;
        int countInRow = fragment.columns;
        int remainder = 0;

        // Outside multi mode the camera counts toward the last row's fill: 9 photos plus the
        // camera in 4 columns give remainder 2.
        if (fragment.inMultiMode) {
            remainder = fragment.clusterList.size() % fragment.columns;
        } else {
            remainder = (fragment.clusterList.size() + 1) % fragment.columns;
        }

        if (remainder != 0 && row == lastRow) {
            countInRow = remainder;
        }

        // hide extra
        for (int i = countInRow; i < fragment.columns; i++) {
            holder.thumbnails[i].setVisibility(View.INVISIBLE);
        }

        for (int i = 0; i < countInRow; i++) {
            int photoIdx = 0;

            if (fragment.inMultiMode) {
                photoIdx = row * fragment.columns + i;
                // The break stops the last row from reading past the end of the list.
                if (photoIdx >= fragment.clusterList.size())
                    break;
            } else {
                // the camera cell takes the first slot
                photoIdx = row * fragment.columns + i - 1;
                if (photoIdx >= fragment.clusterList.size())
                    break;
            }

            PicFileStruct photo = (PicFileStruct) fragment.clusterList.get(photoIdx);
            boolean seleted = fragment.isSelected(photo);
            ThumbnailHolder th = holder.thumbnails[i];
            if (!fragment.inMultiMode) {
                th.setVisibility(View.INVISIBLE);
                th.getImage().setVisibility(View.VISIBLE);
            } else {
                th.setVisibility(View.VISIBLE);
            }
            th.getImage().setAdjustViewBounds(false);
            th.setSelected(seleted);

            th.getImage().setTag(photo);
            th.getImage().setOnClickListener(fragment.markClickListener);
            th.getImage().setOnLongClickListener(fragment.longClickListener);

            if (photo != null) {
                MemoryCacheManager.getInstance().getPictureCache()
                        .loadImage(new ImageLoadRequest(photo.getPath(),
                                photo.getMediaId()), th.getImage());
            }
        }
    }

    /**
     * Used for the section-mode camera row: it shows the camera button and makes the whole row
     * open the camera.
     */
    private void bindCameraItem(GridViewHolder holder, View convertView, int position) {
        ImageView cameraImg = convertView.findViewById(R.id.btn_camera);
        cameraImg.setVisibility(View.VISIBLE);

        convertView.setOnClickListener(fragment.cameraClickListener);
    }

    /**
     * Binds row 0 of the flat list outside multi mode. Cell 0 is the camera button, and cells 1
     * onward show the first photos, each index shifted back by one.
     */
    private void bindCameraRow(GridViewHolder holder, View convertView, int position) {
        holder.sectionLayout.setVisibility(View.GONE);

        int lastRow = getCount() - 1;
        int row = position;
        int countInRow = fragment.columns;
        // The camera counts as one item, so with 2 photos in 4 columns the remainder is 3, and the
        // only row fills the camera plus 2 photos.
        int remainder = (fragment.clusterList.size() + 1) % fragment.columns;

        if (remainder != 0 && row == lastRow) {
            countInRow = remainder;
        }

        // Every cell is hidden first; the camera and photo cells below set their own image
        // visibility again.
        for (int i = 0; i < fragment.columns; i++) {
            holder.thumbnails[i].setVisibility(View.INVISIBLE);
        }

        ThumbnailHolder th = holder.thumbnails[0];
        th.setVisibility(View.INVISIBLE);
        th.getImage().setVisibility(View.VISIBLE);
        th.getImage().setAdjustViewBounds(false);
        // CENTER keeps the small camera icon at its own size inside the cell.
        th.getImage().setScaleType(ImageView.ScaleType.CENTER);

        th.getImage().setOnClickListener(fragment.cameraClickListener);

        th.getImage().setImageResource(R.drawable.btn_camera_small);
        th.getImage().setBackgroundResource(R.drawable.browser_camera_bg);

        for (int i = 1; i < countInRow; i++) {
            // For example, cell 1 of row 0 shows photo 0.
            int photoIdx = row * fragment.columns + i - 1;
            if (photoIdx >= fragment.clusterList.size())
                break;

            PicFileStruct photo = (PicFileStruct) fragment.clusterList.get(photoIdx);
            th = holder.thumbnails[i];

            th.setVisibility(View.INVISIBLE);
            th.getImage().setVisibility(View.VISIBLE);
            th.getImage().setAdjustViewBounds(false);

            th.getImage().setTag(photo);
            th.getImage().setOnClickListener(fragment.markClickListener);
            th.getImage().setOnLongClickListener(fragment.longClickListener);

            if (photo != null) {
                MemoryCacheManager.getInstance().getPictureCache()
                        .loadImage(new ImageLoadRequest(photo.getPath(),
                                photo.getMediaId()), th.getImage());
            }
        }
    }

    /**
     * Section mode uses the fragment's precomputed totalRows. Flat mode rounds clusterList up to
     * whole rows, so 9 photos in 4 columns give (9+3)/4 = 3 rows. Outside multi mode, the camera
     * adds a whole row in section mode or one cell in flat mode: 9 photos then give (9+1+3)/4 = 3.
     * A null clusterList gives 0 rows in flat mode.
     */
    @Override
    public int getCount() {
        int count = 0;
        if (fragment.inMultiMode) {
            if (fragment.showMode == 0) {
                count = fragment.totalRows;
            } else {
                if (fragment.clusterList != null) {
                    count = (int) ((fragment.clusterList.size() + fragment.columns - 1) / fragment.columns);
                }
            }
        } else {
            if (fragment.showMode == 0) {
                count = fragment.totalRows + 1;
            } else {
                if (fragment.clusterList != null) {
                    count = (int) ((fragment.clusterList.size() + 1 + fragment.columns - 1) / fragment.columns);
                }
            }
        }

        return count;
    }

    /**
     * Rows are bound from fragment state by position, so no item object is exposed.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The list view requires every value from getItemViewType to be below this count; 0 and 1 are
     * the only ones returned.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Position 0 is reported as the header even in multi mode, where getView binds it as an
     * ordinary row.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * Outside multi mode, position 0 is always freshly inflated as the camera view. Every other
     * row reuses a convertView that carries a holder, when one is available. Section mode outside
     * multi mode subtracts one from the position before binding, while flat mode leaves the shift
     * to bindFlatRow.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!fragment.inMultiMode && getItemViewType(position) == TYPE_HEADER) {
            if (fragment.showMode == 0) {
                convertView = fragment.inflater.inflate(R.layout.browser_camera, null);
                bindCameraItem(null, convertView, position);
            } else {
                // In flat mode the camera sits in an ordinary row layout, so a holder is built and
                // tagged just as for photo rows.
                convertView = fragment.inflater.inflate(R.layout.browser_cluster_item, null);
                GridViewHolder gh = new GridViewHolder();
                // A new holder has no array yet, so the array is always created here with one slot
                // per column.
                if (gh.thumbnails == null) {
                    gh.thumbnails = new ThumbnailHolder[fragment.columns];
                }

                initHolder(gh, convertView);

                convertView.setTag(gh);

                bindCameraRow(gh, convertView, position);
            }
        } else {
            GridViewHolder gh = null;
            // The camera cell carries no holder, so a recycled one is replaced as well.
            if (convertView == null || convertView.getTag() == null) {
                convertView = fragment.inflater.inflate(R.layout.browser_cluster_item, null);
                gh = new GridViewHolder();
                if (gh.thumbnails == null) {
                    gh.thumbnails = new ThumbnailHolder[fragment.columns];
                }

                initHolder(gh, convertView);

                convertView.setTag(gh);
            } else {
                gh = (GridViewHolder) convertView.getTag();
            }

            if (!fragment.inMultiMode) {
                if (fragment.showMode == 0) {
                    // The camera row takes position 0, so cluster row r sits at list position r+1.
                    position = position - 1;
                }
            }

            if (fragment.showMode == 0) {
                bindSectionRow(gh, convertView, position);
            } else {
                bindFlatRow(gh, convertView, position);
            }
        }
        return convertView;
    }
}
