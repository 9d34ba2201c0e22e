/*
 * Downloads an APK on its own thread and checks that it has the installed app's package name and
 * signing certificates. If it passes, it hands the file to the system installer. The outcome goes
 * back to the caller's Handler as one message: what is 0 on success or 1 to 5 for each failure
 * path, and obj holds a text description.
 */
package com.zenvilio.mobilesentry.version;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

public class QCAutoUpdate extends Thread implements Runnable{
	
	public static final int UPDATE_SUCCESS    = 0;
	
	private Handler  _handler;
	private Context  _context;
	private String   _url;
	
	public QCAutoUpdate(Context context,Handler handler,String url) {
		this._context = context;
		this._handler = handler;
		this._url = url;
	}
	
	public void run(){
		Log.d("HW","开始自动更新...");
		 // isNetworkUrl accepts only http and https URLs, so local paths end with code 1.
		 if(!URLUtil.isNetworkUrl(_url)){
        	 Log.d("HW","不是网络路径,自动更新失败!");
		     sendResultMsg(1,"不是网络路径,自动更新失败!");
		}else{
			try{
			    // The temp name comes from the last path segment, which must contain a dot. For
			    // Client.apk, baseName is Client, extension is apk and the file is Clienttemp.apk.
			    // Without a dot, lastIndexOf gives -1 and substring throws.
			    int slashIndex=_url.lastIndexOf("/");
			    String fileName = _url.substring(slashIndex+1,_url.length());
			    String baseName=fileName.substring(0,fileName.lastIndexOf("."));
			    String extension=fileName.substring(fileName.lastIndexOf(".")+1,fileName.length());
	            URL updateUrl=new URL(_url);
	            URLConnection conn=updateUrl.openConnection(); 
	            conn.connect();
	            InputStream is=conn.getInputStream();
	            if(is!=null){
	               // openFileOutput writes into the app's private files directory. World-readable
	               // mode lets the package installer, a separate app, read the file through the
	               // file URI that update passes it.
	               FileOutputStream fos=_context.openFileOutput(baseName+"temp."+extension,Context.MODE_WORLD_READABLE);
	               File tempFile= _context.getFileStreamPath(baseName+"temp."+extension);
	               byte[] buf = new byte[128];
	               int recv=is.read(buf);
	               // read returns -1 at end of stream, which ends the 128-byte copy loop.
	               while(recv>0){
	                   fos.write(buf,0,recv);
	  	               recv=is.read(buf);
		           }
		           if(fos!=null){
		        	   fos.flush();
		               fos.close();
		           }
	 		       is.close();
	 		       // A file that fails the signature check is deleted and never offered for
	 		       // install.
	 		       if(!isSignedAsInstalled(tempFile)){
	 		    	   tempFile.delete();
	 		    	   sendResultMsg(5,"更新包签名校验失败!");
	 		    	   return;
	 		       }
	 		       update(tempFile);
	 		       // Success is reported as soon as the installer is launched; whether the user
	 		       // completes the install is not tracked.
	 		       sendResultMsg(UPDATE_SUCCESS,"");
	 		       return;
	            }else{
	            	sendResultMsg(2,"打开网络数据流出错!");
	            }
			}catch(MalformedURLException e){
			     sendResultMsg(3,e.getMessage());
			}catch(IOException e){
				 sendResultMsg(4,e.getMessage());
			}
		}
	}

	
	private void sendResultMsg(int type,String describe){
	     Message msg=new Message();
		 msg.what=type;
	     msg.obj=describe;
		 _handler.sendMessage(msg);
	} 
    /**
     * Compares the archive's signatures, element by element and in order, with those of the
     * installed package. A missing archive, no signatures, a different package name or a failed
     * lookup all give false.
     */
    private boolean isSignedAsInstalled(File f){
        PackageManager pm = _context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(f.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if(archive==null || archive.signatures==null || archive.signatures.length==0){
            return false;
        }
        if(!_context.getPackageName().equals(archive.packageName)){
            return false;
        }
        try{
            PackageInfo installed = pm.getPackageInfo(_context.getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures!=null && Arrays.equals(installed.signatures, archive.signatures);
        }catch(PackageManager.NameNotFoundException e){
            return false;
        }
    }

    private void update(File f){
        Intent intent=new Intent();
        // The flag is required because _context need not be an Activity, and starting an activity
        // from any other context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(f),"application/vnd.android.package-archive");
	    _context.startActivity(intent);
		
	}
}
