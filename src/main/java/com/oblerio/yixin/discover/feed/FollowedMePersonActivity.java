/*
 * Shows the people who follow the current user in a list, each row with avatar, name, optional
 * hospital and department text, and a follow button. onCreate builds the list and starts
 * BusinessLogic.fetchFollowedMePersons. The result either shows the empty placeholder or fills the
 * adapter, and for accounts of type 2 it also requests their detail info; when that info arrives,
 * the rows are only re-rendered. Each row reads that detail info through BusinessLogic's local
 * lookup while binding. Tapping the button for someone not yet followed asks for confirmation,
 * then calls BusinessLogic.fetchSimpleJsonB and updates the row in place on success.
 */
package com.oblerio.yixin.discover.feed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.component.AsyncListAdapter;
import com.oblerio.yixin.core.model.DocDetailInfo;
import com.oblerio.yixin.core.model.FollowPerson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FollowedMePersonActivity extends SlideAnimActivity {
  private ListView listView;
  private FollowedPersonAdapter adapter;
  private View noResultView;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_my_followed_person);
    initTitleBar();
    listView = findViewById(R.id.list_view_my_followed_person);
    noResultView = findViewById(R.id.iv_no_result);
    // The layout id is the same one MyFollowedPersonActivity uses, so this swaps the placeholder
    // image to the one meant for this list.
    ImageView imageView = noResultView.findViewById(R.id.iv_no_result_image_txt);
    imageView.setImageResource(R.drawable.ic_common_default_feed_no_person_followed_me_txt);
    adapter = new FollowedPersonAdapter(mActivity);
    listView.setAdapter(adapter);
    loadMyFollowedPerson();
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // No header or footer views are added, so the click position indexes the adapter's data
        // directly.
        FollowPerson person = adapter.getData().get(position);
        ActivityUtils.startFriendInfoDetailActivity(mActivity, person.getAccountId(),
          person.getAccountType(), 0);
      }
    });
  }

  private void initTitleBar() {
    TitleBar titleBar = new TitleBar(this);
    titleBar.setTitle("关注我的");
    titleBar.alignTitleLeft();
  }

  private void loadMyFollowedPerson() {
    BusinessLogic.fetchFollowedMePersons(new ResultCallback() {
      @Override public void onSuccess(Object data) {
        handleRecommendFriend((List<FollowPerson>) data);
      }

      @Override public void onFail(int code, String msg) {

      }
    });
  }

  /**
   * On a null or empty list the placeholder is shown and the adapter is left untouched. Otherwise
   * the rows are added right away, and only the detail request for type-2 accounts is still
   * pending. Example: three persons with types 1, 2, 2 give a request with just the second and
   * third ids.
   */
  private void handleRecommendFriend(List<FollowPerson> data) {
    if (data == null || data.isEmpty()) {
      noResultView.setVisibility(View.VISIBLE);
      listView.setVisibility(View.GONE);
      return;
    } else {
      listView.setVisibility(View.VISIBLE);
      noResultView.setVisibility(View.GONE);
    }
    List<String> docIdList = new ArrayList<>();
    for (FollowPerson person : data) {
      if (person.getAccountType() == 2) {
        docIdList.add(person.getAccountId());
      }
    }
    loadDocDetailInfo(docIdList);
    adapter.addAll(data);
  }

  private void loadDocDetailInfo(List<String> docIdList) {
    // With no type-2 accounts there is nothing to request, so no network call is made.
    if (docIdList.isEmpty()) {
      return;
    }
    BusinessLogic.fetchDocDetailInfos(docIdList.toArray(new String[]{}), new ResultCallback() {
      @Override public void onSuccess(Object obj) {
        handleFetchedDocDetailMap((Map<String, DocDetailInfo>) obj);
      }

      @Override public void onFail(int code, String msg) {

      }
    });
  }

  /**
   * The map itself is not read; notifyDataSetChanged makes each row bind again, and bind looks
   * details up through getDocDetailInfoFromLocal.
   */
  private void handleFetchedDocDetailMap(Map<String, DocDetailInfo> map) {
    adapter.notifyDataSetChanged();
  }

  @Override protected void onDestroy() {
    super.onDestroy();

  }

  private class FollowedPersonAdapter extends AsyncListAdapter<FollowPerson> {

    public FollowedPersonAdapter(Context context) {
      super(context);
    }

    /**
     * Rows are recycled: a new view is inflated and given a holder only when convertView is null,
     * otherwise the holder stored in its tag is reused, and bind then overwrites every field.
     */
    @Override public View getView(int position, View convertView, ViewGroup parent) {
      FollowedMePersonViewHolder holder;
      if (convertView == null) {
        convertView =
          mInflater.inflate(R.layout.list_view_item_followed_person, parent, false);
        holder = new FollowedMePersonViewHolder(convertView);
        convertView.setTag(holder);
      } else {
        holder = (FollowedMePersonViewHolder) convertView.getTag();
      }
      FollowPerson data = getItem(position);
      holder.bind(data);

      return convertView;
    }
  }

  class FollowedMePersonViewHolder {
    private SimpleDraweeView headImage;
    private TextView name;
    private TextView hospDepartName;
    private ImageView state;

    public FollowedMePersonViewHolder(View convertView) {
      headImage = (SimpleDraweeView) convertView.findViewById(R.id.iv_followed_person_head_image);
      name = (TextView) convertView.findViewById(R.id.iv_followed_person_name);
      hospDepartName =
        (TextView) convertView.findViewById(R.id.iv_followed_person_hospital_department_name);
      state = (ImageView) convertView.findViewById(R.id.iv_followed_person_state);
    }

    /**
     * Every view is set on each call, including hiding the hospital line when no detail info is
     * found, because the holder may still show another person's data.
     */
    public void bind(final FollowPerson person) {
      headImage.setImageURI(ChatMessageUtils.getMediumImageUrl(person.getAccountImage()));
      name.setText(person.getAccountName());
      final DocDetailInfo detailInfo =
        BusinessLogic.getDocDetailInfoFromLocal(person.getAccountId());
      if (detailInfo != null) {
        hospDepartName.setVisibility(View.VISIBLE);
        // Hospital and department names are joined with four spaces.
        hospDepartName.setText(detailInfo.getHospitalName() + "    " + detailInfo.getDepartmentName());
      } else {
        hospDepartName.setVisibility(View.GONE);
      }

      // A follow flag of "1" shows the follow_double icon; any other value, including null, shows
      // the follow-it icon with a click handler.
      if (TextUtils.equals("1", person.getFollow())) {
        state.setImageResource(R.drawable.ic_feed_follow_double);
        // a recycled row may still hold the listener bound to another person
        state.setOnClickListener(null);
      } else {
        state.setImageResource(R.drawable.ic_feed_follow_it_icon);
        state.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            // The flag is checked again on click because a successful follow changes it to "1"
            // while this listener stays attached, so later taps on the same row do nothing.
            if (!TextUtils.equals("1", person.getFollow())) {
              CustomAlertDialog.showStringConfirmDialog(mActivity, "提示", "是否关注此人？",
                "是", new View.OnClickListener() {
                  @Override public void onClick(View v) {
                    BusinessLogic.fetchSimpleJsonB(person.getAccountId(), new ResultCallback() {
                      @Override public void onSuccess(Object obj) {
                        handleFollowFriendInfo((JSONObject) obj);
                      }

                      @Override public void onFail(int code, String msg) {
                        // Falls back to a fixed failure text when the server message is empty.
                        ToastUtils.showBottom(mActivity, TextUtils.isEmpty(msg) ? "关注失败，请稍后重试" : msg);
                      }

                      private void handleFollowFriendInfo(JSONObject obj) {
                        // Only this person and this row's icon are updated, without notifying the
                        // adapter; the changed flag also makes later binds of this person show the
                        // follow_double icon.
                        person.setFollow("1");
                        state.setImageResource(R.drawable.ic_feed_follow_double);
                      }
                    });
                  }
                }, "否", new View.OnClickListener() {
                  @Override public void onClick(View v) {
                    CustomAlertDialog.dismissAll();
                  }
                });
            }
          }
        });
      }
    }
  }
}
