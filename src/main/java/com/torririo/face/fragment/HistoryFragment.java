/*
 * Shows a list of past face-verification records. onCreateView inflates the list, stores the
 * activity in the static _act and calls getHistory. getHistory opens a loading dialog and starts a
 * background thread that fetches the records for the static idCard and the logged-in person's app
 * id. The thread keeps each record that has a face image as a map in mData, then posts a message
 * to _handler. On the main thread the handler binds those maps to the items layout through a
 * SimpleAdapter, clears mData and dismisses the dialog.
 */
package com.torririo.face.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ListFragment;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.torririo.face.R;
import com.torririo.face.activity.LoginActivity;
import com.torririo.mode.Person;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import znit.face.util.ImageUtil;
import znit.face.util.NewWebService;
import znit.face.util.Util;

/**
 * 历史记录视图
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class HistoryFragment extends ListFragment {

	/**
	 * Static, so every instance shares it; set in onCreateView and used as the context for the
	 * dialog and the adapter.
	 */
	public static Activity _act;
	/**
	 * Holds the dialog from the latest getHistory call; both the handler and the dialog's click
	 * listener dismiss it.
	 */
	public static Dialog _d;
	public static String idCard = "";
	public static String orgHtml = "";
	public Handler _handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The string is discarded; the handler acts on mData, not on what the message carries.
			msg.obj.toString();
			if (mData != null) {
				// The keys and view ids pair up by position: h_image goes to R.id.h_image,
				// identifyTime to R.id.identifyTime, identifyMethod to R.id.identifyMethod.
				SimpleAdapter adapter = new SimpleAdapter(_act, mData,
						R.layout.items, new String[] { "h_image",
								"identifyTime", "identifyMethod" }, new int[] {
								R.id.h_image, R.id.identifyTime,
								R.id.identifyMethod });
				adapter.setViewBinder(new ListViewBinder());
				setListAdapter(adapter);	
				// Clearing mData lets the next getHistory fetch again, because the thread only
				// fetches while mData is null.
				mData =null;
				_d.dismiss();
			} else {
				_d.dismiss();
			}

		}
	};
	ListView mListView = null;
	ArrayList<Map<String, Object>> mData = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mListView = (ListView) inflater.inflate(R.layout.history_list,
				container, false);
		_act = getActivity();
		getHistory();
		super.onCreateView(inflater, container, savedInstanceState);
		return mListView;
	}

	/**
	 * 获取历史验证信息
	 */
	public void getHistory() {
		_d = Util.showLoadingDialog(this._act, "加载中...", new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				_d.dismiss();
			}
		}, _handler);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// If mData still holds rows that have not been shown, the fetch is skipped and the
				// message just triggers showing them.
				if(mData ==null){
				//未获取到认证历史记录
				List<Person> historys = NewWebService.GetFaceHistory(idCard,
						LoginActivity.p.getAppId());
				if (null != historys) {

					mData = new ArrayList<Map<String, Object>>();
						for (Person per : historys) {
							// Records without a face image are dropped, so the list can have fewer
							// rows than records; if none has one, mData is empty and the list
							// shows nothing.
							if (per.getShowFace() != null) {
								Map<String, Object> item = new HashMap<String, Object>();
								item.put("h_image", per.getShowFace());
								item.put("identifyTime",
										per.getIdentifyTime());
								item.put("identifyMethod", per
										.getFaceIdentifyMethod());
								mData.add(item);
							}
						}
					}
				}
				Message msg = _handler.obtainMessage();
				msg.obj = "ok";
				_handler.sendMessage(msg);

			}
		}).start();
		

	}

	private class ListViewBinder implements SimpleAdapter.ViewBinder {

		public boolean setViewValue(View view, Object data,
				String textRepresentation) {
			// Only image views get custom binding: the value is a Base64 string decoded to a
			// bitmap. Returning false lets SimpleAdapter set the text views itself.
			if (view instanceof ImageView) {
				ImageView iv = (ImageView) view;
				iv.destroyDrawingCache();
				iv.setImageBitmap(ImageUtil.Base64str2Bitmap(data.toString()));
				return true;
			} else {
				return false;
			}
		}

	}
}
