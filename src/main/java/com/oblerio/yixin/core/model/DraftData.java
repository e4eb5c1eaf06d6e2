/*
 * Holds an article draft being composed: category code, cover path, title, body items, whether it
 * is original or reprinted, and the reprint source. All fields are stored and returned as given.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;
import java.util.List;

public class DraftData implements Serializable{
    /**
     * The codes match DoctorArticle.getCatagoryNameById but are held as an int, so a caller must
     * convert with String.valueOf before using that lookup. The default 0 selects the first
     * category.
     */
    private int categoryType; //0=> "科普" 1=> "专业"  2=> "随笔"
    private String coverPath;
    private String title;
    /**
     * Kept by reference, not copied.
     */
    private List<MainBodyDraftData> mainBodyDraftDataList;

    /**
     * Stored independently of reprintSource. Nothing here clears the source when the type changes.
     */
    private int originalType;   //原创或转载
    private String reprintSource; //转载源文章

    public int getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(int categoryType) {
        this.categoryType = categoryType;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public  List<MainBodyDraftData> getMainBodyDraftDataList() {
        return mainBodyDraftDataList;
    }

    public void setMainBodyDraftDataList(List<MainBodyDraftData> mainBodyDraftDataList) {
        this.mainBodyDraftDataList = mainBodyDraftDataList;
    }

    public int getOriginalType() {
        return originalType;
    }

    public void setOriginalType(int originalType) {
        this.originalType = originalType;
    }

    public String getReprintSource() {
        return reprintSource;
    }

    public void setReprintSource(String reprintSource) {
        this.reprintSource = reprintSource;
    }
}
