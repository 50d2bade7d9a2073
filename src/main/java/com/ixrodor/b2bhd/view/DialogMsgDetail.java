/*
 * Shows one mailbox message in a dialog. The constructor only keeps the message and the flag;
 * onCreate inflates the layout, sets the header label and reply button from the flag, and fills
 * the name, title and content from the message, so the message passed in must be non-null.
 */
package com.ixrodor.b2bhd.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.entity.MailboxBean;

public class DialogMsgDetail extends Dialog implements View.OnClickListener{
	private ImageView iv_dismiss;
	private Button btn_reply;
	private Context context;	
	private TextView receive_title;
	private TextView tv_name;
	private TextView tv_title;
	private TextView tv_content;
	private int flg;
	private MailboxBean.MailOne one ;
	
	public DialogMsgDetail(Context context,MailboxBean.MailOne one,int flg) {
		super(context,R.style.LoginDialogTheme);
		this.context = context;
		this.one= one;
		this.flg =  flg;
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.setContentView(R.layout.dialog_msgdetail);
            receive_title = (TextView) this.findViewById(R.id.receive_title);
            btn_reply = (Button) this.findViewById(R.id.btn_reply);
            // flg 1 labels the name as sender and 2 as recipient, both hiding reply; any other
            // value keeps the layout's label and leaves reply visible.
            if(flg==1){
            	receive_title.setText("发件人：");
            	btn_reply.setVisibility(View.GONE);
            }
            if(flg==2){
            	receive_title.setText("收件人：");
            	btn_reply.setVisibility(View.GONE);
            }
            
            tv_name = (TextView) this.findViewById(R.id.tv_name);
            tv_title = (TextView) this.findViewById(R.id.tv_title);
            tv_content = (TextView) this.findViewById(R.id.tv_content);
            
    		iv_dismiss = (ImageView)this.findViewById(R.id.iv_dismiss);
    		iv_dismiss.setOnClickListener(this);
    		btn_reply.setOnClickListener(this);
    		// The name is SendUserName for every flg, including the recipient view.
    		tv_name.setText(one.SendUserName);
    		tv_title.setText(one.Title);
    		tv_content.setText(one.Content);
  
    } 
    
	@Override
	public void onClick(View arg0) {
		switch(arg0.getId())
		{
		case R.id.iv_dismiss:
			dismiss();
			break;
		// Reply only closes the dialog, the same as the dismiss icon.
		case R.id.btn_reply:
			dismiss();
			break;
		default:
			break;
		}
	}
}
