/*
 * Lets an Activity pick a picture either by launching the system camera or a gallery chooser, then
 * hands the chosen file to DealPicActivity for further handling. The caller first calls
 * doSeletePic, then forwards its own onActivityResult to this class, which routes camera and
 * gallery results into selectedPicture. Source and destination file paths are stored on the App
 * object as well as in fields, and the camera branch reads them back from App when the result
 * arrives. selectedPicture rejects files over 5 MB and picks which path to record based on a 200
 * KB threshold.
 */
package cn.dallator.xxt2.utils.image;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.App;
import cn.dallator.xxt2.common.Constant;
import cn.dallator.xxt2.module.common.activity.DealPicActivity;
import cn.dallator.xxt2.utils.ActivityTools;
import cn.dallator.xxt2.utils.CommUtils;
import cn.dallator.xxt2.utils.debug.ToastUtil;
import cn.dallator.xxt2.utils.file.FileUtil;
import cn.dallator.xxt2.utils.log.LogUtil;

import java.io.File;

/**
 * 该工具类提供了 设置圖片需要使用到本地圖片选择或者拍照的地方
 */
public class SelectImageUtil {

	private Context mContext;
	private ImageView mImageView;
	private App app;
	
    private static final String TAG = SelectImageUtil.class.getSimpleName();
    /**
     * Shared across all instances; set in selectedPicture from the decoded file and recycled right
     * after.
     */
    public static Bitmap selectBitmap = null;
    /**
     * Request codes passed to startActivityForResult and also used as the choices in doSeletePic;
     * DO_PIC_BACK is the code for the DealPicActivity launch.
     */
    public static final int DO_CAMERA_PIC = 0x00000000;
    public static final int DO_PATH_PIC = 0x00000001;
    public static final int DO_REMOVE_PIC = 0x00000002;
    public static final int DO_PIC_BACK = 0x00000003;
    
    /**
     *此地址为图片选择界面的本地的图片的路径
     *我们在应用中 如果只是用于上传图片则要使用selectPicPath的值
     */
    private String selectPicPath;
    
    // 拍照给圖片命名
  	private String imageFilePath;
  	private String newFile;
    
	/**
	 * The context must be an Activity whose application is App, or the casts throw
	 * ClassCastException; only this constructor sets the ImageView that DO_REMOVE_PIC writes to.
	 */
	public SelectImageUtil(Context context,ImageView imageView){
		this.mContext = context;
		app = (App)((Activity)mContext).getApplication();
		this.mImageView = imageView;
	}
	
	public SelectImageUtil(Context context){
		this.mContext = context;
		app = (App)((Activity)mContext).getApplication();
	}
	
	/**
	 * Any value other than the three handled codes does nothing.
	 */
	public void doSeletePic(int position){
		switch (position) {
			case DO_CAMERA_PIC:
				setToCamera();
				break;
			case DO_PATH_PIC:
				getPicForSDCard();
				break;
			case DO_REMOVE_PIC:
				mImageView.setImageResource(R.drawable.default_portrait);
				break;
			
		}
	}
	
