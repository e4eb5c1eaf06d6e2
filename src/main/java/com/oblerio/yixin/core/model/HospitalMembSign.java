package com.oblerio.yixin.core.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serializable sign-up record between a doctor (aUserId) and a patient (zUserId), plus the counts
 * used by the filtered follow-up listing.
 */
public class HospitalMembSign implements Serializable {

	private String							aUserId;                // 医生

	private String							createTime;             // 创建时间

	private int								servicePkgId;

	private String							signedId;               // 签约Id

	/**
	 * The single package for this record. The class never syncs it with signedServicePkgList.
	 */
	private SignedServicePkg				signedServicePkg;       // 服务包

	private int								signedType;

	private int								status;

	private String							zUserId;                // 病人ID

	private int								unreadMessage;          // 未读消息数量

	private List<SignedPatientTag>			signedTagList;

	/**
	 * Defaults to "1", so a record whose value is never set counts as authorized.
	 */
	private String							healthRecordAuthorize = "1";  // 是否授权病历信息，1 为授权，0 为不授权

	private String							paymentStatus;

	/**
	 * Starts empty rather than null, so callers can add to it without a check. The setter accepts
	 * null and replaces it.
	 */
	private List<SignedServicePkg>			signedServicePkgList  = new ArrayList<SignedServicePkg>(); //签约包列表

	/**
	 * Keyed by signedId. It starts empty, but setPaymentStatusMap can install null.
	 */
	private Map<String, String>				paymentStatusMap      = new HashMap<String, String>(); //signedId和支付状态对应map

	private String                          signedTags;             //标签合并，《4,5》

	/**
	 * filterCount is an int while totalCount is kept as a String, so parse totalCount before
	 * comparing the two.
	 */
	private int                             filterCount;            //筛选模式获取随访: 符合查询的个数

	private String                          totalCount;             //筛选模式获取随访: 总个数

	/**
	 * This class stores the time fields as plain strings and never parses or checks them.
	 */
	private String                          confirmTime;

	private String                          expTime;                //过期时间

	
	
	/**
	 * @return the servicePkgId
	 */
	public int getServicePkgId() {
		return servicePkgId;
	}

	/**
	 * @param servicePkgId
	 *            the servicePkgId to set
	 */
	public void setServicePkgId(int servicePkgId) {
		this.servicePkgId = servicePkgId;
	}

	/**
	 * @return the createTime
	 */
	public String getCreateTime() {
		return createTime;
	}

	/**
	 * @param createTime
	 *            the createTime to set
	 */
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * @return the signedId
	 */
	public String getSignedId() {
		return signedId;
	}

	/**
	 * @param signedId
	 *            the signedId to set
	 */
	public void setSignedId(String signedId) {
		this.signedId = signedId;
	}

	/**
	 * @return the aUserId
	 */
	public String getaUserId() {
		return aUserId;
	}

	/**
	 * @param aUserId
	 *            the aUserId to set
	 */
	public void setaUserId(String aUserId) {
		this.aUserId = aUserId;
	}

	/**
	 * @return the zUserId
	 */
	public String getzUserId() {
		return zUserId;
	}

	/**
	 * @param zUserId
	 *            the zUserId to set
	 */
	public void setzUserId(String zUserId) {
		this.zUserId = zUserId;
	}

	/**
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * @return the signedServicePkg
	 */
	public SignedServicePkg getSignedServicePkg() {
		return signedServicePkg;
	}

	/**
	 * @param signedServicePkg
	 *            the signedServicePkg to set
	 */
	public void setSignedServicePkg(SignedServicePkg signedServicePkg) {
		this.signedServicePkg = signedServicePkg;
	}

	/**
	 * @return the signedType
	 */
	public int getSignedType() {
		return signedType;
	}

	/**
	 * @param signedType
	 *            the signedType to set
	 */
	public void setSignedType(int signedType) {
		this.signedType = signedType;
	}

	/**
	 * @param signedTagList
	 *            the signedTagList to set
	 */
	public void setSignedTagList(List<SignedPatientTag> signedTagList) {
		this.signedTagList = signedTagList;
	}

	/**
	 * @return the signedTagList
	 */
	public List<SignedPatientTag> getSignedTagList() {
		return signedTagList;
	}

	/**
	 * @param unreadMessage
	 *            the unreadMessage to set
	 */
	public void setUnreadMessage(int unreadMessage) {
		this.unreadMessage = unreadMessage;
	}

	/**
	 * @return the unreadMessage
	 */
	public int getUnreadMessage() {
		return unreadMessage;
	}

	/**
	 * @param healthRecordAuthorize
	 *            the healthRecordAuthorize to set
	 */
	public void setHealthRecordAuthorize(String healthRecordAuthorize) {
		this.healthRecordAuthorize = healthRecordAuthorize;
	}

	/**
	 * @return the healthRecordAuthorize
	 */
	public String getHealthRecordAuthorize() {
		return healthRecordAuthorize;
	}

	/**
	 * @param paymentStatus
	 *            the paymentStatus to set
	 */
	public void setPaymentStatus(String paymentStatus) {
		this.paymentStatus = paymentStatus;
	}

	/**
	 * @return the paymentStatus
	 */
	public String getPaymentStatus() {
		return paymentStatus;
	}

	/**
	 * @return the signedServicePkgList
	 */
	public List<SignedServicePkg> getSignedServicePkgList() {
		return signedServicePkgList;
	}

	/**
	 * @param signedServicePkgList
	 *            the signedServicePkgList to set
	 */
	public void setSignedServicePkgList(
			List<SignedServicePkg> signedServicePkgList) {
		// Replaces the list reference, dropping the default empty list. Later reads return
		// whatever was passed, including null.
		this.signedServicePkgList = signedServicePkgList;
	}

	/**
	 * @return the paymentStatusMap
	 */
	public Map<String, String> getPaymentStatusMap() {
		return paymentStatusMap;
	}

	/**
	 * @param paymentStatusMap
	 *            the paymentStatusMap to set
	 */
	public void setPaymentStatusMap(Map<String, String> paymentStatusMap) {
		this.paymentStatusMap = paymentStatusMap;
	}

	public String getSignedTags() {
		return signedTags;
	}

	/**
	 * @param filterCount the filterCount to set
	 */
	public void setFilterCount(int filterCount) {
		this.filterCount = filterCount;
	}

	/**
	 * @return the filterCount
	 */
	public int getFilterCount() {
		return filterCount;
	}

	/**
	 * @param totalCount the totalCount to set
	 */
	public void setTotalCount(String totalCount) {
		this.totalCount = totalCount;
	}

	/**
	 * @return the totalCount
	 */
	public String getTotalCount() {
		return totalCount;
	}

	public void setSignedTags(String signedTags) {
		this.signedTags = signedTags;
	}

	/**
	 * @return the confirmTime
	 */
	public String getConfirmTime() {
		return confirmTime;
	}

	/**
	 * @param confirmTime the confirmTime to set
	 */
	public void setConfirmTime(String confirmTime) {
		this.confirmTime = confirmTime;
	}

    public String getExpTime() {
        return expTime;
    }

    public void setExpTime(String expTime) {
        this.expTime = expTime;
    }
}
