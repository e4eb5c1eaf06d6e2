/*
 * Links a phonebook entry, by its name and mobile, to an app account with its name, type, id and
 * image, and is stored as an ORMLite table row. The entry's content Uri is kept only in memory and
 * in Java serialization. It is not a column, and writeObject and readObject carry it across a
 * stream as a string.
 */
package com.oblerio.yixin.core.model;

import android.net.Uri;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

@DatabaseTable
public class PhonebookRelation implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Assigned by the database on insert.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String phonebookName;

    @DatabaseField
    private String mobile;

    private transient Uri uri;

    @DatabaseField
    private int accountRelType;

    @DatabaseField
    private String accountName;

    @DatabaseField
    private int accountType;

    @DatabaseField
    private String accountId;

    @DatabaseField
    private String accountImage;

    public String getPhonebookName() {
        return phonebookName;
    }

    public void setPhonebookName(String phonebookName) {
        this.phonebookName = phonebookName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public int getAccountRelType() {
        return accountRelType;
    }

    public void setAccountRelType(int accountRelType) {
        this.accountRelType = accountRelType;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountImage() {
        return accountImage;
    }

    public void setAccountImage(String accountImage) {
        this.accountImage = accountImage;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // Written after the default fields, as its string form or as null. readObject must read
        // the values back in exactly this order.
        out.writeObject(uri != null ? uri.toString() : null);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String value = (String) in.readObject();
        // Rebuilds the Uri with Uri.parse and keeps a written null as null.
        uri = value != null ? Uri.parse(value) : null;
    }
}
