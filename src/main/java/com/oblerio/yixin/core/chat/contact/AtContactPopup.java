/*
 * Shows a full-screen pop-up listing channel members so one can be picked for an @ mention. The
 * constructor inflates the views and fetches member info for the channelId in the launching
 * intent, then hands the result to setContacts. setContacts drops the signed-in account, gives
 * each user a pinyin-based sort letter, sorts the list and fills both the adapter and the
 * allContacts copy. The search box rebuilds the adapter from allContacts on every edit. The side
 * letter bar jumps to the first row of a letter through the adapter's section lookup, and row
 * headers are drawn only on the first row of each letter.
 */
package com.oblerio.yixin.core.chat.contact;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.component.FilterBar;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.model.ContactPinyinComparator;
import com.oblerio.yixin.core.model.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pop-up list view for contact selection during @ function.
 */
public class AtContactPopup {

    /**
     * Holds the rows currently shown; after a search these are only the matching subset of
     * allContacts.
     */
    private AtContactAdapter adapter;

    private Activity activity;
    private LayoutInflater inflater;
    private View popupView;
    private PopupWindow popupWindow;
    private ListView contactList;
    private FilterBar filterBar;

    private TextView filterDialog;
    private EditText searchInput;

    /**
     * Unfiltered, sorted member list, kept so that clearing the search box can restore every row.
     */
    private List<UserInfo> allContacts = new ArrayList<UserInfo>();

    public AtContactPopup(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        initViews();
    }

    /**
     * Initialize views
     */
    private void initViews() {
        // View of the popup window
        popupView = inflater.inflate(R.layout.view_chat_window_at_function_popup_window, null, false);

        // The window fills the screen and is focusable, so the search field inside it can take
        // keyboard input.
        popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);

        // List of channel members
        contactList = (ListView) findView(R.id.at_function_contact_list_view);
        // Special accounts get an extra header row, which shifts every list position by one; the
        // letter bar handler accounts for that shift.
        if (ChatMessageUtils.isSpecialAccount(activity)) {
            contactList.addHeaderView(createHeaderView(), null, true);
        }

        adapter = new AtContactAdapter(activity);
        contactList.setAdapter(adapter);

