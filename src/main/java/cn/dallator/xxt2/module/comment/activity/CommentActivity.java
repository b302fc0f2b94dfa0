/*
 * Lets the user write and send a school-performance remark about one contact, passed in the "user"
 * intent extra, under one of three tabs: reminder (0), praise (1) or star (2). onCreate builds the
 * views and then asks CommentBiz for the saved templates of function 106. The answer arrives in
 * resolveResultData, which stores the templates and refills the three lists shown as pages of a
 * ScrollPager. Tab taps and finished swipes both go through resetUI, which keeps statu, type, the
 * pager page and the editor draft in step. Tapping a template opens CreateCommentActivity, a long
 * press offers deletion, and the template library returns text that is inserted at the cursor.
 * Sending writes the message to the publish and sent-message stores, opens the sent box and closes
 * this screen.
 */
package cn.dallator.xxt2.module.comment.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dallator.framework.net.exception.NetException;
import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.CommonUtils;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.comment.adapter.CommentAdapter;
import cn.dallator.xxt2.module.comment.biz.CommentBiz;
import cn.dallator.xxt2.module.comment.entity.Comment;
import cn.dallator.xxt2.module.comment.entity.FlagInfo;
import cn.dallator.xxt2.module.comment.entity.SchoolContent;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.contact.pojo.CommonContactGroupBean;
import cn.dallator.xxt2.module.message.activity.other.SendBoxActivity;
import cn.dallator.xxt2.module.message.biz.BoxBiz;
import cn.dallator.xxt2.module.message.biz.MainMessageBiz;
import cn.dallator.xxt2.module.message.biz.PublishBiz;
import cn.dallator.xxt2.module.message.entity.MessageData;
import cn.dallator.xxt2.module.message.entity.XXTEntity;
import cn.dallator.xxt2.module.template.activity.TemplateListActivity;
import cn.dallator.xxt2.module.template.pojo.result.PreTemplateResult;
import cn.dallator.xxt2.module.template.pojo.result.TemplateResult;
import cn.dallator.xxt2.utils.CommUtils;
import cn.dallator.xxt2.utils.convert.StringUtil;
import cn.dallator.xxt2.utils.convert.TimeUtil;
import cn.dallator.xxt2.utils.debug.ToastUtil;
import cn.dallator.xxt2.utils.json.GsonParser;
import cn.dallator.xxt2.utils.log.LogUtil;
import cn.dallator.xxt2.view.view.NotiDialog;
import cn.dallator.xxt2.view.widget.ScrollPager;
import cn.dallator.xxt2.view.widget.ScrollPager.OnScrollListener;
import cn.dallator.xxt2.view.widget.SettingDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CommentActivity extends BaseActivity implements OnClickListener, OnItemClickListener, OnItemLongClickListener, OnScrollListener, TextWatcher {
	/**
	 * Three template lists inflated from one layout; they are pages of mScrollPager rather than
	 * parts of the activity layout.
	 */
	private ListView praiseListView, criticiseListView, starListView;
	private LinearLayout createLayout, LPraise, LCriticize,Lstar,Lstars;
	private ScrollPager mScrollPager;
	private SettingDialog setDialog;
	private LayoutInflater inflater;
	private MainMessageBiz mainDao;	
	private CommonContactGroupBean.Contact user;
	private CommentBiz commentBiz;
	/**
	 * Created on the first update of their list and reused afterwards.
	 */
	private CommentAdapter praiseAdapter, criticiseAdapter,StarAdapter;
	/**
	 * Reloaded from CommentBiz's local store by updateData, updateAllData and resolveResultData;
	 * item clicks index into the one matching type.
	 */
	private List<Comment> praiseList, criticiseList,starList;
	private Button mSaveTemplate, mTemplateLib, mBtnClear;
	
	private PublishBiz publishBiz;
	
	private EditText mContentEt;
	private ArrayList<Button> mBtns = new ArrayList<Button>(2);
	/**
	 * Button last disabled by changeView, so the next call can re-enable it.
	 */
	private View mButtonTmp;
	private TextView titleTv;
	private ImageView mTypeImg;
	/**
	 * Template type used for saving, the template library, item lookups and updateData; resetUI
	 * sets it to the tab index, and its starting value 1 matches statu.
	 */
	private int type = 1;
	/**
	 * Replaced by the stored preference in initData; saveTemplate, afterTextChanged and doSend all
	 * check against it.
	 */
	private int mSmsMaxCount = 500;
	private PreferencesHelper mHelper;
	/**
	 * doSend clears it while toSend runs and sets it back afterwards.
	 */
	private boolean sendlock = true;
	/**
	 * Editor drafts restored by resetUI when a tab comes back; both start empty.
	 */
	private String t_praise = "";
	private String t_criticize = "";
	/**
	 * Index of the shown tab (0 reminder, 1 praise, 2 star); starting at 1 makes the pager open on
	 * the praise page.
	 */
	private int statu = 1;
	private RelativeLayout RLEdit;
	private ImageView starImg01,starImg02,starImg03,starImg04,starImg05;
	/**
	 * Star rating from 1 to 5 set by selectorStar; it stays 0 until a star is tapped, so a star
	 * remark sent without a tap ends in " : 0颗星".
	 */
	private int starCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		// initView must run first, because initData writes into titleTv and mBtnClear, which it
		// looks up.
		initView();
		initData();
	}
	/** 初始化相关组件 */
	public void initView() {
		inflater = LayoutInflater.from(this);
		createLayout = (LinearLayout) findViewById(R.id.comment_createlayout);
		// Inflated with no parent because initScrollPager adds them to the pager as its pages.
		praiseListView = (ListView) inflater.inflate(
				R.layout.comment_listview, null);
		criticiseListView = (ListView) inflater.inflate(
				R.layout.comment_listview, null);
		starListView = (ListView) inflater.inflate(
				R.layout.comment_listview, null);
		
		titleTv = (TextView) findViewById(R.id.top_bar_titleTv);		
		// All three lists share this activity's handlers, which pick the backing list by type
		// rather than by which view was touched.
		praiseListView.setOnItemLongClickListener(this);
		criticiseListView.setOnItemLongClickListener(this);
		starListView.setOnItemLongClickListener(this);
		praiseListView.setOnItemClickListener(this);
		criticiseListView.setOnItemClickListener(this);
		starListView.setOnItemClickListener(this);
		mContentEt = (EditText) findViewById(R.id.activity_comment_et);
		mContentEt.addTextChangedListener(this);
		mBtnClear = (Button) findViewById(R.id.activity_comment_clear);
		mBtnClear.setOnClickListener(this);
		mSaveTemplate = (Button) findViewById(R.id.save_template);
		mSaveTemplate.setOnClickListener(this);
		mTemplateLib = (Button) findViewById(R.id.template_lib);
		mTemplateLib.setOnClickListener(this);
		
		LPraise = (LinearLayout) findViewById(R.id.comment_praise_layout);
		LPraise.setOnClickListener(this);
		LCriticize = (LinearLayout) findViewById(R.id.comment_criticize_layout);
		LCriticize.setOnClickListener(this);
		Lstar = (LinearLayout) findViewById(R.id.comment_star_layout);
		Lstar.setOnClickListener(this);
		Lstars = (LinearLayout) findViewById(R.id.comment_star_layouts);
		// The star rating row only shows on the star tab; resetUI toggles it.
		Lstars.setVisibility(View.GONE);
		
		//选择星标等级
		starImg01 = (ImageView) findViewById(R.id.star_iv_01);
		starImg02 = (ImageView) findViewById(R.id.star_iv_02);
		starImg03 = (ImageView) findViewById(R.id.star_iv_03);
		starImg04 = (ImageView) findViewById(R.id.star_iv_04);
		starImg05 = (ImageView) findViewById(R.id.star_iv_05);
		starImg01.setOnClickListener(this);
		starImg02.setOnClickListener(this);
		starImg03.setOnClickListener(this);
		starImg04.setOnClickListener(this);
		starImg05.setOnClickListener(this);
		
		
		//编辑的布局
		RLEdit = (RelativeLayout) findViewById(R.id.comment_edit_layout);
		mTypeImg = (ImageView) findViewById(R.id.comment_img);
		// The top bar's right button reads "发 送" and triggers onRightTextButtonClick, which sends.
		showRightTextButton();
		setRightTextButton("发 送");
		// Runs last because it adds the three lists inflated above.
		initScrollPager();
	}
	/** 初始化滑动控件 */
	private void initScrollPager() {
		// 初始化滑动控件
		mScrollPager=(ScrollPager) findViewById(R.id.add_centerLayout);
		// Scroll callbacks come back to onScroll and onViewScrollFinished below.
		mScrollPager.setOnScrollListener(this);
		mScrollPager.setInsensitive();
		
		// The pager holds the three template lists, each at the page index of its type (0
		// reminder, 1 praise, 2 star), and opens on the current tab.
		mScrollPager.addView(criticiseListView);
		mScrollPager.addView(praiseListView);
		mScrollPager.addView(starListView);
		mScrollPager.scrollToPage(statu);
	}

	/**
	 * Pairs a pager page with a template type; changeView reads it back from a button's tag.
	 */
	private static class Holder{
		int pageIdx;
		int type;
	}
	
	private Holder initHolder(int pageIdx ,int type){
		Holder holder=new Holder();
		holder.pageIdx = pageIdx;
		holder.type = type;
		return holder;
	}

	/** 初始化数据 */
	@SuppressWarnings("deprecation")
	public void initData() {
		// The screen needs this extra: user feeds the title here and the receiver fields in
		// toSend, so a missing extra makes the setText call below throw a NullPointerException.
		user = (CommonContactGroupBean.Contact) getIntent().getSerializableExtra("user");
		commentBiz = new CommentBiz(this);
		publishBiz =new PublishBiz(this);
		mainDao = new MainMessageBiz(getApplicationContext());
		titleTv.setText(user.aname);

		mHelper = new PreferencesHelper(this);
		// The stored limit replaces the default of 500 before any text is counted.
		mSmsMaxCount = mHelper.getSmsWordCount();
		
		mBtnClear.setText("清除");
		// The teacher's own templates fill the three lists (resolveResultData).
		commentBiz.getCommentList("0", "", "", "106", this, false, true, StringUtil.getType(106));
	}

	/** 更新表扬列表 */
	public void updatePraiseList() {
		// The first call attaches a new adapter; later calls hand it the fresh list and notify it
		// so the ListView redraws.
		if (praiseAdapter == null) {
			praiseAdapter = new CommentAdapter(this, praiseList);
			praiseListView.setAdapter(praiseAdapter);
		} else {
			praiseAdapter.setList(praiseList);
			praiseAdapter.notifyDataSetChanged();
		}
	}

	/** 更新提醒列表 */
	public void updateCriticiseList() {
		// Same lazy pattern as updatePraiseList, for the reminder list.
		if (criticiseAdapter == null) {
			criticiseAdapter = new CommentAdapter(this, criticiseList);
			criticiseListView.setAdapter(criticiseAdapter);
		} else {
			criticiseAdapter.setList(criticiseList);
			criticiseAdapter.notifyDataSetChanged();
		}
	}
	
	/** 更新星标评语列表 */
	public void updateStarList() {
		// Same lazy pattern as updatePraiseList, for the star list.
		if (StarAdapter == null) {
			StarAdapter = new CommentAdapter(this, starList);
			starListView.setAdapter(StarAdapter);
		} else {
			StarAdapter.setList(starList);
			StarAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Tab taps only call resetUI for a different tab, which resetUI's draft saving relies on; star
	 * images 1 to 5 pass positions 0 to 4 to selectorStar.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.comment_praise_layout: 
			if(statu != 1){
				resetUI(1);
			}
			break;

		case R.id.comment_criticize_layout: 
			if(statu != 0){
				resetUI(0);
			}
			break;
		case R.id.comment_star_layout: 
			if(statu != 2){
				resetUI(2);
			}
			break;
		case R.id.save_template:
			saveTemplate();
			break;
		case R.id.template_lib:
			toTemlateActivity();
			break;
		case R.id.star_iv_01://选择星标等级
			selectorStar(0);
			break;
		case R.id.star_iv_02:
			selectorStar(1);
			break;
		case R.id.star_iv_03:
			selectorStar(2);
			break;
		case R.id.star_iv_04:
			selectorStar(3);
			break;
		case R.id.star_iv_05:
			selectorStar(4);
			break;
		case R.id.activity_comment_clear:
			clearContent();
			break;
		default:
			break;
		}
	}
	/**
	 * Switches to tab flag: saves the draft of the tab left, restores the draft of the new one,
	 * highlights its header, animates the edit area in, then aligns type and the pager.
	 */
	private void resetUI(final int flag) {
		// The old tab is read before statu changes, so the text goes into the draft of the tab
		// being left; leaving reminder for praise stores the editor text in t_criticize and loads
		// t_praise.
		int prev = statu;
		statu = flag;
		String t = mContentEt.getText().toString();
		// The editor text is kept as the draft of the tab left; the praise and star tabs share
		// t_praise. resetUI is never called for the tab already shown.
		if (prev == 0) {
			t_criticize = t;
		} else {
			t_praise = t;
		}
		switch (flag) {
		case 0://提醒
			Lstars.setVisibility(View.GONE);
			// The reminder draft comes back.
			mContentEt.setText(t_criticize);
			if (t_criticize != null && t_criticize.length() > 0) {
				// Puts the cursor after the restored draft so typing continues at its end.
				mContentEt.setSelection(t_criticize.length());
			}

			// Only the chosen tab's header gets the pressed background.
			LPraise.setBackgroundResource(R.drawable.pingjie_normal);
			LCriticize.setBackgroundResource(R.drawable.pingjie_press);
			Lstar.setBackgroundResource(R.drawable.pingjie_normal);
			Animation animationLeft = AnimationUtils.loadAnimation(this,
					R.anim.push_left_in);
			// The hint image is swapped when the slide-in starts; it is only visible while the
			// editor is empty (see afterTextChanged).
			RLEdit.setAnimation(animationLeft);

			animationLeft.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					mTypeImg.setImageResource(R.drawable.exp_bg_text_criticize);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});

			break;
		case 1://表扬
			Lstars.setVisibility(View.GONE);
			mContentEt.setText(t_praise);
			if (t_praise != null && t_praise.length() > 0) {
				mContentEt.setSelection(t_praise.length());
			}

			LPraise.setBackgroundResource(R.drawable.pingjie_press);
			LCriticize.setBackgroundResource(R.drawable.pingjie_normal);
			Lstar.setBackgroundResource(R.drawable.pingjie_normal);
			Animation animationRight = AnimationUtils.loadAnimation(this,R.anim.push_right_in);
			RLEdit.setAnimation(animationRight);

			animationRight.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					mTypeImg.setImageResource(R.drawable.exp_bg_text_praise);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
			break;
		case 2://星标
			// Unlike the other two tabs, the star tab shows the rating row; it restores the same
			// draft as praise.
			Lstars.setVisibility(View.VISIBLE);
			mContentEt.setText(t_praise);
			if (t_praise != null && t_praise.length() > 0) {
				mContentEt.setSelection(t_praise.length());
			}
			LPraise.setBackgroundResource(R.drawable.pingjie_normal);
			LCriticize.setBackgroundResource(R.drawable.pingjie_normal);
			Lstar.setBackgroundResource(R.drawable.pingjie_press);
			Animation animationCenter = AnimationUtils.loadAnimation(this,
					R.anim.push_right_in);
			RLEdit.setAnimation(animationCenter);
			animationCenter.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					mTypeImg.setImageResource(R.drawable.exp_bg_text_star);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
			break;
		}
		// type follows the tab so saving, item taps and reloads act on that tab's list; after a
		// swipe the pager is already on this page.
		type = flag;
		mScrollPager.setCurrentPage(flag);
	}

	/** 跳转到模版列表 */
	private void toTemlateActivity() {
		// Opens the template library for function 106 and the current type; request code 20 makes
		// onActivityResult insert the chosen text at the cursor.
		Bundle b = new Bundle();
		b.putInt("function_id", 106);
		b.putInt("type", type);
		Intent intent = new Intent(this, TemplateListActivity.class);
		intent.putExtras(b);
		startActivityForResult(intent, 20);
	}

	/** 保存模版 */
	private void saveTemplate() {
		String content = mContentEt.getText().toString().trim();	
		// Counted with CommUtils.getWordCount, the same measure afterTextChanged and doSend use
		// against mSmsMaxCount.
		int count = CommUtils.getWordCount(content);
		if (TextUtils.isEmpty(content)) {
			ToastUtil.showMessage(this, "评语不能为空.");
			return;
		}
		if(count > mSmsMaxCount){
			ToastUtil.showMessage(this, "评语长度超过了最大限制");
			return;
		}
		// Duplicate check: each stored template of this type holds JSON whose comment field is
		// compared exactly with the trimmed text.
		List<Comment> list = commentBiz.getComment(type);
		boolean exist = false;
		for (Comment str : list) {
			SchoolContent con = GsonParser.getInstance().JsonToSchoolContent(str.Content);
			String value = con.getComment();
			if (value.equals(content)) {
				exist = true;
				break;
			}
		}
		if (!exist) {
			// Passes this activity as the receiver; the TemplateResult branch of resolveResultData
			// adds the template to the local store and list.
			commentBiz.addComment(this, content, type, true, false);
		} else {
			ToastUtil.showMessage(this, "该模板已经存在");
		}
	}
	/** 清除评语 */
	private void clearContent(){	
		// Whitespace-only text counts as empty, so no confirmation dialog is shown for it.
		String content = mContentEt.getText().toString().trim();	
		if(TextUtils.isEmpty(content)){
			return;
		}
		final NotiDialog dlg = new NotiDialog(this);
		dlg.show();
		dlg.setContentStr("确定要清除所写内容吗?");
		dlg.setPositiveListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
					mContentEt.setText("");					
			}
		}).setNegativeListener(null);// 使用默认的	
	}
	
	/** 滑动控件切换按钮事件 */
	private void changeView(View view) {
		// Restores the previous button to gray 16sp and enabled, marks the tapped one black 18sp
		// and disabled, then takes type and page from its Holder tag; the view must be a Button
		// carrying a Holder.
		if (mButtonTmp != null) {
			mButtonTmp.setEnabled(true);
			setClickEnable((Button)mButtonTmp);
		}
		view.setEnabled(false);
		setClickUnable((Button)view);
		mButtonTmp = view;
		Holder h = (Holder) view.getTag();
		type = h.type;
		mScrollPager.setCurrentPage(h.pageIdx);
	}

	/** 新建评论 */
	@SuppressWarnings("unused")
	private void toCreateNewComment() {
		// Request code 1 makes onActivityResult reload the current list on return; action 0 is
		// sent with the type.
		Intent intent = new Intent(this, CreateCommentActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("action", 0);
		Bundle bundle = new Bundle();
		bundle.putSerializable("user", user);
		intent.putExtras(bundle);
		startActivityForResult(intent, 1);
	}
	
	/**
	 * pos indexes the list of the current type, which matches the page shown because swipes and
	 * tab taps both keep type in step.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		Comment comment = null;
		if (type == 1) {
			comment = praiseList.get(pos);
		} else if (type == 0) {
			comment = criticiseList.get(pos);
		} else {
			comment = starList.get(pos);
		}
		// Opens the editor screen with action 2 and the tapped template; started without a result,
		// so nothing reloads on return.
		Intent i = new Intent(this, CreateCommentActivity.class);
		Bundle b = new Bundle();
		i.putExtra("type", type);
		b.putInt("action", 2);
		b.putSerializable("user", user);
		b.putSerializable("comment", comment);
		i.putExtras(b);
		startActivity(i);

	}

	/**
	 * Code 1 comes from the create screen and reloads the current list; code 20 comes from the
	 * template library.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			updateData();
		} else if(requestCode == 20){
			// No data means the library closed without a choice.
			if(data == null){
				return;
			}
			String content = data.getStringExtra("content");
			
			// The template text goes in at the selection start, so selected text stays and the
			// template lands before it.
			int index = mContentEt.getSelectionStart();
			Editable editable = mContentEt.getText();
			editable.insert(index,content);			
		}
	}

	/**
	 * Reloads just the list for the current type; any type other than 0 or 1 falls to the star
	 * list.
	 */
	private void updateData() {
		if (type == 1) {
			praiseList = commentBiz.getPraiseComment();
			updatePraiseList();
		} else if (type == 0) {
			criticiseList = commentBiz.getCriticiseComment();
			updateCriticiseList();
		} else {
			starList = commentBiz.getComment(Comment.TYPE_STAR);
			updateStarList();
		}
	}
	
	/**
	 * Reloads all three lists from the local store, used after a delete and when the network fails
	 * so stored templates still show.
	 */
	private void updateAllData(){
		praiseList = commentBiz.getPraiseComment();
		updatePraiseList();
		criticiseList = commentBiz.getCriticiseComment();
		updateCriticiseList();
		starList = commentBiz.getComment(Comment.TYPE_STAR);
		updateStarList();
	}


	/**
	 * Callback for CommentBiz requests made with this activity.
	 */
	@Override
	public void resolveResultData(IResult data) {
		// Server templates are stored only when the answer has some, and the three lists then
		// reload from the local store, so an empty answer still shows templates saved earlier.
		if(data instanceof PreTemplateResult){
			PreTemplateResult  gr = (PreTemplateResult) data;
			List<Comment> list = gr.Templates;
			if(list!=null && list.size() > 0){
				commentBiz.insertNewDatas(list);
			}
			praiseList = commentBiz.getPraiseComment();
			updatePraiseList();

			criticiseList = commentBiz.getCriticiseComment();
			updateCriticiseList();
			
			starList = commentBiz.getComment(Comment.TYPE_STAR);
			updateStarList();
			
		}else if(data instanceof TemplateResult){
			TemplateResult tr = (TemplateResult) data;
			// The tag decides the case: a FlagInfo carries the deleted template for the local
			// delete, otherwise it is the SchoolContent that was added; a nonzero Result changes
			// nothing.
			if(tr.Result == 0 && tr.getTag() instanceof FlagInfo){ // 删除成功
				commentBiz.deleteComment(((FlagInfo) tr.getTag()).object);
				commentBiz.deleteCacheTemplate("0", "", "", "106", this, StringUtil.getType(106));
				updateAllData();
			}else if(tr.Result == 0){ // 成功
				// The new local template takes its text from the SchoolContent, the current type
				// and the server's Templateid, and only the current type's list is reloaded.
				SchoolContent sb = (SchoolContent) tr.getTag();
				Comment comment = new Comment();
				comment.Content = sb.toString();
				comment.type = type;
				comment.Templateid = tr.Templateid;
				LogUtil.info("json", "content= " + comment.Content + " type= " + comment.type);
				comment.initCommentStr();
				commentBiz.insertNewData(comment);
				updateData();
				commentBiz.deleteCacheTemplate("0", "", "", String.valueOf(106),
						this, StringUtil.getType(106));
				ToastUtil.showMessage(this, "添加评语成功");
			}
		}
	}

	/**
	 * Finds the template the same way as onItemClick and offers a one-entry dialog to delete it.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos,
			long id) {
		Comment comment = null;
		if (type == 1) {
			comment = praiseList.get(pos);
		} else if (type == 0) {
			comment = criticiseList.get(pos);
		} else {
			comment = starList.get(pos);
		}
		String[] item = {"删除此评语"};
		setDialog = new SettingDialog(this, "评价", item, new DialogClick(comment));
		setDialog.show();
		// Returning true consumes the long press, so onItemClick does not also open the editor.
		return true;
	}  

	/** 编辑事件 */
	@SuppressWarnings("unused")
	private void editComment(Comment comment) {
		setDialog.dismiss();
	}

	/** 删除事件 */
	private void deleteComment(Comment comment) {
		// Only asks the server to delete by Templateid; the local copy is removed when
		// resolveResultData gets a successful answer.
		setDialog.dismiss();
		commentBiz.deleteComment(this, comment.Templateid);
	}

	/**
	 * Keeps the long-pressed template, so the dialog's choice acts on that item; entry 0 deletes
	 * it.
	 */
	private class DialogClick implements OnItemClickListener {
		private Comment comment;

		public DialogClick(Comment comment) {
			this.comment = comment;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			switch (pos) {
			case 0:
				deleteComment(comment);
				break;
			default:
				break;
			}
		}

	}

	@Override
	public void onScroll(int currentScrollPage) {		
	}


	@Override
	public void onViewScrollFinished(int currentScrollPage) {
		// A swipe to another list selects its tab, so taps pick from the list shown.
		if (currentScrollPage != statu) {
			resetUI(currentScrollPage);
		}
	}
	
	/**
	 * On a timeout or network error the lists are still filled from the local store.
	 */
	@Override
	public void onTimeout(Object action, int timeout) {
		ToastUtil.showMessage(this, "网络繁忙,请稍后重试.");
		updateAllData();
	}

	@Override
	public void onNetExceptionOccur(NetException ne) {
		ToastUtil.showMessage(this, "网络繁忙,请稍后重试.");
		updateAllData();
	}
	
	/**
	 * Marks a selector button as chosen; setClickEnable undoes it.
	 */
	private void setClickUnable(Button b){
		b.setTextColor(Color.BLACK);
		b.setTextSize(18);
		b.setEnabled(false);
	}
	
	private void setClickEnable(Button b){
		b.setTextColor(this.getResources().getColor(R.color.comm_content_gray));
		b.setTextSize(16);
		b.setEnabled(true);
	}


	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}


	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}


	/**
	 * Keeps the hint image, clear button label and length warning in step with the editor.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		String content = mContentEt.getText().toString();		
		int len = CommUtils.getWordCount(content);
		// Empty text shows the hint image and a plain "清除"; otherwise the label carries the count,
		// as "清除(12)" for 12 counted characters.
		if(len == 0){
			 mTypeImg.setVisibility(View.VISIBLE);
			 mBtnClear.setBackgroundResource(R.drawable.crowd_bg2_selector);
			 mBtnClear.setText("清除");
		}else{
			mTypeImg.setVisibility(View.GONE);
			mBtnClear.setBackgroundResource(R.drawable.publish_tempright_selector);
			mBtnClear.setText("清除(" + len+ ")");
			
			// The flag makes the warning fire once per crossing: with a limit of 500, reaching 501
			// shows it and clears the flag, 502 stays silent, and dropping back to 500 or fewer
			// arms it again.
			if (len <= mSmsMaxCount) {
				isupdatetext = true;
			} else if (isupdatetext && len > mSmsMaxCount) {
				isupdatetext = false;
				ToastUtil.showToast(this, "您输入的字符数已经超过了" + mSmsMaxCount + "个");
			}
		}
		
	}
	/**
	 * True while the length is within mSmsMaxCount, or before the over-limit warning has been
	 * shown.
	 */
	private boolean isupdatetext = true;
	
	@Override
	protected void onRightTextButtonClick(Button button) {
		doSend();
	}
	
	
	/**
	 * Checks the length first, then emptiness, then sendlock, before sending as function 106.
	 */
	private void doSend(){
		String content = mContentEt.getText().toString().trim();
		int len = CommUtils.getWordCount(mContentEt.getText().toString().trim());
		if(len > mSmsMaxCount){
			ToastUtil.showToast(this, "您发送的内容字数超过了最大允许的个数");
		}else if(CommonUtils.isEmpty(content)){
			ToastUtil.showMessage(this, "评论不能为空.");
		}else if(sendlock){
			sendlock = false;
			toSend(106);
			sendlock = true;
		}
	}
	
	/**
	 * Builds one sent message to the single user, stores it twice (publish table and main message
	 * list), then opens the sent box for this function and closes this screen.
	 */
	private void toSend(int functionSubId) {
		String comment = mContentEt.getText().toString().trim();
		// A random UUID is the message id; the TimeUtil time is the date shared by both stored
		// records.
		String mid = UUID.randomUUID().toString();
		MessageData data = new MessageData();
		data.sendType = functionSubId;
		data.functionName = "在校表现";
		long time = new TimeUtil(this).getTime();
		data.date = String.valueOf(time);
		data.Mid = mid;
		data.readStatus = 1;
		data.recevierIds = user.sid;
		data.recevierNames = user.aname;

		String comm = "";
		SchoolContent con = new SchoolContent();		
		System.out.println("发送的内容=" + comment + "type=" + type);
		// Reminder and praise send the text as typed; the star tab appends the rating, so "Good"
		// with 3 stars becomes "Good : 3颗星", and setResult records the type.
		if(statu == 1 || statu == 0){
			comm = comment;
		}else{			
			comm = comment + " : "+starCount+"颗星";
		}
		con.setComment(comm);
		con.setResult(type);
		data.setContent(con);
		// 插入公共的发送表
		publishBiz.insertMessagedata(data);
		// The main-list entry keeps the plain text without the star suffix, and its sender comes
		// from the "select_identityId" preference, defaulting to empty.
		XXTEntity xxt = new XXTEntity();
		String classname = getResources().getString(R.string.sended_remark);
		xxt.setClassName(classname);
		xxt.setContent(comment);
		String uId = mHelper.getString("select_identityId", "");
		xxt.setFromId(uId);
		xxt.setFunctionId(functionSubId + "");
		xxt.setDrawableId(functionSubId + "");
		xxt.setTime(data.date);
		xxt.setTop(false);
		xxt.setReadableSize(0);
		xxt.setuId(uId);
		xxt.setDirection(0);
		xxt.setReceverId(user.sid);
		mainDao.insertSended(xxt, String.valueOf(functionSubId), uId, classname);

		BoxBiz boxBiz = new BoxBiz(getApplicationContext());

		// All sent messages of this function are passed to SendBoxActivity, and finish keeps the
		// back button from returning here.
		List<MessageData> list = boxBiz.getSendedMessagesOfType(String
				.valueOf(functionSubId));
		Intent intent = new Intent(this, SendBoxActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("messageDatas", (Serializable) list);
		intent.putExtras(bundle);
		intent.putExtra("titleName", "已发在校表现");
		intent.putExtra("action", 0);
		startActivityForResult(intent, 1);
		finish();
	}
	/**
	 * Hides the keyboard before the base class handles the back icon.
	 */
	@Override
	protected void onLeftIconButtonClick(Button button) {
		CommUtils.hintKb(this, mContentEt);
		super.onLeftIconButtonClick(button);
	}
	
	/**
	 * Fills stars 1 to position+1 and shows the rest empty; tapping the third star gives position
	 * 2 and a starCount of 3.
	 */
	private void selectorStar(int position){
		if(position == 0){
			starImg01.setImageResource(R.drawable.mark_icon_star);
			starImg02.setImageResource(R.drawable.mark_icon_starbg2);
			starImg03.setImageResource(R.drawable.mark_icon_starbg2);
			starImg04.setImageResource(R.drawable.mark_icon_starbg2);
			starImg05.setImageResource(R.drawable.mark_icon_starbg2);
		}else if(position == 1){
			starImg01.setImageResource(R.drawable.mark_icon_star);
			starImg02.setImageResource(R.drawable.mark_icon_star);
			starImg03.setImageResource(R.drawable.mark_icon_starbg2);
			starImg04.setImageResource(R.drawable.mark_icon_starbg2);
			starImg05.setImageResource(R.drawable.mark_icon_starbg2);
		}else if(position == 2){
			starImg01.setImageResource(R.drawable.mark_icon_star);
			starImg02.setImageResource(R.drawable.mark_icon_star);
			starImg03.setImageResource(R.drawable.mark_icon_star);
			starImg04.setImageResource(R.drawable.mark_icon_starbg2);
			starImg05.setImageResource(R.drawable.mark_icon_starbg2);
		}else if(position == 3){
			starImg01.setImageResource(R.drawable.mark_icon_star);
			starImg02.setImageResource(R.drawable.mark_icon_star);
			starImg03.setImageResource(R.drawable.mark_icon_star);
			starImg04.setImageResource(R.drawable.mark_icon_star);
			starImg05.setImageResource(R.drawable.mark_icon_starbg2);
		}else if(position == 4){
			starImg01.setImageResource(R.drawable.mark_icon_star);
			starImg02.setImageResource(R.drawable.mark_icon_star);
			starImg03.setImageResource(R.drawable.mark_icon_star);
			starImg04.setImageResource(R.drawable.mark_icon_star);
			starImg05.setImageResource(R.drawable.mark_icon_star);
		}
		starCount = position + 1;
	}
}
