/*
 * Builds its whole layout in code inside a 280dp-wide window: a vertical column of title, message,
 * a row of two equal-width buttons and a hidden full-width button. The fields keep the views so
 * the setters can change them later, and every click listener is wrapped by dismissThen. Content
 * given to the constructor waits in contentStr until onCreate copies it into the message view.
 */
package cn.dallator.xxt2.view.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dallator.xxt2.R;

/**
 * 提示对话框：标题、内容，以及“确定/取消”两个按钮或单个“知道了”按钮。
 * <p>
 * The views are built in onCreate, which runs on the first show(). Like LoginDialog, the setters
 * and listeners must therefore be called after show(). Every button dismisses the dialog, also
 * when no listener is given; a listener runs after the dismiss, with the button as its view.
 */
public class NotiDialog extends Dialog {

	private String contentStr;

	private TextView titleView;
	private TextView contentView;
	private Button okButton;
	private Button cancelButton;
	private Button knowButton;
	private LinearLayout twoButtonLayout;

	public NotiDialog(Context context) {
		super(context, R.style.NotiDialog);
	}

	public NotiDialog(Context context, String contentStr) {
		super(context, R.style.NotiDialog);
		this.contentStr = contentStr;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context context = getContext();
		// dp rounds to the nearest pixel: at density 1.5, dp(16) is 16 * 1.5 + 0.5 = 24.5, cut to
		// 24, and dp(280) is 420.
		int pad = dp(16);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);

		titleView = new TextView(context);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setGravity(Gravity.CENTER);
		// This default title stays until setTitle replaces or hides it.
		titleView.setText("提示");
		root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		contentView = new TextView(context);
		contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		contentView.setGravity(Gravity.CENTER);
		contentView.setPadding(0, pad, 0, pad);
		contentView.setText(contentStr);
		root.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		twoButtonLayout = new LinearLayout(context);
		twoButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
		cancelButton = new Button(context);
		cancelButton.setText("取消");
		okButton = new Button(context);
		okButton.setText("确定");
		// Width 0 with weight 1 on each button splits the row in half. Cancel is added first, so
		// in a left-to-right layout it sits on the left.
		twoButtonLayout.addView(cancelButton, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		twoButtonLayout.addView(okButton, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(twoButtonLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// The one-button mode shows only this button; it starts hidden.
		knowButton = new Button(context);
		knowButton.setText("知道了");
		knowButton.setVisibility(View.GONE);
		root.addView(knowButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(root, new ViewGroup.LayoutParams(dp(280), ViewGroup.LayoutParams.WRAP_CONTENT));
		// Taps outside the window do not close it; the buttons or the back key do.
		setCanceledOnTouchOutside(false);

		okButton.setOnClickListener(dismissThen(null));
		cancelButton.setOnClickListener(dismissThen(null));
		knowButton.setOnClickListener(dismissThen(null));
	}

	/**
	 * An empty title hides the title line.
	 */
	public void setTitle(String title) {
		titleView.setText(title);
		// TextUtils.isEmpty treats null like "", so a null title hides the line as well.
		titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
	}

	public void setContentStr(String content) {
		// The field is kept in step with the view, though onCreate is its only reader.
		this.contentStr = content;
		contentView.setText(content);
	}

	public void setOkButtonText(String text) {
		okButton.setText(text);
	}

	public void setCancelButtonText(String text) {
		cancelButton.setText(text);
	}

	/**
	 * Switches the dialog to its one-button mode.
	 */
	public void setKnowButtonText(String text) {
		knowButton.setText(text);
		showKnowButton();
	}

	public NotiDialog setPositiveListener(View.OnClickListener listener) {
		// Setting a listener replaces the earlier one on that button, and the wrapper still
		// dismisses first.
		okButton.setOnClickListener(dismissThen(listener));
		return this;
	}

	public NotiDialog setNegativeListener(View.OnClickListener listener) {
		cancelButton.setOnClickListener(dismissThen(listener));
		return this;
	}

	/**
	 * Switches the dialog to its one-button mode; null only dismisses.
	 */
	public NotiDialog setKnowListener(View.OnClickListener listener) {
		knowButton.setOnClickListener(dismissThen(listener));
		showKnowButton();
		return this;
	}

	private void showKnowButton() {
		// Nothing in this class shows the two-button row again, so the switch lasts for the life
		// of the dialog.
		twoButtonLayout.setVisibility(View.GONE);
		knowButton.setVisibility(View.VISIBLE);
	}

	private View.OnClickListener dismissThen(final View.OnClickListener listener) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		};
	}

	private int dp(int value) {
		return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
	}
}
