/*
 * Builds and sends a meeting notice: the user picks a meeting time, fills in place, topic and
 * body, chooses recipients and may attach one picture. onCreate binds the views and reads the
 * launch intent, which carries either a fresh recipient selection (initSelectData) or an earlier
 * MessageData to edit and send again (initAgain). A picture comes from the camera or gallery, then
 * passes through DealPicActivity under request code 100, with its source and processed paths kept
 * both in fields and on the App object. Sending joins the four fields into one text and stores it
 * through PublishBiz and MainMessageBiz. It then opens SendBoxActivity with all sent messages of
 * the same type and finishes.
 */
package cn.dallator.xxt2.module.message.activity.officer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dallator.framework.net.exception.NetException;
import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.App;
import cn.dallator.xxt2.common.CommonUtils;
import cn.dallator.xxt2.common.Constant;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.common.activity.DealPicActivity;
import cn.dallator.xxt2.module.common.activity.ShowPicActivity;
import cn.dallator.xxt2.module.common.dialog.DateTimePickDialogUtil;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.commonwork.entity.CommonWkListEntity;
import cn.dallator.xxt2.module.group.pojo.result.GroupResult;
import cn.dallator.xxt2.module.info.pojo.result.ClassMemResult;
import cn.dallator.xxt2.module.info.pojo.result.ClassResult;
import cn.dallator.xxt2.module.info.pojo.result.TeacherResult;
import cn.dallator.xxt2.module.message.activity.other.SendBoxActivity;
import cn.dallator.xxt2.module.message.biz.BoxBiz;
import cn.dallator.xxt2.module.message.biz.MainMessageBiz;
import cn.dallator.xxt2.module.message.biz.PublishBiz;
import cn.dallator.xxt2.module.message.entity.Meeting;
import cn.dallator.xxt2.module.message.entity.MeetingContent;
import cn.dallator.xxt2.module.message.entity.MessageData;
import cn.dallator.xxt2.module.message.entity.NotificationContent;
import cn.dallator.xxt2.module.message.entity.XXTEntity;
import cn.dallator.xxt2.utils.ActivityManagerCommon;
import cn.dallator.xxt2.utils.CommUtils;
import cn.dallator.xxt2.utils.convert.TimeUtil;
import cn.dallator.xxt2.utils.debug.ToastUtil;
import cn.dallator.xxt2.utils.file.FileUtil;
import cn.dallator.xxt2.utils.image.BitmapUtil;
import cn.dallator.xxt2.utils.log.LogUtil;
import cn.dallator.xxt2.view.view.NotiDialog;
import cn.dallator.xxt2.view.view.PhotoDisplayAnimPop;
import cn.dallator.xxt2.view.view.PhotoTypeSelectPop;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 班干部  会议通知 界面
 */
public class O_MeetingActivity extends BaseActivity   implements View.OnClickListener,TextWatcher,PhotoTypeSelectPop.OnPhotoSelectListener, View.OnFocusChangeListener{
    /**
     * Supplies the screen title and the character limit. On the re-edit path it is replaced by a
     * fresh entity named after the stored message's function name.
     */
    private CommonWkListEntity entity;
    // layout
    private EditText titleEt, contentEt,placeEt;
    private TextView titleTv,meetingTv;
    private Button clear,leftButton,rightButton;
    private ImageButton addContact;
    private TextView contactTv;
    private LinearLayout picBottom, actionLayout;
    private RelativeLayout meetingDateLayout;
    
    
    private ImageView picIv;
    /**
     * Thumbnail decoded by setExistPic. isExistPic only selects a picture-only fallback text when
     * the main-screen entry is built.
     */
    private Bitmap selectBitmap;
    private boolean isExistPic;
    private MessageData messageData;

    private App app;
    private BoxBiz boxBiz;
    /**
     * Path of the attached picture: the source path until DealPicActivity returns, then the
     * processed path. Null or empty means no picture.
     */
    private String tempFile;
    /**
     * Target path for the processed image, mirrored in App through setNewimgpath so
     * DealPicActivity and later callbacks read the same value.
     */
    private String newFile;
   
