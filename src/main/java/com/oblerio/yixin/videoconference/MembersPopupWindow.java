/*
 * Pops up a list of conference members with a count in the title, a close icon and, for the host
 * only, an invite action handled by the caller's listener. The list given to the constructor is
 * reloaded into the adapter on every showAtLocation, while updateMembers puts a new list and count
 * into the popup. Each row is filled by a view holder that reads user details from BusinessLogic's
 * cache or fetches them, and checks a late reply against the account id it last bound.
 */
package com.oblerio.yixin.videoconference;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.AsyncListAdapter;
import com.oblerio.yixin.core.model.UserInfo;
import com.oblerio.yixin.core.model.VideoConferenceMembState;

import java.util.List;

/**
 * <p>Title: MembersPopupWindow</p>
 * <p>Description: 成员popup</p>
 */

public class MembersPopupWindow extends PopupWindow implements View.OnClickListener{

    private Activity activity;
    private LoadingDialog helper;
    private ListView membersList;
    private View contentView;
    private MemberAdapter adapter;
    private TextView titleText;
    private ImageView closeButton;

    private TextView inviteButton;
    /**
     * Held by reference, not copied, so changes the caller makes to this list show up at the next
     * showAtLocation.
     */
    private List<VideoConferenceMembState> members;


    public MembersPopupWindow(Activity activity,boolean isHost ,List<VideoConferenceMembState> members,View.OnClickListener listener) {
        super(activity);
        this.activity = activity;
        this.helper = LoadingDialog.create(activity);
        this.members = members;
        this.contentView = ((LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_video_conference_memb_popup,null);
        this.titleText = (TextView) contentView.findViewById(R.id.video_conference_memb_title);
        this.closeButton = (ImageView)contentView.findViewById(R.id.video_conference_memb_close);
        this.inviteButton = (TextView)contentView.findViewById(R.id.video_conference_invite_memb);

        // The title is built from the list size, so it changes only through the constructor and
        // updateMembers.
        titleText.setText(""+members.size()+"");
        closeButton.setOnClickListener(this);
        inviteButton.setOnClickListener(listener);
        if ( isHost ) {
            inviteButton.setVisibility(View.VISIBLE);
        }else {
            inviteButton.setVisibility(View.GONE);
        }

        //  init adapter
        initAdapter();
        // set content
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Not focusable, so the popup does not take input focus from the screen underneath.
        setFocusable(false);
        setAnimationStyle(R.style.CustomWebViewBottomMenuPopupAnimation);
        ColorDrawable colorDrawable = new ColorDrawable(0);
        setOutsideTouchable(true);
        // Outside touches dismiss the popup; the transparent ColorDrawable gives the non-null
        // background older platform versions need for that.
        setBackgroundDrawable(colorDrawable);

    }

    @Override
    public void onClick(View v) {
        // Only the close icon routes here; the invite button has the caller's listener instead.
        if ( v.getId() == R.id.video_conference_memb_close)
            dismiss();
    }

    private void initAdapter() {
        this.membersList = (ListView) contentView.findViewById(R.id.video_conference_memb_listview);
        this.adapter = new MemberAdapter(activity,membersList);
        this.membersList.setAdapter(adapter);
    }


    // 显示数据
    public void updateMembers(List<VideoConferenceMembState> members) {
        // The members field is left unchanged, so a later showAtLocation reloads the constructor's
        // list, not this one.
        adapter.clear();
        adapter.addAll(members);
        // update title
        titleText.setText(""+members.size()+"");

    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Refilling after super.showAtLocation means each show starts from the current content of
        // the constructor's list.
        adapter.clear();
        adapter.addAll(members);
    }

    private class MemberAdapter extends AsyncListAdapter<VideoConferenceMembState>{

        public MemberAdapter(Context context, AbsListView listView) {
            super(context, listView);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            MemberViewHolder holder;

            // Rows are recycled; a new row stores its holder as the tag, and a reused row gets its
            // holder back from the tag.
            if ( convertView == null) {
                convertView = mInflater.inflate(R.layout.list_view_item_video_conference_memb,parent,false);
                holder = new MemberViewHolder(convertView);
                convertView.setTag(holder);
            }else {
                holder = (MemberViewHolder)convertView.getTag();
            }

            VideoConferenceMembState member = getItem(position);
            holder.bind(member);

            return convertView;
        }

        class MemberViewHolder {

            private SimpleDraweeView headImage;
            private TextView nameText;
            private TextView descText;
            private ImageView videoStateIcon;
            private ImageView audioStateIcon;
            // 当前绑定的成员账号
            private String accountId;

            public MemberViewHolder(View root) {

                this.headImage = (SimpleDraweeView) root.findViewById(R.id.video_conference_memb_item_head_image);
                this.nameText = (TextView) root.findViewById(R.id.video_conference_memb_item_name);
                this.descText = (TextView) root.findViewById(R.id.video_conference_memb_item_video_desc);
                this.videoStateIcon = (ImageView) root.findViewById(R.id.video_conference_memb_item_iv_memb_video_state);
                this.audioStateIcon = (ImageView) root.findViewById(R.id.video_conference_memb_item_iv_memb_audio_state);

            }

            public void bind(final VideoConferenceMembState member) {

                // A null item leaves the recycled row showing whatever it held before.
                if ( member != null) {
                    // Recorded on every bind so the fetch callback below can tell whether this row
                    // still shows the same member.
                    accountId = member.getAccountId();

                    // Cached details are applied at once; otherwise the row keeps its previous
                    // image and name until the fetch returns.
                    UserInfo userInfo = BusinessLogic.getUserInfo(member.getAccountId());
                    if (userInfo != null) {
                        headImage.setImageURI(userInfo.getImageUrl());
                        nameText.setText(userInfo.getUserName());
                    } else {
                        // 获取userId信息
                        BusinessLogic.fetchUserInfos(new String[]{member.getAccountId()}, new ResultCallback() {
                            @Override
                            public void onSuccess(Object data) {
                                onUsersLoaded((List<UserInfo>) data);
                            }

                            public void onUsersLoaded(List<UserInfo> userInfoList) {
                                // 行已复用给其他成员时不再写入
                                if (!TextUtils.equals(accountId, member.getAccountId())) {
                                    return;
                                }
                                // A null or empty result shows the raw account id as the name; a
                                // failure changes nothing.
                                if (userInfoList != null && !userInfoList.isEmpty()) {
                                    UserInfo userInfo1 = userInfoList.get(0);
                                    headImage.setImageURI(userInfo1.getImageUrl());
                                    nameText.setText(userInfo1.getUserName());
                                } else {
                                    nameText.setText(member.getAccountId());
                                }
                            }

                            @Override
                            public void onFail(int errorCode, String errorMessage) {
                            }
                        });
                    }

                    // Video on picks the video-on icon; audio on picks the mute-off icon, so the
                    // icon shows whether the member can be heard.
                    videoStateIcon.setImageResource(member.isVideoState() ? R.drawable.ic_video_conference_video_on : R.drawable.ic_video_conference_video_off);
                    audioStateIcon.setImageResource(member.isAudioState() ? R.drawable.ic_video_conference_mute_off : R.drawable.ic_video_conference_mute_on);

                    // The description is chosen from the four combinations of video and sub-stream
                    // state, then written to descText.
                    String desc = "";
                    if (member.isVideoState() && member.isSubStreamState()) {
                        desc = "";
                    } else if (member.isVideoState() && !member.isSubStreamState()) {
                        desc = "";
                    } else if (!member.isVideoState() && member.isSubStreamState()) {
                        desc = "";
                    } else if (!member.isVideoState() && !member.isSubStreamState()) {
                        desc = "";//无
                    }

                    descText.setText(desc);
                }
            }
        }
    }

}
