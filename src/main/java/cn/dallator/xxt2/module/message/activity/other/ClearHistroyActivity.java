/*
 * Settings screen for one chat conversation, identified by the "Receiver" id from the launching
 * intent. It shows a pin-to-top checkbox initialised from the pinned users that TopUtiles returns,
 * and a clear-history button. Ticking or unticking the checkbox, directly or through its row, pins
 * or unpins the conversation. Confirming the clear dialog deletes the messages through ChatBiz,
 * unpins and deletes the matching conversation entry through MainMessageBiz, broadcasts the change
 * and closes the screen.
 */
package cn.dallator.xxt2.module.message.activity.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.chat.biz.ChatBiz;
import cn.dallator.xxt2.module.chat.entity.ChatMessage;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.map.helper.MapHelper;
import cn.dallator.xxt2.module.map.pojo.TopUser;
import cn.dallator.xxt2.module.message.biz.MainMessageBiz;
import cn.dallator.xxt2.module.message.entity.XXTEntity;
import cn.dallator.xxt2.utils.TopUtiles;
import cn.dallator.xxt2.utils.debug.ToastUtil;
import cn.dallator.xxt2.view.view.NotiDialog;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class ClearHistroyActivity extends BaseActivity implements View.OnClickListener
{
	private TextView top_bar_tv;
	private Button top_bar_left_btn;
	private Button top_bar_right_btn;
	private RelativeLayout topRl;
	private CheckBox topCheckBox;

	private Button clearHisLy;
	private PreferencesHelper helper;
	private PreferencesHelper helperPres;
	private Dao<ChatMessage, ?> dao = null;
	private MainMessageBiz mainDao;
	private ChatBiz msgDao;
	private String name;
	private String desc;
	private String sendId;
	private String topUserId;
	private MapHelper topUserHelper;
	private TopUtiles topUtiles;
	private String Receiver;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_clear_histroy);
		helperPres = new PreferencesHelper(this);
		// The current identity id, or empty if none is stored; it is passed as both identity
		// arguments when messages are deleted.
		sendId = helperPres.getString("select_identityId", "");
		topUserHelper = new MapHelper(getApplicationContext());
		topUtiles = new TopUtiles(this.helperPres,this,this.topUserHelper);
		
		top_bar_tv = (TextView) findViewById(R.id.top_bar_titleTv);
		top_bar_left_btn = (Button) findViewById(R.id.top_bar_left_btn);
		top_bar_left_btn.setVisibility(View.VISIBLE);
		top_bar_left_btn.setOnClickListener(this);
		top_bar_right_btn = (Button) findViewById(R.id.top_bar_right_btn);
		top_bar_right_btn.setVisibility(View.GONE);

		clearHisLy = (Button) findViewById(R.id.clearHisLy);
		clearHisLy.setOnClickListener(this);
		
		topCheckBox = (CheckBox) findViewById(R.id.topCb);
		topRl = (RelativeLayout) findViewById(R.id.topRl);
		topRl.setOnClickListener(this);
		
		helper=new PreferencesHelper(this);
		topUserId = helper.getString("top_userid", null);
		
		List<TopUser> users = this.topUtiles.getTopMsgUser();
		
		Receiver = getIntent().getStringExtra("Receiver");
		name = getIntent().getStringExtra("flag_name");
		desc = getIntent().getStringExtra("flag_desc");
		// A non-matching entry sets false and a match sets true and stops the loop, so the box
		// ends checked only if some entry equals Receiver. With an empty list the layout's default
		// state is kept.
		for (TopUser topUser : users)
		{
			if(topUser.getIdOrFunctionId() == null)
			{
				continue ;
			}
			if(topUser.getIdOrFunctionId().equals(Receiver))
			{
				topCheckBox.setChecked(true);
				break;
			}else{
				topCheckBox.setChecked(false);
			}
		}
	
		// Registered after the initial state is set, so restoring that state does not add or
		// remove a pin.
		topCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked){
					topUtiles.addTopMsgByUser(Receiver);
				}else{
					topUtiles.removeTopMsgByUser(Receiver);
				}
			}
		});
		
		top_bar_tv.setText(name);
		// These are created only here but used only by the click handlers.
		mainDao = new MainMessageBiz(getApplicationContext());
		msgDao = new ChatBiz(getApplicationContext());

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.top_bar_left_btn:
			finish();
			break;
			case R.id.topRl:
				// Toggling the checkbox fires its listener, so the whole row pins or unpins
				// through the same path as the box itself.
				topCheckBox.setChecked(!topCheckBox.isChecked());
				
				break;
			case R.id.clearHisLy:
				final NotiDialog notiDialog=new NotiDialog(this);
				notiDialog.show();
				notiDialog.setContentStr("清空  " + name + " 的聊天记录?");
				notiDialog.setPositiveListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// An SQLException from this outer block shows the failure toast and
						// finishes without broadcasting.
						try
						{
							//清空聊天记录
							msgDao.delAllMsgById(dao, sendId, Receiver, sendId);
							
							//删除该聊天联系人
							List<XXTEntity> xxtEntities = mainDao
									.findAllMsgByChat(getCurrentIdentityId());
							XXTEntity xxtEntity = null;
							// Takes the first non-null entry whose fromId equals Receiver; if none
							// matches, only the messages are deleted.
							for (XXTEntity tmp : xxtEntities)
							{
								if (tmp!=null && tmp.getFromId() != null && tmp.getFromId().equals(Receiver))
								{
									xxtEntity = tmp;
									break;
								}
							}
							if (xxtEntity != null)
							{
								if(xxtEntity.getFromId() != null){
									// Unpins first so the pinned list does not keep a conversation
									// whose entry is being removed.
									topUtiles.removeTopMsgByUser(xxtEntity.getFromId());
								}
								try
								{
									// A failure here is only logged, so the broadcast and success
									// toast below still happen.
									mainDao.delOneMSG(xxtEntity, helper.isTeacher(), getCurrentIdentityId(),true);// 删除通知
								} catch (SQLException e)
								{
									e.printStackTrace();
								}

							}

								
								// Lets any receiver registered for this action refresh after the
								// history is cleared.
								Intent intent = new Intent("android.intent.action.xxt.pingan.ClearHistroyBroadcast");
								sendBroadcast(intent);

								ToastUtil.showMessage(ClearHistroyActivity.this, "清空完毕");

								finish();
							
						} catch (SQLException e)
						{
							e.printStackTrace();
							ToastUtil.showMessage(ClearHistroyActivity.this, "系统异常，清空失败");
							finish();
						}
						
					}
				});
				notiDialog.setNegativeListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						// Dismisses only while showing, so a repeated tap does nothing.
						if(notiDialog.isShowing())
						{
							notiDialog.dismiss();
						}
					}
				});
				break;
			default:
				break;
		}
		
	}
}
