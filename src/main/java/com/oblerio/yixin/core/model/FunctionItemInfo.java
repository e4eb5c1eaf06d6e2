/*
 * Lists the entries of the chat window's function panel. Each entry has a label, an icon and its
 * own excute action. Most actions start a picker, the camera or another app screen addressed by
 * class name. The screens are started for a result, with request codes the calling activity uses
 * to tell the results apart. getFunctionItemByText maps a label back to its entry.
 */
package com.oblerio.yixin.core.model;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.constants.StoragePaths;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.SelectMultiMediaActivity;
import com.oblerio.yixin.core.YixinApplication;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.permission.PermissionCallback;
import com.oblerio.yixin.core.permission.PermissionsUtil;

public enum FunctionItemInfo {

    PHOTO("照片", R.drawable.ic_chat_window_function_photo) {
        @Override
        public void excute(Activity activity, Bundle bundle) {
            Intent intent = new Intent(activity, SelectMultiMediaActivity.class);
            // Media type 1 goes with request code 110; VIDEO uses type 2 with code 111, and the
            // result handler must keep these pairs matched.
            intent.putExtra("extra_media_type_key", 1);
            activity.startActivityForResult(intent, 110);
        }
    },

    CAMERA("拍摄", R.drawable.ic_chat_window_function_camera) {
        @Override
        public void excute(Activity activity, Bundle bundle) {
            // When isFirstLaunch returns true, only a toast is shown and no screen is started, so
            // no result comes back.
            if (CommonUtils.isFirstLaunch(activity)) {
                ToastUtils.showBottom(activity, "正在进行音视频通话");
            } else {
                // Passes the shared StoragePaths.tempImagePath as the capture target.
                ChatMessageUtils.openCamera(activity, StoragePaths.tempImagePath);
            }
        }
    },

    VIDEO("视频", R.drawable.ic_chat_window_function_video) {
        @Override
        public void excute(Activity activity, Bundle bundle) {
            Intent intent = new Intent(activity, SelectMultiMediaActivity.class);
            intent.putExtra("extra_media_type_key", 2);
            // Allows up to 5 videos; PHOTO sets no max_select_count.
            intent.putExtra("max_select_count", 5);
            activity.startActivityForResult(intent, 111);
        }
    },

    CARD("名片", R.drawable.ic_chat_window_function_card) {
        @Override
        public void excute(Activity activity, Bundle bundle) {
            // Request code 104 for the contact picker.
            activity.startActivityForResult(getComponentName("com.oblerio.yixin.SelectContactActivity"), 104);
        }
    },

    MEDICAL_PROFILE("医疗档案", R.drawable.ic_chat_window_function_health_profile) {
        @Override
        public void excute(Activity activity, Bundle bundle) {
            Intent intent = getComponentName("com.oblerio.yixin.me.healthrecord.HealthRecordActivity");
            // Passes the account id from the stored session, plus the chat-window flag, with
            // request code 105.
            intent.putExtra("accountId", SessionStore.getAccountId(activity));
            intent.putExtra("is_from_chat_window", true);
            activity.startActivityForResult(intent, 105);
        }
    },

    HEALTH_LOG("健康记录", R.drawable.ic_chat_window_function_health_log) {
        @Override
        public void excute(Activity activity, Bundle bundle) {

        }
    },

    FILE("文件", R.drawable.ic_chat_window_function_file) {
        @Override
        public void excute(Activity activity, Bundle bundle) {
            // Builds its own bundle with the chat-window flag and passes it to the storage
            // permission check.
            Bundle b = new Bundle();
            b.putBoolean("is_from_chat_window", true);
            AppHelper.checkStoragePermissionAndOpen(activity, b);
        }
    },

    SPEECH_TO_TEXT("语音输入", R.drawable.ic_chat_window_function_speech_to_text) {
        @Override
        public void excute(Activity activity, Bundle bundle) {

        }
    },

    SAOYISAO("扫一扫分享", R.drawable.ic_chat_window_function_scan_qr) {
        @Override
        public void excute(final Activity activity, Bundle bundle) {

            // The capture screen (request code 103) starts only in the granted callback. On denial
            // a toast is shown using the application instance as context.
            PermissionsUtil.requestPermissions(activity, "相机权限使用说明", "晴川健康想使用您的相机，用于后续的扫一扫功能", new PermissionCallback() {
                @Override
                public void permissionGranted(String[] permissions) {
                    Intent intent = getComponentName("com.oblerio.yixin.ChildCaptureActivity");
                    activity.startActivityForResult(intent, 103);
                }

                @Override
                public void permissionDenied(String[] permissions) {
                    ToastUtils.showBottom(YixinApplication.instance, "请允许摄像头权限");
                }
            }, new String[]{Manifest.permission.CAMERA});

        }
    },

    RECOVERY_PLAN("康复计划", R.drawable.ic_chat_window_function_recovery_plan) {
        @Override
        public void excute(Activity activity, Bundle bundle) {
            Intent intent = getComponentName("com.oblerio.yixin.recoveryplan.RecoveryPlanActivity");
            Bundle b = new Bundle();
            b.putBoolean("is_from_chat_window", true);
            // Added through putExtras, so the target reads it as the same boolean extra
            // "is_from_chat_window".
            intent.putExtras(b);
            activity.startActivityForResult(intent, 109);
        }
    },

    YUGE_ECG("心电记录", R.drawable.ic_chat_window_function_yuge_ecg) {
        @Override
        public void excute(Activity activity, Bundle bundle) {
            // Request code 113 with the chat-window flag.
            Intent intent = getComponentName("com.oblerio.yixin.iot.ecgmac.ui.EcgFileListActivity");
            intent.putExtra("is_from_chat_window", true);
            activity.startActivityForResult(intent, 113);
        }
    },

    YUGE_RTAV("音视频通话", R.drawable.ic_chat_window_function_rtav) {
        @Override
        public void excute(Activity activity, Bundle bundle) {

        }
    };

    /**
     * The label is also the lookup key for getFunctionItemByText, which returns the first match,
     * so labels must stay unique.
     */
    private String text;
    private int imageResource;

    FunctionItemInfo(String text, int imageResource) {
        this.text = text;
        this.imageResource = imageResource;
    }

    public String getText() {
        return text;
    }

    public int getImageResource() {
        return imageResource;
    }

    /**
     * Builds an explicit intent by class name in package com.oblerio.yixin. A renamed or missing
     * target class fails only when the activity is started.
     */
    private static Intent getComponentName(String className) {
        ComponentName com = new ComponentName("com.oblerio.yixin", className);
        Intent intent = new Intent();
        intent.setComponent(com);
        return intent;
    }

    /**
     * Each constant overrides this; the activity passed in is the one that receives the results.
     */
    public abstract void excute(Activity activity, Bundle bundle);

    /**
     * Exact, case-sensitive match on the label; e.g. "拍摄" gives CAMERA. Null, empty or unknown
     * text gives null.
     */
    public static FunctionItemInfo getFunctionItemByText(String type) {
        FunctionItemInfo[] items = FunctionItemInfo.values();
        if (TextUtils.isEmpty(type))
            return null;
        for (FunctionItemInfo item : items) {
            if (item.getText().equals(type))
                return item;
        }
        return null;
    }
}
