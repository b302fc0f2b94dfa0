/*
 * Drives a form for composing and sending a "visual learning" homework message: the subject, a
 * chosen sample, a knowledge point, question and answer text with one optional picture each, a
 * teacher video and the receivers. Form state lives in the VisualSelectTerm trem, which travels to
 * Visual_SchoolList and comes back through the "myClass" extra, so leaving for a sample or video
 * and returning restores the form. Pictures follow a chain of activity results: pick or shoot,
 * then a size check in selectedPicture, then editing in DealPicActivity, then a thumbnail, with
 * isQuestion choosing the slot at each step. The paths in App are shared by both slots. On send,
 * checkSend validates the form, then toSend stores a MessageData and a main-list entry and opens
 * the sent box.
 */
package cn.dallator.xxt2.module.visuallearn.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.broadcast.SystemServiceRingReceiver;
import cn.dallator.xxt2.common.App;
import cn.dallator.xxt2.common.CommonUtils;
import cn.dallator.xxt2.common.Constant;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.comment.biz.CommentBiz;
import cn.dallator.xxt2.module.common.activity.DealPicActivity;
import cn.dallator.xxt2.module.common.activity.ShowPicActivity;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.commonwork.entity.CommonWkListEntity;
import cn.dallator.xxt2.module.group.pojo.result.GroupResult;
import cn.dallator.xxt2.module.info.pojo.result.ClassMemResult;
import cn.dallator.xxt2.module.info.pojo.result.ClassResult;
import cn.dallator.xxt2.module.message.activity.other.AddContactActivity;
import cn.dallator.xxt2.module.message.activity.other.SendBoxActivity;
import cn.dallator.xxt2.module.message.biz.BoxBiz;
import cn.dallator.xxt2.module.message.biz.MainMessageBiz;
import cn.dallator.xxt2.module.message.biz.PublishBiz;
import cn.dallator.xxt2.module.message.entity.MessageData;
import cn.dallator.xxt2.module.message.entity.NotificationContent;
import cn.dallator.xxt2.module.message.entity.XXTEntity;
import cn.dallator.xxt2.module.template.biz.TemplateBiz;
import cn.dallator.xxt2.module.visuallearn.pojo.VisualSelectTerm;
import cn.dallator.xxt2.utils.ActivityManagerCommon;
import cn.dallator.xxt2.utils.CommUtils;
import cn.dallator.xxt2.utils.convert.TimeUtil;
import cn.dallator.xxt2.utils.debug.ToastUtil;
import cn.dallator.xxt2.utils.file.FileUtil;
import cn.dallator.xxt2.utils.image.BitmapUtil;
import cn.dallator.xxt2.utils.log.LogUtil;
import cn.dallator.xxt2.view.view.PhotoDisplayAnimPop;
import cn.dallator.xxt2.view.view.PhotoTypeSelectPop;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**可视化学习
 * 
 * */
