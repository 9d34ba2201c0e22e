/*
 * Posts one request body to a URL over HTTP and records the outcome in the given QCSendResult,
 * which QCSendThread then inspects.
 */
package com.zenvilio.mobilesentry.data;

import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

//发送Http请求并获得返回数据的工具类
public class QCHttpRequest {

	public static void post(String url, String msgContent, QCSendResult sr) {
		// Both timeouts are in milliseconds, so connecting and each socket read may take up to 60
		// seconds.
		int timeOutConnection = 60000;
		int timeOutSocket = 60000;

		try {
			HttpParams httpParameters = new BasicHttpParams();

			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeOutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeOutSocket);
			HttpConnectionParams.setSocketBufferSize(httpParameters, 65536);

			StringEntity reqEntity = new StringEntity(msgContent, "utf-8");

			HttpPost httpPost = new HttpPost(url);

			httpPost.setEntity(reqEntity);

			DefaultHttpClient defaultHttpClient = new DefaultHttpClient(
					httpParameters);

			HttpResponse response = defaultHttpClient.execute(httpPost);

			// Only a 200 response stores its UTF-8 body; other status codes write nothing to sr.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				String responseString = EntityUtils.toString(
						response.getEntity(), HTTP.UTF_8);

				sr.setResponseString(responseString);

				Log.v("qwe", responseString);
			}

		} catch (ClientProtocolException e) {
			// ClientProtocolException is a subclass of IOException, so its catch must stay before
			// the IOException one.
			sr.setSuccess(false);
			sr.setError("ClientProtocolException:" + e.getMessage());
		} catch (IOException e) {
			sr.setSuccess(false);
			sr.setError("IOException:" + e.getMessage());
		} catch (Exception e) {
			// Other exceptions, such as an invalid URL rejected by the HttpPost constructor, are
			// recorded the same way with their own prefix.
			sr.setSuccess(false);
			sr.setError("Exception:" + e.getMessage());
		}
	}
}
