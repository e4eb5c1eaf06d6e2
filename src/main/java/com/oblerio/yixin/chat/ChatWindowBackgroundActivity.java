/*
 * Lets the user pick a chat window background from a built-in list, the gallery or the camera, and
 * hands the pick back to the caller. Each button starts another screen. onActivityResult accepts
 * request codes 100, 101 and 110 and, on RESULT_OK, forwards the result with setResult and
 * finishes. For the camera, the target file path is made here, kept across recreation through the
 * saved instance state, and set as the returned data URI.
 */
package com.oblerio.yixin.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.ActivityBase;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.core.chat.ChatMessageUtils;

import java.io.File;

public class ChatWindowBackgroundActivity extends ActivityBase implements View.OnClickListener {
    private String channelId;
    /**
     * Where the camera is told to write; saved in onSaveInstanceState because the activity may be
     * recreated while the camera is in front, and the path is needed once it returns.
     */
    private String selectedPhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_window_background);

        if (getIntent() != null) {
            channelId = getIntent().getStringExtra("channelId");
        }
        if (savedInstanceState != null) {
            selectedPhotoPath = savedInstanceState.getString("selectedPhotoPath");
        }

        initTitleBar();
        bindClickListeners();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("selectedPhotoPath", selectedPhotoPath);
    }

    private void bindClickListeners() {
        findViewById(R.id.activity_select_chat_window_bg_select_from_local).setOnClickListener(this);
        findViewById(R.id.activity_select_chat_window_bg_select_from_gallery).setOnClickListener(this);
        findViewById(R.id.activity_select_chat_window_bg_take_photo).setOnClickListener(this);
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle("");
        titleBar.alignTitleLeft();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.activity_select_chat_window_bg_select_from_local:
            openBackgroundPicker();
            break;
        case R.id.activity_select_chat_window_bg_select_from_gallery:
            ChatMessageUtils.openImagePicker(mActivity);
            break;
        case R.id.activity_select_chat_window_bg_take_photo:
            // The path is generated from the channel before the camera starts so the result
            // handler can point at the same file.
            selectedPhotoPath = ChatMessageUtils.createUniqueFilePath(this.channelId);
            ChatMessageUtils.openCamera(mActivity, selectedPhotoPath);
            break;
        }
    }

    private void openBackgroundPicker() {
        Intent intent = new Intent(this, SelectChatWindowBackgroundActivity.class);
        intent.putExtra("channelId", this.channelId);
        // Request code 110 is one of the three codes accepted in onActivityResult.
        startActivityForResult(intent, 110);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes, and results that are not RESULT_OK, are ignored and the screen
        // stays open.
        if (requestCode == 100 || requestCode == 101 || requestCode == 110) {
            if (resultCode == RESULT_OK) {
                // 101 为拍照返回，图片路径由本页生成
                if (requestCode == 101) {
                    if (!TextUtils.isEmpty(selectedPhotoPath)) {
                        // The camera may return no intent, so one is created to carry the file
                        // URI.
                        if (data == null) {
                            data = new Intent();
                        }
                        // Replaces any data URI the camera returned with the file this screen
                        // chose.
                        data.setData(Uri.fromFile(new File(selectedPhotoPath)));
                    }
                }
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

}
