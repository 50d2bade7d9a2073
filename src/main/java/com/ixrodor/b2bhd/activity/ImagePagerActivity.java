/*
 * Shows a swipeable full-screen gallery of the images listed in the comma-separated "image_url"
 * extra, with an "n/total" counter above the pager. onCreate turns the extra into absolute
 * addresses, restores the last page after recreation and attaches ImagePagerAdapter. The adapter
 * inflates one page per image and loads it with Universal Image Loader into a DragImageView. After
 * layout it gives that view the screen area below the status bar. Tapping a page's background
 * closes the activity.
 */
package com.ixrodor.b2bhd.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.base.BaseActivity;
import com.ixrodor.b2bhd.widget.DragImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ImagePagerActivity extends BaseActivity {
	private static final String STATE_POSITION = "STATE_POSITION";
	DisplayImageOptions options;
	ViewPager pager;
	String[] imageUrls;
	TextView text_index;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_image_pager);
		text_index = (TextView)findViewById(R.id.text_index);
		Bundle bundle = getIntent().getExtras();
		assert bundle != null;
		// Splits the extra on commas, so "/a.jpg,/b.jpg" yields two pages; each path then gets the
		// fixed host prefix, so the extra must hold host-relative paths.
		imageUrls = bundle.getString("image_url").split(",");
		for (int i = 0; i <imageUrls.length; i++) {
			imageUrls[i] = "http://shop.example"+imageUrls[i];
		}
		int pagerPosition = 0;
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}
		// With a single image the counter stays hidden; onPageScrolled applies the same rule.
		if(imageUrls.length==1){
			text_index.setVisibility(View.GONE);
		}else{
			text_index.setVisibility(View.VISIBLE);
		}
		// Empty or failed loads show the launcher icon, and each view is blanked before its load.
		// Results are cached on disk, and RGB_565 stores 2 bytes per pixel instead of the 4 of
		// ARGB_8888. Images fade in over 300 ms.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_launcher)
		.showImageOnFail(R.drawable.ic_launcher)
		.resetViewBeforeLoading(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();

		pager = (ViewPager)findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter(imageUrls));
		pager.setCurrentItem(pagerPosition);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// arg0 is the leftmost visible page, so while swiping from the second to the third
				// of five pages the counter reads "2/5" and becomes "3/5" once the pager settles
				// there.
				int index = 1+arg0;
				if(imageUrls.length==1){
					 text_index.setVisibility(View.GONE);
					 text_index.setText(index+"");
				}else{
					 text_index.setVisibility(View.VISIBLE);
					 text_index.setText(index+"/"+imageUrls.length);
				}
			}
			@Override
			public void onPageSelected(int arg0) {
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the page shown now, so onCreate can reopen the gallery on it.
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
	}

	/**
	 * Each page is a fresh item_pager_image layout that acts as its own key and is added to and
	 * removed from the pager directly. saveState and restoreState keep nothing, so the starting
	 * page comes only from STATE_POSITION.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private class ImagePagerAdapter extends PagerAdapter {
		/**
		 * These fields are shared by all pages, and dragImageView always points at the last page
		 * instantiated. The load callbacks therefore use the view they are given, their own page's.
		 */
		private int window_width, window_height;
		private String[] images;
		private LayoutInflater inflater;
		private DragImageView dragImageView;
		private ViewTreeObserver viewTreeObserver;
		private int state_height;

		ImagePagerAdapter(String[] images) {
			this.images = images;
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return images.length;
		}

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// Inflated without attaching; the layout is added to the pager at index 0 further down
			// and returned as this page's key.
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
			assert imageLayout != null;
            dragImageView = (DragImageView)imageLayout.findViewById(R.id.image);
			TextView text_index = (TextView)imageLayout.findViewById(R.id.text_index);
			// The page's own counter is hidden because the activity-level text_index shows the
			// position.
			text_index.setVisibility(View.GONE);
			dragImageView.setmActivity(ImagePagerActivity.this);
			RelativeLayout linear = (RelativeLayout)imageLayout.findViewById(R.id.image_layout);
			linear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ImagePagerActivity.this.finish();
				}
			});
			final ProgressBar spinner = (ProgressBar)imageLayout.findViewById(R.id.loading);
	        WindowManager manager = getWindowManager();
	        // The display size is read again for each page and used once that page's image has
	        // loaded.
	        window_width = manager.getDefaultDisplay().getWidth(); 
	        window_height = manager.getDefaultDisplay().getHeight();
			ImageLoader.getInstance().displayImage(images[position], dragImageView, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					spinner.setVisibility(View.VISIBLE);
				}
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					DragImageView dragImageView = (DragImageView) view;
					// Every failure reason takes the same path: the spinner goes away and the view
					// stays visible with the failure image from options.
					switch (failReason.getType()) {
					default:
						spinner.setVisibility(View.GONE);
						dragImageView.setVisibility(View.VISIBLE);
						break;
					}
				}
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					final DragImageView dragImageView = (DragImageView) view;
					spinner.setVisibility(View.GONE);
					dragImageView.setVisibility(View.VISIBLE);
					dragImageView.setmActivity(ImagePagerActivity.this);
					dragImageView.setImageBitmap1(loadedImage);
					// Asks the pager and the other ancestors not to intercept the current touch
					// stream, so drags reach the DragImageView instead of turning the page.
					dragImageView.getParent().requestDisallowInterceptTouchEvent(true);
					viewTreeObserver = dragImageView.getViewTreeObserver();
					// Waits for a layout pass so the decor view's visible frame is known. With a
					// display 1280 pixels high and a 50-pixel status bar, the image gets a height
					// of 1230 and the full display width. The listener removes itself, so this
					// runs once per loaded image.
					viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			            @Override
			            public void onGlobalLayout() {
			                // The status bar height is measured once, on the first layout after
			                // any image loads; each page's image is then given the usable area once.
			                if (state_height == 0) {
			                	//StatusBarRect获得状态栏的矩形区域
			                    Rect StatusBarRect = new Rect();
			                    getWindow().getDecorView().getWindowVisibleDisplayFrame(StatusBarRect);
			                    state_height = StatusBarRect.top;
			                }
			                dragImageView.setScreen_H(window_height-state_height);
			                dragImageView.setScreen_W(window_width);
			                dragImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			            }
			        });
				}
			});
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}
}
