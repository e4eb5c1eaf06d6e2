/*
 * Lets the user search public numbers of one business type, read from the "busType" extra with
 * HEALTH_CLUB as the default, and then open or join them. A search clears the results and requests
 * the first page of 15. Reaching the end of the refreshable list requests the next page, starting
 * at the current result count, and each page is appended. For health clubs a recommendation list
 * loads at startup and stays visible until a search returns; each entry has a join button that
 * follows the number and returns to HomeActivity. Tapping a result opens the chat for an already
 * stored message-first number, and otherwise starts the detail flow in PublicNumberUtils.
 */
package com.oblerio.yixin.pn;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.HomeActivity;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.ChatWindowActivity;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.RefreshableListView;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.FinishActivityHelper;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.component.AsyncListAdapter;
import com.oblerio.yixin.core.model.PublicNumber;
import com.oblerio.yixin.core.publicnumber.PublicNumberManager;
import com.oblerio.yixin.core.pn.model.PublicNumberBusinessType;
import com.oblerio.yixin.core.pn.model.PublicNumberConcreteType;

import java.util.List;

/**
 * 搜索公众号界面，可直接根据关键字搜索公众号，并加入到公众号列表中
 */

public class SearchPublicNumberActivity extends SlideAnimActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
  private TextView tipsView;
  /**
   * Set from the intent before setupTitleBar and initViews, which both put its name into visible
   * text.
   */
  private PublicNumberBusinessType businessType;
  private EditText searchEditText;
  private ImageView searchIcon;
  private RefreshableListView listView;
  private LinearLayout emptyView;
  private LoadingDialog loadingDialog;
  private SearchResultAdapter resultAdapter;
  /**
   * Looked up only for HEALTH_CLUB and otherwise left null, which showSearchResults checks for.
   */
  private View recommendLayout;
  private ListView recommendListView;
  private RecommendAdapter recommendAdapter;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_search_public_number);
    loadingDialog = LoadingDialog.create(mActivity);
    loadingDialog.setCancelable(true);
    if (getIntent() != null) {
      // The raw int extra is mapped to the enum; a missing extra falls back to HEALTH_CLUB.
      int businessType = getIntent().getIntExtra("busType",PublicNumberBusinessType
          .HEALTH_CLUB.getValue());
      this.businessType = PublicNumberBusinessType.getPublicNumberBusType(businessType);
    }
    setupTitleBar();
    initViews();
    // initRecommendViews must run before loadRecommendations, because the callback uses the
    // adapter and layout it sets up.
    if (businessType == PublicNumberBusinessType.HEALTH_CLUB) {
      initRecommendViews();
      loadRecommendations();
    }
    new FinishActivityHelper(mActivity).register();
  }

  /**
   * 加载推荐的健康俱乐部
   */
  private void loadRecommendations() {
    // Failure is ignored, so the recommendation layout keeps whatever visibility it already had.
    BusinessLogic.getPublicNumbers(PublicNumberBusinessType.HEALTH_CLUB,new ResultCallback
        <List<PublicNumber>>() {
      @Override public void onSuccess(List<PublicNumber> result) {
        showRecommendations(result);
      }

      @Override public void onFail(int code, String message) {

      }
    });
  }

  /**
   * Adds every recommended number. A null or empty list hides the whole section instead.
   */
  private void showRecommendations(List<PublicNumber> result) {
    if (result != null && !result.isEmpty()) {
      recommendAdapter.addAll(result);
      recommendLayout.setVisibility(View.VISIBLE);
    } else {
      recommendLayout.setVisibility(View.GONE);
    }
  }

  private void setupTitleBar() {
    TitleBar titleBar = new TitleBar(this);
    // The title is the search string resource formatted with the business type name.
    String title = getString(R.string.public_number_search,businessType.getName());
    titleBar.setTitle(title);
    titleBar.alignTitleLeft();
  }

  /**
   * Pages by offset: startIndex is the number of results already held. The first call after
   * onSearch asks from 0, and after one full page the next load asks from 15, with a page size of
   * 15.
   */
  private void searchPublicNumbers() {
    int startIndex = resultAdapter.getData().size();
    // The keyword is read again from the edit text for each page, so editing the box between pages
    // changes what later pages match.
    BusinessLogic.fetchPublicNumbers(businessType,searchEditText.getText().toString(),startIndex,15,
        new ResultCallback<List<PublicNumber>>() {
      @Override public void onSuccess(List<PublicNumber> result) {
        showSearchResults(result);
      }

      // On failure the loading states close, and the empty view reflects whatever results are
      // already held.
      @Override public void onFail(int code, String message) {
        loadingDialog.dismiss();
        listView.finishLoading(true);
        updateEmptyView();
      }
    });
  }

  /**
   * 显示搜索的结果
   */
  private void showSearchResults(List<PublicNumber> result) {
    loadingDialog.dismiss();
    listView.finishLoading(true);
    // recommendLayout is null when the business type is not HEALTH_CLUB.
    if (recommendLayout != null) {
      recommendLayout.setVisibility(View.GONE);
    }
    listView.setVisibility(View.VISIBLE);
    // An empty page adds nothing, so a later load-more asks from the same offset again.
    if (result != null && !result.isEmpty()) {
      resultAdapter.addAll(result);
    }
    updateEmptyView();
  }

  /**
   * Shows the no-result view only when the adapter holds no results at all, not merely when the
   * last page was empty.
   */
  private void updateEmptyView() {
    if(resultAdapter.getData().isEmpty()) {
      emptyView.setVisibility(View.VISIBLE);
    } else {
      emptyView.setVisibility(View.GONE);
    }
  }


  private void initViews() {
    tipsView = (TextView)findViewById(R.id.activity_search_public_number_tips);
    tipsView.setText(getString(R.string.public_number_tips,businessType.getName()));
    searchEditText = (EditText)findViewById(R.id.et_search_text);
    searchEditText.setHint(getString(R.string.public_number_search,businessType.getName()));
    // Every editor action, whatever its id, starts a search; returning true consumes the event.
    searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        onSearch();
        return true;
      }
    });
    searchIcon = (ImageView)findViewById(R.id.iv_icon_search);
    searchIcon.setOnClickListener(this);
    emptyView = (LinearLayout) findViewById(R.id.iv_no_result);
    listView =
        (RefreshableListView) findViewById(R.id.activity_search_public_number_list_view);
    listView.setOnRefreshListener(new RefreshableListView.RefreshListener() {
      // Pull-to-refresh does no reload; it only ends the refresh state.
      @Override public void onRefresh() {
        listView.stopRefresh();
      }

      // Load-more at the end of the list fetches the next page without showing the loading dialog.
      @Override public void onLoading() {
        listView.startLoading();
        searchPublicNumbers();
      }

      @Override public void onCancel() {
      }
    });
    listView.setOnItemClickListener(this);
    resultAdapter = new SearchResultAdapter(mActivity,listView);
    listView.setAdapter(resultAdapter);
    listView.setRefreshMode(1);
    listView.setLoadMoreThreshold(1);
  }

  private void initRecommendViews() {
    TextView tipsView = (TextView)findViewById(R.id.view_recommend_tips);
    // Heading for the recommendation section: health clubs you may be interested in.
    tipsView.setText("您可能感兴趣的健康俱乐部");
    recommendLayout = findViewById(R.id.activity_search_public_number_recommend_layout);
    recommendListView = (ListView) findViewById(R.id.activity_search_public_number_recommend_list_view);
    recommendAdapter = new RecommendAdapter(mActivity,recommendListView);
    recommendListView.setAdapter(recommendAdapter);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
  }


  private class SearchResultAdapter extends AsyncListAdapter<PublicNumber> {

    public SearchResultAdapter(Context context, AbsListView listView) {
      super(context, listView);
    }

    class SearchResultViewHolder {

      private SimpleDraweeView headImage;
      private TextView nameView;
      private TextView descView;

      public SearchResultViewHolder(View convertView) {
        headImage = (SimpleDraweeView)convertView.findViewById(R.id.activity_search_public_number_item_head_image);
        nameView = (TextView) convertView.findViewById(R.id.activity_search_public_number_item_friend_name);
        descView = (TextView) convertView.findViewById(R.id.activity_search_public_number_item_desc);
      }

      /**
       * Chooses a placeholder icon by business type, uses the remote image URL when one is
       * present, and highlights the search keyword in the name.
       */
      public void bind(PublicNumber publicNumber) {
        Uri defaultIconUri = FrescoImageLoader.resourceToUri(R.drawable.ic_default_head_image);
        if (PublicNumberBusinessType.PUBLIC_ACCOUNT.getValue() == publicNumber.getBusType()) {
          defaultIconUri = FrescoImageLoader.resourceToUri(R.drawable.ic_default_landingpage_mainpage);
        }

        Uri imagUri = defaultIconUri;
        String imageUrl = publicNumber.getBasicInfo().getImageUrl();
        if (!TextUtils.isEmpty(imageUrl)) {
          imagUri = Uri.parse(imageUrl);
        }
        FrescoImageLoader.loadUrl(imagUri.toString(), headImage);
        String acctName = publicNumber.getBasicInfo().getAccountName();
        SpannableString span = new SpannableString(acctName);
        // Highlights only the first occurrence of the text now in the search box. For example, the
        // name "City Health Club" with keyword "Health" gives indexOf 5 and colors characters 5 to
        // 11. The keyword is read at bind time, not at search time.
        int keyword = acctName.indexOf(searchEditText.getText().toString());
        if( keyword != -1){
          span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yuge_blue)), keyword , searchEditText.getText().toString().length()+keyword, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        nameView.setText(span);
        // The description row collapses when the owner's management scope is empty.
        if (!TextUtils.isEmpty(publicNumber.getOwnerGenManageScope())) {
          descView.setText(publicNumber.getOwnerGenManageScope());
          descView.setVisibility(View.VISIBLE);
        } else {
          descView.setVisibility(View.GONE);
        }

      }
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        // Inflated without a parent; getHolder below attaches the holder.
        convertView = mInflater.inflate(R.layout.view_activity_search_public_number_item, null);
      }
      SearchResultViewHolder holder = getHolder(convertView);
      PublicNumber publicNumber = (PublicNumber) getItem(position);
      holder.bind(publicNumber);
      return convertView;
    }

    private SearchResultViewHolder getHolder(View convertView) {
      SearchResultViewHolder holder = null;
      Object tag = convertView.getTag();
      // A new holder is created when the tag is missing or holds another type, so a row never
      // reuses a tag of the wrong kind.
      if (tag == null || !(tag instanceof SearchResultViewHolder)) {
        holder = new SearchResultViewHolder(convertView);
        convertView.setTag(holder);
      } else {
        holder = (SearchResultViewHolder) tag;
      }
      return holder;
    }
  }

  @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Shifts the index down by one whenever the list has a header view, so it matches
    // resultAdapter's data.
    if (listView.getHeaderViewsCount() > 0) {
      position = position - 1;
    }
    PublicNumber publicNumber = (PublicNumber) resultAdapter.getData().get(position);
    boolean isAdded;
    // A local record means the number has already been added.
    if (BusinessLogic.getPublicNumberFromLocal(publicNumber.getAccountId()) != null) {
      isAdded = true;
    } else  {
      isAdded = false;
    }
    // Only an added message-first number goes straight to the chat window. Every other case goes
    // through the fetch-then-open flow in PublicNumberUtils.
    if (isAdded && publicNumber.getPublicNumberConcreteType() == PublicNumberConcreteType.MSG_FIRST) {
      Intent intent = new Intent();
      intent.setClass(this, ChatWindowActivity.class);
      intent.putExtra("channelId",ChatMessageUtils.buildPublicNumberSessionId(mActivity,publicNumber.getAccountId()));
      intent.putExtra("publicNumber",publicNumber);
      mActivity.startActivity(intent);
    } else {
      PublicNumberUtils.startPublicNumberDetailActivity(mActivity, publicNumber.getAccountId());

    }
  }

  private void onSearch() {
    // An empty keyword only shows a toast. Otherwise the old results are cleared first, so
    // searchPublicNumbers starts again from offset 0.
    if (TextUtils.isEmpty(searchEditText.getText().toString())) {
      ToastUtils.showBottom(mActivity,"关键字不能为空");
    } else {
      resultAdapter.clear();
      loadingDialog.show();
      searchPublicNumbers();
    }
  }

  @Override public void onClick(View v) {
    if (v == searchIcon) {
      onSearch();
    }
  }

  /**
   * Follows the number. On success it opens HomeActivity with the number's chat channel id and
   * finishes this screen; on failure only the dialog closes.
   */
  private void joinPublicNumber(final PublicNumber publicNumber) {
    loadingDialog.show();
    PublicNumberManager.followPublicNumber(mActivity, publicNumber.getAccountId(), new ResultCallback<Object>() {
      @Override
      public void onSuccess(Object result) {
        loadingDialog.dismiss();
        Intent intent = new Intent(mActivity,HomeActivity.class);
        intent.putExtra("chat_message_channel_id",ChatMessageUtils.buildPublicNumberSessionId(mActivity,publicNumber.getAccountId()));
        startActivity(intent);
        finish();
      }

      @Override
      public void onFail(int code, String message) {
        loadingDialog.dismiss();

      }
    });
  }

  private class RecommendAdapter extends AsyncListAdapter<PublicNumber> {

    public RecommendAdapter(Context context, AbsListView listView) {
      super(context, listView);
    }

    class RecommendViewHolder {

      private SimpleDraweeView headImage;
      private TextView nameView;
      private TextView hospitalView;
      private TextView acceptButton;

      public RecommendViewHolder(View convertView) {
        headImage = (SimpleDraweeView) convertView.findViewById(R.id.activity_add_friend_item_head_image);
        nameView = (TextView) convertView.findViewById(R.id.activity_add_friend_item_friend_name);
        hospitalView = (TextView) convertView.findViewById(R.id.activity_add_friend_item_hospital_name);
        acceptButton = (TextView) convertView.findViewById(R.id.activity_add_friend_item_accept_btn);
      }

      public void bind(final PublicNumber publicNumber) {
        // A null item leaves the recycled row's image, name and hospital text in place, but the
        // join button is still set up.
        if (publicNumber != null) {
          final String accountId = publicNumber.getAccountId();
          headImage.setImageURI(publicNumber.getBasicInfo().getImageUrl());
          headImage.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
              // Tapping the avatar opens the detail flow instead of joining.
              PublicNumberUtils.startPublicNumberDetailActivity(mActivity, accountId);
            }
          });
          nameView.setText(publicNumber.getBasicInfo().getAccountName());
          // The account's function description is shown in the hospital-name field.
          hospitalView.setText(publicNumber.getBasicInfo().getAccountFuncDesc());
        }
        acceptButton.setText("加入");
        acceptButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              joinPublicNumber(publicNumber);
          }
        });
      }
    }

    /**
     * Same holder reuse as the questionnaire list: a recycled row's tag is a RecommendViewHolder
     * set by this method.
     */
    @Override public View getView(int position, View convertView, ViewGroup parent) {
      RecommendViewHolder viewHolder;
      if (convertView == null) {
        convertView = mInflater.inflate(R.layout.view_activity_add_friend_list_item, parent, false);
        viewHolder = new RecommendViewHolder(convertView);
        convertView.setTag(viewHolder);
      } else {
        viewHolder = (RecommendViewHolder) convertView.getTag();
      }
      PublicNumber number = (PublicNumber) getItem(position);
      viewHolder.bind(number);
      return convertView;
    }
  }

}
