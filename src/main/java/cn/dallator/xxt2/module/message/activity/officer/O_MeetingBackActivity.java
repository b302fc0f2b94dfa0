/*
 * Lets the user reply to a meeting notice by picking attend or leave with one of two buttons,
 * entering a head count and typing a reply, then pressing send. Sending checks the three inputs
 * and joins them into one text. It saves that text as a MessageData through PublishBiz and as an
 * XXTEntity through MainMessageBiz, then opens SendBoxActivity with the sent messages of type 607.
 * A text watcher keeps the clear button showing the word count and warns when the limit is passed.
 * The launching intent must carry a Meeting under "myClass", which initData reads before any send.
 */
package cn.dallator.xxt2.module.message.activity.officer;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.dallator.framework.net.exception.NetException;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.App;
import cn.dallator.xxt2.common.CommonUtils;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.comment.biz.CommentBiz;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.commonwork.entity.CommonWkListEntity;
import cn.dallator.xxt2.module.message.activity.other.SendBoxActivity;
import cn.dallator.xxt2.module.message.biz.BoxBiz;
import cn.dallator.xxt2.module.message.biz.MainMessageBiz;
import cn.dallator.xxt2.module.message.biz.PublishBiz;
import cn.dallator.xxt2.module.message.entity.Meeting;
import cn.dallator.xxt2.module.message.entity.MessageData;
import cn.dallator.xxt2.module.message.entity.NotificationContent;
import cn.dallator.xxt2.module.message.entity.XXTEntity;
import cn.dallator.xxt2.utils.ActivityManagerCommon;
import cn.dallator.xxt2.utils.CommUtils;
import cn.dallator.xxt2.utils.convert.TimeUtil;
import cn.dallator.xxt2.utils.debug.ToastUtil;
import cn.dallator.xxt2.view.view.NotiDialog;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

public class O_MeetingBackActivity extends BaseActivity implements View.OnClickListener, TextWatcher, View.OnFocusChangeListener {

