/*
 * Shows the form for a just-recorded video passed in as a VideoInfo under "flag_data". The user
 * can preview it, record it again, or fill in a title and description. commit() checks the inputs
 * and the thumbnail file, then broadcasts a VideoUploadFormInfo with the upload action and
 * finishes. mThumbPath and mVideoPath track the files that onDestroy removes.
 */
package cn.dallator.xxt2.module.video.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.CommonUtils;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.video.pojos.VideoInfo;
import cn.dallator.xxt2.module.video.pojos.VideoUploadFormInfo;
import cn.dallator.xxt2.utils.debug.ToastUtil;
import cn.dallator.xxt2.view.view.VideoPlayer;

import java.io.File;

public class VideoFormActivity extends BaseActivity implements OnClickListener,
        TextWatcher {
    private EditText mTitlteView;
    private EditText mDescView;
    private TextView mWordRecordView;
    private ImageView mThumbView;
    // 最多能输入的描述字数
    private static final Integer mDescMaxNums = 500;
    /**
     * The recording being edited; onActivityResult replaces it when a new recording comes back.
     */
    private VideoInfo mInfo;
    private String mThumbPath;
    private String mVideoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_form);
        VideoInfo info = getIntent().getParcelableExtra("flag_data");
        mInfo = info;
        // Without a VideoInfo whose video file exists, the activity finishes at once. Both tracked
        // paths stay null, so onDestroy then deletes nothing.
        if (info != null && !TextUtils.isEmpty(info.path)
                && new File(info.path).exists()) {
            showRightTextButton();
            setRightTextButton(R.string.upload);
            findViewById(R.id.rerecord).setOnClickListener(this);
            findViewById(R.id.play).setOnClickListener(this);
            findViewById(R.id.clear).setOnClickListener(this);
            mTitlteView = (EditText) findViewById(R.id.video_title);
            mDescView = (EditText) findViewById(R.id.video_detail);
            mDescView.addTextChangedListener(this);
            mWordRecordView = (TextView) findViewById(R.id.word_num);
            // Shows the starting counter before any text is entered; afterTextChanged takes over
            // from the first edit.
            mWordRecordView.setText("  0/" + mDescMaxNums);
            mThumbView = (ImageView) findViewById(R.id.image);
            // While these paths are set, onDestroy deletes the files. Only commit() clears them,
            // so every other exit but a configuration change discards the recording.
            mThumbPath = mInfo.thumbPath;
            mVideoPath = mInfo.path;
            setThumb(info.thumbPath);
        } else {
            finish();
        }
    }

    /**
     * BitmapFactory.decodeFile returns null for a file it cannot decode, which clears the image.
     * An OutOfMemoryError on a large file is caught and leaves the view unchanged.
     */
    private void setThumb(String path) {
        try {
            Bitmap bm = BitmapFactory.decodeFile(path);
            mThumbView.setImageBitmap(bm);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.play:
            play();
            break;
        case R.id.rerecord:
            rerecord();
            break;
        case R.id.clear:
            mDescView.setText("");
            break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        CommonUtils.hideInputMethod(this);
    }

    @Override
    protected void onRightTextButtonClick(Button rightBtn) {
        commit();
    }

    private void rerecord() {
        Intent intent = new Intent(this, VideoRecordActivity.class);
        // The boolean extra and request code 1 go to VideoRecordActivity. This form then finishes
        // at once instead of waiting for the result.
        intent.putExtra("flag_data", true);
        startActivityForResult(intent, 1);
        finish();
    }

    private void play() {
        Intent intent = new Intent(this, VideoPlayer.class);
        String title = mTitlteView.getText().toString();
        if (TextUtils.isEmpty(title)) {
            // Falls back to a generic title, so the player always gets a non-empty title.
            title = getResources().getString(R.string.video_browser);
        }
        // 标题直接设定为视频当前标题
        intent.putExtra("title", title);
        intent.putExtra("path", mInfo.path);
        startActivity(intent);
    }

    private void commit() {
        // Checks run title, then description, then thumbnail. The first failure shows a toast and
        // returns before anything is sent.
        String title = mTitlteView.getText().toString();
        if (TextUtils.isEmpty(title)) {
            ToastUtil.showToast(this, R.string.input_title);
            mTitlteView.requestFocus();
            return;
        }
        String desc = mDescView.getText().toString();
        if (TextUtils.isEmpty(desc)) {
            mDescView.requestFocus();
            ToastUtil.showToast(this, R.string.input_content);
            return;
        }
        // The upload sends the thumbnail after the video, so a recording without one is not sent.
        if (TextUtils.isEmpty(mInfo.thumbPath) || !new File(mInfo.thumbPath).exists()) {
            ToastUtil.showToast(this, R.string.record_failure);
            return;
        }
        VideoUploadFormInfo info = new VideoUploadFormInfo();
        info.title = title;
        info.desc = desc;
        info.videoPath = mInfo.path;
        info.picPath = mInfo.thumbPath;
        Intent intent = new Intent();
        // Sends the form data under "flag_data" as a broadcast with this action, not as an
        // activity result.
        intent.setAction("cn.dallator.xxt2.video.ui.RecordVideoListActivity.upload");
        intent.putExtra("flag_data", info);
        sendBroadcast(intent);
        mThumbPath = null;
        mVideoPath = null;
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful re-record replaces mInfo and the tracked paths, so the new files become the
        // ones that commit sends or onDestroy deletes.
        if (resultCode == RESULT_OK && data != null) {
            mInfo = data.getParcelableExtra("flag_data");
            mThumbPath = mInfo.thumbPath;
            mVideoPath = mInfo.path;
            setThumb(mInfo.thumbPath);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A configuration change recreates the form on the same recording, which it still needs.
        if (isChangingConfigurations())
            return;
        if (mThumbPath != null)
            new File(mThumbPath).delete();
        if (mVideoPath != null)
            new File(mVideoPath).delete();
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
        // The counter shows the current length against the maximum; for example, 12 characters
        // show as 12 and 500. The limit is only displayed here, not enforced.
        int wordNums = s.length();
        mWordRecordView.setText(getResources().getString(R.string.word_num,
                wordNums, mDescMaxNums));

    }

}
