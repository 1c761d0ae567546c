/*
 * Drives the login screen: it restores the saved area, user name and ID card from preferences,
 * points the web service endpoints at the selected area's servers, and on login validates input
 * and then looks up the apps for the ID card on a worker thread. Results return to the UI thread
 * through _handler by message code: 1 means several apps to choose from, 2 no apps, 3 a name
 * mismatch, 4 the wrong area, and 0 a Person that opens MainActivity. The static loading dialog _d
 * links the threads: workers check that it is showing before they report, and the handler
 * dismisses it. Startup also runs a versioned privacy consent dialog and requests runtime
 * permissions through EasyPermissions.
 */
package com.torririo.face.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;
import com.torririo.face.R;
import com.torririo.mode.AppInfo;
import com.torririo.mode.IpConfig;
import com.torririo.mode.MyPreference;
import com.torririo.mode.Person;
import com.torririo.mode.UpdataInfo;
import com.torririo.mode.XmlObj;

import java.util.List;
import java.util.UUID;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import znit.face.util.AppUtil;
import znit.face.util.AutoUpdate;
import znit.face.util.CameraUtil;
import znit.face.util.DeviceUuidFactory;
import znit.face.util.IdcardUtils;
import znit.face.util.NetCheckUtil;
import znit.face.util.NewWebService;
import znit.face.util.PrivacyDialog;
import znit.face.util.SPUtil;
import znit.face.util.Util;

public class LoginActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks{
	private EditText eidCard;
	private Button loginBtn;
	private EditText username;
	private TextView rm;
	/**
	 * Filled in onCreate from DeviceUuidFactory.
	 */
	public static UUID uuid;

	/**
	 * Set to the most recently created instance in onCreate. It is used as the Context for toasts,
	 * dialogs and preferences, including from worker threads.
	 */
	public static BaseActivity _act;

	/**
	 * Overwritten by the handler's default case with the Person from a login reply, which may be
	 * null.
	 */
	public static Person p = new Person();
	/**
	 * Loading dialog shared by the UI thread and the worker threads, and replaced by each new
	 * request. doLogin's worker reports only while it is showing, so closing the dialog early
	 * discards that result.
	 */
	public static Dialog _d;
	public static String serverIP = "";
	public static   String serverip="";
	/**
	 * 1 selects the front camera and 0 the back camera. The value comes from the radio group, or
	 * from whichever camera the device has.
	 */
	public static int cameraId=1;
	public static String webServerip="";
	public static String webFaceToFaceRemM="";
	private final static String TAG = "LoginActivity";
	private static final int UPDATA_CLIENT = 1;
	private static final int GET_UNDATAINFO_ERROR = 0;
	private static final int DOWN_ERROR = 2;

	public String versionname = "1.0";
	public UpdataInfo info = null;

	private Spinner spinner;
	private ArrayAdapter<String> adapter;
	private static final String[] platformNames={"175云平台","176演示平台","35测试平台"};
	/**
	 * initPermissions requests this whole set, and onActivityResult checks it again.
	 */
	private String[] permissions = new String[]{
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.CAMERA,
			Manifest.permission.RECORD_AUDIO,
			Manifest.permission.ACCESS_NETWORK_STATE};

