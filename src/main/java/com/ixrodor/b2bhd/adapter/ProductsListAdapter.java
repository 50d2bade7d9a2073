/*
 * Backs a product list with one row per product, showing its name, a price that is replaced by a
 * not-logged-in label when no user id is stored, a stock label, a favorite checkbox and an image.
 * Tapping the image opens the product detail screen. Toggling the checkbox posts an add or cancel
 * favorite request and updates the item's IsFav flag on success. The add button on a single-SKU
 * product fetches the product detail to find an SKU code, animates a small image toward the cart
 * view, posts an add-to-cart request and shows the returned count on the shared badge.
 */
package com.ixrodor.b2bhd.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.activity.ProductDetailActivity;
import com.ixrodor.b2bhd.comm.CommMethod;
import com.ixrodor.b2bhd.config.Constants;
import com.ixrodor.b2bhd.entity.AddFavoriteBean;
import com.ixrodor.b2bhd.entity.CommonBean;
import com.ixrodor.b2bhd.entity.ProductDetailBean;
import com.ixrodor.b2bhd.entity.ProductsListBean;
import com.ixrodor.b2bhd.utils.CheckNetworkUtil;
import com.ixrodor.b2bhd.utils.DensityUtil;
import com.ixrodor.b2bhd.utils.GsonTools;
import com.ixrodor.b2bhd.utils.SharePrefUtil;
import com.ixrodor.b2bhd.view.LoginDialog;
import com.ixrodor.b2bhd.widget.BadgeView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class ProductsListAdapter extends BaseAdapter {
	private List<ProductsListBean.ProductsListItemOne> list;
	private LayoutInflater inflater;
	private Activity context;
	/**
	 * Holds the tapped button's screen position, shifted to the animation start point; getView
	 * replaces it on each bind and getProductDetail fills it.
	 */
	private int[] start_locations;
	/**
	 * Screen width in pixels, used to size each row's image and bottom bar and to center the cart
	 * animation's start point.
	 */
	private int width;
	private int height;
	/**
	 * Cart count badge, shown or hidden only by processAddtoCart.
	 */
	private BadgeView badgeView;
	/**
	 * Shared client for the favorite and detail requests; addtoCart builds its own client instead.
	 */
	private HttpUtils http;

	public ProductsListAdapter(List<ProductsListBean.ProductsListItemOne> list, Activity context,
							   int width, int height, BadgeView badgeView) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.width = width;
		this.height = height;
		this.badgeView = badgeView;
		this.http = new HttpUtils();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids change when the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// Rows are inflated and measured only when no recycled view is passed in; otherwise the
		// holder stored as the view's tag is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_product_list, null);

			holder.tv_describe = (TextView) convertView
					.findViewById(R.id.tv_describe);
			holder.tv_price = (TextView) convertView
					.findViewById(R.id.tv_price);
			holder.tv_cn = (TextView) convertView.findViewById(R.id.tv_cn);
			holder.tv_issoldout = (TextView) convertView
					.findViewById(R.id.tv_issoldout);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv);
			holder.cb_care = (CheckBox) convertView.findViewById(R.id.cb_care);
			holder.iv_add = (ImageButton) convertView.findViewById(R.id.iv_add);
			holder.rl_bottom = (RelativeLayout) convertView.findViewById(R.id.rl_bottom);

			android.view.ViewGroup.LayoutParams params = holder.iv
					.getLayoutParams();
			// The image is a square with side width / 4 minus 30dp; for example, with width 1080
			// and dip2px returning 60, the side is 270 - 60 = 210 px.
			params.width = width / 4 - DensityUtil.dip2px(context, 30);
			params.height = width / 4 - DensityUtil.dip2px(context, 30);
			holder.iv.setLayoutParams(params);

			android.view.ViewGroup.LayoutParams paramsrl = holder.rl_bottom
					.getLayoutParams();
			// The bottom bar takes the same width as the image so both line up.
			paramsrl.width = width / 4 - DensityUtil.dip2px(context, 30);
			holder.rl_bottom.setLayoutParams(paramsrl);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_describe.setText(list.get(position).ProductName);
		// An empty stored user id is treated as logged out, and the price is hidden.
		if (SharePrefUtil.getString(context, Constants.USER_ID, "").equals("")) {
			holder.tv_price.setText("未登录");
		} else {
			holder.tv_price.setText(list.get(position).MarketPrice);
		}
		// Stock and favorite flags arrive as strings and are compared with the exact text "true".
		if (list.get(position).IsHaveGoods.equals("true")) {
			holder.tv_issoldout.setText("有货");
			holder.tv_issoldout.setBackgroundResource(R.drawable.in_stoke_icon);
		} else {
			holder.tv_issoldout.setText("无货");
			holder.tv_issoldout.setBackgroundResource(R.drawable.sold_out_icon);
		}

		// setChecked here does not fire the click listener, so binding a row never sends a
		// favorite request.
		if (list.get(position).IsFav.equals("true")) {
			holder.cb_care.setChecked(true);
		} else {
			holder.cb_care.setChecked(false);
		}
		// A new listener is set on every bind so that it captures the row's current position, not
		// the position of the view's earlier use.
		holder.cb_care.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A CheckBox has already toggled itself when onClick runs, so isChecked is the
				// state the user asked for.
				CheckBox cb = (CheckBox)arg0;
				if (SharePrefUtil.getString(context, Constants.USER_ID, "").equals("")) {
					LoginDialog loginDialog = new LoginDialog(context,
							R.style.LoginDialogTheme, 0);
					loginDialog.show();
					// When the user is logged out, the toggle is undone so the box keeps its
					// earlier state while the login dialog shows.
					if(cb.isChecked())
					cb.setChecked(false);
					else
					cb.setChecked(true);
					return;
				} else if ( cb.isChecked() == true) {// 添加关注
					System.out.println("isCheck---true:" + ((CheckBox) arg0).isChecked());
					addFavorite(list.get(position), arg0);
				} else {
					System.out.println("isCheck:" + ((CheckBox) arg0).isChecked());
					cancelFavorite(list.get(position), arg0);
				}
			}
		});

		// ImageUrl is relative and is appended to a fixed host prefix.
		ImageLoader.getInstance().displayImage("http://b2b.shop.example"+list.get(position).ImageUrl,
				holder.iv);
		holder.iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, ProductDetailActivity.class);
				intent.putExtra("productId", list.get(position).ProductId);
				context.startActivity(intent);
				context.overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_left_out);
			}
		});
		// A fresh array is made on each bind, and the field always points at the one from the
		// latest bind.
		start_locations = new int[2];
		holder.iv_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (SharePrefUtil.getString(context, Constants.USER_ID, "").equals("")) {
					LoginDialog loginDialog = new LoginDialog(context,
							R.style.LoginDialogTheme, 0);
					loginDialog.show();
					return;
				} else if (list.get(position).Skus.size() == 1) {

					// The add button reaches this point only for a logged-in user and a product
					// with exactly one SKU; that product is added straight from the list.
					if (CheckNetworkUtil.isNetworkConnected(context)) {
						getProductDetail(list.get(position), arg0);
					} else {
						Toast.makeText(context, "请打开网络", Toast.LENGTH_SHORT)
								.show();
					}

				} else {
					// Products with zero or several SKUs open the detail screen so the user can
					// choose there.
					Intent intent = new Intent(context,
							ProductDetailActivity.class);
					intent.putExtra("productId", list.get(position).ProductId);
					context.startActivity(intent);
					context.overridePendingTransition(R.anim.slide_left_in,
							R.anim.slide_left_out);
				}
			}
		});

		return convertView;
	}

	private final class ViewHolder {
		private TextView tv_describe;
		private TextView tv_price;
		private TextView tv_cn;
		private TextView tv_issoldout;
		private ImageView iv;
		private CheckBox cb_care;
		private ImageButton iv_add;
		private RelativeLayout rl_bottom;
	}

	/**
	 * Posts an AddCart request with the full SKU string built in getProductDetail, and passes the
	 * response to processAddtoCart to refresh the badge.
	 */
	private void addtoCart(String sku) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("ACTION", "AddCart");
		params.addBodyParameter("Sku", sku);
		params.addBodyParameter("UserId",
				SharePrefUtil.getString(context, Constants.USER_ID, ""));
		http.send(HttpRequest.HttpMethod.POST, "https://b2b.shop.example/AppInterface/DataSyncService.aspx?",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(
								context,
								context.getResources().getString(
										R.string.internet_notgeili),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						processAddtoCart(responseInfo.result);
					}
				});
	}

	private void processAddtoCart(String json) {
		try {
			CommonBean commonBean = GsonTools
					.changeGsonToBean(json, CommonBean.class);
			// A code of "0" means success, and data then carries the cart count as text.
			if (commonBean.code.equals("0")) {
				if (commonBean.data != null) {
					// Examples: data "150" shows "99+", "0" hides the badge, "5" shows "5". A
					// non-numeric value makes parseInt throw, and the badge stays as it was.
					if (Integer.parseInt(commonBean.data) > 99) {
						badgeView.setText("99+");
						badgeView.show();
					} else {
						if (commonBean.data.equals("0")) {
							badgeView.hide();
						} else {
							badgeView.setText(commonBean.data);
							badgeView.show();
						}
					}
				} else {
					badgeView.hide();
				}
			} else {
				Toast.makeText(context, commonBean.msg, Toast.LENGTH_SHORT)
						.show();
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Posts AddMyFavorite for the item, and on a reply processAddFavorite sets the checkbox and
	 * IsFav. A failed request changes nothing.
	 */
	private void addFavorite(final ProductsListBean.ProductsListItemOne item, final View view) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("ACTION", "AddMyFavorite");
		params.addBodyParameter("UserId",
				SharePrefUtil.getString(context, Constants.USER_ID, ""));
		params.addBodyParameter("ProductId", item.ProductId);
		http.send(HttpRequest.HttpMethod.POST, "https://b2b.shop.example/AppInterface/DataSyncService.aspx?",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						processAddFavorite(responseInfo.result, view, item);
					}
				});
	}

	/**
	 * Posts DELETEFAVNEW, where the user id goes under the key "Uid" rather than "UserId".
	 */
	private void cancelFavorite(final ProductsListBean.ProductsListItemOne item, final View view) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("ACTION", "DELETEFAVNEW");
		params.addBodyParameter("Uid",
				SharePrefUtil.getString(context, Constants.USER_ID, ""));
		params.addBodyParameter("ProductId", item.ProductId);
		http.send(HttpRequest.HttpMethod.POST, "https://b2b.shop.example/AppInterface/DataSyncService.aspx?",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						processcancelFavorite(responseInfo.result, view, item);
					}
				});
	}

	private void processAddFavorite(String json, View v, ProductsListBean.ProductsListItemOne item) {
		try {
			AddFavoriteBean addFavoriteBean = GsonTools.changeGsonToBean(json,
					AddFavoriteBean.class);
			// IsFav is updated on the list item so that a recycled row shows the new state on the
			// next bind.
			if (addFavoriteBean.code.equals("0")) {
				Toast.makeText(context, "关注成功", Toast.LENGTH_SHORT).show();
				((CheckBox) v).setChecked(true);
				item.IsFav = "true";
			} else {
				((CheckBox) v).setChecked(false);
				Toast.makeText(context, "关注失败", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void processcancelFavorite(String json, View v, ProductsListBean.ProductsListItemOne item) {
		System.out.println(json);
		try {
			AddFavoriteBean addFavoriteBean = GsonTools.changeGsonToBean(json,
					AddFavoriteBean.class);
			// On a non-zero code the box is set back to checked, since the favorite still stands.
			if (addFavoriteBean.code.equals("0")) {
				Toast.makeText(context, "取消关注成功", Toast.LENGTH_SHORT).show();
				((CheckBox) v).setChecked(false);
				item.IsFav = "false";
			} else {
				((CheckBox) v).setChecked(true);
				Toast.makeText(context, "取消关注失败", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the product detail to find an SKU code, then plays the cart animation and calls
	 * addtoCart. Both happen only if processProductDetail returns a non-empty code.
	 */
	private void getProductDetail(final ProductsListBean.ProductsListItemOne item, final View arg0) {

		String UserId = SharePrefUtil.getString(context, Constants.USER_ID, "");
		RequestParams params = new RequestParams();
		params.addBodyParameter("ACTION", "GETPRODUCTDETAIL");
		params.addBodyParameter("UserId", UserId);
		params.addBodyParameter("ProductId", item.ProductId);
		params.addBodyParameter("CustCode",  "null");

		http.send(HttpRequest.HttpMethod.POST,"https://b2b.shop.example/AppInterface/DataSyncService.aspx?",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(context, "加入购物车失败，请检查网络",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println("商品详情" + responseInfo.result);
						// An empty result covers an out-of-stock product, a non-zero code, a
						// missing TypeList or SKUList, or a parse failure.
						String code_sku = processProductDetail(responseInfo.result);
						// The cart string is ";" + first SKU + "@" + code_sku + "@1"; for example,
						// SKU "A1" with code "X" gives ";A1@X@1".
						StringBuffer sb = new StringBuffer();
						sb.append(";");
						sb.append(item.Skus.get(0));
						sb.append("@");
						sb.append(code_sku);
						sb.append("@");
						sb.append("1");
						if (!code_sku.equals("")) {// 找到sku
							arg0.getLocationOnScreen(start_locations);// 获得点击的屏幕的位置
							// The start point moves up and left by half the image side, and up by
							// another 40dp; with side 210 and 40dp = 80 px, a tap at (500, 900)
							// starts the animation at (395, 715).
							int x = start_locations[0]
									- (width
									/ 4 - DensityUtil.dip2px(
									context, 30))/2;
							int y = start_locations[1]
									- (width
									/ 4 - DensityUtil.dip2px(
									context, 30))/2-DensityUtil.dip2px(context, 40);
							start_locations[0] = x;
							start_locations[1] = y;
							ImageView ball = new ImageView(context);
							// The animated image is 35 by 35 raw pixels, not dp.
							ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(
									35, 35);
							ball.setLayoutParams(mParams);
							ImageLoader.getInstance().displayImage("http://b2b.shop.example"+item.ImageUrl, ball);
							// The image flies from the start point to the activity's view with id
							// tv_cart, which must exist in the hosting layout.
							CommMethod.setAnim(ball, start_locations,
									context,
								context.findViewById(R.id.tv_cart));
							addtoCart(sb.toString());
						}
					}
				});
	}

	/**
	 * Returns the first SAU entry of the first SKU of the first type in the detail response, or ""
	 * when there is none. It also shows a toast when the product is out of stock.
	 */
	private String processProductDetail(String json) {
		String code_sku = "";
		try {
			ProductDetailBean productDetailBean = GsonTools.changeGsonToBean(
					json, ProductDetailBean.class);
			if (productDetailBean.code.equals("0")) {// 商品详情请求成功

				if (productDetailBean.data.IsHaveGoods.equals("true")) {// 有货

					// The raw JSON is parsed a second time to walk the nested TypeList and SKUList
					// arrays directly.
					JSONObject jb1 = new JSONObject(json);
					JSONObject jb = jb1.getJSONObject("data");
					if (jb.isNull("TypeList")) {
						return "";
					} else {
						JSONObject object = jb.getJSONArray("TypeList").getJSONObject(0);
						if (object.isNull("SKUList")) {
							return "";
						} else {
							// Each step takes index 0, so an empty array throws and the catch
							// below turns that into "".
							code_sku = object.getJSONArray("SKUList").getJSONObject(0)
									.getJSONArray("SAU").get(0).toString();
						}
					}

				} else {
					Toast.makeText(context, "该商品暂无库存!", Toast.LENGTH_SHORT)
							.show();
					return "";
				}

			}
		} catch (Exception e) {
			// a malformed response yields no sku
			code_sku = "";
		}
		return code_sku;
	}
}
