/*
 * Downloads an APK on a background thread, checks it is signed like the running app, and opens the
 * system installer for it. run reports to the caller's Handler through sendResultMsg: what 0 after
 * the installer starts, 1 for a non-network URL, 2 when no input stream comes back, 3 for a
 * malformed URL and 4 for any IOException, including a failed signature check.
 */
package com.zenvilio.mobilesentry.data;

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

public class QCAutoUpdate extends Thread implements Runnable {

	private Context _context;

	private Handler _handler;

	private String _url;

	public QCAutoUpdate(Context context, Handler handler, String url) {
		_context = context;
		_handler = handler;
		_url = url;
	}

	@Override
	public void run() {

		Log.d("HW", "开始自动更新...");
		if (!URLUtil.isNetworkUrl(_url)) {
			Log.d("HW", "不是网络路径,自动更新失败!");
			sendResultMsg(1, "不是网络路径,自动更新失败!");
			return;
		}

		try {
			// The file name is the part after the last '/', split at its last '.': .../Sentry.apk
			// gives Sentrytemp.apk. A name with no '.' makes substring throw
			// StringIndexOutOfBoundsException, which none of the catches handles.
			String fileName = _url.substring(_url.lastIndexOf("/") + 1, _url
					.length());
			String baseName = fileName.substring(0, fileName.lastIndexOf("."));
			String extension = fileName.substring(fileName.lastIndexOf(".") + 1,
					fileName.length());

			URL updateUrl = new URL(_url);
			URLConnection conn = updateUrl.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			if (is != null) {
				// 安装程序需要读取该文件
				FileOutputStream fos = _context.openFileOutput(baseName + "temp."
						+ extension, Context.MODE_WORLD_READABLE);

				File tempFile = _context.getFileStreamPath(baseName + "temp."
						+ extension);

				// Copies in 128-byte chunks until read returns -1 at end of stream.
				byte[] buf = new byte[128];
				int recv = is.read(buf);
				while (recv > 0) {
					fos.write(buf, 0, recv);
					recv = is.read(buf);
				}

				if (fos != null) {
					fos.flush();
					fos.close();
				}
				is.close();

				// The check runs before update, so the installer is opened only for a package that
				// passed it.
				verifySignature(tempFile);
				update(tempFile);
				sendResultMsg(0, "");
			} else {
				sendResultMsg(2, "打开网络数据流出错!");
			}
		} catch (MalformedURLException e) {
			sendResultMsg(3, e.getMessage());
		} catch (IOException e) {
			sendResultMsg(4, e.getMessage());
		}
	}

	private void sendResultMsg(int what, String describe) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = describe;
		_handler.sendMessage(msg);
	}

	private void verifySignature(File f) throws IOException {
		PackageManager pm = _context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(f.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		PackageInfo installed;
		try {
			installed = pm.getPackageInfo(_context.getPackageName(),
					PackageManager.GET_SIGNATURES);
		} catch (PackageManager.NameNotFoundException e) {
			f.delete();
			throw new IOException(e.getMessage());
		}
		// Passes only when the archive parses, has at least one signature and its signature array
		// equals the installed one element by element; otherwise the download is deleted and run
		// ends with code 4.
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !Arrays.equals(archive.signatures, installed.signatures)) {
			f.delete();
			throw new IOException("安装包签名校验失败!");
		}
	}

	private void update(File f) {

		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(f),
				"application/vnd.android.package-archive");
		_context.startActivity(intent);
	}
}
