/*
 * Sends each server request on its own background QCSendThread and returns at once. Every method
 * builds the request XML with MakeXml and gives the thread the caller's Handler. It also gives the
 * command string that AnalyzeResponse later uses to choose a parser.
 */
package com.zenvilio.mobilesentry.data;

import android.os.Handler;

import java.util.ArrayList;

public class Communicate {
	// 登陆
	public static void QCLogin(Handler hd,String userName,String password) {
		// "QWLogin5" is both the request name inside the XML and the parser key for the reply.
		String request = MakeXml.QWLogin("QWLogin5",userName,password);
		QCSendThread sendThread = new QCSendThread(request, hd, "QWLogin5");
		sendThread.start();
	}
	
	// 获取车组
	public static void QCGetSession(String session, Handler hd) {
		String request = MakeXml.QWGetSession(session);
		QCSendThread sendThread = new QCSendThread(request, hd, "QWCGetGroup5");
		sendThread.start();
	}
	
	// 获取兴趣组
	public static void QCGetPoiGroup(String userName,Handler hd,String sessionId,String epid) {
		// The only request here that also takes an enterprise id.
		String request = MakeXml.QWGetPoiGroup(userName,sessionId,epid);
		QCSendThread sendThread = new QCSendThread(request, hd, "QWEPPoiGroupGet");
		sendThread.start();
	}
	
	// 获取 poi
	public static void QCGetPoi(String userName,Handler hd,String sessionId) {
		String request = MakeXml.QWGetPoi(userName,sessionId);
		QCSendThread sendThread = new QCSendThread(request, hd, "QWEPPoiGet2");
		sendThread.start();
	}
	// 获取车辆
	public static void QCGetTarget(String session, Handler hd) {
		String request = MakeXml.QWGetTarget(session);
		QCSendThread sendThread = new QCSendThread(request, hd, "QWCGetTarget5");
		sendThread.start();
	}
	
	// 获取最新位置
		public static void QCGetNewPos(String session, ArrayList<Target> targetList, Handler hd) {
			String request = MakeXml.QWGetNewPos(session, targetList);
			// Both overloads use "qwgetpos", so replies for one target or for a list go through
			// the same position parser.
			QCSendThread sendThread = new QCSendThread(request, hd, "qwgetpos");
			sendThread.start();
		}
		
		public static void QCGetNewPos(String session, Target target, Handler hd) {
			String request = MakeXml.QWGetNewPos(session, target);
			QCSendThread sendThread = new QCSendThread(request, hd, "qwgetpos");
			sendThread.start();
		}
	
		public static void QCGetHistory(String sessionid,String starttime,String endtime,String targetid,Handler hd){
			String request=MakeXml.QWMGetHis(sessionid, starttime, endtime, targetid);
			QCSendThread sendThread = new QCSendThread(request, hd, "QWMGetHis");
			sendThread.start();
		}
}
