/*
 * Mutable bean used for three kinds of record: a person's profile from GetPersonInfo, one history
 * entry from GetFaceHistory, and an office record from QueryApp_Org. Each producer fills only its
 * own fields and leaves the rest null. toString serialises only the eight profile fields, from
 * IDCard through IDPhoto, to JSON text. FaceStatus, appId, officeId and the history and office
 * fields never appear in that text.
 */
package com.torririo.mode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人员信息；认证历史的一条记录和人员所属经办机构也用它承载
 */
public class Person {
	private String IDCard;// 身份证号
	private String PersonName;// 姓名
	private String Gender;// 性别
	private String Birthday;// 出生日期
	private String Nationality;// 民族
	private String PermanentResidence;// 户籍地址
	private String PermPostCode;// 户籍邮编
	private String IDPhoto;// 证件照（base64）
	private String FaceStatus;// 人脸状态
	private String appId;// 系统代码
	private String officeId;// 经办机构id
	private String identifyTime;// 认证时间
	private String showFace;// 认证时的人脸图像（base64）
	private String faceIdentifyMethod;// 认证方式
	private String orgName;// 机构名称
	private String department;// 机构部门
	private String address;// 机构地址
	private String postCode;// 机构邮编
	private String tel;// 机构电话
	private String mail;// 机构邮件

	public String getIDCard() {
		return IDCard;
	}

	public void setIDCard(String IDCard) {
		this.IDCard = IDCard;
	}

	public String getPersonName() {
		return PersonName;
	}

	public void setPersonName(String PersonName) {
		this.PersonName = PersonName;
	}

	public void setGender(String Gender) {
		this.Gender = Gender;
	}

	public void setBirthday(String Birthday) {
		this.Birthday = Birthday;
	}

	public void setNationality(String Nationality) {
		this.Nationality = Nationality;
	}

	public void setPermanentResidence(String PermanentResidence) {
		this.PermanentResidence = PermanentResidence;
	}

	public void setPermPostCode(String PermPostCode) {
		this.PermPostCode = PermPostCode;
	}

	public void setIDPhoto(String IDPhoto) {
		this.IDPhoto = IDPhoto;
	}

	public String getFaceStatus() {
		return FaceStatus;
	}

	public void setFaceStatus(String FaceStatus) {
		this.FaceStatus = FaceStatus;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getOfficeId() {
		return officeId;
	}

	public void setOfficeId(String officeId) {
		this.officeId = officeId;
	}

	public String getIdentifyTime() {
		return identifyTime;
	}

	public void setIdentifyTime(String identifyTime) {
		this.identifyTime = identifyTime;
	}

	public String getShowFace() {
		return showFace;
	}

	public void setShowFace(String showFace) {
		this.showFace = showFace;
	}

	public String getFaceIdentifyMethod() {
		return faceIdentifyMethod;
	}

	public void setFaceIdentifyMethod(String faceIdentifyMethod) {
		this.faceIdentifyMethod = faceIdentifyMethod;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPostCode() {
		return postCode;
	}

	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	/**
	 * 人员信息的 JSON 文本（InfoFragment.setPerson 读取），空值写成空串
	 */
	@Override
	public String toString() {
		// Builds a new object on every call; all eight keys are always present, so a reader can
		// call getString on them without checking has() first.
		JSONObject o = new JSONObject();
		try {
			// Nulls are written as "" because JSONObject.put with a null value removes the key
			// instead of storing it.
			o.put("IDCard", IDCard == null ? "" : IDCard);
			o.put("PersonName", PersonName == null ? "" : PersonName);
			o.put("Gender", Gender == null ? "" : Gender);
			o.put("Birthday", Birthday == null ? "" : Birthday);
			o.put("Nationality", Nationality == null ? "" : Nationality);
			o.put("PermanentResidence", PermanentResidence == null ? "" : PermanentResidence);
			o.put("PermPostCode", PermPostCode == null ? "" : PermPostCode);
			o.put("IDPhoto", IDPhoto == null ? "" : IDPhoto);
		} catch (JSONException e) {
			// put only throws for a null name or a non-finite number, and neither can occur with
			// these string values, so a throw here is treated as a programming error.
			throw new IllegalStateException(e);
		}
		return o.toString();
	}
}
