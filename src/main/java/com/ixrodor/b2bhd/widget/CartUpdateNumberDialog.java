/*
 * Shows a dialog for editing a cart quantity, with minus and plus steppers, a text field and two
 * buttons. The starting text comes from the constructor, and an empty value shows "1". OK and
 * cancel both close the dialog, copy the field text into GlobalUtil.cartUpdateNo, and then call
 * the matching OnClickBtn method. Because of that order, a listener reading that shared field sees
 * the value that was entered.
 */
package com.ixrodor.b2bhd.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.utils.GlobalUtil;

public class CartUpdateNumberDialog extends Dialog implements
	android.view.View.OnClickListener {
	/**
	 * Callbacks run after the dialog has been cancelled and the entered text stored in
	 * GlobalUtil.cartUpdateNo.
	 */
	public interface OnClickBtn {
	    public void OK(Dialog d);
	
	    public void NO(Dialog d);
	}
	
	private Button sureButton;
	private Button cancelButton;
	private TextView downText;
	private TextView upTextView;
	private EditText num_edit;
	private OnClickBtn onClickBtn = null;
	private Context context;
	/**
	 * Holds the current quantity text, kept in step with the field by each button press.
	 */
	private String edit = "";
	
	public CartUpdateNumberDialog(Context context) {
	    super(context);
	}
	
	public CartUpdateNumberDialog(Context context, String edit, OnClickBtn onClickBtn) {
	    super(context, R.style.dialog);
	    this.context = context;
	    this.onClickBtn = onClickBtn;
	    this.edit = edit;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.dialog_update_number);
	    initView();
	}
	
	private void initView() {
	    downText = (TextView) findViewById(R.id.downbtn);
	    upTextView = (TextView) findViewById(R.id.upbtn);
	    num_edit = (EditText) findViewById(R.id.num_edit);
	    cancelButton = (Button) findViewById(R.id.cancel);
	    sureButton = (Button) findViewById(R.id.sure);
	    downText.setOnClickListener(this);
	    upTextView.setOnClickListener(this);
	    num_edit.setOnClickListener(this);
	    cancelButton.setOnClickListener(this);
	    sureButton.setOnClickListener(this);
	    if (!edit.equals("")) {
		num_edit.setText(edit);
	    } else {
		num_edit.setText("1");
	    }
	    // Uses the passed text's length, so with an empty edit the cursor sits at position 0,
	    // before the shown "1".
	    num_edit.setSelection(edit.length());
	}
	
	@Override
	public void onClick(View v) {
	    switch (v.getId()) {
	    case R.id.cancel:
		cancel();
		edit = num_edit.getText().toString();
		GlobalUtil.cartUpdateNo = edit;
		if (onClickBtn != null) onClickBtn.NO(this);
		break;
	    case R.id.upbtn:
		edit = num_edit.getText().toString();
		// The plus button stops at exactly "99999", and for example "5" becomes "6". Text that is
		// not an integer makes Integer.parseInt throw.
		if (!edit.equals("99999")) {
		    if (edit.equals("")) {
			num_edit.setText("1");
			edit = "1";
			// The break leaves the switch, so an empty field only resets to "1" and is not
			// incremented.
			break;
		    }
		    edit = (Integer.parseInt(edit) + 1) + "";
		    num_edit.setText(edit);
		    num_edit.setSelection(edit.length());
		}
		break;
	    case R.id.downbtn:
		edit = num_edit.getText().toString();
		// The minus button stops at "1", and for example "3" becomes "2". An empty field resets to
		// "1" without decrementing.
		if (!edit.equals("1")) {
		    if (edit.equals("")) {
			num_edit.setText("1");
			edit = "1";
			break;
		    }
		    edit = (Integer.parseInt(edit) - 1) + "";
		    num_edit.setText(edit);
		    num_edit.setSelection(edit.length());
		}
		break;
	    case R.id.sure:
		// Cancel and OK differ only in which callback is called; both store the field text first.
		cancel();
		edit = num_edit.getText().toString();
		GlobalUtil.cartUpdateNo = edit;
		if (onClickBtn != null) onClickBtn.OK(this);
		break;
	
	    default:
		break;
	    }
	}
}