    // 选中的人数名单
    private ArrayList<ClassResult.Classgroup> selectedClasses;
    private ArrayList<ClassMemResult.Users> selectedStudents;    //班级成员
    private ArrayList<TeacherResult.Teacher> selectedTeachers;        //教师
    private ArrayList<GroupResult.Customgroup> selectedGroups;  //自定义组
    
    /**
     * Comma-separated recipient ids. checkSend refuses to send while this is empty or null.
     */
    private String recevierIds;
    /**
     * Shown in contactTv and stored with the message. It starts as "无" (none) until a selection
     * replaces it.
     */
    private String recevierNames = "无";
    /**
     * Used as the function id, the drawable id and the query key for the sent box. initLayout
     * forces it back to 606 after a re-edit restores the stored value.
     */
    private int sendType = OFFICER_COMMONWORK_MEETING;
    private PublishBiz publishBiz;
    private String subTitle = "";
    private MainMessageBiz mainDao;
    private PreferencesHelper helper;
    private static final int OFFICER_COMMONWORK_MEETING = 606;
    /**
     * Entry mode from the "where" extra: 0 means recipients were picked beforehand, 2 means
     * re-editing a sent message. Any other value runs neither setup.
     */
    private int where = 0;
    /**
     * 0 means selectedStudents holds the recipients, 1 means selectedGroups does. Any other value
     * leaves both untouched.
     */
    private int selectIndex = 0;

    /**
     * Output file handed to the camera app. It is read back from App when the camera returns.
     */
    private String imageFilePath = "";

    /**
     * toSend runs synchronously on the UI thread, so the lock is set and released around the
     * single call.
     */
    private boolean sendlock = true;
    private ActivityManagerCommon managerCommon;
    private PhotoTypeSelectPop mPhotoPop;
    
    // /////////////////System Parameters///////////////////// 
    // /////////////////System Parameters///////////////////// 
    public final static int NORMAL = 0; // 通常
    /**
     * Doubles as the contact picker's request code: toSelectContact passes the literal 0, and
     * onActivityResult checks for 0.
     */
    public static final int TO_SELECTCONCAT = 0;// 跳到选择联系人页面
    /**
     * Request codes for the camera and gallery intents, matched in onActivityResult.
     */
    public static final int CAMERA_CALLBACK=8;
    public static final int SELIMG_CALLBACK=6;
    public static final int DELETE_PIC=7;
    public final static int TRANSFOM_SEND = 2; // 转发短信或者草稿重新编辑发送
    /**
     * Limit measured with CommUtils.getWordCount. initData resets it to 200 or 500 from the entity
     * name.
     */
    private int mSmsMaxCount = 500;// 短信最大允许输入个数
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenOn();
        setContentView(R.layout.activity_officer_commonwork_meeting);
        
