/*
 * Supplies the rows of an Android list of order products, each showing name, quantity, either a
 * price or a promotion label, and an icon loaded asynchronously. getView reuses recycled rows
 * through a holder kept in the view's tag, then fills it from the item at the given position. The
 * ifCheck flag given at construction picks the price: the item's subtotal, or a price computed
 * from original price, quantity and page type, with blank fields first written back to the item as
 * "0". The adapter keeps the caller's list itself, so addNewsItem also changes that list. A
 * separate helper builds an Html.ImageGetter that sizes drawable resources to a text-size
 * dimension.
 */
package com.ixrodor.b2bhd.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.entity.IndexGalleryItemData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class OrderProductionListAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private Context context;
	/**
	 * The empty list here is always replaced in the constructor, so a null argument leaves this
	 * field null.
	 */
	private List<IndexGalleryItemData> productList = new ArrayList<IndexGalleryItemData>();
	/**
	 * When true, rows show the item's subtotal instead of the price computed in getView.
	 */
	private boolean ifCheck;

	public OrderProductionListAdapter(
			List<IndexGalleryItemData> productList, int poss,
			Context context,boolean ifCheck) {
		this.productList = productList;
		this.context = context;
		this.ifCheck = ifCheck;
	}

	@Override
	public int getCount() {
		return productList.size();
	}

	public Object getItem(int i) {
		return productList.get(i);
	}

	public long getItemId(int i) {
		// Ids are positions, so an item keeps its id only while nothing before it in the list
		// changes.
		return i;
	}

	/**
	 * 给List添加子项
	 * 
	 * @param newsitem
	 */
	public void addNewsItem(IndexGalleryItemData newsitem) {
		// Appends to the shared list; the adapter must be notified of the change before the new
		// row appears.
		productList.add(newsitem);
	}

	public View getView(int i, View view, ViewGroup viewgroup) {
		layoutInflater = LayoutInflater.from(context);
		ViewPager2 viewHolder;
		// A null view means there is no recycled row, so one is inflated and its child views are
		// cached in the holder to skip findViewById on later calls.
		if (view == null) {
			view = layoutInflater.inflate(R.layout.item_order_product_list,
					null);
			viewHolder = new ViewPager2();
			viewHolder.tv_promotion = (TextView) view
					.findViewById(R.id.tv_promotion);
			viewHolder.text_price = (TextView) view
					.findViewById(R.id.text_price);
			viewHolder.text_size = (TextView) view
					.findViewById(R.id.text_size);
			viewHolder.text_name = (TextView) view
					.findViewById(R.id.text_name);
			viewHolder.image_icon = (ImageView) view
					.findViewById(R.id.image_icon);
			viewHolder.image_promotion = (ImageView) view
					.findViewById(R.id.image_promotion);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewPager2) view.getTag();
		}
		// Both branches set both visibilities because a recycled row may still carry the other
		// item's state.
		if (productList.get(i).getPromotionFlg()) {
			viewHolder.text_price.setVisibility(View.GONE);
			viewHolder.tv_promotion.setVisibility(View.VISIBLE);
		} else {
			viewHolder.text_price.setVisibility(View.VISIBLE);
			viewHolder.tv_promotion.setVisibility(View.GONE);
			if (ifCheck) {
				// The subtotal is shown as its toString after the currency sign, with no rounding.
				viewHolder.text_price.setText("￥"
						+ productList.get(i).getSubTotal().toString());
			} else {
				
				float tempPrice;
				// Blank fields are replaced on the item itself, so the "0" defaults stay in the
				// list and a blank quantity is later shown as "x0".
				if ((productList.get(i).getOriginalPrice() == null)
						|| (productList.get(i).getOriginalPrice().equals(""))) {
					productList.get(i).setOriginalPrice("0");
				}

				if ((productList.get(i).getQuantity() == null)
						|| (productList.get(i).getQuantity().equals(""))) {
					productList.get(i).setQuantity("0");
				}

				if ((productList.get(i).getPageType() == null)
						|| (productList.get(i).getPageType().equals(""))) {
					productList.get(i).setPageType("0");
				}

				// Example: original price "12.5", quantity "2" and page type "3" give 75.0, shown
				// as "￥75.00"; a non-numeric string throws NumberFormatException.
				tempPrice = Float.parseFloat(productList.get(i)
						.getOriginalPrice())
						* Float.parseFloat(productList.get(i).getQuantity())
						* Float.parseFloat(productList.get(i).getPageType());
				// String.format uses the default locale, so the decimal separator follows the
				// device settings.
				String orignalPrice = String.format("%.2f", tempPrice);
				
				viewHolder.text_price.setText("￥" + orignalPrice);
			}
			
		}
		
		
		viewHolder.text_name.setText(productList.get(i).getName().toString());
		viewHolder.text_size.setText("x"
				+ productList.get(i).getQuantity().toString());
		// The placeholder is set before the asynchronous load so a recycled row does not keep
		// showing the previous item's image.
		viewHolder.image_icon.setImageResource(R.drawable.no_image);

		// The request URL is a fixed host prefix followed by the item's image path.
		ImageLoader.getInstance().displayImage(
				"http://b2b.shop.example"
						+ productList.get(i).getImageUrl(),
				viewHolder.image_icon);
		return view;
	}

	/**
	 * Holds a row's child views and is stored in the row's tag.
	 */
	public class ViewPager2 {
		TextView text_name, text_size, text_price, tv_promotion;
		ImageView image_icon, image_promotion;
	}

	// 创建Html.ImageGetter实例
	public Html.ImageGetter getImageGetterInstance() {
		Html.ImageGetter imgGetter = new Html.ImageGetter() {
			public Drawable getDrawable(String source) {
				Drawable drawable = null;
				// 根据source获取相应的drawable对象
				// source存储的是R.drawable.a_1这类图片资源的id
				int fontH = (int) context.getResources()
						.getDimension(R.dimen.hd_small_text_size);
				// The source must be a drawable resource id written in decimal; any other string
				// makes parseInt throw.
				int id = Integer.parseInt(source);
				// 获取drawable
				drawable = context.getResources().getDrawable(id);
				// The height is fixed at the text size and the width keeps the aspect ratio, e.g.
				// a 40x20 drawable with fontH 16 gets width 40/20*16 = 32.
				int height = fontH;
				// 按图片宽高比计算宽度
				int width = (int) ((float) drawable.getIntrinsicWidth() / (float) drawable
						.getIntrinsicHeight()
						* fontH);
				// A scaled width that truncates to 0 falls back to the drawable's intrinsic width.
				if (width == 0)
					width = drawable.getIntrinsicWidth();

				// 根据字体大小对图片的尺寸进行缩放
				drawable.setBounds(0, 0, width, height);
				return drawable;
			}
		};
		return imgGetter;
	}
}
