package com.ixrodor.b2bhd.activity;

import static com.ixrodor.b2bhd.TestHost.*;
import static com.ixrodor.b2bhd.activity.SearchListJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.view.LoginDialog;
import com.ixrodor.b2bhd.widget.DragImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J07 product detail and image pager; J08 add to cart; J09 favourite. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ProductDetailJobsTest {
	/** Opens the named product from the list by its image and waits for its detail. */
	static ProductDetailActivity open(Activity list, String name) {
		// Only a cell that is currently bound in the grid can be found, so the product must be on
		// screen.
		cell(list, name).findViewById(R.id.iv).performClick();
		ProductDetailActivity d = (ProductDetailActivity) next(5000);
		assertTrue(waitFor(() -> d.findViewById(R.id.pb).getVisibility() == View.GONE && sku(d, 0) != null, 10000));
		return d;
	}

	/** The i-th SKU row of the first model group. */
	static View sku(Activity d, int i) {
		ListView groups = d.findViewById(R.id.list2);
		// null until the model groups have been bound, which lets open and other waits poll this.
		if (groups.getChildCount() == 0) return null;
		// Only the first group's grid is searched, and only among the rows it has bound as
		// children, so an i beyond those gives null.
		return ((GridView) groups.getChildAt(0).findViewById(R.id.gridview)).getChildAt(i);
	}

	static String badge(Activity a) {
		// The cart count is the last child of the cart button's parent. A hidden count reads as an
		// empty string, so "" stands for no count shown.
		ViewGroup cart = (ViewGroup) a.findViewById(R.id.tv_cart).getParent();
		return cart.getChildAt(cart.getChildCount() - 1).getVisibility() == View.VISIBLE ? ((TextView) cart.getChildAt(cart.getChildCount() - 1)).getText().toString() : "";
	}

	static int careIcon(Activity d) {
		// Returns the resource id the heart's drawable was created from, for comparison with
		// care_detail_normal and care_detail_pressed.
		return shadowOf(((ImageView) d.findViewById(R.id.iv_care)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void j07ProductDetail() {
		server();
		loginAs("1", "demo", "123456");
		// Logged in, so the detail shows prices; the expected text pins name, prices, stock,
		// warehouse, promotion and the first SKU row, in that order.
		ProductDetailActivity d = open(list("复印纸"), "澜岳A4复印纸 70g");
		assertTrue(text(d), text(d).contains("澜岳A4复印纸 70g\n价格：\n￥\n20.90\n市场价：\n￥22.00\n库存：有货\n发货地：\n全部仓库\n铭川油性记号笔\n型号:70g\n白色(满减)\n1\n￥20.90\n600\n-\n0\n+\n"));
		d.findViewById(R.id.promotion_layout).performClick();
		// Tapping the promotion area adds the promotion-goods heading, followed by the promoted
		// product.
		assertTrue(waitFor(() -> text(d).contains(d.getString(R.string.promotion_goods_text) + "\n铭川油性记号笔\n"), 2000));

		View row = sku(d, 0);
		row.findViewById(R.id.text_jia).performClick();
		row.findViewById(R.id.text_jia).performClick();
		// Two plus steps of one unit at 20.90 give 2 and 41.80.
		assertTrue(text(d).contains("数量：\n2\n合计：\n￥ 41.80\n"));
		((EditText) row.findViewById(R.id.edit)).setText("5");
		// Setting the text alone updates the summary: 5 × 20.90 = 104.50.
		assertTrue(text(d).contains("数量：\n5\n合计：\n￥ 104.50\n"));
		((EditText) row.findViewById(R.id.edit)).setText("0"); // typed over the 5
		// A zero quantity removes the quantity summary entirely.
		assertFalse(text(d).contains("数量："));
		((EditText) row.findViewById(R.id.edit)).setText("5");
		row.findViewById(R.id.text_jian).performClick();
		// From 5, one minus step gives 4, and 4 × 20.90 = 83.60.
		assertTrue(text(d).contains("数量：\n4\n合计：\n￥ 83.60\n"));
		row.findViewById(R.id.text_fangshi_layout).performClick();
		// The packing choice is an AlertDialog list titled for changing the packing.
		AlertDialog packs = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("修改包装方式", shadowOf(packs).getTitle().toString());
		shadowOf(packs).clickOnItem(1); // packs of 5
		// The row's pack field turns from 1 to 5 while its count stays 4, so the summary shows 4 ×
		// 5 = 20 units and 20 × 20.90 = 418.00.
		assertTrue(text(d).contains("白色(满减)\n5\n￥20.90\n600\n-\n4\n+\n数量：\n20\n合计：\n￥ 418.00\n"));

		Spinner stock = d.findViewById(R.id.sp_sendloc);
		assertEquals("广州仓", stock.getItemAtPosition(3));
		// Choosing another warehouse reloads the SKU rows with that warehouse's price and stock.
		stock.setSelection(3);
		assertTrue(waitFor(() -> text(d).contains("白色\n1\n￥22.00\n有货(100)\n-\n0\n+\n"), 10000));

		((ViewGroup) d.findViewById(R.id.pager)).getChildAt(0).findViewById(R.id.image).performClick();
		// The next started activity is the image pager.
		Activity pager = next(5000);
		// Every image path of the product arrives in one comma-separated extra.
		assertEquals("/images/product/1005_1.jpg,/images/product/1005_2.jpg", pager.getIntent().getStringExtra("image_url"));
		// The pager's only visible text is its page counter: first of two.
		assertEquals("1/2\n", text(pager));

		// A browse record screen built afterwards lists the product, because opening the detail
		// recorded the visit.
		Activity history = Robolectric.buildActivity(BrowseRecordActivity.class).setup().get();
		assertTrue(waitFor(() -> text(history).contains("澜岳A4复印纸 70g"), 10000)); // LOGPRODUCTBROWSE
	}

	@Test
	public void imagePagerFitsEachPagesOwnPicture() {
		server();
		// The pager is opened directly with two images, without going through a detail screen.
		Intent i = new Intent().putExtra("image_url", "/images/product/1001_1.jpg,/images/product/1001_2.jpg");
		Activity pager = Robolectric.buildActivity(ImagePagerActivity.class, i).setup().get();
		ViewGroup pages = pager.findViewById(R.id.pager);
		// Each page must end up with its own drawable and MATRIX scaling.
		assertTrue(waitFor(() -> pages.getChildCount() == 2 && fitted(pages, 0) && fitted(pages, 1), 10000));
		pages.getChildAt(0).findViewById(R.id.image_layout).performClick();
		// A tap on a page's layout closes the pager.
		assertTrue(pager.isFinishing());
	}

	static boolean fitted(ViewGroup pages, int i) {
		DragImageView image = pages.getChildAt(i).findViewById(R.id.image);
		// A page counts as fitted once its DragImageView scales by matrix and holds a drawable.
		return image.getScaleType() == ImageView.ScaleType.MATRIX && image.getDrawable() != null;
	}

	@Test
	public void j08AddToCart() {
		server();
		ProductsSearchListActivity out = list("笔");
		// As a guest, the list's add button raises the login dialog.
		cell(out, "澜岳0.38mm速干中性笔").findViewById(R.id.iv_add).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
		// Clears the recorded dialog, so the next instanceof check can only match a dialog shown
		// after this point.
		ShadowDialog.reset();
		ProductDetailActivity guest = open(out, "澜岳0.38mm速干中性笔");
		// A guest sees the login_showprice text where the price would be, while the stock line
		// still shows.
		assertTrue(text(guest).contains("澜岳0.38mm速干中性笔\n" + guest.getString(R.string.login_showprice) + "\n库存：有货"));
		guest.findViewById(R.id.btn_addcart).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
		ShadowDialog.reset();

		loginAs("1", "demo", "123456");
		// A fresh list built after loginAs, so it reads the stored login.
		ProductsSearchListActivity list = list("笔");
		assertEquals("", badge(list));
		cell(list, "澜岳0.38mm速干中性笔").findViewById(R.id.iv_add).performClick();
		// This product is added straight from the list, and the count becomes 1.
		assertTrue(waitFor(() -> badge(list).equals("1"), 10000));
		// Once the count has updated, the test also waits for the animated ball to land.
		assertTrue(waitFor(() -> flown(list), 3000));

		cell(list, "青杉0.5mm按动中性笔").findViewById(R.id.iv_add).performClick(); // three SKUs: the detail opens
		ProductDetailActivity d = (ProductDetailActivity) next(5000);
		// The detail opens with productId 1001 in its intent.
		assertEquals("1001", d.getIntent().getStringExtra("productId"));
		// Waits both for the third SKU row and for the count carried over from the earlier add.
		assertTrue(waitFor(() -> sku(d, 2) != null && badge(d).equals("1"), 10000));
		((EditText) sku(d, 0).findViewById(R.id.edit)).setText("12"); // typed in a row other than the last one bound
		sku(d, 2).findViewById(R.id.text_jia).performClick();
		// The 12 typed in the first row plus one step of the third row give 156 units, 371.28 in
		// all, so both rows are summed.
		assertTrue(text(d).contains("数量：\n156\n合计：\n￥ 371.28\n"));
		d.findViewById(R.id.btn_addcart).performClick();
		// After the add, the header count reads 14.
		assertTrue(waitFor(() -> badge(d).equals("14"), 10000));
		assertTrue(waitFor(() -> flown(d), 3000));
	}

	/** The ball of the flight to the cart has landed (its layer is the one the animation adds). */
	static boolean flown(Activity a) {
		// The animation layer is looked up by the id Integer.MAX_VALUE; it is null until the first
		// flight.
		ViewGroup layer = a.getWindow().getDecorView().findViewById(Integer.MAX_VALUE);
		// Landed means the layer's first child is the ball ImageView and it has been hidden.
		return layer != null && layer.getChildAt(0) instanceof ImageView && layer.getChildAt(0).getVisibility() == View.GONE;
	}

	@Test
	public void addToCartRulesAndRefusals() {
		server();
		loginAs("1", "demo", "123456");
		ProductsSearchListActivity list = list("笔");
		cell(list, "禾畔A5皮面笔记本").findViewById(R.id.iv_add).performClick(); // one SKU, sold out
		// Adding a sold-out product is refused with a toast.
		assertTrue(waitFor(() -> "该商品暂无库存!".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// The count stays empty after the refusal.
		assertEquals("", badge(list));

		ProductDetailActivity d = open(list, "青杉0.5mm按动中性笔");
		d.findViewById(R.id.btn_addcart).performClick();
		// With nothing chosen, the add is refused at once, without any wait.
		assertEquals("请选择商品规格和数量", ShadowToast.getTextOfLatestToast());
		sku(d, 1).findViewById(R.id.text_jia).performClick(); // 蓝色, in 上海仓 only
		Spinner stock = d.findViewById(R.id.sp_sendloc);
		assertEquals("北京仓", stock.getItemAtPosition(2));
		stock.setSelection(2); // 黑色 and 红色: the 红色 row is now second
		// The rows reload for the chosen warehouse: the red row shows a pack of 12, 2.50 each and
		// 600 in stock.
		assertTrue(waitFor(() -> text(d).contains("红色\n12\n￥2.50\n有货(600)\n-\n0\n+\n"), 10000));
		View red = sku(d, 1);
		red.findViewById(R.id.text_fangshi_layout).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // packs of 144
		((EditText) red.findViewById(R.id.edit)).setText("5"); // 720 of the 600 红色 in stock
		d.findViewById(R.id.btn_addcart).performClick();
		// The shortfall is reported in a toast that names the product and the colour.
		assertTrue(waitFor(() -> "库存不足：青杉0.5mm按动中性笔 红色".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// The refused add leaves the cart count empty.
		assertEquals("", badge(d));
	}

	@Test
	public void detailLoadsFailedAreAskedOnce() {
		shopstub.ShopServer server = server();
		server.fail("GETPRODUCTDETAIL");
		server.fail("LOGPRODUCTBROWSE");
		// The detail is built directly for product 1005.
		Activity d = Robolectric.buildActivity(ProductDetailActivity.class, new Intent().putExtra("productId", "1005")).setup().get();
		// Runs the looper for 2 s unconditionally, so any retry would have time to show.
		waitFor(() -> false, 2000);
		assertEquals(1, server.calls("GETPRODUCTDETAIL"));
		// Each failed request is sent exactly once.
		assertEquals(1, server.calls("LOGPRODUCTBROWSE"));
		assertEquals("加载失败，稍后重试", ShadowToast.getTextOfLatestToast());
		// The failure also hides the progress bar.
		assertEquals(View.GONE, d.findViewById(R.id.pb).getVisibility());
	}

	@Test
	public void j09HeartKeptWhenTheRowIsBoundAgain() {
		server();
		loginAs("1", "demo", "123456");
		ProductsSearchListActivity list = list("0");
		// The heart is set from the list while logged in.
		cell(list, "禾畔三层抽纸 120抽").findViewById(R.id.cb_care).performClick();
		assertTrue(waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
		GridView gv = grid(list);
		gv.setSelection(15); // the next page loads and every row is bound again
		// All 24 products are loaded.
		assertTrue(waitFor(() -> gv.getCount() == 24, 10000));
		gv.setSelection(0);
		// Lets the scroll back to the top settle before the heart is read.
		waitFor(() -> false, 500);
		// The ticked heart survives the rows being bound again.
		assertTrue(cell(list, "禾畔三层抽纸 120抽").<CheckBox>findViewById(R.id.cb_care).isChecked());
	}

	@Test
	public void j09Favourite() {
		server();
		ProductsSearchListActivity out = list("笔");
		CheckBox heart = cell(out, "澜岳0.38mm速干中性笔").findViewById(R.id.cb_care);
		heart.performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
		// As a guest, the tap raises the login dialog and leaves the heart unticked.
		assertFalse(heart.isChecked());
		ShadowDialog.reset();
		ProductDetailActivity guest = open(out, "澜岳0.38mm速干中性笔");
		guest.findViewById(R.id.iv_care).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
		// The detail's heart likewise stays on the normal drawable.
		assertEquals(R.drawable.care_detail_normal, careIcon(guest));
		ShadowDialog.reset();

		loginAs("1", "demo", "123456");
		ProductsSearchListActivity list = list("笔");
		CheckBox care = cell(list, "澜岳0.38mm速干中性笔").findViewById(R.id.cb_care);
		assertFalse(care.isChecked());
		care.performClick();
		assertTrue(waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// The heart is ticked once the follow has succeeded.
		assertTrue(care.isChecked());

		ProductDetailActivity d = open(list("笔"), "澜岳0.38mm速干中性笔");
		// A newly opened detail shows the favourite set from the list as the pressed heart.
		assertEquals(R.drawable.care_detail_pressed, careIcon(d));
		d.findViewById(R.id.iv_care).performClick();
		assertTrue(waitFor(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// Unfollowing switches the heart back to the normal drawable.
		assertEquals(R.drawable.care_detail_normal, careIcon(d));
		d.findViewById(R.id.iv_care).performClick();
		// Following again is awaited through the pressed drawable, and the toast is checked after
		// it.
		assertTrue(waitFor(() -> careIcon(d) == R.drawable.care_detail_pressed, 10000));
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());

		ProductsSearchListActivity again = list("笔");
		CheckBox shown = cell(again, "澜岳0.38mm速干中性笔").findViewById(R.id.cb_care);
		// A new list shows the favourite that was set on the detail screen.
		assertTrue(shown.isChecked());
		shown.performClick();
		assertTrue(waitFor(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertFalse(shown.isChecked());
		// Yet another list confirms that the unfollow done from the list was kept, not only shown.
		assertFalse(cell(list("笔"), "澜岳0.38mm速干中性笔").<CheckBox>findViewById(R.id.cb_care).isChecked());
	}
}
