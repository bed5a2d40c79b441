/*
 * Shows a login form for a remote account, prefilled from the local config row with _id 1, whose
 * stored password is decrypted first. Pressing login checks both fields, shows a spinner and, on a
 * worker thread, calls login, which runs login_post (a SOAP Login request) on yet another thread
 * and waits for its answer. On success every config column, plus the account and encrypted
 * password, is written to history_setmqtt and to config row 1. Every UI change goes through the
 * Handler, which gets AddState ordinals as message codes; onResume reloads a history row when the
 * static reset flag is set.
 */
package com.ralnevex.SmartHomeiPhone;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.galdaro.data.Sqlite.DatabaseOperate;
import com.galdaro.gateway.Http.EncryptUtil;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class Smarthome_Setmqtt_Activity extends Activity implements View.OnClickListener{
	
	private EditText mqtt_name;
	private EditText mqtt_password;
	private ImageButton mqtt_login;
	private ImageButton mqtt_wj;
	private ImageButton mqtt_zc;
	private ImageButton btn_history_set;
	private ImageButton btn_back;
	String account = null;
	String password = null;

	private ProgressDialog pd;
	private boolean bool_login = false;
	/**
	 * Stays true until login_post has produced a result: login spins on it, the inner thread
	 * clears it after storing bool_login, and login sets it back to true so the next call waits
	 * again.
	 */
	private volatile boolean loginPending = true;
	private Handler handler;
	
	/**
	 * Only used as a message code: its ordinal becomes msg.what, and the handler sets it back to
	 * ADD_HOLD after each message.
	 */
	private AddState addState = AddState.ADD_HOLD;//设置状态机为空闲状态，用于接下来的数据联网操作
	
	private static final String URL_RES = "http://203.0.113.10:86/ZTWY/Pages/Forget_Password.aspx";
	/**
	 * Built on every call from the system properties smarthome.server and smarthome.soapPort,
	 * falling back to the defaults, so setting those properties redirects the SOAP call.
	 */
	private static String HTTP_URL() {
		return "http://" + System.getProperty("smarthome.server", "203.0.113.10") + ":" + System.getProperty("smarthome.soapPort", "86") + "/ZTWY/Webserver/ALL_Webserver.asmx";
	}
	private static final String URL_REG = "http://203.0.113.10:86/ZTWY/Pages/User_register.aspx";
	
	DatabaseOperate dbOPerate=null;//本地数据库管理类
	/**
	 * These defaults are overwritten in onCreate by whatever readStringData returns for config row
	 * 1.
	 */
	private String gatewayname="";//网关名称
	private String host = "192.168.1.17";//服务器ip地址
	private String port = "13106";//服务器端口
	private String gatewayPassword=null;
	private String dvr_host="192.168.1.108"; //dvr_ip地址 192.168.1.108
	private String dvr_port="37777";//dvr服务器端口
	private String dvr_channel="4";//通道号
	private String dvr_username="admin";//DVR用户名
	private String dvr_password="admin";//DVR密码
	private String anypadID=null;
	private String mqttname=null;
	private String mqttpw=null;

	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_smarthome_mqtt);
		//查找类实体化
		mqtt_name = (EditText) this.findViewById(R.id.mqtt_name);
		mqtt_password = (EditText) this.findViewById(R.id.mqtt_password);
		mqtt_login = (ImageButton) this.findViewById(R.id.mqtt_login);
		mqtt_wj = (ImageButton) this.findViewById(R.id.mqtt_wj);
		mqtt_zc = (ImageButton) this.findViewById(R.id.mqtt_zc);
		btn_history_set=(ImageButton) this.findViewById(R.id.btn_history_set);
		btn_back=(ImageButton)this.findViewById(R.id.btn_mqtt_back);
		
		
		mqtt_login.setOnClickListener(this);//登陆事件
		mqtt_wj.setOnClickListener(this);//忘记密码事件
		mqtt_zc.setOnClickListener(this);//注册事件
		btn_history_set.setOnClickListener(this);//历史记录事件
		btn_back.setOnClickListener(this);
		
		
		dbOPerate=new DatabaseOperate(getBaseContext());//实体化本地数据库
		
		// Each column of config row 1 is kept in a field so a later successful login can rewrite
		// the whole row, leaving gateway and DVR settings unchanged and replacing only the account
		// and password.
		if(dbOPerate!=null){
         //从本地数据库读取数据
         gatewayname=dbOPerate.readStringData("config", new String[]{
                 "gatewayname"}, "gatewayname", "_id=?", new String[]{
                 "1"});
                host=dbOPerate.readStringData("config", new String[]{
            "host"}, "host", "_id=?", new String[]{
            "1"});
         port=dbOPerate.readStringData("config", new String[]{
            "port"}, "port", "_id=?", new String[]{
            "1"});
         gatewayPassword=dbOPerate.readStringData("config", new String[]{
            "password"}, "password", "_id=?", new String[]{
            "1"});
         
         dvr_host=dbOPerate.readStringData("config", new String[]{
            "dvrhost"}, "dvrhost", "_id=?", new String[]{
            "1"});
         dvr_port=dbOPerate.readStringData("config", new String[]{
            "dvrport"}, "dvrport", "_id=?", new String[]{
            "1"});
         dvr_channel=dbOPerate.readStringData("config", new String[]{
                 "dvrchannel"}, "dvrchannel", "_id=?", new String[]{
                 "1"});
         dvr_username=dbOPerate.readStringData("config", new String[]{
            "dvrusername"}, "dvrusername", "_id=?", new String[]{
            "1"});
         dvr_password=dbOPerate.readStringData("config", new String[]{
            "dvrpassword"}, "dvrpassword", "_id=?", new String[]{
            "1"});
         
         mqttname=dbOPerate.readStringData("config", new String[]{
         	"mqttusername"}, "mqttusername", "_id=?", new String[]{
            	"1"});
         mqttpw=dbOPerate.readStringData("config", new String[]{
             	"mqttpassword"}, "mqttpassword", "_id=?", new String[]{
             	   	"1"});
         
         anypadID=dbOPerate.readStringData("config", new String[]{
        	 		"anypadID"}, "anypadID", "_id=?", new String[]{
        	 		"1"});
         try {
 			if(mqttpw!=null){
 				// The stored password was encrypted with the same key at save time in onClick; if
 				// decryption throws, mqttpw keeps the stored text.
 				mqttpw=EncryptUtil.aesDecrypt(mqttpw,"LOCAL_AES_KEY_16");
 			}
 		} catch (Exception e) {
 			e.printStackTrace();
 		}
         
		}
		// The fields are prefilled only when both values were found.
		if(mqttname!=null&&mqttpw!=null)
		{
			mqtt_name.setText(mqttname);
			mqtt_password.setText(mqttpw);
		}
		
		//初始化进度条
		pd=new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage("正在登陆，请稍后……");
        // Because the dialog cannot be cancelled, it stays up until the handler dismisses it on
        // ADD_SUCCESS or ADD_FAILURE.
        pd.setCancelable(false);//进度条不可取消
		//在界面线程中处理登陆过程中的各种状态
		 handler=new Handler(){
             @Override
             public void handleMessage(Message msg) {
             // msg.what always comes from addState.ordinal(), so values() maps it back to the same
             // constant.
             AddState state = AddState.values()[msg.what];
             switch(state){
             	case ADD_SUCCESS:
					pd.dismiss();
             	 Toast.makeText(getApplicationContext(), "登陆成功", Toast.LENGTH_SHORT).show();
                    break;
                 case ADD_FAILURE:
					pd.dismiss();
					 Toast.makeText(getApplicationContext(), "登陆失败,请检查账号密码是否正确", Toast.LENGTH_LONG).show();
					 // On failure only the password field is cleared, so the account stays for a
					 // retry.
					 mqtt_password.setText("");
				  break;
                case ACCOUNT_NULL:
             	 Toast.makeText(getApplicationContext(), "用户名不能为空", Toast.LENGTH_SHORT).show();
                 break;
                case PASSWORD_NULL:
             	 Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
                 break;
                case ADD_SHOWPD:
                     pd.show();
                  break;
               default:
                  break;
               }
             addState=AddState.ADD_HOLD;//在此扭回闲置状态，这样可以使每经过状态机，无论哪个状态都会回到IDLE状态
             
             }
		};
		
	}
	@Override
	public void onClick(View v) {
		Intent intent;//意图
		switch(v.getId()){
		case R.id.btn_mqtt_back:
			finish();
			break;
		case R.id.btn_history_set:
			//启动新的意图,便携数据标志一同传递切换
			intent= new Intent(this,History_Set_Activity.class);
			// The extra tells History_Set_Activity which table to list.
			intent.putExtra("tablename", "history_setmqtt");
			startActivity(intent);
			break;
		case R.id.mqtt_login:
			
				
				account= mqtt_name.getText().toString();
				password=mqtt_password.getText().toString();
				//判断用户名密码是否为空
				if(account.equals(""))
				{
					// The account is checked first, so when both fields are empty only the account
					// message appears.
					addState=AddState.ACCOUNT_NULL;
					handler.sendEmptyMessage(addState.ordinal());
				}
				else if(password.equals(""))
				{
					addState=AddState.PASSWORD_NULL;
					handler.sendEmptyMessage(addState.ordinal());
				}
				else
				{
					//显示进度条，防止用户再点击按钮
					addState=AddState.ADD_SHOWPD;
					handler.sendEmptyMessage(addState.ordinal());
				
					// The login blocks on the network, so it runs off the UI thread and reports
					// back only through the handler.
					new Thread(new Runnable() {

						@Override
						public void run() {
							if(login(account,password))
							{
									// The values mirror the full config row, so each history entry
									// holds a complete set of settings and not just the account.
									ContentValues valuesmqtt=new ContentValues();
									valuesmqtt.put("host", host);
									valuesmqtt.put("port", port);
									valuesmqtt.put("password", gatewayPassword);
									valuesmqtt.put("dvrhost", dvr_host);
									valuesmqtt.put("dvrport", dvr_port);
									valuesmqtt.put("dvrchannel", dvr_channel);
									valuesmqtt.put("dvrusername", dvr_username);
									valuesmqtt.put("dvrpassword", dvr_password);
									valuesmqtt.put("gatewayname", gatewayname);
									valuesmqtt.put("anypadID", anypadID);
									
									valuesmqtt.put("mqttusername", account);
									try {
										// If encryption throws, mqttpassword is left out of the
										// values, so that column is not written.
										valuesmqtt.put("mqttpassword",EncryptUtil.aesEncrypt(password,"LOCAL_AES_KEY_16"));
									} catch (Exception e) {
										e.printStackTrace();
									}
									
									// The row is inserted only when config row 1 is absent; the
									// update below then rewrites it in both cases.
									if(dbOPerate.readStringData("config", new String[]{"_id"}, "_id", "_id=?", new String[]{"1"})==null)
										dbOPerate.insertData("config", valuesmqtt);
									//复用历史记录
									Cursor cursor=dbOPerate.queryData("history_setmqtt", null, null, null);
									// Every earlier history row for the same account is deleted
									// before the new one is inserted. Example: with rows for
									// alice, bob and alice, logging in as alice deletes both alice
									// rows and adds one new alice row.
									while(cursor.moveToNext()){
										String data=cursor.getString(cursor.getColumnIndex("mqttusername"));
										if(data.equals(account)){
											String linesid=cursor.getString(cursor.getColumnIndex("_id"));
											dbOPerate.deleteData("history_setmqtt", "_id=?", new String[]{
													linesid});
										}
									}
									dbOPerate.insertData("history_setmqtt", valuesmqtt);
									//替换掉第一条数据
									dbOPerate.updataDataconfig("config", valuesmqtt,"_id=?",new String[]{"1"});
								addState=AddState.ADD_SUCCESS;
								handler.sendEmptyMessage(addState.ordinal());
							
							}
							else
							{
								addState=AddState.ADD_FAILURE;
								handler.sendEmptyMessage(addState.ordinal());

							}
						}
						
					}).start();
				}
			break;
		//忘记密码
		case R.id.mqtt_wj:
			Uri uri_wj=Uri.parse(URL_RES);	//通过www地址方式找回密码
			Intent it_wj=new Intent(Intent.ACTION_VIEW,uri_wj);
			startActivity(it_wj);
			break;
		case R.id.mqtt_zc:
			Uri uri_zc=Uri.parse(URL_REG);	//通过www地址方式注册
			Intent it_zc=new Intent(Intent.ACTION_VIEW,uri_zc);
			startActivity(it_zc);
			break;
		}
	}
	/**
	 * Sends a SOAP 1.1 Login request, flagged for a .NET service, with identity_card and the
	 * AES-encrypted PassWord to HTTP_URL. It returns true only when the response text starts with
	 * "用户存在"; an IOException gives false. An XmlPullParserException from the call is printed, and
	 * the response is still read.
	 */
	public boolean login_post(String account,String password)
	{
	try {
    final String  SERVICE_NS = "http://fileupload.com/";
    final String SERVICE_ACTION = SERVICE_NS+"Login";
    SoapObject rpc = new SoapObject(SERVICE_NS,"Login");
    
    rpc.addProperty("identity_card", account);
    try {
		// If encryption throws, the PassWord property is not added to the request.
		rpc.addProperty("PassWord", EncryptUtil.aesEncrypt(password, "LOGIN_AES_KEY_16"));
	} catch (Exception e1) {
		e1.printStackTrace();
	}
    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
    envelope.bodyOut = rpc;//将SoapObject对象设置成 SoapSerializationEnvelope对象的传出SOAP消息
    envelope.dotNet= true;//由于是.net开发的webservice，所以这里要设置为true
    envelope.setOutputSoapObject(rpc);//envelope.setOutputSoapObject(object)等价于envelope.bodyOut = object;

    HttpTransportSE ht = new HttpTransportSE(HTTP_URL());//创建HttpTransportSE对象。传递WebService服务器地址
    ht.debug=false;
    Object response = null;
        try {
			ht.call(SERVICE_ACTION, envelope);//调用WebService
        } catch (XmlPullParserException e) {
          e.printStackTrace();
        }

        response=envelope.getResponse();//an unparsable or empty answer gives null: the login failed
        // String.valueOf turns a null response into "null", which fails the prefix check and does
        // not throw.
        if(String.valueOf(response).startsWith("用户存在"))
        {
        	return true;
        }
        else
        {
        	return false;
        }
	} catch (IOException e) {
		e.printStackTrace();
		return false;
	}
	}
	/**
	 * Starts login_post on a new thread, then loops on loginPending until that thread has stored
	 * bool_login. After that it resets the flag and returns the result. It is called from the
	 * worker thread in onClick, so the UI thread does not wait here.
	 */
	public boolean login(final String account,final String password){
		new Thread(){

			@Override
			public void run() {
				super.run();
				bool_login=login_post(account,password);
				loginPending=false;
			}
			
		}.start();
		while(loginPending);
		loginPending=true;
		return bool_login;
	}
	
	/**
	 * The constants' ordinals are the Handler message codes, and the handler converts each back
	 * with values().
	 */
	private enum AddState{
		ADD_HOLD,
		ADD_SUCCESS,
		ADD_FAILURE,
		ADD_LOGIN,
		ACCOUNT_NULL,
		PASSWORD_NULL,
		ADD_SHOWPD
	}
	
	/**
	 * Public and static, so it can be set without a reference to this activity; onResume clears it
	 * after one reload.
	 */
	public static boolean reset=false;
	/**
	 * Moves a cursor over all history_setmqtt rows to the position stored in App and fills both
	 * fields from that row, decrypting the password with the same key used when saving.
	 */
	private void loadSetData()
	{
		App app=(App)getApplication();
		Cursor cursor=dbOPerate.queryData("history_setmqtt", null, null, null);
		cursor.moveToPosition(app.getSelectItem());
		mqtt_name.setText(cursor.getString(cursor.getColumnIndex("mqttusername")));
		try {
			mqtt_password.setText(EncryptUtil.aesDecrypt(cursor.getString(cursor.getColumnIndex("mqttpassword")),"LOCAL_AES_KEY_16"));
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
	}
	@Override  
    protected void onResume() {  
		App app=(App)getApplication();
        super.onResume();  
        //加载 
        if(app.getSelectItem()!=-1){
        	if(reset){
        		loadSetData();
        		reset=false;
        	}  
        }
    }

}
