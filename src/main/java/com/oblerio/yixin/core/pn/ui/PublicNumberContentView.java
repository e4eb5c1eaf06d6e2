/*
 * Shows a channel's PN_HTML chat messages as a list with two messages per row, plus an optional
 * more button and message header whose clicks go to a PublicNumberListener. The constructor binds
 * views, attaches a ContentAdapter to the RefreshableListView and loads the first page, in that
 * order, because each step uses what the one before it set. When loading is enabled, the list's
 * load-more callback appends further pages. Each row binds at once, then a RecommendLevelTask
 * reads the recommend levels of its two messages and rebinds the row to show the important flag. A
 * tap is resolved through a touch listener that records which half of the row was pressed.
 */
package com.oblerio.yixin.core.pn.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.common.component.RefreshableListView;
import com.oblerio.yixin.common.task.Callback;
import com.oblerio.yixin.common.task.ObservableValue;
import com.oblerio.yixin.common.task.TaskHolder;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.message.ChatMessageType;
import com.oblerio.yixin.core.component.AsyncListAdapter;
import com.oblerio.yixin.core.model.ChatMessage;

import java.util.ArrayList;
import java.util.List;

public class PublicNumberContentView implements AdapterView.OnItemClickListener {

    private View contentRoot;
    private View moreButton;
    private RefreshableListView listView;
    private ContentAdapter contentAdapter;
    /**
     * Set on ACTION_DOWN by a row half's touch listener and read by onItemClick, because one list
     * position covers two messages.
     */
    private ChatMessage selectedMessage;
    private TextView msgView;
    private View msgRootView;
    /**
     * Messages per database query; the constructor's first load already uses the default of 10, so
     * setPageSize affects only later loads.
     */
    private int pageSize = 10;
    /**
     * When false, the more button, the top margin and the message header are all hidden.
     */
    private boolean showMore = true;
    /**
     * When false, the load-more gesture calls onMoreClick instead of fetching another page.
     */
    private boolean loadEnabled = false;
    private Activity activity;
    private PublicNumberListener listener;

