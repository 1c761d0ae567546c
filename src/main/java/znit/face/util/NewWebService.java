package znit.face.util;

import com.torririo.mode.AppInfo;
import com.torririo.mode.MyPreference;
import com.torririo.mode.Person;
import com.torririo.mode.XmlObj;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 人脸认证平台（FaceRemM）的 WebService 客户端。地址随登录时选择的区域切换（见 LoginActivity.iniIp）。
 */
public class NewWebService {
	private static final String serviceNameSpace = "http://facerem.znitplatform/";
	/** 平台服务地址 */
	public static String endPoint = "";
	/** 人脸服务地址 */
	public static String endPointFace = "";
	/** 本次刷脸的会话id */
	public static String dealingId = "";

	private static final String[] identifyMethods = new String[] { "", "经办人员建模", "自助人脸建模",
			"网上自助认证", "人工审核认证", "经办人员认证", "PC端自助认证", "手机端自助认证" };

	/**
	 * 调用平台的一个方法，返回应答体；网络或服务出错时返回 null
	 */
	private static SoapObject call(String serviceMethodName, SoapObject soapObject) {
		SoapSerializationEnvelope envlope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);
		envlope.bodyOut = soapObject;
		// 平台是 Java 服务，参数不带命名空间
		envlope.dotNet = false;
		envlope.setOutputSoapObject(soapObject);
		MarshalBase64 marshal = new MarshalBase64();
		marshal.register(envlope);

		HttpTransportSE ht = new HttpTransportSE(endPoint);
		ht.debug = true;
		try {
			ht.call(serviceNameSpace + serviceMethodName, envlope);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return (SoapObject) envlope.bodyIn;
	}

	/**
	 * 功能：查询身份证号可登录的应用
	 * @param idCard
	 * @return 没有应用时返回 null
	 */
	public static List<AppInfo> getAppInfoByIDCard(String idCard) {
		String serviceMethodName = "getAppInfoByIDCard";
		SoapObject soapObject = new SoapObject(serviceNameSpace, serviceMethodName);
		soapObject.addProperty("idCard", idCard);
		SoapObject result = call(serviceMethodName, soapObject);
		if (result == null || result.getPropertyCount() == 0) {
			return null;
		}
		List<AppInfo> apps = new ArrayList<AppInfo>();
		for (int i = 0; i < result.getPropertyCount(); i++) {
			SoapObject app = (SoapObject) result.getProperty(i);
			apps.add(new AppInfo(app.getPropertyAsString("appId"), app.getPropertyAsString("appName")));
		}
		return apps;
	}

	/**
	 * 功能：获取人员在所选应用下的信息
	 * @param obj 身份证号与系统代码
	 * @return 该应用下没有此人时返回 null
	 */
	public static Person GetPersonInfo(XmlObj obj) {
		String serviceMethodName = "GetPersonInfo";
		SoapObject soapObject = new SoapObject(serviceNameSpace, serviceMethodName);
		soapObject.addProperty("idCard", obj.getIdCard());
		soapObject.addProperty("appId", obj.getAppId());
		SoapObject result = call(serviceMethodName, soapObject);
		if (result == null || result.getPropertyCount() == 0) {
			return null;
		}
		SoapObject node = (SoapObject) result.getProperty(0);
		Person person = new Person();
		person.setIDCard(node.getPropertySafelyAsString("IDCard"));
		person.setPersonName(node.getPropertySafelyAsString("PersonName"));
		person.setGender(node.getPropertySafelyAsString("Gender"));
		person.setBirthday(node.getPropertySafelyAsString("Birthday"));
		person.setNationality(node.getPropertySafelyAsString("Nationality"));
		person.setPermanentResidence(node.getPropertySafelyAsString("PermanentResidence"));
		person.setPermPostCode(node.getPropertySafelyAsString("PermPostCode"));
		person.setIDPhoto(node.getPropertySafelyAsString("IDPhoto"));
		person.setFaceStatus(node.getPropertySafelyAsString("FaceStatus"));
		person.setOfficeId(node.getPropertySafelyAsString("officeId"));
		person.setAppId(obj.getAppId());
		return person;
	}

	/**
	 * 获取人员在应用下的认证历史，最近的在前
	 * @param idCard
	 * @param appId
	 * @return 出错或无记录时为空列表
	 */
	public static List<Person> GetFaceHistory(String idCard, String appId) {
		String serviceMethodName = "GetFaceHistory";
		SoapObject soapObject = new SoapObject(serviceNameSpace, serviceMethodName);
		soapObject.addProperty("idCard", idCard);
		soapObject.addProperty("appId", appId);
		SoapObject result = call(serviceMethodName, soapObject);
		List<Person> people = new ArrayList<Person>();
		for (int i = 0; result != null && i < result.getPropertyCount(); i++) {
			SoapObject node = (SoapObject) result.getProperty(i);
			Person person = new Person();
			person.setIDCard(idCard);
			person.setAppId(appId);
			person.setIdentifyTime(node.getPropertySafelyAsString("identifyTime"));
			person.setShowFace(node.getPropertySafelyAsString("showFace"));
			String idMethod = node.getPropertySafelyAsString("faceIdentifyMethod");
			int m = idMethod.matches("\\d+") ? Integer.parseInt(idMethod) : -1;
			person.setFaceIdentifyMethod(m > 0 && m < identifyMethods.length ? identifyMethods[m] : idMethod);
			people.add(person);
		}
		return people;
	}

