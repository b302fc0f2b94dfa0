/*
 * Reuses the contact detail screen to list a class's students and changes only the tap: the chosen
 * contact is passed as the serializable "user" extra to CommentActivity.
 */
package cn.dallator.xxt2.module.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.dallator.xxt2.module.comment.activity.CommentActivity;
import cn.dallator.xxt2.module.contact.activity.other.ContactDetailActivity;
import cn.dallator.xxt2.module.contact.pojo.CommonContactGroupBean;

import java.util.List;

public class SelectStudentActivity extends ContactDetailActivity {
   
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
		 // mGroup comes from the parent screen, and the tapped position indexes its contacts list.
		 List<CommonContactGroupBean.Contact> temp = mGroup.contacts;
		CommonContactGroupBean.Contact contact = temp.get(position); 
		Intent intent = new Intent(this ,CommentActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("user", contact);
		intent.putExtras(bundle);
		startActivity(intent); 
	}
}
