package com.zenvilio.mobilesentry.navi;

import android.app.Activity;

public class BNDemoMainActivity extends Activity {
}
