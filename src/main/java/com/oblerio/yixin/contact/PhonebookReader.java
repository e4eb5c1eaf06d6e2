/*
 * Reads every device contact into a PhonebookRelation with its name, phone number and a contact
 * URI when the contact has a photo. The queries run synchronously and exceptions go to the caller,
 * which here is a background task holding the READ_CONTACTS grant.
 */
package com.oblerio.yixin.contact;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.oblerio.yixin.core.model.PhonebookRelation;

import java.util.ArrayList;

public class PhonebookReader {
	
	/**
	 * 读取手机联系人
	 */
	public static ArrayList<PhonebookRelation> readPhonebook(Context context) {
		// 得到ContentResolver对象
		ContentResolver cr = context.getContentResolver();
		// 通过ContentResolver对象获取联系人信息
		ArrayList<PhonebookRelation> contacts = new ArrayList<PhonebookRelation>();
		// One cursor covers every contact row. A second query per contact fetches its phone rows,
		// so the cost grows with the contact count.
		Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		while (cursor.moveToNext()) {
			PhonebookRelation contact = new PhonebookRelation();
			String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
			// 取得联系人名字
			int displayNameColumn = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
			String name = cursor.getString(displayNameColumn);
			contact.setPhonebookName(name);
			// 取得电话号码
			Cursor phone = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id, null, null);
			while (phone.moveToNext()) {
				// Each phone row of this contact goes to setMobile with dashes and spaces removed,
				// for example "12-34 56" becomes "123456".
				contact.setMobile(phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replace("-", "").replace(" ", ""));
			}
			
			long contactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
			Uri contactUri = null;
			// A PHOTO_ID above zero marks a contact with a photo. The URI is built from the
			// contact _ID, not the photo ID, and stays null otherwise.
			if (contactId > 0) {
				// 有头像时,用联系人 ID 生成联系人 URI
				Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(id));
				contactUri = uri;
			}
			contact.setUri(contactUri);
			
			contacts.add(contact);
			phone.close();
		}
		cursor.close();
		return contacts;
	}

}