        mainDao = new MainMessageBiz(getApplicationContext());
        // initView must run before initData, because initData and its helpers write into the
        // EditTexts and TextViews that initView looks up.
        initView();
        initData();
        mPhotoPop = new PhotoTypeSelectPop(this);
        mPhotoPop.setOnPhotoSelectListener(this);
        managerCommon = ActivityManagerCommon.getScreenManager();
    }

    /**
     * The activity is the single listener for clicks, for body focus changes and for body text
     * changes; onClick dispatches by view id.
     */
    private void initView() {
        setTopTitle("会议通知");

        picBottom = (LinearLayout) findViewById(R.id.meeting_publish_picBottom);
        actionLayout = (LinearLayout) findViewById(R.id.meeting_publish_actionBottom);
        picIv = (ImageView) findViewById(R.id.meeting_publish_picIv);

        leftButton = (Button) findViewById(R.id.top_bar_left_btn_s);
        rightButton = (Button) findViewById(R.id.top_bar_right_btn);
        rightButton.setText("发 送");
        rightButton.setVisibility(View.VISIBLE);
        titleTv = (TextView) findViewById(R.id.top_bar_titleTv);
        clear = (Button) findViewById(R.id.meeting_publish_clear);
        contactTv = (TextView) findViewById(R.id.meeting_publish_contactText);
        addContact = (ImageButton) findViewById(R.id.meeting_publish_addContact);
        titleEt = (EditText) findViewById(R.id.meeting_title);
        contentEt = (EditText) findViewById(R.id.meeting_content);
        placeEt = (EditText) findViewById(R.id.meeting_place);
        meetingDateLayout = (RelativeLayout) findViewById(R.id.meeting_date_layout);
        meetingTv = (TextView) findViewById(R.id.meeting_date_TextView);

        clear.setOnClickListener(this);
        meetingDateLayout.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        contentEt.setOnClickListener(this);
        contentEt.setOnFocusChangeListener(this);
        picBottom.setOnClickListener(this);
        // Every body edit calls afterTextChanged, which updates the counter on the clear button
        // and the over-limit warning.
        contentEt.addTextChangedListener(this);
        addContact.setOnClickListener(this);

    }

    private void initData() {
        app = (App) getApplication();
        helper = new PreferencesHelper(this);

        clear.setText("清除");
        boxBiz = new BoxBiz(getApplicationContext());
        publishBiz = new PublishBiz(this);
        Intent getIntent = getIntent();
        where = getIntent.getIntExtra("where", 0);
        entity = (CommonWkListEntity) getIntent.getSerializableExtra("entity");
        if (where == TO_SELECTCONCAT) {  //默认通讯录选择进入
            initSelectData(getIntent);
            
        } else if (where == TRANSFOM_SEND) { //转发二次编辑再次发送进入
            initAgain(getIntent);
        }

        // Unless where is TRANSFOM_SEND, the launch intent must carry an "entity" extra, because
        // its name is read here.
        titleTv.setText(entity.name);
        // The limit check runs after initAgain, so the re-edit path also gets 200 when the stored
        // function name is "会议通知" (meeting notice).
        if ("会议通知".equals(entity.name)) {
            mSmsMaxCount = 200;
        } else {
            mSmsMaxCount = 500;
        }
    }

    // 转发进入
    private void initAgain(Intent getIntent) {
        // Restores recipients, title and body from the stored message. sendType is set here, but
        // initLayout later overwrites it with 606.
        messageData = (MessageData) getIntent.getSerializableExtra("messageData");
        selectIndex = messageData.selectIndex;
        sendType = messageData.sendType; 
        entity = new CommonWkListEntity();
        recevierIds = messageData.recevierIds;
        recevierNames = messageData.recevierNames;
        entity.name = messageData.functionName;

        NotificationContent nc = messageData.getNotification();
        setDataForNoti(nc);
        titleTv.setText(entity.name);

        recevierIds = messageData.recevierIds;
        initLayout();

        String picpath = messageData.picPath;
        // The stored picture path serves as both source and thumbnail. setExistPic clears it again
        // if no thumbnail can be decoded from it.
        if (!TextUtils.isEmpty(picpath)) {// 原来发送中的改魔板有图片
           
            tempFile = picpath;
            String thumbPath = picpath;// 缩略图路径
            picBottom.setTag(thumbPath);

            setExistPic();
            isExistPic = true;
        }

    }

  
    /**
     * Puts the stored body back and, when a title exists, restores it with the cursor placed at
     * its end.
     */
    private void setDataForNoti(NotificationContent nc) {
        contentEt.setText(nc.getMsgcontent());
        
        subTitle = nc.getTitle();
        if (subTitle != null && subTitle.length() > 0) {
            titleEt.setText(subTitle);
            titleEt.setSelection(subTitle.length());
        }
    }

    private void setDataForMeeting(Meeting meeting) {
        contentEt.setText(meeting.getMsgcontent());
    }

    /**
     * Also handles the contact picker's result, so each pick replaces the earlier list.
     * getCustomSuccess then rebuilds the receiver ids and names from the chosen list.
     */
    private void initSelectData(Intent getIntent) {
        selectIndex = getIntent.getIntExtra("selectIndex", 0);
        
        if (selectIndex == 0) {
            selectedStudents = getIntent.getParcelableArrayListExtra("selectedData");
            
        }  else if (selectIndex == 1) {
            selectedGroups = getIntent.getParcelableArrayListExtra("selectedData");
        }
        getCustomSuccess();
        initLayout();
    }
    /**
     * Shows the title field, the add-contact button and the action bar. Both entry paths call
     * this.
     */
    private void initLayout(){
        titleEt.setVisibility(View.VISIBLE);
        addContact.setVisibility(View.VISIBLE);
        actionLayout.setVisibility(View.VISIBLE);
        sendType = OFFICER_COMMONWORK_MEETING;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_right_btn:
                // The same word count as the live counter decides here: over the limit only shows
                // a toast, otherwise the message is sent.
                if (sendlock) {
                    String content = contentEt.getText().toString().trim();
                    int size = CommUtils.getWordCount(content);
                    if (size > mSmsMaxCount) {
                        ToastUtil.showToast(this, "您发送的内容字数超过了最大允许的个数");
                    } else {
                        sendlock = false;
                        toSend();
                        sendlock = true;
                    }

                }

                break;


            case R.id.meeting_publish_picBottom:
                showSelectPhotoPop(v);
                break;
            case R.id.meeting_publish_addContact:
                toSelectContact();
                break;
                
            case R.id.meeting_date_layout:
                // The pattern gives year, month and day without leading zeros plus 24-hour HH:mm.
                // The current time seeds the picker, which writes its choice into meetingTv.
                // checkSend treats the text "请选择" there as no time chosen.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy年M月d日 HH:mm");     
                Date curDate = new Date(System.currentTimeMillis());//获取当前时间       
                
                DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(this,formatter.format(curDate));
                dateTimePicKDialog.dateTimePicKDialog(meetingTv);
                
                break;
            case R.id.meeting_publish_clear:
                // The confirmation dialog appears only when the body has text, and it clears only
                // the body, never the title or place.
                String content = contentEt.getText().toString();
                if (!TextUtils.isEmpty(content)) { // 内容不为空
                    clearContent();
                }

                break;
            case R.id.top_bar_left_btn_s:
                finish();

                break;
        }
    }
  //图片选择的时候选择
    private void showSelectPhotoPop(View v) {
        // The popup is told whether the soft keyboard had to be hidden before it is shown.
        boolean flag = CommonUtils.hideInputMethod(this);
        mPhotoPop.show(v, flag);
    }

    @Override
    public void onPhotoSelected(int type) {
        // 1：照相拍照   2：从相册上传   3：查看照片   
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

    // 跳转到通讯录
    private void toSelectContact() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        intent.setClass(this, O_AddContactTeacherActivity.class);
        // A fresh selection passes the chosen list with enterType 3. Re-edit passes the stored id
        // string with enterType 2. selectIndex goes along in both cases.
        if (where == TO_SELECTCONCAT) {
            if (selectIndex == 0){
                bundle.putParcelableArrayList("selectList", selectedStudents);
            }
            else if (selectIndex ==1){
                bundle.putParcelableArrayList("selectList", selectedGroups);
            }
            bundle.putInt("enterType", 3);
                
        } else if (where == TRANSFOM_SEND) {
            bundle.putString("selectIds", recevierIds);
            bundle.putInt("enterType", 2);
        }

        bundle.putInt("selectIndex", selectIndex);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }
