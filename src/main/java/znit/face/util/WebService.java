/*
 * Wraps operations of a remote SOAP 1.2 face-recognition web service as static methods, each of
 * which builds a request object named after the operation, sends it over HTTP and unpacks the
 * reply into a string, a Person or a list of Person. Every method repeats the same sequence: add
 * named properties, wrap them in a .NET-compatible envelope with base64 marshalling registered,
 * call the transport, then read envelope.bodyIn. Transport exceptions are printed and swallowed,
 * so a failed call falls through to a fallback value such as "", "0", an empty Person or an empty
 * list. The only shared state is the two constants, and QueryApp_Org first calls
 * GetExtraPersonInfo to get the organisation ID it sends.
 */
package znit.face.util;

import com.torririo.mode.Person;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Holds no instance state; each method creates its own request, envelope and transport, so calls
 * do not depend on one another except where one method calls another.
 */
public class WebService {
	/**
	 * Used both as the namespace of every request element and as the prefix of each SOAPAction,
	 * which is this namespace followed by the operation name.
	 */
	private static final String serviceNameSpace = "http://tempuri.org/";
	/**
	 * Endpoint for every operation here except sfrCompare, which posts to its own address.
	 */
	private static final String serviceUrl = "http://faceservice.example:8000/face/default.asmx";
	/**
	 * 功能：获取固定身份证号的人脸模板特征数据
	 * 
	 * @return
	 */
	public static String getFaceTemplate() {
		// The identity number is fixed, so every call asks for the templates of the same person,
		// up to MaxTemplNum of them.
		String IDCard = "000000199001010000";
		int MaxTemplNum = 10;
		String serviceMethodName = "GetFaceTemplate";
		SoapObject soapObject = new SoapObject(serviceNameSpace,
				serviceMethodName);

		// 为属性赋值
		
		soapObject.addProperty("IDCard", IDCard);
		soapObject.addProperty("MaxTemplNum", MaxTemplNum);

		SoapSerializationEnvelope envlope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);

		envlope.bodyOut = soapObject;

		// 设置与.Net提供的webservice保持较好的兼容性
		envlope.dotNet = true;
		envlope.setOutputSoapObject(soapObject);
		// 封装传递对象
		MarshalBase64 marshal = new MarshalBase64();
		// Registering MarshalBase64 lets byte[] properties be written as base64 in the envelope;
		// sfrCompare relies on this for its image arrays, and the other methods register it the
		// same way.
		marshal.register(envlope);

