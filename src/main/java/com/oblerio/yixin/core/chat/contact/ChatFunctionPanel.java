/*
 * Builds the chat window's paged grid of function buttons from views already in the activity
 * layout, and shows or hides that panel on request. The constructor looks up the root, pager and
 * indicator views. It fills the pages with a default item set chosen from the intent's "channelId"
 * extra and the account type, then attaches a pager adapter. setFunctionsByText can later replace
 * the items, which rebuilds the pages and creates a new adapter. Taps on an item's icon go to the
 * listener set through setFunctionItemSelectedListener; the listener is read at click time, so it
 * can be set after construction.
 */
package com.oblerio.yixin.core.chat.contact;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.oblerio.yixin.common.component.ScreenIndicator;
import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.chat.FunctionItemListener;
import com.oblerio.yixin.core.chat.face.ViewPagerAdapter;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.ChatRoomType;
import com.oblerio.yixin.core.model.FunctionItemInfo;

import java.util.ArrayList;
import java.util.List;

public class ChatFunctionPanel {
    private Activity activity;
    private View rootView;
    private ViewPager pager;
    private ArrayList<View> pageViews;
    private ScreenIndicator indicator;
    /**
     * Null until setFunctionItemSelectedListener is called; item taps are dropped while it is
     * null.
     */
    private FunctionItemListener selectedListener;

    public ChatFunctionPanel(Activity activity) {
        this.activity = activity;
        initViews();
    }

    private View findView(int viewId) {
        return activity.findViewById(viewId);
    }

    /**
     * Needs the activity's content view to be set already, because every view is looked up by id
     * on the activity. loadFunctionItems must run before setupPager so that the adapter is built
     * over the filled page list.
     */
    private void initViews() {
        rootView = findView(R.id.activity_chat_window_function_view_root);

        pager = (ViewPager)findView(R.id.activity_chat_window_function_view_pager_container);
        pager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        pager.setFadingEdgeLength(0);
        pager.setVerticalScrollBarEnabled(false);
        pager.setHorizontalScrollBarEnabled(false);

        indicator = (ScreenIndicator)findView(R.id.activity_chat_window_function_layout_indicator);
        loadFunctionItems(null);
        setupPager();
    }

    /**
     * Splits the items into at most two pages of 4-column grids. Up to 8 items give one page;
     * otherwise the first 8 go on page one and all the rest on page two, so 12 items become pages
     * of 8 and 4, and 20 items would put 12 on page two. A null list means the defaults, while an
     * empty list still yields one empty page. The page list is cleared and reused each time.
     */
    private void loadFunctionItems(List<FunctionItemInfo> functionItems) {
        if (pageViews == null) {
            pageViews = new ArrayList<View>();
        }
        pageViews.clear();

        int numPerPage = 8;
        List<List<FunctionItemInfo>> listPerPage = new ArrayList<List<FunctionItemInfo>>();

        if (functionItems == null) {
            functionItems = defaultFunctionItems();
        }

        int totalPageNum = 1;
        if (functionItems.size() > numPerPage) {
            totalPageNum = 2;
        }

        if (totalPageNum == 1) {
            listPerPage.add(functionItems);
        } else {
            listPerPage.add(functionItems.subList(0, 8));
            listPerPage.add(functionItems.subList(8, functionItems.size()));
        }

        for (int i = 0; i < totalPageNum; i++) {
            GridView gridView = new GridView(activity);
            FunctionAdapter adapter = new FunctionAdapter(activity, listPerPage.get(i));
            gridView.setAdapter(adapter);
            gridView.setNumColumns(4);
            pageViews.add(gridView);
        }

        setupIndicator(totalPageNum);
    }

    /**
     * Passes the page count to the indicator each time the pages are rebuilt; after that, only the
     * page change listener in setupPager updates it.
     */
    private void setupIndicator(int totalNum) {
        indicator.setPointDrawables(R.drawable.ic_common_gray_point_8px_pressed,
                R.drawable.ic_common_gray_point_8px_normal);
        indicator.setPages(totalNum, 0, null);
    }

