/*
 * Builds the home message list from the MainMessageBiz rows of the current identity, adding unread
 * counts from ChatBiz, DoingsBiz and BoxBiz. onCreate inserts the role's fixed function rows.
 * loadMessages rebuilds mDatas on resume, on every search edit, after a pin or delete, and when
 * MsgReceiver gets a broadcast. It filters out hidden functions, sorts newest first and lets
 * TopUtiles move pinned rows ahead, while MsgAdapter draws mDatas directly. A click clears the
 * row's unread count and opens the matching screen.
 */
package cn.dallator.xxt2.module.message.activity.other;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.Constant;
import cn.dallator.xxt2.common.Constants;
import cn.dallator.xxt2.common.ResourceManager;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.chat.activity.ChatActivity;
import cn.dallator.xxt2.module.chat.biz.ChatBiz;
import cn.dallator.xxt2.module.comment.activity.PreReceviceActivity;
import cn.dallator.xxt2.module.common.activity.DoingsActivity;
import cn.dallator.xxt2.module.common.biz.DoingsBiz;
import cn.dallator.xxt2.module.login.pojo.result.LoginResult;
import cn.dallator.xxt2.module.map.helper.MapHelper;
import cn.dallator.xxt2.module.map.pojo.TopUser;
import cn.dallator.xxt2.module.message.biz.BoxBiz;
import cn.dallator.xxt2.module.message.biz.MainMessageBiz;
import cn.dallator.xxt2.module.message.entity.MessageData;
import cn.dallator.xxt2.module.message.entity.XXTEntity;
import cn.dallator.xxt2.module.vote.activity.VoteThemeListActivity;
import cn.dallator.xxt2.utils.TopUtiles;
import cn.dallator.xxt2.utils.convert.DateUtil;
import cn.dallator.xxt2.view.view.NotiDialog;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 首页消息列表(MainTabActivity的第一个标签)。
 * <p>
 * 每个功能(通知、作业、评价……)和每个聊天对象各占一行，显示最新一条的摘要、时间和未读数，
 * 置顶的行排在前面。点击进入对应的聊天、活动或收件箱/发件箱；长按可置顶或删除；顶部可搜索。
 * <p>
 * 收到GetMsgService和MainTabActivity的消息广播后重新读取列表，并通过
 * NoReadBroadcast/ReadBroadcast让MainTabActivity显示或隐藏标签上的未读标记。
 */
