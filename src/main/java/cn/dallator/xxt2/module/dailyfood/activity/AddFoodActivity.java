/*
 * Runs a screen for editing one day's meal plan for a school: it loads the day's meals from the
 * server, shows one editable row per meal (name, comma-separated food text and up to three
 * photos), and submits the whole list back. Two parallel lists hold the state, one of meal
 * parameters and one of local bitmaps per row, and both are indexed by row position. Every change
 * goes through syncContents (copy typed text into the model) and then addLinear (rebuild all rows
 * from the model), because a rebuild discards the old views. Photo picks come back through
 * onActivityResult, upload asynchronously, and land in resolveResultData together with the load
 * and save responses.
 */
package cn.dallator.xxt2.module.dailyfood.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.dailyfood.biz.DailyBiz;
import cn.dallator.xxt2.module.dailyfood.calendar.CalendarActivity;
import cn.dallator.xxt2.module.dailyfood.pojo.params.AddFoodParams;
import cn.dallator.xxt2.module.dailyfood.pojo.params.AddFoodParams.Context;
import cn.dallator.xxt2.module.dailyfood.pojo.params.AddFoodParams.Pic;
import cn.dallator.xxt2.module.dailyfood.pojo.result.GetMealResult;
import cn.dallator.xxt2.module.dailyfood.pojo.result.GetMealResult.MealInfo;
import cn.dallator.xxt2.module.dailyfood.pojo.result.GetMealResult.MealInfo.FoodItems;
import cn.dallator.xxt2.module.dailyfood.pojo.result.SubmitMenuResult;
import cn.dallator.xxt2.module.message.pojo.result.UploadResult;
import cn.dallator.xxt2.utils.ActivityTools;
import cn.dallator.xxt2.utils.CommUtils;
import cn.dallator.xxt2.utils.convert.DateUtil;
import cn.dallator.xxt2.utils.debug.ToastUtil;
import cn.dallator.xxt2.utils.image.AsyncImageLoader;
import cn.dallator.xxt2.utils.image.SelectImageUtil;
import cn.dallator.xxt2.utils.json.GsonParser;
import cn.dallator.xxt2.view.widget.SettingDialog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class AddFoodActivity extends BaseActivity implements android.view.View.OnClickListener{
	
	private LinearLayout food_linear; 
	private Button food_select_item_jbtn;
	/**
	 * One entry per meal row, in display order; the row index doubles as the offset in the
	 * generated view ids and as the index into list_bitmap.
	 */
	private List<AddFoodParams> food_item_list = new ArrayList<AddFoodParams>();
	private static final String RELATIVES_TITLE = "餐单图片"; //对话框标题
	private String[] selectPics = {"拍照", "删除图片"};  
	private SettingDialog dialog; 
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private SelectImageUtil util;
	/**
	 * Row index of the photo slot the user last tapped; read again when the upload result arrives.
	 */
	private int position=-1;
	/**
	 * Slot index (0 to 2) within that row; equal to the row's picture count when the tap was on
	 * the empty "add" slot.
	 */
	private int g_position=-1;
	private DailyBiz biz;
	private String Schoolid;
	private String Mealdate;
	private String nowdate;
	/**
	 * True while an upload is in flight; addLinearItem ignores taps until the result clears it.
	 */
	private boolean isuploadpic =false;
	/**
	 * Set only after the server returned at least one meal for this day, which lets an emptied
	 * list be saved as "[]".
	 */
	private boolean isfoodday =false;
	/**
	 * Local file path of the picked photo, kept so the upload result can decode a preview from it.
	 */
	private String new_pic_path;
	/**
	 * Per-row bitmaps, parallel to food_item_list and to each row's Pics; a null entry marks a
	 * picture that came from the server and is shown from its URL.
	 */
	private List<List<Bitmap>> list_bitmap= new ArrayList<List<Bitmap>>();
	private String[] dailyTimes = new String[] { "早餐", "课间餐", "午餐", "下午茶", "晚餐"};
    private ImageView mPhotoImg;
    private ImageLoader imageLoader = ImageLoader.getInstance(); 
    private DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.food_select_activity);
		iniview();
		// The loader must be ready before the meal result arrives, since addLinear hands server
		// photo URLs to it.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		   options = new DisplayImageOptions.Builder()
		   		.showStubImage(R.drawable.img_add_selector)
	            .showImageForEmptyUri(R.drawable.img_add_selector)
	            .showImageOnFail(R.drawable.img_add_selector)
	            .cacheInMemory(true)
	            .cacheOnDisc(true)
	            .displayer(new RoundedBitmapDisplayer(10))//设置成圆角图片
	            .build();
		initData();
	}
	/**
	 * Relies on iniview having already set Mealdate, which is why onCreate calls iniview first.
	 */
	public void initData(){
		Schoolid = getIntent().getExtras().getString("schoolid");
   		boolean flag = ActivityTools.isMobileConnected(this);
		// The fetch runs only when isMobileConnected returns true; save and upload use biz either way.
		biz = new DailyBiz(this);
		// Without a connection no request is sent and the screen starts with no rows.
		if(flag){
			showTopProgressBar();
			biz.getMeal(getCurrentIdentityId(), Schoolid, Mealdate, this);
		}
	}
	public void iniview(){
		// On a ParseException the title stays unset and Mealdate and nowdate stay null.
		String date = getIntent().getExtras().getString("date");
		SimpleDateFormat sdf2 =new SimpleDateFormat("MM月dd日");
		try {
			setTopTitle(sdf2.format(sdf.parse(date)));
			Mealdate = DateUtil.getLongTime(sdf.parse(date));
			// Normalises the date to yyyy-MM-dd so it can later be compared with today's date in
			// the same format.
			nowdate = sdf.format(sdf.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
   		Button headRightBn = (Button) findViewById(R.id.top_bar_right_btn);
   		headRightBn.setBackgroundResource(R.drawable.syallbus_button_selector);
   		headRightBn.setText("保存");
   		headRightBn.setVisibility(View.VISIBLE);
   		headRightBn.setOnClickListener(this);
   		food_select_item_jbtn =(Button)findViewById(R.id.food_select_item_jbtn);
   		food_select_item_jbtn.setOnClickListener(this);
		food_linear = (LinearLayout) findViewById(R.id.food_linear);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_right_btn:
			savefood();
			break;
		case R.id.food_select_item_jbtn:
			List<String> arrayList = new ArrayList<String>();
			// Collects the meal names already on screen so the dialog offers only the missing
			// ones.
			for(int i=0; i<food_item_list.size(); i++)		//遍历已添加的餐次列表
				arrayList.add(food_item_list.get(i).getItemname());
			OnItemClickListener thListener = new OnItemClickListener() {			//用户点击后关闭对话框，并添加所选餐次
				public void onItemClick(AdapterView<?> arg0, View arg1,
		                int arg2, long arg3) {
					dialog.dismiss();
					TextView txt = 	( TextView )arg1.findViewById(R.id.setting_dialog_tv);
					String dailytime =""+txt.getText();
					// The type is the name's index in dailyTimes, e.g. "午餐" gives 2; any name not
					// matched by the first four becomes 4.
					int itemtype=0;
					if(dailyTimes[0].equals(dailytime)){
						itemtype=0;
					}else if(dailyTimes[1].equals(dailytime)){
						itemtype=1;
					}else if(dailyTimes[2].equals(dailytime)){
						itemtype=2;
					}else if(dailyTimes[3].equals(dailytime)){
						itemtype=3;
					}else{
						itemtype=4;
					}
					// Text typed so far must be copied into the model first, because addLinear
					// rebuilds every row from the model.
					syncContents();
					AddFoodParams params = new AddFoodParams();
					params.setItemname(dailytime);
					params.setItemtype(itemtype);
					List<Pic>pic_list = new ArrayList<Pic>();
					params.setPics(pic_list);
					List<Context> context_list = new ArrayList<Context>();
					params.setContents(context_list);
					food_item_list.add(params);
					// Keeps list_bitmap in step with food_item_list by giving the new row an empty
					// bitmap list.
					List<Bitmap> list = new ArrayList<Bitmap>();
					list_bitmap.add(list);
					addLinear();
					if(food_item_list.size()>=5)	//如果餐次已经有5项，就隐藏添加餐次按钮，注意：隐藏按钮，不是不可用
					food_select_item_jbtn.setVisibility(View.INVISIBLE);
				}
			};
			// E.g. with "午餐" already added, the dialog lists the other four names in dailyTimes
			// order.
			arrayList=arrContrast(dailyTimes,arrayList);
			String[] fooditems = new String[arrayList.size()];
			for(int i=0;i<arrayList.size();i++){
				fooditems[i] = arrayList.get(i);
			}
			dialog = new SettingDialog(this, "添加餐次", fooditems, thListener);
			dialog.show();
			break;
		default:
			break;
		}
	}
	/**
	 * Returns arr1 with duplicates dropped and every name in arr2 removed, keeping arr1's order.
	 */
	private List<String> arrContrast(String[] arr1,List<String> arr2){
		List<String> list = new ArrayList<String>(); //用来存放结果（最后需要的）
		for(int i=0;i<arr1.length;i++){
			if(!list.contains(arr1[i])){
				list.add(arr1[i]);
			}
		}
		for(int i=0;i<arr2.size();i++){
			if(list.contains(arr2.get(i))){
				list.remove(arr2.get(i));
			}
		}
		return list;
	}

	/**
	 * Rebuilds each row's Contents from its text box and submits the list as JSON; a row over the
	 * limit stops the save with a message.
	 */
	private void savefood(){
		if(food_item_list.size()>0){
			boolean bool_food = true;
			for(int i=0; i<food_item_list.size(); i++){
				// Row i's text box carries id i+400, as set in addLinear.
				EditText editText = (EditText) food_linear.findViewById(i+400);
				String contxt =""+editText.getText();
				int leng = CommUtils.getWordCount(contxt);
				food_item_list.get(i).Contents.clear();
				// A text of "rice,soup" becomes two Context items; an empty box leaves the row
				// with no contents but still saves it.
				if(leng>0 && leng<=400){
					String[] contxts = contxt.split(",");
					for(int j=0; j<contxts.length;j++){
						Context context =new Context();
						context.Item =contxts[j];
						food_item_list.get(i).Contents.add(context);
					}
				}
				else if (leng >400){
					bool_food =false;
					editText.setFocusable(true);
	       			ToastUtil.showMessage(AddFoodActivity.this,
					 		 "字数必须少于400字符");
					break;
				}
			}
			if(bool_food){
				String Content = GsonParser.getInstance().jsonToFood(food_item_list);
				biz.SubmitaddFood(getCurrentIdentityId(), Schoolid, Mealdate,  Content, this);
			}
		}else{
			// With no rows left, an empty array is sent only if the day had meals on the server,
			// so they get cleared; otherwise the user is asked to add something.
			if(isfoodday){
				biz.SubmitaddFood(getCurrentIdentityId(), Schoolid, Mealdate, "[]", this);
			}else{
				ToastUtil.showMessage(this, "请添加餐单内容");
			}
		}
	}
	/**
	 * bool is true for the empty "add" slot, which opens the picker at once; a filled slot first
	 * offers take-photo or delete.
	 */
	private	void doSetFoodPhoto(final int food_id,final int img_id,boolean bool) {	//直接添加图片，或弹出对话框选择拍照或删除图片
        if(bool){
            util = new SelectImageUtil(this);
            util.doSeletePic(0);
        }else{
    		OnItemClickListener thListener = new OnItemClickListener() {			//用户点击后关闭对话框，并拍照或删除图片
    			public void onItemClick(AdapterView<?> arg0, View arg1,
    	                int arg2, long arg3) {
    				dialog.dismiss();
    				// Position 0 is the first entry of selectPics and starts the picker the same
    				// way as the direct path; the other entry deletes.
    				if(arg2==0){
    					 util = new SelectImageUtil(AddFoodActivity.this);
    					 util.doSeletePic(arg2);
    				}else{
    					deletePhoto(food_id,img_id);
    				}
    			}
    		};
    		dialog = new SettingDialog(this, RELATIVES_TITLE, selectPics, thListener);
    		dialog.show();
    		}
        }
	/**
	 * Asks for confirmation, then removes the picture from both the row's Pics and its bitmap list
	 * at the same index so the two stay aligned.
	 */
	private void deletePhoto(final int food_id,final int img_id){
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setMessage("您是否要删除图片？");
		builder.setNegativeButton("取消", null);
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				syncContents();
				food_item_list.get(food_id).Pics.remove(img_id);
				// A local bitmap is recycled before removal; server pictures have null here and
				// are skipped.
				if(list_bitmap.get(food_id).get(img_id)!=null){
					list_bitmap.get(food_id).get(img_id).recycle();
				}
				list_bitmap.get(food_id).remove(img_id);
				addLinear();
			}
		});
		builder.show();
	}
	private void addLinear(){	//添加餐次列表，在获取餐次列表完成和删除餐次完成，以及添加餐次完成后，必须调用此方法才能重新渲染界面
		food_linear.removeAllViews();
		for(int i=0; i<food_item_list.size(); i++){
			// With a non-null root, inflate attaches the row to food_linear and returns
			// food_linear itself, so the lookups below search every row on screen.
			LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.food_select_item, food_linear);
			TextView texttime= (TextView) linearLayout.findViewById(R.id.food_select_time);
			// Renaming each found view to an index-based id hides it from the next iteration's
			// lookup by layout id, so each pass finds only the newly added row; ids stay distinct
			// because at most five rows exist.
			texttime.setId(i+200);
			Button dbtn =(Button)linearLayout.findViewById(R.id.food_select_timebtn);
			dbtn.setId(i+300);
			EditText foodname=(EditText) linearLayout.findViewById(R.id.food_select_food_name);
			foodname.setId(i+400);
			ImageButton food_img1 =(ImageButton)linearLayout.findViewById(R.id.food_img1);
			food_img1.setId(i+500);
			ImageButton food_img2 =(ImageButton)linearLayout.findViewById(R.id.food_img2);
			food_img2.setId(i+600);
			ImageButton food_img3 =(ImageButton)linearLayout.findViewById(R.id.food_img3);
			food_img3.setId(i+700);
			// Captured for the photo click listeners created below.
			final AddFoodParams foodParams = food_item_list.get(i);
			TextView food_time_txt = (TextView) food_linear.findViewById(i+200);
			food_time_txt.setText(foodParams.getItemname());
			EditText food_context = (EditText) food_linear.findViewById(i+400);
			List<Context>  con_list =foodParams.getContents();
			// Joins the row's contents back into one comma-separated string, the same format
			// savefood and syncContents split on.
			if(con_list!=null &&con_list.size()>0){
				String content="";
				for(int j=0;j<con_list.size();j++){
					content+=con_list.get(j).Item;
					if(con_list.size()!=(j+1)){
						content+=",";
					}
				}
				food_context.setText(content);
			}
			Button del_button =(Button)food_linear.findViewById(i+300);
			// The tag carries the row index so the shared listener knows which row to delete.
			del_button.setTag(i);
			del_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int index = (Integer) v.getTag();
					deleteLinear(index);
				}
			});
			ImageButton[] imgelist = new ImageButton[3];
			imgelist[0] =(ImageButton)food_linear.findViewById(i+500);
			imgelist[1] =(ImageButton)food_linear.findViewById(i+600);
			imgelist[2] =(ImageButton)food_linear.findViewById(i+700);
			// Filled slots show either the local preview or, when the bitmap is null, a thumbnail
			// loaded from the server URL.
			if(foodParams.getPics().size()>0){
				for(int j=0;j<foodParams.getPics().size();j++){
					if(j<3){
					imgelist[j].setVisibility(View.VISIBLE);
					// The tag "row,slot" is parsed back in the click listener, e.g. "1,0" for row
					// 1, first slot.
					imgelist[j].setTag(i+","+j);
					if(list_bitmap.get(i).get(j)!=null){
						imgelist[j].setImageBitmap(list_bitmap.get(i).get(j));
					}else{
						String url = AsyncImageLoader.getThumbnailPhotoUrl(
			        	 		 7, foodParams.getPics().get(j).Url,10001);
						imageLoader.displayImage(url, imgelist[j], options, animateFirstListener);
					}
					imgelist[j].setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							String[] str = ((String) v.getTag()).split(",");
							addLinearItem(Integer.parseInt(str[0]), Integer.parseInt(str[1]),false,foodParams);
						}
					});
					}
				}
			}
			// The next free slot becomes the "add" button; with 2 pictures, slot 2 is shown with
			// tag "i,2".
			if(foodParams.getPics().size()<3){
				imgelist[foodParams.getPics().size()].setVisibility(View.VISIBLE);
				imgelist[foodParams.getPics().size()].setTag(i+","+foodParams.getPics().size());
				imgelist[foodParams.getPics().size()].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String[] str = ((String) v.getTag()).split(",");
						addLinearItem(Integer.parseInt(str[0]), Integer.parseInt(str[1]),true,foodParams);
					}
				});
			}
		}
	}
	/**
	 * Copies every text box into its row's Contents, split on commas; unlike savefood it applies
	 * no length limit.
	 */
	private void syncContents(){	//同步输入框中的文字
		for(int i=0;i<food_item_list.size();i++){
			EditText editText = (EditText) food_linear.findViewById(i+400);
			String contxt =""+editText.getText();
			food_item_list.get(i).Contents.clear();
			if(contxt.length()>0){
				String[] contxts = contxt.split(",");
				for(int j=0; j<contxts.length;j++){
					Context context =new Context();
					context.Item =contxts[j];
					food_item_list.get(i).Contents.add(context);
				}
			}
		}
	}
	/**
	 * The row's text is read before syncing so an unsaved edit also triggers the confirmation.
	 */
	public void deleteLinear(final int index){	//删除餐次方法，如果有文字或图片，删除前须提示确认
		EditText editText = (EditText) food_linear.findViewById(index+400);
		String contxt =""+editText.getText();
		syncContents();
		// A row with text or pictures needs confirmation; an empty row is removed at once.
		if(contxt.length()>0 || food_item_list.get(index).getPics().size()>0){
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
			builder.setMessage("删除后内容不可恢复。");
			builder.setNegativeButton("取消", null);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Removing any row brings the count below five, so the add button is shown
					// again.
					food_item_list.remove(index);
					food_select_item_jbtn.setVisibility(View.VISIBLE);
					for(int i=0;i<list_bitmap.get(index).size();i++){
						if(list_bitmap.get(index).get(i)!=null){
							list_bitmap.get(index).get(i).recycle();
						}
					}
					list_bitmap.remove(index);
					addLinear();
				}
			});
			builder.show();
		}else{
			food_item_list.remove(index);
			food_select_item_jbtn.setVisibility(View.VISIBLE);
			for(int i=0;i<list_bitmap.get(index).size();i++){
				if(list_bitmap.get(index).get(i)!=null){
					list_bitmap.get(index).get(i).recycle();
				}
			}
			list_bitmap.remove(index);
			addLinear();
		}
	}
	/**
	 * Records the tapped row and slot for the upload result, unless an upload is still running.
	 */
	public void addLinearItem(int position,int g_position,boolean bool,AddFoodParams mode){		//选择餐次图片，图片上传过程中不响应
		if(!isuploadpic){
			this.position = position;
			this.g_position = g_position;
			doSetFoodPhoto(position, g_position,bool);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 1 and 0 are handed to SelectImageUtil, creating one if the activity lost
		// it; only code 3 carries the final picked file path.
		if(requestCode==1){
			if (resultCode == RESULT_OK) {  
				if(null == util){
					util = new SelectImageUtil(this);
					util.onActivityResult(requestCode, data);        
				}else{
					util.doPathPicResult(1, data);
				}
	        } 
		}else if(requestCode==0){
			if(null == util){
				util = new SelectImageUtil(this);
			}
			if (resultCode == RESULT_OK) {      
				util.onActivityResult(requestCode, data);        
	    	}	
		}else if(requestCode ==3){
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				new_pic_path = bundle.getString("path");
				if(!TextUtils.isEmpty(new_pic_path)){
					isuploadpic =true;
					// Marks the upload as busy before the async call so further taps are ignored
					// until resolveResultData clears the flag.
					biz.doAsyncUpLoadPic("7", UUID.randomUUID().toString(), new_pic_path, this);
				}
			}
		}
	}
	@Override
	public void resolveResultData(IResult result) { //处理网络请求结果
		hideTopProgressBar();
		if(result instanceof GetMealResult){ 			//获取餐次信息，按餐次类型排序
			GetMealResult meal = (GetMealResult) result;
			// An empty or missing meal leaves the screen with no rows and isfoodday false.
			if(null == meal || null == meal.Meal|| null == meal.Meal.Items || meal.Meal.Items.size() <= 0){
				return;
			}
			// Orders the meals by ascending Itemtype so rows appear in day order.
			Collections.sort(meal.Meal.Items, new Comparator<MealInfo.FoodItems>() {
				@Override
				public int compare(FoodItems f1, FoodItems f2) {
					return ((f1.Itemtype-f2.Itemtype) > 0) ? 1 : -1;
				}
			});
			for(int i=0; i<meal.Meal.Items.size(); i++){
				FoodItems foodItems = meal.Meal.Items.get(i);
				AddFoodParams foodParams = new AddFoodParams();
				foodParams.setItemname(foodItems.Itemname);
				foodParams.setItemtype(foodItems.Itemtype);
				List<Pic>pic_list = new ArrayList<Pic>();
				List<Context> context_list = new ArrayList<Context>();
				for(int j=0;j<foodItems.Contents.size();j++){
					Context context = new Context();
					context.Item =foodItems.Contents.get(j).Item;
					context_list.add(context);
				}
				List<Bitmap> list = new ArrayList<Bitmap>();
				for(int j=0;j<foodItems.Pics.size();j++){
					Pic pic = new Pic();
					pic.Url = foodItems.Pics.get(j).Url;
					pic_list.add(pic);
					// A null bitmap per server picture keeps list_bitmap the same length as Pics.
					list.add(null);
				}
				foodParams.setContents(context_list);
				foodParams.setPics(pic_list);
				food_item_list.add(foodParams);
				list_bitmap.add(list);
				if(food_item_list.size()>=5)
					food_select_item_jbtn.setVisibility(View.INVISIBLE);
			}
			addLinear();
			// Reached only when at least one meal was loaded.
			isfoodday =true;
		}else if(result instanceof SubmitMenuResult){  		//保存餐次信息，并标记是否有图片或文字
			SubmitMenuResult result1 = (SubmitMenuResult) result;
			if (result1.Result == 0) {
				Intent intent = new Intent();
				Bundle bundle =new Bundle();
				int Ispic = 0;
				int Isitem = 0;
				// Ispic is 1 if any row has an entry in its bitmap list, including the null
				// placeholders of server pictures.
				for(int i=0;i<list_bitmap.size();i++){
					if(list_bitmap.get(i)!=null &&list_bitmap.get(i).size()>0){
						Ispic = 1;
						break;
					}
				}
				// Isitem is 1 if any row's text box holds text.
				for(int i=0; i<food_item_list.size(); i++){
					EditText editText = (EditText) food_linear.findViewById(i+400);
					String contxt =""+editText.getText();
					if(contxt.length()>0){
						Isitem = 1;
						break;
					}
				}
				// The full list is returned only when the edited day is today; other days return a
				// null list.
				if(nowdate.equals(sdf.format(new Date()))){	//只有当天的餐单才返回餐次列表
					bundle.putSerializable("list",(ArrayList<AddFoodParams>) food_item_list);
				}else{
					bundle.putSerializable("list", null);
				}
				ToastUtil.showMessage(this, "保存成功");		
				bundle.putInt("back", 0);					//关闭本activity时需要区分两种返回类型
				bundle.putInt("Isitem", Isitem);		//是否有文字
				bundle.putInt("Ispic", Ispic);			//是否有图片
				bundle.putString("Mealdate", nowdate);
				intent.putExtras(bundle);
				// back = 0 marks a completed save, as opposed to backResult's 1.
				setResult(CalendarActivity.TO_ADD_FOOD, intent);
				finish();
			}
		}else if(result instanceof UploadResult){		//如果是上传图片结果
			UploadResult uploadResult = (UploadResult)result;
			// On success the uploaded file name becomes the picture URL stored in the row.
			if (result.Result == 0) {
				syncContents();
				String img_name = uploadResult.Filename;
				Pic pic= new Pic();
				pic.Url = img_name;
				BitmapFactory.Options opts=new BitmapFactory.Options();     
				// Decodes at a quarter of each side, e.g. a 2000x1600 photo gives a 500x400
				// preview, a sixteenth of the pixels.
				opts.inSampleSize = 4;  
				Bitmap bitmap = BitmapFactory.decodeFile(new_pic_path, opts);
				// A slot index below the row's picture count replaces that picture; e.g. with 2
				// pictures, slot 2 appends.
				if(g_position<food_item_list.get(position).Pics.size()){
					food_item_list.get(position).Pics.set(g_position, pic);
					list_bitmap.get(position).set(g_position, bitmap);
				}else{
					food_item_list.get(position).Pics.add(pic);
					list_bitmap.get(position).add(bitmap);
				}
				addLinear();	
				isuploadpic=false;
				ToastUtil.showMessage(AddFoodActivity.this,
					 		 "图片保存成功");
				
				
			} else {
				// The busy flag is cleared on failure too, so the user can try again.
				isuploadpic=false;
				ToastUtil.showMessage(AddFoodActivity.this,
						 		 "图片保存失败");
			}
		}
	}
	@Override
	protected void onLeftIconButtonClick(Button left) {
		backResult();
	}
	/**
	 * The hardware back key takes the same path as the top-left button, returning a result instead
	 * of just closing.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backResult();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Returns back = 1 with no list, so the caller can tell a plain exit from a save.
	 */
	private void backResult(){
		Intent intent = new Intent();
		Bundle bundle =new Bundle();
		bundle.putInt("back", 1);		//该标记表明该activity非保存结束
		intent.putExtras(bundle);
		AddFoodActivity.this.setResult(CalendarActivity.TO_ADD_FOOD, intent);//返回结果信息
		finish();
	}
	/**
	 * Fades an image in for 500 ms the first time its URI finishes loading, and shows it directly
	 * after that.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	    /**
	     * Static and synchronized, so the record of URIs already shown is shared by every instance
	     * and holds across screens.
	     */
	    static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	    @Override
	    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	        if (loadedImage != null) {
	            ImageView imageView = (ImageView) view;
	            boolean firstDisplay = !displayedImages.contains(imageUri);
	            if (firstDisplay) {
	                FadeInBitmapDisplayer.animate(imageView, 500);
	                displayedImages.add(imageUri);
	            }
	        }
	    }
	}


}
