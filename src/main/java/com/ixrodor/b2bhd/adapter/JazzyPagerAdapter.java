/*
 * Pager adapter that shows a fixed array of ImageViews, one per page. Each page's picture is
 * loaded from the gallery bean's data list when the page is instantiated. The page count comes
 * from the array, so galleryImagesBean.data needs at least as many entries as mImageViews. Each
 * created page is registered with the JazzyViewPager by position, and destroyItem uses that
 * registration to find the view to remove.
 */
package com.ixrodor.b2bhd.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.ixrodor.b2bhd.entity.GalleryImagesBean;
import com.ixrodor.b2bhd.widget.jazzviewpager.JazzyViewPager;
import com.ixrodor.b2bhd.widget.jazzviewpager.OutlineContainer;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 
 * 自定义jazzyviewpager中的adapter
 * 
 */
public class JazzyPagerAdapter extends PagerAdapter {

	private Context context;

	private ImageView[] mImageViews;

	private GalleryImagesBean galleryImagesBean;

	private JazzyViewPager jazzyViewPager;

	public JazzyPagerAdapter(JazzyViewPager jazzyViewPager,ImageView[] mImageViews,GalleryImagesBean galleryImagesBean,Context context) {

		this.jazzyViewPager = jazzyViewPager;
		this.mImageViews=mImageViews;
		this.galleryImagesBean = galleryImagesBean;
		this.context = context;

	}

	@Override
	public int getCount() {
		return  mImageViews.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {

		// A page may be wrapped in an OutlineContainer, so the key object is compared with the
		// container's first child rather than the container.
		if (view instanceof OutlineContainer)
			return ((OutlineContainer) view).getChildAt(0) == obj;
		else
			return view == obj;
	}


	/**
	 * Removes the view registered for this position by instantiateItem, not the passed object.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {

		((ViewPager)container).removeView(jazzyViewPager.findViewFromObject(position));

	}

	@Override
	public Object instantiateItem(View container, final int position) {

		ImageLoader.getInstance().displayImage("http://b2b.shop.example"+galleryImagesBean.data.get(position).FileUrl,mImageViews[position]);

		((ViewPager)container).addView(mImageViews[position], 0);

		// Records the page under its position so destroyItem can look it up later.
		jazzyViewPager.setObjectForPosition(mImageViews[position], position);

		mImageViews[position].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		// The ImageView itself serves as the key object that isViewFromObject matches.
		return mImageViews[position];
	}

}
