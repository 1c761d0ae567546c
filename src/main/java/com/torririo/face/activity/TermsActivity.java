/*
 * Shows the terms of use string in activity_text, the same single-text layout
 * PrivacyPolicyActivity uses for its policy.
 */
package com.torririo.face.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.torririo.face.R;

/**
 * 使用条款
 */
public class TermsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text);
		((TextView) findViewById(R.id.text_body)).setText(R.string.terms_text);
	}
}
