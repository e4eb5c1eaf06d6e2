/*
 * Searches users by a typed keyword and shows the matches in a paged list, then either opens a
 * match's detail screen or returns it to the calling screen. A search starts from the keyboard's
 * search key, from the search icon, or automatically whenever the text becomes a valid phone
 * number; each path goes through searchUsers, which records the keyword and asks BusinessLogic for
 * one page at the given offset. The result handler shares the offset field with the load-more
 * listener: a zero offset marks a fresh search, so old rows are dropped and the tip layouts are
 * chosen, while each non-empty page advances offset by its size. After a page lands,
 * loadUserDetails fetches detail records into a cache that the adapter reads to fill in gender and
 * age.
 */
package com.oblerio.yixin.clinic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.RefreshableListView;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.AsyncListAdapter;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.UserDetailInfo;
import com.oblerio.yixin.core.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchPatientByNamePhoneActivity extends SlideAnimActivity implements View.OnClickListener,
    AdapterView.OnItemClickListener {
  private EditText searchEditText;//查询关键字输入框

  private ImageView cleanKeywordButton;
  private ImageView searchButton;
  private LinearLayout searchResultTips;
  private TextView searchResultTipsText;
  private RefreshableListView resultListView;
  private RelativeLayout backButton;
  /**
   * Last query sent to searchUsers; load-more repeats it, and the empty-result branch tests it for
   * a phone number.
   */
  private String keyword = "";//关键字
  private RelativeLayout inviteAddPatientLayout;//邀请加入该医生的病人图层
  private TextView phoneNumText;//提示后手机号码文本
  private TextView inviteAndAddPatientText;//去邀请并且添加病人文本
  private PatientSearchAdapter adapter;//结果列表adatper
  private LoadingDialog loadingDialog; //等待中
  private LinearLayout noResultLayout; //没有结果提示
  /**
   * Read once from the "is_from_createConsultTrace" extra; when set, no invite option is offered
   * and a tapped row is returned to the caller.
   */
  private boolean isFromCreateConsultTrace;//是否来自创建咨询
  // 每页数量
  private int pageSize = 10;
  // 偏移量
  private int offset = 0;

  /** 用户详情信息 **/
  private Map<String, UserDetailInfo> userDetailCache = new HashMap<String, UserDetailInfo>();
  
  /**
   * Fires on every edit, so each time the text becomes a valid phone number a fresh first-page
   * search runs without the search key. Clearing the field also fires it, but empty text starts
   * nothing. It does not clear the adapter itself; handleSearchResult does that because offset is
   * reset to 0.
   */
  private TextWatcher searchTextWatcher = new TextWatcher () {

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      //当是手机号码时自动搜用戶
      if(!TextUtils.isEmpty(searchEditText.getText().toString()) &&
          CommonUtils.isValidPhoneNumber(searchEditText.getText().toString())) {
   // 展示之前，清空一些东西
      loadingDialog.show();
      offset = 0;
      searchUsers(searchEditText.getText().toString(), offset);
      }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      
    }

    @Override
    public void afterTextChanged(Editable s) {
      
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_search_patient_by_namephone);
    initViews();
  }

  private void initViews() {
    initListView();

    if (getIntent() != null) {
      isFromCreateConsultTrace = getIntent().getBooleanExtra("is_from_createConsultTrace", false);
    }
    cleanKeywordButton = (ImageView) this.findViewById(R.id.iv_icon_clean_keyword);
    searchButton = (ImageView) this.findViewById(R.id.iv_icon_search);
    searchResultTips = (LinearLayout) this.findViewById(R.id.ll_search_result_tips);
    searchResultTipsText = (TextView) this.findViewById(R.id.tv_search_result_tips);
    noResultLayout = (LinearLayout) findViewById(R.id.iv_no_result);
    backButton = (RelativeLayout) findViewById(R.id.rl_back_btn);
    inviteAddPatientLayout = (RelativeLayout) findViewById(R.id.rl_invite_add_patient);
    phoneNumText = (TextView) findViewById(R.id.tv_phonenum);
    inviteAndAddPatientText = (TextView) findViewById(R.id.tv_invite_and_add_patient);

    cleanKeywordButton.setOnClickListener(this);
    searchButton.setOnClickListener(this);

    backButton.setOnClickListener(this);
    inviteAndAddPatientText.setOnClickListener(this);
    
    loadingDialog = LoadingDialog.create(mActivity);
    loadingDialog.setCancelable(true);
    
    // Pull-to-refresh only ends the refresh animation and does not re-query; only loading more
    // fetches data.
    resultListView.setOnRefreshListener(new RefreshableListView.RefreshListener() {
      @Override
      public void onRefresh() {
        resultListView.stopRefresh();
      }

      @Override
      public void onLoading() {
        resultListView.startLoading();
        // Continues from offset, which counts the items already added. The query is the one last
        // searched.
        searchUsers(keyword, offset);
      }

      @Override
      public void onCancel() {
      }
    });
    searchEditText =  (EditText) this.findViewById(R.id.et_search_text);
    searchEditText.addTextChangedListener(searchTextWatcher);
    
    searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Every editor action returns true, so all of them are consumed, including the
        // empty-keyword case after the toast.
        if(actionId == EditorInfo.IME_ACTION_SEARCH) {
          // 展示之前，清空一些东西
          offset = 0;
          // Old rows are removed before the keyword is checked, so an empty search also leaves an
          // empty list.
          adapter.clear();
          keyword = searchEditText.getText().toString();
          if (keyword == null || "".equals(keyword)) {
            ToastUtils.showBottom(mActivity, "关键字不能为空");
            return true;
          }
          CommonUtils.hideKeyboard(v);
          loadingDialog.show();
          searchUsers(keyword, offset);
        }
        return true;
      }
    });
  }

  private void initListView() {
    resultListView = (RefreshableListView) findViewById(R.id.list_view_search_patient_result);
    resultListView.setRefreshMode(1);
    resultListView.setLoadMoreThreshold(0); 
    adapter = new PatientSearchAdapter(mActivity, resultListView);
    resultListView.setAdapter(adapter);
    resultListView.setOnItemClickListener(this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.iv_icon_clean_keyword:
      // 清除关键字
      searchEditText.setText("");
      break;
    case R.id.iv_icon_search:
      if (TextUtils.isEmpty(searchEditText.getEditableText().toString())) {
        ToastUtils.showBottom(mActivity, "关键字不能为空");
        return;
      }
      CommonUtils.hideKeyboard(v);
      loadingDialog.show();
      // Resetting offset makes the result handler treat the reply as a first page and replace the
      // list.
      offset = 0;
      searchUsers(searchEditText.getEditableText().toString(), offset);
      break;
    case R.id.rl_back_btn:
      this.finish();
      break;
    case R.id.tv_invite_and_add_patient:
      Intent intent = new Intent(mActivity, AddPatientActivity.class);
      // phoneNumText holds the keyword only after a phone-number search found nobody, which is the
      // only time this row is shown.
      intent.putExtra("patient_phonenum", phoneNumText.getText().toString());
      startActivity(intent);
      break;
    }
  }

  /**
   * 搜索用户
   * @param keyword
   */
  private void searchUsers(final String keyword, final int offset) {
    // The parameters shadow the fields: the keyword field is updated here, while the callback
    // reads the offset field when the reply arrives, not the value passed in.
    SearchPatientByNamePhoneActivity.this.keyword = keyword;
    BusinessLogic.fetchUserListPage(keyword, AccountType.USER.ordinal(), offset, pageSize,
        new ResultCallback() {
      @Override
      public void onSuccess(final Object data) {
        handleSearchResult((List<UserInfo>) data);
      }
      @Override
      public void onFail(int code, final String message) {
        mActivity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            resultListView.finishLoading(false);
            loadingDialog.dismiss();
            ToastUtils.showBottom(mActivity, message);
          }
        });
      }

      
      /**
       * 处理查询结果
       * @param list
       */
      public void handleSearchResult(final List<UserInfo> list) {
        // All view changes are posted with runOnUiThread, whichever thread delivers the callback.
        mActivity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            resultListView.finishLoading(false);
            loadingDialog.dismiss();
            if (list == null || list.isEmpty()) {
              // Empty pages matter only for a fresh search; at a later offset the list is left
              // unchanged and only loading stops.
              if (SearchPatientByNamePhoneActivity.this.offset == 0) {
                adapter.clear();
                
                // A phone number that matched nobody offers an invitation unless the screen was
                // opened for a consultation, in which case only the plain no-result layout shows.
                if (CommonUtils.isValidPhoneNumber(keyword)) {//如果输入的手机号码
                  noResultLayout.setVisibility(View.GONE);
                  if (!isFromCreateConsultTrace) {
                    searchResultTipsText.setText("用户不存在，可以邀请Ta加入示例健康。");
                    searchResultTips.setVisibility(View.VISIBLE);
                    inviteAddPatientLayout.setVisibility(View.VISIBLE);
                    phoneNumText.setText(keyword);
                  } else {
                    searchResultTips.setVisibility(View.GONE);
                    inviteAddPatientLayout.setVisibility(View.GONE);
                    noResultLayout.setVisibility(View.VISIBLE);
                  }
                } else {
                  inviteAddPatientLayout.setVisibility(View.GONE);
                  noResultLayout.setVisibility(View.VISIBLE);//没有搜索结果时，没有数据情况下处理
                  if (!isFromCreateConsultTrace) {
                    searchResultTipsText.setText("没有搜到，试试用手机号搜索患者，还可以邀请哦。");
                    searchResultTips.setVisibility(View.VISIBLE);
                  } else {
                    searchResultTips.setVisibility(View.GONE);
                  }
                }
              }
            } else {
              if (list != null && list.size() > 0) {
                // The first page of a search replaces any earlier results and hides every tip
                // layout.
                if (SearchPatientByNamePhoneActivity.this.offset == 0) {
                  adapter.clear();
                  noResultLayout.setVisibility(View.GONE);//有搜索到结果，有数据的情况下处理
                  searchResultTips.setVisibility(View.GONE);
                  inviteAddPatientLayout.setVisibility(View.GONE);
                }
                adapter.addAll(list);
                loadUserDetails(list);
                // offset counts rows added so far, e.g. two full pages of 10 make it 20, which is
                // the offset the next load-more requests.
                SearchPatientByNamePhoneActivity.this.offset += list.size();
              } else {
                ToastUtils.showBottom(mActivity, "没有更多内容了");
              }
            }
          }
        });
      }
    });
  }

  /**
   * Collects each non-null user's account id once, in list order, then loads their detail records
   * in one call.
   */
  private void loadUserDetails(List<UserInfo> list) {
    List<String> ids = new ArrayList<String>();
    for (int i = 0; i < list.size(); i++) {
      UserInfo user = list.get(i);
      if (user != null && !ids.contains(user.getAccountId())) {
        ids.add(user.getAccountId());
      }
    }
    BusinessLogic.loadUserDetailInfos(ids.toArray(new String[0]), new ResultCallback() {
      
      @Override
      public void onSuccess(Object data) {
        @SuppressWarnings("unchecked")
        Map<String, UserDetailInfo> details = (Map<String, UserDetailInfo>) data;
        handleUserDetails(details);
      }

      private void handleUserDetails(Map<String, UserDetailInfo> details) {
        if (details != null) {
          // Details are merged into the cache, which is never cleared, so entries from earlier
          // searches remain; the refresh then redraws rows with gender and age.
          userDetailCache.putAll(details);
          adapter.notifyDataSetChanged();
        }
      }

      // A failed detail load is ignored; rows keep only name and avatar.
      @Override
      public void onFail(int code, String message) {
        
      }
    });
    
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onActionArrived(int actionId, String message) {
    super.onActionArrived(actionId, message);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Position 0 is the list header, so data rows start at 1 and map to adapter index position -
    // 1.
    if(position > 0) {
      UserInfo userInfo = null;
    userInfo = adapter.getData().get(position - 1);//减去列表头部

    if (getIntent() != null && getIntent().getBooleanExtra("is_from_createConsultTrace", false)) {
      // The selected UserInfo goes back in the launching Intent under "extra_data_patientinfo",
      // and the screen closes.
      setResult(Activity.RESULT_OK, getIntent().putExtra("extra_data_patientinfo", 
          userInfo));
      finish();
    } else {
      ActivityUtils.startFriendInfoDetailActivity(mActivity, userInfo.getAccountId(), userInfo
          .getAccountType(), 0);
    }
    }
  }

  private class PatientSearchAdapter extends AsyncListAdapter<UserInfo> {

    public PatientSearchAdapter(Context context, AbsListView listView) {
      super(context, listView);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      if (convertView == null) {
        convertView = LayoutInflater.from(mContext).inflate(
            R.layout.listview_item_search_patients_by_name_phone, null);
        holder = new ViewHolder(convertView);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      // Details come from the cache by account id and may still be missing while loadUserDetails
      // is pending.
      UserInfo info = getItem(position);
      UserDetailInfo detailInfo = userDetailCache.get(info.getAccountId());
      if (detailInfo != null) {
        if (!TextUtils.isEmpty(String.valueOf(detailInfo.getGender()))) {
          holder.genderText.setText(AppHelper.getGenderText(detailInfo.getGender()));
        }else{
          // Each branch sets the text explicitly because recycled rows would otherwise keep
          // another user's gender or age.
          holder.genderText.setText("");
        }
        if (!TextUtils.isEmpty(detailInfo.getBirthday())) {
          // The converted birthday string is shown as the age; an empty conversion clears the
          // field.
          String agestr = AppHelper.toTimestamp(detailInfo.getBirthday());
          if (!TextUtils.isEmpty(agestr)) {
            holder.ageText.setText(agestr);
          }else{
            holder.ageText.setText("");
          }
        }else{
          holder.ageText.setText("");
        }
      }else{
        // The name cleared here is set again just below from the UserInfo, which is always shown.
        holder.nameText.setText("");
        holder.genderText.setText("");
        holder.ageText.setText("");
      }
      holder.nameText.setText(info.getUserName());
      holder.avatarView.setImageURI(info.getImageUrl());
      return convertView;
    }

    /**
     * Holds the row's four subviews so they are looked up once per inflated row rather than on
     * every getView.
     */
    private class ViewHolder {
      SimpleDraweeView avatarView;
      TextView nameText;
      TextView genderText;
      TextView ageText;
      
      public ViewHolder(View v) {
        avatarView = (SimpleDraweeView) v.findViewById(R.id.iv_head_img);
        nameText = (TextView) v.findViewById(R.id.tv_name);
        genderText = (TextView) v.findViewById(R.id.tv_sex);
        ageText = (TextView) v.findViewById(R.id.tv_age);
      }
    }

  }

}
