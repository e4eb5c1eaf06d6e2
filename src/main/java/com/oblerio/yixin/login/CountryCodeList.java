/*
 * Builds a sectioned country picker from a ListView, its adapter and a letter FilterBar found in
 * the layout. addCountries appends entries, derives each entry's sort letter and pinyin name with
 * pinyin4j, sorts the list with CountryCodeComparator, notifies the adapter and passes the
 * distinct leading letters to the filter bar. Touching a letter on the bar scrolls the list to the
 * first row whose sort letter starts with that character, found through the adapter's
 * SectionIndexer methods. Each row's view holder shows the letter header and its dividers only on
 * the first row of its section.
 */
package com.oblerio.yixin.login;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.core.component.AsyncListAdapter;
import com.oblerio.yixin.core.component.FilterBar;
import com.oblerio.yixin.core.model.CountryCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class CountryCodeList implements View.OnClickListener {
    private Activity activity;
    private View parentView;
    private View rootView;
    private ListView listView;
    private View noResultView;
    private CountryCodeAdapter countryAdapter;
    private List<CountryCode> countryList = new ArrayList<CountryCode>();
    private TextView filterDialogText;
    private FilterBar filterBar;

    public CountryCodeList(Activity activity) {
        this.activity = activity;
        initListView();
    }

    /**
     * Searches parentView when one is set, and the activity's content otherwise.
     */
    private View findViewOf(int id) {
        return this.parentView != null ? this.parentView.findViewById(id) : activity.findViewById(id);
    }

    private void initListView() {
        this.rootView = findViewOf(R.id.common_country_list_view_root);
        this.listView = (ListView) findViewOf(R.id.common_country_list_view);
        countryAdapter = new CountryCodeAdapter(activity, listView);
        // countryList now refers to the list returned by the adapter's getData(); addCountries and
        // clearCountries work on this reference.
        countryList = countryAdapter.getData();
        listView.setAdapter(countryAdapter);

        noResultView = findViewOf(R.id.iv_no_result);
        initFilterBar();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        listView.setOnItemClickListener(onItemClickListener);
    }

    private void initFilterBar() {
        filterBar = (FilterBar) findViewOf(R.id.common_country_filter_bar);
        filterDialogText = (TextView) findViewOf(R.id.common_country_filter_dialog);
        filterBar.setTextView(filterDialogText);
        // The bar stays hidden until addCountries has letters to show.
        filterBar.setVisibility(View.INVISIBLE);

        filterBar.setOnTouchingLetterChangedListener(new FilterBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String letter) {
                if (countryAdapter != null) {
                    // The letter's first char is used as the section number, and
                    // getPositionForSection matches it against each entry's upper-cased first sort
                    // character. A result of -1 means no entry starts with it, so the list is not
                    // moved.
                    int position = countryAdapter.getPositionForSection(letter.charAt(0));
                    if (position != -1) {
                        listView.setSelection(position);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    public void addCountries(final List<CountryCode> countries) {
        // A null or empty argument returns at once, leaving the list, the adapter and the bar
        // untouched.
        if (countries == null || countries.isEmpty()) {
            return;
        }

        countryList.addAll(countries);
        // Sort letters are recomputed for the whole list, including entries added earlier, before
        // sorting.
        assignSortLetters(countryList);
        Collections.sort(countryList, new CountryCodeComparator());

        countryAdapter.notifyDataSetChanged();

        List<String> sections = new ArrayList<String>();
        for (CountryCode country : countryList) {
            if (country == null) {
                continue;
            }
            // Each distinct first character is collected once, in sorted list order, so the bar's
            // letters follow the list order.
            String section = country.getSortLetters().substring(0, 1);
            if (!sections.contains(section)) {
                sections.add(section);
            }
        }

        filterBar.setVisibility(View.VISIBLE);
        filterBar.setLetters(sections);
    }

    /**
     * An entry with an empty country name is skipped and keeps whatever sort letter it already
     * had. Otherwise a pinyin string that starts with A to Z gives that letter as the section and
     * is stored as the sort name; any other result, including null or empty, gives "#".
     */
    private void assignSortLetters(final List<CountryCode> list) {
        for (int i = 0; i < list.size(); i++) {
            CountryCode country = list.get(i);
            String name = country.getCountry();
            if (TextUtils.isEmpty(name)) {
                continue;
            }

            String nameInPinyin = toPinyinInitials(name);
            if (TextUtils.isEmpty(nameInPinyin)) {
                country.setSortLetters("#");
                continue;
            }

            // For example, "中国" converts to "ZHONG1,GUO2" and gets section "Z", while "USA" stays
            // "USA" and gets section "U".
            String section = nameInPinyin.substring(0, 1).toUpperCase();
            if (section.matches("[A-Z]")) {
                country.setSortLetters(section);
                country.setSortFullName(nameInPinyin);
                continue;
            }

            // 首字母不是 A - Z 的归入 #
            country.setSortLetters("#");
        }
    }

    /**
     * Returns null for an empty list; the callers in this class only pass non-empty lists.
     */
    private char[] charListToArray(List<Character> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        char[] array = new char[list.size()];
        for (int i = 0; i < list.size(); i++) {
            array[i] = list.get(i);
        }

        return array;
    }

    /**
     * Builds a comma-separated uppercase string. Each run of printable ASCII characters becomes
     * one field, and every other character is replaced by its first pinyin reading with a tone
     * number. Characters with no reading add nothing, and null is returned if pinyin4j rejects the
     * output format.
     */
    private String toPinyinInitials(String input) {
        net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat pinChoice = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();
        pinChoice.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.UPPERCASE);                //输出格式
        pinChoice.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITH_TONE_NUMBER);
        pinChoice.setVCharType(net.sourceforge.pinyin4j.format.HanyuPinyinVCharType.WITH_V);

        char[] cArr = input.toCharArray();
        try {
            StringBuilder result = new StringBuilder();
            List<Character> validInput = new ArrayList<Character>();

            for (int i = 0; i < cArr.length; i++) {
                // Codes 32 to 126 form the printable ASCII range, which is kept as literal text.
                if ((cArr[i] > 31) && (cArr[i] < 127)) {
                    validInput.add(cArr[i]);
                    continue;
                }

                // copy valid ASCII result
                if (!validInput.isEmpty()) {
                    result.append(new String(charListToArray(validInput)).toUpperCase());
                    // A comma is added only when the current character is not the last one; "A中"
                    // becomes "A," and then "A,ZHONG1".
                    if (i != cArr.length - 1) {
                        result.append(",");
                    }
                    validInput.clear();
                }

                String[] pinYinStr = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(cArr[i], pinChoice);
                if (pinYinStr != null && pinYinStr.length > 0) {
                    result.append(pinYinStr[0]);
                    if (i != cArr.length - 1) {
                        result.append(",");
                    }
                }
            }

            // A trailing ASCII run is flushed after the loop, without a comma.
            if (!validInput.isEmpty()) {
                result.append(new String(charListToArray(validInput)).toUpperCase());
            }

            return result.toString();
        } catch (BadHanyuPinyinOutputFormatCombination e1) {
            e1.printStackTrace();
        }

        return null;
    }

    public List<CountryCode> getCountries() {
        return countryList;
    }

    public void clearCountries() {
        // Both the list and the adapter are cleared only when the adapter exists.
        if (countryAdapter != null) {
            countryList.clear();
            countryAdapter.clear();
        }
    }

    /**
     * List adapter for the picker that also indexes sections by the first character of each
     * entry's sort letter.
     */
    public class CountryCodeAdapter extends
            AsyncListAdapter<CountryCode> implements
            SectionIndexer {

        public CountryCodeAdapter(Context context, AbsListView listView) {
            super(context, listView);
        }

        /**
         * Reuses the holder stored in the view's tag, or creates one and stores it there.
         */
        private CountryCodeViewHolder getViewHolder(View convertView) {
            Object tag = convertView.getTag();
            if (tag == null || !(tag instanceof CountryCodeViewHolder)) {
                tag = new CountryCodeViewHolder(convertView);
                convertView.setTag(tag);
            }
            return (CountryCodeViewHolder) tag;
        }

        /**
         * indexer interface
         */
        @Override
        public int getPositionForSection(int section) {
            // Scans linearly and returns the first index whose upper-cased first sort character
            // equals section as a char code. Entries with null sort letters are skipped, and -1 is
            // returned when nothing matches.
            final int count = getCount();
            for (int i = 0; i < count; i++) {
                String sortStr = getData().get(i).getSortLetters();
                if (sortStr == null) {
                    continue;
                }
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }

            return -1;
        }

        @Override
        public Object[] getSections() {
           return null;
        }

        @Override
        public int getSectionForPosition(int pos) {
            // The section number is the char code of the first sort letter, for example 'Z' gives
            // 90, which matches the keys used by getPositionForSection.
            return getItem(pos).getSortLetters().charAt(0);
        }

        /**
         * list view interface
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_view_item_selected_country_code, null);
            }
            // The view id is set to the row position, so updateSortLetter can find the previous
            // row with findViewById(position - 1).
            convertView.setId(position);
            getViewHolder(convertView).bind(getItem(position));
            return convertView;
        }

        public class CountryCodeViewHolder {
            private TextView countryNameView;
            private TextView sortLetterView;
            private View dividerView1;
            private View dividerView2;
            private View dividerView3;
            private TextView countryCodeView;

            public CountryCodeViewHolder(View convertView) {
                countryNameView = (TextView) convertView.findViewById(R.id.activity_country_code_item_country_name);
                countryCodeView = (TextView) convertView.findViewById(R.id.activity_country_code_item_country_code);
                sortLetterView = (TextView) convertView.findViewById(R.id.activity_country_code_item_sort_letter);
                dividerView1 = convertView.findViewById(R.id.activity_country_code_item_divider1);
                dividerView2 = convertView.findViewById(R.id.activity_country_code_item_divider2);
                dividerView3 = convertView.findViewById(R.id.activity_country_code_item_divider3);
            }

            public void bind(CountryCode country) {
                countryNameView.setText(country.getCountry());
                countryCodeView.setText(country.getCode());
                updateSortLetter(country);
            }

            /**
             * Shows the letter header and all three dividers only when this entry's row is the
             * first of its section; every other row shows only the third divider.
             */
            private void updateSortLetter(final CountryCode countryCode) {
                if (TextUtils.isEmpty(countryCode.getSortLetters())) {
                    return;
                }

                char firstChar = countryCode.getSortLetters().charAt(0);

                int position = -1;
                List data = countryAdapter.getData();
                // The item itself gives the position. If it is not found, the last item with an
                // equal code does.
                for (int i = 0 ; i < data.size() ; i++) {
                    CountryCode item = (CountryCode) data.get(i);
                    if (item == countryCode) {
                        position = i;
                        break;
                    }
                    String code = item.getCode();
                    if (!TextUtils.isEmpty(code) && code.equals(countryCode.getCode())) {
                        position = i;
                    }
                }

                // The header decision compares this entry's position with the first position of
                // its section, so it depends on the adapter data being sorted.
                int firstPosition = CountryCodeAdapter.this.getPositionForSection(firstChar);
                if (position == firstPosition) {
                    ((ViewGroup) sortLetterView.getParent()).setVisibility(View.VISIBLE);
                    sortLetterView.setText(countryCode.getSortLetters());
                    dividerView1.setVisibility(View.VISIBLE);
                    dividerView2.setVisibility(View.VISIBLE);
                    dividerView3.setVisibility(View.VISIBLE);

                    // If the row just above is currently in the list view, its third divider is
                    // hidden.
                    View preView = CountryCodeAdapter.this.mListView.findViewById(position - 1);
                    if (preView != null) {
                        CountryCodeViewHolder preHolder = getViewHolder(preView);
                        preHolder.dividerView3.setVisibility(View.GONE);
                    }
                } else {
                    ((ViewGroup) sortLetterView.getParent()).setVisibility(View.GONE);
                    dividerView1.setVisibility(View.GONE);
                    dividerView2.setVisibility(View.GONE);
                    dividerView3.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
