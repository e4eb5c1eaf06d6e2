/*
 * Lets the user pick a country or region calling code from a list fetched through
 * BusinessLogic.fetchCountryCodes, filtered live by the search box. The fetched list is kept in
 * allCountries and is the source for every filter, so each keystroke rebuilds the shown list from
 * it. A tap stores the chosen code in CommonPreferences and returns both the code and a
 * code-plus-name string with RESULT_OK.
 */
package com.oblerio.yixin.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.pref.CommonPreferences;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.model.CountryCode;
import com.oblerio.yixin.login.view.LoginPhoneView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择国家
 */
public class CountryCodeSelectedActivity extends SlideAnimActivity{

    private EditText searchEditText;
    private CountryCodeList countryList;
    private LoadingDialog loadingDialog;
    /**
     * Null until the fetch succeeds. filteredCountries is a single buffer, cleared and refilled on
     * each keystroke.
     */
    private List<CountryCode> allCountries;
    private List<CountryCode> filteredCountries = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_code_selected);
        initTitleBar();

        loadingDialog = LoadingDialog.create(mActivity);
        loadingDialog.setCancelable(true);

        // 国家列表控件
        countryList = new CountryCodeList(mActivity);

        searchEditText = (EditText) findViewById(R.id.et_search_key);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing before the list arrives, or when it is empty, changes nothing.
                if (null != allCountries && !allCountries.isEmpty()) {

                    if (TextUtils.isEmpty(s)) {
                        //如果搜索框变为空，则显示所有条目
                        countryList.clearCountries();
                        countryList.addCountries(allCountries);
                    } else {

                        String searchKey = s.toString();
                        filteredCountries.clear();

                        // A case-sensitive substring match on name or code. For example, typing 86
                        // keeps every entry whose code contains 86 anywhere, not only one equal to
                        // it.
                        for (CountryCode country : allCountries) {
                            //如果搜索关键字出现在国家名称或国家区号中，则此国家就显示
                            if (country.getCountry().contains(searchKey) || country.getCode().contains(searchKey)) {
                                filteredCountries.add(country);
                            }
                        }
                        countryList.clearCountries();
                        countryList.addCountries(filteredCountries);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position refers to the list as currently shown, so after filtering it picks from
                // the filtered entries.
                CountryCode countryCode = countryList.getCountries().get(position);
                if (countryCode != null) {
                    String code = countryCode.getCode();
                    CommonPreferences.getInstance(mActivity).setSelectedCountryCode(code);
                    Intent intent = new Intent();
                    intent.putExtra(LoginPhoneView.SELECTED_COUNTRY_CODE_KEY, code);
                    // Code and name are joined with no separator, so a code followed by the name
                    // 中国 becomes one string with 中国 directly after the code.
                    intent.putExtra(LoginPhoneView.SELECTED_COUNTRY_CODE_AND_NAME_KEY, code + countryCode.getCountry());

                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });

        loadCountryCodes();
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle("选择国家/地区");
        titleBar.alignTitleLeft();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void loadCountryCodes() {
        // The dialog was made cancelable, so the user can dismiss it while the fetch runs.
        loadingDialog.show();
        BusinessLogic.fetchCountryCodes(new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                showCountryCodes((List<CountryCode>) object);
            }

            // Not an override; onSuccess casts the result to a list and hands it here.
            public void showCountryCodes(List<CountryCode> countryCodes) {
                loadingDialog.dismiss();

                if (countryCodes == null || countryCodes.isEmpty()) {
                    ToastUtils.showBottom(mActivity, "未获取到国家/地区，请重试");
                } else {
                    // The name 中国大陆 is shortened to 中国 before display, so both the list and the
                    // search work on the new name.
                    for (CountryCode country : countryCodes) {
                        if (country.getCountry().equals("中国大陆")) {
                            country.setCountry("中国");
                        }
                    }
                    countryList.addCountries(countryCodes);
                    // Set only after a non-empty result, which is what lets the search listener
                    // start filtering.
                    allCountries = countryCodes;
                }
            }

            @Override
            public void onFail(int returnCode, String returnMessage) {
                loadingDialog.dismiss();
                // An empty or null message from the server is replaced by a generic network
                // message.
                ToastUtils.showBottom(mActivity, TextUtils.isEmpty(returnMessage) ? "网络异常，请稍后再试" : returnMessage);
            }
        });
    }


}
