/*
 * Runs one request off the main thread: posts it to the address held in MSDocument, passes the
 * result and message id to AnalyzeXml, and reports to the Handler with what 1 on success or what 2
 * with an "error" string in the message data.
 */
package com.zenvilio.mobilesentry.data;

import android.os.Handler;
import android.os.Message;

//发送消息的线程
public class QCSendThread extends Thread implements Runnable {

	private String requestString;
	private Handler handler; // 定义主线程Handler对象
	private String msgId; // 线程消息ID

	public QCSendThread(String request, Handler h, String mId) {
		requestString = request;
		handler = h;
		msgId = mId;
	}

	@Override
	public void run() // 运行线程
	{
		try {
			QCSendResult sr = new QCSendResult();

			QCHttpRequest.post(MSDocument.getInstance().getUrlAddress(), requestString, sr);

			if (sr.getSuccess()) { // 请求已出错时保留其错误信息
				AnalyzeXml.AnalyzeResponse(sr, msgId);
			}
			Message msg = new Message(); // 创建消息

			if (sr.getSuccess()) {
				msg.what = 1;
			} else {
				msg.what = 2;
				// 将错误信息放置于一规则名为error字符串
				msg.getData().putString("error", sr.getError());
			}

			handler.sendMessage(msg); // 发送消息到主线程
		} catch (Exception se) {
			Message msg = new Message();
			msg.what = 2;
			msg.getData().putString("error", "发送请求失败！" + se.getMessage());
			handler.sendMessage(msg);
		}
	}
}
