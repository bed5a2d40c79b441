/*
 * Login screen that collects a server address, user name and password, checks them locally, and
 * then signs in through Business. initView fills the fields with preset values, and registerEvent
 * wires the login, register and forgot-password controls. A successful login opens MainActivity,
 * passing on any extras this activity was started with, and closes this screen. A failed login
 * shows the error code carried in the reply.
 */
package com.velvara.hsviewclientsdkdemo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import business.Business;

import com.ralnevex.SmartHomeiPhone.R;

public class LoginActivity extends Activity implements OnClickListener {
    public static final String TAG = "LoginActivity";
    /**
     * Request codes for the register and forgot-password screens.
     */
    public static final int RegisterActivityRequestCode = 1;
    public static final int ForgetPwdActivityrequestCode = 2;

    private static boolean mInit = false;
    // 界面中的用户名
    private EditText mUserName;
    // 界面中的密码
    private EditText mPassWord;
    private EditText mURLText;
    private ProgressBar mProgressBar;
    private View btnLogin;
    private TextView ForgetPassword;
    private View loginRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_login);
        initView();
        registerEvent();
        getIntent();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Prefills the server address, user name and password fields. The second setText on the user
     * name replaces the first, so the later value is the one shown.
     */
    private void initView() {
        mURLText = (EditText) findViewById(R.id.login_url);
        mURLText.setHint("服务器地址");
        mURLText.setText("www.lechange.cn");
        mUserName = (EditText) findViewById(R.id.login_username);
        String userName = "admin";
        if (userName != null && !userName.equals("")) {
            mUserName.setText(userName);
        }
        mUserName.setText("13800000000");
        // 密码
        mPassWord = (EditText) findViewById(R.id.login_password);
        mPassWord.setText("YOUR_PASSWORD");
        // 登录
        btnLogin = findViewById(R.id.login_login); //  login button
        loginRegister = findViewById(R.id.login_register); //  register button
        ForgetPassword = (TextView) findViewById(R.id.login_forget); //  forget password
        // Underlines the forgot-password text so it reads as a link; anti-aliasing keeps the
        // underline smooth.
        ForgetPassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ForgetPassword.getPaint().setAntiAlias(true);
    }

    private void registerEvent() {
        // login
        btnLogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login only starts when validate passes; each failure marks the field at fault
                // with an error.
                if (validate()) {
                    LoginActivity.this.login();
                }

            }
        });
        //  forget password
        ForgetPassword.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                forgetPassword();
            }
        });
        // register 
        loginRegister.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.startRegisterActivity();
            }
        });
    }

    /**
     * Checks that the trimmed user name is non-empty and the trimmed password has at least 6
     * characters; "  abc12 " trims to length 5 and fails with the too-short error. It returns
     * false at the first failing field and leaves later fields unchecked.
     */
    private boolean validate() {
        String username = mUserName.getText().toString().trim();
        if (username.length() == 0) {
            mUserName.setError("用户名不能为空");
            return false;
        }
        String password = mPassWord.getText().toString().trim();
        if (password == null || password.length() == 0) {
            mPassWord.setError("密码不能为空");
        } else if (password == null || password.length() < 6) {
            mPassWord.setError("密码不能少于6位");
        } else {
            return true;
        }
        return false;
    }

    private void login() {
        // Hiding the keyboard is best effort; any failure there is ignored so the login request
        // still goes out.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // 隐藏软键盘
            imm.hideSoftInputFromWindow(mPassWord.getWindowToken(), 0);
        }
        catch (Exception e) {
        }
        // Values are trimmed the same way as in validate, so what was checked is what is sent.
        String userName = mUserName.getText().toString().trim();
        String pwd = mPassWord.getText().toString().trim();
        String url = mURLText.getText().toString().trim();
        Business.getInstance().login(url,  userName, pwd, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // what == 0 means success; otherwise arg1 carries the error code that is logged
                // and shown in the toast.
                if (msg.what == 0) {
                    startMainActivity();
                }
                else {
                    String content = "登陆失败。" + "错误码" + msg.arg1;
                    Log.d("login", content);
                    Toast.makeText(LoginActivity.this, content, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    private void startRegisterActivity() {
        
    }

    private void forgetPassword() {
    }

    /**
     * Forwards this activity's own extras, when there are any, so MainActivity receives whatever
     * the launcher passed to the login screen. finish then removes the login screen from the back
     * stack.
     */
    private void startMainActivity() {
        Intent mIntent = new Intent(this, MainActivity.class);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            mIntent.putExtras(getIntent().getExtras());
        }
        startActivityForResult(mIntent, RESULT_OK);
        finish();
    }

}
