/*
 * A plain data holder for one person's record: every field is a String reached only through its
 * own getter and setter, with no validation, conversion or link between fields. Callers fill it
 * field by field and read it back the same way. Nothing here parses dates, flags or images, so any
 * format rules belong to the code that sets the values.
 */
package com.torririo.mode;

/**
 * Only appId and officeId are initialized; every other field starts as null, so readers must
 * handle null for anything that was never set.
 */
public class XmlObj {
	/**
	 * Starts as an empty string, so getAppId returns "" rather than null until setAppId is called;
	 * passing null to the setter replaces that default.
	 */
	private String appId = "";//系统代码
	private String message;
	private String name;
	private String idCard;
	private String issue;
	private String nationality;
	private String insuranceId;//个人保险编号
	private String beginEnd;
	/**
	 * Photo data is held as text like every other field; no encoding is checked or applied here.
	 */
	private String idPhoto;//身份证照片
	private String unitName; // 单位织名
	private String photoForVein;
	/**
	 * Kept as a string without parsing, so its date format is whatever the caller supplies.
	 */
	private String veinEnrollDate;
	/**
	 * Holds the number as one string; nothing here splits or checks it.
	 */
	private String cellPhone; // 移机电话  第1个电话号码
	private String permanentResidence; // 	地址
	private String usualResidence;//现住址
	private String contactPerson;// 	联系人
	private String veinStatus;
	private String personInfoSource;
	/**
	 * Stored separately from personInfoSource; setting one never changes the other, so callers
	 * must set both when both matter.
	 */
	private String oldPersonInfoSource;
	private String operatorIdCard;
	private String operateType;
	private String unitId;
	private String groupId;
	private String appName;
	private String creatorIdCard;
	private String insuranceOrgId;
	/**
	 * Like appId, defaults to an empty string rather than null.
	 */
	private String officeId = "";//制卡单位ID
	private String telephone;//操作员电话
	
	/**
	 * These flag-like fields are strings, not booleans, so readers compare text and the setters
	 * accept any value.
	 */
	private String isSaveVideo;
	private String isSaveEnrollForm;
	/**
	 * The setter does not limit this to the two values noted, so any other string can be stored.
	 */
	private String faceStatus; //"0":没有，"1":有
	private String remarks; //备注
	
	

	public String getOfficeId() {
		return officeId;
	}
	/**
	 * Accepts null, which overwrites the empty-string default and makes getOfficeId return null
	 * afterwards.
	 */
	public void setOfficeId(String officeId) {
		this.officeId = officeId;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public String getCreatorIdCard() {
		return creatorIdCard;
	}
	public void setCreatorIdCard(String creatorIdCard) {
		this.creatorIdCard = creatorIdCard;
	}
	public String getInsuranceOrgId() {
		return insuranceOrgId;
	}
	public void setInsuranceOrgId(String insuranceOrgId) {
		this.insuranceOrgId = insuranceOrgId;
	}
	public String getTelephone() {
		return telephone;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	public String getIsSaveVideo() {
		return isSaveVideo;
	}
	public void setIsSaveVideo(String isSaveVideo) {
		this.isSaveVideo = isSaveVideo;
	}
	public String getIsSaveEnrollForm() {
		return isSaveEnrollForm;
	}
	public void setIsSaveEnrollForm(String isSaveEnrollForm) {
		this.isSaveEnrollForm = isSaveEnrollForm;
	}
	public String getFaceStatus() {
		return faceStatus;
	}
	public void setFaceStatus(String faceStatus) {
		this.faceStatus = faceStatus;
	}
	public String getRemarks() {
		return remarks;
	}
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
	public String getOldPersonInfoSource() {
		return oldPersonInfoSource;
	}
	public void setOldPersonInfoSource(String oldPersonInfoSource) {
		this.oldPersonInfoSource = oldPersonInfoSource;
	}
	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public String getIdCard() {
		return idCard;
	}
	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	

	public String getNationality() {
		return nationality;
	}

	public void setNationality(String nationality) {
		this.nationality = nationality;
	}

	public String getPermanentResidence() {
		return permanentResidence;
	}

	public void setPermanentResidence(String permanentResidence) {
		this.permanentResidence = permanentResidence;
	}

	public String getIssue() {
		return issue;
	}
	public void setIssue(String issue) {
		this.issue = issue;
	}

	
	public String getBeginEnd() {
		return beginEnd;
	}
	public void setBeginEnd(String beginEnd) {
		this.beginEnd = beginEnd;
	}

	
	public String getIdPhoto() {
		return idPhoto;
	}
	public void setIdPhoto(String idPhoto) {
		this.idPhoto = idPhoto;
	}

	public String getPhotoForVein() {
		return photoForVein;
	}
	public void setPhotoForVein(String photoForVein) {
		this.photoForVein = photoForVein;
	}

	
	public String getVeinEnrollDate() {
		return veinEnrollDate;
	}
	public void setVeinEnrollDate(String veinEnrollDate) {
		this.veinEnrollDate = veinEnrollDate;
	}

	public String getPersonInfoSource() {
		return personInfoSource;
	}
	public void setPersonInfoSource(String personInfoSource) {
		this.personInfoSource = personInfoSource;
	}
	
	public String getInsuranceId() {
		return insuranceId;
	}
	public void setInsuranceId(String insuranceId) {
		this.insuranceId = insuranceId;
	}
	
	public String getCellPhone() {
		return cellPhone;
	}
	public void setCellPhone(String cellPhone) {
		this.cellPhone = cellPhone;
	}

	public String getUsualResidence() {
		return usualResidence;
	}
	public void setUsualResidence(String usualResidence) {
		this.usualResidence = usualResidence;
	}
	
	public String getContactPerson() {
		return contactPerson;
	}
	public void setContactPerson(String contactPerson) {
		this.contactPerson = contactPerson;
	}
	
	public String getUnitName() {
		return unitName;
	}
	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}
	public String getVeinStatus() {
		return veinStatus;
	}
	public void setVeinStatus(String veinStatus) {
		this.veinStatus = veinStatus;
	}
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	
	public String getOperatorIdCard() {
		return operatorIdCard;
	}
	public void setOperatorIdCard(String operatorIdCard) {
		this.operatorIdCard = operatorIdCard;
	}
	
	public String getOperateType() {
		return operateType;
	}
	public void setOperateType(String operateType) {
		this.operateType = operateType;
	}
	public String getUnitId() {
		return unitId;
	}
	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}
	
}
