/*
 * Shows a user's detail screen with a back button and a message button that opens ChatActivity.
 * The "id" extra is always forwarded, and the "who" role is forwarded only when it is "s" or "t".
 */
package cn.dallator.xxt2.module.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.chat.activity.ChatActivity;

public class UserDetailAcitivy extends BaseActivity implements View.OnClickListener {
	private TextView top_bar_tv;
	private Button top_bar_left_btn;
	private Button top_bar_right_btn;
	private ImageButton sendMsg;
	private ImageButton call;
	private String who ="";
	private String id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or the framework rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_detail);

		top_bar_tv = (TextView) findViewById(R.id.top_bar_titleTv);
		top_bar_tv.setText("李华 老师");
		top_bar_left_btn = (Button) findViewById(R.id.top_bar_left_btn);
		top_bar_left_btn.setVisibility(View.VISIBLE);
		top_bar_left_btn.setOnClickListener(this);
		top_bar_right_btn = (Button) findViewById(R.id.top_bar_right_btn);
		top_bar_right_btn.setVisibility(View.GONE);
		sendMsg = (ImageButton) findViewById(R.id.sendMsg);
		call = (ImageButton) findViewById(R.id.call);
		sendMsg.setOnClickListener(this);
		call.setOnClickListener(this);
		// The "" default is replaced here and may become null, which is why the checks below call
		// equals on the literal.
		who = this.getIntent().getStringExtra("who");
		id = this.getIntent().getStringExtra("id");		

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_left_btn:
			finish();
			break;

		case R.id.sendMsg:
			Intent i = new Intent(this, ChatActivity.class);
			System.out.println("放进去的id="+id);
			i.putExtra("id",id);
			// Any value other than "s" or "t", null included, opens the chat without a "who"
			// extra.
			if("s".equals(who)){
				i.putExtra("who","s");
			}
			else if("t".equals(who)){
				i.putExtra("who","t");
			}
			startActivity(i);
			break;
		

		default:
			break;
		}

	}

}