// 拍照
    private void getFromCamera() {
        // Two paths are built from the current millis. The processed one gets a "0" appended
        // before ".jpg", so millis 123 gives "123.jpg" for the camera output and "1230.jpg" for
        // the processed copy.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 先判断sd卡是否存在
            // 开启照相对话框
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            imageFilePath = Constant.Common.YOUJIAOPIC_PATH + File.separator
                    + System.currentTimeMillis() + ".jpg";
            // Both paths are stored on App; the CAMERA_CALLBACK branch reads them back from there
            // instead of from the fields.
            app.setImgpath(imageFilePath);
            newFile = Constant.Common.YOUJIAOPIC_PATH + File.separator
                    + System.currentTimeMillis() +"0"+ ".jpg";
            
            app.setNewimgpath(newFile);
            File imageFile = new File(imageFilePath);
            Uri photoUri = Uri.fromFile(imageFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent,CAMERA_CALLBACK); // 照相完成后返回
        } else {
            Toast.makeText(this, "SD卡不存在,不能进行拍照功能..", Toast.LENGTH_SHORT).show();
        }
    }

 // 进入相册
    private void getPicFromSDCard() {
        // 调用系统的照片获取系统
        Intent intent = new Intent();
        // ACTION_GET_CONTENT for any image type, wrapped in a chooser. The result comes back under
        // SELIMG_CALLBACK and is resolved to a file path.
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "选择图片"), SELIMG_CALLBACK);

    }

