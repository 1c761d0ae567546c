/*
 * Starts LoginActivity once PlatformServer and Device are set up, and checks that the form shows
 * its two text fields, the 登录 button and the region spinner.
 */
package com.torririo.face.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.torririo.face.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Device;
import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class LoginFormTest {

	@Test
	public void showsTheLoginForm() {
		PlatformServer.start();
		Device.setUp();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

		assertTrue(login.findViewById(R.id.l_username) instanceof EditText);
		assertTrue(login.findViewById(R.id.l_idCard) instanceof EditText);
		assertEquals("登录", ((Button) login.findViewById(R.id.loginButton)).getText().toString());
		Spinner region = (Spinner) login.findViewById(R.id.pingtai);
		// The selection starts on the prompt entry, and the list must hold more than five entries
		// in all.
		assertEquals("请选择区域", region.getSelectedItem());
		assertTrue(region.getCount() > 5);
	}
}
