/*
 * Lets the user pick members of a group chat room for an audio call, either to start a new call or
 * to add people to the running one. Intent extras give the room id, the accounts already in the
 * call and the mode, and the current user is always pre-selected. Room members come from local
 * user info, or from the server when some are missing, and fill a multi-select contact panel with
 * a search box. Each change to the checks refreshes the confirm count and a strip of avatars for
 * newly picked members. The confirm button passes the selection to startRoom, which opens the call
 * screen and closes this one.
 */
package com.oblerio.yixin.chat.rtav.groupchat;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.contact.ContactListPanel;
import com.oblerio.yixin.core.model.RTAVInviteModel;
import com.oblerio.yixin.core.model.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddGroupMembToRTAVActivity extends SlideAnimActivity implements AdapterView.OnItemClickListener {

    private TitleBar titleBar;

    private ContactListPanel memberAdapter;

    /**
     * 0 starts a new call and 1 invites into the current call; any other value just closes the
     * screen on confirm.
     */
    private int mode;

    private LoadingDialog loadingDialog;

    private LinearLayout selectedContainer;

    private String channelId;

    private EditText searchEditText;

    /**
     * Accounts already in the call plus the current user; their avatars are left out of the strip,
     * and in invite mode they are not sent again.
     */
    private ArrayList<String> selectedAccountIds = new ArrayList<>();

    /**
     * The full member list kept by showUsers, so clearing the search can restore it.
     */
    private List<UserInfo> userList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_group_memb_to_rtav);
        loadingDialog = LoadingDialog.create(mActivity);
        loadingDialog.setCancelable(true);

        if (getIntent() != null) {
            channelId = getIntent().getStringExtra("channelId");
            // Null when the extra is absent; initMemberList replaces null or empty with a list
            // holding only the current user.
            selectedAccountIds = getIntent().getStringArrayListExtra("selectedAccountIds");
            mode = getIntent().getIntExtra("sendOrInvite",0); //0-start 1-invite
        }

        memberAdapter = new ContactListPanel(mActivity);
        initTitleBar();
        initSearch();
        initMemberList();
        // Runs after initMemberList so selectedContainer is already bound; passing null hides the
        // strip.
        updateSelectedAvatars(null); //初始化，不选中任何用户

        loadUsers();
    }

    private void initSearch() {
        searchEditText = findViewById(R.id.activity_add_group_memb_to_rtav_all_members_et);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text restores the full list; otherwise the panel's contents are replaced
                // with the filtered list on each keystroke.
                if (TextUtils.isEmpty(s)) {
                    memberAdapter.getContacts().clear();
                    memberAdapter.addContacts(userList);
                } else {
                    List<UserInfo> filteredContacts = filterUsers(s.toString());
                    memberAdapter.getContacts().clear();
                    memberAdapter.addContacts(filteredContacts);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    private List<UserInfo> filterUsers(String searchText) {
        List<UserInfo> filteredContacts = new ArrayList<>();
        if (userList == null || userList.isEmpty()) return filteredContacts;
        for (UserInfo friend : userList) {
            // A plain case-sensitive substring match on the user name: for the search "an", "Dan"
            // matches but "ANNA" does not.
            if (friend.getUserName().contains(searchText)) {
                filteredContacts.add(friend);
            }
        }
        return filteredContacts;
    }


    private void loadUsers() {
        List<String> userAccounts = BusinessLogic.getChatRoom(channelId).getUserAccountList(mActivity);
        Map<String, UserInfo> userInfoMap = BusinessLogic.getUserInfoMapFromLocal(userAccounts.toArray(new String[0]));
        // Local data is used only if every account has an entry; one gap, such as 5 accounts with
        // 4 cached, sends all 5 to the server.
        if (userInfoMap == null || userInfoMap.isEmpty() || userInfoMap.size()!=userAccounts.size()) {
            fetchUserInfo(userAccounts);
        } else {
            List<UserInfo> userList = new ArrayList<>();
            // The list follows the map's iteration order, not the order of the room's account
            // list.
            for (UserInfo userInfo : userInfoMap.values()) {
                userList.add(userInfo);
            }
            showUsers(userList);
        }
    }

    private void fetchUserInfo(List<String> userAccounts) {
        BusinessLogic.fetchUserInfos(userAccounts.toArray(new String[0]), new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                List<UserInfo> userInfos = (List<UserInfo>) result;
                onUsersLoaded(userInfos);
            }

            public void onUsersLoaded(List<UserInfo> usersInfos) {
                loadingDialog.dismiss();
                showUsers(usersInfos);
            }

            @Override
            public void onFail(int errorId, String errorString) {
                // On failure only the server's message is shown, and the list stays as it was.
                ToastUtils.showBottom(mActivity, "" + errorString);
                loadingDialog.dismiss();
            }
        });
    }

    private void showUsers(List<UserInfo> usersInfos) {
        if (usersInfos.isEmpty()) {
            // An empty result shows the no-contact placeholder images instead of a list.
            memberAdapter.showNoResult(true, R.drawable.ic_common_default_addcontact, R.drawable.ic_common_default_no_contact_no_add);
        } else {
            memberAdapter.showNoResult(false, -1, -1);
        }
        memberAdapter.addContacts(usersInfos);
        userList = usersInfos;
    }

    private void initMemberList() {
        selectedContainer = findViewById(R.id.activity_add_group_memb_to_rtav_container);
        memberAdapter.setOnItemClickListener(this);
        // The current account is added once, so it is pre-checked and counted in the confirm
        // total.
        if (selectedAccountIds == null || selectedAccountIds.isEmpty()) {
            selectedAccountIds = new ArrayList<>();
            selectedAccountIds.add(SessionStore.getAccountId(mActivity));
        } else {
            if (!selectedAccountIds.contains(SessionStore.getAccountId(mActivity))) {
                selectedAccountIds.add(SessionStore.getAccountId(mActivity));
            }
        }
        // Pre-checks the accounts already in the call in the contact panel.
        memberAdapter.addSelectedIds(selectedAccountIds);
        memberAdapter.setMultiSelectMode(true);
        memberAdapter.setOnCheckedChangeListener(new ContactListPanel.ContactCheckedListener() {
            @Override
            public void onContactChecked(UserInfo checkedContact, boolean checked) {
                final List<String> selectedAccountIds = new ArrayList<>();
                List<String> selectedIds = memberAdapter.getSelectedIds();
                if (selectedIds == null) return;
                List<String> removableList = new ArrayList<>();
                // A copy of the panel's selection drives the count, the confirm button's enabled
                // state and the avatar strip. Example: initial [A, C], with C the current user;
                // checking D gives a count of 3 but a strip showing only D.
                removableList.addAll(selectedIds);
                updateConfirmButton(removableList);
                titleBar.setRightTextEnabled(removableList.size() >= 1);
                updateSelectedAvatars(removableList);
            }
        });
    }

    private void initTitleBar() {
        titleBar = new TitleBar(this);
        titleBar.setTitle("选择成员");
        titleBar.alignTitleLeft();
        titleBar.setRightTextEnabled(memberAdapter.getSelectedIds().size() >= 1);
        titleBar.setRightTextVisibility(View.VISIBLE);
        titleBar.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.hideKeyboard(v);
                List<String> selected = memberAdapter.getSelectedIds();
                // In invite mode the selection is rebuilt from the avatar strip's tags, which hold
                // only newly picked accounts, so people already in the call are not invited again.
                if (mode == 1) {
                    selected.clear();
                    for (int i = 0; i < selectedContainer.getChildCount(); i++) {
                        String tag = (String) selectedContainer.getChildAt(i).getTag();
                        selected.add(tag);
                    }
                }
                // Every call from this screen is started as audio.
                startRoom("audio",selected.toArray(new String[0]));
            }
        });
        // Widens the confirm button to 80 dp.
        titleBar.styleRightButton(DensityUtils.dp2px(mActivity, 80));
        updateConfirmButton(memberAdapter.getSelectedIds());
        titleBar.setBackButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In invite mode, going back returns to the call screen instead of just closing
                // this one.
                if (mode == 1) {
                    Intent intent = new Intent(mActivity, GroupChatRTAVActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    finish();
                }
            }
        });
    }

    private void updateConfirmButton(List<String> selectedIds) {
        int checkedCount = 0;
        if (selectedIds != null && !selectedIds.isEmpty()) {
            checkedCount = selectedIds.size();
        }
        // Three selected ids show as 确定(3); a null or empty list shows 确定(0).
        titleBar.setRightText("确定(" + checkedCount + ")");
    }

    private void updateSelectedAvatars(List<String> selectedIds) {
        if (selectedIds == null || selectedIds.isEmpty()) {
            selectedContainer.setVisibility(View.GONE);
        } else {
            selectedContainer.setVisibility(View.VISIBLE);
            // The strip is rebuilt from scratch on every change.
            selectedContainer.removeAllViews();
            Map<String, String> userImages = BusinessLogic.getUserAccountImages(selectedIds);
            for (int i = 0; i < selectedIds.size(); i++) {
                String selectedId = selectedIds.get(i);
                // Accounts from the initial selection are skipped, so only members picked on this
                // screen get an avatar.
                if(selectedAccountIds != null && selectedAccountIds.contains(selectedId)) continue;
                SimpleDraweeView imageView = new SimpleDraweeView(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtils.dp2px(mActivity, 30), DensityUtils.dp2px(mActivity, 30));
                layoutParams.rightMargin = DensityUtils.dp2px(mActivity, 12);
                GenericDraweeHierarchy hierarchy = imageView.getHierarchy();
                RoundingParams roundingParams = new RoundingParams();
                roundingParams.setCornersRadius(mActivity.getResources().getDimensionPixelSize(R.dimen.common_size_3));
                hierarchy.setRoundingParams(roundingParams);
                imageView.setHierarchy(hierarchy);
                imageView.setLayoutParams(layoutParams);
                // A missing or empty image path falls back to the default head image; otherwise
                // the stored path is expanded to a full URL.
                String headImg = userImages.get(selectedId);
                if (TextUtils.isEmpty(headImg)) {
                    imageView.setImageURI(FrescoImageLoader.resourceToUri(R.drawable.ic_default_head_image));
                } else {
                    imageView.setImageURI(ChatMessageUtils.toFullImageUrl(headImg));
                }
                // The tag holds the account id, which invite mode reads back on confirm.
                imageView.setTag(selectedId);
                selectedContainer.addView(imageView);
            }
            scrollToEnd();
        }
    }

    private void scrollToEnd() {
        // The container must sit directly inside a HorizontalScrollView.
        final HorizontalScrollView scrollView = (HorizontalScrollView) selectedContainer.getParent();
        final LinearLayout inner = selectedContainer;

        //is used to measure a view according to its current LayoutParams.
        inner.measure(0, 0);
        // Measuring with spec 0, which is unspecified, gives the full content width. The scroll is
        // posted so it runs after the new avatars are laid out, and it is skipped once the
        // activity is finishing.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                if (mActivity.isFinishing()) return;
                // scroll to the end.
                scrollView.smoothScrollTo(inner.getMeasuredWidth(), 0);

            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.logDebug("AddGroupMembToRTAVActivity", "position = " + position);
    }

    private void startRoom(String type,String[]selectedAccountId){
        // An empty selection shows a prompt and keeps the screen open.
        if(selectedAccountId == null || selectedAccountId.length == 0){
            ToastUtils.showBottom(mActivity, "请选择成员");
            return;
        }
        if(mode == 0) {
            Bundle bundle = new Bundle();
            bundle.putString("channelId", channelId);
            RTAVInviteModel rtavInviteModel = new RTAVInviteModel();
            rtavInviteModel.setActorList(selectedAccountId);
            rtavInviteModel.setSideType(RTAVInviteModel.SideType.SENDER);
            // The room id is the current tick count from ScreenHelper, as a decimal string.
            rtavInviteModel.setRoomId(String.valueOf(com.oblerio.yixin.chat.rtav.ScreenHelper.getElapsedTicks()));
            rtavInviteModel.setType(type);
            bundle.putSerializable("rtavmessage", rtavInviteModel);
            // For a new call, a sender-side invite with the selected actors goes to the call
            // screen under "rtavmessage", along with the room's channel id.
            ActivityUtils.startRTAVActivity(mActivity, bundle, true);

        } else if(mode == 1) {
            Intent intent = new Intent(mActivity, GroupChatRTAVActivity.class);
            // Invite mode passes the new accounts to the call screen under "invitedActors".
            intent.putExtra("invitedActors",selectedAccountId);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Behaves the same as the title bar's back button.
        if(mode == 1) {
            Intent intent = new Intent(mActivity,GroupChatRTAVActivity.class);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }
}
