/*
 * Calls the FaceRemM SOAP service and turns its replies into AppInfo, Person, String or int
 * results. Every request goes through call(), which packs name/value pairs into a SOAP 1.2
 * envelope and posts it to the static endPoint. The submission methods also send the static
 * dealingId, so both must be set first; they also read the saved idCard, appId and userName from
 * MyPreference. A failed call returns null, which each public method turns into null, an empty
 * list, an empty record, an empty string or 0.
 */
package znit.face.util;

import com.torririo.mode.AppInfo;
import com.torririo.mode.MyPreference;
import com.torririo.mode.Person;
import com.torririo.mode.XmlObj;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 人脸认证平台（FaceRemM）的 WebService 客户端。地址随登录时选择的区域切换（见 LoginActivity.iniIp）。
 */
public class NewWebService {
	/**
	 * Used as the request element's namespace and, joined with the method name, as the SOAPAction.
	 */
	private static final String serviceNameSpace = "http://facerem.znitplatform/";
	/** 平台服务地址 */
	public static String endPoint = "";
	/** 人脸服务地址 */
	public static String endPointFace = "";
	/** 本次刷脸的会话id */
	public static String dealingId = "";

	/**
	 * Indexed by the numeric method code that the history service returns. Index 0 is blank and
	 * codes 1 to 7 map to names, so code 7 gives 手机端自助认证.
	 */
	private static final String[] identifyMethods = new String[] { "", "经办人员建模", "自助人脸建模",
			"网上自助认证", "人工审核认证", "经办人员认证", "PC端自助认证", "手机端自助认证" };

	/**
	 * 以参数名、值成对调用平台的一个方法，返回应答体；网络或服务出错时返回 null
	 */
	private static SoapObject call(String serviceMethodName, String... nameValues) {
		SoapObject soapObject = new SoapObject(serviceNameSpace, serviceMethodName);
		// nameValues must alternate name and value and have an even length; otherwise the last
		// name has no value to read.
		for (int i = 0; i < nameValues.length; i += 2) {
			soapObject.addProperty(nameValues[i], nameValues[i + 1]);
		}
		SoapSerializationEnvelope envlope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);
		// 平台是 Java 服务，参数不带命名空间
		envlope.dotNet = false;
		envlope.setOutputSoapObject(soapObject);

		// Builds a new transport from the current endPoint on every call, so a change of region
		// applies from the next request.
		HttpTransportSE ht = new HttpTransportSE(endPoint);
		// debug keeps the raw request and response text on the transport for inspection.
		ht.debug = true;
		try {
			ht.call(serviceNameSpace + serviceMethodName, envlope);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// bodyIn is the parsed response element; its child properties are the values the methods
		// below read.
		return (SoapObject) envlope.bodyIn;
	}

