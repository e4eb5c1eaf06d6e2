/*
 * Manages the cover-image area of a live-creation screen. It looks up its views in the host
 * activity, styles them for the given live type, and switches between an empty "add cover" layout
 * and a preview layout. Tapping either layout opens the shared photo picker dialog. The host must
 * forward its activity results to handleActivityResult, which turns an album Uri or a captured
 * file path into a local cover. A remote URL can be shown through setRemoteCover instead, and the
 * delete button clears both values and restores the empty layout.
 */
package com.oblerio.yixin.live;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.PhotoPickerDialog;
import com.oblerio.yixin.common.utils.BitmapUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.chat.ChatMessageUtils;

import java.io.File;

public class LiveCoverSelector implements View.OnClickListener{

    private Activity activity;
    private View container;
    private View coverLayout;
    private ImageView coverImage;
    private TextView coverTips;
    private View changeCoverLayout;
    private SimpleDraweeView changeCoverImage;
    private ImageView deleteCoverButton;

    /**
     * Local file path of the picked or captured cover. It is null until a pick succeeds and
     * becomes null again after delete.
     */
    private String coverPath;
    /**
     * Remote cover URL from setRemoteCover. setLocalCover does not touch it, so after a remote
     * cover is replaced by a local pick, getCoverPath and getCoverUrl both return values.
     */
    private String coverUrl;

    private LiveType liveType;
    private View coverBackground;
    
    public LiveCoverSelector(Activity activity, LiveType liveType) {
        this.activity = activity;
        this.liveType = liveType;

        // Views are found through activity.findViewById, so the activity's content view must
        // already be set; otherwise the finds return null and the setOnClickListener calls fail.
        initViews();

    }

    private View findView(int resId) {
        return activity.findViewById(resId);
    }

    private void initViews() {
        container = findView(R.id.create_live_cover_container_layout);
        coverLayout = findView(R.id.create_live_cover_layout);
        coverImage = (ImageView)findView(R.id.create_live_cover_iv);
        coverTips = (TextView)findView(R.id.create_live_cover_tips);
        changeCoverImage = (SimpleDraweeView)findView(R.id.create_live_cover_change_cover_iv);
        deleteCoverButton = (ImageView)findView(R.id.create_live_cover_del_cover_iv);
        changeCoverLayout = findView(R.id.create_live_cover_change_cover_layout);
        coverBackground = findView(R.id.create_live_set_cover_bg);

        // Any live type other than these two keeps the icon, text color and background defined in
        // the layout.
        if(liveType == LiveType.NORMAL_LIVE) {
            coverImage.setImageResource(R.drawable.ic_common_live_create_cover);
            coverTips.setTextColor(activity.getResources().getColor(R.color.common_white));
            coverBackground.setBackgroundResource(R.drawable.bg_common_white_frame_with_round_corner);
        } else if(liveType == LiveType.CONFERENCE_LIVE) {
            coverImage.setImageResource(R.drawable.ic_common_conference_live_create_cover);
            coverTips.setTextColor(activity.getResources().getColor(R.color.common_black));
            coverBackground.setBackgroundColor(activity.getResources().getColor(R.color.common_little_dark));
        }

        // The two layouts and the delete button share onClick, which tells them apart by view id.
        coverLayout.setOnClickListener(this);
        deleteCoverButton.setOnClickListener(this);
        changeCoverLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.create_live_cover_layout:
            case R.id.create_live_cover_change_cover_layout:
                // The empty layout and the preview layout both reopen the picker, so a chosen
                // cover can be replaced without deleting it first.
                PhotoPickerDialog.getInstance(activity).show2();
                break;
            case R.id.create_live_cover_del_cover_iv:
                // Clears both the local path and the remote URL, so neither getter reports a cover
                // after delete.
                coverPath = null;
                coverUrl = null;
                changeCoverImage.setImageDrawable(null);
                coverLayout.setVisibility(View.VISIBLE);
                changeCoverLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Only album and camera request codes are handled; any other request code is ignored.
     */
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PhotoPickerDialog.REQUEST_ALBUM
                && data != null) {
            // The dialog is dismissed before the result code is checked, so a cancelled pick also
            // closes it.
            PhotoPickerDialog.getInstance(activity).dismiss();
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            Uri originalUri = data.getData();
            String path = BitmapUtils.getFilePathFromUri(activity,originalUri);
            setLocalCover(path);
        } else if (requestCode == PhotoPickerDialog.REQUEST_CAMERA) {
            PhotoPickerDialog.getInstance(activity).dismiss();
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            ContentResolver cr = activity.getContentResolver();
            // The camera branch reads the capture path from the dialog rather than from the
            // Intent, so it does not need data to be non-null.
            String path = PhotoPickerDialog.getInstance(activity).getCapturedPath();

            if (path == null) {
                ToastUtils.showBottom(activity, "拍摄失败");
                return;
            }
            int i = path.lastIndexOf("/");
            String name = null;
            String dir = null;
            if(i >= 0) {
                name = path.substring(i + 1);
                dir = path.substring(0, i);
            }
            setLocalCover(path);
        }
    }

    private void setLocalCover(String path) {
        coverPath = path;
        // Shows the preview layout and hides the empty one; the visibility checks only avoid
        // redundant setVisibility calls.
        if(changeCoverLayout.getVisibility() == View.GONE)
            changeCoverLayout.setVisibility(View.VISIBLE);
        if(coverLayout.getVisibility() == View.VISIBLE)
            coverLayout.setVisibility(View.GONE);
        changeCoverImage.setImageURI(Uri.fromFile(new File(path)));
    }

    public void hideCover() {
        container.setVisibility(View.GONE);
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setRemoteCover(String coverUrl) {
        // A null or empty URL is ignored, leaving the current cover and layout state unchanged.
        if(!TextUtils.isEmpty(coverUrl)) {
            this.coverUrl = coverUrl;
            changeCoverImage.setImageURI(ChatMessageUtils.getMediumImageUrl(coverUrl));
            coverLayout.setVisibility(View.GONE);
            changeCoverLayout.setVisibility(View.VISIBLE);
        }
    }

    public String getCoverUrl() {
        return coverUrl;
    }
}
