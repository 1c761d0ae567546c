/*
 * Inflates the notice_fragment layout and returns it as is. No views are looked up or filled, and
 * none of the fields are read or set in onCreateView.
 */
package com.torririo.face.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torririo.face.R;

/**
 * 告警视图
 */
@SuppressLint("NewApi")
public class NoticeFragment extends Fragment {
	public String idCard;
	public String userName;
	public String faceStatus;
	private ImageView iv_result;
	private TextView tv_cause;
	public static Activity _act;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View noticeView = inflater.inflate(R.layout.notice_fragment,
				container, false);
		return noticeView;
	}

}
