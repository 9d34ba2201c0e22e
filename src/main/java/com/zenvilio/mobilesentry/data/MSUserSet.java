package com.zenvilio.mobilesentry.data;

// 用户设置
public class MSUserSet {
}
