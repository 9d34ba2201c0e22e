package com.zenvilio.mobilesentry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.ProgressDialog;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MSLoginTest {

	@Test
	public void emptyAccountIsRefusedBeforeAnyRequest() {
		MSLogin a = Robolectric.buildActivity(MSLogin.class).setup().get();
		assertNotNull(a.findViewById(R.id.login_remember));
		((EditText) a.findViewById(R.id.password)).setText("123");
		((Button) a.findViewById(R.id.login)).performClick();
		assertEquals("用户名不能为空", Support.alertText());
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
	}
}
