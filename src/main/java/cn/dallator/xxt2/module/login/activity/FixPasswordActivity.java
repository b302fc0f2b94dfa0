/*
 * Sets a new password for the phone and token passed in the Intent extras "Phone" and "Token". The
 * button handler checks the entry locally, then hands phone, token and password to
 * LoginBiz.ReSetpwd with this activity. The ReSetpwdResult reply is handled in resolveResultData.
 * Any nonzero Result, like a failed local check, shows the same one-button dialog; its button
 * clears the field, refocuses it and calls CommonUtils.hintKb.
 */
package cn.dallator.xxt2.module.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.CommonUtils;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.login.biz.LoginBiz;
import cn.dallator.xxt2.module.login.pojo.result.ReSetpwdResult;
import cn.dallator.xxt2.view.view.NotiDialog;
import cn.dallator.xxt2.view.widget.LoginDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FixPasswordActivity extends BaseActivity {
	
	Button set_psw_btn;
	EditText set_password;
	String token;
	String phone;
	private LoginBiz mLoginBiz;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fixpsw);
		mLoginBiz = new LoginBiz(this);
		token=getIntent().getStringExtra("Token");
		phone=getIntent().getStringExtra("Phone");
		System.out.println("phone="+phone);
		setTopTitle("重设密码");
		set_password=(EditText) findViewById(R.id.set_password);
		set_psw_btn=(Button) findViewById(R.id.set_psw_btn);
		set_psw_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String psw=set_password.getText().toString().trim();
				// Character class of ASCII and full-width punctuation; a single match anywhere in
				// the password makes find() succeed and rejects it.
				String sign="[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]"; 
				String number="[1234567890]";
				Pattern patternSign=Pattern.compile(sign);
				Matcher matcherSign=patternSign.matcher(psw);
				Pattern patternNumber=Pattern.compile(number);
				Matcher matcherNumber=patternNumber.matcher(psw);
				// A password passes when it has at least six characters and none of the sign
				// characters: "abc123" is sent, while "abc12" (five characters) and "abc!123"
				// (contains !) bring up the dialog instead; no upper length limit is applied here.
				if(psw.length()>0&&psw.length()>=6&&!matcherSign.find()){
					// The server reply arrives later as a ReSetpwdResult in resolveResultData, so
					// nothing else happens in this handler.
					mLoginBiz.ReSetpwd(phone, token, psw, FixPasswordActivity.this);
					
				}else{
					NotiDialog dialog = new LoginDialog(FixPasswordActivity.this).showDialog_onebtn(
		    		 		getString(R.string.captcha_password), getString(R.string.captcha_password_context), getString(R.string.i_know));
		    		 dialog.setKnowListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							set_password.setText("");
							set_password.requestFocus();
							CommonUtils.hintKb(FixPasswordActivity.this);
						}
					});
				}
				
				
			}
		});
	
		
	}

	@Override
	public void resolveResultData(IResult result) {
		if(result instanceof ReSetpwdResult){
			ReSetpwdResult  reSetpwdResult= (ReSetpwdResult)result;
			// Result 0 marks success: the user is sent to LoginActivity to sign in with the new
			// password, and this activity finishes so Back does not return to it.
			if(reSetpwdResult.Result==0){
				System.out.println("修改密码成功");
				Intent intent = new Intent(this,LoginActivity.class);
	            startActivity(intent);
	            this.finish();
			}else{
				NotiDialog dialog = new LoginDialog(FixPasswordActivity.this).showDialog_onebtn(
			    		 		getString(R.string.captcha_password), getString(R.string.captcha_password_context), getString(R.string.i_know));
		    		 dialog.setKnowListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							set_password.setText("");
							set_password.requestFocus();
							CommonUtils.hintKb(FixPasswordActivity.this);
						}
					});
			}
			
		}
	}
}
