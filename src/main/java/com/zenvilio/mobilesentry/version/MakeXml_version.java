/*
 * Builds the XML envelope for version requests. FillHeader opens REQ with the message id, an empty
 * SIMNO, the stored IMSI and IMEI, VER and KIND, then opens MSGBODY. The caller appends the body
 * and must call FillEnd to close both.
 */
package com.zenvilio.mobilesentry.version;

/**
 * 类名：MakeXml_version
 * 功 能：在版本检测中使用到的拼接类Xml
 */
public class MakeXml_version {
		public static StringBuilder FillHeader(String msgId){

			// A value never stored is appended as the text null by string concatenation.
			String imsi=VersionData.getInstance().getImsi();
			String imei=VersionData.getInstance().getImei();
			StringBuilder sb = new StringBuilder();
			sb.append("<REQ>");
			sb.append("<MSGID>"+msgId+"</MSGID>");
			sb.append("<SIMNO></SIMNO>");
			sb.append("<IMSI>"+imsi+"</IMSI>");
			sb.append("<IMEI>"+imei+"</IMEI>");
			sb.append("<VER>"+VersionData.VER+"</VER>");
			sb.append("<KIND>"+VersionData.KIND+"</KIND>");
			sb.append("<MSGBODY>");
			return sb;
		}
			
		public static void FillEnd(StringBuilder sb){
			sb.append("</MSGBODY>");
			sb.append("</REQ>");
		}
}
