/*
 * Shows a grid of chat-window background images from the chat base directory and returns the
 * tapped one to the calling activity. onCreate reads the channel id, loads that channel's saved
 * background from CoreDataPref and then builds the grid. loadBackgroundPaths lists the directory,
 * copying a default image out of assets when no file name contains "bg_default", and puts the
 * default path first. The adapter loads each thumbnail through Fresco and marks the saved choice.
 * Storage permissions are requested after the grid is built, and a denial only shows a toast.
 */
package com.oblerio.yixin.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.ActivityBase;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.component.AsyncListAdapter;
import com.oblerio.yixin.core.permission.PermissionCallback;
import com.oblerio.yixin.core.permission.PermissionsUtil;
import com.oblerio.yixin.core.persistence.CoreDataPref;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SelectChatWindowBackgroundActivity extends ActivityBase {
    private GridView gridView;
    private BackgroundAdapter adapter;
    /**
     * Read once in onCreate and compared in every getView call, so the selection mark does not
     * move while the screen is open.
     */
    private String background;
    private String channelId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_chat_window_background);
        if (getIntent()!=null){
            channelId = getIntent().getStringExtra("channelId");
        }
        // channelId stays null when the intent or its extra is missing and is passed on as is;
        // this must run before initGridView because getView reads background.
        background = CoreDataPref.getInstance(mActivity).getChatRoomBackground(channelId);
        initTitleBar();
        initGridView();
        // The grant callback is empty, so the directory listing in initGridView runs without
        // waiting for the user's answer.
        PermissionsUtil.requestPermissions(mActivity, "存储权限使用说明", "示例应用想使用手机的存储权限，用于选择图片后的存储功能", new PermissionCallback() {
            @Override
            public void permissionGranted(String[] permission) {
            }

            @Override
            public void permissionDenied(String[] permission) {
                ToastUtils.showBottom(mActivity,"请允许存储权限");
            }
        }, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"});
    }

    private void initGridView() {
        gridView = (GridView) findViewById(R.id.activity_select_chat_window_bg_list);
        adapter = new BackgroundAdapter(mActivity, gridView);
        gridView.setAdapter(adapter);
        adapter.addAll(loadBackgroundPaths());
    }

    private List<String> loadBackgroundPaths() {
        List<String> data = new ArrayList<>();
        File f = new File(ChatMessageUtils.getBaseDirectory());
        File[] files = f.listFiles();
        // Any name containing "bg_default" sets this, not only an exact match, so a file named
        // "bg_default_old" also counts.
        boolean find = false;
        for (int i = 0; files != null && i < files.length; i++) {
            File file = files[i];
            if (file.getName().contains("bg_default")) {
                find = true;
            }
            data.add(file.getAbsolutePath());
        }
        // 默认背景始终排在第一位，不存在时从assets复制
        String defaultPath = f + "/bg_default";
        if (!find) {
            AssetManager am = getAssets();
            try {
                FileUtils.copyStreamToFile(am.open("background/ic_default_bg_1.png"), new File(defaultPath));
                // The default is added only after the copy succeeds; on IOException the list keeps
                // plain directory order.
                data.add(0, defaultPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Removing and re-adding at index 0 moves the existing default entry to the front of
            // the grid.
            data.remove(defaultPath);
            data.add(0, defaultPath);
        }
        return data;
    }

    private void initTitleBar() {
        new TitleBar(this).setTitle("选择背景图");
    }

    private class BackgroundAdapter extends AsyncListAdapter<String> {
        public BackgroundAdapter(Context context, AbsListView listView) {
            super(context, listView);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BackgroundViewHolder holder = null;
            if (convertView == null) {
                // Inflated without a parent, and the holder is stored as the view's tag so
                // recycled views skip the findViewById lookups.
                convertView = mInflater.inflate(R.layout.view_activity_select_chat_window_bg_item, null);
                holder = new BackgroundViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (BackgroundViewHolder) convertView.getTag();
            }
            // The click listener captures this path, so each rebind of a recycled view replaces
            // the previous listener.
            final String path = (String) getItem(position);
            // The same dimension is used for width and height, so each thumbnail is requested
            // square.
            int with = getResources().getDimensionPixelSize(R.dimen.activity_select_chat_window_background_image_width);
            FrescoImageLoader.loadFile(new File(path), holder.photo, null, with, with, null);
            // The result carries the file URI as data plus a flag extra, then the activity
            // finishes.
            holder.photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setData(Uri.fromFile(new File(path)));
                    intent.putExtra("isFromSelectChatWindowBackgroundActivity", true);
                    SelectChatWindowBackgroundActivity.this.setResult(Activity.RESULT_OK, intent);
                    SelectChatWindowBackgroundActivity.this.finish();
                }
            });
            // The first cell is also marked when the saved file was deleted, so a missing custom
            // background shows as the first cell being selected.
            if (position == 0) {
                if (TextUtils.isEmpty(background) || background.contains("bg_default")||!new File(background).exists()) {
                    holder.selectedMark.setVisibility(View.VISIBLE);
                } else {
                    holder.selectedMark.setVisibility(View.GONE);
                }
            } else {
                // Other cells need exact string equality between the saved path and their own
                // absolute path.
                if (!TextUtils.isEmpty(background) && background.equals(path)) {
                    holder.selectedMark.setVisibility(View.VISIBLE);
                } else {
                    holder.selectedMark.setVisibility(View.GONE);
                }
            }
            return convertView;
        }
    }

    //gridview项对应的viewholder
    static class BackgroundViewHolder {
        public SimpleDraweeView photo;
        public ImageView selectedMark;

        public BackgroundViewHolder(View convertView) {
            photo = (SimpleDraweeView) convertView.findViewById(R.id.activity_select_chat_window_bg_item_image);
            selectedMark= (ImageView) convertView.findViewById(R.id.activity_select_chat_window_bg_item_selected);
        }
    }
}