    /**
     * Creates a fresh adapter over pageViews and returns to the first page, so it must follow
     * every rebuild for the pager to show the new grids. Only onPageSelected does any work: it
     * keeps the indicator on the visible page.
     */
    private void setupPager() {
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(pageViews);
        pager.setAdapter(viewPagerAdapter);
        pager.setCurrentItem(0);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.setCurrentPage(position);
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    /**
     * Each channel check reads the "channelId" extra and answers false when the activity has no
     * intent.
     */
    private boolean isPublicChannel() {
        String channelId = null;
        if (activity.getIntent() != null) {
            channelId = activity.getIntent().getStringExtra("channelId");
            return ChatRoomType.isPublicNumber(channelId);
        }
        return false;
    }

    private boolean needsRtavFunction() {
        String channelId = null;
        if (activity.getIntent() != null) {
            channelId = activity.getIntent().getStringExtra("channelId");
            return ChatRoomType.isNeedAddRTAVFunc(channelId);
        }
        return false;
    }

    /**
     * By Java precedence this is (a doctor account and one of the listed chat kinds) or a live
     * consultation room. A live consultation room therefore counts regardless of account type.
     */
    private boolean isDoctorChannel() {
        boolean result = false;
        String channelId = null;
        if (activity.getIntent() != null) {
            channelId = activity.getIntent().getStringExtra("channelId");
            result = AccountType.isDoctor()
                    && (ChatRoomType.isSingleChat(channelId) || ChatRoomType.isGroupChat(channelId)
                    || ChatRoomType.isPeerConsult(channelId)
                    || ChatRoomType.isSignedService(channelId)
                    || ChatRoomType.isHybridBusChatRoom(channelId))
                    || ChatRoomType.isLiveConsChatRoom(channelId);
        }
        return result;
    }

    /**
     * Assembles the default items in display order. Camera, photo, video and speech to text are
     * always present, and YUGE_RTAV depends on the channel. Non-public channels add card, medical
     * profile, health log, file and SAOYISAO, plus RECOVERY_PLAN for doctor channels and YUGE_ECG
     * for doctor accounts. A public channel thus gets 4 or 5 items on one page, while a doctor in
     * a qualifying channel with RTAV gets 12, split 8 and 4.
     */
    private List<FunctionItemInfo> defaultFunctionItems() {
        List<FunctionItemInfo> items = new ArrayList<FunctionItemInfo>();

        items.add(FunctionItemInfo.CAMERA);
        items.add(FunctionItemInfo.PHOTO);
        items.add(FunctionItemInfo.VIDEO);
        if (needsRtavFunction())
            items.add(FunctionItemInfo.YUGE_RTAV);

        if (!isPublicChannel()) {
            items.add(FunctionItemInfo.CARD);
            items.add(FunctionItemInfo.MEDICAL_PROFILE);
            items.add(FunctionItemInfo.HEALTH_LOG);
            items.add(FunctionItemInfo.FILE);
        }
        items.add(FunctionItemInfo.SPEECH_TO_TEXT);
        if (!isPublicChannel()) {
            if (isDoctorChannel()) {
                items.add(FunctionItemInfo.RECOVERY_PLAN);
            }

            items.add(FunctionItemInfo.SAOYISAO);
            if (AccountType.isDoctor())
                items.add(FunctionItemInfo.YUGE_ECG);
        }

        return items;
    }

    /**
     * Maps each text to an item with getFunctionItemByText and silently drops texts with no match,
     * then rebuilds the pages and the pager. A null or empty list leaves the current items
     * unchanged. A list in which no text matches produces one empty page instead of the defaults.
     */
    public void setFunctionsByText(List<String> listTxt) {
        if (listTxt != null && !listTxt.isEmpty()) {
            List<FunctionItemInfo> items = new ArrayList<FunctionItemInfo>();
            for (String text : listTxt) {
                FunctionItemInfo info = FunctionItemInfo.getFunctionItemByText(text);
                if (info != null) {
                    items.add(info);
                }
            }
            loadFunctionItems(items);
            setupPager();
        }
    }

    public void setFunctionItemSelectedListener(FunctionItemListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    /**
     * Returns true only when it actually hid the panel, so the caller can tell whether there was
     * anything to close.
     */
    public boolean hideIfShowing() {
        if (isShowing()) {
            rootView.setVisibility(View.GONE);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only VISIBLE counts as showing; INVISIBLE and GONE both count as hidden.
     */
    public boolean isShowing() {
        return (rootView.getVisibility() == View.VISIBLE);
    }

    public void show() {
        rootView.setVisibility(View.VISIBLE);
    }

    private class FunctionAdapter extends ListDataAdapter<FunctionItemInfo> {

        public FunctionAdapter(Context context, List<FunctionItemInfo> dataSource) {
            super(context, dataSource);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new cell is inflated on every call and convertView is ignored, so no image or
            // click listener carries over from another item.
            convertView = mInflater.inflate(R.layout.view_activity_chat_window_function_item, null);
            final FunctionItemInfo item = (FunctionItemInfo) getItem(position);

            ImageView image = (ImageView)convertView.findViewById(R.id.activity_chat_window_function_item_image);
            TextView txt = (TextView)convertView.findViewById(R.id.activity_chat_window_function_item_txt);

            image.setImageResource(item.getImageResource());
            // Only the icon reacts to taps; the label text has no listener.
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedListener != null) {
                        selectedListener.onFunctionItemSelected(item);
                    }
                }
            });
            txt.setText(item.getText());

            return convertView;
        }
    }
}
