/*
 * Lists the user's custom groups and lets each one be renamed, deleted or have its members edited,
 * keeping the list, the on-screen adapter and GroupBiz's cache in step. The list comes from the
 * cache when there is one, otherwise from an async fetch that resolveResultData displays. Tapping
 * a row stores its index in pos and opens an option dialog. Rename and delete set type and send an
 * update, and the returned UpdateGroupResult is then applied locally using type and pos. Member
 * editing and group creation run in child activities whose results arrive in onActivityResult, and
 * when started with flag 1 this screen returns the current list as "grouplist" with result code
 * 100.
 */
package cn.dallator.xxt2.module.group.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.group.adapter.StudentGroupAdapter;
import cn.dallator.xxt2.module.group.biz.GroupBiz;
import cn.dallator.xxt2.module.group.pojo.result.GroupResult;
import cn.dallator.xxt2.module.group.pojo.result.GroupResult.Customgroup;
import cn.dallator.xxt2.module.group.pojo.result.UpdateGroupResult;
import cn.dallator.xxt2.utils.CommUtils;
import cn.dallator.xxt2.utils.convert.StringUtil;
import cn.dallator.xxt2.utils.debug.ToastUtil;
import cn.dallator.xxt2.view.view.EditDialog;
import cn.dallator.xxt2.view.view.NotiDialog;
import cn.dallator.xxt2.view.widget.SettingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组管理 
 */
public class GroupManagerActivity extends BaseActivity implements OnClickListener, OnItemClickListener{
	//List_ITEM
	public static final String GROUP_ITEM = "group_item";
	//GROUP_RESULT
	public static final String GROUP_RESULT = "group_result";
	//返回键
	private Button backButton;
	//标题
	private TextView titleTv;
	//右侧按钮
	private Button mTopRightBtn;
	//listview
	private ListView mListView;
	/// 群组初始界面info layout 视图
	private RelativeLayout RLFootView;
	/// 群组主界面info layout 视图
	private RelativeLayout RLContentView;
	/// 添加群组button
	private LinearLayout mFootLayout;
	
	/**
	 * Set from the "flag" extra; 1 means the caller wants the group list back when this screen is
	 * left by the back button or the back key.
	 */
	int flag = 0;
	
	/// dialog
	private SettingDialog selDialog;
	/// count
	private static final int GROUP_ITEM_INT = 1;
	/// dialog_type
	private static final int EDIT_CLASS_MEM = 0;  //编辑群组成员
	/**
	 * These values equal the option indices of the array built in initDialog, so DialogClick
	 * switches on the tapped position directly.
	 */
	private static final int MODIFY_GROUP_NAME = 1;  //修改群组名称
	private static final int DELETE_GROUP = 2;  //删除群组
	private static final int GROUP_TITLE = 0;
	
	private PreferencesHelper helper;
	//tag
	private static final String TAG = GroupManagerActivity.class.getSimpleName();
	
