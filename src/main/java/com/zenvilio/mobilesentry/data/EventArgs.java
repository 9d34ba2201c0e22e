package com.zenvilio.mobilesentry.data;

//事件参数的基类

public class EventArgs {

}
