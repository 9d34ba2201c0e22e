/*
 * Builds the XML request strings sent to the QC platform and holds date and distance helpers. Each
 * request method opens a StringBuilder with FillHeader, appends its body elements and closes it
 * with FillEnd, giving one QC element with MSGID, SESSIONID, ISDEBUG and MSGBODY.
 */
package com.zenvilio.mobilesentry.data;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

//生成QC平台消息的工具类
public class MakeXml {

	//登录动作
	public static String QWLogin(String sessionId,String userName, String passWord) {

		StringBuilder sb = new StringBuilder();

		FillHeader(sb,MsgIDConst.QWLogin,sessionId);
		
		// Only account and password are escaped with htmlEncode, so a password a<b is sent as
		// a&lt;b; ids, times and session values are appended as given.
		sb.append("<ACCOUNT>" + TextUtils.htmlEncode(userName) + "</ACCOUNT>");
		sb.append("<PASSWORD>" + TextUtils.htmlEncode(passWord) + "</PASSWORD>");
		sb.append("<VERSION>1.0.0</VERSION>");
		sb.append("<CLIENTTYPE>MA</CLIENTTYPE>");

		FillEnd(sb);

		return sb.toString();
	}

	//获得QC平台会话信息
	public static String QWGetSession(String sessionId) {

		StringBuilder sb = new StringBuilder();

		FillHeader(sb, MsgIDConst.QWGetSession,sessionId);

		// The body session id and user id come from MSDocument's login result, not from the
		// sessionId parameter; a null result throws NullPointerException.
		sb.append("<SESSIONID>" + MSDocument.getInstance().getResult().getSessionId() + "</SESSIONID>");
		sb.append("<USERID>" + MSDocument.getInstance().getResult().getUserId() + "</USERID>");
		
		FillEnd(sb);

		return sb.toString();
	}

	//获取根分组下的全部目标
	public static String QWGetTarget(String sessionId) {

		StringBuilder sb = new StringBuilder();

		FillHeader(sb, MsgIDConst.QWCGetTarget5,sessionId);
		sb.append("<SESSIONID>" + MSDocument.getInstance().getResult().getSessionId() + "</SESSIONID>");
		sb.append("<USERID>" + MSDocument.getInstance().getResult().getUserId() + "</USERID>");
		
		FillEnd(sb);

		return sb.toString();
	}
	
	//获取POI选项卡
	public static String QWGetPoiGroup(String userName,String sessionId,String epid)
	{
		StringBuilder sb = new StringBuilder();
		
		FillHeader(sb, MsgIDConst.QWEPPoiGroupGet,sessionId);
		
		sb.append("<ACCOUNT>" + TextUtils.htmlEncode(userName) + "</ACCOUNT>");
		sb.append("<EPID>" + epid + "</EPID>");
		
		FillEnd(sb);
		
		return sb.toString();
	}
	
	//获取POI
	public static String QWGetPoi(String userName,String sessionId)
	{
		StringBuilder sb = new StringBuilder();
		
		// Example: QWGetPoi("u", "s") gives
		// <QC><MSGID>QWEPPoiGet2</MSGID><SESSIONID>s</SESSIONID><ISDEBUG>T</ISDEBUG><MSGBODY><ACCOUNT>u</ACCOUNT></MSGBODY></QC>.
		FillHeader(sb, MsgIDConst.QWEPPoiGet2,sessionId);
		
		sb.append("<ACCOUNT>" + TextUtils.htmlEncode(userName) + "</ACCOUNT>");
	
		FillEnd(sb);
		
		return sb.toString();
	}

	//取全部目标的位置
	public static String QWGetNewPos(String sessionId,ArrayList<Target> targetList) {

		StringBuilder sb = new StringBuilder();

		FillHeader(sb,MsgIDConst.QWGetPos,sessionId);

		sb.append("<IDKIND>TID</IDKIND>");
		sb.append("<ISNEW>F</ISNEW>");

		sb.append("<IDLST>");

		// Ids 7 and 9 give <IDLST><ID>7</ID><ID>9</ID></IDLST>; an empty list gives an empty
		// IDLST.
		for (Target t : targetList) {
			sb.append("<ID>" + t.getId() + "</ID>");
		}

		sb.append("</IDLST>");

		FillEnd(sb);

		return sb.toString();
	}

