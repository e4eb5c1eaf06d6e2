/*
 * Shows a fixed list of two contact entries, each with an icon, an address and a phone number.
 * buildContacts creates the ContactInfo values in code, initListView hands them to a
 * ContactAdapter, and the adapter's getView binds each entry to a row. Each row's child views are
 * found once and cached in a ContactViewHolder that is stored as the row's tag.
 */
package com.oblerio.yixin.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.ActivityBase;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.core.component.ListDataAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系我们
 **/
public class ContactUsActivity extends ActivityBase {

    private ContactAdapter adapter;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        initTitleBar();
        initListView();
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.activity_contact_us_list_view);
        adapter = new ContactAdapter(mActivity);
        // Entries are added before setAdapter, and the list order from buildContacts is the order
        // the rows appear.
        adapter.addAll(buildContacts());
        listView.setAdapter(adapter);
    }

    /**
     * Builds a new list on each call, with the first entry shown above the second.
     */
    private List<ContactInfo> buildContacts() {
        List<ContactInfo> contacts = new ArrayList<>();
        ContactInfo dalianInfo = new ContactInfo();
        dalianInfo.address = "示例省示例市示例路1号101室";
        dalianInfo.phone = "400-000-0001";
        dalianInfo.iconRes = R.drawable.ic_activity_contact_us_dalian;
        contacts.add(dalianInfo);

        ContactInfo chengduInfo = new ContactInfo();
        chengduInfo.address = "示例省示例市示例路2号202室";
        chengduInfo.phone = "400-000-0002";
        chengduInfo.iconRes = R.drawable.ic_activity_contact_us_chengdu;
        contacts.add(chengduInfo);

        return contacts;
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(mActivity);
        titleBar.setTitle("联系我们");
        titleBar.alignTitleLeft();
    }

    /**
     * Relies on ListDataAdapter for mInflater and for getItem, which returns the entry added at
     * that position.
     */
    private class ContactAdapter extends ListDataAdapter<ContactInfo> {
        public ContactAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ContactViewHolder holder;
            // A recycled row reuses the holder from its tag, so findViewById runs only when a row
            // is first inflated.
            if (convertView == null) {
                // Inflated without a parent, so the item layout's root layout parameters are not
                // resolved against the ListView.
                convertView = mInflater.inflate(R.layout.view_contact_us_list_item, null);
                holder = new ContactViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ContactViewHolder) convertView.getTag();
            }
            ContactInfo info = getItem(position);
            holder.iconView.setImageResource(info.iconRes);
            holder.addressView.setText(info.address);
            holder.phoneView.setText(info.phone);
            return convertView;
        }
    }

    /**
     * Static, so a holder keeps no reference to the activity, only to the row's child views.
     */
    static class ContactViewHolder {
        public ImageView iconView;
        public TextView addressView;
        public TextView phoneView;

        public ContactViewHolder(View rootView) {
            iconView = (ImageView) rootView.findViewById(R.id.activity_contact_us_list_item_iv);
            addressView = (TextView) rootView.findViewById(R.id.activity_contact_us_list_item_address);
            phoneView = (TextView) rootView.findViewById(R.id.activity_contact_us_list_item_phone_number);
        }
    }

    /**
     * Plain value holder with no checks; iconRes must be a drawable resource id because getView
     * passes it to setImageResource.
     */
    private class ContactInfo {
        public String address;
        public String phone;
        public int iconRes;
    }
}
