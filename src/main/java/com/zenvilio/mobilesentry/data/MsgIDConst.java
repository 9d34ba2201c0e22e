package com.zenvilio.mobilesentry.data;

//消息ID常量类
public class MsgIDConst {

	//登录动作
	public static final String QWLogin = "QWLogin5";
	
	//获得QC平台会话信息
	public static final String QWGetSession = "QWCGetGroup5";
	
	//获取根分组下的全部目标
	public static final String QWCGetTarget5 = "QWCGetTarget5";
	
	//取全部目标的位置
	public static final String QWGetPos = "qwgetpos";
	
	//获取某个目标的历史轨迹
	public static final String QWMGetHis="QWMGetHis";
	
	//获取POI选项卡
	public static final String QWEPPoiGroupGet="QWEPPoiGroupGet";
	
	//获取POI
	public static final String QWEPPoiGet2="QWEPPoiGet2";
}
