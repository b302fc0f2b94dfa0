/*
 * Lists templates for functionId 101 (TemplateCacheEntity rows) or 106 (Comment rows). The rows
 * come either from a server group with paged loading or from a personal list passed in the intent.
 * With a group, each page is taken from CommentBiz's cache if possible and otherwise from the
 * network, and it is appended by setHomeworkUI or setConductUI. Load-more asks for the page after
 * the last loaded Templateid. Without a group, the list comes from the "object" extra and
 * long-press deletion is allowed: the dialog sends the request and removes the local copy, and a
 * zero Result removes the row from the list. Tapping a row returns its text with result code
 * TO_TEMPLATE_LIST.
 */
package cn.dallator.xxt2.module.template.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import cn.dallator.framework.net.exception.NetException;
import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.comment.adapter.CommentAdapter;
import cn.dallator.xxt2.module.comment.biz.CommentBiz;
import cn.dallator.xxt2.module.comment.entity.Comment;
import cn.dallator.xxt2.module.message.biz.PublishBiz;
import cn.dallator.xxt2.module.template.adapter.TemplateAdapter;
import cn.dallator.xxt2.module.template.biz.TemplateBiz;
import cn.dallator.xxt2.module.template.entity.TemplateCacheEntity;
import cn.dallator.xxt2.module.template.pojo.result.GetTemplateResult;
import cn.dallator.xxt2.module.template.pojo.result.PreTemplateResult;
import cn.dallator.xxt2.module.template.pojo.result.TemplateResult;
import cn.dallator.xxt2.utils.convert.StringUtil;
import cn.dallator.xxt2.utils.debug.ToastUtil;
import cn.dallator.xxt2.view.view.NotiDialog;
import cn.dallator.xxt2.view.widget.xListView.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据功能ID和群组ID获取详细的模板内容
 */
