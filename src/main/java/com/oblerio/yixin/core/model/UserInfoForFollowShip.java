package com.oblerio.yixin.core.model;

public class UserInfoForFollowShip extends UserInfo{
	
	/**
	 * A fixed id keeps serialized instances readable after compatible field changes.
	 */
	private static final long serialVersionUID = -4459884505972160303L;
	protected int roleType;
	protected String createTime;
	protected String defaultAppId;
	/**
	 * Hides any same-named field in UserInfo. The overridden accessors below read and write only
	 * this one, so UserInfo code reading its own field directly will not see values set here.
	 */
	protected String lastestLoginTime;
	protected String reverseFollowFlag;
	/**
	 * @return the roleType
	 */
	public int getRoleType() {
		return roleType;
	}
	/**
	 * @param roleType the roleType to set
	 */
	public void setRoleType(int roleType) {
		this.roleType = roleType;
	}
	/**
	 * @return the createTime
	 */
	public String getCreateTime() {
		return createTime;
	}
	/**
	 * @param createTime the createTime to set
	 */
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	/**
	 * @return the defaultAppId
	 */
	public String getDefaultAppId() {
		return defaultAppId;
	}
	/**
	 * @param defaultAppId the defaultAppId to set
	 */
	public void setDefaultAppId(String defaultAppId) {
		this.defaultAppId = defaultAppId;
	}
	/**
	 * @return the lastestLoginTime
	 */
	@Override
	public String getLastestLoginTime() {
		return lastestLoginTime;
	}
	/**
	 * @param lastestLoginTime the lastestLoginTime to set
	 */
	@Override
	public void setLastestLoginTime(String lastestLoginTime) {
		this.lastestLoginTime = lastestLoginTime;
	}
	/**
	 * @return the reverseFollowFlag
	 */
	public String getReverseFollowFlag() {
		return reverseFollowFlag;
	}
	/**
	 * @param reverseFollowFlag the reverseFollowFlag to set
	 */
	public void setReverseFollowFlag(String reverseFollowFlag) {
		this.reverseFollowFlag = reverseFollowFlag;
	}
}
