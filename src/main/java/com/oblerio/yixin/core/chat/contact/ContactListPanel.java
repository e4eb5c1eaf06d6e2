/*
 * Drives a contact list sorted by the first letter of each contact's pinyin name, with a header on
 * the first row of each letter and a touch letter bar that jumps to it. addContacts merges new
 * contacts, assigns sort letters through toPinyinInitials, sorts, refreshes the letter bar and
 * requests doctor details, which bindDoctorInfo later reads from the local store. selectedIds is
 * the shared selection state: checkbox rows, toggleSelection and addSelectedIds all read or change
 * it, as do ids preselected from the intent in a transmit flow. Views are looked up in parentView
 * when one is given, otherwise in the activity.
 */
package com.oblerio.yixin.core.chat.contact;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.component.AsyncListAdapter;
import com.oblerio.yixin.core.component.FilterBar;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.ChatRoomType;
import com.oblerio.yixin.core.model.ContactPinyinComparator;
import com.oblerio.yixin.core.model.DocDetailInfo;
import com.oblerio.yixin.core.model.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class ContactListPanel implements View.OnClickListener {
    private Activity activity;

    private View rootView;
    private ListView listView;
    private TextView filterDialogText;
    private View noResultView;
    private FilterBar filterBar;

    private ContactAdapter contactAdapter;
    private List<UserInfo> contacts = new ArrayList<UserInfo>();
    /**
     * Also set through setOnCheckedChangeListener; toggleChecked calls it after each row tap in
     * multi-select mode.
     */
    public ContactCheckedListener listener;
    /**
     * Account ids currently chosen. Being a list, containment checks are linear, and the list
     * itself does not reject duplicates.
     */
    private ArrayList<String> selectedIds = new ArrayList<String>();
    /**
     * Ids that are drawn with their selection state but cannot be toggled; addSelectedIds replaces
     * this list rather than merging into it.
     */
    private ArrayList<String> disabledIds = new ArrayList<String>();
    private boolean multiSelectMode = false;
    /**
     * When non-null, every view lookup goes through it instead of the activity.
     */
    private View parentView;

    public ContactListPanel(Activity activity) {
        this.activity = activity;
        initViews();
    }
    
    public ContactListPanel(Activity activity, View parentView) {
        this.activity = activity;
        this.parentView = parentView;
        initViews();
    }

    private View findView(int viewId) {
        if(parentView != null)
            return this.parentView.findViewById(viewId);
        return activity.findViewById(viewId);
    }

    /**
     * contacts is replaced by the list returned from the adapter's getData(), so addContacts sorts
     * and extends the list obtained from the adapter and then notifies it. In a transmit flow, the
     * ids the caller already chose are preloaded into selectedIds before any row is bound.
     */
    private void initViews() {
        rootView = findView(R.id.common_contact_list_view_root);
        listView = (ListView)findView(R.id.common_contact_list_view);

        contactAdapter = new ContactAdapter(activity, listView);
        contacts = contactAdapter.getData();
        listView.setAdapter(contactAdapter);
        noResultView = findView(R.id.iv_no_result);

        initFilterBar();
        
        if (isFromTransmit()) {
            List<String> list = readMultiSelectedIds();
            if (list != null)
                selectedIds.addAll(list);
        }
    }

    public void setRootVisibility(int visibility) {
        rootView.setVisibility(visibility);
    }

    public int getRootVisibility() {
        return rootView.getVisibility();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    /**
     * The bar starts INVISIBLE and becomes visible in addContacts. A touched letter maps to the
     * first row with that sort letter; -1 means no contact has that letter, so the list does not
     * move.
     */
    private void initFilterBar() {
        filterBar = (FilterBar)findView(R.id.common_contact_filter_bar);
        filterDialogText = (TextView)findView(R.id.common_contact_filter_dialog);
        filterBar.setTextView(filterDialogText);
        filterBar.setVisibility(View.INVISIBLE);
        filterBar.setOnTouchingLetterChangedListener(new FilterBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                if (contactAdapter != null) {
                    //该字母首次出现的位置
                    int position = contactAdapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        listView.setSelection(position);
                    }
                }
            }
        });
    }

    /**
     * Returns at once for null or empty input; otherwise the letter bar is rebuilt and shown even
     * when nothing new is added.
     */
    public void addContacts(List<UserInfo> contacts) {
        if (contacts == null || contacts.isEmpty()) return;

        List<UserInfo> newUsers = new ArrayList<UserInfo>();
        // Each incoming contact is compared by account id only against existing entries, not
        // against the rest of the incoming list, so two copies in one call are both added.
        // Example: existing A, B with incoming B, C adds only C.
        for (UserInfo userInfoA : contacts) {
            boolean exist = false;
            for (UserInfo userInfoB : this.contacts) {
                if (userInfoB.getAccountId().equals(userInfoA.getAccountId())) {
                    exist = true;
                    break;
                }
            }
            if (!exist)
                newUsers.add(userInfoA);
        }

        // Letters are assigned to every contact, not just the new ones, before the sort so that
        // ContactPinyinComparator sees them.
        if (!newUsers.isEmpty()) {
            this.contacts.addAll(newUsers);
            assignSortLetters(this.contacts);
            Collections.sort(this.contacts, new ContactPinyinComparator());
            contactAdapter.notifyDataSetChanged();
        }

        // Since the list is already sorted, collecting first sort letters in order of first
        // appearance gives the bar its letters in list order; rows A, A, B give A, B.
        List<String> listLetter = new ArrayList<String>();
        for (UserInfo userInfo : this.contacts) {
            if (userInfo != null) {
                String section = userInfo.getSortLetters().substring(0, 1);
                if (!listLetter.contains(section)) {
                    listLetter.add(section);
                }
            }
        }

        filterBar.setVisibility(View.VISIBLE);
        filterBar.setLetters(listLetter);
        List<String> list = new ArrayList<String>();
        // Details are requested for the doctor accounts among all contacts, not only the new ones.
        // On success the returned map is not used; the redraw lets bindDoctorInfo look each doctor
        // up again via getDocDetailInfoFromLocal. Failures are ignored, and rows keep whatever was
        // found locally.
        for (UserInfo userInfo : this.contacts) {
            if (AccountType.isDoctor(userInfo)) {
                list.add(userInfo.getAccountId());
            }
        }
        if (!list.isEmpty()) {
            BusinessLogic.fetchDocDetailInfos(list.toArray(new String[0]), new ResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    onDetailsLoaded((Map<String, DocDetailInfo>) data);
                }

                public void onDetailsLoaded(Map<String, DocDetailInfo> docMap) {
                    contactAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFail(int errorCode, String error) {
                }
            });
        }
    }

    /**
     * Only re-requests details and redraws; contacts are neither reloaded nor resorted.
     */
    public void refresh() {
        loadDoctorInfo();
    }

    /**
     * Unlike addContacts, this sends every contact's account id, doctor or not, and requests
     * nothing for an empty list.
     */
    public void loadDoctorInfo() {
        List<String> list = new ArrayList<String>();
        if (contacts != null && !contacts.isEmpty()) {
            for (UserInfo userInfo : contacts) {
                if (userInfo != null) {
                    list.add(userInfo.getAccountId());
                }
            }
            BusinessLogic.fetchDocDetailInfos(list.toArray(new String[0]), new ResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    onDetailsLoaded((Map<String, DocDetailInfo>) data);
                }

                public void onDetailsLoaded(Map<String, DocDetailInfo> docMap) {
                    contactAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFail(int errorCode, String error) {
                }
            });
        }
    }

    /**
     * Sets each contact's sort letter from its pinyin spelling. Contacts with an empty user name
     * are skipped and keep whatever sort letter they had. A null or empty conversion, or a first
     * character outside A to Z, gives "#" and no sort full name. Example: "tom" becomes "TOM", so
     * the letter is "T" and the full name "TOM"; "9a" becomes "9A" and gets "#".
     */
    private void assignSortLetters(List<UserInfo> contacts) {
        for (int i = 0; i < contacts.size(); i++) {
            UserInfo user = contacts.get(i);

            String userName = user.getUserName();
            if (TextUtils.isEmpty(userName)) {
                continue;
            }

            String name = toPinyinInitials(userName);
            if (TextUtils.isEmpty(name)) {
                user.setSortLetters("#");
                continue;
            }

            String firstLetter = name.substring(0, 1).toUpperCase();
            if (!firstLetter.matches("[A-Z]")) {
                user.setSortLetters("#");
                continue;
            }

            user.setSortLetters(firstLetter);
            user.setSortFullName(name);
        }
    }

    /**
     * Returns null for an empty list; toPinyinInitials calls it only when its buffer is non-empty.
     */
    private char[] toCharArray(List<Character> characters) {
        if (characters == null || characters.isEmpty()) {
            return null;
        }
        char[] result = new char[characters.size()];

        for (int i = 0; i < characters.size(); i++) {
            result[i] = characters.get(i);
        }

        return result;
    }

    /**
     * Returns full uppercase pinyin syllables with tone numbers, not just initials. Each run of
     * printable ASCII (codes 32 to 126) is kept as one uppercased word, every other character is
     * replaced by its first pinyin reading, and commas separate the parts. Characters the library
     * gives no reading for are dropped. Returns null if the library rejects the output format.
     */
    private String toPinyinInitials(String src) {
        net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat format = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();
        format.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITH_TONE_NUMBER);
        format.setVCharType(net.sourceforge.pinyin4j.format.HanyuPinyinVCharType.WITH_V);

        char[] cs = src.toCharArray();
        try {
            StringBuilder builder = new StringBuilder();
            List<Character> english = new ArrayList<Character>();
            for (int i = 0; i < cs.length; i++) {
                if (cs[i] > 31 && cs[i] < 127) {
                    english.add(cs[i]);
                } else {
                    // A non-ASCII character ends the pending ASCII run, which is flushed first.
                    // The comma after the run is skipped when this character is the last one, so
                    // "Li" followed by one final Chinese character joins with no comma.
                    if (!english.isEmpty()) {
                        String name = new String(toCharArray(english)).toUpperCase();
                        builder.append(name);

                        if (i != cs.length-1) {
                            builder.append(",");
                        }
                        english.clear();
                    }

                    String[] pinyin = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(cs[i], format);
                    // A dropped character adds nothing, but any comma already written after a
                    // preceding ASCII run stays.
                    if (pinyin == null || pinyin.length <= 0) {
                        continue;
                    }

                    // Index 0 takes the first reading of a character that has several
                    // pronunciations.
                    builder.append(pinyin[0]);

                    if (i != cs.length-1) {
                        builder.append(",");
                    }
                }
            }

            // A trailing ASCII run is appended with no comma after it.
            if (!english.isEmpty()) {
                String name = new String(toCharArray(english)).toUpperCase();
                builder.append(name);
            }

            return builder.toString();
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Sections are the character codes of sort letters, so getPositionForSection and
     * getSectionForPosition both work in char values. getSections returns null, so the indexer
     * offers no section labels.
     */
    public class ContactAdapter extends AsyncListAdapter<UserInfo> implements SectionIndexer {

        public ContactAdapter(Context context, AbsListView absView) {
            super(context, absView);
        }

        /**
         * Reuses the holder kept in the view's tag, or creates and stores one, so a recycled row
         * looks up its children only once.
         */
        private ViewHolder getViewHolder(View convertView) {
            Object object = convertView.getTag();
            if (object == null || !(object instanceof ViewHolder)) {
                object = new ViewHolder(convertView);
                convertView.setTag(object);
            }

            return (ViewHolder)object;
        }

        /**
         * Linear scan that returns the first row whose sort letter, uppercased, equals the
         * section, or -1 if none does. Rows without a sort letter are skipped.
         */
        @Override
        public int getPositionForSection(int section) {
            for (int i = 0, n = getCount(); i < n; i++) {
                UserInfo user = (UserInfo) getData().get(i);
                String sortString = user.getSortLetters();
                if (sortString != null) {
                    char firstChar = sortString.toUpperCase().charAt(0);
                    if (firstChar == section) {
                        return i;
                    }
                }
            }

            return -1;
        }

        @Override
        public int getSectionForPosition(int position) {
            UserInfo user = (UserInfo) getItem(position);
            return user.getSortLetters().charAt(0);
        }

        @Override
        public Object[] getSections() {
            return null;
        }

        /**
         * The position is stored as the row view's id so that bindSortHeader can find the attached
         * row above with findViewById(position - 1).
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.view_activity_contact_item, null);
            }

            convertView.setId(position);
            getViewHolder(convertView).bind((UserInfo) getItem(position));

            return convertView;
        }

        public class ViewHolder {
            private SimpleDraweeView headImage;
            private TextView nameText;
            private TextView sortLetterText;
            private TextView professionText;
            private TextView hospitalText;
            private CheckBox checkBox;
            private View itemRoot;
            private View divider1;
            private View divider2;
            private View divider3;
            private CheckBox multiCheckBox;

            public ViewHolder(View convertView) {
                itemRoot = convertView.findViewById(R.id.activity_create_group_chat_item_item_root);
                headImage = (SimpleDraweeView)convertView.findViewById(R.id.activity_contact_item_head_image);
                nameText = (TextView)convertView.findViewById(R.id.activity_contact_item_friend_name);
                sortLetterText = (TextView)convertView.findViewById(R.id.activity_contact_item_sort_letter);
                professionText = (TextView)convertView.findViewById(R.id.activity_contact_item_friend_profession);
                hospitalText = (TextView)convertView.findViewById(R.id.activity_contact_item_friend_hospital);
                checkBox = (CheckBox)convertView.findViewById(R.id.activity_create_group_chat_item_checkbox);
                divider1 = convertView.findViewById(R.id.activity_contact_item_divider1);
                divider2 = convertView.findViewById(R.id.activity_contact_item_divider2);
                divider3 = convertView.findViewById(R.id.activity_contact_item_divider3);
                multiCheckBox = (CheckBox)convertView.findViewById(R.id.activity_create_group_chat_item_multi_checkbox);
            }

            /**
             * Fills every part of a row from the contact; runs on each getView, including for
             * recycled rows.
             */
            public void bind(final UserInfo user) {
                nameText.setText(user.getUserName());
                loadHeadImage(user);
                bindSortHeader(user);
                bindDoctorInfo(user);
                bindCheckBox(user);
                bindMultiCheck(user.getAccountId());
            }
            
            /**
             * The transmit-mode checkbox mirrors selectedIds and has no click handler here; it
             * changes only when rows are redrawn after selectedIds changes, as toggleSelection
             * does.
             */
            private void bindMultiCheck(final String id) {
                if (isFromTransmit()) {
                    multiCheckBox.setVisibility(View.VISIBLE);
                    boolean selected = selectedIds.contains(id);
                    multiCheckBox.setChecked(selected);
                } else
                    multiCheckBox.setVisibility(View.GONE);
            }

            /**
             * Requests the image at the head image dimension for both width and height.
             */
            public void loadHeadImage(UserInfo friend) {
                Resources res = activity.getResources();
                int headImageSize = res.getDimensionPixelSize(R.dimen.activity_contact_activity_head_image_width);

                FrescoImageLoader.loadUrl(friend.getImageUrl(), headImage, headImageSize, headImageSize);
            }

            /**
             * Hides both lines and clears the title first, so a recycled row shows no data from
             * another doctor; non-doctors and doctors without local details stay hidden. The
             * second line joins hospital and department with a space, e.g. "H D". With only a
             * hospital it is "H " with a trailing space, and with only a department it is "D".
             */
            private void bindDoctorInfo(UserInfo userInfo) {
                professionText.setText("");
                professionText.setVisibility(View.GONE);
                hospitalText.setVisibility(View.GONE);
                if (AccountType.isDoctor(userInfo)) {
                    DocDetailInfo docDetailInfo = BusinessLogic.getDocDetailInfoFromLocal(userInfo.getAccountId());
                    if (docDetailInfo != null) {
                        String professional = docDetailInfo.getProfressionalNameForDoc();
                        if (!TextUtils.isEmpty(professional)) {
                            professionText.setVisibility(View.VISIBLE);
                            professionText.setText(professional);
                        }
                        StringBuilder desc = new StringBuilder();
                        String hospital = docDetailInfo.getHospitalNameForDoc();
                        if (!TextUtils.isEmpty(hospital)) {
                            desc.append(hospital + " ");
                        }
                        String department = docDetailInfo.getDepartmentNameForDoc();
                        if (!TextUtils.isEmpty(department)) {
                            desc.append(department);
                        }
                        if (!TextUtils.isEmpty(desc.toString())) {
                            hospitalText.setVisibility(View.VISIBLE);
                            hospitalText.setText(desc.toString());
                        }
                    }
                }
            }

            /**
             * Flips the row checkbox and keeps selectedIds in step before reporting the new state
             * to the listener; checkSelectionLimit is not consulted here.
             */
            public void toggleChecked(UserInfo user) {
                checkBox.setChecked(!checkBox.isChecked());
                boolean selected = checkBox.isChecked();
                if (selected) {
                    selectedIds.add(user.getAccountId());
                } else {
                    selectedIds.remove(user.getAccountId());
                }
                if (listener != null) {
                    listener.onContactChecked(user, selected);
                }
            }

            /**
             * In multi-select mode the checkbox itself is not clickable, and a tap on the whole
             * row toggles it instead. Ids in disabledIds show their selectedIds state but cannot
             * be changed; addSelectedIds puts the same ids in both lists, so they appear checked
             * and locked. When disabledIds is null the checkbox shows its state, but no row click
             * handler is set.
             */
            private void bindCheckBox(final UserInfo user) {
                if (!multiSelectMode) {
                    checkBox.setVisibility(View.GONE);
                } else {
                    checkBox.setVisibility(View.VISIBLE);
                    checkBox.setClickable(false);
                    if (disabledIds != null) {
                        if (disabledIds.contains(user.getAccountId())) {
                            itemRoot.setClickable(false);
                            checkBox.setEnabled(false);
                            checkBox.setChecked(selectedIds.contains(user.getAccountId()));
                        } else {
                            itemRoot.setDuplicateParentStateEnabled(true);
                            checkBox.setEnabled(true);
                            boolean selected = selectedIds.contains(user.getAccountId());
                            checkBox.setChecked(selected);
                            itemRoot.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    toggleChecked(user);
                                }
                            });
                        }
                    } else {
                        checkBox.setEnabled(true);
                        boolean selected = selectedIds.contains(user.getAccountId());
                        checkBox.setChecked(selected);
                    }
                }
            }

            /**
             * Shows the letter header only on the first row of its letter. The row's index is
             * found by account id, with the last match winning, and compared with
             * getPositionForSection; letters A, A, B give headers on rows 0 and 2. A header row
             * also hides the bottom divider of the row above when that row is attached; for row 0
             * the lookup uses -1, which is View.NO_ID and finds nothing. With no sort letter, the
             * method returns without touching the header.
             */
            private void bindSortHeader(UserInfo user) {
                if (TextUtils.isEmpty(user.getSortLetters())) {
                    return;
                }

                char firstChar = user.getSortLetters().charAt(0);
                int position = -1;
                List<UserInfo> datas = contactAdapter.getData();
                for (int i = 0; i < datas.size(); i++) {
                    UserInfo friend = datas.get(i);
                    if (!TextUtils.isEmpty(friend.getAccountId()) && friend.getAccountId().equals(user.getAccountId())) {
                        position = i;
                    }
                }
                int section = getPositionForSection(firstChar);

                if (position == section) {
                    ((ViewGroup)sortLetterText.getParent()).setVisibility(View.VISIBLE);
                    sortLetterText.setText(user.getSortLetters());
                    divider1.setVisibility(View.VISIBLE);
                    divider2.setVisibility(View.VISIBLE);
                    divider3.setVisibility(View.VISIBLE);

                    int previous = position - 1;
                    View previousView = mListView.findViewById(previous);
                    if (previousView != null) {
                        ViewHolder viewHolder = getViewHolder(previousView);
                        viewHolder.divider3.setVisibility(View.GONE);
                    }
                } else {
                    ((ViewGroup)sortLetterText.getParent()).setVisibility(View.GONE);
                    divider1.setVisibility(View.GONE);
                    divider2.setVisibility(View.GONE);
                    divider3.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    public List<UserInfo> getContacts() {
        return contacts;
    }

    /**
     * Returns the live list, so callers both see and can change the panel's selection.
     */
    public ArrayList<String> getSelectedIds() {
        return selectedIds;
    }

    /**
     * The given ids become both locked and selected, and the list object itself is kept as
     * disabledIds. Ids already selected, for example from the transmit intent, are added a second
     * time.
     */
    public void addSelectedIds(ArrayList<String> ids) {
        disabledIds = ids;
        selectedIds.addAll(ids);
    }

    /**
     * bindCheckBox reads this flag when rows are bound, so the change affects rows drawn
     * afterwards.
     */
    public void setMultiSelectMode(boolean multiSelectMode) {
        this.multiSelectMode = multiSelectMode;
    }
    
    public void setOnCheckedChangeListener(ContactCheckedListener listener) {
        this.listener = listener;
    }

    /**
     * Both resource ids are applied as backgrounds, including viewText on the text view.
     */
    public void showNoResult(boolean show, int viewInt, int viewText) {
        if (show) {
            noResultView.setVisibility(View.VISIBLE);
            noResultView.findViewById(R.id.iv_no_result_image).setBackgroundResource(viewInt);
            noResultView.findViewById(R.id.iv_no_result_txt).setBackgroundResource(viewText);
        } else {
            noResultView.setVisibility(View.GONE);
        }
    }
    
    /**
     * The adapter is detached first because ListView before API 19 rejects addHeaderView once an
     * adapter is set. The filter bar is then moved down to the header's measured height minus
     * 24dp; measure(0, 0) measures with unspecified width and height.
     */
    public void addHeaderView(View view) {
        listView.setAdapter(null);
        listView.addHeaderView(view, null, false);
        listView.setAdapter(contactAdapter);
        
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)filterBar.getLayoutParams();
        if (lp != null) {
            view.measure(0, 0);
            lp.topMargin = view.getMeasuredHeight() - DensityUtils.dp2px(activity, 24.0F);
        }
        
        filterBar.setLayoutParams(lp);
    }
    
    public interface ContactCheckedListener {
        void onContactChecked(UserInfo user, boolean isSelected);
    }
    
    /**
     * True only when the intent carries isFromTransmitActivity set to true; a missing intent or
     * extra gives false.
     */
    protected boolean isFromTransmit() {
        return activity.getIntent() != null && activity.getIntent().getBooleanExtra("isFromTransmitActivity", false);
    }

    /**
     * Keeps only single-chat session ids from multiSelectedList, turns each into an account id
     * with getSessionSuffix and drops repeats. Returns null when the extra is missing or empty.
     * Other session kinds are counted later by checkSelectionLimit.
     */
    private List<String> readMultiSelectedIds() {
        ArrayList<String> ss = activity.getIntent().getStringArrayListExtra("multiSelectedList");
        if (ss == null || ss.isEmpty())
            return null;
        
        List<String> list = new ArrayList<String>();
        for (String id : ss) {
            if (ChatRoomType.isSingleChat(id)) {
                String accountId = ChatMessageUtils.getSessionSuffix(activity, id);
                if (!list.contains(accountId)) {
                    list.add(accountId);
                }
            }
        }
        
        return list;
    }
    
    /**
     * Adding is refused once the limit is reached, while removing is always allowed. The adapter
     * is redrawn afterwards so the checkboxes follow selectedIds.
     */
    public void toggleSelection(String id) {
        if (!selectedIds.contains(id)) {
            if (checkSelectionLimit())
                return;
        }
        if (selectedIds.contains(id))
            selectedIds.remove(id);
        else
            selectedIds.add(id);
        contactAdapter.notifyDataSetChanged();
    }
    
    /**
     * Counts the non-single-chat entries from the intent plus the current selectedIds. Single-chat
     * entries are left out because in a transmit flow initViews already copied them into
     * selectedIds as account ids. Example: 2 other entries and 3 single chats in the intent, with
     * those 3 plus 1 more selected, gives 2 + 4 = 6. The id about to be added is not yet counted.
     */
    private boolean checkSelectionLimit() {
        ArrayList<String> ss = activity.getIntent().getStringArrayListExtra("multiSelectedList");
        List<String> ids = new ArrayList<String>();
        if (ss != null && !ss.isEmpty()) {
            for (String id : ss) {
                if (!ChatRoomType.isSingleChat(id))
                    ids.add(id);
            }
        }
        ids.addAll(selectedIds);
        return ChatMessageUtils.isSelectionLimitReached(activity, ids.size());
    }
}
