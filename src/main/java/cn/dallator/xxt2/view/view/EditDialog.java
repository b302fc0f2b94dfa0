/*
 * A themed dialog with an editable text field and confirm and cancel buttons. Its views exist only
 * once onCreate has run, so the listener setters must be called after the dialog is shown. Each
 * button hides the keyboard and dismisses the dialog before calling the caller's listener.
 */
package cn.dallator.xxt2.view.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.utils.ActivityTools;
import cn.dallator.xxt2.utils.CommUtils;

public class EditDialog extends Dialog {
	Button okButton;
	Button cancelButton;

	EditText conteTextView;

	Context context;

	String contentStr;

	/**
	 * Uses the NotiDialog theme, and contentStr becomes the initial text of the field.
	 */
	public EditDialog(Context context, String contentStr) {
		super(context, R.style.NotiDialog);
		this.context = context;
		this.contentStr = contentStr;
	}

	public EditDialog(Context context, int theme, String contentStr) {
		super(context, theme);
		this.context = context;
		this.contentStr = contentStr;
	}

	/**
	 * Leaves contentStr null, so the field starts with no preset text.
	 */
	public EditDialog(Context context) {
		super(context, R.style.NotiDialog);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.edit_dialog);
		okButton = (Button) findViewById(R.id.notice_confirm);
		conteTextView = (EditText) findViewById(R.id.edi_content);
		conteTextView.setText(contentStr);
		cancelButton = (Button) findViewById(R.id.notice_cancel);

		conteTextView.requestFocus();
		this.setCanceledOnTouchOutside(true);
		
		// The keyboard is opened right after the field takes focus, so typing can start at once.
		ActivityTools.showKeyboard(context);
		
		// Covers back-press and tapping outside the dialog, which bypass the button handlers but
		// still need the keyboard hidden.
		this.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				CommUtils.hintKb(context);
			}
		});

	}



	/**
	 * okButton is null until onCreate, so calling this before show() fails. A null listener leaves
	 * the confirm button without a handler, which means it does not close the dialog. Returns this
	 * so calls can be chained.
	 */
	public EditDialog setPositiveListener(final View.OnClickListener onClick) {
		if (onClick != null) {
			okButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CommUtils.hintKb(context, conteTextView);
					// Dismissed before the callback so the callback can open another dialog or
					// read state without this one on screen.
					dismiss();
					onClick.onClick(v);
				}
			});

		}
		return this;
	}

	/**
	 * Unlike the positive setter, a null listener still installs a handler that hides the keyboard
	 * and closes the dialog.
	 */
	public EditDialog setNegativeListener(final View.OnClickListener onClick) {

		if (onClick != null) {
			cancelButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CommUtils.hintKb(context, conteTextView);
						dismiss();
					onClick.onClick(v);
				}
			});
		} else {
			cancelButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CommUtils.hintKb(context, conteTextView);
						dismiss();
				}
			});
		}
		return this;
	}
}
