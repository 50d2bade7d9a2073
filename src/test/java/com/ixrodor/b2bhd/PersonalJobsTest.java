/*
 * Tests log-out and the avatar change on the personal tab, plus how PersonInfoActivity and the
 * avatar load react to a login made while away and to a failed request. personalTab is the shared
 * entry, also used by OrderJobsTest: it saves demo's login and nickname, starts the app through
 * the splash, and waits for the nickname on tab 5. The avatar tests follow the intents the
 * activity starts for a result: the choice dialog's item 0 leads to the camera and item 1 to the
 * gallery. The test answers each intent with receiveResult, and a crop intent follows.
 * MediaScanner is a content provider the camera test registers under the "media" authority.
 */
package com.ixrodor.b2bhd;

import static com.ixrodor.b2bhd.TestHost.visibleText;
import static com.ixrodor.b2bhd.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixrodor.b2bhd.activity.MainActivity;
import com.ixrodor.b2bhd.activity.PersonInfoActivity;
import com.ixrodor.b2bhd.utils.SharePrefUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/** J23 log out and J24 change the avatar, on the personal tab. */
@RunWith(RobolectricTestRunner.class)
public class PersonalJobsTest {
	/** Starts the app logged in as demo and opens the personal tab. */
	static MainActivity personalTab() {
		TestHost.loginAs("1", "demo", "123456");
		// The nickname is saved separately because the wait below treats the tab as loaded only
		// once this name appears in it.
		SharePrefUtil.saveString(RuntimeEnvironment.getApplication(), "NikeName", "演示采购员");
		MainActivity main = LoginJobsTest.start();
		((RadioButton) main.findViewById(R.id.tab_5)).performClick();
		assertTrue(waitFor(() -> visibleText(main.findViewById(R.id.tab_content)).contains("演示采购员"), 10000));
		return main;
	}

