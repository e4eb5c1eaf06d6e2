/*
 * Holds one doctor's article as a serializable bean: ids, title, link, images, description, tag,
 * source and a body made of MainBodyDraftData items. Besides plain accessors, it maps a category
 * code string to its display label without reading any field.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;
import java.util.List;

public class DoctorArticle implements Serializable{


	private int clinicId;
	
	private String createTimetxt;
	
	private int doctorId;
	
	private String ext1;
	
	private String ext2;
	
	private String ext3;
	
	/**
	 * Named ID in capitals, so the accessors are getID and setID rather than getId.
	 */
	private int ID;
	
	private String listTags;
	
	private String title;
	
	private String url;

	/**
	 * 图片url地址
	 */
	private String showImageUrl;

	/**
	 * 图片路径
	 */
	private String articleImg;

	/**
	 * 文章描述
	 */
	private String articleDesc;

	/**
	 * 科普|专业|随笔
	 */
	private String tag;

	/**
	 * 来源
	 */
	private String source;

	/**
	 * 文章内容的json
	 */
	private List<MainBodyDraftData> contentJsonArray;

	public int getClinicId() {
		return clinicId;
	}

	public void setClinicId(int clinicId) {
		this.clinicId = clinicId;
	}

	public String getCreateTimetxt() {
		return createTimetxt;
	}

	public void setCreateTimetxt(String createTimetxt) {
		this.createTimetxt = createTimetxt;
	}

	public int getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(int doctorId) {
		this.doctorId = doctorId;
	}

	public String getExt1() {
		return ext1;
	}

	public void setExt1(String ext1) {
		this.ext1 = ext1;
	}

	public String getExt2() {
		return ext2;
	}

	public void setExt2(String ext2) {
		this.ext2 = ext2;
	}

	public String getExt3() {
		return ext3;
	}

	public void setExt3(String ext3) {
		this.ext3 = ext3;
	}

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getListTags() {
		return listTags;
	}

	public void setListTags(String listTags) {
		this.listTags = listTags;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getShowImageUrl() {
		return showImageUrl;
	}

	public void setShowImageUrl(String showImageUrl) {
		this.showImageUrl = showImageUrl;
	}

	public String getArticleImg() {
		return articleImg;
	}

	public void setArticleImg(String articleImg) {
		this.articleImg = articleImg;
	}

	public String getArticleDesc() {
		return articleDesc;
	}

	public void setArticleDesc(String articleDesc) {
		this.articleDesc = articleDesc;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * Returns the stored list itself, so edits made by the caller change this article's content.
	 */
	public List<MainBodyDraftData> getContentJsonArray() {
		return contentJsonArray;
	}

	public void setContentJsonArray(List<MainBodyDraftData> contentJsonArray) {
		this.contentJsonArray = contentJsonArray;
	}



	/**
	 * Calls equals on the literal, so a null id is handled: 0, 1 and 2 map to the three category
	 * labels. Null or any other value, such as 3 or " 0", returns an empty string. These are the
	 * same codes DraftData uses for categoryType.
	 */
	public  String getCatagoryNameById(String id){

		if("0".equals(id)){
			return "科普";
		}else if("1".equals(id)){
			return "专业";
		}else if("2".equals(id)){
			return "随笔";
		}else {
			return "";
		}
	}



}