	@SuppressLint("ResourceAsColor")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_act = this;
		// ipKey must be set before iniIp, which looks up IpConfig.ipMap by this key. The saved int
		// index becomes the string key, so a saved 3 gives the key "3".
		IpConfig.ipKey = ""+MyPreference.getInstance(LoginActivity._act).getPT();
		iniIp();
		// The framework requires window features to be requested before setContentView adds
		// content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				_act.getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
						WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_login);
		// Shows the privacy dialog unless consent was already recorded for this exact version
		// code.
		check();


		// Read from resources, and kept separate from serverip, which iniIp sets.
		serverIP = this.getResources().getString(R.string.serverIP);

		AutoUpdate.checkUpdate(LoginActivity._act);

		loginBtn = this.findViewById(R.id.loginButton);
		eidCard = this.findViewById(R.id.l_idCard);
		username = this.findViewById(R.id.l_username);
		rm=this.findViewById(R.id.rm);
		rm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the saved identity and resets the area index to 0. Key "0" is the state
				// that validate rejects as no area chosen. If the spinner position changes, its
				// listener also applies the new key.
				MyPreference.getInstance(_act).setAppName("");
				MyPreference.getInstance(_act).setUserName("");
				MyPreference.getInstance(_act).setIdCard("");
				MyPreference.getInstance(_act).setPT(0);
				eidCard.setText("");
				username.setText("");
				spinner.setSelection(0);
			}
		});
		uuid = new DeviceUuidFactory(this).getDeviceUuid();

		eidCard.setText(MyPreference.getInstance(LoginActivity._act).getIdCard());
		username.setText(MyPreference.getInstance(LoginActivity._act).getUserName());

		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// validate runs only when the network is available. getAppByIdCard reads the ID
				// card from the field itself, so the empty string passed here has no effect.
				if (NetCheckUtil.checkNet(_act)) {
					if (!validate()) {
						return;
					}

				getAppByIdCard("");

				} else {
					Toast.makeText(_act, "网络不可用,请检查网络！", Toast.LENGTH_LONG)
							.show();
				}
			}
		});

		RadioGroup radioGroup = this.findViewById(R.id.rp);
		// The user chooses a camera only when both cameras exist. Otherwise the choice is hidden
		// and cameraId follows the camera that exists, front first. With no camera, cameraId keeps
		// its current value and validate blocks login.
		if(CameraUtil.hasBackFacingCamera()&&CameraUtil.hasFrontFacingCamera()){
        final RadioButton fronts=this.findViewById(R.id.fronts);
		final RadioButton backs=this.findViewById(R.id.backs);

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (fronts.isChecked()) {
						cameraId = 1;
					} else if (backs.isChecked()) {
						cameraId = 0;
					}

				}
			});
		}else{
			radioGroup.setVisibility(View.INVISIBLE);//INVISIBLE
			this.findViewById(R.id.rzms).setVisibility(View.INVISIBLE);
			if(CameraUtil.hasFrontFacingCamera()){
				cameraId = 1;
			}else if(CameraUtil.hasBackFacingCamera()){
				cameraId = 0;
			}
		}
		initPermissions();
		initView();
	}

	/**
	 * Builds the area spinner from IpConfig.areaNameArr and selects the saved index. The spinner
	 * position is used directly as the ipMap key, so the order of areaNameArr must match the keys
	 * "0", "1", and so on. The spinner field is assigned here, after rm's listener that uses it
	 * was registered, which works because that listener only runs on a later click.
	 */
	private void initView() {
		spinner = findViewById(R.id.pingtai);
		adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,IpConfig.areaNameArr);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		int selectedPT = MyPreference.getInstance(_act).getPT();
		spinner.setSelection(selectedPT);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Saves and applies the area at once, so the endpoints are already switched when
				// the next login starts.
				IpConfig.ipKey = ""+position;
				MyPreference.getInstance(_act).setPT(position);
				iniIp();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
	}

	/**
	 * Maps positions 0 to 2 to fixed base URLs and builds both service endpoints by appending the
	 * service paths; for example, position 2 gives the base plus
	 * "znitPlatform/services/FaceRemM?wsdl". The local webServerip hides the static field of the
	 * same name, so the static one keeps its value. Any other position leaves the endpoints alone
	 * but still saves the position.
	 */
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			String webServerip = "";
			if(position == 0){
				//云平台ip
				webServerip = "http://203.0.113.175:24000/";
				NewWebService.endPoint =webServerip+"znitPlatform/services/FaceRemM?wsdl";
				NewWebService.endPointFace=webServerip+"znitFace/services/ZNITFaceService?wsdl";
				webFaceToFaceRemM="http://192.168.2.240:8000/znitPlatform/services/FaceRemM?wsdl";
			}else if(position == 1){
				 webServerip = "http://203.0.113.176:8000/";
				NewWebService.endPoint =webServerip+"znitPlatform/services/FaceRemM?wsdl";
				NewWebService.endPointFace=webServerip+"znitFace/services/ZNITFaceService?wsdl";
				webFaceToFaceRemM="http://192.168.2.244:8000/znitPlatform/services/FaceRemM?wsdl";
			}  else if(position == 2){
				 webServerip = "http://203.0.113.35:8989/";
				NewWebService.endPoint =webServerip+"znitPlatform/services/FaceRemM?wsdl";
				NewWebService.endPointFace=webServerip+"znitFace/services/ZNITFaceService?wsdl";
				webFaceToFaceRemM="http://203.0.113.35:8989/znitPlatform/services/FaceRemM?wsdl";
			}
			MyPreference.getInstance(LoginActivity._act).setPT(position);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * Copies four settings of the current area from IpConfig.ipMap into NewWebService and the
	 * static fields. If the key is absent from the map, get returns null and the first line throws
	 * a NullPointerException.
	 */
	private void iniIp() {
		NewWebService.endPoint = IpConfig.ipMap.get(IpConfig.ipKey).getFaceWebServer();
		webFaceToFaceRemM = IpConfig.ipMap.get(IpConfig.ipKey).getWebFaceToFaceRemM();
		NewWebService.dealingId = IpConfig.ipMap.get(IpConfig.ipKey).getDealingId();
		serverip =  IpConfig.ipMap.get(IpConfig.ipKey).getServerIP();
	}

	/**
	 * Runs its checks in order and stops at the first failure with that failure's toast: the area
	 * is not "0", the name is filled in, the ID is filled in, IdcardUtils accepts the ID, and the
	 * device has a camera. On success the field is rewritten with the upper-cased value that
	 * IdcardUtils returned, so a lowercase letter becomes uppercase before the lookup reads the
	 * field.
	 */
	private boolean validate() {
		if (IpConfig.ipKey.equals("0")) {
			Toast.makeText(_act, "请选择区域！",Toast.LENGTH_LONG).show();
			return false;
		}
		if(this.username.getText().toString().equals("")){
			Toast.makeText(_act, "用户名称是必填项！",Toast.LENGTH_LONG).show();
			return false;
		}
		String eidcard = eidCard.getText().toString();
		if (eidcard.equals("")) {
			Toast.makeText(_act, "身份证是必填项！", Toast.LENGTH_LONG).show();
			return false;
		} else {

			String str = IdcardUtils.getValidateCard(eidcard);
			if(str == null){
				Toast.makeText(_act, "身份证号不正确！",
						Toast.LENGTH_LONG).show();
				return false;
			}
			if (!CameraUtil.hasBackFacingCamera() && !CameraUtil.hasFrontFacingCamera()) {
				Toast.makeText(_act, "该设备没有摄像头不能使用！",
						Toast.LENGTH_LONG).show();
				return false;
			}
			eidCard.setText(str.toUpperCase());
			return true;
		}
	}


	/**
	 * Shows the loading dialog, then queries the apps for the ID on a worker thread. A null reply
	 * sends code 2. Exactly one app calls doLogin directly on this worker, with the dialog still
	 * open. Several apps send code 1 with the list. An empty list matches no branch, so nothing is
	 * sent and the dialog stays open until the user taps it.
	 */
	public void getAppByIdCard(String idCard){
		LoginActivity._d = Util.showLoadingDialog(_act, "稍等...", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginActivity._d.dismiss();
			}
		},_handler);
		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				List<AppInfo> appList= NewWebService.getAppInfoByIDCard(eidCard.getText().toString());
				if(appList == null){
					if(LoginActivity._d.isShowing()){
						LoginActivity._d.dismiss();
					}
					Message msg = _handler.obtainMessage();
					msg.what = 2;
					_handler.sendMessage(msg);
				}else if(appList.size() == 1){
					doLogin(appList.get(0).getAppId(),appList.get(0).getAppName());
				}else if(appList.size() > 1){
					if(LoginActivity._d.isShowing()){
						LoginActivity._d.dismiss();
					}
					Message msg = _handler.obtainMessage();
					msg.what = 1;
					msg.obj = appList;
					_handler.sendMessage(msg);
				}
			}
		});
		th.start();
	}
	/**
	 * Hold the current choice in the app picker. Both are reset on each code 1 message and then
	 * default to the first entry.
	 */
	private String appId = "";
	private String appName = "";
	/**
	 * Handles messages on the main thread, because a Handler built with no arguments binds to the
	 * Looper of the thread that creates it, here the activity's thread.
	 */
	@SuppressLint("HandlerLeak") public Handler _handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				appId = "";
				List<AppInfo> appList = (List<AppInfo>)msg.obj;
				AlertDialog.Builder builder = new AlertDialog.Builder(_act);
				builder.setIcon(R.drawable.ic_launcher);
				builder.setTitle("请选择应用");
				// Parallel arrays, so a list index picks the matching id and name.
				final String[] appIds = new String[appList.size()];
				final String[] appNames = new String[appList.size()];
				for(int i = 0 ; i < appList.size();i++){
					appIds[i] = appList.get(i).getAppId();
					appNames[i] = appList.get(i).getAppName();
				}
				//设置默认选中的选项
				appId = appIds[0];
				appName = appNames[0];
				builder.setSingleChoiceItems(appNames, 0, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						appId = appIds[which];
						appName = appNames[which];

					}
				});
				//监听下方button点击事件
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A new loading dialog is needed because getAppByIdCard dismissed the old
						// one before sending code 1, and doLogin's worker reports only while _d is
						// showing.
						LoginActivity._d = Util.showLoadingDialog(_act, "稍等...", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								LoginActivity._d.dismiss();
							}
						},_handler);
						doLogin(appId,appName);
						Toast.makeText(_act, "应用为：" + appName, Toast.LENGTH_SHORT).show();
					}
				});
				// Cancel only closes the picker, since no loading dialog is open at this point.
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				//参数都设置完成了，创建并显示出来
				builder.show();
			}
			break;
			// No dismiss is needed here, because the worker closed the dialog before sending code
			// 2.
			case 2:
				Toast.makeText(_act, "该身份证未采集或区域不对！",Toast.LENGTH_LONG).show();
				break;
			case 3:
				Toast.makeText(_act, "输入的姓名不正确！",Toast.LENGTH_LONG).show();
				// Codes 3 and 4 arrive while the loading dialog is still open, so it is closed
				// here.
				LoginActivity._d.dismiss();
				break;
			case 4:
				Toast.makeText(_act, "请选择您所属区域！",Toast.LENGTH_LONG).show();
				LoginActivity._d.dismiss();
				break;
			// Receives code 0 from doLogin. A non-null Person passes its ID card, name, toString
			// form and face status to MainActivity, and saves its appId and face status. A null
			// Person shows the error toast instead.
			default: {
				p = (Person) msg.obj;
				if (p != null) {
					Intent intent = new Intent(LoginActivity.this,
							MainActivity.class);
					intent.putExtra("idCard", p.getIDCard());
					intent.putExtra("userName",
							p.getPersonName());
					intent.putExtra("personstr",
							p.toString());
					intent.putExtra("faceStatus",
							p.getFaceStatus());
					MyPreference.getInstance(_act)
							.setAppId(p.getAppId());
					MyPreference.getInstance(_act).setFaceStatus(
							p.getFaceStatus());
					LoginActivity._d.dismiss();
					startActivity(intent);
				} else {
					Toast.makeText(_act, "姓名和身份证错误或者网络不通！",
							Toast.LENGTH_LONG).show();
					LoginActivity._d.dismiss();
				}
			}
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Before any network call, sends code 4 when the selected area is one of five named areas and
	 * the app name lacks that area's place name. For example, area 赵县用户 with an app name that does
	 * not contain 赵县 is refused. Otherwise a worker builds an XmlObj from the fields and the
	 * chosen app and asks the service for the person.
	 */
	public void doLogin(final String appId,final String appName){
		if(IpConfig.ipMap.get(IpConfig.ipKey).getAreaName().equals("包头市九原区")&&!appName.contains("包头")){
			Message msg = _handler.obtainMessage();
			msg.what = 4;
			_handler.sendMessage(msg);
			return;
		}
		if(IpConfig.ipMap.get(IpConfig.ipKey).getAreaName().equals("连云港用户")&&!appName.contains("连云港")){
			Message msg = _handler.obtainMessage();
			msg.what = 4;
			_handler.sendMessage(msg);
			return;
		}
		if(IpConfig.ipMap.get(IpConfig.ipKey).getAreaName().equals("鸡泽县用户")&&!appName.contains("鸡泽县")){
			Message msg = _handler.obtainMessage();
			msg.what = 4;
			_handler.sendMessage(msg);
			return;
		}
		if(IpConfig.ipMap.get(IpConfig.ipKey).getAreaName().equals("馆陶县用户")&&!appName.contains("馆陶县")){
			Message msg = _handler.obtainMessage();
			msg.what = 4;
			_handler.sendMessage(msg);
			return;
		}
		if(IpConfig.ipMap.get(IpConfig.ipKey).getAreaName().equals("赵县用户")&&!appName.contains("赵县")){
			Message msg = _handler.obtainMessage();
			msg.what = 4;
			_handler.sendMessage(msg);
			return;
		}
		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				XmlObj obj = new XmlObj();
				obj.setIdCard(eidCard.getText().toString());
				obj.setName(username.getText().toString());
				obj.setAppId(appId);
				obj.setAppName(appName);
				Person p = NewWebService.GetPersonInfo(obj);
				// If the user closed the dialog in the meantime, nothing is sent and nothing is
				// saved.
				if (LoginActivity._d.isShowing()) {
					// A null reply also takes this branch, so the inputs are saved and the handler
					// shows its error toast. A person whose name differs from the typed name gets
					// code 3.
					if (p == null || obj.getName().equals(p.getPersonName())) {
						MyPreference.getInstance(LoginActivity._act).setAppName(obj.getAppName());
						MyPreference.getInstance(LoginActivity._act).setUserName(obj.getName());
						MyPreference.getInstance(LoginActivity._act).setIdCard(obj.getIdCard());
						Message msg = _handler.obtainMessage();
						msg.obj = p;
						_handler.sendMessage(msg);
					}else {
						Message msg = _handler.obtainMessage();
						msg.what = 3;
						_handler.sendMessage(msg);
					}
				}
			}
		});
		th.start();
	}



	/**
	 * Called from initPermissions, onPermissionsGranted and onActivityResult once the required
	 * permissions are held.
	 */
	public void goMain() {

	}

	/**
	 * Request code 0 is used for the first request. If some permissions are missing,
	 * EasyPermissions shows the rationale and then the system prompt.
	 */
	public void  initPermissions(){
		if (EasyPermissions.hasPermissions(this,permissions)){
			goMain();
		}else {
			EasyPermissions.requestPermissions(this,"请求必要的权限,拒绝权限可能会无法使用app",0,permissions);
		}
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		LogUtils.e("成功"+perms.size());
		goMain();
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		LogUtils.e("失败");
		//授权失败
		if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)){
			new AppSettingsDialog.Builder(this).build().show();
		}else {
			EasyPermissions.requestPermissions(
					this,
					"请求必要的权限,拒绝权限可能会无法使用app",
					1,
					perms.toArray(new String[perms.size()]));
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Coming back from settings without every permission closes the activity and ends the
		// process.
		if (requestCode==AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE){
			if (EasyPermissions.hasPermissions(this, permissions)){
				goMain();
			}else {
				finish();
				System.exit(0);
			}
		}
	}
	private boolean isCheckPrivacy=false;
	private String SP_PRIVACY="sp_privacy";
	private String SP_VERSION_CODE="sp_version_code";

	private long versionCode;
	private long currentVersionCode;
	/**
	 * Consent counts only if the accepted flag is true and the stored version equals the current
	 * one, so any change in version code shows the dialog again. The flag defaults to false when
	 * nothing is stored.
	 */
	private void check() {
		currentVersionCode = AppUtil.getAppVersionCode(this);
		versionCode = (long) SPUtil.get(this, SP_VERSION_CODE, 0l);
		isCheckPrivacy = (boolean) SPUtil.get(this, SP_PRIVACY, false);
		if (isCheckPrivacy&&versionCode==currentVersionCode) {//如果用户已经阅读过隐私政策、使用条款
			Log.i(TAG, "用户须知已确认");
		} else {
			showPrivacy();
		}
	}
	/**
	 * Both key phrases from resources must occur in privacy_tips. Otherwise indexOf returns -1 and
	 * setSpan rejects the negative start. Each phrase is colored, set to 18dp and made clickable,
	 * opening the terms or the privacy policy screen.
	 */
	private void showPrivacy() {
		PrivacyDialog mDialog=new PrivacyDialog(this);
		TextView tvPrivacyTips = mDialog.findViewById(R.id.tv_privacy_tips);
		TextView btnExit = mDialog.findViewById(R.id.btn_exit);
		TextView btnEnter = mDialog.findViewById(R.id.btn_enter);
		mDialog.show();
		String string = getResources().getString(R.string.privacy_tips);
		String key1 = getResources().getString(R.string.privacy_tips_key1);
		String key2 = getResources().getString(R.string.privacy_tips_key2);

		int key1Start = string.indexOf(key1);
		// End is exclusive; for example, a key found at index 10 with length 6 covers 10 to 16.
		int key1End = key1Start + key1.length();

		int key2Start = string.indexOf(key2);
		int key2End = key2Start + key2.length();

		SpannableString spannableString = new SpannableString(string);

		spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBlue)), key1Start, key1End, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBlue)), key2Start, key2End, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

		spannableString.setSpan(new AbsoluteSizeSpan(18, true), key1Start, key1End, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		spannableString.setSpan(new AbsoluteSizeSpan(18, true), key2Start, key2End, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

		ClickableSpan clickableSpan1 = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(LoginActivity.this, TermsActivity.class);
				startActivity(intent);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(false);
			}
		};

		spannableString.setSpan(clickableSpan1, key1Start, key1End, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

		ClickableSpan clickableSpan2 = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(LoginActivity.this, PrivacyPolicyActivity.class);
				startActivity(intent);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(false);
			}
		};

		spannableString.setSpan(clickableSpan2, key2Start, key2End, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		// A transparent highlight keeps a tapped link from showing a colored box.
		// LinkMovementMethod is what delivers taps to the ClickableSpans.
		tvPrivacyTips.setHighlightColor(Color.TRANSPARENT);
		tvPrivacyTips.setMovementMethod(LinkMovementMethod.getInstance());
		tvPrivacyTips.setText(spannableString);

		Display d = this.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = mDialog.getWindow().getAttributes();  //获取对话框当前的参数值
		// For example, a 1080 px wide display gives a dialog 864 px wide.
		p.width = (int) (d.getWidth() * 0.8);    //宽度为屏幕宽度的0.8
		mDialog.getWindow().setAttributes(p);
		// Exit saves the version with the flag false, so check shows the dialog again on the next
		// start, and then closes this screen.
		btnExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				SPUtil.put(LoginActivity.this, SP_VERSION_CODE, currentVersionCode);
				SPUtil.put(LoginActivity.this,SP_PRIVACY, false);
				LoginActivity.this.finish();
			}
		});
		// Enter saves the version with the flag true, and check accepts this until the version
		// code changes.
		btnEnter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				SPUtil.put(LoginActivity.this, SP_VERSION_CODE, currentVersionCode);
				SPUtil.put(LoginActivity.this,SP_PRIVACY, true);
				Toast.makeText(LoginActivity.this,getString(R.string.confirmed),Toast.LENGTH_SHORT).show();
			}
		});
	}

}
