/*
 * Asks the server for the latest version on a worker thread. The constructor builds the WQQueryVer
 * request, run posts it through QCHTTPClient, and AsyData parses the reply into VersionData's new
 * version. The Handler receives what 0 on success, or what 1 with the text under the error key.
 */
package com.zenvilio.mobilesentry.version;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class QCGetVersionName extends Thread {
	private QCHttpMsg _hmsg;
	private Handler _handler;
	
	private String svrUrl = "";
	private String requestString = "";
	
	public QCGetVersionName(QCHttpMsg hmsg,Handler handler){
		_hmsg = hmsg;
		_handler = handler;
		// The request is built at construction, so the IMSI and IMEI must already be stored in
		// VersionData.
		StringBuilder sb = MakeXml_version.FillHeader("WQQueryVer");
		sb.append("<PASSWORD></PASSWORD>");
		MakeXml_version.FillEnd(sb);
		
		requestString = sb.toString();
	
		System.out.println("requestString:" + requestString);

		svrUrl=VersionData.getInstance().getUrl();
		
	}
	
	public void run(){
		QCHttpMsg httpMsg = new QCHttpMsg();

		httpMsg.setReqString(requestString);
		

		QCHTTPClient.SendDataToServer(svrUrl, httpMsg);
		
		// Success is checked twice: first for the transport, then after AsyData, which resets it
		// from the reply's RESULT.
		if (httpMsg.getSuccess()) {
			AsyData(httpMsg);
			if (!httpMsg.getSuccess()) {
				Message msg = new Message();
				msg.what = 1;
				msg.getData().putString("error", httpMsg.getError());
				_handler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.what = 0;
				_handler.sendMessage(msg);
			}
		} else {
			Log.d("MOBILESENTRY", "Send fail!" + httpMsg.getError());
			Message msg = new Message();
			msg.what = 1;
			msg.getData().putString("error", httpMsg.getError());
			_handler.sendMessage(msg);
		}
	}
	
	public static void AsyData(QCHttpMsg qMsg) {
		try {

			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			try {
				// Makes the parser reject any reply that contains a DOCTYPE declaration.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// 解析器不支持该特性时沿用默认设置
			}
			DocumentBuilder builder = factory.newDocumentBuilder();

			StringReader sr = new StringReader(qMsg.getRespString());
			InputSource source = new InputSource(sr);
			Document doc = builder.parse(source);

			Element root = doc.getDocumentElement();

			Element body = (Element) root.getElementsByTagName("MSGBODY").item(
					0);
			// RESULT text 0 means success: a MSGBODY holding VERSION 3.0.3 stores 3.0.3. If
			// MSGBODY or VERSION is absent or empty, success is still set and the stored version
			// keeps its previous value.
			if (root.getElementsByTagName("RESULT").item(0).getFirstChild()
					.getNodeValue().equals("0")) {
				qMsg.setSuccess(true);
				if (body != null) {
					if(body.getElementsByTagName("VERSION").item(0) != null && body.getElementsByTagName("VERSION").item(0).getFirstChild()!=null){
						String version = body.getElementsByTagName("VERSION").item(
								0).getFirstChild().getNodeValue();
						VersionData.getInstance().setNewVersion(version);
					}				
				}
			} else {
				qMsg.setSuccess(false);
				// Any other RESULT copies the ERROR element's text into the message for the caller
				// to show.
				qMsg.setError(root.getElementsByTagName("ERROR").item(0)
						.getFirstChild().getNodeValue());
			}
		} catch (ParserConfigurationException ex) {
			qMsg.setSuccess(false);
			qMsg.setError("解析消息异常！" + ex.getMessage());
		} catch (IOException ex) {
			qMsg.setSuccess(false);
			qMsg.setError("解析消息异常！" + ex.getMessage());
		} catch (SAXException ex) {
			qMsg.setSuccess(false);
			qMsg.setError("解析消息异常！" + ex.getMessage());
		} catch (NullPointerException ex) { // 缺少 RESULT 或 ERROR 的文本
			qMsg.setSuccess(false);
			qMsg.setError("解析消息异常！" + ex.getMessage());
		}
	}
	
}