	//取单个目标的位置
	public static String QWGetNewPos(String sessionId,Target target) {

		StringBuilder sb = new StringBuilder();

		// Writes the same header FillHeader would, but sends ISNEW T where the list overload sends
		// F.
		sb.append("<QC><MSGID>" + MsgIDConst.QWGetPos + "</MSGID>");
		sb.append("<SESSIONID>");
		sb.append(sessionId);
		sb.append("</SESSIONID>");
		sb.append("<ISDEBUG>" + "T" + "</ISDEBUG>");
		sb.append("<MSGBODY>");
		sb.append("<IDKIND>TID</IDKIND><ISNEW>T</ISNEW><IDLST>");

		sb.append("<ID>");
		sb.append(target.getId());
		sb.append("</ID>");

		sb.append("</IDLST>");

		FillEnd(sb);

		return sb.toString();
	}
	
	//获取单个目标的历史轨迹数据
	public static String QWMGetHis(String sessionID,String startIime,String endTime,String targetId)
	{
		StringBuilder sb = new StringBuilder();
		
		FillHeader(sb,MsgIDConst.QWMGetHis,sessionID);
		
		// TBNAME and TID are sent empty; the target is named by ID with IDKIND TID.
		sb.append("<TBNAME></TBNAME>");
		sb.append("<TID></TID>");
		sb.append("<IDKIND>TID</IDKIND>");
		sb.append("<ID>"+targetId+"</ID>");
		sb.append("<STARTTIME>"+startIime+"</STARTTIME>");
		sb.append("<ENDTIME>"+endTime+"</ENDTIME>");
		
		FillEnd(sb);
		
		return sb.toString();
	}

	//填充信息头
	private static void FillHeader(StringBuilder sb,String msgId,String sessionId) {

		sb.append("<QC>");
		sb.append("<MSGID>" + msgId + "</MSGID>");
		sb.append("<SESSIONID>" + sessionId + "</SESSIONID>");
		sb.append("<ISDEBUG>" + "T" + "</ISDEBUG>");
		sb.append("<MSGBODY>");

	}

	//填充信息尾
	private static void FillEnd(StringBuilder sb) {

		sb.append("</MSGBODY>");
		sb.append("</QC>");

	}
	
	/** 
	 * 将字符串格式化成Date
	 * @param dateStr
	 * @return
	 */
	public  static Date strToDate(String dateStr) { 
		// A formatter per call avoids sharing SimpleDateFormat, which is not thread-safe. Text
		// that fails to parse yields the current time, not null.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		Date d = new Date();
		try 
		{ 
			d = sdf.parse(dateStr); 
		} 
		catch (Exception e) 
		{ 
		     
		} 
		
		return d;
	} 
	
	/** 
	 * @Title: dateToStr 
	 * @Description: 将Date格式化成字符串
	 * @param date 
	 * @return String 
	 */
	public  static String dateToStr(Date date) { 
		// Any formatting exception leaves the empty string as the result.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		String dateStr = new String(); 
		try 
		{ 
			dateStr = sdf.format(date); 
		} 
		catch (Exception e) 
		{ 
		     
		} 
		return dateStr; 
	} 
	
	private static final double EARTH_RADIUS = 6378245;
	private static final double PI=3.1415926;
	
	/**
	 * Haversine great-circle distance; longitude comes first in each pair, in degrees. Example:
	 * (0, 0) to (0, 1) gives a = 0.017453 rad, b = 0, so s = a and the distance is 0.017453 ×
	 * 6378245 ≈ 111321.
	 */
	public static double Distance(double longitude1, double latitude1,
			double longitude2, double latitude2) {
		double Lat1 = Radian(latitude1); // 纬度
		double Lat2 = Radian(latitude2);
		double a = Lat1 - Lat2;// 两点纬度之差
		double b = Radian(longitude1) - Radian(longitude2); // 经度之差
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(Lat1) * Math.cos(Lat2)
				* Math.pow(Math.sin(b / 2), 2)));// 计算两点距离的公式
		s = s * EARTH_RADIUS;// 弧长乘地球半径
		return s;
	}

	// 转化为弧度(rad)
	private static double Radian(double d) {
		// Uses the PI constant above, not Math.PI.
		return d * PI / 180;// 角度转换成弧度
	}
}
