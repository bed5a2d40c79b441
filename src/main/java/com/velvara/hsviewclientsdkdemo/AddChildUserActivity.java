/*
 * Collects a new child user's username, password, phone, nickname and remark from five text
 * fields, checks the phone and password against patterns, and on a button click passes the filled
 * request element to Business.addChildUser. The reply arrives on a Handler created in onClick and
 * is shown as a toast. Input that fails a check ends the click before any request is made.
 */
package com.velvara.hsviewclientsdkdemo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import business.Business;
import business.LogHelper;

import com.ralnevex.SmartHomeiPhone.R;
import com.telberen.client.api.civil.user.AddChildUser;

/**
 * 添加子用户
 *
 */
public class AddChildUserActivity extends FragmentActivity implements
		View.OnClickListener {
	public static final String TAG="AddChildUser";
	private Handler m_handler;
	private final int successAddDevice = 21;
	
	/**
	 * Accepts 6 to 20 word characters (letters, digits, underscore), so "abc_12" passes while
	 * "abc12" (five characters) or "pass word" fails.
	 */
	private String passwordPattern = "^(\\w){6,20}$";
	/**
	 * An optional prefix of 0, 86 or 17951, then an 11-digit number whose first three digits come
	 * from the listed groups, so "13812345678" and "8613812345678" both match.
	 */
	private String phonePattern = "^(0|86|17951)?(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$";

	private EditText mUsername;
	private EditText mPassword;
	private EditText mPhone;
	private EditText mNickname;
	private EditText mRemark;
	private Button button1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_childuser);

		mUsername = (EditText) findViewById(R.id.editText1);
		mPassword = (EditText) findViewById(R.id.editText2);
		mPhone = (EditText) findViewById(R.id.editText3);
		mNickname = (EditText) findViewById(R.id.editText4);
		mRemark = (EditText) findViewById(R.id.editText5);

		button1 = (Button) findViewById(R.id.button1);
		button1.setOnClickListener(this);

		// Every message is first printed with its code. Only successAddDevice (21) is then logged
		// and toasted.
		m_handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				System.out.println("msg.what" + msg.what);
				switch (msg.what) {
				
				case successAddDevice:
					LogHelper.d(TAG, "successAddDevice");
					toast("successAddDevice");
					break;
				}
			}
		};

	};

	  @Override
	    public void onClick(View v) {
	        int viewId = v.getId();
	        switch (viewId) {
	        case R.id.button1:
	        	 AddChildUser.RequestData.ChildUsersElement user = new AddChildUser.RequestData.ChildUsersElement();
	        	 user.username = mUsername.getText().toString();
	        	 user.phoneNumber = mPhone.getText().toString();
	        	 user.remark = mRemark.getText().toString();
	        	 user.nickname = mNickname.getText().toString();
	        	 user.password = mPassword.getText().toString();
	        	 // The phone is checked before the password, and break leaves the switch. One bad
	        	 // field therefore sends no request and marks only that field with an error.
	        	 if(!user.phoneNumber.matches(phonePattern)){
	        		 toast("请输入正确的手机号");
	        		 mPhone.setError("请输入正确的手机号");
	        		 break;
	        	 }
	        	 if(!user.password.matches(passwordPattern)){
	        		 toast("密码为6-20位");
	        		 mPassword.setError("密码为6-20位");
	        		 break;
	        	 }
	        	 Business.getInstance().addChildUser(user, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// Only what 0 and 1 are shown. Any other reply code leaves no toast.
						switch(msg.what){
						case 0:
							toast("创建成功");
							break;
						case 1:
							toast("账号已存在");
							break;
						}
						
					}
	        	 });
	             break;
	        }
	    }
	
	protected void toast(String content){
		Toast.makeText(getApplicationContext(), content, Toast.LENGTH_SHORT).show();
	}
}
