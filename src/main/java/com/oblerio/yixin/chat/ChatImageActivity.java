/*
 * Lists the image and video attachments of one chat channel in a grid. loadImageItems reads up to
 * 200 image messages and 200 video messages through BusinessLogic, wraps each as an ImageItem, and
 * sorts them by numeric requestId. initViews then shows either the empty view or an ImageAdapter.
 * Tapping a tile opens the chat-room image viewer. Tapping the video icon plays the local video
 * file if one was found. Long-pressing starts confirmDelete, which deletes the file, drops the
 * matching items, deletes the message and broadcasts the deletion locally. The channelId intent
 * extra must be read before initTitleBar and initViews, since both use it.
 */
package com.oblerio.yixin.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.message.ChatMessageType;
import com.oblerio.yixin.core.component.AsyncListAdapter;
import com.oblerio.yixin.core.model.ChatMessage;
import com.oblerio.yixin.core.model.ChatRoomType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 聊天图片与视频列表
 */
public class ChatImageActivity extends SlideAnimActivity {
    //<editor-fold desc="Fields">

    private GridView imageGrid;
    /**
     * Read from the "channelId" intent extra in onCreate, and stays null if there is no intent. It
     * feeds the message queries, the title choice and the viewer launch.
     */
    private String channelId;

    private LinearLayout emptyView;

    /**
     * Created only when items exist. confirmDelete uses it, and confirmDelete can only be reached
     * from a tile of this adapter.
     */
    private ImageAdapter adapter;


