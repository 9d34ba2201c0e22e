package com.zenvilio.mobilesentry;

import android.app.Activity;

public class MSOfflineMapActivity extends Activity {
}