// 查看已选择的照片
    private void launchShowPhoto() {
        // Request code 5; ShowPicActivity answering with result code 5 means the picture should be
        // removed.
        Intent intent = new Intent(this, ShowPicActivity.class);
        intent.putExtra("picPath", tempFile);
        startActivityForResult(intent, 5);
    }

    // 清空
    private void clearContent() {
        NotiDialog dialog = new NotiDialog(this);
        dialog.show();
        dialog.setContentStr("确定要清除所写内容吗?");
        dialog.setPositiveListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                contentEt.setText("");
            }
        }).setNegativeListener(null);
    }


    private void toSend() {
        
        if (checkSend()) {
            // A random UUID becomes the stored message id (Mid).
            String uuid = UUID.randomUUID().toString();
            // The four fields become one labelled text: time, place, topic and content, separated
            // by blank lines. With place "Room 1" the second part reads "会议地点：Room 1".
            String msgContent = "会议时间："+meetingTv.getText().toString()+
                    "\n\n会议地点："+placeEt.getText().toString()+
                    "\n\n会议主题："+titleEt.getText().toString()+
                    "\n\n会议内容："+contentEt.getText().toString();
            MessageData data = new MessageData();
            data.functionName = entity.name;
            data.selectIndex = selectIndex;// 选中是选中的班级还是自定义组
            data.picPath = tempFile;// 选取进来的图片路径
            // The original image path is taken from App, while picPath holds tempFile, which after
            // processing is the processed copy.
            data.origiPicPath = app.getImgpath();

            // subTitle must be set before initNotice, which copies it into the NotificationContent
            // as the title.
            subTitle = titleEt.getText().toString().trim();
            initNotice(data, msgContent);
            data.sendType = sendType;
            data.recevierIds = recevierIds; // 选取的用户id
            data.recevierNames = recevierNames;// 选取的用户名
            data.readStatus = 1;
            data.Mid = uuid;
            data.date = String.valueOf(new TimeUtil(this).getTime());
            // First storage step: the full MessageData record that the sent box lists later by
            // sendType.
            publishBiz.insertMessagedata(data);

            // 2.插入主界面消息
            XXTEntity entity = new XXTEntity();
            entity.setClassName(recevierNames);
            if (!TextUtils.isEmpty(msgContent)) {
                entity.setContent(msgContent);
            } else {
                if (isExistPic) {
                    entity.setContent("一条【图片】消息.");
                }
            }
            // The selected identity id, defaulting to an empty string, serves as both the sender
            // id and the uId of the main-screen entry.
            String identityId = helper.getString("select_identityId", "");
            entity.setFromId(identityId);
            entity.setFunctionId(sendType + "");
            entity.setDrawableId(sendType + "");
            entity.setTime(data.date);
            
            String showName = getTitleBySendType();
            entity.setClassName(showName);
            entity.setTop(false);
            entity.setReadableSize(0);
            entity.setuId(identityId);
            entity.setDirection(0);
            entity.setReceverId(recevierIds);
            
            // The last argument falls back to the screen's own function name only when showName is
            // empty.
            mainDao.insertSended(entity, sendType + "", identityId,
                    ("".equals(showName) ? this.entity.name : showName));

            // 3.返回显示短彩信的界面

            // 关闭通知页面
            popPublishActivity();

            // Loads every sent message of this type, including the one just inserted, and hands
            // the list to SendBoxActivity with action 0.
            List<MessageData> list = boxBiz.getSendedMessagesOfType(sendType + "");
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
    
    /**
     * Returns the fixed sent-box title "已发会议通知".
     */
    private String getTitleBySendType() {
        String str = "已发会议通知";
       
        return str;
    }

    // 关闭通知页面
    private void popPublishActivity() {
        // Removes this activity from the manager's stack, then finishes the new top activity if it
        // is a SendBoxActivity. A NullPointerException from the manager is swallowed, so sending
        // still continues.
        try {
            managerCommon.popActivity(this);

            if (managerCommon.currentActivity() != null
                    && managerCommon.currentActivity().getClass()
                            .equals(SendBoxActivity.class)) {
                managerCommon.currentActivity().finish();
            }
        } catch (NullPointerException ex) {
        }

    }


    /**
     * Wraps the text and subTitle in a NotificationContent. initAgain reads this form back through
     * getNotification when the message is re-edited.
     */
    private void initNotice(MessageData data, String msgContent) {
        NotificationContent nc = new NotificationContent();
        nc.setMsgcontent(msgContent);
        nc.setTitle(subTitle);
        data.setContent(nc);
        
    }


    private void initMeeting(MessageData data, String msgContent) {
        MeetingContent mc = new MeetingContent();
        mc.setMsgcontent(msgContent);
        mc.setTitle(titleEt+" 会议通知");
        data.setContent(mc);
    }


    /**
     * Checks the fields in a fixed order: time, place, topic, body, recipients. Only the first
     * failure shows a toast, and all text fields are trimmed before checking.
     */
    private boolean checkSend() {
        boolean ret = true;
        String content = contentEt.getText().toString().trim();
        String date = meetingTv.getText().toString().trim();
        String place = placeEt.getText().toString().trim();
        String title = titleEt.getText().toString().trim();
       
        if (date.equals("请选择")){
            ToastUtil.showMessage(this, "请选择会议时间");
            ret = false;
        }else if(TextUtils.isEmpty(place)){
            ToastUtil.showMessage(this, "请填写会议地点");;
            ret = false;
        }else if(TextUtils.isEmpty(title)){
            ToastUtil.showMessage(this, "请填写会议主题");
            ret = false;
        }
        
        else if (TextUtils.isEmpty(content)) {
            ToastUtil.showMessage(this, "发送内容不能为空.");
            ret = false;
        } else if (TextUtils.isEmpty(recevierIds)) {
            ToastUtil.showMessage(this, getResources().getString(R.string.select_relation_first));
            ret = false;
        }
        return ret;

    }

    /**
     * Makes the over-limit toast fire once per crossing. With limit 200, typing the 201st
     * character warns and sets it false; the 202nd stays silent; dropping back to 200 re-arms it.
     */
    private boolean isupdatetext = true;
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String content = contentEt.getText().toString();
        int length = CommUtils.getWordCount(content);
        if (length == 0) {
            clear.setBackgroundResource(R.drawable.crowd_bg2_selector);
            clear.setText("清除");
        } else {
            clear.setBackgroundResource(R.drawable.publish_tempright_selector);
            clear.setText("清除(" + length + ")");
            if(length<=mSmsMaxCount){
                isupdatetext=true;
            }
             else if (isupdatetext&&length>mSmsMaxCount) {
                 isupdatetext=false;
                ToastUtil.showToast(O_MeetingActivity.this, "您输入的字符数已经超过了" + mSmsMaxCount+ "个");
        }
        }
    }

    // 根据已选联系人生成接收者id和名称
    private void getCustomSuccess() {

        // Index 0 joins the student list here; index 1 builds the ids and names through
        // PublishBiz. The names are then shown in contactTv.
        if (selectIndex == 0) {
            String[] infos = buildUserId(selectedStudents);
            recevierIds = infos[0];
            recevierNames = infos[1];
        }  else if (selectIndex == 1) {
            String[] infos = publishBiz.buildGroupUserId(selectedGroups);
            recevierIds = infos[0];
            recevierNames = infos[1];
        }
        contactTv.setText(recevierNames);
    }
// 创建recevierIds 和recevierNames 
    public String[] buildUserId(List<ClassMemResult.Users> list) {
        String[] strs = new String[2];
        StringBuilder sb = new StringBuilder();
        StringBuilder sb1 = new StringBuilder();
        if (list != null && list.size() > 0) {
            for (ClassMemResult.Users studentResult : list) {
                sb.append(studentResult.Sid).append(",");
                
                sb1.append(studentResult.Sname).append(",");
            }
            sb.deleteCharAt(sb.length() - 1);
            sb1.deleteCharAt(sb1.length() - 1);
            strs[0] = sb.toString();
            strs[1] = sb1.toString();
            return strs;
        } else {
            return strs;
        }

    }

    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The contact picker's result is used only when its result code is also 0, and only when
        // data is present.
        if (requestCode == 0 && resultCode == 0) {
            if (data != null) {
                initSelectData(data);
            }
        } else if (requestCode == NORMAL + 20) {//问题模板
            if (data != null) {
                String content = data.getStringExtra("content");
                int index = contentEt.getSelectionStart();
                Editable editable = contentEt.getText();
                editable.insert(index, content);
            }
        } else if (requestCode == NORMAL + 66) {//二次重新编辑界面选择联系人跳转
            if (data != null) {
                initSelectData(data);
            }
        } else if (requestCode == SELIMG_CALLBACK) {// 发送短信选择的图片
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Uri uri = data.getData();
                    getContentResolver();
                    // The content URI is resolved to a file path. A null path or null data shows a
                    // failure toast, and the current picture stays as it is.
                    String path = CommUtils.getPathFromUri(uri, this);
                    if (path != null) {
                        String extendName = FileUtil.getExtend(path);
                        // The processed copy is named from the current millis plus the source's
                        // extension, followed by ".jpg".
                        newFile = Constant.Common.YOUJIAOPIC_PATH
                                + File.separator + System.currentTimeMillis() + extendName + ".jpg";
                        
                        app.setNewimgpath(newFile);
                        app.setImgpath(path);
                        tempFile = path;
                        selectedPicture(1);
                    } else {
                        ToastUtil.showMessage(this, "图片获取失败，请尝试其他图片");
                    }
                } else {
                    ToastUtil.showMessage(this, "图片获取失败，请尝试其他图片");
                }
            }
        } else if (requestCode == CAMERA_CALLBACK) { // 选择拍照返回
            if (resultCode == RESULT_OK) {
                // The paths come from App, where getFromCamera stored them before starting the
                // camera.
                imageFilePath = app.getImgpath();
                newFile = app.getNewimgpath();
                tempFile = imageFilePath;
                selectedPicture(0);
            }

        } else if (requestCode == 5) { // 查看删除照片的返回

            // Result code 5 from the preview screen clears the tag and resets the picture slot.
            if (resultCode == 5) {
                picBottom.setTag(null);
                removePicture();
            }
        } else if (requestCode == 100 && resultCode == RESULT_OK) { // 处理照片返回
            
            // After processing, tempFile switches to the processed copy, which is then animated
            // and shown as the thumbnail.
            tempFile = app.getNewimgpath();
            showSelectPhotoAnim(tempFile);
            isExistPic = true;
            setExistPic();
        }
    }

    // 显示选择照片成功后的动画
    private void showSelectPhotoAnim(String path) {
        // The tag is set before the animation, so the path stays attached even when the popup
        // fails. On failure the catch block sends the picture through processing again.
        picBottom.setTag(path);
        try {
            PhotoDisplayAnimPop pop = new PhotoDisplayAnimPop(this);
            pop.show(path);
        } catch (Exception e) {
            String extendName = FileUtil.getExtend(path);
            newFile = Constant.Common.YOUJIAOPIC_PATH
                    + File.separator + System.currentTimeMillis() + extendName;
            
            app.setNewimgpath(newFile);
            app.setImgpath(path);
            tempFile = path;
            LogUtil.info("json", "tempFile= "+ tempFile);
            selectedPicture(1);
        }

    }

    // 删除图片
    private void removePicture() {
        // Clears the picture from the fields and from App. It then restores the add-picture
        // background and size and shows the hint child at index 1 again.
        tempFile = null;
        app.setImgpath("");
        app.setNewimgpath("");
        isExistPic = false;
        picIv.setBackgroundResource(R.drawable.publish_pic_selector);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        picIv.setLayoutParams(params);
        picBottom.getChildAt(1).setVisibility(View.VISIBLE);

    }

    private void selectedPicture(int type) {
        // 0 : 相机拍照 1: 相册
    	if(tempFile!=null && !TextUtils.isEmpty(tempFile)){
    		File file = new File(tempFile);
    		long size = CommUtils.getFileSize(file);
    		
    		if(size >5242880L){//5兆
    			long  maxSize = 5;
    			ToastUtil.showMessage(this, "图片大小不能超过"+maxSize+"M,请重新选择..");
    			
    		}else {
    			LogUtil.info("json", "图片大小:"+size);
    			 
    			LogUtil.info("json", "图片文件 :"+tempFile);
                LogUtil.info("json", "新图片文件 :"+newFile);
                Intent i = new Intent(this, DealPicActivity.class);
                i.putExtra("picPath", tempFile);
                i.putExtra("newFile", app.getNewimgpath());
    			startActivityForResult(i, 100);
    		}
    		 
    	}else {
    		ToastUtil.showMessage(this, "你选择的照片已经不存在..");
		}
       
    }

    // 显示缩略图
    private void setExistPic() {
        // Decodes a 65×65 thumbnail. A null result clears the path in the field and on App and
        // drops the tag.
        selectBitmap = BitmapUtil.getImageThumbnail6x6(tempFile,
                65,65);
        
        if (selectBitmap ==null){
            ToastUtil.showMessage(this, "您选择的图片不存在");
            
            tempFile="";
            app.setImgpath("");
            app.setNewimgpath("");
            picBottom.setTag(null);
        }
        else {
        
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                65,65);
        params.topMargin = 5;
        params.bottomMargin = 5;

        // Child 0 of picBottom receives the thumbnail and child 1, the add hint, is hidden.
        // removePicture reverses both.
        picBottom.getChildAt(0).setLayoutParams(params);
        ((ImageView) picBottom.getChildAt(0)).setBackgroundDrawable(new BitmapDrawable(selectBitmap));
        picBottom.getChildAt(1).setVisibility(View.GONE);
        }
    }

   

  
    

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back clears the App image path. A non-empty body finishes at once and returns false; an
        // empty one goes to the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            App.getInstance().setImgpath("");
            String content = contentEt.getText().toString();
                if (!TextUtils.isEmpty(content)) {
                    finish();
                    return false;
                }
            }
        return super.onKeyDown(keyCode, event);
    }
 
    
    @Override
    public void resolveResultData(IResult result) {
        
    }
    /**
     * Pairs a picture path with one of three state codes: delete, replace or save.
     */
    public static class ItemHolder {
        public static final int STATE_DELETE = 1;
        public static final int STATE_REPLACE = 2;
        public static final int STATE_SAVE = 3;
        public String path;
        public int state;
    }

    @Override
    public void finish() {
        // Hides the soft keyboard on every way out, because toSend, the back button and the
        // top-left button all end in finish.
        CommonUtils.hideInputMethod(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the photo popup so it is not left attached to a destroyed window.
        if (mPhotoPop != null) {
            mPhotoPop.dismiss();
            mPhotoPop = null;
        }
        super.onDestroy();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            int[] location = new int[2];
            contentEt.getLocationOnScreen(location);
        }
    }
    
    @Override
    public boolean onParseException(Object object) {
        // A parse failure shows the no-network message and returns false.
        ToastUtil.showMessage(this, getResources().getString(R.string.comm_noNetwork_available));
        return false;
    }
    
    // 网络异常
    @Override
    public void onNetExceptionOccur(NetException e) {
        // Shows the network error toast, then lets BaseActivity do its own handling.
        ToastUtil.showMessage(this, "网络连接异常");
        super.onNetExceptionOccur(e);
    }
}
