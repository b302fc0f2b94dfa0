/*
 * Lists the user's templates so one can be picked and returned to the caller, or deleted with a
 * long press. On start it reads the local cache through TemplateBiz. If the cache is empty it asks
 * PublishBiz for function 101 templates, and the reply arrives in resolveResultData, which fills
 * the list and writes each template to the cache on a background thread. A long press stores the
 * chosen template in entity, and the dialog sends the request through addTemplate. A zero Result
 * then removes that same entity from the cache, the list and the title count.
 */
package cn.dallator.xxt2.module.template.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.message.biz.PublishBiz;
import cn.dallator.xxt2.module.template.adapter.TemplateAdapter;
import cn.dallator.xxt2.module.template.biz.TemplateBiz;
import cn.dallator.xxt2.module.template.entity.TemplateCacheEntity;
import cn.dallator.xxt2.module.template.pojo.result.GetTemplateResult;
import cn.dallator.xxt2.module.template.pojo.result.TemplateResult;
import cn.dallator.xxt2.utils.debug.ToastUtil;
import cn.dallator.xxt2.view.view.NotiDialog;

import java.util.List;

/**
 * 模板列表提取
 */
public class TemplateActivity extends BaseActivity implements View.OnClickListener ,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{

	/**跳转到模板列表*/
	public static final int TO_SELECT_TEMPLATE = 20;
	/**定义左边按钮 - 返回按钮*/
	private Button leftButton;
	/**定义标题*/
	private TextView titleTv;
	/**定义模板列表*/
	private ListView myListView;
	/**定义模板适配器*/
	private TemplateAdapter myAdapter;
	/**定义空布局提示*/
	private LinearLayout mEmptyLayout;
	/**定义模板集合*/
	private List<TemplateCacheEntity> templates;
	/**定义模板缓存业务逻辑*/
	private TemplateBiz tBiz;
	/**定义模板发布业务逻辑*/
	private PublishBiz publishBiz;
	/**定义缓存的ID*/
	private String identityId;
	/**偏好设置*/
	private PreferencesHelper helper;
	/**定义模板实体*/
	private TemplateCacheEntity entity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_template);
		initView();
		initData();
	}
	/**
	 * 初始化View
	 */
	private void initView(){
		leftButton = (Button) findViewById(R.id.top_bar_left_btn);
		titleTv = (TextView) findViewById(R.id.top_bar_titleTv);
		myListView = (ListView) findViewById(R.id.activity_template_listview);
		mEmptyLayout = (LinearLayout) findViewById(R.id.template_empty_view);
		
		myListView.setDivider(getResources().getDrawable(R.drawable.ling_fg));
		myListView.setOnItemClickListener(this);
		myListView.setOnItemLongClickListener(this);
		
		leftButton.setOnClickListener(this);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		tBiz = new TemplateBiz(this);
		publishBiz = new PublishBiz(this);
		helper = new PreferencesHelper(this);
		// Read here so that templates fetched later can be tagged with the current identity before
		// caching. It defaults to an empty string when no identity is stored.
		identityId = helper.getString("select_identityId", "");
		
		templates = tBiz.getAllData();
		// A null or empty cache counts as a miss. The title is then left unchanged until the
		// network reply arrives.
		if(templates == null || templates.size() == 0){
			publishBiz.getTemplate(this, "101");
		}else{
			titleTv.setText("模板库("+templates.size()+")");
			updateList();
		}
	}
	
	/**
	 * Builds a new adapter from the current templates on every call rather than notifying the old
	 * one, and switches between the list and the empty layout.
	 */
	private void updateList(){
		if(templates == null || templates.size() == 0){
			addEmptyView();
		}else{
			myListView.setVisibility(View.VISIBLE);
			mEmptyLayout.setVisibility(View.GONE);
			
			myAdapter = new TemplateAdapter(this, templates);
			myListView.setAdapter(myAdapter);
		}
	}
	
	private void addEmptyView(){
		myListView.setVisibility(View.GONE);
		mEmptyLayout.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		if(v == leftButton){
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes templates directly, so templates must be the same list that backs the
		// adapter.
		String content = templates.get(position).Content;
		Intent intent = new Intent();
		intent.putExtra("content", content);
		// Uses TO_SELECT_TEMPLATE (20) as the result code, so the caller has to check for 20
		// rather than RESULT_OK.
		setResult(TO_SELECT_TEMPLATE, intent);
		finish();
	}

	@Override
	public void resolveResultData(IResult result) {
		if(result instanceof GetTemplateResult){
			GetTemplateResult templateResult = (GetTemplateResult) result;
			templates = templateResult.Templates;
			if(templates == null || templates.size() == 0){
				titleTv.setText("模板库");
				addEmptyView();
			}else{
				titleTv.setText("模板库("+templates.size()+")");
				updateList();
				// Caching runs off the UI thread. Each entity is stamped with identityId before
				// insertData, so cached rows belong to the selected identity.
				new Thread(new Runnable() {
					@Override
					public void run() {
						for (TemplateCacheEntity entity : templates) {
							entity.identityId = identityId;
							tBiz.insertData(entity);
						}
						
					}
				}).start();
			}
		}else if(result instanceof TemplateResult){
			TemplateResult templateResult = (TemplateResult) result;
			// Result 0 means the server accepted the delete. Only then is the local row removed,
			// and the list changes only if deleteTemplate returns a non-zero count.
			if(templateResult.Result == 0){
				int code = tBiz.deleteTemplate(entity);
				if(code != 0){
					ToastUtil.showMessage(this, "删除成功");
					templates.remove(entity);
					myAdapter.notifyDataSetChanged();
					// Keeps the count in the title while items remain. When the last one is gone,
					// the title drops the number and the empty layout is shown.
					if(templates.size() != 0){
						titleTv.setText("模板库("+templates.size()+")");
					}else{
						titleTv.setText("模板库");
						addEmptyView();
					}
				}
			}
			
		}
	}
	
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Kept in a field because both the dialog's OK button and the later network reply need the
		// same template.
		entity = templates.get(position);
		showDialog();
		// Returning true consumes the long press, so the tap handler does not also return the
		// template.
		return true;
	}
	
	/**
	 * 弹出提示框
	 */
	private void showDialog() {
		NotiDialog dialog = new NotiDialog(TemplateActivity.this);
		dialog.show();
		dialog.setContentStr("是否删除本模板?");
		dialog.setCancelButtonText("取消");
		dialog.setOkButtonText("确定");
		
		dialog.setPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the template's id and content under function 101. The reply is handled in
				// resolveResultData through its TemplateResult branch.
				publishBiz.addTemplate(entity.Templateid, entity.Content, "删除模板中...", "101", TemplateActivity.this);
			}
		});
		
		dialog.setNegativeListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
	}
	
}
