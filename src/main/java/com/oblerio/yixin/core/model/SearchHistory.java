/*
 * Stores each past search as an ORMLite row holding a keyword and the search type it was made in.
 */
package com.oblerio.yixin.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

@DatabaseTable
public class SearchHistory implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The search screens that keep a history.
     */
    public enum SearchType {
        SearchDoc, SearchFamousDocMagazine, SearchYugeNews, SeearchDocArticle
    }

    /**
     * Generated on insert. Nothing here stops two rows from having the same keyWord and type.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String keyWord;

    /**
     * ORMLite stores an enum by its constant name by default, so renaming a SearchType constant
     * leaves old rows unreadable.
     */
    @DatabaseField
    private SearchType type;

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public SearchType getType() {
        return type;
    }

    public void setType(SearchType type) {
        this.type = type;
    }
}