public class VisualleanActivity extends BaseActivity implements
		View.OnClickListener, TextWatcher, PhotoTypeSelectPop.OnPhotoSelectListener,
		View.OnFocusChangeListener,SystemServiceRingReceiver.RingReceiverListener {

	/**
	 * Reads stored preferences; initLayout takes the teacher's subject from
	 * "select_teacher_subject" and toSend takes the sender id from "select_identityId".
	 */
	private PreferencesHelper helper;
	private TemplateBiz templateBiz;
	private BoxBiz boxBiz;
	private PublishBiz publishBiz;
	private CommentBiz mBiz;
	private CommonWkListEntity entity;
	/**
	 * Application object that holds the current source image path and the edited target path,
	 * shared by the camera, gallery, editor and removal steps of both picture slots.
	 */
	private App app;
	private Button clickButton;
	/**
	 * subjectName is the text of the chosen subject button; oldSubjectName is the subject restored
	 * from trem, so setSubTitle can tell a re-pick of the saved subject from a change.
	 */
	private String subjectName = "", oldSubjectName = "";
	private MainMessageBiz mainDao = null;
	/**
	 * Entry mode read from the "where" extra, defaulting to 0; only mode 0 loads the passed
	 * receivers, presets the subject and sends the current selection list to the contact picker.
	 */
	private int where = 0;
	private int mSmsMaxCount = 200;   //短信 最大输入的字符数

	/**
	 * Function code 612, used as the sent message's sendType, as the function and drawable id of
	 * the main-list entry and as the key for loading the sent box.
	 */
	private int sendType = 612;
	// 联系人选择相关
	private int selectIndex = 0;
	/**
	 * recevierIds is a joined id string and must be non-empty before checkSend lets a send go
	 * through; recevierNames is shown in contactTv.
	 */
	private String recevierIds, recevierNames = "无";

	private ArrayList<ClassMemResult.Users> selectedStudents;
	private ArrayList<ClassResult.Classgroup> selectedClasses;
	private ArrayList<GroupResult.Customgroup> selectedGroups;
	
	/**
	 * Holds all form state that must outlive this screen; it is replaced wholesale when the
	 * "myClass" extra is present.
	 */
	private VisualSelectTerm trem=new VisualSelectTerm();

	private ActivityManagerCommon managerCommon;
	private MessageData messageData;
	
	/**
	 * Request code 0 used by toSelectContact; onActivityResult treats request 0 with result code 0
	 * as returned receivers.
	 */
	public static final int TO_SELECTCONCAT = 0;
	public static final int NORMAL = 0;   //正常发送
	public static final int TRANSFOM_SEND = 2; 	//转为短信发送	
	
	private Button mathCheckBtn;
	private Button chinaCheckBtn;
	private Button englishCheckBtn;
	private Button otherCheckBtn;
	
	private Button leftButton ,rightButton;
	private TextView titleTv;
	private TextView contactTv;
	private ImageButton addContact;
	
	
	private LinearLayout selectSubject;
	private LinearLayout sample_layout;
	private TextView sample_tv;
	//知识点
	private EditText knowledgePoint_et;
	private TextView teacher_video_tv;
	private LinearLayout teacherVideoLayout;
	
	private EditText question_et;
	private LinearLayout question_picBottom,question_actionLayout;
	private ImageView question_picIv;
	private EditText answer_et;
	private LinearLayout answer_picBottom,answer_actionLayout;
	private ImageView answer_picIv;
	
	/**
	 * Set just before the photo menu opens. Every later step (gallery or camera result, size
	 * check, edit result, thumbnail, preview and removal) uses it to pick the question or answer
	 * slot.
	 */
	private boolean isQuestion;//判断启动的是问题图片，还是答案图片
	
	private Bitmap selectBitmap;
	
	/**
	 * Set after an edit completes and cleared by removePicture; it is a single flag shared by both
	 * slots.
	 */
	private boolean isExistPic;
	
	
	public static final int SELIMG_CALLBACK = 6;
	/**启动拍照*/
	public static final int CAMERA_CALLBACK = 8;
	
	/**删除照片*/
	public static final  int DELETE_PIC=7; 	
	
	/**
	 * question_tempFile and tempFile are the current image paths of the question and answer slots;
	 * newFile is the target path handed to the editor.
	 */
	private String question_tempFile,tempFile,newFile;
	
	private String imageFilePath = "";
	private PhotoTypeSelectPop mPhotoPop;

	/**
	 * Builds the views before initData, because initData writes restored text into them. The photo
	 * menu is created last and reports choices back through onPhotoSelected.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commonwork_visual_learn);
		mainDao = new MainMessageBiz(getApplicationContext());// 消息数据库操作封装
		initView();
		initData();
		mPhotoPop = new PhotoTypeSelectPop(this);
        mPhotoPop.setOnPhotoSelectListener(this);
	}

	private void initView() {

		leftButton = (Button) findViewById(R.id.top_bar_left_btn);
		rightButton = (Button) findViewById(R.id.top_bar_right_btn);
		rightButton.setText("发 送");
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(this);
		titleTv = (TextView) findViewById(R.id.top_bar_titleTv);
		contactTv = (TextView) findViewById(R.id.publish_contactText);
		addContact = (ImageButton) findViewById(R.id.publish_addContact);
		addContact.setOnClickListener(this);
		
		chinaCheckBtn=(Button) findViewById(R.id.visual_chinaCheckButton);
		chinaCheckBtn.setOnClickListener(this);
		
		mathCheckBtn=(Button) findViewById(R.id.visual_mathCheckButton);
		mathCheckBtn.setOnClickListener(this);
		
		englishCheckBtn=(Button) findViewById(R.id.visual_englishCheckButton);
		englishCheckBtn.setOnClickListener(this);
		
		otherCheckBtn=(Button) findViewById(R.id.visual_otherCheckButton);
		otherCheckBtn.setOnClickListener(this);
		
		sample_layout=(LinearLayout) findViewById(R.id.sample_layout);
		sample_layout.setOnClickListener(this);
		
		sample_tv=(TextView) findViewById(R.id.sample_tv);
		
		//知识点
		knowledgePoint_et=(EditText) findViewById(R.id.knowledge_point_et);
		
		question_et=(EditText) findViewById(R.id.question_et);
		question_picBottom = (LinearLayout) findViewById(R.id.question_picBottom);
		question_picBottom.setOnClickListener(this);
		question_actionLayout = (LinearLayout) findViewById(R.id.question_actionBottom);
		question_picIv = (ImageView) findViewById(R.id.question_picIv);
		question_et.setOnFocusChangeListener(this);
		question_et.addTextChangedListener(this);
		
		answer_et=(EditText) findViewById(R.id.answer_et);		
		answer_picBottom = (LinearLayout) findViewById(R.id.answer_picBottom);
		answer_picBottom.setOnClickListener(this);
		answer_actionLayout = (LinearLayout) findViewById(R.id.answer_actionBottom);
		answer_picIv = (ImageView) findViewById(R.id.answer_picIv);
		answer_et.setOnFocusChangeListener(this);
		answer_et.addTextChangedListener(this);
		
		
		
		//教师视频
		teacherVideoLayout=(LinearLayout) findViewById(R.id.teacher_video_layout);
		teacherVideoLayout.setOnClickListener(this);
		teacher_video_tv=(TextView) findViewById(R.id.teacher_video_tv);
	}

	private void initData() {
		// Restores saved form state when the "myClass" extra holds a VisualSelectTerm. Without it,
		// getSerializableExtra yields null, the first getter throws NullPointerException, and the
		// catch starts a fresh term and, for where 0, reads receivers from the intent.
		app = (App) getApplication();
		helper = new PreferencesHelper(this);//数据存储
		boxBiz = new BoxBiz(getApplicationContext());//消息相关数据库操作封装
		publishBiz = new PublishBiz(this); //消息发送处理
		mBiz = new CommentBiz(this);

		Intent getIntent = getIntent();
		where = getIntent.getIntExtra("where", 0);
		entity = (CommonWkListEntity) getIntent.getSerializableExtra("entity");
		try {
			trem = (VisualSelectTerm)getIntent.getSerializableExtra("myClass");
			if(trem.getRecevierIds()!=null){
				recevierIds=trem.getRecevierIds();
			}
			if(trem.getRecevierNames()!=null){
				recevierNames=trem.getRecevierNames();
				contactTv.setText(recevierNames);
			}
			if(trem.getSample_tv()!=null){
				sample_tv.setText(trem.getSample_tv().toString());
			}
			if(trem.getSubjectName()!=null){
				subjectName=trem.getSubjectName();
				oldSubjectName=subjectName;
				// The disabled button marks the selected subject; any subject text other than the
				// three named ones disables the "other" button.
				if(subjectName.equals("语文")){
					chinaCheckBtn.setEnabled(false);
				}else if(subjectName.equals("数学")){
					mathCheckBtn.setEnabled(false);
				}else if(subjectName.equals("英语")){
					englishCheckBtn.setEnabled(false);
				}else{
					otherCheckBtn.setEnabled(false);
				}
			}
			if(trem.getKnowledgePoint_et()!=null){
				knowledgePoint_et.setText(trem.getKnowledgePoint_et().toString());
			}
			if(trem.getQuestion_et()!=null){
				question_et.setText(trem.getQuestion_et().toString());
			}
			if(trem.getAnswer_et()!=null){
				answer_et.setText(trem.getAnswer_et().toString());
			}
			if(trem.getTeacher_video_tv()!=null){
				teacher_video_tv.setText(trem.getTeacher_video_tv().toString());
			}
			
			if(trem.getPic_one_patch()!=null){
				question_tempFile=trem.getPic_one_patch();
			}
			if(trem.getPic_two_patch()!=null){
				tempFile = trem.getPic_two_patch();
			}
			// The restored index makes toSelectContact offer the matching list kind again.
			selectIndex=trem.getSelectIndex();
		}catch(Exception e){
			// 没有传入已保存的数据时重新初始化
			trem=new VisualSelectTerm();
			if(where==0){
				initSelectData(getIntent);
			}
		}
		
		
		titleTv.setText("可视化学习");
		// The two literals differ, so the else branch always runs and mSmsMaxCount ends at 500.
		if ("可视化作业".equals("可视化学习")){
			mSmsMaxCount = 200;
		} else {
			mSmsMaxCount = 500;
		}
	}
	
	/**初始化通讯录 */
	private void initSelectData(Intent getIntent) {
		// selectIndex picks which list the "selectedData" extra fills: 0 classes, 1 students, 2
		// groups. The same index later picks the builder in getCustomSuccess and the list sent
		// back to the picker. Back from the choosers the screen has no entity (the 可视化学习 entry,
		// type 0).
		if (entity == null || entity.type == 0) {
			selectIndex = getIntent.getIntExtra("selectIndex", 0);
			trem.setSelectIndex(selectIndex);
			if (selectIndex == 0) {
				selectedClasses = getIntent.getParcelableArrayListExtra("selectedData");
			} else if (selectIndex == 1) {
				selectedStudents = getIntent.getParcelableArrayListExtra("selectedData");
			} else if (selectIndex == 2) {
				selectedGroups = getIntent.getParcelableArrayListExtra("selectedData");
			}
			getCustomSuccess();
		}
		// Runs for every call, also when the intent carried no receiver data, so a fresh form
		// always gets its default subject and sendType.
		initLayout();
	}
	
	/**
	 * Selects a subject by routing a click on its button through onClick, which then re-enables
	 * all four buttons and applies it; an unknown or empty subject selects nothing.
	 */
	private void setSubject(String subject){
		if (subject.equals("语文")){
			onClick(chinaCheckBtn);
		} else if (subject.equals("数学")){
			onClick(mathCheckBtn);
		} else if (subject.equals("英语")){
			onClick(englishCheckBtn);
		} else if (subject.equals("其他")){
			onClick(otherCheckBtn);
		}
	}

	private void initLayout() {	
		// For where 0 the preference is split on commas and its first entry preselects a subject,
		// e.g. "数学,英语" gives "数学". A value without a comma leaves subjectName as it was, often "",
		// which matches no button.
		sendType = 612;
		if (where == 0) {
			String subject = helper.getString("select_teacher_subject",""); //老师的学科
			if (subject.contains(",")){
				subjectName = subject.split(",")[0];
			}
			setSubject(subjectName);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Subject buttons first re-enable all four so that only the clicked one ends up disabled.
		// The sample and video rows save the form into trem, require a subject, title the next
		// list screen with the subject plus a suffix, and finish this screen, so trem is the only
		// way the form survives.
		switch (v.getId()) {
		case R.id.top_bar_left_btn_s:
			finish();
			break;
		case R.id.top_bar_right_btn:
			toSend();
			break;
		case R.id.publish_addContact://联系人设置
			toSelectContact();
			break;
		
		case R.id.visual_chinaCheckButton:
		case R.id.visual_mathCheckButton:
		case R.id.visual_englishCheckButton:
		case R.id.visual_otherCheckButton:
			chinaCheckBtn.setEnabled(true);
			mathCheckBtn.setEnabled(true);
			englishCheckBtn.setEnabled(true);
			otherCheckBtn.setEnabled(true);
			setSubTitle(v);
			
			break;

		case R.id.sample_layout:
			if(knowledgePoint_et.getText().toString()!=null){
				trem.setKnowledgePoint_et(knowledgePoint_et.getText().toString());
			}
			if(subjectName.equals("")){
				myDisp("请选择科目");
			}else{
				trem.setTermTitle(subjectName+"样例选择");
				setDate();
				gotoActivity(Visual_SchoolList.class, trem);
				finish();
			}
			break;
		//题目上传照片
		case R.id.question_picBottom:
			isQuestion=true;
			showSelectPhotoPop(v);
			break;
		//答案上传照片
		case R.id.answer_picBottom:
			isQuestion=false;
			showSelectPhotoPop(v);
			break;
		case R.id.teacher_video_layout:

			if(knowledgePoint_et.getText().toString()!=null){
				trem.setKnowledgePoint_et(knowledgePoint_et.getText().toString());
			}
			if(subjectName.equals("")){
				myDisp("请选择科目");
			}else{
				trem.setTermTitle(subjectName+"教学视频");
				setDate();
				gotoActivity(Visual_SchoolList.class, trem);
				finish();
			}
			break;
		default:
			break;
		}
	}
	//把数据保存一下
	void setDate(){
			// Only non-blank trimmed text overwrites trem, so a field emptied here keeps its
			// earlier saved value.
			if(knowledgePoint_et.getText().toString().trim().length()>0){
				trem.setKnowledgePoint_et(knowledgePoint_et.getText().toString().trim());
			}
			if(answer_et.getText().toString().trim().length()>0){
				trem.setAnswer_et(answer_et.getText().toString().trim());
			}
			if(question_et.getText().toString().trim().length()>0){
				trem.setQuestion_et(question_et.getText().toString().trim());
			}
	}
	/** 跳转到选择联系人界面 */
	private void toSelectContact() {
		// In mode 0 the currently selected list for selectIndex is sent so the picker can
		// pre-check it, along with enterType 3. Results come back as request 0.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		intent.setClass(this, AddContactActivity.class);
		if (where == 0) {
			if (selectIndex == 0) {
				bundle.putParcelableArrayList("selectList", selectedClasses);
			} else if (selectIndex == 1) {
				bundle.putParcelableArrayList("selectList", selectedStudents);
			} else if (selectIndex == 2) {
				bundle.putParcelableArrayList("selectList", selectedGroups);
			}

			bundle.putInt("enterType", 3);
		}
		bundle.putInt("selectIndex", selectIndex);
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
	}
	// 获取图片
	private void getPicFromSDCard() {
		// Opens the system chooser for any image; the picked Uri arrives in onActivityResult as
		// SELIMG_CALLBACK.
		Intent intent = new Intent();
		intent.setType("image/*");
		// 调用函数直接进行图片选择，所以action设置为GET_CONTENT
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, "选择图片"),
				SELIMG_CALLBACK);
	}
	/** 启动显示照片界面 */
	private void launchShowPhoto() {
		// Previews the picture of the slot picked by isQuestion; result code 5 from request 5
		// means the user deleted it.
		Intent intent = new Intent(this, ShowPicActivity.class);
		if (isQuestion) {
			intent.putExtra("picPath", question_tempFile);
		} else {
			intent.putExtra("picPath", tempFile);
		}
		startActivityForResult(intent, 5);
	}

	/** 选择科目 */
	private void setSubTitle(View v) {
		// Moves the disabled state from the previous button to the clicked one and takes the
		// subject from the button text. When it equals the restored subject, the saved texts are
		// put back; otherwise the sample and video labels are cleared because they belong to the
		// old subject.
		if (clickButton != null) {
			clickButton.setEnabled(true);
		}
		clickButton = (Button) v;
		clickButton.setEnabled(false);
		subjectName = ((Button) v).getText().toString();
		try{
			if (oldSubjectName != null) {
				if (oldSubjectName.equals(subjectName)) {
					if(trem.getTeacher_video_tv()!=null){
						teacher_video_tv.setText(trem.getTeacher_video_tv());
					}
					if(trem.getSample_tv()!=null){
						sample_tv.setText(trem.getSample_tv());
					}
					if(trem.getAnswer_et()!=null){
						answer_et.setText(trem.getAnswer_et());
					}
					if(trem.getQuestion_et()!=null){
						question_et.setText(trem.getQuestion_et());
					}
				} else {
					teacher_video_tv.setText("");
					sample_tv.setText("");
				}
			}
		}catch(Exception e){
			
		}
		trem.setSubjectName(subjectName);
	}

	/** 保存班级/用户/小组信息 */
	private void getCustomSuccess() {
		// PublishBiz joins the selected list for selectIndex into ids at index 0 and names at
		// index 1. Both are stored in trem, and "无" is shown when the names are empty.
		if (selectIndex == 0) {
			String[] infos = publishBiz.buildSelectedClassId(selectedClasses);
			recevierIds = infos[0];
			recevierNames = infos[1];
		} else if (selectIndex == 1) {
			String[] infos = publishBiz.buildStudentId(selectedStudents);
			recevierIds = infos[0];
			recevierNames = infos[1];

		} else if (selectIndex == 2) {
			String[] infos = publishBiz.buildGroupUserId(selectedGroups);
			recevierIds = infos[0];
			recevierNames = infos[1];

		}
		trem.setRecevierIds(recevierIds);
		trem.setRecevierNames(recevierNames);
		if (TextUtils.isEmpty(recevierNames)) {
			contactTv.setText("无");
		} else {
			contactTv.setText(recevierNames);
		}
	}

	/**
	 * 
	 * 方法名称：buildUserId 拼接学生的id和name
	 * @param users
	 * @return String[] data 0:id 1:name
	 */
	public String[] buildUserId(List<ClassMemResult.Users> users) {
		// Joins Sid and Sname with commas and drops the trailing comma, e.g. Sid 11 and 12 give
		// "11,12". A null or empty list returns both entries as null.
		String[] data = new String[2];
		StringBuilder ids = new StringBuilder();
		StringBuilder names = new StringBuilder();

		if (users != null && users.size() > 0) {
			for (ClassMemResult.Users u : users) {
				ids.append(u.Sid).append(",");
				names.append(u.Sname).append(",");
			}
			ids.deleteCharAt(ids.length() - 1);
			names.deleteCharAt(names.length() - 1);

			data[0] = ids.toString();
			data[1] = names.toString();
			return data;
		} else {
			return data;
		}

	}

	/**
	 * 
	 * 方法名称：buildSelectedClassId 拼接班级的id和name
	 * @param classGroups
	 * @return String[] data 0:id 1:name
	 */
	public String[] buildSelectedClassId(List<ClassResult.Classgroup> classGroups) {
		// Same joining for class ids and names, e.g. classes 3 and 5 give "3,5"; the length check
		// guards the comma removal, and a null or empty list returns null entries.
		String[] data = new String[2];
		StringBuilder ids = new StringBuilder();
		StringBuilder names = new StringBuilder();

		if (classGroups != null && classGroups.size() > 0) {
			for (ClassResult.Classgroup c : classGroups) {
				ids.append(c.Classid).append(",");
				names.append(c.Classname).append(",");
			}

			if (ids.length() > 0) {
				ids.deleteCharAt(ids.length() - 1);
				names.deleteCharAt(names.length() - 1);
			}
			data[0] = ids.toString();
			data[1] = names.toString();
			return data;
		} else {
			return data;
		}

	}
	/*-----------------------------获取图片-----------------------------------------------*/
	
	@Override
	public void onPhotoSelected(int type) {
		// Routes the photo menu choice; the slot was already fixed by isQuestion when the menu
		// opened.
		switch (type) {
		case PhotoTypeSelectPop.TYPE_CAMERA:
			getFromCamera();
			break;
		case PhotoTypeSelectPop.TYPE_GALLERY:
			getPicFromSDCard();
			break;
		case PhotoTypeSelectPop.TYPE_PREVIEW:
			launchShowPhoto();
			break;
		default:
			break;
		}
	}
	/** 移除图片 */

	private void removePicture() {
	
		// Resets the chosen slot to the add-picture placeholder at wrap-content size and shows
		// child 1 of its bottom layout again. The App paths are cleared in both branches because
		// they are shared by both slots.
		if (isQuestion) {
			question_tempFile = null;
			app.setImgpath("");
			app.setNewimgpath("");
			isExistPic = false;
			question_picIv.setBackgroundResource(R.drawable.addpic);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			question_picIv.setLayoutParams(params);
			question_picBottom.getChildAt(1).setVisibility(View.VISIBLE);
		} else {
			tempFile = null;
			app.setImgpath("");
			app.setNewimgpath("");
			isExistPic = false;
			answer_picIv.setBackgroundResource(R.drawable.addpic);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			answer_picIv.setLayoutParams(params);
			answer_picBottom.getChildAt(1).setVisibility(View.VISIBLE);
		}
	
		
	}/*-----------------------------------------------------------------------*/
	/**
	 * Result handling by request code: 0 or 66 reload receivers; SELIMG_CALLBACK and
	 * CAMERA_CALLBACK record the source and target paths and start the size check; 5 with result 5
	 * removes a picture; 100 with RESULT_OK takes the edited file from App and shows it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		if (requestCode == TO_SELECTCONCAT && resultCode == 0) {// 选择联系人
			if (data != null) {
				initSelectData(data);
			}
		} else if (requestCode == 20) {
			if (data != null) {
				data.getStringExtra("content");

			}
		} else if (requestCode == 66) {
			if (data != null) {
				initSelectData(data);
			}
		/*-------------------------------返回的图片信息--------------------------------*/	
		} else if (requestCode == SELIMG_CALLBACK) {// 从文件中选择图片
			if (resultCode == RESULT_OK) {
				if (data != null) {
					Uri uri = data.getData();
					getContentResolver();
					// Resolves the picked Uri to a file path. The target becomes the picture
					// folder plus "<millis><extension>.jpg" and is stored in trem, while the slot
					// keeps the source path until editing finishes.
					final String path = CommUtils.getPathFromUri(uri, this);
					if (path != null) {
						String extendName = FileUtil.getExtend(path);
						newFile = Constant.Common.YOUJIAOPIC_PATH+File.separator+ System.currentTimeMillis()+extendName+".jpg";
						app.setNewimgpath(newFile);
						app.setImgpath(path);
						if (isQuestion) {
							question_tempFile=path;
							trem.setPic_one_patch(newFile);
						} else {
							tempFile=path;
							trem.setPic_two_patch(newFile);
						}
						selectedPicture(1);
					} else {
						ToastUtil.showMessage(VisualleanActivity.this,
								"图片获取失败，请尝试其他图片");
					}
				} else {
					ToastUtil.showMessage(VisualleanActivity.this,
							"图片获取失败，请尝试其他图片");
				}
			}
		} else if (requestCode == CAMERA_CALLBACK) {// 从相机中返回
			if (resultCode == RESULT_OK) {
				// Reads back the two paths that getFromCamera stored in App before the capture
				// started.
				imageFilePath = app.getImgpath();
				newFile = app.getNewimgpath();
				if (isQuestion) {
					question_tempFile=imageFilePath;
					trem.setPic_one_patch(newFile);
				} else {
					tempFile=imageFilePath;
					trem.setPic_two_patch(newFile);
				}
				selectedPicture(0);
			}
		} else if (requestCode == 5) {//删除图片
			if (resultCode == 5) {
				if(isQuestion){
					question_picBottom.setTag(null);
				}else{
					answer_picBottom.setTag(null);
				}
				removePicture();
			}
		} else if (requestCode == 100) {// 图片编辑完成
			if (resultCode == RESULT_OK) {
				if (isQuestion) {
					// The slot now points at the editor's output file rather than the original, so
					// later previews and sending use the edited image.
					question_tempFile = app.getNewimgpath();
					showSelectPhotoAnim(question_tempFile);	
				} else {
					tempFile = app.getNewimgpath();
					tempFile = app.getNewimgpath();
					showSelectPhotoAnim(tempFile);
				}
				isExistPic=true;
				setExistPic();
			}
		} 
	}
	/**检查图片大小后启动编辑图片界面**/
	private void selectedPicture(int type){
		// Rejects an empty path or a file over 5 MB, i.e. more than 5 * 1024 * 1024 = 5242880
		// bytes, with a message. Otherwise it passes the source path and App's target path to
		// DealPicActivity, whose result comes back as request 100. The type argument is not read.
		if(isQuestion){
			if (question_tempFile == null
					|| TextUtils.isEmpty(question_tempFile)) {
				myDisp("你选择的照片已经不存在..");
				return;
			}
			File cmaeraPic = new File(question_tempFile);
			long picLength = CommUtils.getFileSize(cmaeraPic);
			long max = 5;// 5M
			if (picLength > max * 1024 * 1024) {
				myDisp("图片大小不能超过" + max + "M,请重新选择..");
				return;
			}
			LogUtil.info("json", "图片大小:" + picLength);
			LogUtil.info("json", "图片文件 :" + question_tempFile);
			LogUtil.info("json", "新图片文件 :" + newFile);
			Intent i = new Intent(this, DealPicActivity.class);
			i.putExtra("picPath", question_tempFile);
			i.putExtra("newFile", app.getNewimgpath());
			startActivityForResult(i, 100);
		} else {
			if (tempFile == null
					|| TextUtils.isEmpty(tempFile)) {
				myDisp("你选择的照片已经不存在..");
				return;
			}
			File cmaeraPic = new File(tempFile);
			long picLength = CommUtils.getFileSize(cmaeraPic);
			long max = 5;// 5M
			if (picLength > max * 1024 * 1024) {
				myDisp("图片大小不能超过" + max + "M,请重新选择..");
				return;
			}
			LogUtil.info("json", "图片大小:" + picLength);
			LogUtil.info("json", "图片文件 :" + tempFile);
			LogUtil.info("json", "新图片文件 :" + newFile);
			Intent i = new Intent(this, DealPicActivity.class);
			i.putExtra("picPath", tempFile);
			i.putExtra("newFile", app.getNewimgpath());
			startActivityForResult(i, 100);
		}
		
	}
	/**设置缩略图**/
	private void setExistPic(){
		// Loads a 65 by 65 thumbnail of the slot's file. When that fails, the slot path, App paths
		// and layout tag are cleared so the slot counts as empty. Otherwise child 0 shows the
		// thumbnail at 65 by 65 with 5 px vertical margins and child 1 is hidden.
		if(isQuestion){
			selectBitmap = BitmapUtil.getImageThumbnail6x6(question_tempFile, 65, 65);
		}else{
			selectBitmap = BitmapUtil.getImageThumbnail6x6(tempFile, 65, 65);
		}
		if (selectBitmap == null) {
			myDisp("您选择的图片不存在");
			if(isQuestion){
				question_tempFile="";
			}else{
				tempFile="";
			}
			app.setImgpath("");
			app.setNewimgpath("");
			if(isQuestion){
				question_picBottom.setTag(null);
			}else{
				answer_picBottom.setTag(null);
			}
		} else {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(65, 65);
			params.topMargin = 5;
			params.bottomMargin = 5;										
			if(isQuestion){
				question_picBottom.getChildAt(0).setLayoutParams(params);
				((ImageView) question_picBottom.getChildAt(0))
						.setBackgroundDrawable(new BitmapDrawable(selectBitmap));						
				question_picBottom.getChildAt(1).setVisibility(View.GONE);
			}else{
				answer_picBottom.getChildAt(0).setLayoutParams(params);
				((ImageView) answer_picBottom.getChildAt(0))
						.setBackgroundDrawable(new BitmapDrawable(selectBitmap));						
				answer_picBottom.getChildAt(1).setVisibility(View.GONE);
			}											

		}
	}
	/**
	 * 从相机获取
	 */
	private void getFromCamera() {
		// 判断存储卡是否可以用，可用进行存储
		String state = Environment.getExternalStorageState();
		// Shooting needs mounted external storage. The camera writes to "<millis>.jpg" and the
		// edit target is "<millis>0.jpg", both in the picture folder; the trailing 0 keeps the two
		// names apart even when both calls return the same millisecond. Both paths go into App
		// before the capture starts.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(
					android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			imageFilePath = Constant.Common.YOUJIAOPIC_PATH
					+ File.separator + System.currentTimeMillis() + ".jpg";
			app.setImgpath(imageFilePath);
			newFile=Constant.Common.YOUJIAOPIC_PATH
					+ File.separator + System.currentTimeMillis() + "0"+".jpg";
			app.setNewimgpath(newFile);
			File imageFile = new File(imageFilePath);
			Uri photoUri = Uri.fromFile(imageFile);

			intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, CAMERA_CALLBACK);
		} else {
			Toast.makeText(this,
					"SD卡不存在,不能进行拍照功能..",
					Toast.LENGTH_SHORT).show();

		}
	}
	
	/**
	 * 显示选择的图片
	 * 
	 * @param path
	 */
	private void showSelectPhotoAnim(String path) {
		// Tags the slot's bottom layout with the shown path, which removal and failed thumbnails
		// reset to null. If the display popup throws, a new target path without the ".jpg" suffix
		// is built and the size check and editing start again for the same file.
		if (isQuestion) {
			question_picBottom.setTag(path);
		} else {
			answer_picBottom.setTag(path);
		}
		try {
			new PhotoDisplayAnimPop(this).show(path);
		} catch (Exception e) {
			String extendName = FileUtil.getExtend(path);
			newFile = Constant.Common.YOUJIAOPIC_PATH
					+ File.separator + System.currentTimeMillis() + extendName;
			app.setNewimgpath(newFile);
			app.setImgpath(path);
			if (isQuestion) {
				question_tempFile = path;
				LogUtil.info("json", "tempFile= " + question_tempFile);
			} else {
				tempFile = path;
				LogUtil.info("json", "tempFile= " + tempFile);
			}
			selectedPicture(1);
		}

	}
	/** 显示选择照片菜单界面 */
	private void showSelectPhotoPop(View v) {
		// Hides the soft keyboard first and passes whether it was shown to the popup.
		boolean flag = CommonUtils.hideInputMethod(this);
		mPhotoPop.show(v, flag);
	}
	
	@Override
	public void onActionClose() {
		
	}
	
	

	@Override
	public void onFocusChange(View arg0, boolean arg1) {
		
		
	}

	@Override
	public void afterTextChanged(Editable arg0) {
		
		
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
		
		
	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		
		
	}
	/**
	 * Dismisses the photo menu so its window does not outlive the activity.
	 */
	@Override
	protected void onDestroy() {
		if (mPhotoPop != null) {
			mPhotoPop.dismiss();
			mPhotoPop = null;
		}
		super.onDestroy();
	}
	
	/*---------------------------消息发送功能-------------------------------------*/
		private void toSend() {

			// Only runs after checkSend passes. The picture field encodes which slots are filled:
			// both give "q&a", question only gives "q*", answer only gives "a$", and none gives
			// null, e.g. "/p/1.jpg*" when only the question has a picture.
			if (checkSend()) {
				String messageId = UUID.randomUUID().toString();
				String msgContent="作业内容："+question_et.getText().toString();
				MessageData m = new MessageData();
				m.functionName = "可视化作业";
				m.selectIndex = selectIndex;
				if((!TextUtils.isEmpty(tempFile))&&(!TextUtils.isEmpty(question_tempFile))){
					m.picPath=question_tempFile+"&"+tempFile;
				}else if ((TextUtils.isEmpty(tempFile))&&(!TextUtils.isEmpty(question_tempFile))) {
					m.picPath=question_tempFile+"*";
				}else if((!TextUtils.isEmpty(tempFile))&&(TextUtils.isEmpty(question_tempFile))){
					m.picPath=tempFile+"$";
				}else{
					m.picPath=null;
				}

				// Records App's last source image path, which is whichever slot was picked or shot
				// most recently.
				m.origiPicPath=app.getImgpath();

				initNotice(m, msgContent,question_tempFile, tempFile,
						subjectName, knowledgePoint_et.getText().toString(), teacher_video_tv.getText().toString(),
						answer_et.getText().toString());
				m.sendType = sendType;
				m.recevierIds = recevierIds;
				m.recevierNames = recevierNames;
				m.readStatus = 1;
				m.Mid = messageId;
				m.date = String.valueOf(new TimeUtil(this).getTime());

				// The message is stored first. A main-list entry under sendType 612 and the sender
				// id follows, and then the sent messages of that type are reloaded so the opened
				// sent box includes this one.
				publishBiz.insertMessagedata(m);

				boolean isExistPicTwo = false;
				// Answer picture presence is worked out from tempFile; question picture presence
				// comes from isExistPic, which is set when an edit completes.
				if (tempFile != null && !TextUtils.isEmpty(tempFile)) {
					isExistPicTwo = true;
				}
				XXTEntity entity = new XXTEntity();
				entity.setClassName(recevierNames);
				
				if (!TextUtils.isEmpty(msgContent)) {
					entity.setContent(msgContent);
				} else if (isExistPic && isExistPicTwo) {
					entity.setContent("两条【图片】消息.");
				} else if (isExistPic && !isExistPicTwo) {
					entity.setContent("一条【图片】消息.");
				} else if (!isExistPic && isExistPicTwo) {
					entity.setContent("一条【图片】消息.");
				}
				
				String identityId = helper.getString("select_identityId", "");
				entity.setFromId(identityId);
				entity.setFunctionId(sendType + "");
				entity.setDrawableId(sendType + "");
				entity.setTime(m.date);
				String showName = getTitleBySendType();
				// Overwrites the receiver names set above, so the main-list entry is titled with
				// the sent-box title.
				entity.setClassName(showName);
				entity.setTop(false);
				entity.setReadableSize(0);
				entity.setuId(identityId);
				entity.setDirection(0);
				entity.setReceverId(recevierIds);
				mainDao.insertSended(entity, sendType + "", identityId, showName);

				// Clears this screen and any sent box on top of the stack before a new sent box
				// opens, so only one remains.
				popPublishActivity();
				List<MessageData> sendedList = boxBiz.getSendedMessagesOfType(sendType + "");
				Intent intent = new Intent(this, SendBoxActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("messageDatas", (Serializable) sendedList);
				intent.putExtras(bundle);
				intent.putExtra("titleName", getTitleBySendType());
				intent.putExtra("action", 0);
				startActivity(intent);
				finish();

			}
		}

		/**
		 * Checks in order: sample chosen, knowledge point filled, question text filled, receivers
		 * selected. Only the first failure is shown, and any failure stops the send.
		 */
		private boolean checkSend() {
			String sample=sample_tv.getText().toString().trim();
			teacher_video_tv.getText().toString().trim();
			String zhishidian=knowledgePoint_et.getText().toString().trim();
			answer_et.getText().toString().trim();
			boolean ret = true;
			String zuoye=question_et.getText().toString().trim();
			if (sample.equals("")) {
				ToastUtil.showMessage(this, "请选择样例");
				ret = false;
			}else if(zhishidian.equals("")){
				ToastUtil.showMessage(this, "请填写知识点");
				ret = false;
			}else if (TextUtils.isEmpty(zuoye)) {
				ToastUtil.showMessage(this, "请填写作业内容");
				ret = false;
			}
			//当联系人接收为空
			else if (TextUtils.isEmpty(recevierIds)) {
				// 没有发送人
				ToastUtil.showMessage(this,getResources().getString(
						R.string.select_relation_first));
				ret = false;
			}
			
			return ret;
		}

		/** 发送成功对界面的影响 */
		private void popPublishActivity() {
			// Removes this activity from the managed stack, then finishes a SendBoxActivity if it
			// is now current; a NullPointerException anywhere in this path is swallowed so sending
			// still continues.
			try {
				managerCommon.popActivity(this);
			
				if (managerCommon.currentActivity() != null
						&& managerCommon.currentActivity().getClass()
								.equals(SendBoxActivity.class)) {
					managerCommon.currentActivity().finish();
				}
			} catch (NullPointerException e) {
			}

		}

	/** 获取标题根据sendType */
	private String getTitleBySendType() {
		// Returns "已发可视化作业" for every sendType.
		String title = "";
		
			title = "已发可视化作业";
		return title;
	}

	/** 初始化通知内容，并封装为消息内容 */
	private void initNotice(MessageData m, String msgContent,String question_tempFile,
			String tempFile, String subject,String knowledgePoint,String teacher_video,
			String answer) {
		// Packs the form into a NotificationContent attached to the message: the knowledge point
		// becomes the title, the question picture path goes to photourl and the answer picture
		// path to photourl2. The picture parameters shadow the fields of the same name.
		NotificationContent nc = new NotificationContent();

		nc.setAnswer(answer);
		nc.setTitle(knowledgePoint);
		nc.setVideoName(teacher_video);
		nc.setSubject(subject);
		nc.setPhotourl(question_tempFile);
		nc.setPhotourl2(tempFile);
		nc.setMsgcontent(msgContent);
		m.setContent(nc);
		}
		
}
