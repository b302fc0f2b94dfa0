/*
 * Screen for writing a student comment. Intent extras pick its mode: action, the comment type (1
 * or 2), the recipient contact "user", and, in ACTION_LUGUO mode, a prefilled Comment. In add
 * mode, the save buttons call CommentBiz.addComment, and the reply comes back through
 * resolveResultData as a TemplateResult. A Result of 0 stores the comment locally and then either
 * closes with TO_CREATECOMMENT or goes on to send. In ACTION_LUGUO mode, the top-right button
 * sends straight away after a length check. Sending, in toSend, writes a MessageData with send
 * type 106 and an XXTEntity summary, then opens SendBoxActivity with the sent messages of that
 * type and closes this screen. A TextWatcher keeps a live character count against the limit from
 * PreferencesHelper.
 */
package cn.dallator.xxt2.module.comment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dallator.framework.net.exception.NetException;
import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.CommonUtils;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.comment.biz.CommentBiz;
import cn.dallator.xxt2.module.comment.entity.Comment;
import cn.dallator.xxt2.module.comment.entity.SchoolContent;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.contact.pojo.CommonContactGroupBean;
import cn.dallator.xxt2.module.message.activity.other.SendBoxActivity;
import cn.dallator.xxt2.module.message.biz.BoxBiz;
import cn.dallator.xxt2.module.message.biz.MainMessageBiz;
import cn.dallator.xxt2.module.message.biz.PublishBiz;
import cn.dallator.xxt2.module.message.entity.MessageData;
import cn.dallator.xxt2.module.message.entity.XXTEntity;
import cn.dallator.xxt2.module.template.pojo.result.TemplateResult;
import cn.dallator.xxt2.utils.convert.TimeUtil;
import cn.dallator.xxt2.utils.debug.ToastUtil;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

public class CreateCommentActivity extends BaseActivity implements View.OnClickListener,TextWatcher{

	private Button leftButton,rightButton,saveButton,saveSendButton;
	private TextView titleView;
	private LinearLayout bottomLayout;
	// 表示动作码
	private int action = ACTION_ADD;
	/**
	 * initData has branches only for ACTION_LUGUO and ACTION_ADD. With ACTION_EDIT, the right
	 * button, the title and the bottom layout keep their layout defaults.
	 */
	public static final int ACTION_ADD = 0;
	public static final int ACTION_EDIT = 1;
	public static final int ACTION_LUGUO = 2;
	
	private EditText contentEt;
	private MainMessageBiz mainDao;
	private int type = 1; // 1/写实　　2/写实鼓励
	/**
	 * This is passed to setResult after a save that does not send, so the caller can tell that a
	 * comment was added.
	 */
	public static final int TO_CREATECOMMENT = 1;
	private CommonContactGroupBean.Contact user;
	private CommentBiz commentBiz;
	/**
	 * The value 106 tags the outgoing MessageData as its sendType, the XXTEntity as its function
	 * and drawable id, and the sent-box query in toSend.
	 */
	private static final int sendType = 106;
	private PublishBiz publishBiz;
	
