/*
 * A LinearLayout that inflates the notice edit layout into itself at full size and exposes its
 * edit text for setting content.
 */
package cn.dallator.xxt2.view.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.dallator.xxt2.R;

public class CommentItemView extends LinearLayout {
	
	private EditText mContentEt;
	private Button mBtnClear;
	private Context mContext;
	private LayoutInflater mInflater;
	private View.OnClickListener listener;
	
	public CommentItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public CommentItemView(Context context) {
		super(context);
		initView(context); 
	}
	
	private void initView(Context context){
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// Inflated without a parent, so the layout params are set by hand before the view is
		// added.
		LinearLayout layout = (LinearLayout)mInflater.inflate(R.layout.notice_edit_view,null);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(params);
		this.addView(layout); 
		
		// These lookups work only after addView, since findViewById searches this view's children.
		mContentEt = (EditText) findViewById(R.id.notice_edit);
		mBtnClear = (Button) findViewById(R.id.notice_edit_clear);
		mBtnClear.setOnClickListener(listener);
	}
	
	/**
	 * Replaces the whole text of the edit field.
	 */
	public void setEditText(String content){
		mContentEt.setText(content);
	}

}
