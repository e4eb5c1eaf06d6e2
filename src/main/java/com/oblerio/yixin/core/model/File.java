/*
 * Describes one node of a stored file tree and maps it to an ORMLite table, each @DatabaseField
 * becoming a column. A node points to its parent by parentId and parentName and can hold children
 * in subFileList, but nothing here keeps the two sides in agreement. The database fills id on
 * create, separately from nodeId.
 */
package com.oblerio.yixin.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;
import java.util.List;

/**
 * The class shares its simple name with java.io.File, so code that needs both has to write one by
 * its full name.
 */
@DatabaseTable
public class File implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Generated on insert and reachable only by ORMLite, since no getter or setter exists.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Not a column, so children are neither saved nor loaded with the row; an object read from the
     * database has this null.
     */
    private List<File> subFileList;

    @DatabaseField
    private int nodeId;

    @DatabaseField
    private String url;

    @DatabaseField
    private String localPath;

    @DatabaseField
    private String nodeName;

    /**
     * Long rather than long, so an absent time is null; updateTime follows the same rule.
     */
    @DatabaseField
    private Long createTime;

    @DatabaseField
    private String suffix;

    @DatabaseField
    private String description;

    /**
     * A primitive long, so an unset value is 0.
     */
    @DatabaseField
    private long owerId;

    @DatabaseField
    private int nodeType;

    /**
     * An int, not a boolean; the class gives its values no meaning, and a query that should honour
     * it must filter on this column itself.
     */
    @DatabaseField
    private int logicDeleteFlag;

    @DatabaseField
    private int nodeUsing;

    /**
     * A long, so sizes beyond the int range fit.
     */
    @DatabaseField
    private long fileSize;

    @DatabaseField
    private Long updateTime;

    @DatabaseField
    private int parentId;

    @DatabaseField
    private String sourceName;

    @DatabaseField
    private String parentName;

    /**
     * A column of its own, not read from the parent's row, so it changes only when set on this
     * object.
     */
    @DatabaseField
    private int parentLogicDeleteFlag;

    /**
     * A string, like the counts elsewhere, so adding to it means parsing first.
     */
    @DatabaseField
    private String addCount;

    public List<File> getSubFileList() {
        return subFileList;
    }

    public void setSubFileList(List<File> subFileList) {
        this.subFileList = subFileList;
    }

    public int getNodeId() {
        return nodeId;
    }

    public void setNodeId(int nodeId) {
        this.nodeId = nodeId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getOwerId() {
        return owerId;
    }

    public void setOwerId(long owerId) {
        this.owerId = owerId;
    }

    public int getNodeType() {
        return nodeType;
    }

    public void setNodeType(int nodeType) {
        this.nodeType = nodeType;
    }

    public int getLogicDeleteFlag() {
        return logicDeleteFlag;
    }

    public void setLogicDeleteFlag(int logicDeleteFlag) {
        this.logicDeleteFlag = logicDeleteFlag;
    }

    public int getNodeUsing() {
        return nodeUsing;
    }

    public void setNodeUsing(int nodeUsing) {
        this.nodeUsing = nodeUsing;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public int getParentLogicDeleteFlag() {
        return parentLogicDeleteFlag;
    }

    public void setParentLogicDeleteFlag(int parentLogicDeleteFlag) {
        this.parentLogicDeleteFlag = parentLogicDeleteFlag;
    }

    public String getAddCount() {
        return addCount;
    }

    public void setAddCount(String addCount) {
        this.addCount = addCount;
    }
}