	//加入统计字数
	private TextView mMaxTv;
	private TextView mInputTv;
	private PreferencesHelper helper;
	/**
	 * This holds the maximum word count from preferences. Both afterTextChanged and confirm
	 * compare against it.
	 */
	private int mSmsMaxCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_comment);
		initView();
		initData();
	}

	private void initView(){
		leftButton = (Button)findViewById(R.id.top_bar_left_btn);
		rightButton = (Button)findViewById(R.id.top_bar_right_btn);
		saveButton = (Button)findViewById(R.id.createComment_save);
		saveSendButton = (Button)findViewById(R.id.createComment_saveSend);
		titleView = (TextView)findViewById(R.id.top_bar_titleTv);
		contentEt = (EditText)findViewById(R.id.creteComment_content);
		contentEt.addTextChangedListener(this);
		bottomLayout = (LinearLayout)findViewById(R.id.createComment_layout);
		
		mMaxTv = (TextView)findViewById(R.id.create_comment_max_tv);
		mInputTv = (TextView)findViewById(R.id.create_comment_input);
		
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		saveSendButton.setOnClickListener(this);
	}
	
	private void initData(){
		mainDao = new MainMessageBiz(getApplicationContext());
		
		helper = new PreferencesHelper(this);
		mSmsMaxCount = helper.getSmsWordCount();
		
		mMaxTv.setText("/"+mSmsMaxCount+"字");
		
		// The counter starts at 0 because no TextWatcher event has fired yet. afterTextChanged
		// replaces it on every edit.
		mInputTv.setText(Html.fromHtml("<html><body>已输入<font color=\"#FF0000\">0</body></html>"));
		publishBiz = new PublishBiz(this);
		// These defaults apply when the caller sends no extras: add mode and type 1.
		action = getIntent().getIntExtra("action", ACTION_ADD);
		type = getIntent().getIntExtra("type", 1);
		commentBiz = new CommentBiz(this);
		// This may be null if no "user" extra was sent. toSend reads user.sid and user.aname, so
		// any path that sends needs it.
		user = (CommonContactGroupBean.Contact) getIntent().getSerializableExtra("user");
		if(action == ACTION_LUGUO){
			Comment comment = (Comment) getIntent().getSerializableExtra("comment");
			rightButton.setVisibility(View.VISIBLE);
			initLuGuoData(comment);
			bottomLayout.setVisibility(View.GONE);
		}else if(action == ACTION_ADD) {
			rightButton.setVisibility(View.GONE);
			rightButton.setText("确 认");
			titleView.setText("创建评语");
		}
	}
	
	private void initLuGuoData(Comment comment){
		contentEt.setText(comment.Comment);
		// This puts the cursor after the prefilled text. comment.Comment must be non-null, or
		// length() fails.
		contentEt.setSelection(comment.Comment.length());
		rightButton.setText("发 送");
		titleView.setText("确认评语");
	}

	@Override
	public void onClick(View v) {
		// The soft keyboard is hidden before any action, so it is closed even when the click leads
		// to finish or a new screen.
		CommonUtils.hideInputMethod(this);
		switch (v.getId()) {
		case R.id.top_bar_left_btn:
			finish();
			break;
		case R.id.top_bar_right_btn:
			confirm();
			break;
		case R.id.createComment_save:
			saveComment(false);
			break;
		case R.id.createComment_saveSend:
			saveComment(true);
			break;
		default:
			break;
		}
	}

	private void saveComment(boolean isSend){
		String content = contentEt.getText().toString().trim();
		// This checks the trimmed text, so input made only of spaces counts as empty. Unlike
		// confirm, it does not compare the text against mSmsMaxCount.
		if (CommonUtils.isEmpty(content)) {
			ToastUtil.showMessage(this, "评语不能为空.");
			return;
		}
		// The answer does not come back here. The framework delivers it later to
		// resolveResultData, where the isSend choice is read again from the SchoolContent tag.
		commentBiz.addComment(this, content, type, true, isSend);
	}
	
	private void confirm() { 
		
		String content = contentEt.getText().toString().trim();
		int length = contentEt.getText().toString().trim().length();
		// The length check runs before the action check and applies to the trimmed text. For
		// example, with a limit of 70, 72 characters including two trailing spaces still passes.
		if(length > mSmsMaxCount){
			ToastUtil.showToast(this, "您发送的内容字数超过了最大允许的个数");
			return ;
		}
		// Only ACTION_LUGUO sends from this button. In add mode the right button is hidden in
		// initData, so it does nothing here.
		if (action == ACTION_LUGUO) {
			if (CommonUtils.isEmpty(content)) {
				ToastUtil.showMessage(this, "评论不能为空.");
				return;
			}
			toSend();
		}
	}
	
	@Override
	public void resolveResultData(IResult result) {
		if (result instanceof TemplateResult) {
			TemplateResult tr = (TemplateResult) result;
			// Only Result 0 is handled. Any other result code is silently ignored, and the screen
			// stays open.
			switch (tr.Result) {
			case 0:
				SchoolContent c = (SchoolContent)tr.getTag();
				Comment bean = new Comment();
				// The local Comment is built from the server-tagged SchoolContent and the returned
				// Templateid. initCommentStr runs before insertNewData, so the stored row has its
				// derived text.
				bean.Content = c.toString();
				bean.type = type;
				bean.Templateid = tr.Templateid;
				bean.initCommentStr();
				commentBiz.insertNewData(bean);
				boolean isSend = c.isSend;
				if (!isSend) {
					ToastUtil.showMessage(this, "添加评语成功");
					// This result goes to the caller only when the comment is saved without
					// sending. When sending, toSend finishes without setting a result.
					setResult(TO_CREATECOMMENT);
					finish();
				} else {
					toSend();
				}
				break;
			default:
				break;
			}
		}
	}
	
	private void toSend() {
		
		String content = contentEt.getText().toString().trim();
		// Each send gets a fresh random UUID as Mid, so sending the same text twice gives two
		// separate records.
		String Mid = UUID.randomUUID().toString();
		MessageData data = new MessageData();
		data.sendType = sendType;
		data.functionName = "在校表现";
		TimeUtil tu = new TimeUtil(this);
		data.date = String.valueOf(tu.getTime());
		data.Mid = Mid;
		data.readStatus = 1;
		data.recevierIds = user.sid;
		data.recevierNames = user.aname;
		SchoolContent s = new SchoolContent();
		s.setComment(content); 
		s.setResult(type);
		data.setContent(s);
		// The full message is stored first. The XXTEntity below is a summary row for the main
		// message list that shares the same date.
		publishBiz.insertMessagedata(data);
		XXTEntity entity = new XXTEntity();
		String sentRemark = getResources().getString(R.string.sended_remark);
		entity.setClassName(sentRemark);
		entity.setContent(content);
		// The sender identity comes from preferences and defaults to "" when no identity is
		// selected. It is used both as fromId and as uId.
		String selectId = helper.getString("select_identityId","");
		entity.setFromId(selectId);
		entity.setFunctionId(String.valueOf(sendType));
		entity.setDrawableId(String.valueOf(sendType));
		entity.setTime(data.date);
		entity.setTop(false);
		entity.setReadableSize(0);
		entity.setuId(selectId);
		entity.setDirection(0);
		entity.setReceverId(user.sid);
		// This records the send in the main message list under function 106 with the "sended"
		// remark as its class name. Direction 0 and readable size 0 mark it as an outgoing item
		// with nothing unread.
		mainDao.insertSended(entity, String.valueOf(sendType), selectId,sentRemark);
		
		// 转跳 
		BoxBiz biz = new BoxBiz(getApplicationContext());
		List<MessageData> lists = null;
		// This runs after both inserts, so the list handed to SendBoxActivity already contains the
		// message just sent.
		lists = biz.getSendedMessagesOfType(String.valueOf(sendType));
		Intent intent = new Intent(this, SendBoxActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("messageDatas", (Serializable) lists);
		intent.putExtras(bundle);
		intent.putExtra("titleName", "已发在校表现");
		intent.putExtra("action", 0);
		startActivityForResult(intent, 1);
		// The screen closes right after starting the sent box, so the user lands in
		// SendBoxActivity and Back does not return here.
		finish();
		
	}
	
	@Override
	public void onNetExceptionOccur(NetException ex) {
		ToastUtil.showMessage(this, "网络繁忙,请稍后重试.");
	}

	/**
	 * 返回 false 网络设置界面 ,  true 正常弹出模式
	 */
	@Override
	public boolean onParseException(Object ex) {
		// Every parse failure shows the no-network message. Returning false selects the
		// network-settings handling described above.
		ToastUtil.showMessage(this,
				getResources().getString(R.string.comm_noNetwork_available));
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// This counts raw, untrimmed characters. Over the limit it only shows a toast and leaves
		// the counter at its last value. For example, with a limit of 70, pasting from 10 to 80
		// characters still shows 10.
		int length = s.length();
		if(length > mSmsMaxCount){
			ToastUtil.showMessage(this, "您发送的内容字数超过了最大允许的个数");
		}else{
			mInputTv.setText(Html.fromHtml("<html><body>已输入<font color=\"#FF0000\">"+length+"</body></html>"));
		}
	}
}