		// 封装成HTTP对象 访问WEBService的地址
		HttpTransportSE ht = new HttpTransportSE(serviceUrl);
		// With debug on, the ksoap2 transport keeps the raw request and response text, which helps
		// when inspecting a failed call.
		ht.debug = true;
		try {
			// 调用WebService
			ht.call(serviceNameSpace + serviceMethodName, envlope);
		} catch (Exception e) {
			// The exception is not rethrown; if the call failed before a response was parsed,
			// bodyIn stays null and the check below returns "".
			e.printStackTrace();
		}
		// 获取返回的数据（解析webservice响应），调用失败时没有数据
		if (envlope.bodyIn == null) {
			return "";
		}
		// Walks from the response element to its first child (the result), then to that result's
		// second child, then to the NewDataSet element whose children are the rows.
		SoapObject soapObject1=  (SoapObject) (((SoapObject) (((SoapObject) (((SoapObject) envlope.bodyIn))
				.getProperty(0))).getProperty(1)))
				.getProperty("NewDataSet");
		String result = "";
		// Joins the FeatureData of every row with no separator, so rows holding "AB" and "CD" give
		// "ABCD"; no rows give "".
		for (int i = 0; i < soapObject1.getPropertyCount(); i++) {
			SoapObject so = (SoapObject) soapObject1.getProperty(i);
			result+=so.getProperty("FeatureData").toString();
		}
		return result;
	}

	/**
	 * 功能：比对时自动将比对信息录入后台平台
	 * @param IDCard
	 * @param showFace
	 * @return
	 */
	public static String InsertIdentifyFace(String IDCard,String showFace) {

		String serviceMethodName = "InsertIdentifyFace";
		SoapObject soapObject = new SoapObject(serviceNameSpace,
				serviceMethodName);

		// 为属性赋值
		soapObject.addProperty("IDCard", IDCard);
		// The record is stamped with the client's current time, formatted by DateUtil.
		soapObject.addProperty("IdentifyTime", DateUtil.formatDate(new Date()));
		// Method code "3" is the same numeric code that GetFaceHistory turns into a label, where 3
		// selects the fourth entry of its label array.
		soapObject.addProperty("FaceIdentifyMethod", "3");
		// The same IDCard is sent as both the person identified and the identifier.
		soapObject.addProperty("IdentifierIDCard", IDCard);
		soapObject.addProperty("ShowFace", showFace);

		SoapSerializationEnvelope envlope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);

		envlope.bodyOut = soapObject;

		// 设置与.Net提供的webservice保持较好的兼容性
		envlope.dotNet = true;
		envlope.setOutputSoapObject(soapObject);
		// 封装传递对象
		MarshalBase64 marshal = new MarshalBase64();
		marshal.register(envlope);

		// 封装成HTTP对象 访问WEBService的地址
		HttpTransportSE ht = new HttpTransportSE(serviceUrl);
		ht.debug = true;
		try {
			// 调用WebService
			ht.call(serviceNameSpace + serviceMethodName, envlope);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 获取返回的数据（解析webservice响应）
		SoapObject personMessage = (SoapObject) envlope.bodyIn;

		if (personMessage != null) {
			// Returns the first child of the response as text; "0" is returned only when no
			// response was parsed.
			return personMessage.getPropertyAsString(0);
		} 
		return "0";
		
	}
	
	/**
	 * Sends the ID and name and fills a Person from the first row of the returned data set; if
	 * there is no response, no data or no rows, the returned Person is the freshly constructed one
	 * with nothing set.
	 */
	public static Person GetPersonInfo(String IDCard, String personName) {

		String serviceMethodName = "GetPersonInfo";
		SoapObject soapObject = new SoapObject(serviceNameSpace,
				serviceMethodName);

		// 为属性赋值
		soapObject.addProperty("IDCard", IDCard);
		soapObject.addProperty("PersonName", personName);

		SoapSerializationEnvelope envlope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);

		envlope.bodyOut = soapObject;

		// 设置与.Net提供的webservice保持较好的兼容性
		envlope.dotNet = true;
		envlope.setOutputSoapObject(soapObject);
		// 封装传递对象
		MarshalBase64 marshal = new MarshalBase64();
		marshal.register(envlope);

		// 封装成HTTP对象 访问WEBService的地址
		HttpTransportSE ht = new HttpTransportSE(serviceUrl);
		ht.debug = true;
		try {
			// 调用WebService
			ht.call(serviceNameSpace + serviceMethodName, envlope);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 获取返回的数据（解析webservice响应）
		Person person = new Person();
		SoapObject personMessage = (SoapObject) envlope.bodyIn;

		if (personMessage != null) {
			// The result is child 0 of the response, and its child 1 holds the data set, the same
			// path getFaceTemplate follows.
			SoapObject valuenode1 = (SoapObject) personMessage.getProperty(0);
			SoapObject valuenode2 = (SoapObject) valuenode1.getProperty(1);
			if (!"anyType{}".equals(valuenode2.toString())) { // 当不存在这个人的时候，不可以采用工具判断，即valuenode1==null为false，应该采用valuenode2==anyType{}这条来判断
				SoapObject soObject = (SoapObject) valuenode2
						.getProperty("NewDataSet");
				// Only the first row is read even if the data set has several.
				if (soObject.getPropertyCount() > 0) {
					// 获取人员列表信息
					soObject = (SoapObject) soObject.getProperty(0);
					// Birthday is read with the safe getter, which yields an empty string when the
					// field is absent; the other fields use getPropertyAsString, which requires
					// the field to be present.
					person.setBirthday(soObject
							.getPropertySafelyAsString("Birthday"));
					person.setFaceStatus(soObject
							.getPropertyAsString("FaceStatus"));
					person.setGender(soObject.getPropertyAsString("Gender"));
					// IDCard and personName are copied from the arguments rather than from the
					// reply.
					person.setIDCard(IDCard);
					person.setIDPhoto(soObject.getPropertyAsString("IDPhoto"));
					person.setPermanentResidence(soObject
							.getPropertyAsString("PermanentResidence"));
					// The service field Ethnicity is stored through setNationality.
					person.setNationality(soObject
							.getPropertyAsString("Ethnicity"));
					person.setPermPostCode(soObject
							.getPropertyAsString("PermPostCode"));
					person.setPersonName(personName);
				}
			}
		}
		return person;
	}
