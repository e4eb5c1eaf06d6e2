/*
 * ORMLite-mapped group of landing-page shortcuts, keyed by groupId, with name, type, account type,
 * page type and icon stored as columns. The shortcut list is not a column and stays null until
 * set. equals and hashCode define group identity in collections; equality counts the list, but the
 * hash does not.
 */
package com.oblerio.yixin.core.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.List;

public class LandingPageShortCutGroup implements Serializable {

	private static final long				serialVersionUID	= 2170062311405424870L;

	@DatabaseField(id = true)
	private int								groupId;

	@DatabaseField
	private String							groupName;

	@DatabaseField
	private int								groupType;

	/**
	 * Not annotated, so it is not stored with the group row; it starts as null.
	 */
	private List<LandingPageShortCut>		shortcutList		= null;

    @DatabaseField
    private int                             accountType;

    @DatabaseField
    private String                          pageTypeUsing;

    @DatabaseField
    private String                          groupIcon;

	/**
	 * @return the groupId
	 */
	public int getGroupId() {
		return groupId;
	}

	/**
	 * @param groupId
	 *            the groupId to set
	 */
	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	/**
	 * @return the groupName
	 */
	public String getGroupName() {
		return groupName;
	}

	/**
	 * @param groupName
	 *            the groupName to set
	 */
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * @return the groupType
	 */
	public int getGroupType() {
		return groupType;
	}

	/**
	 * @param groupType
	 *            the groupType to set
	 */
	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}

	/**
	 * @return the shortcutList
	 */
	public List<LandingPageShortCut> getShortcutList() {
		return shortcutList;
	}

	/**
	 * @param shortcutList
	 *            the shortcutList to set
	 */
	public void setShortcutList(List<LandingPageShortCut> shortcutList) {
		this.shortcutList = shortcutList;
	}

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public String getPageTypeUsing() {
        return pageTypeUsing;
    }

    public void setPageTypeUsing(String pageTypeUsing) {
        this.pageTypeUsing = pageTypeUsing;
    }

    public String getGroupIcon() {
        return groupIcon;
    }

    public void setGroupIcon(String groupIcon) {
        this.groupIcon = groupIcon;
    }

    /**
     * Compares id, name and type, then compares the shortcut lists as sets by checking containsAll
     * both ways. Order and repeats are ignored, so [a, b] equals [b, a, a]. accountType,
     * pageTypeUsing and groupIcon are not compared, and a null argument fails the instanceof test
     * and gives false.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LandingPageShortCutGroup)) return false;

        boolean eq = true;
        LandingPageShortCutGroup tmp = (LandingPageShortCutGroup) o;
        eq = eq && tmp.getGroupId() == groupId;
        // Null-aware name check: two null names match, but a null and a non-null name do not.
        eq = eq && ((tmp.getGroupName() == null && groupName == null) || (tmp.getGroupName() != null && groupName != null && tmp.getGroupName().equals(groupName)));
        eq = eq && tmp.getGroupType() == groupType;
        eq = eq && ((shortcutList == null && tmp.getShortcutList() == null) || (shortcutList != null && tmp.getShortcutList() != null
                && tmp.getShortcutList().containsAll(shortcutList) && shortcutList.containsAll(tmp.getShortcutList())));

        return eq;

    }

    /**
     * Built from the same id, name and type that equals checks, leaving out the list so that equal
     * groups still get the same hash. For example, id 1 with a null name and type 2 gives
     * 31*(31*1+0)+2 = 963.
     */
    @Override
    public int hashCode() {
        int result = groupId;
        result = 31 * result + (groupName != null ? groupName.hashCode() : 0);
        result = 31 * result + groupType;
        return result;
    }
}
