/*
 * Lists the people the current user follows, with the same row layout and detail-info loading as
 * the followers screen, and lets each row be unfollowed. onCreate fills the list from
 * BusinessLogic.fetchMyFollowedPersons. An empty result shows the placeholder; otherwise rows are
 * added and detail info for accounts of type 2 is requested, and its arrival only re-renders rows.
 * Every row's button opens a confirmation. On success of BusinessLogic.fetchSimpleJsonB, the
 * person is removed from the adapter's data and the list is redrawn.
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

public class MyFollowedPersonActivity extends SlideAnimActivity {
  private ListView listView;
  private MyFollowedPersonAdapter adapter;
  private View noResultView;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_my_followed_person);
    initTitleBar();
    listView = findViewById(R.id.list_view_my_followed_person);
    // The placeholder keeps the image from the layout, unlike the followers screen, which replaces
    // it.
    noResultView = findViewById(R.id.iv_no_result);
    adapter = new MyFollowedPersonAdapter(mActivity);
    listView.setAdapter(adapter);
    loadMyFollowedPerson();
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps straight to adapter data since no header views are added.
        FollowPerson person = adapter.getData().get(position);
        ActivityUtils.startFriendInfoDetailActivity(mActivity, person.getAccountId(),
          person.getAccountType(), 0);
      }
    });
  }

  private void initTitleBar() {
    TitleBar titleBar = new TitleBar(this);
    titleBar.setTitle("我关注的");
    titleBar.alignTitleLeft();
  }

  private void loadMyFollowedPerson() {
    BusinessLogic.fetchMyFollowedPersons(new ResultCallback() {
      @Override public void onSuccess(Object data) {
        handleRecommendFriend((List<FollowPerson>) data);
      }

      @Override public void onFail(int code, String msg) {

      }
    });
  }

  /**
   * Null or empty results show the placeholder and skip the adapter. Otherwise rows appear at once
   * while the detail request for type-2 accounts runs. Example: types 2, 1, 2 request only the
   * first and third ids.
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
    // No request is made when no type-2 accounts are present.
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
   * The map is not read; the redraw makes bind look up each person's details through
   * getDocDetailInfoFromLocal.
   */
  private void handleFetchedDocDetailMap(Map<String, DocDetailInfo> map) {
    adapter.notifyDataSetChanged();
  }

  @Override protected void onDestroy() {
    super.onDestroy();

  }

  private class MyFollowedPersonAdapter extends AsyncListAdapter<FollowPerson> {

    public MyFollowedPersonAdapter(Context context) {
      super(context);
    }

    /**
     * Recycled views reuse the holder stored in their tag; a fresh view and holder are made only
     * when convertView is null.
     */
    @Override public View getView(int position, View convertView, ViewGroup parent) {
      MyFollowedPersonViewHolder holder;
      if (convertView == null) {
        convertView =
          mInflater.inflate(R.layout.list_view_item_followed_person, parent, false);
        holder = new MyFollowedPersonViewHolder(convertView);
        convertView.setTag(holder);
      } else {
        holder = (MyFollowedPersonViewHolder) convertView.getTag();
      }
      FollowPerson data = getItem(position);
      holder.bind(data);

      return convertView;
    }
  }

  class MyFollowedPersonViewHolder {
    private SimpleDraweeView headImage;
    private TextView name;
    private TextView hospDepartName;
    private ImageView state;

    public MyFollowedPersonViewHolder(View convertView) {
      headImage = (SimpleDraweeView) convertView.findViewById(R.id.iv_followed_person_head_image);
      name = (TextView) convertView.findViewById(R.id.iv_followed_person_name);
      hospDepartName =
        (TextView) convertView.findViewById(R.id.iv_followed_person_hospital_department_name);
      state = (ImageView) convertView.findViewById(R.id.iv_followed_person_state);
    }

    /**
     * All views, including the hospital line and the click handler, are reset on every call
     * because a recycled row still carries the previous person's state.
     */
    public void bind(final FollowPerson person) {
      headImage.setImageURI(ChatMessageUtils.getMediumImageUrl(person.getAccountImage()));
      name.setText(person.getAccountName());
      final DocDetailInfo detailInfo =
        BusinessLogic.getDocDetailInfoFromLocal(person.getAccountId());
      if (detailInfo != null) {
        hospDepartName.setVisibility(View.VISIBLE);
        hospDepartName.setText(detailInfo.getHospitalName() + "    " + detailInfo.getDepartmentName());
      } else {
        hospDepartName.setVisibility(View.GONE);
      }

      // The icon depends on the follow flag, but the unfollow handler below is attached to every
      // row whatever the flag.
      if (TextUtils.equals("1", person.getFollow())) {
        state.setImageResource(R.drawable.ic_feed_follow_double);
      } else {
        state.setImageResource(R.drawable.ic_feed_has_followed_icon);
      }
      state.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          CustomAlertDialog.showStringConfirmDialog(mActivity, "提示", "是否取消关注？", "是",
            new View.OnClickListener() {
              @Override public void onClick(View v) {
                BusinessLogic.fetchSimpleJsonB(person.getAccountId(), new ResultCallback() {
                  @Override public void onSuccess(Object obj) {
                    handleFollowFriendInfo((JSONObject) obj);
                  }

                  @Override public void onFail(int code, String msg) {
                    // Falls back to a fixed failure text when the server gives no message.
                    ToastUtils.showBottom(mActivity,
                      TextUtils.isEmpty(msg) ? "取消关注失败，请稍后重试" : msg);
                  }

                  private void handleFollowFriendInfo(JSONObject obj) {
                    // The person captured at bind time is removed by object rather than by
                    // position, so the matching row goes even if positions shifted while the
                    // dialog was open.
                    adapter.getData().remove(person);
                    adapter.notifyDataSetChanged();
                  }
                });
              }
            }, "否", new View.OnClickListener() {
              @Override public void onClick(View v) {
                CustomAlertDialog.dismissAll();
              }
            });
        }
      });
    }
  }
}