public class XXTActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * These are the actions MsgReceiver listens for; most of them trigger a reload of the list.
	 */
	private static final String ACTION_MSG = Constant.Action.MSG_BROADCAST;
	private static final String ACTION_LOADING = Constant.Action.LOADING_BROADCAST;
	private static final String ACTION_LOAD_SUCCESS = Constant.Action.LOADSUCCESS_BROADCAST;
	private static final String ACTION_SAVE_SUCCESS = Constant.Action.SAVEMSGOK;
	private static final String ACTION_CLEAR_HISTORY = Constant.Action.CLEARHISTORY_BROADCAST;
	/**
	 * Function ids of chat rows and activity rows, which are routed, counted and pinned
	 * differently from numbered box functions.
	 */
	private static final String FUNCTION_CHAT = MessageData.FUNCTION_CHAT;
	private static final String FUNCTION_ACTIVITYS = MessageData.FUNCTION_ACTIVITYS;

	/**
	 * 各角色首页固定的功能条目：功能号、名称、提示内容、方向(0 发件，1 收件)。
	 * 名称和内容与MainMessageBiz.delOneMSG清空条目后的文字一致。
	 */
	private static final String[][] PARENT_ITEMS = {
			{ "100", "家校通知", "查看学校发出的通知", "1" },
			{ "101", "家庭作业", "查看老师布置的作业", "1" },
			{ "106", "老师评价", "查看老师的评价", "1" },
			{ "105", "成绩单", "查看成绩单", "1" },
			{ "108", "全校通知", "查看学校全校通知", "1" } };
	/**
	 * Used instead of PARENT_ITEMS when the parent identity is a security account. In every table,
	 * item[3] is parsed into the row's direction, which decides whether a click opens the received
	 * box or the sent box.
	 */
	private static final String[][] SECURITY_ITEMS = {
			{ "100", "家校通知", "查看学校发出的通知", "1" } };
	private static final String[][] TEACHER_ITEMS = {
			{ "100", "家校通知", "查看学校发出的通知", "1" },
			{ "101", "已发家庭作业", "查看已发送的作业", "0" },
			{ "102", "已发家校通知", "查看发给家长的通知", "0" },
			{ "103", "已发校内通知", "查看发给老师的通知", "0" },
			{ "106", "已发在校表现", "查看已发的学生评价", "0" },
			{ "108", "全校通知", "查看学校全校通知", "1" } };
	private static final String[][] MANAGER_ITEMS = {
			{ "100", "家校通知", "查看学校发出的通知", "1" },
			{ "102", "已发家校通知", "查看发给家长的通知", "0" },
			{ "103", "已发校内通知", "查看发给老师的通知", "0" },
			{ "108", "已发全校通知", "查看已发的全校通知", "0" } };
	private static final String[][] OFFICER_ITEMS = {
			{ "100", "家校通知", "查看学校发出的通知", "1" },
			{ "102", "已发学校通知", "查看发给学校的行政通知", "0" },
			{ "103", "已发行政通知", "查看发给教育部门内部的通知", "0" } };

	/**
	 * Read once in onCreate; every query, insert and broadcast check is scoped to it.
	 */
	private String mIdentityId;
	private MainMessageBiz mMainBiz;
	private BoxBiz mBoxBiz;
	private ChatBiz mChatBiz;
	private DoingsBiz mDoingsBiz;
	private TopUtiles mTopUtiles;

	private ListView mListView;
	private TextView mEmptyView;
	private EditText mSearchEt;
	private MsgAdapter mAdapter;
	/**
	 * Replaced with a new list by every loadMessages; MsgAdapter reads this field directly, so the
	 * new list shows after notifyDataSetChanged.
	 */
	private List<XXTEntity> mDatas = new ArrayList<XXTEntity>();
	private MsgReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xxt);
		mIdentityId = getCurrentIdentityId();

		mMainBiz = new MainMessageBiz(getApplicationContext());
		mBoxBiz = new BoxBiz(getApplicationContext());
		mChatBiz = new ChatBiz(getApplicationContext());
		mDoingsBiz = new DoingsBiz(getApplicationContext());
		mTopUtiles = new TopUtiles(mPreHelper, this, new MapHelper(
				getApplicationContext()));

		// initView comes first because initData sets the title and loadMessages reads mSearchEt.
		// The receiver is registered last, since its callbacks call loadMessages and need the
		// views.
		initView();
		initData();
		registerMsgReceiver();
	}

	private void initView() {
		hideTopRight();
		showTopLeftPortrait();
		showLeftIamge();

		mSearchEt = (EditText) findViewById(R.id.xxt_search_et);
		mSearchEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit reruns the whole load, and the trimmed text decides between a search
				// and the full list.
				loadMessages();
			}
		});

		mListView = (ListView) findViewById(R.id.xxt_listview);
		mEmptyView = (TextView) findViewById(R.id.xxt_empty_tv);
		mAdapter = new MsgAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
	}

	private void initData() {
		Intent intent = getIntent();
		// 登录时带来的身份信息和头像号
		LoginResult.Identity identity = intent.getParcelableExtra("flag_data");
		// A missing identity or an empty school name falls back to the saved select_school_name.
		String title = identity != null ? identity.Schoolname : null;
		if (TextUtils.isEmpty(title)) {
			title = mPreHelper.getString("select_school_name", "");
		}
		setTopTitle(title);

		int photo = intent.getIntExtra("flag_photo", -1);
		// -1 means no photo was passed; a value of 0 or more is saved under the photo id.
		if (photo >= 0) {
			mPreHelper.setPhoto(getPhotoId(), photo);
		}

		// Runs before the first loadMessages in onResume, so the default rows appear at once.
		insertDefaultItems();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setLeftImage(null);
		loadMessages();
	}

	/**
	 * 返回键回到桌面，与其他标签页一致
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// BACK is consumed here, so this activity is not finished.
			launchHome();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that isn't registered;
		// that case is ignored.
		try {
			unregisterReceiver(mReceiver);
		} catch (IllegalArgumentException e) {
		}
		super.onDestroy();
	}

	/**
	 * 头像使用的id：家长为学生id，其他为身份id
	 */
	private String getPhotoId() {
		if (isCurrentParentIdentity()) {
			return mPreHelper.getCacheSid(mIdentityId);
		}
		return mIdentityId;
	}

	/**
	 * 插入当前角色首页固定的功能条目(已有的不再插入)，让没有消息时也能进入收件箱/发件箱
	 */
	private void insertDefaultItems() {
		String[][] items;
		// The parent check comes first, and a security parent gets SECURITY_ITEMS; an identity
		// matching none of the roles gets no default rows.
		if (isCurrentParentIdentity()) {
			items = mPreHelper.isSecurity() ? SECURITY_ITEMS : PARENT_ITEMS;
		} else if (mPreHelper.isTeacher()) {
			items = TEACHER_ITEMS;
		} else if (mPreHelper.isManager()) {
			items = MANAGER_ITEMS;
		} else if (mPreHelper.isOfficer()) {
			items = OFFICER_ITEMS;
		} else {
			return;
		}
		for (String[] item : items) {
			try {
				// Existing rows are kept, so repeated calls never insert a row twice; a failed
				// lookup skips the row without inserting it.
				if (mMainBiz.findEntity(item[0], mIdentityId) != null) {
					continue;
				}
			} catch (SQLException e) {
				e.printStackTrace();
				continue;
			}
			int direction = Integer.parseInt(item[3]);
			// Rows whose direction equals XXTEntity.DIRECTION_SEND pass the own identity id as the
			// ninth argument, and the others pass an empty string.
			XXTEntity entity = new XXTEntity(mIdentityId, item[0], item[2],
					item[1], "", item[0], false, 0,
					direction == XXTEntity.DIRECTION_SEND ? mIdentityId : "",
					false, 0);
			entity.setDirection(direction);
			entity.setReceverId(mIdentityId);
			mMainBiz.insertEntity(entity);
		}
	}

	/**
	 * 重新读取列表：有搜索内容时按内容搜索，否则读取全部并去掉在"插件设置"中关闭的功能，
	 * 然后按置顶排序，并更新标签上的未读标记
	 */
	private void loadMessages() {
		List<XXTEntity> list = null;
		// Trimmed, so a search of only spaces loads the full list.
		String key = mSearchEt.getText().toString().trim();
		try {
			if (TextUtils.isEmpty(key)) {
				list = mMainBiz.findAllMsg(mIdentityId);
			} else {
				list = mMainBiz.searchMsg(key, mIdentityId);
			}
		} catch (SQLException e) {
			// On a database error, list stays null and the empty view is shown.
			e.printStackTrace();
		}
		mDatas = new ArrayList<XXTEntity>();
		if (list != null) {
			Set<String> hidden = getHiddenFunctions();
			for (XXTEntity x : list) {
				// Rows with no function id or with a hidden function are dropped.
				if (x.getFunctionId() != null && !hidden.contains(x.getFunctionId())) {
					// The live unread count is added to the stored readable size of the loaded
					// entity, e.g. a stored 2 plus 3 unread chat messages shows 5.
					x.setReadableSize(x.getReadableSize() + countNoRead(x));
					mDatas.add(x);
				}
			}
			// 时间有10位(秒)和13位(毫秒)两种，按统一后的时间排序，再把置顶的排到前面
			Collections.sort(mDatas, new Comparator<XXTEntity>() {
				@Override
				public int compare(XXTEntity lhs, XXTEntity rhs) {
					long l = toMillis(lhs.getTime());
					long r = toMillis(rhs.getTime());
					return l < r ? 1 : (l > r ? -1 : 0);
				}
			});
			mDatas = mTopUtiles.sort(mDatas);
		}
		mAdapter.notifyDataSetChanged();
		if (mDatas.isEmpty()) {
			mListView.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			mEmptyView.setVisibility(View.GONE);
		}
		// The tab marker is only updated from the full list, since a filtered list could miss rows
		// that still have unread messages.
		if (TextUtils.isEmpty(key)) {
			sendReadStateBroadcast();
		}
	}

	/**
	 * "插件设置"(PlugActivity)中关闭显示的功能号
	 */
	private Set<String> getHiddenFunctions() {
		// Keys carry the identity id and default to true, so a missing setting shows the function.
		// Parents and other roles use different keys, e.g. a parent with set_show_homework_<id>
		// set to false hides function 101.
		Set<String> hidden = new HashSet<String>();
		String id = mIdentityId;
		if (isCurrentParentIdentity()) {
			hideIfOff(hidden, "set_show_homework_" + id, "101");
			hideIfOff(hidden, "set_show_notice_" + id, "100");
			hideIfOff(hidden, "set_show_conduct_" + id, "106");
			hideIfOff(hidden, "set_urgent_notice_" + id, "108");
			hideIfOff(hidden, "set_result_notice_" + id, "105");
		} else {
			hideIfOff(hidden, "set_have_homework_" + id, "101");
			hideIfOff(hidden, "set_have_notice_" + id, "102");
			hideIfOff(hidden, "set_have_school_notice_" + id, "100");
			hideIfOff(hidden, "set_have_app_" + id, "106");
			hideIfOff(hidden, "set_notice_" + id, "103");
			hideIfOff(hidden, "urgent_notice_" + id, "108");
		}
		return hidden;
	}

	private void hideIfOff(Set<String> hidden, String key, String functionId) {
		if (!mPreHelper.getBoolean(key, true)) {
			hidden.add(functionId);
		}
	}

	/**
	 * 一行的未读数：聊天为该联系人的未读消息，活动为未读活动，收件条目为未读的收到消息
	 */
	private int countNoRead(XXTEntity x) {
		// Send rows and any other ids get 0. The activity count is for the whole identity, not for
		// this row, and a database error also gives 0.
		String fid = x.getFunctionId();
		int count = 0;
		try {
			if (FUNCTION_CHAT.equals(fid)) {
				count = mChatBiz.FindAllNoReadSizeByUserId(null, x.getFromId(),
						mIdentityId);
			} else if (FUNCTION_ACTIVITYS.equals(fid)) {
				count = mDoingsBiz.selActivitysCount(mIdentityId);
			} else if (x.getDirection() == XXTEntity.DIRECTION_RECEIVE
					&& isFunctionNumber(fid)) {
				count = mBoxBiz.getNoReadCount(fid);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Values below 100000000000 are taken as seconds: 1400000000 (10 digits) gives 1400000000000,
	 * while a 13-digit millisecond value passes unchanged. Empty or non-digit text gives 0.
	 */
	private static long toMillis(String time) {
		if (TextUtils.isEmpty(time) || !TextUtils.isDigitsOnly(time)) {
			return 0;
		}
		long value = Long.parseLong(time);
		return value < 100000000000L ? value * 1000 : value;
	}

	private static boolean isFunctionNumber(String fid) {
		// Numbered function ids are the ones served by BoxBiz's received and sent messages.
		return !TextUtils.isEmpty(fid) && TextUtils.isDigitsOnly(fid);
	}

	/**
	 * 有未读时让MainTabActivity显示首页标签的未读标记，否则隐藏
	 */
	private void sendReadStateBroadcast() {
		boolean hasNoRead = false;
		for (XXTEntity x : mDatas) {
			if (x.getReadableSize() > 0) {
				hasNoRead = true;
				break;
			}
		}
		Intent intent = new Intent(hasNoRead ? Constant.Action.NOREAD_BROADCAST
				: Constant.Action.READ_BROADCAST);
		sendBroadcast(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		XXTEntity x = mDatas.get(position);
		String fid = x.getFunctionId();
		Intent intent;
		// Chat and activity rows are matched first, and any other non-numeric id returns before
		// the unread count is cleared. Among numbered functions, vote is checked first, then a
		// parent's received school-expression row; everything else opens SendBoxActivity.
		if (FUNCTION_CHAT.equals(fid)) {
			intent = new Intent(this, ChatActivity.class);
			intent.putExtra("flag_id", x.getFromId());
			intent.putExtra("flag_name", x.getClassName());
		} else if (FUNCTION_ACTIVITYS.equals(fid)) {
			intent = new Intent(this, DoingsActivity.class);
		} else if (!isFunctionNumber(fid)) {
			return;
		} else if (MessageData.FUNCTION_VOTE.equals(fid)) {
			intent = new Intent(this, VoteThemeListActivity.class);
		} else if (MessageData.FUNCTION_SCHOOL_EXPRESSION.equals(fid)
				&& x.getDirection() == XXTEntity.DIRECTION_RECEIVE
				&& isCurrentParentIdentity()) {
			// 家长收到的在校表现
			intent = new Intent(this, PreReceviceActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("messageDatas",
					(Serializable) mBoxBiz.getRecevieMessagesOfType(fid, mIdentityId));
			intent.putExtras(bundle);
		} else {
			boolean sended = x.getDirection() == XXTEntity.DIRECTION_SEND;
			// Sent rows load the sent messages of this function, and received rows load those
			// received by this identity; the extra action 0 or 1 tells SendBoxActivity which box
			// it shows.
			List<MessageData> messages = sended ? mBoxBiz
					.getSendedMessagesOfType(fid) : mBoxBiz
					.getRecevieMessagesOfType(fid, mIdentityId);
			intent = new Intent(this, SendBoxActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("messageDatas", (Serializable) messages);
			intent.putExtras(bundle);
			intent.putExtra("titleName", x.getClassName());
			intent.putExtra("action", sended ? 0 : 1);
			intent.putExtra("functionid", fid);
		}
		try {
			// Unread is cleared before the screen opens; a database error is logged and the screen
			// still opens.
			mMainBiz.clearMsgReadAbleSize(x.getFromId(), fid, mIdentityId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		final XXTEntity x = mDatas.get(position);
		// The key and the pin state are captured when the dialog opens and used by its buttons.
		final String topKey = getTopKey(x);
		final boolean isTop = isTop(topKey);
		String[] items = { isTop ? "取消置顶" : "置顶", "删除" };
		new AlertDialog.Builder(this).setTitle(x.getClassName())
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 is the pin toggle and item 1 is delete.
						if (which == 0) {
							if (isTop) {
								mTopUtiles.removeTopMsgByUser(topKey);
							} else {
								mTopUtiles.addTopMsgByUser(topKey);
							}
							// Reloads so that the new pin order shows.
							loadMessages();
						} else {
							deleteMessage(x, topKey);
						}
					}
				}).show();
		return true;
	}

	/**
	 * 置顶的标识：聊天为对方id，其他为功能号(与TopUtiles.sort一致)
	 */
	private String getTopKey(XXTEntity x) {
		return FUNCTION_CHAT.equals(x.getFunctionId()) ? x.getFromId() : x
				.getFunctionId();
	}

	private boolean isTop(String topKey) {
		List<TopUser> users = mTopUtiles.getTopMsgUser();
		// No pin list or a null key means the row is not pinned.
		if (users != null && topKey != null) {
			for (TopUser user : users) {
				if (topKey.equals(user.getIdOrFunctionId())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 删除一行：聊天行被删除，功能行恢复为无消息时的样子
	 */
	private void deleteMessage(final XXTEntity x, final String topKey) {
		NotiDialog dialog = new NotiDialog(this);
		dialog.show();
		dialog.setContentStr("确定要删除\"" + x.getClassName() + "\"吗?");
		dialog.setPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The second argument is true for every identity that is not a parent.
					mMainBiz.delOneMSG(x, !isCurrentParentIdentity(),
							mIdentityId, true);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				// The pin is dropped as well, so a row recreated later does not come back pinned.
				mTopUtiles.removeTopMsgByUser(topKey);
				loadMessages();
			}
		}).setNegativeListener(null);
	}

	private void registerMsgReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_MSG);
		filter.addAction(ACTION_LOADING);
		filter.addAction(ACTION_LOAD_SUCCESS);
		filter.addAction(ACTION_SAVE_SUCCESS);
		filter.addAction(ACTION_CLEAR_HISTORY);
		mReceiver = new MsgReceiver();
		registerReceiver(mReceiver, filter);
	}

	/**
	 * 消息广播：加载中显示进度；加载完成、保存成功、新消息和清空聊天记录后重新读取列表
	 */
	private class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Loading only shows the progress bar and returns without reloading.
			if (ACTION_LOADING.equals(action)) {
				showTopProgressBar();
				return;
			}
			String identityId = intent.getStringExtra("mIdentityId");
			// Load-success hides the progress bar and reloads. New-message and save broadcasts for
			// another identity are ignored, while those without an identity extra always reload,
			// and so does clear-history.
			if (ACTION_LOAD_SUCCESS.equals(action)) {
				hideTopProgressBar();
			} else if ((ACTION_MSG.equals(action) || ACTION_SAVE_SUCCESS
					.equals(action))
					&& identityId != null
					&& !identityId.equals(mIdentityId)) {
				// 其他身份的消息不影响当前列表
				return;
			}
			loadMessages();
		}
	}

	private class MsgAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(XXTActivity.this).inflate(
						R.layout.xxt_list_item, parent, false);
				holder = new Holder();
				holder.icon = (ImageView) convertView.findViewById(R.id.xxt_item_icon);
				holder.count = (TextView) convertView.findViewById(R.id.xxt_item_count);
				holder.name = (TextView) convertView.findViewById(R.id.xxt_item_name);
				holder.time = (TextView) convertView.findViewById(R.id.xxt_item_time);
				holder.content = (TextView) convertView.findViewById(R.id.xxt_item_content);
				holder.top = (TextView) convertView.findViewById(R.id.xxt_item_top);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			XXTEntity x = mDatas.get(position);
			holder.icon.setImageResource(getIcon(x));
			holder.name.setText(x.getClassName());
			holder.content.setText(x.getContent());
			holder.time.setText(formatTime(x.getTime()));
			// For example, 150 shows "99+", 7 shows "7" and 0 hides the badge.
			int count = x.getReadableSize();
			if (count > 0) {
				holder.count.setText(count > 99 ? "99+" : String.valueOf(count));
				holder.count.setVisibility(View.VISIBLE);
			} else {
				holder.count.setVisibility(View.GONE);
			}
			holder.top.setVisibility(x.getTopNum() > 0 ? View.VISIBLE : View.GONE);
			return convertView;
		}

		private int getIcon(XXTEntity x) {
			// Chat rows always use the default portrait. Otherwise -1 means no icon was found:
			// emergency notices first try a direction-specific icon, then the row's drawable id is
			// tried, then its function id, and last a fixed notice icon.
			if (FUNCTION_CHAT.equals(x.getFunctionId())) {
				return R.drawable.default_portrait;
			}
			int resId = -1;
			if (MessageData.FUNCTION_EMERGENCY_NOTICE.equals(x.getFunctionId())) {
				resId = ResourceManager.getResourceIconByFunctionId(
						x.getFunctionId(),
						x.getDirection() == XXTEntity.DIRECTION_SEND ? Constants.DIRECTION_SEND
								: Constants.DIRECTION_RECEIVE);
			}
			if (resId == -1) {
				resId = ResourceManager.getResourceIconByFunctionId(x.getDrawableId());
			}
			if (resId == -1) {
				resId = ResourceManager.getResourceIconByFunctionId(x.getFunctionId());
			}
			return resId == -1 ? R.drawable.notice_old_icon13 : resId;
		}

		private String formatTime(String time) {
			// Empty or non-digit times show nothing; the stored number is passed to DateUtil as it
			// is, without the seconds conversion used for sorting.
			if (TextUtils.isEmpty(time) || !TextUtils.isDigitsOnly(time)) {
				return "";
			}
			return DateUtil.GetDateStringMethod(Long.parseLong(time),
					XXTActivity.this);
		}
	}

	/**
	 * Row views are looked up once per inflated row and kept in that row's tag.
	 */
	private static class Holder {
		ImageView icon;
		TextView count;
		TextView name;
		TextView time;
		TextView content;
		TextView top;
	}
}
