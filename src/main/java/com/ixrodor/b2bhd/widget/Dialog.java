package com.ixrodor.b2bhd.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The app's yes/no confirmation dialog.
 */
public class Dialog {

	public interface DialogClickListener {
		void confirm();

		void cancel();
	}

	/**
	 * 提示框：确定调confirm，取消调cancel
	 */
	public static void showSelectDialog(Context context, String msg, final DialogClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage(msg);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.confirm();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.cancel();
			}
		});
		builder.show();
	}
}
