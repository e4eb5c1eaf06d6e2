/*
 * Wraps a ListView so that callers can attach an item click listener. The nested Phonebook class
 * is a Serializable holder for one contact's name, phone number, sort letters, head image Uri and
 * full sort name.
 */
package com.oblerio.yixin.core.component;

import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.Serializable;

/*
 *@description: 通讯录选择listview
 */
public class PhoneBookListView implements View.OnClickListener {

    private ListView listView;

    public PhoneBookListView(ListView listView) {
        this.listView = listView;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    /**
     * Clicks on a view do nothing here; item clicks go only to the listener passed to
     * setOnItemClickListener.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * As a non-static inner class, each instance must be created through a PhoneBookListView and
     * keeps a reference to it.
     */
    public class Phonebook implements Serializable {
        private String name;
        private String phoneNum;
        private String sortLetters;
        private Uri mHeadUri;
        private String sortFullName;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPhoneNum() {
            return phoneNum;
        }

        public void setPhoneNum(String phoneNum) {
            this.phoneNum = phoneNum;
        }

        public Uri getmHeadUri() {
            return mHeadUri;
        }

        public void setmHeadUri(Uri mHeadUri) {
            this.mHeadUri = mHeadUri;
        }

        public String getSortLetters() {
            return sortLetters;
        }

        public void setSortLetters(String sortLetter) {
            this.sortLetters = sortLetter;
        }

        public String getSortFullName() {
            return sortFullName;
        }

        public void setSortFullName(String sortFullName) {
            this.sortFullName = sortFullName;
        }
    }
}
