/*
 * Shows the video-verification screen. Its button starts SGFace6Activity only when
 * MainActivity.faceStatus is "5" or "2", and otherwise shows a toast saying that review is
 * pending. onActivityResult logs when no result data comes back.
 */
package com.torririo.face.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.torririo.face.R;
import com.torririo.face.activity.MainActivity;
import com.torririo.face.faceDetect.SGFace6Activity;

/**
 * 视频认证视图
 */
@SuppressLint("NewApi")
public class NewFaceFragment extends Fragment {
   
	public final static String tag = "Face";
	private ImageView iv_result; 

	public static String webFaceToFaceRemM = "";
	public int  upNum=0;
	public int sucessNum = 0;
	private Activity _act = null;
	private View faceVideoModel = null;
	private Button fBtn = null;
	private int falcount = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		faceVideoModel = inflater.inflate(
				R.layout.facedetection_result_activity, container, false);
		_act = getActivity();
		
		iv_result = faceVideoModel.findViewById(R.id.iv_img);
		fBtn = faceVideoModel.findViewById(R.id.startFace);
		fBtn.setOnClickListener(new View.OnClickListener() {
			
			
			public void onClick(View v) {
				// These values match the labels at indices 2 (photo modeled, not yet verified) and
				// 5 (normal video verification possible) of the status table in InfoFragment.
				if ("5".equals(MainActivity.faceStatus)
						|| "2".equals(MainActivity.faceStatus)) {
					Intent intent = new Intent(_act,SGFace6Activity.class);	
					// Launched with startActivity rather than startActivityForResult, so this
					// launch delivers nothing to onActivityResult below.
					startActivity(intent);	
					
				} else {
					Toast.makeText(_act, "审核中，请联系管理员审核！", Toast.LENGTH_LONG)
							.show();
				}

			}
		});

		return faceVideoModel;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			data.getExtras();
		}else{
			Log.d(tag, "onActivityResult:data is null");
		}

	}
	
}