	/**
	 * 启动系统照相机拍照
	 */
	private void setToCamera() {
		// 判断SD卡是否存在
		if (ActivityTools.isSDCardExist()) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Two separate timestamp reads name the camera output and the processed copy, the
			// second with a trailing 0, e.g. millis 123 gives 123.jpg and 1230.jpg.
			imageFilePath = Constant.Common.YOUJIAOPIC_PATH
					+ File.separator + System.currentTimeMillis()
					+ ".jpg";
			// Stored on App so doCameraPicResult can recover both paths once the camera returns.
			app.setImgpath(imageFilePath);
			// 選取圖片后儲存得路徑
			newFile = Constant.Common.YOUJIAOPIC_PATH
					+ File.separator + System.currentTimeMillis() + "0" + ".jpg";
			app.setNewimgpath(newFile);
			File imageFile = new File(imageFilePath);
			Uri photoUri = Uri.fromFile(imageFile);
			// EXTRA_OUTPUT makes the camera write the full image to imageFilePath instead of
			// returning a thumbnail in the result Intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			((Activity)mContext).startActivityForResult(intent, DO_CAMERA_PIC);
		} else 
		{
			Toast.makeText(mContext, "SD卡不存在,不能进行拍照功能..", 0).show();
		}
	}
	
	
	/**
	 * SD卡获取图片
	 */
	private void getPicForSDCard() {
		// 激活系统图库，选择一张图片
		Intent intent = new Intent();
		// 开启Pictures画面Type设定为image
		intent.setType("image/*");
		// 使用Intent.ACTION_GET_CONTENT这个Action
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// 取得相片后返回到本画面
		((Activity)mContext).startActivityForResult(Intent.createChooser(intent, "选择图片"), DO_PATH_PIC);
	}
	
	/**
	 * Only DO_CAMERA_PIC and DO_PATH_PIC are handled; other codes, including DO_PIC_BACK, do
	 * nothing, and data is read only for gallery results.
	 */
	public void onActivityResult(int requestCode,Intent data){
		switch (requestCode) {
		case DO_CAMERA_PIC:
			doCameraPicResult();
			break;
		case DO_PATH_PIC:
			doPathPicResult(requestCode, data);
			break;
		}
	}
	
	
	/**
	 * 圖庫方式重新選擇，要進行特殊处理
	 * 
	 * @param requestCode
	 * @param data
	 */
	public void doPathPicResult(int requestCode, Intent data) {
		// 获取图片
		Uri selectedImage = data.getData();
		ContentResolver resolver = mContext.getContentResolver();
		//延伸名 ex:".jpg"'
		//获取图片路径
		String picstr = CommUtils.getPathFromUri(selectedImage, (Activity)mContext);
		if (TextUtils.isEmpty(picstr)) {
			ToastUtil.showMessage(mContext, "图片获取失败，请尝试其他图片");
			return;
		}
		String extended = FileUtil.getExtend(picstr);
		if (TextUtils.isEmpty(extended)) {
			ToastUtil.showMessage(mContext, "图片获取失败，请尝试其他图片");
			return;
		}
		// The destination name is the timestamp plus the extension text up to its last dot, always
		// ending in .jpg.
		String suffix = extended.substring(0, extended.lastIndexOf("."));
		newFile = Constant.Common.YOUJIAOPIC_PATH
				+ File.separator + System.currentTimeMillis() + suffix + ".jpg";
		LogUtil.info("DealPicActivity", "newFile= "+newFile);
		app.setNewimgpath(newFile);
		app.setImgpath(picstr);
		selectedPicture(requestCode, null, picstr);
		
	}
	
	/**
	 * 处理拍照返回的图片
	 */
	private void doCameraPicResult() {
		// Reads the paths saved in setToCamera back from App rather than relying on the fields.
		imageFilePath = app.getImgpath();
		newFile = app.getNewimgpath();
		selectedPicture(DO_CAMERA_PIC, null, imageFilePath);
	}
	
	
	/**
	 * 最大允许的图片的大小
	 */
	private final static long MAX_SIZE = 5;
	
	/**
	 *大小为200k的图片再进行压缩图片 
	 */
	private final static long COMPRESS_MIN_SIZE = 200*1024;//byte
	
	/**
	 * 对选取图片之后的进行处理
	 * @param requestCode 图片来源：图库或照相
	 * @param can 新图片路径为空时使用的备用路径
	 * @param selectPicPath 选取图片在本地中的路径
	 */
	public void selectedPicture(int requestCode,String can,String selectPicPath) {
		// A null or empty path ends quietly with no message.
		if(selectPicPath==null||TextUtils.isEmpty(selectPicPath)){
			return;
		}
		
		File file = new File(selectPicPath);
		long fileSize = CommUtils.getFileSize(file);
		//如果大于5M则不允许选择
		if (fileSize > MAX_SIZE*1024*1024) {
			ToastUtil.showMessage(mContext, "图片大小不能超过"+MAX_SIZE+"M,请重新选择..");
			return;
		}
		
		try {
			// 判断是選取圖片 還是 拍照
			if (requestCode == DO_PATH_PIC) {// 系统图库
				// Files above 204,800 bytes record the App destination path as selectPicPath,
				// smaller ones keep the source path; the bitmap is always decoded from the source
				// file. E.g. a 300 KB image sets the field to the new path, a 150 KB one to its
				// own path.
				if(fileSize > COMPRESS_MIN_SIZE){
					this.selectPicPath = app.getNewimgpath();
					selectBitmap = BitmapUtil.fitSizeImgDip(selectPicPath);
				}else{
					this.selectPicPath = selectPicPath;
					selectBitmap = BitmapUtil.fitSizeImgDip(selectPicPath);
				}

			} else {// 相机
				if(fileSize > COMPRESS_MIN_SIZE){
					selectBitmap = BitmapUtil.fitSizeImgDip(selectPicPath);
					this.selectPicPath = app.getNewimgpath();
				}else{
					this.selectPicPath = selectPicPath;
					selectBitmap = BitmapUtil.fitSizeImgDip(selectPicPath);
				}
				
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(65, 75);
			BitmapUtil.recyleBitmap(selectBitmap);
			
			Intent intent = new Intent(mContext, DealPicActivity.class);
			// Passes the source path parameter, not the field chosen above.
			intent.putExtra("picPath", selectPicPath);// 传入圖片路徑
			// can fills the destination path only when App has none yet.
			if (TextUtils.isEmpty(app.getNewimgpath()))
				app.setNewimgpath(can);
			intent.putExtra("newFile", app.getNewimgpath());// 儲存圖片路徑
			/**
			 * 回看此图片
			 */
			((Activity)mContext).startActivityForResult(intent, DO_PIC_BACK);

		} catch (OutOfMemoryError e) {
			// Decoding a large bitmap can throw OutOfMemoryError; catching it shows a toast and
			// skips starting DealPicActivity.
			ToastUtil.showMessage(mContext, "图片选取失败");
		}
	}


	public String getSelectPicPath() {
		return selectPicPath;
	}


	public void setSelectPicPath(String selectPicPath) {
		this.selectPicPath = selectPicPath;
	}

}
