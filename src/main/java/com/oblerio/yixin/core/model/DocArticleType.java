/*
 * Describes one article type by int id and name, with a focused flag that starts false; the flag
 * is plain state set from outside, and no code here changes it.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

public class DocArticleType implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean focused;

    private String name;

    private int id;

    public boolean isFocused() {
        return focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
