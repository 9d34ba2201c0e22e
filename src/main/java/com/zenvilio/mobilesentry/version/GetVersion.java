/*
 * Runs the app's startup version check. getNewVersion checks connectivity, reads the installed
 * versionName and the phone's IMSI and IMEI, then starts QCGetVersionName on a worker thread. The
 * reply arrives on versionCheckHandler, which either continues through startIntent or offers an
 * update. The update is downloaded by QCAutoUpdate, which reports back on updateHandler. Both
 * handlers use the no-argument Handler constructor, so this object must be built on a thread with
 * a Looper, normally the UI thread, where their toasts and dialogs run.
 */
package com.zenvilio.mobilesentry.version;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.zenvilio.mobilesentry.MSLogin;

/**
 * 版本检测处理  和服务器后台通讯
 * 
 */
public class GetVersion {
	Context mContext; 
	private String versionName;
	private ProgressDialog pd;
	int flag = 0;//=0版本检测需要跳转到登录界面=1不需要
	/**
	 * context must be an Activity whenever flag is not 1, because startIntent casts it in order
	 * to finish it.
	 */
	public GetVersion(Context context,int flag){
		this.mContext = context;
		this.flag=flag;
	}

	/**
	 * 方法名：getNewVersion
	 * 功  能：版本检测
	 * 参  数：无
	 * 返回值：无
	 * 异  常：无
	 */
	public void getNewVersion() {
		System.out.println("getNewVersion");
		// With no network the check still goes ahead once the user taps the dialog's only button.
		// The dialog is not cancelable, so that button is the only way out of it.
		Boolean isOpen=isNetworkConnected(mContext);
		if(!isOpen){
			 AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		     builder.setMessage("您的网络未打开，请打开");
		     builder.setTitle("MobileSentry");
		     builder.setPositiveButton("好的，知道了", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					initVersion();
		         }
			});
		     builder.setCancelable(false);
		     builder.create().show();
		}else{
			initVersion();
		}
	}
	
	/**
	 * 初始化
	 */
	private void initVersion(){
		try {
			// If the package lookup fails, versionName keeps its previous value, null on first
			// use, and the check still runs.
			versionName=this.getVersionName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.getVersion();
	}
	
	/**
	 * 方法名：getVersionName
	 * 功  能：获取当前版本
	 * 参  数：无
	 * 返回值：当前版本号
	 * 异  常：PackageManager.NameNotFoundException
	 */
	private String getVersionName() throws PackageManager.NameNotFoundException{
		PackageManager packageManager = mContext.getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(mContext.getPackageName(),0);
		String version = packInfo.versionName;
		return version;
	}
	
	
	/**
	 * 方法名：getVersion
	 * 功  能：自启动程序获取版本信息 
	 * 参  数：无
	 * 返回值：无
	 * 异  常：无
	 */
	private void getVersion() {
		// The IMSI and IMEI go into the shared VersionData fields that MakeXml_version reads. They
		// must be stored before QCGetVersionName's constructor builds its request.
		TelephonyManager tm=(TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		/*得到IMSI*/
		String imsi=tm.getSubscriberId();
		/*得到IMEI*/
		String imei=tm.getDeviceId();
		VersionData.getInstance().setImei(imei);
		VersionData.getInstance().setImsi(imsi);
		
		QCHttpMsg hmsg = new QCHttpMsg();
		QCGetVersionName getNewVer = new QCGetVersionName(hmsg, versionCheckHandler);
		getNewVer.start();
	}
	
	/**
	 * 版本比较
	 */
    private Handler versionCheckHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 0 means QCGetVersionName parsed a successful reply. Versions are compared as
			// exact strings, so any difference leads to the update prompt: for example installed
			// 3.0.2 against server 3.0.3.
			if (msg.what == 0) {
				String serverVersion = VersionData.getInstance().getNewVersion();	//服务器当前版本
				if (versionName.equals(serverVersion)){
					Toast.makeText(mContext, "当前版本已是最新版本", Toast.LENGTH_LONG).show();
					startIntent();
				} else {
					Toast.makeText(mContext, "当前版本为:" + versionName
							+ ",最新版本为:" + serverVersion, Toast.LENGTH_LONG).show();
					updata();
				}
			} else {
				// A failed check does not stop startup: the error text is shown and the app
				// proceeds as if no update existed.
				String error = msg.getData().getString("error");
				Toast.makeText(mContext, error + "", Toast.LENGTH_SHORT).show();
				startIntent();
			}
		}
	};

    /**
     * 是否更新
     */
	 protected void updata() {
		// Confirming starts the download and cancelling continues into the app. The dialog keeps
		// the default cancelable setting, so dismissing it with Back calls neither.
		new AlertDialog.Builder(mContext).setTitle("MobileSentry").setMessage("有新的版本可以更新，" +
				"点击确定进行更新，点击取消放弃更新！").setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						autoUpdate();
					}
				}).setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startIntent();
					}
				}).show();
	}
	 
	/**
	 * 自动更新
	 */
	private void autoUpdate(){
		// The thread starts before pd is created. This works because updateHandler runs on this
		// same UI thread and cannot handle the result until this method returns with pd assigned.
		QCAutoUpdate autoupdate = new QCAutoUpdate(mContext, updateHandler,VersionData.getInstance().getUpdateUrl());
	    autoupdate.start();
	    pd = new ProgressDialog(mContext);
	    pd.setTitle("MobileSentry");
        pd.setMessage("正在获取更新包...");
        pd.setCancelable(false);
        pd.show();
	}
	 
	 /**
	  * 更新
	  */
	 private Handler updateHandler = new Handler() {
		 @Override
		  public void handleMessage(Message msg) {
		      super.handleMessage(msg);
		      // Only a non-success code shows a dialog, using the text QCAutoUpdate put in
		      // msg.obj. On success startIntent is not called and the installer QCAutoUpdate
		      // launched stays in front.
		      pd.dismiss();
		      if(msg.what!=QCAutoUpdate.UPDATE_SUCCESS){
		         AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		         builder.setMessage("更新失败！"+(String)msg.obj);
		         builder.setTitle("Followme");
		         builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				 });
		         builder.create().show();
		      }
	     }
	 };
	 
	 /**
	  * 判断网络是否可用
	  * @param context
	  * @return
	  */
	 public boolean isNetworkConnected(Context context) {  
	        // Returns false for a null context or when there is no active network; otherwise
	        // returns whether the active network is available.
	        if (context != null) {
	        	ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
	        	NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();  
		        if (mNetworkInfo != null) {  
		            return mNetworkInfo.isAvailable();  
		        }  
	        }  
	        return false;  
	    }

	public void showDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(" MobileSentry");
		builder.setMessage(message);		
		builder.setNegativeButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startIntent();
					}
				});
		builder.show();//弹出窗体	
	}
	
	/**
	 * Starting MSLogin and then finishing the current activity replaces the check screen, so Back
	 * does not return to it.
	 */
	private void startIntent() {
		 /**直接进入软件*/
			if(flag!=1){
				Intent intent = new Intent();
				intent.setClass(mContext, MSLogin.class);
				mContext.startActivity(intent);	
				((Activity) mContext).finish();
			}
	}

}
