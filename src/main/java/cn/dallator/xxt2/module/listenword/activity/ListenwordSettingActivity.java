/*
 * Screen for viewing and saving the two dictation settings: the interval between readings and how
 * many items show each time. On creation it lays out the views, then initData loads the single
 * stored record, or stores the defaults 5 and 2 if none exists, and fills both fields. The right
 * top button runs toSave, which checks and writes the values back through ListenWordBiz. The left
 * one just closes the screen.
 */
package cn.dallator.xxt2.module.listenword.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.CommonUtils;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.listenword.biz.ListenWordBiz;
import cn.dallator.xxt2.module.listenword.entity.ListenWord;

public class ListenwordSettingActivity extends BaseActivity implements
		View.OnClickListener
{
	private ListenWordBiz biz;
	private ListenWord data;
	private Button mTopLeftBtn;
	private Button mTopRightBtn;
	private EditText tx_interval;//每次报读的时间间隔
	private EditText tx_perCount;//每次显示报读的数目
	/**
	 * Used only when no record exists yet; otherwise initData replaces both with the stored
	 * values.
	 */
	private int listenword_interval = 5; //默认时间间隔
	private int listenword_PerCount = 2;//默认每次显示数目

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listenword_set);
		initView();
		initData();
	}

	private void initView()
	{
		setTopTitle("听写参数");

		mTopLeftBtn = (Button) findViewById(R.id.top_bar_left_btn);
		mTopLeftBtn.setOnClickListener(this);

		mTopRightBtn = (Button) findViewById(R.id.top_bar_right_btn);
		mTopRightBtn.setOnClickListener(this);
		mTopRightBtn.setVisibility(View.VISIBLE);
		mTopRightBtn.setText("保存参数");
		
		tx_interval = (EditText) findViewById(R.id.listenword_interval);
		tx_perCount = (EditText) findViewById(R.id.listenword_PerCount);
	}

	/**
	 * Must run after initView, since it writes into tx_interval and tx_perCount found there.
	 */
	private void initData()
	{
		biz = new ListenWordBiz(this);
		//未设置过，则保存默认的信息
		if(biz.getCount() == 0)
		{
			biz.add(listenword_interval,listenword_PerCount);
		}
		else
		{
			data = biz.getOne();
			listenword_interval = data.getTimerInterval();
			listenword_PerCount = data.getPerMaxCount();
		}
		
		// Concatenating with an empty string turns the int into text; for example 5 becomes 5 in
		// the field.
		tx_interval.setText(listenword_interval+"");
		tx_perCount.setText(listenword_PerCount+"");
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.top_bar_left_btn:
				// Hides the soft keyboard first so it is not left open after the screen finishes.
				CommonUtils.hideInputMethod(this);
				finish();
				break;

			case R.id.top_bar_right_btn:
				CommonUtils.hideInputMethod(this);
				toSave();
				break;
		}

	}
	
	/**
	 * Both fields must be non-empty, and then both parsed numbers must be above 0, before anything
	 * is stored.
	 */
	private void toSave()
	{
		if(tx_interval.getText().length() != 0
				&& tx_perCount.getText().length() !=0)
		{
			listenword_interval = Integer.parseInt(tx_interval.getText().toString());
			listenword_PerCount = Integer.parseInt(tx_perCount.getText().toString());
			
			// For example interval 0 with count 3 fails here, so nothing is stored and the
			// must-be-above-0 message is shown.
			if(listenword_interval > 0 && listenword_PerCount > 0)
			{
				// The boolean from update alone chooses the success or failure message.
				boolean ret = biz.update(listenword_interval, listenword_PerCount);
				if(ret){
					myDisp("保存成功！");
				}
				else{
					myDisp("保存失败！");
				}
			}
			else
			{
				myDisp("填写数字必须大于0！");
			}
		}
		else
		{
			myDisp("参数不能为空！");
		}
	}

	

}
