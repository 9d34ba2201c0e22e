/*
 * Logs a user in, then runs a fixed chain of server calls before opening the map screen. onCreate
 * loads saved settings from the "MSDATA" preferences and the selected server URL from DBManager
 * into the MSDocument singleton, and refills the account fields if remember-me was stored. A login
 * tap checks the fields, shows a progress dialog and calls Communicate.QCLogin. Each handler that
 * gets what == 1 starts the next call, in the order login, session, target, POI group, POI, and
 * the last one starts MSMainMap. Any other result dismisses the shared dialog and shows the
 * message's "error" string, which ends the chain.
 */
package com.zenvilio.mobilesentry;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zenvilio.mobilesentry.adapter.URLAdapter;
import com.zenvilio.mobilesentry.data.Communicate;
import com.zenvilio.mobilesentry.data.DBManager;
import com.zenvilio.mobilesentry.data.EventArgsLogin;
import com.zenvilio.mobilesentry.data.MSDocument;
import com.zenvilio.mobilesentry.data.MSLoginResult;
import com.zenvilio.mobilesentry.data.URLParameter;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MSLogin extends Activity implements View.OnClickListener{
	private EditText userName;
	private EditText password;
	private CheckBox isRemember;
	private Button login;
	private Button setUrl;
	private int tag;
	
	
	/**
	 * Opened on the same "MSDATA" file and keys that MSNewSetting writes, so values saved on that
	 * screen are the ones read back here on the next start.
	 */
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	private ProgressDialog pd;
	private EventArgsLogin loginArgs;
	
	private DBManager dbManager;  
	private String[] urlArray = {"http://203.0.113.1:8001/",
			                     "http://203.0.113.2:8001/",
			                     "http://203.0.113.3:8001/",
			                     "http://203.0.113.4:8001/"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mslogin);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		//初始化DBManager  
		dbManager =new DBManager(getApplicationContext());  
		
		init();
		
		login.setOnClickListener(this);
		setUrl.setOnClickListener(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dbManager.close();  
	}
	
	
	private void init(){
		userName = (EditText)findViewById(R.id.account);
		password = (EditText)findViewById(R.id.password);
		
		isRemember = (CheckBox)findViewById(R.id.login_remember);
		login = (Button)findViewById(R.id.login);
		setUrl = (Button)findViewById(R.id.seturl);
		
		preferences = getSharedPreferences("MSDATA", Activity.MODE_PRIVATE);
		editor = preferences.edit();
		
		// Each getter's second argument is the value used when the key was never saved: a fresh
		// install starts with a monitor interval of 30 and group "111111", which MSNewSetting
		// shows as no group.
		MSDocument.getInstance().setMonitorInterval(preferences.getInt("monitorTime", 30));
		MSDocument.getInstance().setLocInterval(preferences.getInt("locTime", 5));
		MSDocument.getInstance().setNearArea(preferences.getInt("neararea", 2000));
		MSDocument.getInstance().setRegion(preferences.getString("regionid", "330100"));
		MSDocument.getInstance().setGroupId(preferences.getString("groupid", "111111"));
		
		//初始化查询URL 
		URLParameter urlParameter = dbManager.querySelectedURL();
		// Puts the address that DBManager reports as selected into MSDocument, where both URL
		// dialogs below also write their choice.
		MSDocument.getInstance().setUrlAddress(urlParameter.getUrl());
		
		
		 
		// Account and password are restored only when the stored remember flag is set;
		// loginHandler writes that flag after each successful login.
		if(MSDocument.getInstance().ReadIsRemember(getApplicationContext())){
			userName.setText(MSDocument.getInstance().ReadAccount(getApplicationContext()));
			password.setText(MSDocument.getInstance().ReadPassword(getApplicationContext()));
			isRemember.setChecked(true);
		}
		
	}
	
	//添加URL 按钮
	public void addURL(View view) {
		
		showAddUrlDialog();
	}

	/**
	 * 添加URL地址
	 */
	private void showAddUrlDialog() {
		  final EditText editText = new EditText(this);  
		  editText.setLines(2);
		  //动态设置LayoutParams  
		         LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(  
		             ViewGroup.LayoutParams.MATCH_PARENT,  
		             ViewGroup.LayoutParams.WRAP_CONTENT  
		                 );  
		  editText.setLayoutParams(params); 
		  
		  AlertDialog.Builder builder=new AlertDialog.Builder(this);
		  builder.setTitle("添加URL");
		  builder.setView(editText);    
		  
		  builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String url = editText.getText().toString().trim();
				if(!url.startsWith("http://") && !url.startsWith("https://")){
					url = "http://" + url;
					dbManager.insertURL(url);
					dbManager.updateUrlState(new URLParameter(url,1));
					MSDocument.getInstance().setUrlAddress(url);
				}else{
					dbManager.insertURL(url);
					dbManager.updateUrlState(new URLParameter(url,1));
					MSDocument.getInstance().setUrlAddress(url);
				}
				dialog.dismiss();
			}
		});
		  
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// Only the two buttons close the dialog; the back key and taps outside it do not.
		builder.setCancelable(false);
		builder.show();
	}
	
	
	public boolean matchURL(String content){
		Pattern pattern = Pattern.compile("((http|https|ftp)://)?([0-9]{1,3}\\.){3}([0-9]{1,3})(:[0-9]{1,4})?");
		Matcher matcher = pattern.matcher(content);
		return matcher.matches();
	}
	// 选择URL
	private void showUrlSelectDialog(){
		
		// The click handler indexes this same list, so adapter position which must correspond to
		// urls.get(which).
		final List<URLParameter> urls = dbManager.queryURL();
		URLAdapter adapter = new URLAdapter(this, urls);
		
		
		AlertDialog.Builder builder=new AlertDialog.Builder(this);    			 	    	
		builder.setTitle("请选择URL地址");
		
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				URLParameter urlParameter = urls.get(which);			
				urlParameter.setState(1);
				dbManager.updateUrlState(urlParameter);
				
				MSDocument.getInstance().setUrlAddress(urlParameter.getUrl());
			}
		});
		
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builder.setCancelable(false);
		builder.show();	
	}
	
	
	@Override
	public void onClick(View v) {
		 
		// Views are compared with the two buttons bound in init. The emptiness checks test for
		// exactly "", so a user name of only spaces still reaches login().
		if(v.equals(login)){
			
			if("".equals(userName.getText().toString())){
				
				WinBase.AlertBox(this, "用户名不能为空");
				
			}else if("".equals(password.getText().toString())){
				
				WinBase.AlertBox(this, "密码不能为空");
				
			}else{
				login();	
			}					
		}else if(v.equals(setUrl)){
			
			showUrlSelectDialog();
		}
		
	}
	
	/**
	 * The handlers are created as fields while the activity is constructed on the main thread, so
	 * their callbacks run on that thread and can touch views directly.
	 */
	private Handler loginHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if(msg.what == 1){
				loginArgs = MSDocument.getInstance().getE();
				getSession();
				
				// Saving happens after getSession has only been started, so credentials are kept
				// or cleared even if a later step fails; an unchecked box stores empty strings and
				// false.
				if(isRemember.isChecked()){
					
					MSDocument.getInstance().SaveUserPwd(getApplicationContext(), userName.getText().toString(), password.getText().toString(), true);
				}else{
					MSDocument.getInstance().SaveUserPwd(getApplicationContext(), "", "", false);
				}				
			}else{
				pd.dismiss();
				String error = msg.getData().getString("error");
				WinBase.AlertBox(MSLogin.this, error);
				Log.e("","");
					
			}		
		}	
	};
	
	private void login(){
		
		// Each attempt gets a new non-cancelable dialog that stays up across the whole chain.
		// Every handler dismisses it on failure, and poiHandler dismisses it after starting
		// MSMainMap.
		pd = new ProgressDialog(MSLogin.this);
		pd.setTitle("正在登录");
		pd.setMessage("正在加载数据。。。");
		pd.setCancelable(false);
		pd.show();
		Communicate.QCLogin(loginHandler,userName.getText().toString(),password.getText().toString());
		
		
	}
	
	//getSession接口  
	protected void getSession(){
		// The session id is read from the login result held by MSDocument, so this must run only
		// after login has succeeded; getTarget, getPoiGroup and getPoi use the same id.
		Communicate.QCGetSession(MSDocument.getInstance().getResult().getSessionId(),sessionHandler);		
	}
	//getTarget 接口
	protected void getTarget(){
		Communicate.QCGetTarget(MSDocument.getInstance().getResult().getSessionId(),targetHandler);
	}
	//getPoiGroup 接口
	protected void getPoiGroup(){
		MSLoginResult ret = MSDocument.getInstance().getResult();
		Communicate.QCGetPoiGroup(userName.getText().toString(), poiGroupHandler,MSDocument.getInstance().getResult().getSessionId(),ret.getEpId());		
	}
	//getPoi 接口
	protected void getPoi(){
		Communicate.QCGetPoi(userName.getText().toString(),poiHandler,MSDocument.getInstance().getResult().getSessionId());
		
	}
	
	private Handler sessionHandler = new Handler(){
		
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				getTarget(); //getTarget
			} else {
				pd.dismiss();
				String error = msg.getData().getString("error");
				WinBase.AlertBox(MSLogin.this, error);
				Log.e("", "");
			}

		}
	};
	
	private Handler targetHandler = new Handler() {
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);

			if (msg.what == 1) {
				getPoiGroup();//getPoiGroup
			} else {
				pd.dismiss();
				String error = msg.getData().getString("error");
				WinBase.AlertBox(MSLogin.this, error);
				Log.e("", "");
			}	
		}
	};
	
	private Handler poiGroupHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			if (msg.what == 1) {
				getPoi();//getPoi
			} else {
				pd.dismiss();
				String error = msg.getData().getString("error");
				WinBase.AlertBox(MSLogin.this, error);
				Log.e("", "");
			}	
		};
	};
	
	private Handler poiHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			if (msg.what == 1) {
				// The last success opens MSMainMap without finishing this activity, so the back
				// key returns to the login screen.
				Intent i = new Intent(MSLogin.this, MSMainMap.class);
				startActivity(i);
				pd.dismiss(); 
			} else {
				pd.dismiss();
				String error = msg.getData().getString("error");
				WinBase.AlertBox(MSLogin.this, error);
				Log.e("", "");
			}	
		};
	};
}