	private EditText titleEt, contentEt;
	private Button meetingInBt, meetingOutBt, clear, rightButton;
	private String subjectName = "";
	private String subTitle = "";
	/**
	 * Type code 607 is used as the function id, the drawable id and the lookup key for sent
	 * messages, and it is the only value getTitleBySendType maps to a title.
	 */
	private int sendType = 607;
	private String recevierIds;
	private CommonWkListEntity entity;
	private BoxBiz boxBiz;
	private PublishBiz publishBiz;
	private CommentBiz mBiz;
	private ActivityManagerCommon managerCommon;
	private PreferencesHelper helper;
	private TextView titleTv;
	private Button clickButton;
	private MainMessageBiz mainDao = null;
	/**
	 * Set to false only while toSend runs inside the click handler, and set back to true once it
	 * returns.
	 */
	private boolean sendlock = true;
	/**
	 * initData overwrites this with 200, so 200 is the limit both the send check and the text
	 * watcher use.
	 */
	private int mSmsMaxCount = 500;
	/**
	 * Meeting back id taken from the Meeting extra and attached to the notification so the reply
	 * refers to that meeting.
	 */
	private String Mid = "";
	private String meetingTitle = "";
	/**
	 * Stays false after the over-limit toast until the count drops back to the limit, so the toast
	 * shows once per crossing instead of on every keystroke.
	 */
	private boolean isupdatetext = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on while the reply is being written.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_meeting_back);
		mainDao = new MainMessageBiz(getApplicationContext());
		initView();
		// Runs after initView because it sets text on the clear button and the title view found
		// there.
		initData();

		managerCommon = ActivityManagerCommon.getScreenManager();
	}

	private void initView() {
		Button mLeftBtn = (Button) findViewById(R.id.top_bar_left_btn);
		rightButton = (Button) findViewById(R.id.top_bar_right_btn);
		titleTv = (TextView) findViewById(R.id.top_bar_titleTv);
		meetingInBt = (Button) findViewById(R.id.meeting_in_Button);
		meetingOutBt = (Button) findViewById(R.id.meeting_out_Button);
		clear = (Button) findViewById(R.id.meeting_content_clear);

		titleEt = (EditText) findViewById(R.id.meeting_in_num_Et);
		contentEt = (EditText) findViewById(R.id.meeting_content_Et);

		clear.setOnClickListener(this);
		meetingInBt.setOnClickListener(this);
		meetingOutBt.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		// The content field reports clicks, focus changes and text edits to this activity.
		contentEt.setOnClickListener(this);
		contentEt.setOnFocusChangeListener(this);
		contentEt.addTextChangedListener(this);
		rightButton.setText("发 送");
		rightButton.setVisibility(View.VISIBLE);
		mLeftBtn.setVisibility(View.VISIBLE);
		titleEt.setHint("请输入参加人数");

	}

	// 初始数据
	private void initData() {
		helper = new PreferencesHelper(this);
		boxBiz = new BoxBiz(getApplicationContext());
		publishBiz = new PublishBiz(this);
		mBiz = new CommentBiz(this);
		Intent getIntent = getIntent();
		entity = (CommonWkListEntity) getIntent.getSerializableExtra("entity");
		Meeting meeting = (Meeting) getIntent.getSerializableExtra("myClass");
		// The "myClass" extra must be present, or this call fails on a null Meeting.
		Mid = meeting.getMeetingBackId();
		meetingTitle = meeting.getMeetingTitle();
		clear.setText("清除");

		titleTv.setText("回复会议通知");
		// 发送内容字数限制
		mSmsMaxCount = 200;

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.top_bar_right_btn:// 发送
			if (sendlock) {
				// Counts the trimmed content with CommUtils; above 200 it shows a toast and skips
				// sending without touching the lock.
				int count = CommUtils.getWordCount(contentEt.getText().toString().trim());
				if (count > mSmsMaxCount) {
					ToastUtil.showToast(this, "您发送的内容字数超过了最大允许的个数");
					break;
				}
				sendlock = false;
				toSend();
				sendlock = true;
			}
			break;
		case R.id.meeting_in_Button:
		case R.id.meeting_out_Button:
			// Both choice buttons share one handler that records the pressed button's label as the
			// reply choice.
			setSubTitle(view);
			break;
		case R.id.meeting_content_clear:
			String textString = contentEt.getText().toString();
			// The confirmation dialog appears only when there is text to clear.
			if (!TextUtils.isEmpty(textString)) {
				clearContent();
			}
			break;
		case R.id.top_bar_left_btn_s:
			finish();
			break;

		default:
			break;
		}
	}

	private void clearContent() {
		NotiDialog dialog = new NotiDialog(this);
		dialog.show();
		dialog.setContentStr("确定要清除所写内容吗?");
		dialog.setPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged, which sets the clear button back to
				// its plain label.
				contentEt.setText("");
			}
		}).setNegativeListener(null);
	}

	private void toSend() {
		if (checkSend()) {
			// Each send gets a fresh random UUID as its message id.
			String mid = UUID.randomUUID().toString();
			// For content "ok", the attend label and count "3", this builds "回复内容：ok", a blank
			// line, "回复选择：" plus the label, a blank line, then "参会人数：3".
			String s = "回复内容：" + contentEt.getText().toString() + "\n\n回复选择：" + subjectName + "\n\n参会人数："
					+ titleEt.getText().toString();
			MessageData messageData = new MessageData();
			messageData.functionName = "回复会议通知";
			// Must be set before initNotice, which copies subTitle into the notification title.
			subTitle = "关于" + meetingTitle + "的回复";
			initNotice(messageData, s);
			messageData.sendType = sendType;
			// Receiver and sender are both the current identity id.
			messageData.recevierIds = getCurrentIdentityId();
			messageData.recevierNames = "安全平台";
			messageData.sendedId = getCurrentIdentityId();
			messageData.readStatus = 1;
			messageData.Mid = mid;
			messageData.date = String.valueOf(new TimeUtil(this).getTime());
			publishBiz.insertMessagedata(messageData);
			XXTEntity xxtEntity = new XXTEntity();
			if (!TextUtils.isEmpty(s)) {
				xxtEntity.setContent(s);
			}
			// The sender id for the list entry comes from the "select_identityId" preference, or
			// is empty if that key is not set.
			String identityId = helper.getString("select_identityId", "");
			xxtEntity.setFromId(identityId);
			xxtEntity.setFunctionId(sendType + "");
			xxtEntity.setDrawableId(sendType + "");
			xxtEntity.setTime(messageData.date);
			String name = "已发回复会议通知";
			xxtEntity.setClassName(name);

			xxtEntity.setTop(false);
			xxtEntity.setReadableSize(0);
			xxtEntity.setuId(identityId);
			xxtEntity.setDirection(0);
			xxtEntity.setReceverId(recevierIds);
			mainDao.insertSended(xxtEntity, sendType + "", identityId, "".equals(name) ? entity.name : name);

			// 关闭发布界面
			popPublishActivity();
			// 跳转到已发送界面
			List<MessageData> list = boxBiz.getSendedMessagesOfType(sendType + "");
			// Hands the sent messages of type 607 to SendBoxActivity as the serialized
			// "messageDatas" extra, together with action 0 and the title for 607.
			Intent intent = new Intent(this, SendBoxActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("messageDatas", (Serializable) list);
			intent.putExtras(bundle);
			intent.putExtra("titleName", getTitleBySendType());
			intent.putExtra("action", 0);
			startActivity(intent);
			finish();
		}
	}

	private void popPublishActivity() {
		try {
			// Takes this activity off the manager's stack, then finishes a SendBoxActivity left on
			// top so that only the one opened after sending remains. A NullPointerException is
			// swallowed so the send still finishes.
			managerCommon.popActivity(this);

			if ((managerCommon.currentActivity() != null)
					&& managerCommon.currentActivity().getClass().equals(SendBoxActivity.class)) {
				managerCommon.currentActivity().finish();
			}
		} catch (NullPointerException e) {
		}

	}

	private String getTitleBySendType() {
		String title = "";
		if (sendType == 607) {
			title = "已发回复会议通知";
		}
		return title;
	}

	private void initNotice(MessageData messageData, String s) {
		NotificationContent notice = new NotificationContent();
		notice.setMsgcontent(s);
		notice.setTitle(subTitle);
		// Stores the meeting back id with the notification next to the reply text and title.
		notice.setMeetingBackId(Mid);
		messageData.setContent(notice);
	}

	// 判断是否可以发送
	private boolean checkSend() {
		boolean b = false;
		String string = contentEt.getText().toString().trim();
		// Checks run in this order: choice, head count, content. The first one that fails shows
		// its message, and the method returns false.
		if (TextUtils.isEmpty(subjectName)) {
			ToastUtil.showMessage(this, "请先选择参加会议或者请假." );

		} else if (TextUtils.isEmpty(titleEt.getText().toString().trim())) {
			ToastUtil.showMessage(this, "请填写参会人数." );
		} else if (TextUtils.isEmpty(string)) {
			ToastUtil.showMessage(this, "发送内容不能为空." );
		} else {
			b = true;
		}
		return b;

	}

	// 设置回复选择
	private void setSubTitle(View v) {
		// Re-enables the previously pressed choice button and disables the new one, so the two
		// buttons act like a radio pair.
		if (null != clickButton) {
			clickButton.setEnabled(true);
		}
		clickButton = (Button) v;
		clickButton.setEnabled(false);
		subjectName = ((Button) v).getText().toString();
		// Choosing "请假" fills the head count with "0人". The other choice empties the field so the
		// user types a number.
		if (subjectName.equals("请假")) {
			titleEt.setText("0人");

		} else {
			titleEt.setText("");
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// 控制内容字数显示
		String str = contentEt.getText().toString();
		int count = CommUtils.getWordCount(str);

		// With no words the button gets the default background and plain label. For five words it
		// reads "清除(5)".
		if (count == 0) {
			clear.setBackgroundResource(R.drawable.crowd_bg2_selector);
			clear.setText("清除");
		} else {
			clear.setBackgroundResource(R.drawable.publish_tempright_selector);
			clear.setText("清除(" + count + ")");
			if (count <= mSmsMaxCount) {
				isupdatetext = true;
			} else if (isupdatetext && count > mSmsMaxCount) {
				isupdatetext = false;
				ToastUtil.showToast(this, "您输入的字符数已经超过了" + mSmsMaxCount + "个");
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first clears the image path stored in App.
			App.getInstance().setImgpath("");
			String string = contentEt.getText().toString();
			// If the content is not empty, the activity finishes directly and returns false
			// without calling super. An empty field falls through to the default back handling.
			if (!TextUtils.isEmpty(string)) {
				finish();

				return false;
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		// Every finish path passes through here, so the soft keyboard is hidden before the
		// activity closes.
		CommonUtils.hideInputMethod(O_MeetingBackActivity.this);
		super.finish();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			int[] location = new int[2];
			contentEt.getLocationOnScreen(location);
		}
	}

	// -----------------Exception--------------------

	@Override
	public boolean onParseException(Object exceptionObject) {
		// A parse error shows the no-network string and returns false.
		ToastUtil.showMessage(this, getResources().getString(R.string.comm_noNetwork_available));
		return false;
	}

	@Override
	public void onNetExceptionOccur(NetException netException) {
		// Shows a network error toast, then lets BaseActivity handle the exception.
		ToastUtil.showMessage(this,"网络连接异常");
		super.onNetExceptionOccur(netException);
	}

}
