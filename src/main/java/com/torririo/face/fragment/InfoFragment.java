/*
 * Shows one person's profile from a JSON object. setPerson must have parsed the JSON before
 * onStart runs. onStart fills the text and image views that onCreateView looked up.
 * getLastIdentifyTime fetches the last verification time on a background thread and posts it to
 * _handler with what 1, which writes it into lastTime. faceStatus picks the status label from a
 * fixed table in onStart.
 */
package com.torririo.face.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torririo.face.R;
import com.torririo.mode.MyPreference;

import org.json.JSONException;
import org.json.JSONObject;

import znit.face.util.CardUtil;
import znit.face.util.ImageUtil;
import znit.face.util.NewWebService;

/**
 * 个人主页视图
 */
@SuppressLint("NewApi")
public class InfoFragment extends Fragment {
	public TextView IDCard;
	public TextView PersonName;
	public TextView Gender;
	public TextView Nationality;
	public TextView Birthday;
	public TextView PermanentResidence;
	public ImageView IDPhoto;
	public TextView FaceStatus;// 状态
	/**
	 * Parsed as an integer and used as an index into the label array in onStart, so it must be "0"
	 * to "10". The default "1" selects the first non-empty label.
	 */
	public String faceStatus = "1";
	public TextView PermPostCode;
	public TextView lastTime;//最后一次认证时间

	public Handler _handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only what 1 is handled, and it comes from getLastIdentifyTime. The "" +
			// concatenation turns a null result into the text "null".
			case 1:
				// lastTime is looked up in onCreateView with the other views.
				lastTime.setText("" + msg.obj);
				break;
			}// end switch
			super.handleMessage(msg);
		}
	};
	JSONObject jobj;
	private TextView infoContents;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.info_layout, container, false);

		IDCard = view.findViewById(R.id.info_IDCard);
		PersonName = view.findViewById(R.id.info_PersonName);
		Gender = view.findViewById(R.id.info_Gender);
		Nationality = view.findViewById(R.id.info_Nationality);
		Birthday = view.findViewById(R.id.info_Birthday);
		PermanentResidence = view
				.findViewById(R.id.info_PermanentResidence);
		IDPhoto = view.findViewById(R.id.info_IDPhoto);
		FaceStatus = view.findViewById(R.id.info_FaceStatus);
		PermPostCode = view.findViewById(R.id.info_PermPostCode);
		lastTime = view.findViewById(R.id.lastTime);
		return view;
	}

	/**
	 * Every null value (bare or the text "null") in the JSON text becomes an empty string before
	 * parsing.
	 */
	public void setPerson(String json) {
		try {
			// For example, "Birthday": null and "Birthday":"null" both become "Birthday":"". If
			// parsing throws, jobj keeps whatever it held before.
			json = json.replaceAll(":\\s*(\"null\"|null)", ":\"\"");
			jobj = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart() {
		// Index 0 is empty, and the eleven labels allow indices 0 to 10.
		String[] faceStatuss = { "", "未建模", "照片建模未认证",
				"PC端自助建模待审核", "手机端自助建模待审核", " 可正常视频认证",
				" 认证失败待审核", " 照片建模待审核", "照片建模认证失败待审核", "其他", "禁止认证" };
		// A JSONException from any getString stops filling at that field, so the later views keep
		// their layout text.
		try {
			IDCard.setText(jobj.getString("IDCard"));
			PersonName.setText(jobj.getString("PersonName"));
			try {// 因人员是登记的还是从其他平台同步的数据 性别字段格式不一样，所有做以下操作
				String sex = jobj.getString("Gender");
				// A gender that is not the character for male or female is replaced by the sex
				// derived from the ID card number. The inner catch keeps a failure here from
				// skipping the fields after it.
				if (!("男".equals(sex) || "女".equals(sex))) {
					sex = "" + CardUtil.getCardInfo(jobj.getString("IDCard"))
							.get("sex");
				}
				Gender.setText(sex);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Nationality.setText(jobj.getString("Nationality"));
			Birthday.setText(jobj.getString("Birthday"));
			PermanentResidence.setText(jobj.getString("PermanentResidence"));
			IDPhoto.setImageBitmap(ImageUtil.Base64str2Bitmap(jobj
					.getString("IDPhoto")));
			FaceStatus.setText(faceStatuss[Integer.parseInt(faceStatus)]);
			PermPostCode.setText(jobj.getString("PermPostCode"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.onStart();
	}

	/**
	 * 最后一次认证时间
	 */
	public void getLastIdentifyTime() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Reads the id card and app id from the stored preferences on the worker thread;
				// the result is handed to the main thread through _handler.
				String string = NewWebService.getLastIdentifyTime(
						MyPreference.getInstance(getActivity()).getIdCard(),
						MyPreference.getInstance(getActivity()).getAppId());
				Message m = _handler.obtainMessage();
				m.what = 1;
				m.obj = string;
				_handler.sendMessage(m);
			}
		}).start();
	}
}