/**
 * 功能：获取最近一次比对时被裁剪的脸图像
 * @param IDCard
 * @return
 */
	public static String GetLastCroppedFace(String IDCard) {

		String serviceMethodName = "GetLastCroppedFace";
		SoapObject soapObject = new SoapObject(serviceNameSpace,
				serviceMethodName);

		// 为属性赋值
		soapObject.addProperty("IDCard", IDCard);

		SoapSerializationEnvelope envlope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);

		envlope.bodyOut = soapObject;

		// 设置与.Net提供的webservice保持较好的兼容性
		envlope.dotNet = true;
		envlope.setOutputSoapObject(soapObject);
		// 封装传递对象
		MarshalBase64 marshal = new MarshalBase64();
		marshal.register(envlope);

		// 封装成HTTP对象 访问WEBService的地址
		HttpTransportSE ht = new HttpTransportSE(serviceUrl);
		ht.debug = true;
		try {
			// 调用WebService
			ht.call(serviceNameSpace + serviceMethodName, envlope);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 获取返回的数据（解析webservice响应）
		SoapObject personMessage = (SoapObject) envlope.bodyIn;
		// Starts empty so that both a missing response and an empty anyType{} result give "".
		String result = "";
		if (personMessage != null) {
			Object valuenode1 = personMessage.getProperty(0);
			result = valuenode1.toString();
			if ("anyType{}".equals(result)) { // 服务端无数据时返回anyType{}
				result="";
			}
		}
		return result;
	}
	
