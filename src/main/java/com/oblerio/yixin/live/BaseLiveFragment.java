/*
 * Base fragment for live screens. It inflates its layout once and reuses it, then loads data only
 * when the view exists and the fragment is visible to the user. Subclasses supply the layout, view
 * setup, data loading and conference start. The title bar camera button first makes sure a
 * downloadable resource bundle is present, then asks for camera and microphone permission. After
 * that it either opens a menu to choose the live type or starts the single allowed type directly.
 * Once the bundle has downloaded, later clicks skip the download.
 */
package com.oblerio.yixin.live;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.okhttp.callback.DownloadCallback;
import com.oblerio.yixin.common.task.LibDynamicLoader;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.FontSizeHelper;
import com.oblerio.yixin.core.permission.PermissionCallback;
import com.oblerio.yixin.core.permission.PermissionsUtil;

import java.io.File;
import java.io.IOException;

public abstract class BaseLiveFragment extends Fragment {

    /**
     * Name under which LibDynamicLoader keeps the live resources; every instance of this fragment
     * shares it.
     */
    public static String LIVE_CACHE_NAME = "yixin_live_620";

    protected Context appContext;
    /**
     * viewCreated, userVisible and dataLoaded together gate tryLoad. viewCreated is set in
     * onActivityCreated and never reset in this class; userVisible follows each visibility hint.
     */
    protected boolean viewCreated;
    protected boolean userVisible;
    protected boolean dataLoaded;
    protected View rootView;
    /**
     * Created on the first showCreateMenu call and reused afterwards.
     */
    private CreateLiveTypePopupWindow cameraPopup;

    /**
     * Becomes true only after a successful download in ensureResources; while it is false, every
     * ensureResources call starts a new load.
     */
    protected boolean resourcesReady = false;
    protected LibDynamicLoader resourceDownloader;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // A new loader is made on every onCreateView, even when the cached rootView is reused, so
        // resourceDownloader refers to the latest one.
        resourceDownloader = new LibDynamicLoader(getActivity(), LIVE_CACHE_NAME, true);

        // The view is inflated once per fragment instance. When the view is recreated, the old
        // rootView is first detached from its previous parent, because a view that has a parent
        // cannot be added to another container.
        if (rootView == null) {
            appContext = getContext();
            rootView = View.inflate(appContext, getLayoutId(), null);
            initViews(rootView);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (null != parent) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // viewCreated must be set before tryLazyLoad runs; otherwise this first load would be
        // skipped until the next visibility change.
        viewCreated = true;
        onViewCreated();
        onPrepare();
        tryLazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A true hint after onActivityCreated triggers a load; a false hint only records that the
        // tab is hidden.
        this.userVisible = isVisibleToUser;
        tryLazyLoad();
    }

    /**
     * 如果此方法返回true, 则这次有加载过程产生.
     */
    public boolean tryLazyLoad() {
        // Passes forceLoad as true, so each call made while the fragment is visible and created
        // reloads, even if data was loaded before.
        return tryLoad(true);
    }

