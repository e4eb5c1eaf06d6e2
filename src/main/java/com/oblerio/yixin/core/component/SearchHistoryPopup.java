/*
 * Shows a full-screen panel under an anchor that combines a keyword history view for one search
 * type with a contact list. The contact list appears only for accounts where AccountType.isUser()
 * is false. The constructor inflates one root layout that SearchHistoryView and ContactListPanel
 * both use, fills the contacts from BusinessLogic's cached friend infos, starts an asynchronous
 * friend fetch and then sets the divider. The gray divider between the two sections is shown only
 * when both contacts and stored history exist. It is recomputed by the constructor, refresh and
 * the clear action, and contact changes are reported to an optional ContactsChangeListener.
 */
package com.oblerio.yixin.core.component;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.chat.contact.ContactListPanel;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.FriendInfo;
import com.oblerio.yixin.core.model.SearchHistory;
import com.oblerio.yixin.core.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史PopupWindow
 */

public class SearchHistoryPopup {

    private PopupWindow popupWindow;

    private List<SearchHistory> historyList = new ArrayList<>();

    private Activity activity;

    private SearchHistory.SearchType searchType;

    /**
     * Keyword history section, built on the shared root so it finds its own views inside it.
     */
    private SearchHistoryView flowView;

    private View contractView;

    /**
     * Contact section, also built on the shared root.
     */
    private ContactListPanel contractListView;

    private View dividerView;

    public SearchHistoryPopup(Activity context, SearchHistory.SearchType searchType) {
        activity = context;
        this.searchType = searchType;
        View root = LayoutInflater.from(activity).inflate(R.layout.view_search_history_flow_layout_popup_window, null);
        flowView = new SearchHistoryView(activity, searchType, root);

        contractView = root.findViewById(R.id.view_search_history_contract_view);
        contractListView = new ContactListPanel(activity, root);

        dividerView = root.findViewById(R.id.view_search_history_gray_divider);

        // Fills the whole width and height; on API 24 and later showPopupAtAnchor trims the height
        // to the space below the anchor.
        popupWindow = new PopupWindow(root, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, true);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        popupWindow.setFocusable(false);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));

        // Contacts are loaded before the divider check because updateDividerVisibility reads them
        // through getContracts.
        initContractView();
        updateDividerVisibility();

        flowView.setOnClearKeywordListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After all history for this type is deleted, the divider check sees empty history
                // and hides the divider, and the keyword section is hidden too.
                BusinessLogic.deleteAllSearchHistory(searchType);
                updateDividerVisibility();
                flowView.setLayoutVisibility(View.GONE);
            }
        });
    }

    private void updateDividerVisibility(){
        // Visible only when both sections have content; for example, contacts present with no
        // stored history hide it.
        if (!getContracts().isEmpty() && !BusinessLogic.getSearchHistory(searchType).isEmpty()) {
            dividerView.setVisibility(View.VISIBLE);
        } else {
            dividerView.setVisibility(View.GONE);
        }
    }

    public void setKeywordListener(SearchHistoryView.KeywordListener listener) {
        flowView.setListener(listener);
    }

    public void setOnContractListItemClickListener(AdapterView.OnItemClickListener listener) {
        contractListView.setOnItemClickListener(listener);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        popupWindow.setOnDismissListener(listener);
    }

    /**
     * Reloads the keyword section, then re-evaluates the divider against the new history.
     */
    public void refresh() {
        flowView.refresh();
        updateDividerVisibility();
    }

    private void initContractView(){
        // Accounts of the user type get no contact section and no friend fetch.
        if (AccountType.isUser()) {
            contractView.setVisibility(View.GONE);
        } else {
            // Cached friends are shown at once, and a successful fetch calls showContracts again
            // with the fetched list.
            showContracts(BusinessLogic.getFriendInfos());
            loadContracts();
        }
    }

    public void loadContracts() {
        BusinessLogic.fetchFriends(new ResultCallback<List<FriendInfo>>() {
            @Override
            public void onSuccess(List<FriendInfo> t) {
                onContractsLoaded(t);
            }

            // A failed fetch leaves whatever showContracts last displayed.
            @Override
            public void onFail(int errorCode, String errorMsg) {

            }

            public void onContractsLoaded(List<FriendInfo> friendInfos) {
                showContracts(friendInfos);
            }
        });
    }

    private void showContracts(List<FriendInfo> info){
        // FriendInfo entries are collected as UserInfo so the contact panel can take them.
        List<UserInfo> contracts = new ArrayList<>();
        for (FriendInfo contract : info) {
            contracts.add(contract);
        }

        // Section visibility follows only the incoming list: an empty list hides the section, and
        // a non-empty one shows it and turns off the no-result state.
        if (contracts.isEmpty()) {
            contractView.setVisibility(View.GONE);
        } else {
            contractView.setVisibility(View.VISIBLE);
            contractListView.showNoResult(false, -1, -1);
        }
        contractListView.addContacts(contracts);

        // The listener receives the panel's full contact list. callback is still null during the
        // constructor, so the call made there reaches no listener; only calls after
        // setContractsChangeListener do.
        if (callback != null) {
            callback.onContactsChanged( contractListView.getContacts());
        }
    }

    public List<UserInfo> getContracts() {
        return contractListView.getContacts();
    }

    public void show(View view) {
        // Placed below the anchor by the common_size_10 dimension; there is no adapter to notify
        // here.
        int offsetY=activity.getResources().getDimensionPixelOffset(R.dimen.common_size_10);
        showPopupAtAnchor(popupWindow, view, 0, offsetY);
        popupWindow.update();

    }

    private void showPopupAtAnchor(PopupWindow popupWindow, View anchorView, int xOffset, int yOffset) {
        // Same height rule as SearchHistoryListPopup: screen height minus the anchor's visible
        // bottom minus the offset, e.g. 1920 − 300 − 30 = 1590 px. Older versions keep
        // MATCH_PARENT.
        if (Build.VERSION.SDK_INT >= 24) {
            Rect rect = new Rect();
            anchorView.getGlobalVisibleRect(rect);
            int availableHeight = anchorView.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            availableHeight = availableHeight - yOffset;
            popupWindow.setHeight(availableHeight);
            popupWindow.showAsDropDown(anchorView, xOffset, yOffset);
        }else{
            popupWindow.showAsDropDown(anchorView, xOffset, yOffset);
        }
    }

    public void hide() {
        popupWindow.dismiss();
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void setContractsChangeListener(ContactsChangeListener callback) {
        this.callback = callback;
    }

    private ContactsChangeListener callback;

    public interface ContactsChangeListener {
        void onContactsChanged(List<UserInfo> contacts);
    }
}
