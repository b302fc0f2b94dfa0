/*
 * Collects the name for a new group and hands it on to member selection. The launching intent must
 * supply a group_result parcel, whose Customgroup list the typed name is checked against. An empty
 * name, a name for which StringUtil.judgeNewName returns true, or a name outside 2 to 16 by
 * CommUtils.getWordCount stays on this screen; any other name starts M_SelectTeacherActivity for a
 * result. When that screen returns RESULT_OK with data, its group_result is passed back to this
 * screen's own caller and this screen finishes. The button background follows whether the field is
 * empty, and a Timer and Handler hide the red hint about a second after it is shown.
 */
package cn.dallator.xxt2.module.group.activity.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.group.pojo.result.GroupResult;
import cn.dallator.xxt2.utils.CommUtils;
import cn.dallator.xxt2.utils.convert.StringUtil;
import cn.dallator.xxt2.utils.debug.ToastUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class M_GroupTitleActivity extends BaseActivity implements View.OnClickListener,
        TextWatcher {
    private TextView titleTv;
    private Button back = null;
    private Button mTopRightBtn;
    private EditText titleEditText = null;
    /**
     * Extra key under which the typed name is passed on; M_SelectTeacherActivity and
     * M_SelectTeacherForManagerActivity read the name with this same key.
     */
    public static final String GROUP_NAME = "group_name";
    private Button nextLayout;
    private GroupResult groupResult;
    /**
     * Value 0 is used both as the request code for the member screen and as the message code the
     * timer task sends, which handleMessage matches to hide mRedTv.
     */
    private static final int STUDENT_GROUPS_BTN = 0;
    /**
     * Kept as fields so onDestroy can cancel a pending hide of the red hint.
     */
    private Timer timer;
    private TimerTask timerTask;
    private TextView mRedTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grouptitle);
        // The launching intent must carry extras, and nextEvent later reads
        // groupResult.Customgroup from this parcel.
        groupResult = getIntent().getExtras().getParcelable("group_result");
        initView();
    }

    private void initView() {
        titleTv = (TextView) findViewById(R.id.top_bar_titleTv);
        titleTv.setText("新建分组");
        back = (Button) findViewById(R.id.top_bar_left_btn);
        back.setOnClickListener(this);
        mTopRightBtn = (Button) findViewById(R.id.top_bar_right_btn);
        mTopRightBtn.setVisibility(View.GONE);
        nextLayout = (Button) findViewById(R.id.next_btn);
        nextLayout.setOnClickListener(this);
        titleEditText = (EditText) findViewById(R.id.title_ed);
        titleEditText.addTextChangedListener(this);
        mRedTv = (TextView) findViewById(R.id.red_tv);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result with data is handled; a cancelled member screen leaves this screen
        // open so the name can be edited.
        if (data != null && resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case STUDENT_GROUPS_BTN:
                    // This local shadows the field: it is the returned object, which in create
                    // mode already has the new group appended by
                    // M_SelectTeacherActivity.modifySuccess(String), and it is forwarded
                    // unchanged.
                    GroupResult groupResult = data.getExtras().getParcelable("group_result");
                    ArrayList<GroupResult.Customgroup> list = groupResult.Customgroup;

                    Bundle bundle = new Bundle();
                    Intent intent = new Intent();
                    bundle.putParcelable("group_result", groupResult);
                    intent.putExtras(bundle);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    break;

                default:
                    break;
            }

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_left_btn:
                // Hides the soft keyboard before finishing, so it does not stay up over the
                // previous screen.
                CommUtils.hintKb(this, titleEditText);
                finish();
                break;
            case R.id.next_btn:
                nextEvent();
                break;
        }

    }

    private void nextEvent() {
        CommUtils.hintKb(this, titleEditText);
        // Trimmed, so a name made only of spaces takes the empty branch and shows the enter-a-name
        // toast.
        String titleString = titleEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(titleString)) {
            // The 2 to 16 range below is checked against CommUtils.getWordCount, not
            // String.length().
            int length = CommUtils.getWordCount(titleString);
            // This check runs before the length check, so a name for which judgeNewName returns
            // true shows the red hint even when its length is out of range.
            if (cn.dallator.xxt2.utils.convert.StringUtil.judgeNewName(titleString,
                    groupResult.Customgroup)) {
                mRedTv.setVisibility(View.VISIBLE);
                // Timer threads cannot touch views, so the task only posts message 0; handler then
                // hides mRedTv on the main thread about 1000 ms later.
                timer = new Timer();
                timerTask = new TimerTask() {
                    public void run() {
                        handler.sendEmptyMessage(0);
                    }
                };

                timer.schedule(timerTask, 1000);
            } else {
                if (length >= 2 && length <= 16) {
                    Bundle bundle = new Bundle();
                    bundle.putString(GROUP_NAME, titleString);
                    bundle.putParcelable("group_result", groupResult);
                    Intent intent = new Intent(this, M_SelectTeacherActivity.class);
                    intent.putExtras(bundle);
                    // The outcome arrives in onActivityResult under STUDENT_GROUPS_BTN.
                    startActivityForResult(intent, STUDENT_GROUPS_BTN);
                } else {
                    ToastUtil.showMessage(this, "群组名需在2-16个字符之内");
                }
            }

        } else {
            ToastUtil.showMessage(this, "请输入分组名称");
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Uses the raw length, so typing only spaces already gives the active background, even
        // though nextEvent trims them away.
        int size = s.length();
        if (size == 0) {
            nextLayout.setBackgroundResource(R.drawable.crowd_bg2_selector);
        } else {
            nextLayout.setBackgroundResource(R.drawable.blue_btn_selector);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Created while the activity is being constructed on the main thread, so handleMessage runs
     * there and may change views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STUDENT_GROUPS_BTN:
                    mRedTv.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
        }

    };

    @Override
    protected void onDestroy() {
        // Cancelling here stops a scheduled task from posting to handler after the activity is
        // gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        super.onDestroy();
    }
}
