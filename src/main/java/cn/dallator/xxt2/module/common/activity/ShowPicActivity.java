/*
 * Previews a local picture named by the "picPath" extra and lets the user delete it. The delete
 * button clears the application's two stored image paths, returns DELETE_PIC and closes the
 * screen.
 */
package cn.dallator.xxt2.module.common.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.App;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.utils.image.BitmapUtil;

public class ShowPicActivity extends BaseActivity {

	private ImageView look_pic;

	private TextView titleTv;

	private App app;

	private Bitmap selectBitmap;

	private String path;

	public static final int DELETE_PIC = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_show_pic);
		initView();
		initData();

	}

	private void initView() {
		titleTv = (TextView) findViewById(R.id.top_bar_titleTv);
		look_pic = (ImageView) findViewById(R.id.look_pic);
		
	    setRightIconButtonBackground(R.drawable.lookpic_delete_selector);
		showRightIconButton();
		titleTv.setText("图片预览");
	}

	private void initData() {
		app = (App) getApplicationContext();

		path = getIntent().getStringExtra("picPath");

		// A null or undecodable path gives a null bitmap, and the screen closes at once.
		selectBitmap = BitmapFactory.decodeFile(path);
		if (selectBitmap != null) {
			look_pic.setImageBitmap(selectBitmap);
		} else {
			finish();
		}
	}

	@Override
	public void finish() {
		super.finish();
		System.exit(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BitmapUtil.recyleBitmap(selectBitmap);
	}

	@Override
	protected void onRightIconButtonClick(Button right) {
		  // Both stored paths are reset to empty strings so the caller no longer refers to the
		  // picture.
		  app.setImgpath("");
		  app.setNewimgpath("");
		  // The result code DELETE_PIC (5) tells the calling screen that the picture was removed.
		  setResult(DELETE_PIC);
		  finish();
	}

}
