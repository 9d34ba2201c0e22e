package com.zenvilio.mobilesentry;

import android.app.Activity;

public class MSUserPoiExpandableList extends Activity {
}