	/**
	 * 功能：查询身份证号可登录的应用
	 * @param idCard
	 * @return 没有应用时返回 null
	 */
	public static List<AppInfo> getAppInfoByIDCard(String idCard) {
		SoapObject result = call("getAppInfoByIDCard", "idCard", idCard);
		// An empty reply is treated like a failed call, so callers get null rather than an empty
		// list.
		if (result == null || result.getPropertyCount() == 0) {
			return null;
		}
		List<AppInfo> apps = new ArrayList<AppInfo>();
		for (int i = 0; i < result.getPropertyCount(); i++) {
			// Each property is one app element with appId and appName children.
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
		SoapObject result = call("GetPersonInfo", "idCard", obj.getIdCard(), "appId", obj.getAppId());
		if (result == null || result.getPropertyCount() == 0) {
			return null;
		}
		// Only the first element is read if several come back.
		SoapObject node = (SoapObject) result.getProperty(0);
		Person person = new Person();
		// The Safely getters return an empty string instead of throwing when a child element is
		// missing.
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
		// appId is taken from the request, not the reply, so the record remembers which app it was
		// fetched for.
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
		SoapObject result = call("GetFaceHistory", "idCard", idCard, "appId", appId);
		List<Person> people = new ArrayList<Person>();
		// The null check is in the loop condition, so a failed call yields an empty list rather
		// than null.
		for (int i = 0; result != null && i < result.getPropertyCount(); i++) {
			SoapObject node = (SoapObject) result.getProperty(i);
			Person person = new Person();
			person.setIdentifyTime(node.getPropertySafelyAsString("identifyTime"));
			person.setShowFace(node.getPropertySafelyAsString("showFace"));
			String idMethod = node.getPropertySafelyAsString("faceIdentifyMethod");
			// Only all-digit text is parsed. "3" maps to 网上自助认证, while "0", "9" or non-numeric
			// text is kept exactly as sent.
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
		SoapObject result = call("QueryApp_Org", "idCard", idCard, "officeId", officeId);
		// A Person is always returned; when no office comes back its fields stay null, not empty
		// strings.
		Person person = new Person();
		if (result != null && result.getPropertyCount() > 0) {
			SoapObject node = (SoapObject) result.getProperty(0);
			person.setOrgName(node.getPropertySafelyAsString("orgName"));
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
		SoapObject result = call("getLastIdentifyTime", "idCard", idCard, "appId", appId);
		if (result == null || result.getPropertyCount() == 0) {
			return "";
		}
		// The reply carries one value, which is read by index rather than by name.
		return result.getPropertyAsString(0);
	}

	/**
	 * 提交人工审核：把认证失败时服务端返回的人脸数据（faceDataTemp）交给平台审核
	 * @param faceStatus 审核期间的人脸状态（5→6，2→8）
	 * @return 1 成功，0 失败
	 */
	public static int saveFaceData(MyPreference pref, JSONObject faceDataTemp, String faceStatus)
			throws JSONException {
		// Starts from the four shared pairs. The image and time come from faceDataTemp, whose
		// getString throws JSONException if either key is missing.
		List<String> nameValues = submitter(pref, faceStatus);
		nameValues.addAll(Arrays.asList("faceImg", faceDataTemp.getString("faceImg"),
				"identifyTime", faceDataTemp.getString("identifyTime"), "dealingId", dealingId));
		return answer(call("saveFaceData", nameValues.toArray(new String[0])));
	}

	/**
	 * 提交申诉：上传本次采集的人脸图像（多张时以#分隔）
	 * @param faceStatus 申诉后的人脸状态（5→6，2→8）
	 * @return 1 成功，0 失败
	 */
	public static int subAppeal(MyPreference pref, String imgBase64, String faceStatus)
			throws JSONException {
		List<String> nameValues = submitter(pref, faceStatus);
		// Each non-empty piece becomes its own faceImg pair, so the name repeats. Empty pieces
		// from leading, trailing or doubled # are skipped, so "a##b#" sends two images.
		for (String img : imgBase64.split("#")) {
			if (img.length() > 0) {
				nameValues.addAll(Arrays.asList("faceImg", img));
			}
		}
		nameValues.addAll(Arrays.asList("dealingId", dealingId));
		return answer(call("subAppeal", nameValues.toArray(new String[0])));
	}

	/** 提交审核与申诉共有的参数：登录时保存的身份证号、系统代码、姓名，以及新的人脸状态 */
	private static List<String> submitter(MyPreference pref, String faceStatus) {
		// Wrapped in a new ArrayList because Arrays.asList alone is fixed-size and both callers
		// append to the result.
		return new ArrayList<String>(Arrays.asList("idCard", pref.getIdCard(), "appId", pref.getAppId(),
				"userName", pref.getUserName(), "faceStatus", faceStatus));
	}

	/**
	 * 平台以 JSON 文本 {"code":..,"msg":..} 答复提交，code 为 "0" 表示成功
	 */
	private static int answer(SoapObject result) throws JSONException {
		if (result == null || result.getPropertyCount() == 0) {
			return 0;
		}
		// The first reply value is parsed as JSON; text that is not JSON, or has no code key,
		// throws JSONException to the caller. A reply of {"code":"0","msg":"ok"} gives 1, and a
		// numeric 0 also reads as "0" through getString.
		JSONObject json = new JSONObject(result.getPropertyAsString(0));
		return "0".equals(json.getString("code")) ? 1 : 0;
	}
}
