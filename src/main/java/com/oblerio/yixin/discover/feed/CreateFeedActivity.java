/*
 * Composes and publishes a feed post in one of two modes, chosen by the "isCreateEkaFeed" intent
 * flag. In eka mode, ekaPanel handles a video post with a tag selector; otherwise nonEkaPanel
 * handles images or video. A non-null "h5ShareContent" extra switches on shared mode, which hides
 * media picking and skips drafts. The title bar's right icon acts as the publish button: it checks
 * the rule checkbox and text length, then either has the active panel upload media (its finish
 * listener calls submitFeed) or sends text through submitTextFeed. Drafts are JSON strings stored
 * per account and per mode: onCreate restores them, a back press compares them to offer saving,
 * and a successful publish clears them.
 */
package com.oblerio.yixin.discover.feed;

import android.content.Intent;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.DataReportManager;
import com.oblerio.yixin.core.model.AppPrivacyType;
import com.oblerio.yixin.core.model.SharedContent;
import com.oblerio.yixin.core.persistence.NoEncryptCorePref;
import com.oblerio.yixin.discover.feed.imagetovideo.ImageToVideoButtonView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateFeedActivity extends SlideAnimActivity {

    /**
     * Created only in eka mode and null otherwise, so each use here sits behind an isEkaMode()
     * check or a null check.
     */
    private CreateFeedAddMediaView ekaPanel;
    /**
     * Created only outside eka mode and null otherwise; each use is guarded the same way as
     * ekaPanel.
     */
    private CreateFeedAddImageView nonEkaPanel;
    /**
     * Exists in both modes. It is visible in eka mode, and in the other mode only while
     * nonEkaPanel reports an eka-video state. submitFeed sends its text as the post's type.
     */
    private EkaVideoTypeSelector tagPanel;
    private CreateFeedLocationView locationPanel;
    private EditText contentEditText;
    /**
     * A non-null value puts the screen in shared mode (see isSharedMode); onDestroy sets it back
     * to null.
     */
    private SharedContent sharedContent;
    private TextView ekaIntroTextView;
    private TitleBar titleBar;
    private CheckBox publishRuleCheckBox;
    private TextView publishRuleTextView;
    private LoadingDialog loadingDialog;
    /**
     * Opens the active panel's picker and is hidden whenever that panel already holds a video.
     */
    ImageToVideoButtonView imageToVideoButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_feed);

        // getSerializableExtra gives null when the extra is absent, which leaves the screen in
        // normal mode.
        if (getIntent() != null) {
            sharedContent = (SharedContent) getIntent().getSerializableExtra("h5ShareContent");
        }

        // The title bar must exist before initViews, because shared mode calls updatePublishButton
        // there, and that method sets the title bar icon.
        setupTitleBar();
        initViews();

        // restoreDraft relies on the panels that initViews created; shared posts never load a
        // draft.
        if (!isSharedMode()) {
            restoreDraft();
        }
        // Runs after the restore so that a restored video already hides the image-to-video button.
        updateImageButtonVisibility();
        loadHintText();
    }

    private void setupTitleBar() {
        titleBar = new TitleBar(mActivity);
        if (isEkaMode()) {
            titleBar.setTitle("发布医咖视频");
        } else {
            titleBar.setTitle("发布普通动态");
        }
        titleBar.alignTitleLeft();
        titleBar.setRightIconVisible(true);
        titleBar.setRightIcon(mActivity.getResources().getDrawable(R.drawable.ic_feed_not_create_feed));
        titleBar.setImageButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: the rule checkbox first, then (outside shared mode) a
                // minimum of 10 characters. For example, "hello" (5 chars) is rejected even with
                // media attached.
                if (!publishRuleCheckBox.isChecked()) {
                    ToastUtils.showBottom(mActivity, "您未勾选《示例平台动态发布守则》");
                } else if (!isSharedMode() && (TextUtils.isEmpty(contentEditText.getText().toString()) || contentEditText.getText().toString().length() < 10)) {
                    ToastUtils.showBottom(mActivity, "动态内容不能少于10个字");
                } else {
                    // With media, the panel uploads first and its finish listener calls
                    // submitFeed. Without media, the text and any shared content go straight to
                    // submitTextFeed.
                    if (hasMedia()) {
                        if (isEkaMode()) {
                            ekaPanel.publish();
                        } else {
                            nonEkaPanel.publishFeed();
                        }
                    } else {
                        submitTextFeed();
                    }
                }
            }
        });

        titleBar.setBackButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * True only when the JSON rebuilt by buildDraftJson differs from the stored draft string for
     * this mode and account, and there is text or media. If a restored draft is left unedited and
     * the rebuilt string matches the stored one, back exits without a prompt.
     */
    private boolean hasUnsavedDraft() {
        if (isSharedMode()) {
            return false;
        }
        String ekaFeedDraft = isEkaMode() ? NoEncryptCorePref.getInstance(mActivity).getEkaFeedDraft(SessionStore.getAccountId(mActivity))
                : NoEncryptCorePref.getInstance(mActivity).getFeedDraft(SessionStore.getAccountId(mActivity));
        boolean draftChanged = !TextUtils.equals(ekaFeedDraft, buildDraftJson());
        return draftChanged && (!TextUtils.isEmpty(contentEditText.getText().toString()) || hasMedia());
    }

    private void initViews() {
        // Only submitTextFeed shows this dialog. Media uploads use the panels' own progress, which
        // resetUploadState hides.
        loadingDialog = LoadingDialog.create(mActivity);
        loadingDialog.setCancelable(true);
        contentEditText = (EditText) findViewById(R.id.activity_create_feed_title);
        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The publish icon stays active while there is text or media, and goes inactive
                // only when both are empty.
                if (!TextUtils.isEmpty(editable.toString())) {
                    updatePublishButton(true);
                } else if (hasMedia()) {// 内容为空，则判断选择的媒体文件是否为空
                    updatePublishButton(true);
                } else {
                    updatePublishButton(false);
                }
            }
        });
        // The instance is not stored. It is built with the possibly null sharedContent.
        new SharedContentView(mActivity, sharedContent);
        locationPanel = new CreateFeedLocationView(mActivity);
        tagPanel = new EkaVideoTypeSelector(mActivity);
        ekaIntroTextView = (TextView) findViewById(R.id.activity_create_feed_eka_video_introduction);

        imageToVideoButton = (ImageToVideoButtonView) findViewById(R.id.activity_create_feed_eka_image_to_video);
        imageToVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isEkaMode()) {
                    ekaPanel.openVideoSelector();
                } else {
                    nonEkaPanel.openMediaPicker();
                }
            }
        });

        // Only the panel for the current mode is built, and all later mode checks depend on this
        // choice.
        if (isEkaMode()) {
            ekaIntroTextView.setVisibility(View.VISIBLE);
            ekaPanel = new CreateFeedAddMediaView(mActivity);
            ekaPanel.setRootVisibility(View.VISIBLE);

            tagPanel.clearTypeText();
            tagPanel.setRootVisibility(View.VISIBLE);
            locationPanel.setBottomLineVisibility(View.GONE);

            // A positive count only activates publishing. A count of zero falls back to the text
            // check and re-evaluates the image-to-video button.
            ekaPanel.setOnNotifyAddImageListener(new CreateFeedAddMediaView.NotifyAddImageListener() {
                @Override
                public void onNotifyAddImage(int count) {
                    if (count > 0) {
                        updatePublishButton(true);
                    } else {
                        if (!TextUtils.isEmpty(contentEditText.getText().toString())) {
                            updatePublishButton(true);
                        } else {
                            updatePublishButton(false);
                        }
                        updateImageButtonVisibility();
                    }
                }
            });

            // Once the panel has uploaded its files, the resulting URLs come back here to create
            // the post.
            ekaPanel.setOnFinishUploadImagesListener(new CreateFeedAddMediaView.FinishUploadImagesListener() {
                @Override
                public void onFinishUpload(boolean isImages, List<String> fileUrls, String videoPath) {
                    submitFeed(isImages, fileUrls, videoPath);
                }
            });

            //点击跳转医咖视频介绍页面
            ekaIntroTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtils.gotoEkaIntroWebView(mActivity);
                }
            });

        } else {
            ekaIntroTextView.setVisibility(View.GONE);
            nonEkaPanel = new CreateFeedAddImageView(mActivity);
            // Shared mode hides media picking and enables publishing at once, because the publish
            // click skips the length check for shared content.
            if (isSharedMode()) {
                nonEkaPanel.setRootVisibility(View.GONE);
                updatePublishButton(true);
            } else {
                nonEkaPanel.setRootVisibility(View.VISIBLE);
            }
            nonEkaPanel.setOnNotifyAddImageListener(new CreateFeedAddImageView.OnImageCountListener() {
                @Override
                public void onImageCountChanged(int count) {
                    if (count > 0) {
                        updatePublishButton(true);
                    } else {  // 图片数目为空，则判断内容是否为空
                        if (!TextUtils.isEmpty(contentEditText.getText().toString())) {
                            updatePublishButton(true);
                        } else {
                            updatePublishButton(false);
                        }
                        updateImageButtonVisibility();
                    }
                }
            });

            // Toggles the tag selector and the location divider line together. The tag text is
            // cleared on every switch, so a tag chosen before the switch is discarded.
            nonEkaPanel.setOnNotifyApplyToEkaVideoListener(new CreateFeedAddImageView.OnEkaVideoListener() {
                @Override
                public void onEkaStateChanged(boolean isEkaVideo) {
                    tagPanel.clearTypeText();
                    if (isEkaVideo) {
                        tagPanel.setRootVisibility(View.VISIBLE);
                        locationPanel.setBottomLineVisibility(View.GONE);
                    } else {
                        tagPanel.setRootVisibility(View.GONE);
                        locationPanel.setBottomLineVisibility(View.VISIBLE);
                    }
                }
            });

            nonEkaPanel.setOnFinishUploadImagesListener(new CreateFeedAddImageView.OnUploadFinishListener() {
                @Override
                public void onUploadFinished(boolean isImages, List<String> fileUrls, String videoPath) {
                    submitFeed(isImages, fileUrls, videoPath);
                }
            });
        }

        publishRuleCheckBox = (CheckBox) findViewById(R.id.check_box_eka_video_publish_rule);
        publishRuleTextView = (TextView) findViewById(R.id.tv_eka_video_publish_rule);
        publishRuleTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        publishRuleTextView.getPaint().setAntiAlias(true);//抗锯齿
        publishRuleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.gotoEkaRuleWebView(mActivity);
            }
        });
    }

    /**
     * For images, every URL goes into the image list. For a video, fileUrls must hold at least two
     * entries: index 0 is the video URL and index 1 the cover URL. When the local path is known,
     * the size, width x height and duration are read from the file.
     */
    private void submitFeed(boolean isImages, List<String> fileUrls, String videoPath) {
        String videoUrl = null, coverUrl = null;
        List<String> imgUrls = null;
        String size = null, width_height = null;
        // -1 marks an unknown duration. Only positive values are sent, so an 800 ms clip (0 s
        // after division) is sent as null as well.
        int duration = -1;
        if (isImages) {
            imgUrls = new ArrayList<>();
            imgUrls.addAll(fileUrls);
        } else {
            videoUrl = fileUrls.get(0);
            coverUrl = fileUrls.get(1);
            if (!TextUtils.isEmpty(videoPath)) {
                size = String.valueOf(FileUtils.getFileSize(videoPath));
                // 创建MediaMetadataRetriever对象
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(videoPath); //将文件路径传进去

                String mVideoWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);  //获取视频的宽
                String mVideoHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);  //获取视频的高

                String mDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION); //获取视频时长 单位为毫秒
                if (!TextUtils.isEmpty(mDuration)) {
                    // Converts milliseconds to whole seconds by integer division, e.g. 65400 ms
                    // becomes 65.
                    duration = Integer.parseInt(mDuration) / 1000;
                }
                width_height = mVideoWidth + "x" + mVideoHeight;
                Logger.logDebug("CreateFeedActivity", "createFeed, video width_height = " + width_height + ", videoDuration = " + duration + "s");
            }
        }
        // Deletes the local file only when the path contains "feed_video" and the file name
        // contains "cmpr_"; other paths stay in place. This must run after the metadata read
        // above, which needs the file.
        if (!TextUtils.isEmpty(videoPath) && videoPath.contains("feed_video")
                && FileUtils.getFileName(videoPath).contains("cmpr_")) { //删除本地保存的压缩后的视频
            FileUtils.deleteFile(videoPath);
        }
        // Eka posts carry "1" in this argument; other posts pass null.
        final String isDoctor = isEkaMode() ? "1" : null;
        final String[] poiParam = getPoiParam();
        // Shared content is passed as null here, so only text-only posts carry it. The duration
        // goes as a decimal string or as null.
        BusinessLogic.shareContent(contentEditText.getText().toString(), videoUrl, coverUrl, size, imgUrls, null,
                poiParam, isDoctor, tagPanel.getTypeText(), width_height, duration > 0 ? String.valueOf(duration) : null, new ResultCallback() {

                    @Override
                    public void onSuccess(Object result) {
                        onSuccess((JSONObject) result);
                    }

                    // onSuccess(Object) calls this overload after a cast, so the result must be a
                    // JSONObject or the cast throws ClassCastException.
                    public void onSuccess(JSONObject data) {
                        // true marks the post as carrying media. Progress is hidden before the
                        // draft is cleared and the screen finishes.
                        recordPrivacy(poiParam, true);
                        resetUploadState();
                        onPublishSuccess();
                    }

                    @Override
                    public void onFail(int code, String message) {
                        // A failure only hides progress and shows the message. The screen stays
                        // open with its content so the user can retry.
                        resetUploadState();
                        showPublishError(message);
                    }
                });
    }

    /**
     * Returns null when no place is chosen. Otherwise [0] is "longitude,latitude" (empty without a
     * point), [1] is the title, and [2] joins the province, city and ad names with no separator,
     * then the snippet, or the title if the snippet is empty. For example, a point at 116.4, 39.9
     * gives "116.4,39.9".
     */
    private String[] getPoiParam() {
        PoiItem poi = locationPanel.getPoi();
        String[] poiParam = null;
        if (poi != null) {
            poiParam = new String[3];
            if (poi.getLatLonPoint() != null) {
                poiParam[0] = poi.getLatLonPoint().getLongitude() + "," + poi.getLatLonPoint().getLatitude();
            } else {
                poiParam[0] = "";
            }
            poiParam[1] = poi.getTitle();
            poiParam[2] = poi.getProvinceName() + poi.getCityName() + poi.getAdName() + (TextUtils.isEmpty(poi.getSnippet()) ? poi.getTitle() : poi.getSnippet());
        }
        return poiParam;
    }

    /**
     * Sends only text, the optional shared content and the location, with every media field null,
     * and shows the activity's own loading dialog.
     */
    private void submitTextFeed() {
        loadingDialog.setMessage("动态发送中，请稍候...");
        loadingDialog.show();
        final String[] poiParam = getPoiParam();
        BusinessLogic.shareContent(contentEditText.getText().toString(), null, null, null, null, sharedContent,
                poiParam, null, null, null, null, new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        onSuccess((JSONObject) result);
                    }

                    public void onSuccess(JSONObject data) {
                        loadingDialog.dismiss();
                        // false means no media was sent, so recordPrivacy reports GPS only, and
                        // only when a location was given.
                        recordPrivacy(poiParam, false);
                        onPublishSuccess();
                    }

                    @Override
                    public void onFail(int code, String message) {
                        loadingDialog.dismiss();
                        showPublishError(message);
                    }
                });
    }

    /**
     * RESULT_OK tells the calling screen that a post was published.
     */
    private void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1000 returns a chosen place in the "currentPOI" extra, and the other successful
        // results go to the active panel. A cancelled 1000 result falls into the else branch,
        // where the RESULT_OK check drops it.
        if (requestCode == 1000 && resultCode == RESULT_OK && data != null) {
            PoiItem poi = data.getParcelableExtra("currentPOI");
            if (poi != null) {
                locationPanel.showPoi(poi);
            }
        } else {
            if (resultCode == RESULT_OK && data != null) {
                if (isEkaMode()) {
                    ekaPanel.handleActivityResult(requestCode, resultCode, data);
                } else {
                    nonEkaPanel.handleActivityResult(requestCode, resultCode, data);
                }
                // Re-evaluated because the panel may now hold a video.
                updateImageButtonVisibility();
            }
        }
    }

    private void updateImageButtonVisibility() {
        if (isEkaMode()) {
            if (ekaPanel.hasVideo()) {
                imageToVideoButton.setVisibility(View.GONE);
            } else {
                imageToVideoButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (nonEkaPanel.hasVideo()) {
                imageToVideoButton.setVisibility(View.GONE);
            } else {
                imageToVideoButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // On every destroy, the media paths reported by the active panel are deleted before the
        // fields are cleared.
        deleteTempFiles();
        sharedContent = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // "Yes" saves the current state as the draft; "No" clears the stored draft outside shared
        // mode. Both branches dismiss the dialogs and finish without calling super.
        if (hasUnsavedDraft()) {
            CustomAlertDialog.showStringConfirmDialog(mActivity,
                    "提示", "是否保存草稿？", "是", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CustomAlertDialog.dismissAll();
                            saveDraft();
                            finish();
                        }
                    }, "否", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isSharedMode()) {
                                clearDraft();
                            }
                            CustomAlertDialog.dismissAll();
                            finish();
                        }
                    });
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 删除本地的视频、图片
     */
    private void deleteTempFiles() {
        // Returns early when neither panel was created.
        if (nonEkaPanel == null && ekaPanel == null) {
            return;
        }
        List<String> mediaPathList;
        if (isEkaMode()) {
            // In eka mode the selected image paths are removed; in the other mode, every media
            // path the panel reports.
            mediaPathList = ekaPanel.getSelectedImagePaths();
        } else {
            mediaPathList = nonEkaPanel.getMediaPaths();
        }
        if (mediaPathList == null || mediaPathList.isEmpty()) {
            return;
        }

        for (String path : mediaPathList) {
            FileUtils.deleteFile(path);
        }

    }

    //从保存的草稿恢复状态
    private void restoreDraft() {
        // Loads this mode's draft for the current account, builds a FeedDraft from it, and feeds
        // its fields into the text box, the active panel, the tag selector (eka only) and the
        // location panel. On malformed JSON the exception is printed; fields parsed before it keep
        // their values and the rest keep FeedDraft's defaults.
        String jsonString;
        if (isEkaMode()) {
            jsonString = NoEncryptCorePref.getInstance(mActivity).getEkaFeedDraft(SessionStore.getAccountId(mActivity));
        } else {
            jsonString = NoEncryptCorePref.getInstance(mActivity).getFeedDraft(SessionStore.getAccountId(mActivity));
        }
        if (TextUtils.isEmpty(jsonString)) {
            return;
        }
        FeedDraft feedDraft = new FeedDraft();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // The location is a nested object. A PoiItem is rebuilt from its id, optional point,
            // title and snippet, and the three names are set afterwards.
            JSONObject poiObject = jsonObject.optJSONObject("location");
            if (poiObject != null) {
                String title = poiObject.optString("title");
                String poiId = poiObject.optString("poiId");
                String snippet = poiObject.optString("snippet");

                // 创建 LatLonPoint 对象
                JSONObject latLonObject = poiObject.optJSONObject("latLonPoint");
                LatLonPoint latLonPoint = null;
                if (latLonObject != null) {
                    // optDouble returns NaN for a missing key, and that value goes into the
                    // LatLonPoint.
                    double latitude = latLonObject.optDouble("latitude");
                    double longitude = latLonObject.optDouble("longitude");
                    latLonPoint = new LatLonPoint(latitude, longitude);
                }
                PoiItem poiItem = new PoiItem(poiId, latLonPoint, title, snippet);
                String provinceName = poiObject.optString("provinceName");
                poiItem.setProvinceName(provinceName);
                String cityName = poiObject.optString("cityName");
                poiItem.setCityName(cityName);
                String adName = poiObject.optString("adName");
                poiItem.setAdName(adName);
                feedDraft.setLocation(poiItem);
            }
            feedDraft.setContent(jsonObject.optString("content"));
            feedDraft.setVideoThumbnailpath(jsonObject.optString("videoThumbnailpath"));
            feedDraft.setVideoPath(jsonObject.optString("videoPath"));
            feedDraft.setVideoCustomCoverPath(jsonObject.optString("videoCustomCoverPath"));
            // The image paths are read back as a string and parsed with fastjson into a String
            // list. An empty value leaves the list unset.
            String imageFilePathList = jsonObject.optString("imageFilePathList");
            if (!TextUtils.isEmpty(imageFilePathList)) {
                feedDraft.setImageFilePathList(com.alibaba.fastjson.JSON.parseArray(jsonObject.optString("imageFilePathList"), String.class));
            }
            feedDraft.setTag(jsonObject.optString("tag"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The restored text is set with the cursor at its end.
        if (!TextUtils.isEmpty(feedDraft.getContent())) {
            contentEditText.setText(feedDraft.getContent());
            contentEditText.setSelection(feedDraft.getContent().length());
        }

        List<String> imageFilePathList = feedDraft.getImageFilePathList();

        if (isEkaMode()) {
            ekaPanel.restoreDraft(feedDraft.getVideoPath(), feedDraft.getVideoThumbnailpath(), feedDraft.getVideoCustomCoverPath());
            tagPanel.setTypeText(feedDraft.getTag());
        } else {
            nonEkaPanel.restoreDraft(imageFilePathList, feedDraft.getVideoPath(), feedDraft.getVideoThumbnailpath());
        }
        locationPanel.updatePoi(feedDraft.getLocation());
        // Reached only when a non-empty draft string was found, so the publish icon is switched
        // on.
        updatePublishButton(true);
    }

    /**
     * Serialises the active panel's draft plus the text, the tag (eka only) and the location with
     * fastjson. saveDraft stores this same string and hasUnsavedDraft compares it, so its field
     * names must match what restoreDraft reads.
     */
    private String buildDraftJson() {
        FeedDraft feedDraft;
        if (isEkaMode()) {
            feedDraft = ekaPanel.buildDraft();
            feedDraft.setTag(tagPanel.getTypeText());
        } else {
            feedDraft = nonEkaPanel.buildDraft();
        }

        String contentText = contentEditText.getText().toString();
        // Empty text does not overwrite whatever content the panel's draft already holds.
        if (!TextUtils.isEmpty(contentText)) {
            feedDraft.setContent(contentText);
        }
        feedDraft.setLocation(locationPanel.getPoi());

        return com.alibaba.fastjson.JSON.toJSONString(feedDraft);
    }

    private void saveDraft() {
        if (isEkaMode()) {
            NoEncryptCorePref.getInstance(mActivity).setEkaFeedDraft(SessionStore.getAccountId(mActivity), buildDraftJson());
        } else {
            NoEncryptCorePref.getInstance(mActivity).setFeedDraft(SessionStore.getAccountId(mActivity), buildDraftJson());
        }
    }

    /**
     * Overwrites this mode's stored draft for the account, so restoreDraft then has nothing to
     * load.
     */
    private void clearDraft() {
        if (isEkaMode()) {
            NoEncryptCorePref.getInstance(mActivity).setEkaFeedDraft(SessionStore.getAccountId(mActivity), "");
        } else {
            NoEncryptCorePref.getInstance(mActivity).setFeedDraft(SessionStore.getAccountId(mActivity), "");
        }
    }

    /**
     * Only the icon changes; the publish click runs its own checks regardless. The false branch
     * leaves the icon's visibility as it was.
     */
    private void updatePublishButton(boolean publishable) {
        if (publishable) {
            titleBar.setRightIcon(mActivity.getResources().getDrawable(R.drawable.ic_feed_create_feed));
            titleBar.setRightIconVisible(true);
        } else {
            titleBar.setRightIcon(mActivity.getResources().getDrawable(R.drawable.ic_feed_not_create_feed));
        }
    }

    private boolean isSharedMode() {
        return sharedContent != null;
    }

    private boolean isEkaMode() {
        // Re-read from the intent on each call; false when the extra is absent.
        return getIntent().getBooleanExtra("isCreateEkaFeed", false);
    }

    /**
     * Each panel hides its own upload progress. Text-only posts use loadingDialog instead.
     */
    private void resetUploadState() {
        if (isEkaMode()) {
            ekaPanel.hideLoading();
        } else {
            nonEkaPanel.dismissProgress();
        }
    }

    /**
     * The draft is cleared first. Eka posts then open a waiting screen and other posts show a
     * toast, and both return RESULT_OK.
     */
    private void onPublishSuccess() {
        clearDraft();
        if (isEkaMode()) {
            Intent intent = new Intent(mActivity, ApplyToEkaWaitingActivity.class);
            startActivity(intent);
        } else {
            ToastUtils.showBottom(mActivity, "动态发布成功");
        }
        finishWithResult();
    }

    private void showPublishError(String message) {
        ToastUtils.showBottom(mActivity, TextUtils.isEmpty(message) ? "动态发布失败" : message);
    }

    /**
     * Eka mode counts only a video path; the other mode asks the panel through
     * checkContent(false).
     */
    private boolean hasMedia() {
        if (isEkaMode()) {
            return ekaPanel.hasVideoPath();
        }
        return nonEkaPanel.checkContent(false);
    }

    private void loadHintText() {
        // Uses key "1" in eka mode and "2" otherwise. The "guide" field becomes the text box hint,
        // with a fixed hint used when it is empty or the request fails.
        BusinessLogic.fetchJsonDataByKey(isEkaMode() ? "1" : "2", new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                onSuccess((JSONObject) result);
            }

            public void onSuccess(JSONObject data) {
                String guide = data.optString("guide");
                if (!TextUtils.isEmpty(guide)) {
                    contentEditText.setHint(guide);
                } else {
                    contentEditText.setHint("输入要发布的动态内容");
                }
            }

            @Override
            public void onFail(int code, String message) {
                contentEditText.setHint("输入要发布的动态内容");
            }
        });
    }

    /**
     * Without a location, only a media report is made, and only when hasImages is true. With a
     * location, media and GPS are reported together (media with an empty value), or GPS alone.
     * submitFeed passes true and submitTextFeed passes false.
     */
    private void recordPrivacy(String[] poiParam, boolean hasImages) {
        if (poiParam == null || TextUtils.isEmpty(poiParam[0])) {
            if (hasImages) {
                DataReportManager.getInstance().reportPrivacyCollect(AppPrivacyType.MULTIMEDIA, null);
            }
            return;
        }
        String latLonPoint = poiParam[0];
        if (hasImages) {
            DataReportManager.getInstance().reportPrivacyCollectBatch(new AppPrivacyType[]{AppPrivacyType.MULTIMEDIA, AppPrivacyType.GPS},
                    new String[]{"", latLonPoint});
        } else {
            DataReportManager.getInstance().reportPrivacyCollect(AppPrivacyType.GPS, latLonPoint);
        }
    }
}
