/*
 * Base class for a full-screen QR code popup. Subclasses supply the name, avatar URI, QR bitmap
 * and share action, and the constructor builds the whole view at once through initViews. showPopup
 * displays the window and measures the content block. Those sizes let the root touch listener
 * dismiss the popup when a touch lands outside the centred content. The optional save and share
 * buttons first request storage permissions through PermissionsUtil. Saving writes the bitmap's
 * PNG bytes to the external download directory and then adds the file to the gallery.
 */
package com.oblerio.yixin.core.component;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.common.constants.StoragePaths;
import com.oblerio.yixin.common.utils.BitmapUtils;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.permission.PermissionCallback;
import com.oblerio.yixin.core.permission.PermissionsUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Date;

/**
 * @类说明: 二维码弹窗界面
 */
public abstract class QrCodePopup implements View.OnClickListener {

    protected Activity activity;

    protected String qrContent;

    /**
     * Set once in initViews from createQrBitmap; saving returns early while it is null.
     */
    protected Bitmap qrBitmap;

    protected View rootView;

    protected TextView nameText;

    protected ImageView qrImage;

    protected SimpleDraweeView headImage;

    protected View contentRoot;

    private LayoutInflater inflater;

    private PopupWindow popupWindow;

    /**
     * Stays 0 until showPopup measures contentRoot, and while it is 0 the touch listener lets
     * every touch through.
     */
    private int contentWidth;

    private int contentHeight;

    public QrCodePopup(Activity activity, String qrContent) {
        this.activity = activity;
        this.qrContent = qrContent;
        this.inflater = LayoutInflater.from(activity);
        // initViews runs inside this constructor, so the subclass overrides it calls run before
        // the subclass constructor body and its field initialisers. They may rely only on what
        // this constructor has already set, such as activity and qrContent.
        initViews();
    }

    protected void initViews() {
        this.rootView = inflater.inflate(R.layout.view_qr_code_popup, null, false);
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (contentWidth == 0 || contentHeight == 0) {
                    return false;
                }

                // 判断触摸是否在弹窗内容以外
                int fromX = (DensityUtils.getScreenWidth(activity) - contentWidth) / 2;
                int fromY = (DensityUtils.getScreenHeight(activity) - contentHeight) / 2;
                Rect windowRect = new Rect(fromX, fromY, fromX + contentWidth, fromY + contentHeight);
                if (windowRect.contains((int)event.getRawX(), (int)event.getRawY())) {
                    return false;
                } else {
                    popupWindow.dismiss();
                    return true;
                }
            }
        });

        nameText = (TextView)rootView.findViewById(R.id.view_qr_popup_name);
        qrImage = (ImageView)rootView.findViewById(R.id.view_qr_popup_qr);
        headImage = (SimpleDraweeView)rootView.findViewById(R.id.view_qr_popup_head_image);
        contentRoot = rootView.findViewById(R.id.view_qr_popup_content_root);

        ImageView saveBtn = (ImageView)rootView.findViewById(R.id.activity_group_qr_group_qr_save);
        ImageView shareBtn = (ImageView)rootView.findViewById(R.id.activity_group_qr_group_qr_share);
        // Hidden buttons get no listener, so onClick only receives the save and share ids when
        // showActionButtons returns true.
        if (showActionButtons()) {
            saveBtn.setVisibility(View.VISIBLE);
            shareBtn.setVisibility(View.VISIBLE);
            saveBtn.setOnClickListener(this);
            shareBtn.setOnClickListener(this);
        } else {
            saveBtn.setVisibility(View.GONE);
            shareBtn.setVisibility(View.GONE);
        }

        // The last argument makes the window focusable.
        this.popupWindow = new PopupWindow(rootView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

        nameText.setText(getName());
        headImage.setImageURI(getHeadImageUri());

        // createQrBitmap is called only once, and every later showPopup reuses the same bitmap.
        this.qrBitmap = createQrBitmap();
        qrImage.setImageBitmap(qrBitmap);
    }

    public void showPopup() {
        View parent = activity.getWindow().getDecorView();
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(96, 0, 0, 0)));
        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
        // Measured after showAtLocation with unspecified specs, which gives the content's natural
        // size for the outside-touch check.
        contentRoot.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        contentWidth = contentRoot.getMeasuredWidth();
        contentHeight = contentRoot.getMeasuredHeight();
    }

    public void setOnDismissLister(PopupWindow.OnDismissListener dismissLister) {
        popupWindow.setOnDismissListener(dismissLister);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.activity_group_qr_group_qr_save) {
            // 保存
            if (qrBitmap == null) {
                return;
            }

            PermissionsUtil.requestPermissions(activity, "存储权限使用说明", "示例应用想使用手机的存储权限，用于选择图片后的存储功能", new PermissionCallback() {
                @Override
                public void permissionGranted(String[] permissions) {
                    FileUtils.createDir(StoragePaths.externalDownloadDir);
                    String filePath = StoragePaths.externalDownloadDir + DateUtils.formatCompactDateTime(new Date()) + ".jpg";
                    InputStream inputStream = null;
                    try {
                        // The bitmap is encoded as PNG bytes and copied into the file. If any step
                        // throws, the exception is dropped and neither the toast nor the gallery
                        // step runs.
                        inputStream = new ByteArrayInputStream(BitmapUtils.toPngBytes(qrBitmap));
                        FileUtils.copyStreamToFile(inputStream, new File(filePath));

                        ToastUtils.showBottomWithDuration(activity, "图片已保存至" + filePath, Toast.LENGTH_LONG);

                        // Registers the written file with the gallery only after the copy has
                        // succeeded.
                        BitmapUtils.saveImageToGallery(activity, filePath);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void permissionDenied(String[] permissions) {
                    ToastUtils.showBottom(activity, "请允许存储权限");
                }
            }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});

        } else if (id == R.id.activity_group_qr_group_qr_share) {
            // 分享
            PermissionsUtil.requestPermissions(activity, "存储权限使用说明", "示例应用想使用手机的存储权限，用于选择图片后的存储功能", new PermissionCallback() {
                @Override
                public void permissionGranted(String[] permissions) {
                    // Sharing runs the subclass's shareQrCode only after storage permission is
                    // granted.
                    shareQrCode();
                }

                @Override
                public void permissionDenied(String[] permissions) {
                    ToastUtils.showBottom(activity, "请允许存储权限");
                }
            }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
        }
    }

    public abstract String getName();

    public abstract Uri getHeadImageUri();

    public abstract Bitmap createQrBitmap();

    public abstract void shareQrCode();

    /**
     * Subclasses return false to hide the save and share buttons; this is called from the
     * constructor, like the abstract methods.
     */
    public boolean showActionButtons() {
        return true;
    }

}
