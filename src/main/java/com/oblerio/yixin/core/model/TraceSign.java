/*
 * Serializable record of one visit tied to a signing: who checked, what was checked, when, two
 * service ratings and any complaint. For non-follow-up records it also carries an assessment,
 * other checks, a disposal plan and an image path in attr8, and recordType separates the kinds (1
 * for follow-up, 2 for other). Equality rests solely on id, so collections treat records with the
 * same id as the same record.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

public class TraceSign implements Serializable {
	private int seqNo; //随访签约id
	private String checkContent; //随访内容
	private String checkinUserId; //随访人id
	private String checkType; //随访负担类型
	private int id; //记录id
	private String signedId; //签约id
	private int status; //记录状态
	/**
	 * Free text that is never parsed here.
	 */
	private String createTime; //随访时间
	/**
	 * A String despite its name, so any structured checker info arrives as text for the caller to
	 * parse.
	 */
	private String checkinUserMap; //随访人信息
	/**
	 * The rating ints stay 0 until set, and no scale is enforced here.
	 */
	private int serviceAttitude;
	private int serviceEffect;
	private String targetUserId;
	private String complaint; //投诉内容

    /**
     * Per its note, this is non-empty only for non-follow-up records, so it can be checked
     * together with recordType to tell the two kinds apart.
     */
    private String normalHealthCheck;   //随访内容为空的标志,如果是非随访记录此字段不为空
    private String estimation;          //非随访记录的随访评估内容
    private String otherHealthCheck;    //非随访记录的其他健康评估的内容
    private String disposalPlan;        //非随访记录的处理方案
	private String attr8; //非随访记录评估图片路由
	private String attr9;
	private String attr10;
    /**
     * Stays 0 until set, and 0 is neither of the two documented kinds.
     */
    private int recordType;     //非随访记录的类型：随访1，非随访2.

	public int getSeqNo() {
		return seqNo;
	}

	public void setSeqNo(int seqNo) {
		this.seqNo = seqNo;
	}

	public String getCheckContent() {
		return checkContent;
	}

	public void setCheckContent(String checkContent) {
		this.checkContent = checkContent;
	}

	public String getCheckinUserId() {
		return checkinUserId;
	}

	public void setCheckinUserId(String checkinUserId) {
		this.checkinUserId = checkinUserId;
	}

	public String getCheckType() {
		return checkType;
	}

	public void setCheckType(String checkType) {
		this.checkType = checkType;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSignedId() {
		return signedId;
	}

	public void setSignedId(String signedId) {
		this.signedId = signedId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getCheckinUserMap() {
		return checkinUserMap;
	}

	public void setCheckinUserMap(String checkinUserMap) {
		this.checkinUserMap = checkinUserMap;
	}

	public int getServiceAttitude() {
		return serviceAttitude;
	}

	public void setServiceAttitude(int serviceAttitude) {
		this.serviceAttitude = serviceAttitude;
	}

	public int getServiceEffect() {
		return serviceEffect;
	}

	public void setServiceEffect(int serviceEffect) {
		this.serviceEffect = serviceEffect;
	}

	public int getRecordType() {
		return recordType;
	}

	public void setRecordType(int recordType) {
		this.recordType = recordType;
	}

	public String getTargetUserId() {
		return targetUserId;
	}

	public void setTargetUserId(String targetUserId) {
		this.targetUserId = targetUserId;
	}

	public String getComplaint() {
		return complaint;
	}

	public void setComplaint(String complaint) {
		this.complaint = complaint;
	}

	public String getNormalHealthCheck() {
		return normalHealthCheck;
	}

	public void setNormalHealthCheck(String normalHealthCheck) {
		this.normalHealthCheck = normalHealthCheck;
	}

	public String getEstimation() {
		return estimation;
	}

	public void setEstimation(String estimation) {
		this.estimation = estimation;
	}

	public String getOtherHealthCheck() {
		return otherHealthCheck;
	}

	public void setOtherHealthCheck(String otherHealthCheck) {
		this.otherHealthCheck = otherHealthCheck;
	}

	public String getDisposalPlan() {
		return disposalPlan;
	}

	public void setDisposalPlan(String disposalPlan) {
		this.disposalPlan = disposalPlan;
	}

	public String getAttr10() {
		return attr10;
	}

	public void setAttr10(String attr10) {
		this.attr10 = attr10;
	}

	public String getAttr8() {
		return attr8;
	}

	public void setAttr8(String attr8) {
		this.attr8 = attr8;
	}

	public String getAttr9() {
		return attr9;
	}

	public void setAttr9(String attr9) {
		this.attr9 = attr9;
	}

	/**
	 * Only id is compared, so any other difference is ignored.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// getClass() is used instead of instanceof, so a subclass instance never equals a plain
		// TraceSign even when the ids match.
		if (o == null || getClass() != o.getClass()) return false;

		TraceSign sign = (TraceSign) o;

		// For example, two records with id 7 and different checkContent compare equal. Two unsaved
		// records that both keep the default id 0 also compare equal.
		if (id != sign.id) return false;

		return true;
	}
}