/**
 * 获取历史比对记录
 * @param IDCard
 * @return
 */
	public static List<Person> GetFaceHistory(String IDCard) {

		String serviceMethodName = "GetFaceHistory";
		SoapObject soapObject = new SoapObject(serviceNameSpace,
				serviceMethodName);

		// 为属性赋值
		soapObject.addProperty("IDCard", IDCard);

		SoapSerializationEnvelope envlope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);

		envlope.bodyOut = soapObject;

		// 设置与.Net提供的webservice保持较好的兼容性
		envlope.dotNet = true;
		envlope.setOutputSoapObject(soapObject);
		// 封装传递对象
		MarshalBase64 marshal = new MarshalBase64();
		marshal.register(envlope);

		// 封装成HTTP对象 访问WEBService的地址
		HttpTransportSE ht = new HttpTransportSE(serviceUrl);
		ht.debug = true;
		try {
			// 调用WebService
			ht.call(serviceNameSpace + serviceMethodName, envlope);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 获取返回的数据（解析webservice响应）
		List<Person> people = new ArrayList<Person>();
		
		SoapObject personMessage = (SoapObject) envlope.bodyIn;

		if (personMessage != null) {
			Object valuenode1 = personMessage.getProperty(0);
			String postResult = valuenode1.toString();
			if (!"anyType{}".equals(postResult)) { 
			
				// Display labels indexed by the numeric FaceIdentifyMethod code; index 0 is an
				// empty string and codes 1 to 5 map to the five named methods.
				String[] identifyMethods = new String[]{"","经办人员建模","自助人脸建模","网上自助认证","人工审核认证","经办人员认证"};
				SoapObject valuenode2 = (SoapObject) ((SoapObject) valuenode1).getProperty(1);
				// Both checks are needed: the result itself may be an empty anyType{} value, or it
				// may exist while its data-set child is empty.
				if (!"anyType{}".equals(valuenode2.toString())) { // 当不存在这个人的时候，不可以采用工具判断，即valuenode1==null为false，应该采用valuenode2==anyType{}这条来判断
					SoapObject soObject = (SoapObject) valuenode2
							.getProperty("NewDataSet");
				   int propertyCount = soObject.getPropertyCount();
					// Each row becomes its own Person, in the order the service returns them.
					for(int i=0;i<propertyCount;i++){
						Person person = new Person();
						SoapObject personNode = (SoapObject) soObject.getProperty(i);
						// Turns a timestamp shaped like dateTtime+08:00 into "date time" by
						// replacing every T with a space and dropping that exact offset; other
						// offsets are left in the text.
						person.setIdentifyTime(personNode.getPropertySafelyAsString("IdentifyTime").replace("T", " ").replace("+08:00", ""));
						person.setShowFace(personNode.getPropertySafelyAsString("ShowFace"));
						String idMethod = personNode.getPropertySafelyAsString("FaceIdentifyMethod");
						// The code must parse as an integer between 0 and 5 to index the label
						// array.
						person.setFaceIdentifyMethod(identifyMethods[Integer.parseInt(idMethod)]);
						person.setIDCard(IDCard);
						people.add(person);
					}
				}
			}
		}
		return people;
	}
	/**
	 * 功能：根据身份证查询相应的机构
	 * @param IDCard
	 * @return
	 */
		public static String GetExtraPersonInfo(String IDCard) {

			String serviceMethodName = "GetExtraPersonInfo";
			SoapObject soapObject = new SoapObject(serviceNameSpace,
					serviceMethodName);

			// 为属性赋值
			soapObject.addProperty("IDCard", IDCard);

			SoapSerializationEnvelope envlope = new SoapSerializationEnvelope(
					SoapEnvelope.VER12);

			envlope.bodyOut = soapObject;

			// 设置与.Net提供的webservice保持较好的兼容性
			envlope.dotNet = true;
			envlope.setOutputSoapObject(soapObject);
			// 封装传递对象
			MarshalBase64 marshal = new MarshalBase64();
			marshal.register(envlope);

			// 封装成HTTP对象 访问WEBService的地址
			HttpTransportSE ht = new HttpTransportSE(serviceUrl);
			ht.debug = true;
			try {
				// 调用WebService
				ht.call(serviceNameSpace + serviceMethodName, envlope);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 获取返回的数据（解析webservice响应）
			SoapObject personMessage = (SoapObject) envlope.bodyIn;
			// "0" is the value returned when nothing is found, and QueryApp_Org sends whatever
			// this method returns as its OrgID.
			String OrgID = "0";
			if (personMessage != null) {
				SoapObject valuenode1 = (SoapObject) personMessage.getProperty(0);
				SoapObject valuenode2 = (SoapObject) valuenode1.getProperty(1);
				if (!"anyType{}".equals(valuenode2.toString())) { // 当不存在这个人的时候，不可以采用工具判断，即valuenode1==null为false，应该采用valuenode2==anyType{}这条来判断
					SoapObject soObject = (SoapObject) valuenode2
							.getProperty("NewDataSet");
					if (soObject.getPropertyCount() > 0) {
						// 获取人员列表信息
						soObject = (SoapObject) soObject.getProperty(0);
						// Uses the safe getter, so a row without AdminOrgID yields "" rather than
						// "0".
						OrgID = soObject.getPropertySafelyAsString("AdminOrgID");
					}
				}
			}
			return OrgID;
		}
		
		/**
		 * 查询相应的机构信息
		 * @param IDCard
		 * @return
		 */
		public static Person QueryApp_Org(String IDCard) {

			String serviceMethodName = "QueryApp_Org";
			SoapObject soapObject = new SoapObject(serviceNameSpace,
					serviceMethodName);
			// Makes a full separate round trip to the service before this request is sent, so this
			// method costs two calls, and a failure in the first still sends "0".
			String OrgID = GetExtraPersonInfo(IDCard);
			// 为属性赋值
			soapObject.addProperty("OrgID", OrgID);

			SoapSerializationEnvelope envlope = new SoapSerializationEnvelope(
					SoapEnvelope.VER12);

			envlope.bodyOut = soapObject;

			// 设置与.Net提供的webservice保持较好的兼容性
			envlope.dotNet = true;
			envlope.setOutputSoapObject(soapObject);
			// 封装传递对象
			MarshalBase64 marshal = new MarshalBase64();
			marshal.register(envlope);

			// 封装成HTTP对象 访问WEBService的地址
			HttpTransportSE ht = new HttpTransportSE(serviceUrl);
			ht.debug = true;
			try {
				// 调用WebService
				ht.call(serviceNameSpace + serviceMethodName, envlope);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 获取返回的数据（解析webservice响应）
			Person person = new Person();
			SoapObject personMessage = (SoapObject) envlope.bodyIn;

			if (personMessage != null) {
				SoapObject valuenode1 = (SoapObject) personMessage.getProperty(0);
				SoapObject valuenode2 = (SoapObject) valuenode1.getProperty(1);
				if (!"anyType{}".equals(valuenode2.toString())) { // 当不存在这个人的时候，不可以采用工具判断，即valuenode1==null为false，应该采用valuenode2==anyType{}这条来判断
					SoapObject soObject = (SoapObject) valuenode2
							.getProperty("NewDataSet");
					if (soObject.getPropertyCount() > 0) {
						// 获取人员列表信息
						soObject = (SoapObject) soObject.getProperty(0);
						// IDCard comes from the argument; the remaining fields are read from the
						// first organisation row, and each must be present in that row.
						person.setIDCard(IDCard);
						person.setMail(soObject.getPropertyAsString("Mail"));
						person.setOrgName(soObject.getPropertyAsString("OrgName"));
						person.setAddress(soObject
								.getPropertyAsString("Address"));
						person.setDepartment(soObject.getPropertyAsString("Department"));
						person.setTel(soObject.getPropertyAsString("Tel"));
						person.setPostCode(soObject.getPropertyAsString("PostCode"));
					}
				}
			}
			return person;
		}
		/**
		 * 功能：查询服务器端是否存在用户头像，如果存在，返回相应的base64位
		 * @param IDCard
		 * @return
		 */
			public static String ShowPhoto(String IDCard) {

				String serviceMethodName = "ShowPhoto";
				SoapObject soapObject = new SoapObject(serviceNameSpace,
						serviceMethodName);

				// 为属性赋值
				soapObject.addProperty("IDCard", IDCard);

				SoapSerializationEnvelope envlope = new SoapSerializationEnvelope(
						SoapEnvelope.VER12);

				envlope.bodyOut = soapObject;

				// 设置与.Net提供的webservice保持较好的兼容性
				envlope.dotNet = true;
				envlope.setOutputSoapObject(soapObject);
				// 封装传递对象
				MarshalBase64 marshal = new MarshalBase64();
				marshal.register(envlope);

				// 封装成HTTP对象 访问WEBService的地址
				HttpTransportSE ht = new HttpTransportSE(serviceUrl);
				ht.debug = true;
				try {
					// 调用WebService
					ht.call(serviceNameSpace + serviceMethodName, envlope);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 获取返回的数据（解析webservice响应）
				
				SoapObject showPhoto = (SoapObject) envlope.bodyIn;
				// An empty string means either no response or no photo stored; a non-empty value
				// is the first child of the response as text.
				String result = "";
				if (showPhoto != null) {
					Object valuenode1 = showPhoto.getProperty(0);
					result = valuenode1.toString();
					if ("anyType{}".equals(result)) { // 服务端无头像时返回anyType{}
						result="";
					}
				}
				return result;
			}
					
					/**
					 * 功能：进行头像的1：1比对
					 * @param image1
					 * @param image2
					 * @return
					 */	
		public static String sfrCompare(byte[] image1,byte[] image2) {
							String serviceMethodName = "sfrCompare";
							SoapObject soapObject = new SoapObject(serviceNameSpace,
									serviceMethodName);

							// 为属性赋值
							soapObject.addProperty("image1",image1);
							// Each image is sent with its byte length beside it; both arrays must
							// be non-null because .length is read here.
							soapObject.addProperty("image1Length", image1.length);
							soapObject.addProperty("image2", image2);
							soapObject.addProperty("image2Length", image2.length);

							SoapSerializationEnvelope envlope = new SoapSerializationEnvelope(
									SoapEnvelope.VER12);

							envlope.bodyOut = soapObject;

							// 设置与.Net提供的webservice保持较好的兼容性
							envlope.dotNet = true;
							envlope.setOutputSoapObject(soapObject);
							// 封装传递对象
							MarshalBase64 marshal = new MarshalBase64();
							marshal.register(envlope);

							// 封装成HTTP对象 访问WEBService的地址
							HttpTransportSE ht = new HttpTransportSE("http://203.0.113.72:81/SFRService.asmx");
							ht.debug = true;
							try {
								// 调用WebService
								ht.call(serviceNameSpace + serviceMethodName, envlope);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// 获取返回的数据（解析webservice响应）
							SoapObject personMessage = (SoapObject) envlope.bodyIn;
							if (personMessage != null) {
								// Returns the first child of the response as text, or "0" when no
								// response was parsed.
								return personMessage.getPropertyAsString(0);
							} 
							return "0";
						}
		/**
		 * 功能：获取服务端是否建立人脸模型的情况
		 * @param IDCard
		 * @return
		 */
	public static String GetIsPhotoEnroll(String IDCard) {
		String serviceMethodName = "GetIsPhotoEnroll";
		SoapObject soapObject = new SoapObject(serviceNameSpace, serviceMethodName);

		// 为属性赋值
		soapObject.addProperty("IDCard", IDCard);

		SoapSerializationEnvelope envlope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

		envlope.bodyOut = soapObject;

		// 设置与.Net提供的webservice保持较好的兼容性
		envlope.dotNet = true;
		envlope.setOutputSoapObject(soapObject);
		
		// 封装传递对象
		MarshalBase64 marshal = new MarshalBase64();
		marshal.register(envlope);

		// 封装成HTTP对象 访问WEBService的地址
		HttpTransportSE ht = new HttpTransportSE(serviceUrl);
		ht.debug = true;
		try {
			// 调用WebService
			ht.call(serviceNameSpace + serviceMethodName, envlope);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 获取返回的数据（解析webservice响应）
		SoapObject personMessage = (SoapObject) envlope.bodyIn;
		if (personMessage != null) {
			return personMessage.getPropertyAsString(0);
		} 
		return "0";
		
		
	}
	
	
	/**
	 * 功能：对服务端进行比对
	 * @param personId
	 * @param colorData
	 * @param width
	 * @param height
	 * @param IsPhotoEnroll
	 * @return
	 */
	public static String recogOneImageFaceSoapIn(String personId,String colorData,int width,int height,String IsPhotoEnroll) {

		String serviceMethodName = "recogOneImageFaceSoapIn";
		SoapObject soapObject = new SoapObject(serviceNameSpace,
				serviceMethodName);

		// 为属性赋值
		soapObject.addProperty("p_PersonID", personId);
		// colorData is sent as a string, and width and height travel as separate integers
		// alongside it.
		soapObject.addProperty("pColorData",colorData );
		soapObject.addProperty("p_width", width);
		soapObject.addProperty("p_height",height);
		// The enrolled face count is always sent as "6", whatever the caller passes.
		soapObject.addProperty("p_EnrolledFaceNum", "6");
		// IsPhotoEnroll is forwarded unchanged as p_IsPhotoEnroll.
		soapObject.addProperty("p_IsPhotoEnroll", IsPhotoEnroll);

		SoapSerializationEnvelope envlope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);

		envlope.bodyOut = soapObject;

		// 设置与.Net提供的webservice保持较好的兼容性
		envlope.dotNet = true;
		envlope.setOutputSoapObject(soapObject);
		// 封装传递对象
		MarshalBase64 marshal = new MarshalBase64();
		marshal.register(envlope);

		// 封装成HTTP对象 访问WEBService的地址
		HttpTransportSE ht = new HttpTransportSE(serviceUrl);
		ht.debug = true;
		try {
			// 调用WebService
			ht.call(serviceNameSpace + serviceMethodName, envlope);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 获取返回的数据（解析webservice响应）
		SoapObject personMessage = (SoapObject) envlope.bodyIn;

		if (personMessage != null) {
			// The first child of the response is returned as text; "0" means the call produced no
			// parsed response.
			return personMessage.getPropertyAsString(0);
		} 
		
		return "0";
		
	}

}
