/*
 * Lets the user pick a font size with a seek bar and previews it on two sample chat rows, one on
 * each side. initViews reads the current account's name and avatar URL, inflates the two preview
 * rows into the root layout, and wires the seek bar so that releasing it calls applyFontSize.
 * applyFontSize maps the bar level to a font-size string, restyles the preview text and avatars
 * from that string, and sets the bar back to the level the string maps to. Nothing is saved until
 * the font row is tapped and the restart prompt confirmed. Then the size for the bar's current
 * level is stored and the activity finishes with RESULT_OK.
 */
package com.oblerio.yixin.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.RoundImageView;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.FontSizeHelper;
import com.oblerio.yixin.core.model.UserInfo;

public class ThemeSettingActivity extends SlideAnimActivity implements View.OnClickListener {


    private TextView leftNameText;
    private TextView rightNameText;
    private TextView leftContentText;
    private TextView rightContentText;

    private RoundImageView leftHeadImage;
    private RoundImageView rightHeadImage;

    private LinearLayout fontSettingLayout;
    private SeekBar fontSeekBar;

    /**
     * userName and headImageUrl stay null when no user info is found; applyPreview then
     * substitutes a fixed name and applyHeadSize shows the default head image.
     */
    private String userName;
    private String headImageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_setting);
        initTitleBar();
        initViews();
    }

    private void initViews() {

        fontSettingLayout = (LinearLayout) findViewById(R.id.view_themesetting_activity_setfont);
        // Tapping this row is what saves the size; moving the seek bar only changes the preview.
        fontSettingLayout.setOnClickListener(this);

        //获取用户信息
        String accountId = SessionStore.getAccountId(mActivity);
        // Looked up by the session's account id; a null result leaves both fields unset.
        UserInfo userInfo = BusinessLogic.getUserInfo(accountId);
        if (userInfo != null) {
            userName = userInfo.getUserName();
            headImageUrl = userInfo.getImageUrl();
        }

        //初始化预览内容
        LinearLayout rootLayout = (LinearLayout) findViewById(R.id.theme_setting_root);
        LayoutInflater inflater = LayoutInflater.from(this);
        View rightTextTypeView = inflater.inflate(R.layout.view_activity_theme_setting_item_right_type_text, null);
        View leftTextTypeView = inflater.inflate(R.layout.view_activity_theme_setting_item_left_type_text, null);
        // The right-hand row is added before the left one, so it sits above it in rootLayout.
        rootLayout.addView(rightTextTypeView);
        rootLayout.addView(leftTextTypeView);

        //获取内容组件对象
        leftNameText = (TextView)leftTextTypeView.findViewById(R.id.chat_window_chat_item_name);
        rightNameText = (TextView)rightTextTypeView.findViewById(R.id.chat_window_chat_item_name);
        leftContentText = (TextView)leftTextTypeView.findViewById(R.id.chat_window_chat_item_content);
        rightContentText = (TextView)rightTextTypeView.findViewById(R.id.chat_window_chat_item_content);
        leftHeadImage = (RoundImageView)leftTextTypeView.findViewById(R.id.chat_window_chat_item_head_image);
        rightHeadImage = (RoundImageView)rightTextTypeView.findViewById(R.id.chat_window_chat_item_head_image);

        fontSeekBar = (SeekBar)findViewById(R.id.theme_setting_seekbar);
        fontSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Only releasing the thumb applies a size; onProgressChanged is empty, so dragging
            // alone leaves the preview as it was.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int level = seekBar.getProgress();
                applyFontSize(level);
            }
        });

        // Starts the preview and the bar at the stored level; this call needs fontSeekBar and the
        // preview views bound above.
        applyFontSize(FontSizeHelper.getFontSizeLevel());
    }

    /**
     * Converting the level to a size string and back sets the bar to whatever level FontSizeHelper
     * assigns that string, keeping the bar and the preview in step.
     */
    private void applyFontSize(int level)
    {
        String fontSize = FontSizeHelper.levelToFontSize(level);
        applyPreview(fontSize);
        level = FontSizeHelper.getFontSizeLevel(fontSize);
        fontSeekBar.setProgress(level);
    }

    private void applyPreview(String fontSize)
    {
        // A missing name is replaced by a fixed sample name, and the field keeps that name for
        // later calls.
        if (TextUtils.isEmpty(userName))
            userName = "泰迪";

        leftContentText.setText("拖动下面的滑块，可以设置界面中的字体大小");
        rightContentText.setText("预览字体大小");
        // The left row shows a fixed sender name, and the right row shows the user's name.
        leftNameText.setText("星岚健康");
        rightNameText.setText(userName);

        // The sizes use COMPLEX_UNIT_PX, so the value from getFontSizePixels is applied as raw
        // pixels with no further density or font scaling.
        int size = FontSizeHelper.getFontSizePixels(fontSize);
        rightContentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        rightContentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        rightNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        leftNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        leftContentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

        applyHeadSize(fontSize);
    }

    private void applyHeadSize(String fontSize)
    {
        //头像尺寸调整
        int headSizeDp = FontSizeHelper.getFontSizeDp(fontSize);
        // The cast requires each head image's parent in its row layout to be a LinearLayout; any
        // other parent type would throw here.
        LinearLayout.LayoutParams paramsLeft = (LinearLayout.LayoutParams)leftHeadImage.getLayoutParams();
        paramsLeft.width = headSizeDp;
        paramsLeft.height = headSizeDp;
        leftHeadImage.setLayoutParams(paramsLeft);

        LinearLayout.LayoutParams paramsRight = (LinearLayout.LayoutParams)rightHeadImage.getLayoutParams();
        paramsRight.width = headSizeDp;
        paramsRight.height = headSizeDp;
        rightHeadImage.setLayoutParams(paramsRight);

        //加载头像
        if (!TextUtils.isEmpty(headImageUrl))
        {
            FrescoImageLoader.fetchBitmap(mActivity, headImageUrl, headSizeDp, headSizeDp, new FrescoImageLoader.BitmapCallback() {

                @Override
                public void onSuccess2(final Bitmap bitmap) {
                    //添加到视图上显示
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rightHeadImage.setImageBitmap(bitmap);
                        }
                    });
                }

                @Override
                public void onFail2() {

                }
            });
        }
        else
            rightHeadImage.setImageResource(R.drawable.ic_theme_setting_default_head_image);

        leftHeadImage.setImageResource(R.drawable.ic_theme_setting_default_head_image);
    }

    private void initTitleBar()
    {

        TitleBar bar = new TitleBar(this);
        bar.setTitle("字体大小");
        bar.alignTitleLeft();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId())
        {
            case R.id.view_themesetting_activity_setfont: {
                showRestartDialog();
                break;
            }

            default:
            break;
        }
    }

     //显示重启对话框
     private void showRestartDialog() {
     CustomAlertDialog.showConfirmDialog(
             mActivity,
             "温馨提示",
             "设置字体需要重启应用，确定要设置吗",
             new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     // The bar is read when the user confirms; after a release, applyFontSize has
                     // already set it to the snapped level.
                     int level = fontSeekBar.getProgress();

                     String fontSize = FontSizeHelper.levelToFontSize(level);
                     FontSizeHelper.saveFontSize(fontSize);
                     ToastUtils.showBottom(mActivity, "设置成功");

                     Intent data = new Intent();
                     // An empty result intent with RESULT_OK tells the caller that a new size was
                     // stored.
                     setResult(RESULT_OK, data);
                     finish();
                 }
             },
             new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {

                 }
             }
     );

     }
}
