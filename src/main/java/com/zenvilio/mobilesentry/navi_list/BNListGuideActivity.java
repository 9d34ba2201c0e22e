package com.zenvilio.mobilesentry.navi_list;

import android.app.Activity;

public class BNListGuideActivity extends Activity {
}
