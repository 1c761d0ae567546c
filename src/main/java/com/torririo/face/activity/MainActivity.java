/*
 * Main screen that swaps one of five fragments into R.id.content as buttons are tapped. onCreate
 * copies the login intent's faceStatus, idCard and person text into static fields and the info
 * fragment, wires eight buttons to onClick, then opens the info page. Buttons without their own
 * case (about, notice, agency info, upload info) all go to the message fragment, which receives
 * the tapped id to choose what to render.
 */
package com.torririo.face.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torririo.face.R;
import com.torririo.face.fragment.HistoryFragment;
import com.torririo.face.fragment.InfoFragment;
import com.torririo.face.fragment.MessageFragment;
import com.torririo.face.fragment.NewFaceFragment;
import com.torririo.face.fragment.NoticeFragment;

/**
 * 主页：按钮切换视频认证、个人主页、认证历史、告警和各消息页
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
	/** 人脸状态，认证页读取，复核申请后改变 */
	public static String faceStatus = "";
	/** 认证成功的次数，认证页累加 */
	public static int historyCount = 0;

	private NewFaceFragment faceFragment = new NewFaceFragment();
	private InfoFragment infoFragment = new InfoFragment();
	private HistoryFragment historyFragment = new HistoryFragment();
	private NoticeFragment noticeFragment = new NoticeFragment();
	private MessageFragment messageFragment = new MessageFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Intent intent = getIntent();
		// Set to null when the intent has no faceStatus extra, replacing the empty default.
		faceStatus = intent.getStringExtra("faceStatus");
		HistoryFragment.idCard = intent.getStringExtra("idCard");
		MessageFragment.idCard = HistoryFragment.idCard;
		// Reset to empty each time the main screen is created, before any message page is shown.
		MessageFragment.orgHtml = "";
		infoFragment.setPerson(intent.getStringExtra("personstr"));
		int[] ids = { R.id.face, R.id.info, R.id.history, R.id.alarm,
				R.id.aboutznit, R.id.notice, R.id.agencyInfo, R.id.upinfo };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
		// Opens on the info page through the same path as a tap, so faceStatus is handed to the
		// fragment the same way.
		onClick(findViewById(R.id.info));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.face:
			show(faceFragment);
			break;
		case R.id.info:
			// Copied on every tap rather than once, so the kept fragment instance always gets the
			// current static value.
			infoFragment.faceStatus = faceStatus;
			show(infoFragment);
			// Runs after show(), which executes the transaction at once, so the fragment is
			// already attached here.
			infoFragment.getLastIdentifyTime();
			break;
		case R.id.history:
			show(historyFragment);
			break;
		case R.id.alarm:
			show(noticeFragment);
			break;
		default:
			// The message page renders a new id itself only while it is shown, so it is first
			// shown blank (R.id.info) and then given the page.
			if (!messageFragment.isAdded()) {
				messageFragment.setShowHtml(R.id.info);
				show(messageFragment);
			}
			messageFragment.setShowHtml(v.getId());
			break;
		}
	}

	private void show(Fragment fragment) {
		getFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
		// Runs the commit synchronously, so callers can rely on isAdded and on the fragment being
		// attached as soon as show returns.
		getFragmentManager().executePendingTransactions();
	}
}
