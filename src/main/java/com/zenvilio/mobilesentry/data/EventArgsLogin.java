package com.zenvilio.mobilesentry.data;

//登录后返回数据的实体
public class EventArgsLogin extends EventArgs{

	//QC平台生成的登录Session
	public String SessionId;
	
	//用户名
	public String UserName;
}
