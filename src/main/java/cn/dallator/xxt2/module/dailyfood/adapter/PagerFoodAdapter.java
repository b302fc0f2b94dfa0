/*
 * Shows one day's meal as a ViewPager of prebuilt pages, one page per meal type. instantiateItem
 * looks up the food item whose Itemtype equals the page position, then picks one of four layouts
 * by whether that item has text contents, pictures, both or neither. It fills up to three image
 * buttons with thumbnails, and a tap opens ImagePagerActivity with the full-size URLs of all the
 * item's pictures. addFoodList swaps in new data, and the pages are then rebuilt from the shared
 * list on their next instantiation.
 */
package cn.dallator.xxt2.module.dailyfood.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.module.dailyfood.activity.ImagePagerActivity;
import cn.dallator.xxt2.module.dailyfood.pojo.result.GetMealResult;
import cn.dallator.xxt2.utils.image.AsyncImageLoader;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PagerFoodAdapter extends PagerAdapter {
	/**
	 * Indexed by page position and reused as-is; it must hold at least as many views as getCount
	 * returns.
	 */
	private List<View> advPics; // 用以装载每个页面的布局
	/**
	 * Held by reference, so addFoodList's clear-and-refill changes the list the caller passed in.
	 */
	private List<GetMealResult.MealInfo.FoodItems> list;
	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public PagerFoodAdapter(Context context,List<GetMealResult.MealInfo.FoodItems> list,ImageLoader imageLoader,DisplayImageOptions options,List<View> advPics) {
		this.advPics = advPics;
		this.list = list;
		this.context=context;
		this.imageLoader=imageLoader;
		this.options=options;
	}

	/**
	 * Removes the same prebuilt page that instantiateItem added for this position, so the views
	 * are detached and reattached rather than recreated.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(advPics.get(position));// 删除页卡
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		// Fixed page count, independent of how many food items the list holds.
		return 5;
	}

	@Override
	public Object instantiateItem(View convertView, final int position) {
		// The page is reused, so every visibility and text set below overwrites whatever an
		// earlier binding left behind.
		View view=advPics.get(position);
		RelativeLayout no_context_img=(RelativeLayout) view.findViewById(R.id.no_context_img);
		RelativeLayout no_img=(RelativeLayout) view.findViewById(R.id.no_img);
		TextView food_context_noimg=(TextView) view.findViewById(R.id.food_context_noimg);
		RelativeLayout no_context=(RelativeLayout) view.findViewById(R.id.no_context);
		ImageButton no_food_img1=(ImageButton) view.findViewById(R.id.no_food_img1);
		ImageButton no_food_img2=(ImageButton) view.findViewById(R.id.no_food_img2);
		ImageButton no_food_img3=(ImageButton) view.findViewById(R.id.no_food_img3);
		RelativeLayout context_img=(RelativeLayout) view.findViewById(R.id.context_img);
		TextView food_context=(TextView) view.findViewById(R.id.food_context);
		ImageButton food_img1=(ImageButton) view.findViewById(R.id.food_img1);
		ImageButton food_img2=(ImageButton) view.findViewById(R.id.food_img2);
		ImageButton food_img3=(ImageButton) view.findViewById(R.id.food_img3);
		GetMealResult.MealInfo.FoodItems item=null;
		if (list!=null&&list.size()>0) {
			// Scans the whole list, so if two items share an Itemtype the last one wins.
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).Itemtype==position) {
					item=list.get(i);
				}
			}
			if (item!=null) {
				// Layout selector: 0 means contents and pictures, 100 contents missing, 200
				// pictures missing, and 300 (100 + 200) both missing.
				int nc=0;
				String context="";
				if (item.Contents!=null&&item.Contents.size()>0) {
					for (int j = 0; j < item.Contents.size(); j++) {
						// Joins content names with commas, for example ["rice","soup"] becomes
						// "rice,soup" with no trailing comma.
						context+=item.Contents.get(j).Item;
						if (item.Contents.size()!=j+1) {
							context+=",";
						}
						
					}
					
				}else{
					nc=100;
				}
				if (item.Pics!=null&&item.Pics.size()>0) {
					ImageButton[] imgelist=new ImageButton[3];
					// Pictures without text go into the no_food_img buttons of the no_context
					// layout, and pictures with text go into the food_img buttons.
					if (nc==100) {
						imgelist[0]=no_food_img1;
						imgelist[1]=no_food_img2;
						imgelist[2]=no_food_img3;
					}else{
						imgelist[0]=food_img1;
						imgelist[1]=food_img2;
						imgelist[2]=food_img3;
					}
					// Only the first three pictures get a button; a button with no picture at its
					// index is hidden but keeps its space (INVISIBLE).
					for (int i = 0; i < imgelist.length; i++) {
						if (i<item.Pics.size()) {
							// An empty URL leaves the button's visibility, tag and listener
							// unchanged from any earlier binding of this page.
							if (!"".equals(item.Pics.get(i).Url)) {
								imgelist[i].setVisibility(View.VISIBLE);
								// The whole picture list is stored on the button, so the click
								// handler can build a gallery of every picture rather than only
								// this one.
								imgelist[i].setTag(item.Pics);
								String url=AsyncImageLoader.getThumbnailPhotoUrl(7, item.Pics.get(i).Url, 10001);
								imageLoader.displayImage(url, imgelist[i], options, animateFirstListener);
								imgelist[i].setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										List<GetMealResult.MealInfo.FoodItems.Pic> pic_list=(List<GetMealResult.MealInfo.FoodItems.Pic>) v.getTag();
										int index=0;
										// The gallery's start index comes from the button id, so
										// the second button opens at picture 1 and the third at
										// picture 2, matching the picture index i used when
										// binding.
										if (v.getId()==R.id.food_img2||v.getId()==R.id.no_food_img2) {
											index=1;
										}else if(v.getId()==R.id.food_img3||v.getId()==R.id.no_food_img3){
											index=2;
										}
										if (pic_list!=null&&pic_list.size()>0) {
											// Each picture's URL is converted with
											// getOriginalImageUrl here, while the buttons show
											// getThumbnailPhotoUrl versions.
											String[] imageurl=new String[pic_list.size()];
											for (int j = 0; j < pic_list.size(); j++) {
												String url=AsyncImageLoader.getOriginalImageUrl(7, pic_list.get(j).Url);
												imageurl[j]=url;
											}
											Intent intent=new Intent(PagerFoodAdapter.this.context, ImagePagerActivity.class);
											intent.putExtra("imageurl", imageurl);
											intent.putExtra("index", index);
											intent.putExtra("title", "餐单图片");
											PagerFoodAdapter.this.context.startActivity(intent);
										}
										
									}
								});
								
							}
						}else{
							imgelist[i].setVisibility(View.INVISIBLE);
						}
					}
				}else{
					// Adds to the earlier flag, so an item with neither contents nor pictures
					// reaches 300.
					nc=nc+200;
				}
				// Exactly one of the four containers is made visible, and text is set only in the
				// two layouts that show contents.
				if (nc==100) {
					no_context_img.setVisibility(View.GONE);
					no_img.setVisibility(View.GONE);
					no_context.setVisibility(View.VISIBLE);
					context_img.setVisibility(View.GONE);
				}else if(nc==200){
					no_context_img.setVisibility(View.GONE);
					no_img.setVisibility(View.VISIBLE);
					no_context.setVisibility(View.GONE);
					context_img.setVisibility(View.GONE);
					food_context_noimg.setText(context);
				}else if(nc==300){
					no_context_img.setVisibility(View.VISIBLE);
					no_img.setVisibility(View.GONE);
					no_context.setVisibility(View.GONE);
					context_img.setVisibility(View.GONE);
				}else{
					no_context_img.setVisibility(View.GONE);
					no_img.setVisibility(View.GONE);
					no_context.setVisibility(View.GONE);
					context_img.setVisibility(View.VISIBLE);
					food_context.setText(context);
				}
			}else{	
				// An item missing for this position and an empty list both show the same layout as
				// the 300 case.
				no_context_img.setVisibility(View.VISIBLE);
				no_img.setVisibility(View.GONE);
				no_context.setVisibility(View.GONE);
				context_img.setVisibility(View.GONE);
			}
			
		}else{
			no_context_img.setVisibility(View.VISIBLE);
			no_img.setVisibility(View.GONE);
			no_context.setVisibility(View.GONE);
			context_img.setVisibility(View.GONE);
		}
		((ViewPager) convertView).addView(view, 0);
		// This same view object is what isViewFromObject later compares against.
		return view;
	}
	/**
	 * One listener instance is shared by every image load this adapter starts.
	 */
	private ImageLoadingListener animateFirstListener =new AnimateFirstDisplayListener();
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so a URI that has faded in once is not animated again by any adapter instance;
		 * entries are only ever added. The list is synchronized because loader callbacks may come
		 * from different threads.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A failed load (null bitmap) records nothing, so a later successful load of that
				// URI still fades in.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {

		// Works because instantiateItem returns the page view itself as the key object.
		return view.equals(object);
	}

	public void addFoodList(List<GetMealResult.MealInfo.FoodItems> list){
		// The copy goes into the existing list object rather than replacing the field, so it needs
		// a non-null list from the constructor.
		if (this.list!=null) {
			this.list.clear();
		}
		if (list!=null) {
			for (int i = 0; i < list.size(); i++) {
				this.list.add(list.get(i));
			}
		}
	}
	
	
	
}
