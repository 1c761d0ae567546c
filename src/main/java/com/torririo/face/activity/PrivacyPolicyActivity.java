/*
 * Shows the privacy policy string in activity_text, the single-text layout that TermsActivity
 * fills with the terms instead.
 */
package com.torririo.face.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.torririo.face.R;

/**
 * 隐私政策
 */
public class PrivacyPolicyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text);
		((TextView) findViewById(R.id.text_body)).setText(R.string.policy_text);
	}
}