	/**
	 * 查询人员所属经办机构
	 * @param idCard
	 * @param officeId 经办机构id（登录时随人员信息返回）
	 * @return 机构信息；查不到时各项为空
	 */
	public static Person QueryApp_Org(String idCard, String officeId) {
		String serviceMethodName = "QueryApp_Org";
		SoapObject soapObject = new SoapObject(serviceNameSpace, serviceMethodName);
		soapObject.addProperty("idCard", idCard);
		soapObject.addProperty("officeId", officeId);
		SoapObject result = call(serviceMethodName, soapObject);
		Person person = new Person();
		person.setIDCard(idCard);
		person.setOfficeId(officeId);
		if (result != null && result.getPropertyCount() > 0) {
			SoapObject node = (SoapObject) result.getProperty(0);
			person.setOrgName(node.getPropertySafelyAsString("orgName"));
			person.setDepartment(node.getPropertySafelyAsString("department"));
			person.setAddress(node.getPropertySafelyAsString("address"));
			person.setPostCode(node.getPropertySafelyAsString("postCode"));
			person.setTel(node.getPropertySafelyAsString("tel"));
			person.setMail(node.getPropertySafelyAsString("mail"));
		}
		return person;
	}

	/**
	 * 最后一次认证时间
	 * @return 没有认证记录时为空串
	 */
	public static String getLastIdentifyTime(String idCard, String appId) {
		String serviceMethodName = "getLastIdentifyTime";
		SoapObject soapObject = new SoapObject(serviceNameSpace, serviceMethodName);
		soapObject.addProperty("idCard", idCard);
		soapObject.addProperty("appId", appId);
		SoapObject result = call(serviceMethodName, soapObject);
		if (result == null || result.getPropertyCount() == 0) {
			return "";
		}
		return result.getPropertyAsString(0);
	}

	/**
	 * 提交人工审核：把认证失败时服务端返回的人脸数据（faceDataTemp）交给平台审核
	 * @param faceStatus 审核期间的人脸状态（5→6，2→8）
	 * @return 1 成功，0 失败
	 */
	public static int saveFaceData(MyPreference pref, JSONObject faceDataTemp, String faceStatus)
			throws JSONException {
		String serviceMethodName = "saveFaceData";
		SoapObject soapObject = new SoapObject(serviceNameSpace, serviceMethodName);
		soapObject.addProperty("idCard", pref.getIdCard());
		soapObject.addProperty("appId", pref.getAppId());
		soapObject.addProperty("userName", pref.getUserName());
		soapObject.addProperty("faceStatus", faceStatus);
		soapObject.addProperty("faceImg", faceDataTemp.getString("faceImg"));
		soapObject.addProperty("identifyTime", faceDataTemp.getString("identifyTime"));
		soapObject.addProperty("dealingId", dealingId);
		return answer(call(serviceMethodName, soapObject));
	}

	/**
	 * 提交申诉：上传本次采集的人脸图像（多张时以#分隔）
	 * @param faceStatus 申诉后的人脸状态（5→6，2→8）
	 * @return 1 成功，0 失败
	 */
	public static int subAppeal(MyPreference pref, String imgBase64, String faceStatus)
			throws JSONException {
		String serviceMethodName = "subAppeal";
		SoapObject soapObject = new SoapObject(serviceNameSpace, serviceMethodName);
		soapObject.addProperty("idCard", pref.getIdCard());
		soapObject.addProperty("appId", pref.getAppId());
		soapObject.addProperty("userName", pref.getUserName());
		soapObject.addProperty("faceStatus", faceStatus);
		for (String img : imgBase64.split("#")) {
			if (img.length() > 0) {
				soapObject.addProperty("faceImg", img);
			}
		}
		soapObject.addProperty("dealingId", dealingId);
		return answer(call(serviceMethodName, soapObject));
	}

	/**
	 * 平台以 JSON 文本 {"code":..,"msg":..} 答复提交，code 为 "0" 表示成功
	 */
	private static int answer(SoapObject result) throws JSONException {
		if (result == null || result.getPropertyCount() == 0) {
			return 0;
		}
		JSONObject json = new JSONObject(result.getPropertyAsString(0));
		return "0".equals(json.getString("code")) ? 1 : 0;
	}
}
