/*
 * Collects the first step of an emergency report: type, subtype, time, period, place, title and
 * the missing and injured counts, gathered into an Emergency and restored from the "myClass"
 * intent extra when returning from another screen. Choice rows open SettingDialog lists whose
 * DialogClick writes the chosen index and text into em and into the row's TextView, and the radio
 * group writes the place. addtoClass copies the typed fields into em before any navigation. The
 * next button then runs checkView, which treats the placeholder "请选择" still shown in a row as "not
 * chosen", before moving on to A_EmergencyContent; the death row hands em to A_EmergencyDeadList,
 * which sends it back here with the death count.
 */
package cn.dallator.xxt2.module.emergency.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.common.dialog.DateTimePickDialogUtil;
import cn.dallator.xxt2.module.emergency.entity.Emergency;
import cn.dallator.xxt2.view.widget.SettingDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class A_EmergencyTitle extends BaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{
	private Button leftButton,rightButton;
	private TextView titleTv;
	
	private Emergency em=new Emergency();
	
	private RelativeLayout rl1,rl2,rl3,rl4,rl_Dead;
	private TextView tv1,tv2,tv3,tv4,deadcount_tv;
	private EditText etTitle,etLose,etWound;
	private RadioGroup rg1;
	private RadioButton rbIn,rbOut;
	
	private SettingDialog mDialog;
	
	/**
	 * A type's index here is stored as kindId and selects the matching row of subStr, so both
	 * arrays must keep the same order and length (7).
	 */
	private String[] kindStr={"社会安全","事故灾难","公共卫生","自然灾害","考试安全","网络和信息安全","其他"};
	/**
	 * subStr[kindId][subId] is the subtype text saved into em.
	 */
	private String[][] subStr={
	                            	{"非法集会","恐怖袭击","信访维稳工作"},
	                            	{"自杀","溺水","交通事故","火灾","伤害事故","建筑物倒塌","拥挤踩踏事故","消防安全演练","突发事件紧急疏散演练","安全生产事故应急演练","学生校外集体活动","学生校内集体活动安全工作","防震应急预案","学生集体活动事故","消防安全","停电事件","重特大安全事故应急救援预案"},
	                            	{"化学中毒","食物中毒","传染病","食品安全事故"},
	                            	{"雷电灾害","地震事故","其他","防御台风工作","防洪抗汛","防御暴雨工作","防御热带气旋工作","地震,地陷等紧急事件"},
	                            	{"泄密事故","违规事件","招生考试工作突发事件"},
	                            	{"黑客攻击","非法言论","窃取机密"},
	                            	{"其他突发事故"}
                            };
	
	/**
	 * The chosen entry's text itself is saved as the check time.
	 */
	private String[] timepartStr={"上学时段","放学时段","节假日时段"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emergency_first);
		
		initView();
		initData();
		
		
	}
	
	private void initView(){
		Button btn=(Button)findViewById(R.id.top_bar_left_btn);
		btn.setVisibility(View.GONE);
		
		leftButton=(Button)findViewById(R.id.top_bar_left_btn_s);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		
		rightButton=(Button)findViewById(R.id.top_bar_right_btn);
		rightButton.setText("下一步");
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(this);
		
		titleTv=(TextView)findViewById(R.id.top_bar_titleTv);
		titleTv.setText("突发报备");
		
		
		rl_Dead=(RelativeLayout)findViewById(R.id.act_emergency_rl10);
		rl_Dead.setOnClickListener(this);//死亡人员
		
		rl1=(RelativeLayout)findViewById(R.id.act_emergency_rl1);
		rl2=(RelativeLayout)findViewById(R.id.act_emergency_rl2);
		rl3=(RelativeLayout)findViewById(R.id.act_emergency_rl3);
		rl4=(RelativeLayout)findViewById(R.id.act_emergency_rl4);
		rl1.setOnClickListener(this);
		rl2.setOnClickListener(this);
		rl3.setOnClickListener(this);
		rl4.setOnClickListener(this);
		
		tv1=(TextView)findViewById(R.id.act_emergency_tv1);
		tv2=(TextView)findViewById(R.id.act_emergency_tv2);
		tv3=(TextView)findViewById(R.id.act_emergency_tv3);
		tv4=(TextView)findViewById(R.id.act_emergency_tv4);
		deadcount_tv =(TextView)findViewById(R.id.act_emergency_deadcount_tv);//死亡人数
		etTitle=(EditText)findViewById(R.id.act_emergency_title_et);//标题
		etLose=(EditText)findViewById(R.id.act_emergency_lose_et);//失踪人数
		etWound=(EditText)findViewById(R.id.act_emergency_hurt_et);//受伤人数
		rg1=(RadioGroup)findViewById(R.id.act_emergency_radioGroup1);//地点
		rg1.setOnCheckedChangeListener(this);
		rbIn=(RadioButton)findViewById(R.id.act_emergency_schoolin);
		rbOut=(RadioButton)findViewById(R.id.act_emergency_schoolout);
		
	}
	
	
	private void initData(){
		try{
			Intent intent=getIntent();
			// The restore steps are inside a try, so an exception stops the remaining fields from
			// being filled in and is swallowed.
			if(intent.getSerializableExtra("myClass")!=null){
				em=(Emergency)intent.getSerializableExtra("myClass");
				if(em.getKind()!=null)tv1.setText(em.getKind());
				// An empty subtype is skipped, leaving the placeholder; choosing a type sets the
				// subtype to "".
				if(em.getSub()!=null&&em.getSub().length()>0)tv2.setText(em.getSub());
				if(em.getTestDate1()!=null)tv3.setText(em.getTestDate1());
				if(em.getCheckTime()!=null)tv4.setText(em.getCheckTime());
				if(em.getTitle()!=null)etTitle.setText(em.getTitle());
				// Counts are always shown, as digits, including 0.
				etLose.setText(em.getTxtloss()+"");
				etWound.setText(em.getTxtwound()+"");
				deadcount_tv.setText(em.getTxtdeath()+"");
				if(em.getTxtplace()!=null){
					// Any stored place other than "校内" checks the outside button.
					if(em.getTxtplace().equals("校内")){
						rbIn.setChecked(true);
					}else{
						rbOut.setChecked(true);
					}
				}
			}
		}catch(Exception e){}
		
		
	}
	
	private void addtoClass(){
		// The time is stored only once one has been picked; the placeholder means none was chosen.
		if(!tv3.getText().toString().equals("请选择")){
			em.setTestDate1(tv3.getText().toString());//报备时间
		}
		em.setTitle(etTitle.getText().toString().trim());
		// A blank field leaves em's earlier count; non-numeric text makes parseInt throw
		// NumberFormatException.
		if(etLose.getText().toString().trim().length()>0){
			em.setTxtloss(Integer.parseInt(etLose.getText().toString().trim()));
		}
		if(etWound.getText().toString().trim().length()>0){
			em.setTxtwound(Integer.parseInt(etWound.getText().toString().trim()));
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.act_emergency_rl1:
			initDialog(1);
			break;
		case R.id.act_emergency_rl2:
			initDialog(2);
			break;
		case R.id.act_emergency_rl3:
			// The picker is preset with the current time in this format and is given tv3 to show
			// the result.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy年M月d日 HH:mm");
			Date curDate = new Date(System.currentTimeMillis());
			DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(A_EmergencyTitle.this, formatter.format(curDate));
			dateTimePicKDialog.dateTimePicKDialog(tv3);
			break;
		case R.id.act_emergency_rl4:
			initDialog(4);
			break;
		case R.id.act_emergency_rl10:
			// Typed values are saved first so they survive the trip through the death list, which
			// passes em back here.
			addtoClass();
			//死亡人员
			gotoActivity(A_EmergencyDeadList.class,em);
			finish();
			break;
			
 		case R.id.top_bar_left_btn_s:
			finish();
			break;
		case R.id.top_bar_right_btn:
			//下一步
			addtoClass();
			// em is updated even when the check fails and the screen stays open.
			if(checkView()){
				gotoActivity(A_EmergencyContent.class,em);
				finish();
			}
			break;
		}
	}
	
	private void initDialog(int pos){

		String[] str=new String[0];
		String title="";
		switch(pos){
		case 1://事故类型
			title="事故类型";
			str=kindStr;
			// The subtype is reset as soon as the type dialog opens, before any choice, so a
			// subtype from a different type cannot remain.
			tv2.setText("请选择");
			em.setSubId(0);
			em.setSub("");
			break;
		case 2://子类
			// A negative kindId is taken as no type chosen, which would also make the subStr
			// lookup fail.
			if(em.getKindId()<0){
				myDisp("请先选择事故类型");
				return;
			}
			title=em.getKind();
			str=subStr[em.getKindId()];
			break;
		case 4://事故时段
			title="事故时段";
			str=timepartStr;
			break;
		}
		mDialog=new SettingDialog(A_EmergencyTitle.this,title,str,new DialogClick(pos));
		mDialog.show();
	}
	
	
	private class DialogClick implements AdapterView.OnItemClickListener{
		/**
		 * Which row opened the dialog: 1 type, 2 subtype, 4 period.
		 */
		public int _pos=0;
		
		public DialogClick(int pos){
			_pos=pos;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			mDialog.dismiss();
			switch(_pos){
			case 1:
				em.setKindId(position);
				em.setKind(kindStr[position]);
				tv1.setText(em.getKind());
				break;
			case 2:
				em.setSubId(position);
				// For example, kindId 2 and position 1 give subStr[2][1], "食物中毒".
				em.setSub(subStr[em.getKindId()][em.getSubId()]);
				tv2.setText(em.getSub());
				break;
			case 4:
				em.setCheckTime(timepartStr[position]);
				tv4.setText(em.getCheckTime());
				break;
			}
		}
	
		
	}
	
	/**
	 * Checks run in a fixed order and only the first missing item is reported; true means every
	 * item is present.
	 */
	boolean checkView(){
		if(tv1.getText().equals("请选择")){
			myDisp("请选择事故类型！");
		}else if(tv2.getText().equals("请选择")){
			myDisp("请选择事故子类！");
		}else if(tv3.getText().equals("请选择")){
			myDisp("请选择事故时间！");
		}else if(tv4.getText().equals("请选择")){
			myDisp("请选择事故时段！");
		}else if(em.getTxtplace()==null){
			myDisp("请选择事故地点！");
		}else if(etTitle.getText().toString().trim().length()==0){
			myDisp("请填写标题！");
		}else{
			return true;
		}
		return false;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
    	// The place stored is the checked button's label, the same text initData compares against
    	// "校内".
    	int radioButtonId = group.getCheckedRadioButtonId();
    	RadioButton rb = (RadioButton)findViewById(radioButtonId);
    	em.setTxtplace(rb.getText().toString().trim());
	}

}
