package com.zenvilio.mobilesentry;

import android.app.Activity;

public class MSShowRouteMap extends Activity {
}