	private GroupBiz biz;
	/**
	 * Holds the list currently shown; groups is assigned from its Customgroup every time it is
	 * set, so both name the same list.
	 */
	private GroupResult groupResult;
	//分组
	private ArrayList<Customgroup> groups;
	//新分组名称
	private String title;
	//分组位置
	private int pos;
	//操作类型
	private int type;
	/// 初始自定义群组info view
	private ImageView group_emptyView;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupmanager);
		helper = new PreferencesHelper(this);

		initView();
		
		initData();
	}
	
	private void initView() {
		group_emptyView = (ImageView)findViewById(R.id.group_emptylayout);
		backButton = (Button) findViewById(R.id.top_bar_left_btn);
		backButton.setOnClickListener(this);
		
		titleTv = (TextView) findViewById(R.id.top_bar_titleTv);
		titleTv.setText(getResources().getString(R.string.group_manager));
		
		mTopRightBtn = (Button) findViewById(R.id.top_bar_right_btn);
		mTopRightBtn.setVisibility(View.GONE);
		
		mListView = (ListView) findViewById(R.id.activity_group_list);
		mListView.setOnItemClickListener(this);
		
		RLFootView = (RelativeLayout) findViewById(R.id.group_foot_view);
		
		RLContentView = (RelativeLayout) findViewById(R.id.group_content_layout);
		mFootLayout = (LinearLayout) findViewById(R.id.groupManager_new_l);
	
	}

	private void initData() {
		flag = getIntent().getIntExtra("flag", 0);
		biz = new GroupBiz(this);
		// A cached result is shown at once; without one the list is fetched asynchronously and
		// shown when resolveResultData receives the GroupResult.
		groupResult = biz.getCacheGroup();
		if(groupResult != null) {
			groups = groupResult.Customgroup;
			updateUI(groups);
		} else {
		    biz.doAsyncGetGroup(this, true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_left_btn:
			// The list is handed back only when the screen was opened with flag 1, under result
			// code 100 and the key "grouplist".
			if(flag == 1){
				Intent intent = new Intent();
				intent.putParcelableArrayListExtra("grouplist", groups);
				setResult(100,intent);
			}
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 弹出群组操作选项对话框
	 * @param customgroup
	 */
	private void initDialog(Customgroup customgroup) {
		String[] str = new String[]{"编辑群组成员", "修改群组名", "删除群组"};
		// DialogClick keeps the tapped group so the chosen action applies to it; the group's name
		// is used as the dialog title.
		selDialog = new SettingDialog(this, customgroup.Groupname, str, new DialogClick(customgroup));
		selDialog.show();
	}
	private class DialogClick implements OnItemClickListener {
	    public Customgroup customgroup;

	    public DialogClick(Customgroup customgroup) {
	        this.customgroup = customgroup;
	    }
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	selDialog.dismiss();
            switch (position) {
            case EDIT_CLASS_MEM:
                eidtClassMem(customgroup);
                break;
                
            case MODIFY_GROUP_NAME:
            	modifyGroupName(customgroup);
                break;
                
            case DELETE_GROUP:
            	// position is always DELETE_GROUP here; the row removed after the server replies
            	// is taken from pos, which onItemClick set.
            	deleteGroup(position, customgroup);
                break;

            default:
                break;
            }
        }
	}

	/**
	 * 编辑班级群成员
	 * @param customgroup 分组对象
	 */
	private void eidtClassMem(Customgroup customgroup) {
		type = EDIT_CLASS_MEM;
		Bundle bundle = new Bundle();
		bundle.putParcelable(GROUP_ITEM, customgroup); 
		// These groups (Grouptype 1) hold students for every role, as the create path through
		// GroupTitleActivity does; the teacher picker returned neither RESULT_OK nor group_item.
		Intent intent = new Intent(this, SelectStudentActivity.class);
		intent.putExtras(bundle);
		// Request code 1 is matched by the MODIFY_GROUP_NAME case in onActivityResult, which
		// copies the returned member list into the matching group.
		startActivityForResult(intent, 1);
	}
	/**
	 * 修改群组名称
	 * @param customgroup 分组对象
	 */
	private void modifyGroupName(final Customgroup customgroup) {
		final EditDialog editDialog = new EditDialog(this);
		editDialog.show();
		final EditText titleEditText = (EditText)editDialog.findViewById(R.id.edi_content);
		titleEditText.setFocusable(true);
		titleEditText.setFocusableInTouchMode(true);
		titleEditText.setSelectAllOnFocus(true);
		titleEditText.setText(customgroup.Groupname);
		editDialog.setNegativeListener(null);
		editDialog.setPositiveListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stored in the field so that resolveResultData can apply the new name once the
				// server confirms the update.
				title = titleEditText.getText().toString().trim();
				int length = CommUtils.getWordCount(title);
				if(TextUtils.isEmpty(title)){
					ToastUtil.showMessage(GroupManagerActivity.this, "群组名不能为空");
				}else if(StringUtil.judgeNewName(title, groupResult.Customgroup)&& !title.equals(customgroup.Groupname)){
					ToastUtil.showMessage(GroupManagerActivity.this, "群组名已存在");
				}else if(length < 2 || length > 16){
					ToastUtil.showMessage(GroupManagerActivity.this, "群组名需在2-16个字符之内");
				}else if(!title.equals(customgroup.Groupname)){
					type = MODIFY_GROUP_NAME;
					String ids = StringUtil.userlistComma(customgroup.Items);
					// Sends the new name with operation code 1 together with the group's current
					// member ids joined by StringUtil.userlistComma; delete uses code 2 with an
					// empty name and empty ids.
					biz.doAsyncUpdateGroup(title, customgroup.Groupid, 1, ids,"修改中...",GroupManagerActivity.this);
				}
			}
		});
	}
	/**
	 * 删除群组
	 * @param position  位置 
	 * @param customgroup 分组对象
	 */
	private void deleteGroup(final int position, final Customgroup customgroup) {
		final NotiDialog dialog = new NotiDialog(this, "确定要删除该分组吗?");
		dialog.show();
		dialog.setPositiveListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// type must be set before the request so that resolveResultData knows to remove
				// the row at pos.
				type = DELETE_GROUP;
				biz.doAsyncUpdateGroup("", customgroup.Groupid, 2, "","删除中...", GroupManagerActivity.this);
			}
		}).setNegativeListener(null);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Accepts only positions 0 through size-1, which leaves out the footer row: with 3 groups
		// the footer is at position 3, and 3 <= 2 fails.
		if (position <= groupResult.Customgroup.size() - GROUP_ITEM_INT) {
			pos = position;
			Customgroup customgroup = groupResult.Customgroup.get(position);
			initDialog(customgroup);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// The request codes reuse the dialog constants. Code 0 comes from doNewGroup, where
		// GroupTitleActivity returns a whole GroupResult, and code 1 comes from eidtClassMem,
		// which returns a single Customgroup under GROUP_ITEM.
		if(data != null && resultCode == RESULT_OK){
			switch (requestCode) {
			case EDIT_CLASS_MEM:
				// The whole list is replaced by the returned result, which is then shown and
				// cached.
				groupResult = (GroupResult)data.getExtras().getParcelable(GROUP_RESULT);
				groups = groupResult.Customgroup;
				updateUI(groups);
				biz.updateCacheGroup(groupResult);
				break;
			case MODIFY_GROUP_NAME:
				Customgroup customgroup = (Customgroup)data.getExtras().getParcelable(GROUP_ITEM);
				groups = groupResult.Customgroup;
				for (Customgroup group : groups) {
					// Only the members are copied onto the group with the same Groupid; its name
					// and its place in the list stay as they are.
					if(group.Groupid.equals(customgroup.Groupid)){
						group.Items = customgroup.Items;
					}
				}
				updateUI(groups);
				biz.updateCacheGroup(groupResult);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 无任何群组信息时
	 * 显示添加分组按钮(当前群组显示界面标题添加入口按钮)
	 */
	private void doResultEmpty(){
		RLFootView.setVisibility(View.VISIBLE);
		RLContentView.setVisibility(View.GONE);
		// This is the add button in the empty-state layout; the copy inside the list footer gets
		// its own listener in addFootView.
		mFootLayout.setOnClickListener(new OnClickListener() {     
			@Override
			public void onClick(View v) {
				doNewGroup();
			}
		});
	}
	
	/**
	 * 刷新群组信息
	 * @param groupList 群组列表
	 */
	private void updateUI(List<Customgroup> groupList) {
		if(groupList == null || groupList.size()== 0){
			doResultEmpty();
		} else {
			RLFootView.setVisibility(View.GONE);
			RLContentView.setVisibility(View.VISIBLE);
			// A new adapter is built on each refresh, so the rows always reflect groupList exactly
			// as it was passed in.
			StudentGroupAdapter mAdapter = new StudentGroupAdapter(this, groupList);
			//添加footer只执行一次
			if(mListView.getFooterViewsCount() == 0){
				// The footer is added before setAdapter, which is the order older Android versions
				// require for footer views.
				addFootView();
			}
			mListView.setAdapter(mAdapter);
		}
	}
	
	@Override
	public void resolveResultData(IResult result) {
		if (result instanceof GroupResult) {
			groupResult = (GroupResult) result;
			groups = groupResult.Customgroup;
			updateUI(groups);
		} else if (result instanceof UpdateGroupResult) {
			UpdateGroupResult updateResult = (UpdateGroupResult)result;
			// Result 0 is treated as success; any other value leaves the list unchanged and shows
			// no message here.
			if(updateResult.Result == 0){
				if(type == DELETE_GROUP){
					// The removal goes through groups, which is the same list as
					// groupResult.Customgroup, so both the refresh and the cache see it.
					groups.remove(pos);
					updateUI(groupResult.Customgroup);
					biz.updateCacheGroup(groupResult);
				}else if(type == MODIFY_GROUP_NAME){
					groups.get(pos).Groupname = title;
					updateUI(groupResult.Customgroup);
					biz.updateCacheGroup(groupResult);
				}
			}
		}
	}
	
	private void addFootView() {
		View view = LayoutInflater.from(this).inflate(R.layout.group_foot_view, null);
		mListView.addFooterView(view, null, false);
		// This local variable shadows the field; it is the add button inside the inflated list
		// footer, not the one in the empty-state layout.
		LinearLayout mFootLayout = (LinearLayout) view.findViewById(R.id.groupManager_new_l);
		mFootLayout.setOnClickListener(new OnClickListener() {     
			@Override
			public void onClick(View v) {
				doNewGroup();
			}
		});
	}
	
	private void doNewGroup(){
		Bundle bundle = new Bundle();
		// GroupTitleActivity needs the full result to check the new name against existing ones;
		// its reply comes back as request 0.
		bundle.putParcelable(GROUP_RESULT, groupResult); 
		Intent intent = new Intent(this, GroupTitleActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The local flag is the return value, while this.flag is the field read from the intent.
		boolean flag = true;
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	if(this.flag == 1){
				Intent intent = new Intent();
				intent.putParcelableArrayListExtra("grouplist", groups);
				setResult(100,intent);
			}
	    	finish();
			// The back key is consumed (true is returned) after doing the same as the top-bar back
			// button.
			super.onKeyDown(keyCode, event);
		} else {
	        flag = super.onKeyDown(keyCode, event);
	    }
		return flag;
	}
}
