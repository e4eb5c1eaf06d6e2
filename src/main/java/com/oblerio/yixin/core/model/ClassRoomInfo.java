/*
 * Describes one consultation room as a serializable bean: its identity, type, accounts, timing,
 * status and join limits, plus a patient, a list of members and a list of document attachments.
 * Member and Attachment are non-static inner classes. Each instance therefore carries a hidden
 * reference to an enclosing ClassRoomInfo, can only be built through one, and writes that
 * enclosing object when serialized. Attachment is the only type here with behaviour of its own: it
 * defines identity by room, transcode URL and task so it can be matched in sets and maps.
 */
package com.oblerio.yixin.core.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class ClassRoomInfo implements Serializable{



	/**
	 * 教室ID
	 */
	private long roomId;
	
	/**
	 * 教室类型
	 */
	private int roomType;
	
	/**
	 * 会诊发起人
	 */
	private String creator;
	
	/**
	 * 会诊名称
	 */
	private String name;
	
	/**
	 * 押金账号
	 */
	private String userAccountId;
	
	/**
	 * 收款账号
	 */
	private String targetAccountId;

	/**
	 * 会诊开始时间
	 */
	private String createTime;
	
	/**
	 * 会诊结束时间
	 */
	private String endTime;

	/**
	 * 会诊时长
	 */
	private int effectHours;

	
	/**
	 * 会诊状态
	 */
	private int status;
	
	/**
	 * 是否允许其他人参加
	 */
	private int allowOtherJoin;
	
	/**
	 * 最大成员数
	 */
	private int maxMemberCount;
	
	/**
	 * 扩展
	 */
	private String ext06;
	
	/**
	 * 会诊成员
	 */
	private List<Member> membList;
	
	/**
	 * 附件列表
	 */
	private List<Attachment> attachmentList;

	/**
	 * This roomId and Attachment.roomId are separate fields. Nothing in this class copies one into
	 * the other when attachments are added.
	 */
	public void setRoomId(long roomId) {
		this.roomId = roomId;
	}

	public long getRoomId() {
		return roomId;
	}

	public void setRoomType(int roomType) {
		this.roomType = roomType;
	}

	public int getRoomType() {
		return roomType;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getCreator() {
		return creator;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setUserAccountId(String userAccountId) {
		this.userAccountId = userAccountId;
	}

	public String getUserAccountId() {
		return userAccountId;
	}

	public void setTargetAccountId(String targetAccountId) {
		this.targetAccountId = targetAccountId;
	}

	public String getTargetAccountId() {
		return targetAccountId;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getEndTime() {
		return endTime;
	}

	/**
	 * effectHours and maxMemberCount are plain ints with no checks, so zero or negative values
	 * pass through unchanged.
	 */
	public void setEffectHours(int effectHours) {
		this.effectHours = effectHours;
	}

	public int getEffectHours() {
		return effectHours;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public void setAllowOtherJoin(int allowOtherJoin) {
		this.allowOtherJoin = allowOtherJoin;
	}

	public int getAllowOtherJoin() {
		return allowOtherJoin;
	}

	public void setMaxMemberCount(int maxMemberCount) {
		this.maxMemberCount = maxMemberCount;
	}

	public int getMaxMemberCount() {
		return maxMemberCount;
	}

	public void setExt06(String ext06) {
		this.ext06 = ext06;
	}

	public String getExt06() {
		return ext06;
	}

	/**
	 * The list is stored by reference, so later changes the caller makes to it show up here. A
	 * null list is kept as null.
	 */
	public void setMembList(List<Member> membList) {
		this.membList = membList;
	}

	public List<Member> getMembList() {
		return membList;
	}

	public void setAttachmentList(List<Attachment> attachmentList) {
		this.attachmentList = attachmentList;
	}

	public List<Attachment> getAttachmentList() {
		return attachmentList;
	}

	/**
	 * Declared after the accessors but serialized like every other field. When it is set,
	 * ClassRoomPatient must itself be Serializable for Java serialization of a room to succeed.
	 */
	private ClassRoomPatient patient;

	public ClassRoomPatient getPatient() {
		return patient;
	}

	public void setPatient(ClassRoomPatient patient) {
		this.patient = patient;
	}

	/**
	 * Non-static inner class, so constructing one needs an enclosing room instance, as in room.new
	 * Member(). Serializing a member also serializes that room.
	 */
	public class Member implements Serializable{
		
		/**
		 * 会诊成员ID
		 */
		private long membId;
		
		/**
		 * 参与者姓名
		 */
		private String membName;
		
		/**
		 * 参与者医院名称
		 */
		private String hospitalName;
		
		/**
		 * 参与者部门名称
		 */
		private String departmentName;
		
		/**
		 * 成员头像
		 */
		private String membImage;
		
		/**
		 * 成员年龄
		 */
		private String age;
		
		/**
		 * 成员性别
		 */
		private String gender;

		/**
		 * 成员类别
		 */
		private int membType;
		
		/**
		 * Empty no-argument constructor. Fields start at 0 or null until they are set.
		 */
		public Member(){
			
		}
		
		public void setMembId(long membId) {
			this.membId = membId;
		}

		public long getMembId() {
			return membId;
		}

		public void setMembName(String membName) {
			this.membName = membName;
		}

		public String getMembName() {
			return membName;
		}

		public void setHospitalName(String hospitalName) {
			this.hospitalName = hospitalName;
		}

		public String getHospitalName() {
			return hospitalName;
		}

		public void setDepartmentName(String departmentName) {
			this.departmentName = departmentName;
		}

		public String getDepartmentName() {
			return departmentName;
		}

		public void setMembImage(String membImage) {
			this.membImage = membImage;
		}

		public String getMembImage() {
			return membImage;
		}

		public void setAge(String age) {
			this.age = age;
		}

		public String getAge() {
			return age;
		}

		public void setGender(String gender) {
			this.gender = gender;
		}

		public String getGender() {
			return gender;
		}

		public void setMembType(int membType) {
			this.membType = membType;
		}

		public int getMembType() {
			return membType;
		}

	}



	/**
	 * The same inner-class rule as Member applies. Its own roomId is independent of the enclosing
	 * room's roomId.
	 */
	public class Attachment implements Serializable{
		/**
		 * 标题
		 */
		private String title;
		
		/**
		 * 文档地址
		 */
		private String docUrl;
		
		/**
		 * 错误码
		 */
		private int errorCode;
		
		/**
		 * 附件上传时间
		 */
		private String createTime;

		/**
		 * 附件转码地址
		 */
		private String transcodeUrl;

		public void setTitle(String title) {
			this.title = title;
		}

		public String getTitle() {
			return title;
		}

		public void setDocUrl(String docUrl) {
			this.docUrl = docUrl;
		}

		public String getDocUrl() {
			return docUrl;
		}

		public void setErrorCode(int errorCode) {
			this.errorCode = errorCode;
		}

		public int getErrorCode() {
			return errorCode;
		}

		public void setCreateTime(String createTime) {
			this.createTime = createTime;
		}

		public String getCreateTime() {
			return createTime;
		}

		public void setTranscodeUrl(String transcodeUrl) {
			this.transcodeUrl = transcodeUrl;
		}

		public String getTranscodeUrl() {
			return transcodeUrl;
		}

		/**
		 * 附件转码状态
		 */
		private String transcodeStatus;


		/**
		 * 附件转码进度
		 */
		private int transcodeProgress;
		/**
		 * 附件转码页数
		 */
		private int transcodePages;
		/**
		 * 附件转码分辨率
		 */
		private String transcodeResolution;
		
		/**
		 * 会诊ID
		 */
		private long roomId;
		
		/**
		 * 任务ID
		 */
		private String taskId;

		public void setTranscodeStatus(String transcodeStatus) {
			this.transcodeStatus = transcodeStatus;
		}

		public String getTranscodeStatus() {
			return transcodeStatus;
		}

		public void setTranscodeProgress(int transcodeProgress) {
			this.transcodeProgress = transcodeProgress;
		}

		public int getTranscodeProgress() {
			return transcodeProgress;
		}

		public void setTranscodePages(int transcodePages) {
			this.transcodePages = transcodePages;
		}

		public int getTranscodePages() {
			return transcodePages;
		}

		public void setTranscodeResolution(String transcodeResolution) {
			this.transcodeResolution = transcodeResolution;
		}

		public String getTranscodeResolution() {
			return transcodeResolution;
		}

		public void setRoomId(long roomId) {
			this.roomId = roomId;
		}

		public long getRoomId() {
			return roomId;
		}

		public void setTaskId(String taskId) {
			this.taskId = taskId;
		}

		public String getTaskId() {
			return taskId;
		}

		/**
		 * Two attachments are equal when roomId, transcodeUrl and taskId all match. Title, docUrl,
		 * status and progress are ignored, so the same transcode task at different progress counts
		 * as one attachment. TextUtils.equals treats two null strings as equal.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			Attachment that = (Attachment) o;

			if (roomId != that.roomId) return false;
			if (!TextUtils.equals(transcodeUrl, that.transcodeUrl)) return false;
			return TextUtils.equals(taskId, that.taskId);

		}

		/**
		 * Builds the hash by concatenating the same three fields that equals uses, so equal
		 * attachments always hash the same. Nulls are appended as the text null. For example,
		 * transcodeUrl u, roomId 12 and taskId t give the string u12t. transcodeUrl u1, roomId 2
		 * and taskId t produce the same string, which only causes a hash collision, not false
		 * equality.
		 */
		@Override
		public int hashCode() {
			String code = transcodeUrl + roomId + taskId;
			return code.hashCode();
		}

		/**
		 * Lists every Attachment field and quotes the string ones. It does not include the
		 * enclosing room.
		 */
		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder("Attachment{");
			sb.append("title='").append(title).append('\'');
			sb.append(", docUrl='").append(docUrl).append('\'');
			sb.append(", errorCode=").append(errorCode);
			sb.append(", createTime='").append(createTime).append('\'');
			sb.append(", transcodeUrl='").append(transcodeUrl).append('\'');
			sb.append(", transcodeStatus='").append(transcodeStatus).append('\'');
			sb.append(", transcodeProgress=").append(transcodeProgress);
			sb.append(", transcodePages=").append(transcodePages);
			sb.append(", transcodeResolution='").append(transcodeResolution).append('\'');
			sb.append(", roomId=").append(roomId);
			sb.append(", taskId='").append(taskId).append('\'');
			sb.append('}');
			return sb.toString();
		}
	}
}
