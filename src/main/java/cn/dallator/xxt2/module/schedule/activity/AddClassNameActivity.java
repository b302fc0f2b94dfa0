/*
 * Lets the user type or pick a course name and save it through PreferencesInfo, together with slot
 * data taken from the launching intent. onCreate binds the views first and then attaches
 * listeners, since those listeners call methods on the buttons that AllIntiView assigns. The field
 * can start with a subject name passed in the intent, and the subject buttons handled by
 * CourseListener replace it with preset strings. The add button checks the text length, saves the
 * text, hides the keyboard and closes; the back button only hides the keyboard and closes.
 */
package cn.dallator.xxt2.module.schedule.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.schedule.handler.PreferencesInfo;
import cn.dallator.xxt2.module.schedule.view.MyEditText;
import cn.dallator.xxt2.utils.CommUtils;
import cn.dallator.xxt2.utils.debug.ToastUtil;

public class AddClassNameActivity extends BaseActivity {
	private String title = "课程名称";
	private MyEditText submitEdt;
	private Button rightBtn;
	private Button leftBtn;
	private Button yuwen;
	private Button shuxue;
	private Button yingyu;
	private Button wuli;
	private Button huaxue;
	private Button shengwu;
	private Button yinyue;
	private Button meishu;
	private Button tiyu;
	private Button zhengzhi;
	private Button lishi;
	private Button dili;
	private Button zixi;
	private Button kexue;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.syallbus_add_class_name);
		// Must stay before AllSyllabusListener: rightBtn and leftBtn are null until this call
		// assigns them.
		AllIntiView();
		AllSyllabusListener();
	}	
	public void AllIntiView(){	
		submitEdt = (MyEditText) findViewById(R.id.syallbusClassNameEdit);
		submitEdt.setHint("输入要添加的课程");
		setTopTitle(title);
		
		// When the intent has no subjectName extra, subjectName is null and length() throws; the
		// empty catch swallows that, so the screen still opens.
		try{
			String subjectName=getIntent().getStringExtra("subjectName");
			submitEdt.setText(subjectName);
			// Puts the cursor after the last character of the passed name.
			submitEdt.setSelection(subjectName.length());
		}catch(Exception e){}
		
		rightBtn = (Button) findViewById(R.id.top_bar_right_btn);
		leftBtn = (Button) findViewById(R.id.top_bar_left_btn);
		// The top-right button is made visible and becomes the submit button.
		rightBtn.setBackgroundResource(R.drawable.syallbus_button_selector);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("添加");
		yuwen = (Button) findViewById(R.id.yuwen);
		shuxue = (Button) findViewById(R.id.shuxue);
		yingyu = (Button) findViewById(R.id.yingyu);
		zhengzhi = (Button) findViewById(R.id.zhengzhi);
		lishi = (Button) findViewById(R.id.lishi);
		dili = (Button) findViewById(R.id.dili);
		wuli = (Button) findViewById(R.id.wuli);
		huaxue = (Button) findViewById(R.id.huaxue);
		shengwu = (Button) findViewById(R.id.shengwu);
		meishu = (Button) findViewById(R.id.meishu);
		yinyue = (Button) findViewById(R.id.yinyue);
		tiyu = (Button) findViewById(R.id.tiyu);
		kexue = (Button) findViewById(R.id.kexue);
		zixi = (Button) findViewById(R.id.zixi);
	}
	
	public void AllSyllabusListener(){
		rightBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text is trimmed before it is counted, so leading and trailing spaces never
				// affect the limit.
				String text=submitEdt.getText().toString().trim();
				int length=CommUtils.getWordCount(text);
				// Only counts from 4 to 16 inclusive pass. A count of 3 or 17 shows the toast and
				// keeps the screen open, while 4 or 16 goes on to save.
				if(length<4||length>16){
					ToastUtil.showMessage(AddClassNameActivity.this, R.string.input_information);
					return;
				}
				// The extras are read from the intent that started this screen, and any extra that
				// is absent is passed on as null.
				Intent intent=getIntent();
				String currentPage=intent.getStringExtra("currentPage");
				String position=intent.getStringExtra("position");
				String classId=intent.getStringExtra("classId");
				PreferencesInfo.setClassInfo(AddClassNameActivity.this,position,currentPage,classId,text);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Closes the soft keyboard opened for submitEdt before the activity finishes.
				imm.hideSoftInputFromWindow(submitEdt.getWindowToken(), 0);
				finish();
			}
			
		});
		leftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same keyboard cleanup as the add button, but nothing is saved.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(submitEdt.getWindowToken(), 0);
				finish();
			}
		});
	}
	/**
	 * Handles the subject buttons by view id. Each case loads the matching string resource into
	 * submitEdt, replacing whatever was typed, then places the cursor after as many characters as
	 * that button's own label has. Ids not listed fall through to default and change nothing.
	 */
	public void CourseListener(View view) {
		switch (view.getId()) {
		case R.id.yuwen:
			submitEdt.setText(R.string.publish_chinese);
			String wordOne=yuwen.getText().toString();
			submitEdt.setSelection(wordOne.length());
			break;
		case R.id.shuxue:
			submitEdt.setText(R.string.publish_math);
			String wordTwo=shuxue.getText().toString();
			submitEdt.setSelection(wordTwo.length());
			break;
		case R.id.yingyu:
			submitEdt.setText(R.string.publish_english);
			String wordThree=yingyu.getText().toString();
			submitEdt.setSelection(wordThree.length());
			break;
		case R.id.zhengzhi:
			submitEdt.setText(R.string.publish_zhengzhi);
			String wordFour=zhengzhi.getText().toString();
			submitEdt.setSelection(wordFour.length());
			break;
		case R.id.lishi:
			submitEdt.setText(R.string.publish_lishi);
			String wordFive=lishi.getText().toString();
			submitEdt.setSelection(wordFive.length());
			break;
		case R.id.dili:
			submitEdt.setText(R.string.publish_dili);
			String wordSix=dili.getText().toString();
			submitEdt.setSelection(wordSix.length());
			break;
		case R.id.wuli:
			submitEdt.setText(R.string.publish_wuli);
			String wordSeven=wuli.getText().toString();
			submitEdt.setSelection(wordSeven.length());
			break;
		case R.id.huaxue:
			submitEdt.setText(R.string.publish_huaxue);
			String wordEight=huaxue.getText().toString();
			submitEdt.setSelection(wordEight.length());
			break;
		case R.id.shengwu:
			submitEdt.setText(R.string.publish_shengwu);
			String wordNine=shengwu.getText().toString();
			submitEdt.setSelection(wordNine.length());
			break;
		case R.id.meishu:
			submitEdt.setText(R.string.publish_meishu);
			String wordTen=meishu.getText().toString();
			submitEdt.setSelection(wordTen.length());
			break;
		case R.id.yinyue:
			submitEdt.setText(R.string.publish_yinyue);
			String wordEleven=yinyue.getText().toString();
			submitEdt.setSelection(wordEleven.length());
			break;
		case R.id.tiyu:
			submitEdt.setText(R.string.publish_tiyu);
			String wordTweleve=tiyu.getText().toString();
			submitEdt.setSelection(wordTweleve.length());
			break;
		case R.id.kexue:
			submitEdt.setText(R.string.publish_kexue);
			String wordThirteen=kexue.getText().toString();
			submitEdt.setSelection(wordThirteen.length());
			break;
		case R.id.zixi:
			submitEdt.setText(R.string.publish_zixi);
			String wordFourteen=zixi.getText().toString();
			submitEdt.setSelection(wordFourteen.length());
			break;
		// Clicks from any other view leave the field as it is.
		default:
			break;
		}
	}
}