public class TemplateDetailActivity extends BaseActivity implements
		AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener,XListView.IXListViewListener{
	
	/**跳转到模板列表*/
	public static final int TO_TEMPLATE_LIST = 0;
	/**定义列表*/
	private XListView mListView;
	/**模板详细内容返回集合*/
	private GetTemplateResult getTemplateResult;
	/**模板返回对象*/
	private PreTemplateResult templateResult;
	/**定义功能类型*/
	private int functionId;
	/**定义模板适配器*/
	private CommentAdapter mAdapter;
	/**定义模板业务逻辑*/
	private CommentBiz mBiz;
	/**定义上一列表中传递过来的模板分组实体*/
	private GetTemplateResult.TemplateGroup templateGroup;
	/**定义点评模板集合*/
	private List<Comment> mComments = new ArrayList<Comment>();
	/**定义模板集合*/
	private List<TemplateCacheEntity> mEntities = new ArrayList<TemplateCacheEntity>();
	/**模板业务逻辑*/
	private TemplateBiz tBiz;
	/**定义删除业务逻辑*/
	private PublishBiz mPublishBiz;
	/**定义点评模板实体类*/
	private Comment mComment;
	
	/**模板适配器*/
	private TemplateAdapter mTemplateAdapter;
	/**模板类型*/
	private int type;
	/**定义模板实体*/
	private TemplateCacheEntity mEntity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_template_detail);
		// The extras bundle must be present. function_id and type drive the filtering below. The
		// group extra is optional, and whether it is present decides the mode chosen in initData.
		functionId = getIntent().getExtras().getInt("function_id");
		type = getIntent().getExtras().getInt("type");
		templateGroup = (GetTemplateResult.TemplateGroup) getIntent().getExtras().getSerializable("group");
		initView();
		initData();
	}
	
	/**
	 * 初始化View
	 */
	private void initView() {
		setTopTitle("模板列表");
		mListView = (XListView) findViewById(R.id.template_detail_list);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
	}
	
	private void initData(){
		mBiz = new CommentBiz(this);
		tBiz = new TemplateBiz(this);
		mPublishBiz = new PublishBiz(this);
		// A group means server paging: load-more is on, refresh is off, and the first page starts
		// from Templateid "0".
		if(templateGroup != null){
			mListView.setPullLoadEnable(true);
			mListView.setPullRefreshEnable(false);
			mListView.hideDivider();
			mListView.setXListViewListener(this);
			//获取缓存中的数据
			doCacheObject("0", templateGroup.Groupid, true);
		}else{
			//个人模板加载
			mListView.setPullLoadEnable(false);
			mListView.setPullRefreshEnable(false);
			setSelfTemplate();
		}
		
	}
	
	
	
	private void setSelfTemplate(){
		// For 106, each comment is prepared by initCommentStr and only those whose type matches
		// the intent's type are kept. For 101, the passed list is shown unfiltered. Any other
		// function shows nothing.
		if(functionId == 106 ){
			templateResult = (PreTemplateResult) getIntent().getExtras().getSerializable("object");
			List<Comment> comments = templateResult.Templates;
			for (Comment comment : comments) {
				comment.initCommentStr();
				if(comment.type == type){
					mComments.add(comment);
				}
			}
			// If no comment matches, no adapter is set and the list stays blank.
			if(mComments != null && mComments.size() != 0){
				mAdapter = new CommentAdapter(this,mComments);
				mListView.setAdapter(mAdapter);
			}
		}else if(functionId == 101){
			getTemplateResult = (GetTemplateResult) getIntent().getExtras().getSerializable("object");
			mEntities = getTemplateResult.Templates;
			if(mEntities != null && mEntities.size() != 0){
				mTemplateAdapter = new TemplateAdapter(this, mEntities);
				mListView.setAdapter(mTemplateAdapter);
			}
		}
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String content = "";
		// Indexes by the id argument rather than position, so the adapters' item ids must equal
		// indexes into mComments or mEntities.
		int selid = (int) id;
		if(functionId == 106){
			// For 106, a non-empty Comment text takes priority over Content.
			if(!TextUtils.isEmpty(mComments.get(selid).Comment)){
				content = mComments.get(selid).Comment;
			}else{
				content = mComments.get(selid).Content;
			}
		}else if(functionId == 101){
			content = mEntities.get(selid).Content;
		}
		Intent intent = new Intent();
		intent.putExtra("content", content);
		// TO_TEMPLATE_LIST is 0, the same value as Activity.RESULT_CANCELED. Callers therefore
		// need to read the content extra rather than test for RESULT_OK.
		setResult(TO_TEMPLATE_LIST,intent);
		finish();
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		int selid = (int) id;
		// Deletion is offered only for personal lists. For group lists it returns false, so the
		// long press is reported as not handled.
		if(templateGroup == null){
			if(functionId == 106){
				mComment = mComments.get(selid);
			}else if(functionId == 101){
				mEntity = mEntities.get(selid);
			}
			showDialog();
		}
		return templateGroup == null;
	}
	
	
	private void showDialog() {
		NotiDialog dialog = new NotiDialog(TemplateDetailActivity.this);
		dialog.show();
		dialog.setContentStr("是否删除本模板?");
		dialog.setCancelButtonText("取消");
		dialog.setOkButtonText("确定");
		
		dialog.setPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(functionId == 106){ //当删除的是点评的模板时
					// Sends the server request and drops the local cached comment at once, without
					// waiting for the reply.
					mPublishBiz.addTemplate(mComment.Templateid, mComment.getContent(), "删除模板中...", String.valueOf(functionId), TemplateDetailActivity.this);
					mBiz.deleteComment(mComment);
				}else if(functionId == 101){
					mPublishBiz.addTemplate(mEntity.Templateid, mEntity.Content, "删除模板中...", String.valueOf(functionId), TemplateDetailActivity.this);
					// Same order for 101: the server request goes out first, then the cached row
					// with that Templateid is deleted locally.
					tBiz.deleteComment(mEntity.Templateid);
				}
			}
		});
		
		// No negative listener is set, so the cancel button does only what NotiDialog itself does.
		dialog.setNegativeListener(null);
	}
	
	
	
	@Override
	public void resolveResultData(IResult result) {
		if(result instanceof TemplateResult){
			TemplateResult templateResult = (TemplateResult) result;
			// Zero means the delete succeeded. The function's cache is passed to
			// deleteCacheTemplate, and the item saved on long press is removed from the list that
			// backs the matching adapter.
			if(templateResult.Result == 0){
				if(functionId == 106){
					ToastUtil.showMessage(TemplateDetailActivity.this, "删除成功");
					mBiz.deleteCacheTemplate("0","", "", String.valueOf(functionId), this,StringUtil.getType(functionId));
					mComments.remove(mComment);
					mAdapter.setList(mComments);
					mAdapter.notifyDataSetChanged();
				}else if(functionId == 101){
					ToastUtil.showMessage(TemplateDetailActivity.this, "删除成功");
					mBiz.deleteCacheTemplate("0","", "", String.valueOf(functionId), this,StringUtil.getType(functionId));
					mEntities.remove(mEntity);
					mTemplateAdapter.notifyDataSetChanged();
				}
			}
			
		}else if(result instanceof GetTemplateResult){
			GetTemplateResult templateResult = (GetTemplateResult)result;
			setHomeworkUI(templateResult);
		}else if(result instanceof PreTemplateResult){
			PreTemplateResult gr = (PreTemplateResult) result;
			setConductUI(gr);
		}
		// The base class receives every result after this class has handled it.
		super.resolveResultData(result);
	}

	private void setConductUI(PreTemplateResult gr) {
		List<Comment> comments = gr.Templates;
		// A missing or empty page marks the end: load-more stops, its footer is hidden and the
		// user is told loading is finished.
		if(comments == null || (comments != null &&  comments.size() == 0)){
			mListView.stopLoadMore();
			mListView.hideFootView();
			ToastUtil.showMessage(TemplateDetailActivity.this, "数据加载完毕");
			return;
		}
		resetXListView();
		// Pages are appended. The adapter is created once and afterwards only notified, because it
		// wraps the same mComments list.
		mComments.addAll(comments);
		if(mComments != null && mComments.size() != 0){
			if(mAdapter != null){
				mAdapter.notifyDataSetChanged();
			}else{
				mAdapter = new CommentAdapter(this,mComments);
				mListView.setAdapter(mAdapter);
			}
		}else{
			ToastUtil.showMessage(TemplateDetailActivity.this, "数据加载完毕");
		}
	}

	private void setHomeworkUI(GetTemplateResult templateResult) {
		List<TemplateCacheEntity> entities = templateResult.Templates;
		if(entities == null || (entities != null && entities.size() == 0)){
			mListView.stopLoadMore();
			mListView.hideFootView();
			ToastUtil.showMessage(TemplateDetailActivity.this, "数据加载完毕");
			return;
		}
		resetXListView();
		// Same appending rule as setConductUI, applied to mEntities and mTemplateAdapter.
		mEntities.addAll(entities);
		if(mEntities != null && mEntities.size() != 0){
			if(mTemplateAdapter != null){
				mTemplateAdapter.notifyDataSetChanged();
			}else{
				mTemplateAdapter = new TemplateAdapter(this, mEntities);
				mListView.setAdapter(mTemplateAdapter);
			}
		}else{
			ToastUtil.showMessage(TemplateDetailActivity.this, "数据加载完毕");
		}
	}
	
	private void resetXListView(){
		// Stops the load-more spinner only once at least one item of either kind has been loaded.
		if(mEntities.size() != 0 || mComments.size() != 0 ){
			mListView.stopLoadMore();
		}
	}
	
	
	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		// The last loaded Templateid is the cursor for the next page, and with nothing loaded it
		// starts from "0". For example, if the items end at Templateid "57", the request asks for
		// entries after 57 and also passes 57 as the int argument, so Templateid must be numeric.
		// This only runs in group mode, because load-more is disabled without a group.
		String templateId = "0";
		if(functionId == 106 && mComments.size() != 0){
			templateId = mComments.get(mComments.size() - 1).Templateid;
		}else if(functionId == 101 && mEntities.size() != 0){
			templateId = mEntities.get(mEntities.size() - 1).Templateid;
		}
		mBiz.getCommentList("1", templateGroup.Groupid, templateId, String.valueOf(functionId), this, false,false,Integer.parseInt(templateId));
	}
	
	/**
	 * Tries CommentBiz's cache before the network. cacheType goes through Integer.parseInt, and
	 * initData passes the group's Groupid here, so Groupid must be a numeric string. If the
	 * cache's last Templateid equals the requested one, there is treated as no further data;
	 * otherwise the cached page is shown.
	 */
	private void doCacheObject(String templateId,String cacheType,boolean isShow) {
		IResult result = mBiz.getCacheTemplate("1", templateGroup.Groupid, templateId, String.valueOf(functionId), this,Integer.parseInt(cacheType));
		if(result != null){
			if(result instanceof GetTemplateResult){
				GetTemplateResult templateResult = (GetTemplateResult) result;
				List<TemplateCacheEntity> entities = templateResult.Templates;
				if(entities != null && entities.size() != 0){
					if(entities.get(entities.size() -1).Templateid.equals(templateId)){
						toResetListView();
					}else{
						setHomeworkUI(templateResult);
					}
				}else{
					toResetListView();
				}
				
			}else if(result instanceof PreTemplateResult){
				PreTemplateResult preTemplateResult = (PreTemplateResult) result;
				List<Comment> comments = preTemplateResult.Templates;
				if(comments != null && comments.size() != 0){
					if(comments.get(comments.size() -1).Templateid.equals(templateId)){
						toResetListView();
					}else{
						setConductUI(preTemplateResult);
					}
				}else{
					toResetListView();
					
				}
			}
		}else{
			// A null cache result goes to getCommentList, passing isShow and true. The reply
			// returns through resolveResultData.
			mBiz.getCommentList("1", templateGroup.Groupid, templateId, String.valueOf(functionId), this, isShow,true,Integer.parseInt(cacheType));
		}
	}

	private void toResetListView() {
		mListView.stopLoadMore();
		mListView.hideFootView();
		ToastUtil.showToast(this, "数据加载完毕");
	}
	
	@Override
	public void onNetExceptionOccur(NetException e) {
		ToastUtil.showMessage(this, "网络连接异常");
		mListView.stopLoadMore();
		super.onNetExceptionOccur(e);
	}
}