    public PublicNumberContentView(Activity activity, boolean showMore, PublicNumberListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.showMore = showMore;

        bindViews();
        setUpList();
        loadMessages();
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void hide() {
        if (contentRoot != null) {
            contentRoot.setVisibility(View.GONE);
        }
    }

    public void show() {
        if (contentRoot != null) {
            contentRoot.setVisibility(View.VISIBLE);
        }
    }

    private void loadMessages() {
        // Always reads from offset 0 and then replaces the adapter's data, so refresh() drops any
        // extra pages loaded earlier.
        List<ChatMessage> chatMessages = BusinessLogic.getChatMessages(activity.getIntent().getStringExtra("channelId"),
                0, pageSize, ChatMessageType.PN_HTML.getMessageType());
        contentAdapter.getData().clear();
        contentAdapter.addAll(chatMessages);
        contentAdapter.notifyDataSetChanged();
    }

    private void bindViews() {
        contentRoot = activity.findViewById(R.id.activity_public_number_content_pattern_content_root);
        moreButton = activity.findViewById(R.id.activity_public_number_content_pattern_more);
        moreButton.setVisibility(showMore ? View.VISIBLE : View.GONE);
        activity.findViewById(R.id.activity_public_number_content_pattern_top_margin)
                .setVisibility(showMore ? View.VISIBLE : View.GONE);
        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMoreClick();
                }
            }
        });

        listView = activity.findViewById(R.id.activity_public_number_content_pattern_content_list_view);
        msgRootView = activity.findViewById(R.id.activity_public_number_content_pattern_content_msg_root_view);
        msgRootView.setVisibility(showMore ? View.VISIBLE : View.GONE);
        msgView = activity.findViewById(R.id.activity_public_number_content_pattern_content_msg_view);
        msgRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onMsgRootClick();
                }
            }
        });
    }

    private void setUpList() {
        contentAdapter = new ContentAdapter(activity, listView);
        listView.setAdapter(contentAdapter);
        listView.setOnItemClickListener(this);
        listView.setRefreshMode(1);
        listView.setLoadMoreThreshold(0);
        listView.setOnRefreshListener(new RefreshableListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh is stopped at once; reloading happens only through refresh().
                listView.stopRefresh();
            }

            @Override
            public void onLoading() {
                // The next page starts at the number of messages already held; with 10 loaded and
                // pageSize 10, it asks from offset 10 for up to 10 more.
                if (loadEnabled) {
                    listView.startLoading();
                    List<ChatMessage> chatMessages = BusinessLogic.getChatMessages(activity.getIntent().getStringExtra("channelId"),
                            contentAdapter.getData().size(), pageSize, ChatMessageType.PN_HTML.getMessageType());
                    if (chatMessages == null || chatMessages.isEmpty()) {
                        ToastUtils.showBottom(activity, "");
                    } else {
                        contentAdapter.addAll(chatMessages);
                        contentAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (listener != null) {
                        listener.onMoreClick();
                    }
                }
                // Loading is finished in every branch, including the disabled one that only
                // forwards to the listener.
                listView.finishLoading(true);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    public void setLoadEnabled(boolean loadEnabled) {
        this.loadEnabled = loadEnabled;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // selectedMessage was set by the touch on the half of the row that was pressed; clearing
        // it afterwards means a later click with no recorded touch reports nothing.
        if (selectedMessage != null && listener != null) {
            listener.onItemSelected(selectedMessage);
        }
        selectedMessage = null;
    }

    public TextView getMsgView() {
        return msgView;
    }

    public void refresh() {
        loadMessages();
    }

    private class ContentAdapter extends AsyncListAdapter {

        public ContentAdapter(Context c, AbsListView absListView) {
            super(c, absListView);

        }

        @Override
        public View getView(int position, View contentView, ViewGroup viewGroup) {
            if (contentView == null) {
                contentView = mInflater.inflate(R.layout.view_activity_public_number_content_list_item, null);
            }
            // Row views are reused, so getHolder creates at most one holder per inflated view and
            // caches it in the view's tag.
            ItemHolder holder = getHolder(contentView);

            // bindRow only queues the level lookup; the pair is bound right after with no levels,
            // so the flags start hidden until the task's callback rebinds the row.
            bindRow(position, holder);

            holder.bindPair(position, null);

            return contentView;
        }

        protected ItemHolder getHolder(View contentView) {
            Object tag = contentView.getTag(R.id.tag_key_holder);
            if (tag == null || !(tag instanceof ItemHolder)) {
                tag = new ItemHolder(contentView);
                contentView.setTag(R.id.tag_key_holder, tag);
            }

            return (ItemHolder) tag;
        }

        /**
         * 每行显示两条消息
         */
        @Override
        public int getCount() {
            // The row count is the message count divided by two, rounded up; 5 messages give 2 + 1
            // = 3 rows, and the last row holds one message.
            int dataSize = getData().size();
            if (dataSize % 2 == 0) {
                return dataSize / 2;
            } else {
                return dataSize / 2 + 1;
            }
        }

        class ItemHolder {

            public View rootView;
            public View[] itemViews = new View[2];

            public ItemHolder(View contentView) {
                rootView = contentView.findViewById(R.id.view_activity_public_number_content_list_item_root);
                itemViews[0] = contentView.findViewById(R.id.view_activity_public_number_content_list_sub_item1);
                itemViews[1] = contentView.findViewById(R.id.view_activity_public_number_content_list_sub_item2);
            }

            public void bindPair(int position, String[] result) {
                // Row position p covers message indices 2p and 2p + 1; result, when present, holds
                // their levels in that order.
                int i = position * 2;
                ChatMessage message = getMessage(i);
                if (message != null) {
                    if (result != null && result.length > 0) {
                        bindItem(0, message, result[0]);
                    } else {
                        bindItem(0, message, null);
                    }
                }
                message = getMessage(i + 1);
                if (message != null) {
                    if (result != null && result.length > 1) {
                        bindItem(1, message, result[1]);
                    } else {
                        bindItem(1, message, null);
                    }
                } else {
                    // A missing second message hides its slot with INVISIBLE, so the slot keeps
                    // its space and the row's layout does not shift.
                    itemViews[1].setVisibility(View.INVISIBLE);
                }
            }

            public void bindItem(int i, final ChatMessage message, String level) {
                itemViews[i].setVisibility(View.VISIBLE);

                bindTitleAndImage(itemViews[i], message);

                bindImportantFlag(itemViews[i], level);

                // The message goes into the slot's tag under the same key the row view uses for
                // its holder; they are different views, so the tags stay apart.
                itemViews[i].setTag(R.id.tag_key_holder, message);
                itemViews[i].setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        int action = motionEvent.getAction();
                        switch (action) {
                            case MotionEvent.ACTION_DOWN:
                                selectedMessage = message;
                                break;
                            default:
                                break;
                        }
                        // Returning false lets the touch carry on to the list, which then fires
                        // onItemClick with selectedMessage already set.
                        return false;
                    }
                });
            }

            private void bindTitleAndImage(View itemView, ChatMessage message) {
                TextView name = itemView.findViewById(R.id.public_number_content_list_sub_item_name);
                SimpleDraweeView image = itemView.findViewById(R.id.public_number_content_list_sub_item_image);
                name.setText(message.getMessageTitle());
                image.setImageURI(ChatMessageUtils.toFullImageUrl(message.getImageUrl()));
            }

            private void bindImportantFlag(View itemView, String level) {
                ImageView important = itemView.findViewById(R.id.public_number_content_list_sub_item_important);
                // The flag shows only for a non-empty level other than 0 or 1; null, empty, 0 and
                // 1 hide it, while 2 shows it.
                if (TextUtils.isEmpty(level)
                        || (!TextUtils.isEmpty(level)
                        && (level.equals("0") || level.equals("1")))) {
                    important.setVisibility(View.GONE);
                } else {
                    important.setVisibility(View.VISIBLE);
                }
            }

        }

        @Override
        public Object getItem(int position) {
            return getMessage(position);
        }

        public ChatMessage getMessage(int position) {
            // Returns null past the end, which is how bindPair and getPairedMessages detect a
            // half-filled or absent row.
            if (position < getData().size()) {
                return (ChatMessage) getData().get(position);
            }
            return null;
        }

        /**
         * Gives the one or two messages of row i, or none past the end, in the same order as the
         * row's slots.
         */
        public List<ChatMessage> getPairedMessages(int i) {
            List<ChatMessage> messages = new ArrayList<>();
            i = i * 2;
            ChatMessage m1 = getMessage(i);
            if (m1 != null) {
                messages.add(m1);
            }
            ChatMessage m2 = getMessage(i + 1);
            if (m2 != null) {
                messages.add(m2);
            }
            return messages;
        }

        private void bindRow(final int position, final ItemHolder holder) {

            // Without a task runner no lookup is queued, and the row keeps the flag-less binding
            // from getView.
            if (mTaskRunner == null) {
                return;
            }

            TaskHolder<List<ChatMessage>, String[]> taskHolder = new TaskHolder<>(getPairedMessages(position));
            addAsyncTask(new RecommendLevelTask(taskHolder, new Callback<TaskHolder<List<ChatMessage>, String[]>>() {
                @Override
                public void accept(TaskHolder<List<ChatMessage>, String[]> result) {
                    // Rebinds the same holder with the levels, using the position captured when
                    // the task was queued.
                    holder.bindPair(position, result.output);
                }
            }), holder.rootView);
        }
    }

    /**
     * 异步获取推荐等级
     */
    private class RecommendLevelTask extends ObservableValue<TaskHolder<List<ChatMessage>, String[]>> {

        public RecommendLevelTask(TaskHolder<List<ChatMessage>, String[]> initialValue, Callback<TaskHolder<List<ChatMessage>, String[]>> callback) {
            super(initialValue, callback);
        }

        @Override
        public TaskHolder<List<ChatMessage>, String[]> execute2(TaskHolder<List<ChatMessage>, String[]> messageTaskHolder) {
            // One level per input message, so the array has the input's length and its indices
            // line up with the row's slots.
            String[] levels = new String[messageTaskHolder.input.size()];
            for (int i = 0; i < messageTaskHolder.input.size(); i++) {
                levels[i] = messageTaskHolder.input.get(i).getRecommendLevelFromExtData();
            }
            messageTaskHolder.output = levels;
            return messageTaskHolder;
        }
    }

    public void destroy() {
        // Passes teardown to the adapter that queued the level tasks.
        contentAdapter.destroy();
    }

    /**
     * Callbacks for the more button, a tapped message and the message header; every call site
     * skips them when the listener is null.
     */
    public interface PublicNumberListener {

        void onMoreClick();

        void onItemSelected(ChatMessage message);

        void onMsgRootClick();
    }
}
