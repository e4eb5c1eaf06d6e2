/*
 * Full-screen popup that filters a list of chat rooms as the user types and reports the tapped
 * room to a listener. Rooms are supplied through addRooms, and each text change rebuilds the
 * adapter from searchRooms, which matches the query against each room's name or note.
 * updateEmptyState then swaps between the empty view and the result list. The inner adapter
 * highlights the query inside each displayed name. hide dismisses the window and clears the stored
 * rooms, so addRooms has to be called again before the next show can find anything.
 */
package com.oblerio.yixin.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.oblerio.yixin.R;
import com.oblerio.yixin.core.model.ChatRoom;

import java.util.ArrayList;
import java.util.List;

public class ChatRoomSearchPopup {
    private EditText searchInput;
    protected Activity activity;
    private ListView resultList;
    private SearchResultAdapter resultAdapter;
    /**
     * Source list that searches run against; it is owned here and emptied by clearSearch.
     */
    private List<ChatRoom> rooms = new ArrayList<>();
    private LayoutInflater inflater;
    private PopupWindow popupWindow;
    protected View rootView;
    private OnChatRoomSelectedListener listener;
    private View emptyView;

    public ChatRoomSearchPopup(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        // All views, the adapter and the PopupWindow are built here, so the other methods can use
        // them without null checks.
        initViews();
    }

    private View findView(int resid){
        return rootView.findViewById(resid);
    }

    /**
     * Rooms are appended and never de-duplicated, so adding the same list twice makes each match
     * appear twice; a null list is ignored.
     */
    public void addRooms(List<ChatRoom> rooms) {
        if (rooms != null) {
            this.rooms.addAll(rooms);
        }
    }

    /**
     * The stored rooms are cleared as well as the visible results, then the query is reset through
     * the text watcher.
     */
    public void clearSearch() {
        rooms.clear();
        resultAdapter.clear();
        searchInput.setText("");
    }

 
    public void setOnItemClickListener(OnChatRoomSelectedListener listener) {
        this.listener = listener;
    }
    
    private void initViews() {
        // With a null parent the root's own layout params are dropped; the PopupWindow below gives
        // it MATCH_PARENT in both directions.
        rootView = inflater.inflate(R.layout.view_chat_activity_search_popup, null, false);
        emptyView = findView(R.id.chat_room_search_result_empty);
        searchInput = (EditText) findView(R.id.et_search_text);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty query clears the results instead of matching every room, so searchRooms
                // never receives an empty string from here.
                if (TextUtils.isEmpty(s)) {
                    resultAdapter.clear();
                } else {
                    List<ChatRoom> searchResult = searchRooms(s.toString());
                    resultAdapter.clear();
                    resultAdapter.addAll(searchResult);
                }
                updateEmptyState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        resultList = (ListView) findView(R.id.chat_room_search_list_view);
        // The adapter is created after the watcher is attached, but the watcher only runs on later
        // text changes, so resultAdapter is set before it is used.
        resultAdapter = new SearchResultAdapter(activity, resultList);
        resultList.setAdapter(resultAdapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the filtered results held by the adapter, not the full rooms
                // list.
                ChatRoom room = (ChatRoom) resultAdapter.getItem(position);
                if (listener != null) {
                    listener.onChatRoomSelected(room);
                }
            }
        });

        // The last argument makes the window focusable, so the EditText inside it can take
        // keyboard input.
        popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        ImageView clearView = (ImageView) findView(R.id.iv_clear_keyword);
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text goes through the watcher, which empties the results and shows
                // the empty view.
                searchInput.setText("");
            }
        });
        findView(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });
    }

    private void updateEmptyState() {
        if (resultAdapter != null && !resultAdapter.getData().isEmpty()) {
            emptyView.setVisibility(View.GONE);
            resultList.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            resultList.setVisibility(View.GONE);
        }
    }

    /**
     * The window is dismissed before the search state is reset.
     */
    public void hide() {
        popupWindow.dismiss();
        clearSearch();
    }

    public void show(View dropdown) {
        // Returns early so a second call while the popup is visible does not re-apply the style or
        // show it again.
        if (popupWindow.isShowing()) {
            return;
        }
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        // Alpha 96 out of 255 gives a translucent black backdrop behind the content.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(96, 0, 0, 0)));
        // measure(0,0) passes UNSPECIFIED specs, so getMeasuredHeight is the anchor's natural
        // height even if it has not been laid out yet.
        dropdown.measure(0,0);
        // The offset is the negative anchor height, so the popup's top lines up with the anchor's
        // top and covers it; for a 120 px anchor the offset is -120.
        int offset = -dropdown.getMeasuredHeight();
        popupWindow.showAsDropDown(dropdown, 0, offset);
    }

    public interface OnChatRoomSelectedListener {
        public void onChatRoomSelected(ChatRoom room);
    }

    /**
     * Matching is a case-sensitive substring test. The note is checked only when the name does not
     * match, so each room is added at most once.
     */
    private List<ChatRoom> searchRooms(String string) {
        List<ChatRoom> ret = new ArrayList<>();
        if (rooms != null && !rooms.isEmpty() ) {
            for (ChatRoom room : rooms) {
                if (room.getName() != null && room.getName().contains(string)) {
                    ret.add(room);
                } else if (room.getNote() != null && room.getNote().contains(string)) {
                    ret.add(room);
                }
            }
        }
        return ret;
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        popupWindow.setOnDismissListener(listener);
    }

    /**
     * Highlights the first occurrence of the current query inside each room's displayed name.
     */
    private class SearchResultAdapter extends GroupChatListAdapter {

        public SearchResultAdapter(Context context, AbsListView listView) {
            super(context, listView);
        }

        @Override
        public void bindRoomName(ChatRoom room, ViewHolder holder) {
            super.bindRoomName(room, holder);
            // The text the superclass already put into the view is read back, so the highlight
            // lines up with what is actually shown.
            String roomName = holder.nameView.getText().toString();
            SpannableString ssb = new SpannableString(roomName);// 构造一个SpannableString
            // 将有些字设置颜色
            int start = roomName.indexOf(searchInput.getText().toString());
            // A room matched only through its note has no occurrence in its name, so it is shown
            // without a highlight.
            if (start != -1) {
                ssb.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.yuge_blue)), 
                        start, start + searchInput.getText().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置字的颜色
            }
            holder.nameView.setText(ssb);
        }
    } // end of inner class SearchResultAdapter
}
