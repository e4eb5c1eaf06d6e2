/*
 * Serializable bean describing one live broadcast for display: stream and app names, title,
 * schedule, creator, scope, price, view count and look-back images. Nearly every member is a plain
 * getter and setter pair with no validation, so values arrive already formatted, including several
 * ready-made time strings and numeric-looking text such as viewCount. Only two accessors add
 * logic. getNotice turns a missing notice into an empty string, and getStatusDesc derives a
 * display label from the text code in liveStatus. The int status field is separate from
 * liveStatus, and getStatusDesc does not consult it.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

public class LiveStreamInfo implements Serializable
{

	/**
	 * liveType is an int here, while MyLive keeps its own liveType as text, so moving a value
	 * between the two models needs an explicit parse.
	 */
	private int		liveType;
	private String	ext11;
	private String	ext12;
	private String	accountName;
	private String	notice;
	private String	appointmentTime;	// 预约时间
	private String	appName;			// app名称
	private String	streamName;			// 流名称
	private String	ext08;
	private String	ext09;
	private String	title;				// 直播标题
	private String	url;
	private String	createTime;
	private long	accountId;			// 账号id
	private int		itemId;				// 栏目id
	private String	scopeId;
	private String	ext02;
	private String	ext04;
	private String creatorName;
	private String	ext05;
	private int		scopeType;
	private int		price;
	private String	ext06;
	private String	lan;
	private int		orderBy;			// 排序
	/**
	 * The view count is kept as text, so sorting or summing it needs parsing first; the setter
	 * makes no numeric check.
	 */
	private String	viewCount;
	private String	createTimeStr;
	/**
	 * This is the text code that getStatusDesc reads; only "0", "1" and "2" map to labels.
	 */
	private String	liveStatus;
	private String	introduction;
	private String	language;
	private String	itemName;
	/**
	 * creatorAccountId and accountId are primitive longs, so they read 0 when never set, and 0
	 * cannot be told apart from an unset id.
	 */
	private long	creatorAccountId;
	private String lookBackImgCh;
	private String lookBackImgEn;
	/**
	 * Kept as a String despite its flag-like name; no conversion to boolean is done here.
	 */
	private String	isShowHold;
	private int		showTimeSlot;
	private String	appointmentTimeNewStr;
	private String regionName;

	/**
	 * The appointment time is held in several pre-formatted forms (month, year, full and new-style
	 * strings) next to the raw appointmentTime. None of them is derived from another here, so
	 * nothing keeps them in step with each other.
	 */
	public String getAppointmentTimeMonthStr() {
		return appointmentTimeMonthStr;
	}

	public void setAppointmentTimeMonthStr(String appointmentTimeMonthStr) {
		this.appointmentTimeMonthStr = appointmentTimeMonthStr;
	}

	private String appointmentTimeMonthStr;



	public String getAppointmentTimeStr() {
		return appointmentTimeStr;
	}

	public void setAppointmentTimeStr(String appointmentTimeStr) {
		this.appointmentTimeStr = appointmentTimeStr;
	}

	private String appointmentTimeStr;

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getExt12() {
		return ext12;
	}

	public void setExt12(String ext12) {
		this.ext12 = ext12;
	}

	public int getLiveType() {
		return liveType;
	}

	public void setLiveType(int liveType) {
		this.liveType = liveType;
	}

	public String getExt11() {
		return ext11;
	}

	public void setExt11(String ext11) {
		this.ext11 = ext11;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	public int getOrderBy() {
		return orderBy;
	}

	public void setOrderBy( int orderBy) {
		this.orderBy = orderBy;
	}

	public String getLanguage()
	{
		return language;
	}

	public void setLanguage(String language)
	{
		this.language = language;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getItemName()
	{
		return itemName;
	}

	public void setItemName(String itemName)
	{
		this.itemName = itemName;
	}


	public String getAppointmentTime()
	{
		return appointmentTime;
	}

	public void setAppointmentTime(String appointmentTime)
	{
		this.appointmentTime = appointmentTime;
	}

	public int getScopeType() {
		return scopeType;
	}

	public void setScopeType( int scopeType) {
		this.scopeType = scopeType;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice( int price) {
		this.price = price;
	}

	/**
	 * lan and language are separate fields with separate accessors, and nothing in this class
	 * links them.
	 */
	public String getLan() {
		return lan;
	}

	public void setLan(String lan) {
		this.lan = lan;
	}

	public String getViewCount() {
		return viewCount;
	}

	public void setViewCount(String viewCount) {
		this.viewCount = viewCount;
	}

	public String getCreateTimeStr()
	{
		return createTimeStr;
	}

	public void setCreateTimeStr(String createTimeStr)
	{
		this.createTimeStr = createTimeStr;
	}

	public String getLiveStatus()
	{
		return liveStatus;
	}

	public void setLiveStatus(String liveStatus)
	{
		this.liveStatus = liveStatus;
	}

	public String getIntroduction()
	{
		return introduction;
	}

	public void setIntroduction(String introduction)
	{
		this.introduction = introduction;
	}

	/**
	 * Never returns null: a null notice comes back as "", so callers can use the result directly,
	 * while setNotice still stores null as given.
	 */
	public String getNotice()
	{
		return notice == null ? "" : notice;
	}

	public void setNotice(String notice)
	{
		this.notice = notice;
	}

	public String getExt06()
	{
		return ext06;
	}

	public void setExt06(String ext06)
	{
		this.ext06 = ext06;
	}

	public String getExt05()
	{

		return ext05;
	}

	public void setExt05(String ext05)
	{
		this.ext05 = ext05;
	}

	public String getExt04()
	{
		return ext04;
	}

	public void setExt04(String ext04)
	{
		this.ext04 = ext04;
	}

	public String getScopeId()
	{
		return scopeId;
	}

	public void setScopeId(String scopeId)
	{
		this.scopeId = scopeId;
	}


	public String getExt02()
	{
		return ext02;
	}

	public void setExt02(String ext02)
	{
		this.ext02 = ext02;
	}

	public String getIsShowHold()
	{
		return isShowHold;
	}

	public void setIsShowHold(String isShowHold)
	{
		this.isShowHold = isShowHold;
	}


	public String getAppName()
	{
		return appName;
	}

	public void setAppName(String appName)
	{
		this.appName = appName;
	}

	public String getStreamName()
	{
		return streamName;
	}

	public void setStreamName(String streamName)
	{
		this.streamName = streamName;
	}

	public int getShowTimeSlot()
	{
		return showTimeSlot;
	}

	public void setShowTimeSlot( int showTimeSlot)
	{
		this.showTimeSlot = showTimeSlot;
	}

	public String getExt09()
	{
		return ext09;
	}

	public void setExt09(String ext09)
	{
		this.ext09 = ext09;
	}

	public String getExt08()
	{
		return ext08;
	}

	public void setExt08(String ext08)
	{
		this.ext08 = ext08;
	}


	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public long getCreatorAccountId()
	{
		return creatorAccountId;
	}

	public void setCreatorAccountId(long creatorAccountId)
	{
		this.creatorAccountId = creatorAccountId;
	}

	public long getAccountId()
	{
		return accountId;
	}

	public void setAccountId(long accountId)
	{
		this.accountId = accountId;
	}

	public int getItemId()
	{
		return itemId;
	}

	public void setItemId(int itemId)
	{
		this.itemId = itemId;
	}

	public String getLookBackImgEn()
	{
		return lookBackImgEn;
	}

	public void setLookBackImgEn(String lookBackImgEn)
	{
		this.lookBackImgEn = lookBackImgEn;
	}

	public String getAppointmentTimeYearStr()
	{
		return appointmentTimeYearStr;
	}
	private String appointmentTimeYearStr;

	public void setAppointmentTimeYearStr(String appointmentTimeYearStr)
	{
		this.appointmentTimeYearStr = appointmentTimeYearStr;
	}

	public String getCreateTime()
	{
		return createTime;
	}

	public void setCreateTime(String createTime)
	{
		this.createTime = createTime;
	}

	public String getLookBackImgCh()
	{
		return lookBackImgCh;
	}

	public void setLookBackImgCh(String lookBackImgCh)
	{
		this.lookBackImgCh = lookBackImgCh;
	}

	public String getAppointmentTimeNewStr()
	{
		return appointmentTimeNewStr;
	}

	public void setAppointmentTimeNewStr(String appointmentTimeNewStr)
	{
		this.appointmentTimeNewStr = appointmentTimeNewStr;
	}

	/**
	 * payStatus and status are primitive ints that read 0 until set, so a 0 may mean either unset
	 * or a real code.
	 */
	public int getPayStatus(){
		return payStatus;
	}

	public void setPayStatus(int payStatus){
		this.payStatus = payStatus;
	}

	private int payStatus;

	public int getStatus()
	{
		return status;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	private int status;
	
	/**
	 * Maps liveStatus to a label: "0" gives 待开播, "1" gives 直播中, "2" gives 已结束, and anything else
	 * gives "", including null or " 1" with a space. The constant-first equals keeps a null
	 * liveStatus from throwing.
	 */
	public String getStatusDesc(){
		return "0".equals(liveStatus) ? "待开播" : "1".equals(liveStatus) ? "直播中" : "2".equals(liveStatus) ? "已结束" : "";
	}

}
