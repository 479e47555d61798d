/*
 * Gives a ViewPager one preview page per photo. Each page inflates a fresh layout, loads the photo
 * by path from the shared thumbnail cache, and sets up a selection button. The button's state and
 * click handler come from the owning activity. Pages are removed from the container when
 * destroyed. Because getItemPosition returns POSITION_NONE, every page is rebuilt on each data
 * change. The page-change and save/restore callbacks are empty.
 */
package com.tencent.qpaint.browser;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tencent.qpaint.R;

import java.util.ArrayList;

/**
 * Pager adapter for the photo preview page.
 */
class PhotoPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
	final BrowserActivity owner;
	
	private ArrayList photos;
	
	public PhotoPagerAdapter(BrowserActivity owner, ArrayList list) {
		super();
		
		this.owner = owner;
		
		photos = list;
	}
	
	public PicFileStruct getPhoto(int index) {
		// A null list gives null; an out-of-range index still throws from the list.
		return photos != null ? (PicFileStruct) photos.get(index) : null;
	}
	
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewGroup) container).removeView((View) object);
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		return photos == null ? 0 : photos.size();
	}

	@Override
	public int getItemPosition(Object object) {
		//Always recreate the pages.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View view = owner.getLayoutInflater().inflate(R.layout.item_photo_preview, null);
		view.setTag(position);
		ImageView imgview = view.findViewById(R.id.ImgViewPhoto);
		if(view.getParent() != null && view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		((ViewGroup) container).addView(view);
		
		PicFileStruct file = getPhoto(position);
		
		ImageView selectImg = view.findViewById(R.id.image_selected_button);
		
		if(file != null) {
			MemoryCacheManager.getInstance().getThumbCache().loadImage(file.getPath(), imgview);
			
			// Selection is read from the activity each time a page is built, so rebuilding the
			// pages refreshes the state.
			selectImg.setSelected(owner.isSelected(file));
			selectImg.setOnClickListener(owner.selectClickListener);
		}
		// The tag is set even when file is null. The shared selectClickListener can then read from
		// the button which photo it belongs to.
		selectImg.setTag(file);
		
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so an identity check is enough.
		return view == object;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View view) {
	}
}
