/*
 * Sends one request by HTTP POST and interprets the reply. SendDataToServer posts the QCHttpMsg
 * request string as UTF-8, stores a 200 reply body in the same object, and records any exception
 * as a failure. AnalyzedResponse then parses that body and sets success from its RESULT element,
 * or copies the ERROR text.
 */
package com.zenvilio.mobilesentry.version;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 类名：QCHTTPClient
 * 功  能：http连接服务器操作类
 */
public class QCHTTPClient {
	public static void SendDataToServer(String url, QCHttpMsg hmsg) {
		Log.d("FOLLOWME", hmsg.getReqString());
		String svrURL = url.toLowerCase();
		if (!svrURL.startsWith("http")) {
			svrURL = "http://" + url + "/";
		}
		// Both the connect and read timeouts are 60000 ms, so a silent server can hold the calling
		// thread up to a minute at each stage.
		int timeOutConnection = 60000;
		int timeOutSocket = 60000;
		try {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params,timeOutConnection);
			HttpConnectionParams.setSoTimeout(params, timeOutSocket);

			HttpConnectionParams.setSocketBufferSize(params, 65536);

			StringEntity reqEntity = new StringEntity(hmsg.getReqString(),"utf-8");

			HttpPost httpPost = new HttpPost(svrURL);

			httpPost.setEntity(reqEntity);//将StringEntity参数放入HttpPost

			DefaultHttpClient defaultHttpClient = new DefaultHttpClient(params);

			HttpResponse response = defaultHttpClient.execute(httpPost);//执行发送服务器

			// Any status other than 200 changes nothing in hmsg: success keeps its earlier value
			// and the response string stays as it was. The caller's parse then decides the
			// outcome.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				//EntityUtils生成服务器返回的消息
				hmsg.setRespString(EntityUtils.toString(response.getEntity(),"UTF-8"));
				Log.d("FOLLOWME", hmsg.getRespString());
			}
		} catch (ClientProtocolException e) {
			hmsg.setSuccess(false);
			hmsg.setError("ClientProtocolException:" + e.getMessage());
		} catch (IOException e) {
			hmsg.setSuccess(false);
			hmsg.setError("IOException:" + e.getMessage());
		} catch(Exception e){
			hmsg.setSuccess(false);
			hmsg.setError("Exception:" + e.getMessage());
		}
	}
	
	/**
	 * 方法名：AnalyzedResponse
	 * 功  能：服务器返回应答解析
	 * 参  数：hmsg 定义一个常用报文类
	 * 返回值：无
	 * 异  常：解析消息异常
	 */
	public static void AnalyzedResponse(QCHttpMsg hmsg){
		try {
			//创建一个新的实例
			DocumentBuilderFactory bfactory = DocumentBuilderFactory.newInstance();
			try {
				// Makes the parser reject any reply containing a DOCTYPE declaration.
				bfactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// 解析器不支持该特性时沿用默认设置
			}
			//通过此实例得到DocumentBuilder类的实例对象。
			DocumentBuilder builder = bfactory.newDocumentBuilder();
			
			StringReader sr = new StringReader(hmsg.getRespString());
			InputSource source=new InputSource(sr);
			Document respdoc=builder.parse(source);
			
			//得到根元素
			Element root = respdoc.getDocumentElement();
			// RESULT is found anywhere under the root, and its text must be exactly 0 to count as
			// success.
			if(root.getElementsByTagName("RESULT").item(0).getFirstChild().getNodeValue().equals("0")){
				hmsg.setSuccess(true);
			}else{
				hmsg.setSuccess(false);
				hmsg.setError(root.getElementsByTagName("ERROR").item(0).getFirstChild().getNodeValue());
			}
		} catch (ParserConfigurationException ex) {
			hmsg.setSuccess(false);
			hmsg.setError("解析消息异常！"+ex.getMessage());
		} catch(IOException ex){
			hmsg.setSuccess(false);
			hmsg.setError("解析消息异常！"+ex.getMessage());
		} catch(SAXException ex){
			hmsg.setSuccess(false);
			hmsg.setError("解析消息异常！"+ex.getMessage());
		} catch(NullPointerException ex){ // 缺少 RESULT 或 ERROR 的文本
			hmsg.setSuccess(false);
			hmsg.setError("解析消息异常！"+ex.getMessage());
		}
	}

	
}