    //</editor-fold>

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_image);
        if (getIntent() != null) {
            channelId = getIntent().getStringExtra("channelId");
        }
        initTitleBar();
        initViews();
    }


    private void initViews() {
        emptyView = (LinearLayout) findViewById(R.id.iv_no_result);
        imageGrid = (GridView) findViewById(R.id.activity_chat_image_list);
        List<ImageItem> imageItems = loadImageItems();
        if (imageItems.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            imageGrid.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            imageGrid.setVisibility(View.VISIBLE);
            adapter = new ImageAdapter(mActivity, imageGrid);
            imageGrid.setAdapter(adapter);
            adapter.addAll(imageItems);
        }

    }


    /**
     * Image items take their uri from the attachment URL in the message body. Video items take it
     * from toFullImageUrl of the message's image URL, and also carry the local file found by
     * findMessageFileInFileDirectory as videoPath. Messages whose URL comes out empty are skipped.
     */
    private List<ImageItem> loadImageItems() {
        List<ImageItem> items = new ArrayList<>();
        //获取图片
        List<ChatMessage> messages = BusinessLogic.getChatMessages(channelId, 0, 200, ChatMessageType.IMAGE.getMessageType());
        if (messages != null && !messages.isEmpty()) {
            for (ChatMessage cm : messages) {
                String attachmentUrl = ChatMessageUtils.getAttachmentUrl(cm.getMessage());
                if (!TextUtils.isEmpty(attachmentUrl))
                    items.add(new ImageItem(attachmentUrl, false, cm.getRequestId(), null));
            }
        }
        //获取视频
        List<ChatMessage> videoMessages = BusinessLogic.getChatMessages(channelId, 0, 200, ChatMessageType.VIDEO.getMessageType());
        if (videoMessages != null && !videoMessages.isEmpty()) {
            for (ChatMessage cm : videoMessages) {
                String attachmentUrl = ChatMessageUtils.toFullImageUrl(cm.getImageUrl());
                if (!TextUtils.isEmpty(attachmentUrl))
                    items.add(new ImageItem(attachmentUrl, true, cm.getRequestId(), ChatMessageUtils.findMessageFileInFileDirectory(cm)));
            }
        }
        //按 requestId 排序，无法解析时视为相等
        Collections.sort(items, new Comparator<ImageItem>() {
            @Override
            public int compare(ImageItem o1, ImageItem o2) {
                try {
                    return Integer.parseInt(o1.requestId) - Integer.parseInt(o2.requestId);
                } catch (Exception e) {
                    return 0;
                }
            }
        });
        return items;
    }


    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle("聊天图片");
        titleBar.alignTitleLeft();
        // For a channel where isDownTrace is true, the title is set a second time and replaces the
        // default.
        if (ChatRoomType.isDownTrace(channelId)) {
            titleBar.setTitle("随访图片");
        }
    }

    /**
     * Once confirmed, this deletes the file and then walks the list backwards, so removing an
     * entry never shifts indices that are still to be checked. Every item with an equal uri is
     * removed. requestId ends up as the id of the lowest-index match: with matches at 2 and 5,
     * index 2 is visited last. With no match it stays null and is still passed on.
     */
    private void confirmDelete(final String uri) {
        CustomAlertDialog.showConfirmDialog(mActivity,
                "提示",
                "确定删除该文件吗？",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FileUtils.deleteFile(new File(uri));
                        List<ImageItem> data = adapter.getData();
                        String requestId = null;
                        for (int i = data.size() - 1; i >= 0; i--) {
                            if (uri.equals(data.get(i).uri)) {
                                requestId = data.get(i).requestId;
                                data.remove(i);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // The message id is the stored requestId of the matching item,
                        // and it is used both for deletion and for the broadcast.
                        BusinessLogic.deleteChatMessage(requestId);

                        // ChatRoomImageViewerActivity registers a receiver for this same action
                        // string. The extras carry the deleted path and message id.
                        Intent intent = new Intent("com.oblerio.yixin.chat_message_image_delete");
                        intent.putExtra("imagePath", uri);
                        intent.putExtra("requestId", requestId);
                        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
                    }
                }, null);
    }


    /**
     * One grid entry. videoPath is null for images and may be null for videos whose file was not
     * found locally.
     */
    private class ImageItem {
        public ImageItem(String uri, boolean isVideo, String requestId, String videoPath) {
            this.isVideo = isVideo;
            this.uri = uri;
            this.requestId = requestId;
            this.videoPath = videoPath;
        }

        public boolean isVideo;
        public String uri;
        public String requestId;
        public String videoPath;
    }


    private class ImageAdapter extends AsyncListAdapter<ImageItem> {
        public ImageAdapter(Context context, AbsListView listView) {
            super(context, listView);
        }

        /**
         * Every call rebinds the uri, the icon visibility and all three listeners. This keeps a
         * recycled view from acting on the item it showed before.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.view_activity_chat_image_item, null);
                holder = new ImageViewHolder();
                holder.image = (SimpleDraweeView) convertView.findViewById(R.id.activity_chat_image_image);
                holder.videoIcon = (ImageView) convertView.findViewById(R.id.activity_chat_image_image_video);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.activity_chat_image_checkbox);
                convertView.setTag(holder);
            } else {
                holder = (ImageViewHolder) convertView.getTag();
            }

            final ImageItem item = (ImageItem) getItem(position);

            holder.image.setImageURI(item.uri);
            holder.videoIcon.setVisibility(item.isVideo ? View.VISIBLE : View.GONE);
            holder.image.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    confirmDelete(item.uri);
                    return true;
                }
            });
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the tile's uri together with channelId. The viewer builds its own
                    // image list from that channel.
                    ActivityUtils.startChatRoomImageViewerActivity(mContext, item.uri, channelId);
                }
            });
            holder.videoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty videoPath means no local file was found when the items were loaded,
                    // so the user is asked to download the video in the chat first.
                    if (!TextUtils.isEmpty(item.videoPath))
                        ChatMessageUtils.playVideo(mContext, item.videoPath);
                    else
                        ToastUtils.showBottom(mContext, "视频尚未下载，请在聊天窗口下载后浏览");
                }
            });
            return convertView;
        }
    }

    /**
     * Caches the row's views, which are stored in the view tag on inflation.
     */
    static class ImageViewHolder {

        private SimpleDraweeView image;

        private ImageView videoIcon;

        private CheckBox checkBox;
    }
}
