/*
 * A base list adapter for contact rows. It builds a small action panel with send-message and dial
 * buttons, and each button carries a Tag with the contact's fields. onClick either opens
 * ChatActivity with those fields as extras, or shows a confirm dialog that saves a dial record and
 * then places the call. The dialog is held in mDialog so a new dial request, dismiss or clear can
 * close it. The context given to the constructor must be an Activity, because onClick casts it.
 */
package cn.dallator.xxt2.module.contact.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import cn.dallator.framework.util.Log;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.module.chat.activity.ChatActivity;
import cn.dallator.xxt2.module.common.adapter.AbstractImageAdapter;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.contact.pojo.DialRecordBean;
import cn.dallator.xxt2.utils.debug.ToastUtil;
import cn.dallator.xxt2.utils.download.ImageWorker;
import cn.dallator.xxt2.view.view.NotiDialog;

public abstract class AbstractContactAdapter extends AbstractImageAdapter implements View.OnClickListener {
	protected final Context mContext;
	protected final LayoutInflater mInflater;
	protected final Animation mExpandAnim;
	/**
	 * The dial confirmation currently tracked by this adapter, or null; it is replaced on each
	 * dial request and reset by dismiss.
	 */
	private Dialog mDialog;
	
	/**
	 * Carries one contact's fields from a row's buttons to onClick via View.setTag; title is an
	 * int flag filled by subclasses, e.g. ContactDetailAdapter sets 1 for teacher data and 0
	 * otherwise.
	 */
	public static class Tag {
		public int title;
		public String name;
		public String desc;
		public String id;
		public String tel;
		public String sid;
		public boolean isDefault;
		public int photo;
		
		public Tag() {
			super();
		}
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("id: ").append(id)
			.append(", name: ").append(name)
			.append(", title: ").append(title)
			.append(", tel: ").append(tel)
			.append(", isDefault: ").append(isDefault)
			.append(", photo: ").append(photo)
			.append(", sid: ").append(sid);
			
			return sb.toString();
		}
	}
	
	public AbstractContactAdapter(ImageWorker imageWorker, Context context) {
		super(imageWorker);
		
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		
		mExpandAnim = AnimationUtils.loadAnimation(context, R.anim.list_expand);
		// fillAfter keeps a view at the animation's end state once it finishes, so an expanded
		// panel stays expanded.
		mExpandAnim.setFillAfter(true);
	}


	/**
	 * 加载发送消息和拨打电话视图
	 */
	protected View inflaterMessageAndDialView(Tag tag) {
		// Inflated with a null parent, so the caller must add the returned view to a container
		// itself; both buttons share the same tag and this adapter as listener, and onClick tells
		// them apart by view id.
		final View v = mInflater.inflate(R.layout.send_message_and_dial, null);
		View sendMsgView = v.findViewById(R.id.send_msg);
		sendMsgView.setOnClickListener(this);
		sendMsgView.setTag(tag);
		
		View dialNumberView = v.findViewById(R.id.dial_number);
		dialNumberView.setOnClickListener(this);
		dialNumberView.setTag(tag);
		return v;
	}

	/**
	 * 单击事件
	 */
	@Override
	public void onClick(View v) {
		// Any clicked view without a Tag is ignored after a warning, so only views set up by
		// inflaterMessageAndDialView act.
		Tag tag = (Tag) v.getTag();
		if (tag == null) {
			Log.w("may", "WARN: tag is null.");
			return;
		}
		
		// This cast throws ClassCastException if the adapter was built with a non-Activity
		// context.
		final Activity context = ((Activity)mContext);
		switch (v.getId()) {
		case R.id.send_msg://发送消息给联系人
			Log.d("may", "send message to: " + tag);
			// Each Tag field goes under its own extra key; title and photo are put as ints,
			// isDefault as a boolean, the rest as strings.
			Intent in=new Intent(context, ChatActivity.class); 
			in.putExtra("flag_id", tag.id);
			in.putExtra("flag_name", tag.name);
			in.putExtra("flag_title", tag.title);
			in.putExtra("flag_desc", tag.desc);
			in.putExtra("flag_default", tag.isDefault);
			in.putExtra("flag_photo", tag.photo);
			in.putExtra("flag_get_photo_id", tag.sid);
			context.startActivity(in); 
			break;
		case R.id.dial_number:
			Log.d("may", "dial number: " + tag.tel);
			// Dialing always goes through the confirmation dialog first; the call itself starts
			// only from its positive button.
			call(context, tag.tel, tag.id);
			break;
		default :
			break;
		}
	}


	@Override
	public void clear() {
		dismiss();
	}


	/**
	 * 关闭拨打电话的windows
	 */
	public void dismiss() {
		// The reference is cleared only while the dialog is showing; a dialog already closed by
		// its own buttons stays referenced until the next dial or dismiss.
		if(mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
	}



	/**
     * 拨打电话
     */
    private void call(final Activity context, final String tel, final String id) {
    	// Closes a previous dialog first, so at most one dial dialog from this adapter is visible
    	// at a time.
    	if(mDialog != null && mDialog.isShowing()) {
    		mDialog.dismiss();
    		mDialog = null;
    	}
    	NotiDialog dialog = new NotiDialog(context);
    	this.mDialog = dialog;
    	dialog.show();
    	dialog.setContentStr(context.getResources().getString(R.string.dial_msg));
    	dialog.setOkButtonText(context.getResources().getString(R.string.certain));
    	dialog.setCancelButtonText(context.getResources().getString(R.string.cancel));
    	dialog.setPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					//保存拨打记录
					DialRecordBean.Record record = new DialRecordBean.Record();
					record.id = id;
					record.num  = tel;
					record.count = 1;
					PreferencesHelper pHelper = new PreferencesHelper(context);
					pHelper.saveDialRecord(record);
					Intent intent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + tel));
					context.startActivity(intent);
				} catch (SecurityException e) {
					ToastUtil.showMessage(context, context.getString(R.string.call_noti));
				}
			}
		})
		.setNegativeListener(null);
    }
}