    public boolean tryLoad(boolean forceLoad) {
        // Example: visible, created, dataLoaded true and forceLoad false gives no load, while
        // forceLoad true loads again. Nothing loads while hidden or before onActivityCreated.
        if (userVisible && viewCreated && (!dataLoaded || forceLoad)) {
            loadData();
            dataLoaded = true;
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    protected abstract int getLayoutId();

    protected abstract void initViews(View rootView);

    protected void onViewCreated() {
    }

    protected void onPrepare() {
    }

    public abstract void loadData();

    /**
     * 提供给子类使用: 检测本fragment是否可调用?
     */
    public boolean checkAndroidVersion() {
        // Returns true on API 19 and above. On older systems it shows a toast and returns false,
        // which ensureResources reports as onUnavailable.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            return true;
        }
        ToastUtils.showBottom(getActivity(), "该功能要求手机系统版4.4以上");
        return false;
    }

    /**
     * 设置录制拍摄按钮
     *
     * @param titleBar 标题栏对象
     */
    protected void setupCameraButton(@NonNull TitleBar titleBar) {

        // getArguments must be non-null here. A missing key reads as false, and the camera icon
        // appears when either flag is true.
        final boolean commonLive = getArguments().getBoolean("common_live_flag");
        final boolean conferenceLive = getArguments().getBoolean("conference_live_flag");

        if (commonLive || conferenceLive) {
            titleBar.setRightIcon(getResources().getDrawable(R.drawable.ic_live_center_camera));
            titleBar.setRightIconVisible(true);

            titleBar.setImageButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Each click goes through ensureResources, so the bundle downloads on first
                    // use and permission is requested only once resources are ready. onUnavailable
                    // stays empty because both failure paths already show a toast.
                    ensureResources(new ResourceCallback() {
                        @Override
                        public void onReady() {
                            //请求摄像头和麦克风权限
                            requestPermissionAndStart(commonLive, conferenceLive, titleBar);
                        }

                        @Override
                        public void onUnavailable() {

                        }
                    });
                }
            });
        }
    }

    /**
     * 请求权限并且启动
     */
    private void requestPermissionAndStart(final boolean commonLive, final boolean conferenceLive, final TitleBar titleBar) {
        PermissionsUtil.requestPermissions(getActivity(),
                "权限使用说明",
                "青禾医疗想使用手机的存录音和相机权限，用于后续的直播功能",
                new PermissionCallback() {
                    @Override
                    public void permissionGranted(String[] permissions) {
                        // With both flags the user picks the type from a popup; with exactly one
                        // flag, that type starts directly.
                        if (commonLive && conferenceLive) {
                            showCreateMenu(titleBar.getRightIconView());
                        } else {
                            if (commonLive) {
                                ActivityUtils.startCreateNormalLiveActivity(getContext(),
                                        resourceDownloader.getImagesDir());
                            } else if (conferenceLive) {
                                startConference();
                            }
                        }
                    }

                    @Override
                    public void permissionDenied(String[] permissions) {
                        ToastUtils.showBottom(getActivity(), "请允许使用照相机权限");
                    }
                }, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO});
    }

    /**
     * A call made while the popup is showing dismisses it and returns, so tapping the icon toggles
     * the menu.
     */
    private void showCreateMenu(View view) {
        if (cameraPopup == null) {
            cameraPopup = new CreateLiveTypePopupWindow(getActivity());
            cameraPopup.setFocusable(true);
        } else {
            if (cameraPopup.isShowing()) {
                cameraPopup.dismiss();
                return;
            }
        }
        // The horizontal offset falls as the font setting grows, from the size 102 dimension for
        // the default font down to size 84 for huge. If no size check matches, the initial 102
        // value stays.
        int offsetX = getResources().getDimensionPixelSize(R.dimen.common_size_102);
        if (FontSizeHelper.isDefaultFontSize()) {
            offsetX = getResources().getDimensionPixelSize(R.dimen.common_size_102);
        } else if (FontSizeHelper.isMiddleFontSize()) {
            offsetX = getResources().getDimensionPixelSize(R.dimen.common_size_96);
        } else if (FontSizeHelper.isLargeFontSize()) {
            offsetX = getResources().getDimensionPixelSize(R.dimen.common_size_92);
        } else if (FontSizeHelper.isMoreLargeFontSize()) {
            offsetX = getResources().getDimensionPixelSize(R.dimen.common_size_88);
        } else if (FontSizeHelper.isHugeFontSize()) {
            offsetX = getResources().getDimensionPixelSize(R.dimen.common_size_84);
        }
        // Vertical offset is the title bar height plus the size 15 dimension, which places the
        // popup below the bar.
        int offsetY = getResources().getDimensionPixelSize(R.dimen.common_title_bar_height)
                + getResources().getDimensionPixelSize(R.dimen.common_size_15);
        cameraPopup.showAtLocation(view, Gravity.TOP, offsetX, offsetY);
        // Both choice listeners are attached after the popup is shown, and this happens on every
        // show.
        cameraPopup.setChoseCreateNormalLiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.startCreateNormalLiveActivity(getContext(),
                        resourceDownloader.getImagesDir());
            }
        });
        cameraPopup.setChoseCreateConferenceLiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startConference();
            }
        });
    }

    /**
     * 开始会议直播
     */
    public abstract void startConference();

    /**
     * 复制文件到外部存储
     */
    private void copyFilesToExternal(String path) {
        // Copies each direct child of path into the root of external storage, skipping names
        // already present there, so existing files are never overwritten. A failed copy is printed
        // and the loop moves on to the next file. A missing or unlistable path copies nothing.
        File rootFile = new File(path);
        if (rootFile.exists()) {
            String outDirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            File[] files = new File(path).listFiles();
            if (files != null) {
                for (File file : files) {
                    String filename = file.getName();
                    File outFile = new File(outDirPath, filename);
                    if (!outFile.exists()) {
                        try {
                            FileUtils.copyFile(file, outFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Calls at most one callback method per call. onUnavailable covers an old system or a failed
     * download; onReady covers resources already present or a finished download. A null callback
     * only skips the notification.
     */
    public void ensureResources(@Nullable ResourceCallback callback) {
        if (!checkAndroidVersion()) {
            if (callback != null) {
                callback.onUnavailable();
            }
            return;
        }
        if (resourcesReady) {
            if (callback != null) {
                callback.onReady();
            }
            return;
        }
        resourceDownloader.load(getActivity(), new DownloadCallback() {
            @Override
            public void onProgressChanged(String url, long readedBytes, long totalBytes) {
                // Do nothing
            }

            @Override
            public void onSuccess(String url, File file) {
                // Set before the copy and the callback, so code run from onReady already sees the
                // resources as ready.
                resourcesReady = true;
                copyFilesToExternal(resourceDownloader.getDataDir());
                if(callback != null){
                    callback.onReady();
                }
            }

            @Override
            public void onFail(String url, String reason) {
                // The loader's failure reason is shown as given before the caller is told.
                ToastUtils.showBottom(getActivity(), reason);
                if (callback != null) {
                    callback.onUnavailable();
                }
            }
        });
    }

    public interface ResourceCallback {
        void onReady();
        void onUnavailable();
    }
}