        // The adapter is created before these steps because the filter bar callback and
        // setContacts both use it.
        initFilterBar();
        bindSearch();
        loadChannelMembers();
    }

    private void bindSearch() {
        searchInput = (EditText) findView(R.id.activity_chat_room_all_members_et);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // An empty query restores the full list. Any other text keeps only users whose
                // name contains it as an exact, case-sensitive substring, so "Li" matches "Li Lei"
                // but not "li".
                if (TextUtils.isEmpty(charSequence)) {
                    adapter.clear();
                    adapter.addAll(allContacts);
                } else {
                    List<UserInfo> filteredContacts = filterContacts(charSequence.toString());
                    adapter.clear();
                    adapter.addAll(filteredContacts);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Filter all contacts according to given key words
     */
    private List<UserInfo> filterContacts(String key) {
        List<UserInfo> result = new ArrayList<UserInfo>();
        // Returns an empty list when nothing is loaded yet; users with a null name never match.
        if (allContacts == null || allContacts.isEmpty())
            return result;
        for (UserInfo u : allContacts) {
            if (u.getUserName() != null && u.getUserName().contains(key)) {
                result.add(u);
            }
        }
        return result;
    }

    /**
     * Inflate header view of contact list view
     */
    private View createHeaderView() {
        View header = inflater.inflate(R.layout.view_chat_window_at_function_list_header, null, false);
        return header;
    }

    /**
     * Load members of current channel
     */
    private void loadChannelMembers() {
        // With no channelId extra, or a channel with no members, nothing is fetched, so the list
        // stays empty and the letter bar stays invisible.
        String channelId = activity.getIntent().getStringExtra("channelId");
        if (TextUtils.isEmpty(channelId))
            return;

        List<String> of = BusinessLogic.getChatRoom(channelId).getUserAccountList(activity);

        if (of == null || of.isEmpty())
            return;

        String[] userIdArray = of.toArray(new String[0]);

        // Fetch the user info of all the members
        final LoadingDialog loading = LoadingDialog.create(activity, "正在加载用户信息...");
        loading.show();
        BusinessLogic.fetchUserInfos(userIdArray, false, new ResultCallback() {

            @Override
            public void onSuccess(Object data) {
                // The result is cast unchecked to a list of UserInfo before it reaches
                // setContacts.
                onUsersLoaded((List<UserInfo>) data);
            }

            public void onUsersLoaded(List<UserInfo> dataList) {
                loading.dismiss();
                setContacts(dataList);
            }

            @Override
            public void onFail(final int code, final String err) {
                loading.dismiss();
                ToastUtils.showBottom(activity, err + "");
            }
        });
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public void show() {
        View rootView = activity.getWindow().getDecorView();
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        // Dims everything behind the list with black at alpha 0x60 out of 0xFF. The full-size
        // window is anchored at the origin of the activity's decor view.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(0x60, 0x00, 0x00, 0x00)));
        popupWindow.showAtLocation(rootView, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Get view by given id from popup view
     */
    private View findView(int viewResId) {
        return popupView.findViewById(viewResId);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        // Positions passed to the listener include the header row when one was added.
        contactList.setOnItemClickListener(listener);
    }

    /**
     * Initialize the filter bar
     */
    private void initFilterBar() {
        filterBar = (FilterBar) findView(R.id.common_contact_filter_bar);
        filterDialog = (TextView) findView(R.id.common_contact_filter_dialog);
        filterBar.setTextView(filterDialog);
        // Stays hidden until setContacts has letters to show.
        filterBar.setVisibility(View.INVISIBLE);
        filterBar.setOnTouchingLetterChangedListener(new FilterBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String letter) {
                if (adapter == null)
                    return;
                // Finds the first adapter row whose sort letter matches the touched letter's first
                // character. With a header, the ListView position is one higher, so adapter row 3
                // becomes selection 4. A letter with no rows (-1) leaves the selection unchanged.
                int index = adapter.getPositionForSection(letter.charAt(0));
                if (index != -1) {
                    if (contactList.getHeaderViewsCount() > 0) {
                        contactList.setSelection(index + 1);
                    } else {
                        contactList.setSelection(index);
                    }
                }
            }
        });
    }

    public void setContacts(List<UserInfo> contacts) {
        // allContacts is cleared first, so a null or empty input leaves the search with nothing to
        // restore.
        allContacts.clear();

        if (contacts == null || contacts.isEmpty()) {
            return;
        }

        if (contacts.isEmpty())
            return;

        // Removes the signed-in account from the caller's own list, so that same list object is
        // what gets sorted and shown.
        Iterator<UserInfo> iterator = contacts.iterator();
        while (iterator.hasNext()) {
            UserInfo u = iterator.next();
            if (u != null) {
                // Remove myself from @ list
                if (u.getAccountId().equals(SessionStore.getAccountId(activity))) {
                    iterator.remove();
                }
            }
        }

        // Sort letters must be set before sorting, since ContactPinyinComparator orders users by
        // them.
        assignSortLetters(contacts);
        Collections.sort(contacts, new ContactPinyinComparator());
        adapter.addAll(contacts);
        adapter.notifyDataSetChanged();
        allContacts.addAll(contacts);

        // Collects each distinct first sort letter in list order, so rows lettered A, A, C give
        // the bar A and C.
        List<String> indexs = new ArrayList<String>();
        for (UserInfo m : contacts) {
            if (m != null && !TextUtils.isEmpty(m.getSortLetters())) {
                String n = m.getSortLetters().substring(0, 1);
                if (!indexs.contains(n)) {
                    indexs.add(n);
                }
            }
        }

        filterBar.setVisibility(View.VISIBLE);
        filterBar.setLetters(indexs);
    }

    /**
     * Prepare sort letter of each user
     */
    private void assignSortLetters(List<UserInfo> contacts) {
        // Users with an empty name keep whatever sort letter they already had. A name whose
        // conversion fails, or whose first character is not A–Z after upper-casing, gets "#"; for
        // example "007" gets "#". Only A–Z names also get the converted text as their sort full
        // name.
        for (int i = 0; i < contacts.size(); i++) {
            UserInfo user = contacts.get(i);
            String fullName = user.getUserName();
            if (!TextUtils.isEmpty(fullName)) {
                String pinyinInit = toPinyinInitials(fullName);
                if (TextUtils.isEmpty(pinyinInit)) {
                    user.setSortLetters("#");
                } else {
                    String letter = pinyinInit.substring(0, 1).toUpperCase();
                    // Check the sort letter
                    if (letter.matches("[A-Z]")) {
                        user.setSortLetters(letter);
                        user.setSortFullName(pinyinInit);
                    } else {
                        user.setSortLetters("#");
                    }
                }
            }
        }
    }

    /**
     * Convert a name to comma-separated pinyin, keeping runs of printable ASCII upper-cased
     * @param chineseCharacters to be read
     * @return the converted text, or null if the output format is rejected
     */
    private String toPinyinInitials(String chineseCharacters) {
        // Each printable ASCII character (codes 32 to 126) is buffered and emitted in one
        // upper-cased run. Any other character first flushes that run, then is converted with
        // pinyin4j, keeping only its first reading in upper case with a tone number. Characters
        // with no reading add nothing. For example, "张a": '张' becomes ZHANG1 plus a comma because
        // it is not last, then 'a' is buffered and flushed after the loop, giving "ZHANG1,A".
        char[] input = chineseCharacters.toCharArray();
        net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat output = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();
        output.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.UPPERCASE);
        output.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITH_TONE_NUMBER);
        output.setVCharType(net.sourceforge.pinyin4j.format.HanyuPinyinVCharType.WITH_V);
        try {
            StringBuilder str = new StringBuilder();
            List<Character> nonPinyinChars = new ArrayList<Character>();
            String[] t1 = null;
            for (int i = 0; i < input.length; i++) {
                if ((int)input[i] > 31 && (int)input[i] < 127) { // printable ascii
                    nonPinyinChars.add(input[i]);
                    continue;
                } else {
                    if (!nonPinyinChars.isEmpty()) {
                        str.append(new String(charListToArray(nonPinyinChars)).toUpperCase());
                        if (i != input.length -1)
                            str.append(",");
                        nonPinyinChars.clear();
                    }
                }
                t1 = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(input[i], output);
                if (t1 != null && t1.length > 0) {
                    str.append(t1[0]);
                    if (i != input.length -1)
                        str.append(",");
                }
            }
            if (!nonPinyinChars.isEmpty()) {
                str.append(new String(charListToArray(nonPinyinChars)).toUpperCase());
            }
            return str.toString();
        } catch (BadHanyuPinyinOutputFormatCombination e1) {
            e1.printStackTrace();
        }
        return null;
    }

    private char[] charListToArray(List<Character> list) {
        // Returns null for an empty list; both callers pass it only a non-empty buffer.
        if (list == null || list.isEmpty())
            return null;
        char[] output = new char[list.size()];
        for (int i = 0; i < list.size(); i++) {
            output[i] = list.get(i);
        }
        return output;
    }

    public List<UserInfo> getContacts() {
        // Callers get the rows currently displayed, not allContacts.
        return adapter.getData();
    }

    public class AtContactAdapter extends ListDataAdapter<UserInfo> implements SectionIndexer {

        public AtContactAdapter(Context mContext) {
            super(mContext);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = mInflater.inflate(R.layout.view_chat_window_at_function_list_item, null);
            }
            // Sets the row view's id to its adapter position. updateSortHeader relies on this to
            // find the row above through contactList.findViewById.
            view.setId(i);
            ContactViewHolder holder = getHolder(view);
            UserInfo user = (UserInfo) getItem(i);
            holder.bind(user);
            return view;
        }

        private ContactViewHolder getHolder(View view) {
            // Reuses the holder stored in the view's tag, creating and storing one the first time
            // the view is bound.
            ContactViewHolder holder = (ContactViewHolder) view.getTag();
            if (holder == null) {
                holder = new ContactViewHolder(view);
                view.setTag(holder);
            }

            return holder;
        }

        @Override
        public int getPositionForSection(int i) {
            // Linear scan comparing each row's upper-cased first sort character with the section
            // value, which is a character code such as 'B' (66). Rows without a sort letter are
            // skipped, and -1 means no row has that letter.
            for (int j = 0; j < getCount(); j++) {
                UserInfo u = getData().get(j);
                String sortLetter = u.getSortLetters();
                if (sortLetter != null) {
                    char firstChar = sortLetter.toUpperCase().charAt(0);
                    if (firstChar == i) {
                        return j;
                    }
                }
            }
            return -1;
        }


        @Override
        public int getSectionForPosition(int i) {
            // A section is the character code of the row's first sort letter, so a row lettered
            // "C" is in section 67.
            return ((UserInfo) getItem(i)).getSortLetters().charAt(0);
        }

        @Override
        public Object[] getSections() {
            return null;
        }


        public class ContactViewHolder {

            private TextView nameText;
            private TextView letterText;
            private View divider1;
            private View divider2;
            private View divider3;

            public ContactViewHolder(View item) {
                nameText = (TextView) item.findViewById(R.id.activity_contact_item_friend_name);
                letterText = (TextView) item.findViewById(R.id.activity_contact_item_sort_letter);
                divider1 = item.findViewById(R.id.activity_contact_item_divider1);
                divider2 = item.findViewById(R.id.activity_contact_item_divider2);
                divider3 = item.findViewById(R.id.activity_contact_item_divider3);
            }

            public void bind(UserInfo user) {
                nameText.setText(user.getUserName());
                updateSortHeader(user);
            }

            private void updateSortHeader(UserInfo user) {
                if (TextUtils.isEmpty(user.getSortLetters()))
                    return;
                // Finds this user's position by account id and shows the letter header only when
                // that position is the first row with the same letter. In that case it also hides
                // divider3 of the row just above, if that view is currently attached. Other rows
                // hide the header, divider1 and divider2 but keep divider3.
                char sort = user.getSortLetters().charAt(0);
                int position = -1;
                List<UserInfo> users = adapter.getData();
                for (int i = 0; i < users.size(); i++) {
                    UserInfo u = users.get(i);
                    if (!TextUtils.isEmpty(u.getAccountId())) {
                        if (u.getAccountId().equals(user.getAccountId())) {
                            position = i;
                        }
                    }
                }
                if (position == getPositionForSection(sort)) {
                    ((ViewGroup)letterText.getParent()).setVisibility(View.VISIBLE);
                    letterText.setText(user.getSortLetters());
                    divider1.setVisibility(View.VISIBLE);
                    divider2.setVisibility(View.VISIBLE);
                    divider3.setVisibility(View.VISIBLE);
                    View pv = contactList.findViewById(position - 1);
                    if (pv != null) {
                        getHolder(pv).divider3.setVisibility(View.GONE);
                    }
                } else {
                    ((ViewGroup)letterText.getParent()).setVisibility(View.GONE);
                    divider1.setVisibility(View.GONE);
                    divider2.setVisibility(View.GONE);
                    divider3.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
