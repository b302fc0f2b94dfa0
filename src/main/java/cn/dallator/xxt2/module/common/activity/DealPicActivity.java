/*
 * Lets the user preview, rotate and confirm a picture before returning it to the caller. onCreate
 * reads a source path ("picPath") and a target file ("newFile") from the intent and starts
 * LoadImgTask, which scales the source off the UI thread and writes it to the target. The result
 * reaches the screen through the shared handler: message 1000 shows selectBitmap, and 2000
 * switches to the no-image state. Rotation taps and the confirm button both work on selectBitmap.
 * The chosen file path goes back through setResult.
 */
package cn.dallator.xxt2.module.common.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.App;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.utils.debug.ToastUtil;
import cn.dallator.xxt2.utils.image.BitmapUtil;
import cn.dallator.xxt2.utils.log.LogUtil;

public class DealPicActivity extends BaseActivity implements View.OnClickListener {

	private ImageView showimg;
	private String file = null;
	private ImageButton trunImgBtn;
	private LinearLayout progressLy;
	private ImageView progress,noimg;
	private Bitmap selectBitmap = null;
	private Button confire;
	private RelativeLayout confirely;
	private Button leftBtn;
	private int angle=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ToastUtil.showMessage(this, "准备处理图片");
		System.out.println("dealPic");
		LogUtil.info("SettingActivity", "---------onCreate-------");
		super.onCreate(savedInstanceState);
		App app = (App) this.getApplicationContext();
		setContentView(R.layout.activity_dealpic);
		confire = (Button)findViewById(R.id.confire);
		confire.setOnClickListener(this);
		leftBtn = (Button)findViewById(R.id.top_bar_left_btn);
		leftBtn.setOnClickListener(this);
		showimg=(ImageView) findViewById(R.id.showimg);
		trunImgBtn=(ImageButton)findViewById(R.id.trunImgBtn);
		trunImgBtn.setOnClickListener(this);
		progressLy = (LinearLayout) findViewById(R.id.progressLy);
		progress = (ImageView) findViewById(R.id.progressBar);
		noimg = (ImageView) findViewById(R.id.noimg);
		confirely = (RelativeLayout) findViewById(R.id.confirely);
		// Must come after progress is looked up, because it reads that view's background.
		this.setLoadingSpinnerView(this);
		Intent intent=this.getIntent();
		String path=intent.getStringExtra("picPath");
		file=intent.getStringExtra("newFile");
		ToastUtil.showMessage(this,file);
		// Both paths are stored on the App object as well as kept in this activity.
		app.setImgpath(path);
		app.setNewimgpath(file);
		
		 new LoadImgTask(this,file,path).execute();
	}
	public class LoadImgTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Never reassigned, so doInBackground always returns true; onPostExecute checks
		 * loadedBitmap instead of this result.
		 */
		boolean isSuccess =true;
		String file;
		String path;
		Bitmap loadedBitmap;
		private Context context;
		
		@Override
		protected void onPreExecute() {
			// 0 is View.VISIBLE: the progress area shows while loading.
			progressLy.setVisibility(0);
			noimg.setVisibility(View.GONE);
		}
		public LoadImgTask(Context context, String file,String path) {
			this.context = context;
			this.file = file;
			this.path=path;
			try{
				ToastUtil.showMessage(context, "111"+file);
				BitmapUtil.saveBitmapToSDCard(loadedBitmap, file);
				ToastUtil.showMessage(context, "设置b OK");
				System.err.println("picfile:"+file);
				if(loadedBitmap == null){
					ToastUtil.showMessage(context, "b=null");
				}else{
					ToastUtil.showMessage(context, "b<>null");
				}
			}catch(Exception e){
				ToastUtil.showMessage(context, "设置b 出错");											
			}
			
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			System.err.println("11111111111111111");
			LogUtil.error("DealPicActivity", "strPath= "+file);
			// Runs on the worker thread. The scaled bitmap is written to the target file right
			// away, so that file holds the unrotated version until the user confirms.
			loadedBitmap=BitmapUtil.fitSizeImg(path,2);
			BitmapUtil.saveBitmapToSDCard(loadedBitmap, file);
			return isSuccess;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the UI thread. If the source gave no bitmap, message 2000 hides the confirm
			// and rotate controls. Otherwise the bitmap becomes selectBitmap and message 1000
			// displays it.
			if(loadedBitmap == null){
				ToastUtil.showMessage(context, "图片不存在或已损坏");
					handler.sendEmptyMessage(2000);
			}else{
				selectBitmap = loadedBitmap;
				handler.sendEmptyMessage(1000);
			}
		}
		
	}
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.top_bar_left_btn:
			intent = new Intent();
			// Cancelling returns RESULT_CANCELED with an empty intent and no path.
			setResult(RESULT_CANCELED, intent);
			DealPicActivity.this.finish();
			System.exit(0);
			break;
		case R.id.confire:
			// Writes selectBitmap again so that any rotations are saved to the target file before
			// its path is returned under "path". The bitmap is recycled first, so it must not be
			// shown after this point.
			BitmapUtil.saveBitmapToSDCard(selectBitmap, file);
			BitmapUtil.recyleBitmap(selectBitmap);
			LogUtil.info("json", "UploadResult file= "+file);
			Bundle bundle = new Bundle();
			bundle.putString("path", file);
			intent = new Intent();
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			this.finish();
			System.exit(0);
			break;
		case R.id.trunImgBtn:
			//旋转后用旋转后的图片覆盖选中的旧图
			if(angle==270){
				angle=360;
			}else if(angle==360){
				angle=90;
			}else if(angle==90){
				angle=180;
			}else if(angle==180){
				angle=270;
			}
			// Each tap turns the current bitmap a further 90 degrees. Four taps bring it back to
			// its first orientation. Message 1000 then redraws it.
			selectBitmap=BitmapUtil.rotaleBitmap(selectBitmap, 90);
			// 需要处理图片
			handler.sendEmptyMessage(1000);
			break;
		
		default:
			break;
		}
		
	}
	/**
	 * Every UI change after the load goes through this handler, so the task and the click code
	 * both change views on the main thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1000:
				progressLy.setVisibility(View.GONE);
				showimg.setImageBitmap(selectBitmap);
				break;
			case 2000:
				noimg.setVisibility(View.VISIBLE);
				progressLy.setVisibility(View.GONE);
				confirely.setVisibility(View.GONE);
				trunImgBtn.setVisibility(View.GONE);
				noimg.setImageResource(R.drawable.no_image);
				progress.setBackgroundResource(R.drawable.no_image);
				break;
			default:
				break;
			}
		};
	};
	/**
	 * 设置无图片时旋转动态水晶
	 * 
	 * @param context
	 *            : 上下文
	 */
	private void setLoadingSpinnerView(Context context) {
		// The cast expects progress to have an AnimationDrawable background set in the layout.
		// Posting start() runs it from the view's message queue after onCreate returns.
		final AnimationDrawable animation = (AnimationDrawable) progress.getBackground();
		if (animation instanceof AnimationDrawable

		) {
			progress.post(new Runnable() {
				public void run() {
					animation.start();
				}
			});
		}

	}
}
