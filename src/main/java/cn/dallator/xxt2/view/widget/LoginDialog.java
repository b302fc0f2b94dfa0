/*
 * A one-button message dialog built from login_dialog_view that touches outside cannot cancel,
 * plus helpers that open a NotiDialog with two buttons or one. The text, button label and click
 * setters work on views found in onCreate, so they must be called after the dialog is shown or
 * created.
 */
package cn.dallator.xxt2.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.view.view.NotiDialog;

public class LoginDialog extends Dialog {

	private Context mContext;
	private TextView mTextView;
	private Button   mBtn;

	/**
	 * Unlike the other two constructors, this one keeps the default dialog style instead of
	 * R.style.NotiDialog.
	 */
	public LoginDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.mContext = context;
	}

	public LoginDialog(Context context, int theme) {
		super(context, R.style.NotiDialog);
		this.mContext = context;
	}
	
	/**
	 * Every constructor sets mContext, which both showDialog methods hand to NotiDialog.
	 */
	public LoginDialog(Context context) {
		super(context, R.style.NotiDialog);
		this.mContext = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_dialog_view);       
		setCanceledOnTouchOutside(false);
		
		mTextView = (TextView) findViewById(R.id.login_dialog_tv);
		mBtn = (Button) findViewById(R.id.login_dialog_btn);
	}
	
	public void setText(String text){
		mTextView.setText(text);
	}
	
	public void setButtonText(String text){
		mBtn.setText(text);
	}
	
	/**
	 * The button always dismisses the dialog after the listener runs, and a null listener still
	 * dismisses it.
	 */
	public void setOnClickListener(final View.OnClickListener listener){
		mBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(mBtn);
				}
				dismiss();
			}
		});
	}
	
	
	/**
	 * The NotiDialog is shown before its texts are set; lf labels the cancel button and rt the ok
	 * button.
	 */
	public NotiDialog showDialog(String title, String content, String lf, String rt){
		NotiDialog dialog = new NotiDialog(mContext);
		dialog.show();
		dialog.setTitle(title);
		dialog.setContentStr(content);
		dialog.setCancelButtonText(lf);
		dialog.setOkButtonText(rt);
		return dialog;
	}
	
	public NotiDialog showDialog_onebtn(String title, String content, String k){
		NotiDialog dialog = new NotiDialog(mContext);
		dialog.show();
		dialog.setTitle(title);
		dialog.setContentStr(content);
		dialog.setKnowButtonText(k);
		return dialog;
	}
}