	/**
	 * Fails the test at once when no alert has been shown, so callers use the dialog without a
	 * null check.
	 */
	static AlertDialog latestAlert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(d);
		return d;
	}

	@Test
	public void logOut() {
		TestHost.server();
		MainActivity main = personalTab();
		// Pressing the positive button of the confirmation, whose text holds login_out1, must
		// bring the app back to tab 1 with the login_showprice prompt instead of prices.
		main.findViewById(R.id.btn_logout).performClick();
		AlertDialog confirm = latestAlert();
		assertTrue(visibleText(confirm.getWindow().getDecorView()).contains(main.getString(R.string.login_out1)));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> ((RadioButton) main.findViewById(R.id.tab_1)).isChecked()
				&& visibleText(main.findViewById(R.id.tab_content)).contains(main.getString(R.string.login_showprice)), 15000));
		// The default "x" tells a stored empty string apart from a missing key: the user id and
		// nickname must be stored empty and tabInfo stored as 0.
		assertEquals("", SharePrefUtil.getString(main, "UserId", "x"));
		assertEquals("", SharePrefUtil.getString(main, "NikeName", "x"));
		assertEquals(0, SharePrefUtil.getInt(main, "tabInfo", -1));
		// kept to fill in the next login
		assertEquals("demo", SharePrefUtil.getString(main, "UserName", ""));
	}

	@Test
	public void changeAvatarFromGallery() throws IOException {
		TestHost.server();
		MainActivity main = personalTab();
		ImageView avatar = main.findViewById(R.id.iv_logined_touxiang);
		// GETGRAVATAR's picture: the stand-in's grey image
		assertTrue(waitFor(() -> shows(avatar, Color.rgb(0xC8, 0xCC, 0xD2)), 15000));
		// Item 1 of the choice dialog must start an ACTION_PICK for a result.
		avatar.performClick();
		shadowOf(latestAlert()).clickOnItem(1);
		ShadowActivity shadow = shadowOf(main);
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// the gallery answers with a picture the test wrote
		File picked = new File(main.getCacheDir(), "picked.png");
		// A real 200×200 red PNG is written to the cache folder, so the returned file URI points
		// at a readable picture; the app must hand that same URI to the crop action.
		Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(picked)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(picked), crop.getData());
		// the crop answers with the 150×150 picture
		Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.BLUE);
		// The crop returns its bitmap in the "data" extra; after the success toast the avatar must
		// hold that very bitmap object, checked by identity, not by pixels.
		shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		assertTrue(waitFor(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertSame(cropped, ((BitmapDrawable) avatar.getDrawable()).getBitmap());
	}

	@Test
	public void avatarFromCameraAndCancelledCrop() throws IOException {
		TestHost.server();
		MainActivity main = personalTab();
		ImageView avatar = main.findViewById(R.id.iv_logined_touxiang);
		assertTrue(waitFor(() -> shows(avatar, Color.rgb(0xC8, 0xCC, 0xD2)), 15000));
		// Registered before the camera is chosen, so any call the app or platform makes to the
		// "media" authority gets an answer.
		Robolectric.buildContentProvider(MediaScanner.class).create("media");
		avatar.performClick();
		// Item 0 must start an image capture whose EXTRA_OUTPUT URI points to 1.jpg in a folder
		// that already exists.
		shadowOf(latestAlert()).clickOnItem(0);
		ShadowActivity shadow = shadowOf(main);
		Intent capture = shadow.getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// the camera writes its photo where it was asked to, a folder that is there, and answers without data
		File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		assertEquals("1.jpg", photo.getName());
		assertTrue(photo.getParentFile().isDirectory());
		Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The camera returns null data, so the app must read the photo from the file it asked for,
		// and aim the crop at that same path.
		shadow.receiveResult(capture, Activity.RESULT_OK, null);
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(photo.getPath(), crop.getData().getPath());
		// the user backs out of the crop: nothing is uploaded and the picture stays
		shadow.receiveResult(crop, Activity.RESULT_CANCELED, null);
		// A condition that is never true just lets queued work run for a second; after that no
		// toast may exist and the grey avatar must still show.
		TestHost.waitFor(() -> false, 1000);
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		assertTrue(shows(avatar, Color.rgb(0xC8, 0xCC, 0xD2)));
	}

	@Test
	public void aLoginWhileAwayIsShownOnReturn() {
		TestHost.server();
		// PersonInfoActivity is created with an empty login and stopped, demo's login is saved,
		// and the activity is restarted; the account field must then show demo, so the screen
		// reads the login again on start or resume, not only when created.
		TestHost.loginAs("", "", "");
		ActivityController<PersonInfoActivity> info = Robolectric.buildActivity(PersonInfoActivity.class).setup();
		info.pause().stop();
		TestHost.loginAs("1", "demo", "123456");
		info.start().resume();
		assertEquals("demo", ((TextView) info.get().findViewById(R.id.account)).getText().toString());
	}

	@Test
	public void aFailedAvatarLoadIsAskedOnceAndSaysSo() {
		ShopServer server = TestHost.server();
		// The server fails the avatar request; after two seconds of queued work the request must
		// have been made exactly once and the failure toast shown.
		server.fail("GETGRAVATAR");
		personalTab();
		waitFor(() -> false, 2000);
		assertEquals(1, server.calls("GETGRAVATAR"));
		assertEquals("加载失败，稍后重试", ShadowToast.getTextOfLatestToast());
	}

	/** The device's media scanner: for an SDK target below 30 Android hands it the camera's file (made when its folder is there). */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			// Wraps the path argument in a file URI under EXTRA_STREAM; the other methods return
			// null, 0 or true.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	static boolean shows(ImageView view, int color) {
		// Only a BitmapDrawable can match: its pixel at (1, 1) is compared with the colour, so a
		// drawable of any other class counts as not showing it.
		Drawable d = view.getDrawable();
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getPixel(1, 1) == color;
	}
}
