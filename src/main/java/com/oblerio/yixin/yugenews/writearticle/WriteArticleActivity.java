/*
 * Editor screen where a doctor writes or edits an article and publishes it. It is filled either
 * from a published article passed as the "docArticle" extra, which also sets articleId so the
 * submit carries an id, or from the per-account draft JSON kept in NoEncryptCorePref. Publishing
 * is one chain: validateInput, then the cover (kept if already an http URL, else uploaded into
 * coverUrl), then every local body image or video is uploaded while uploadTotal and uploadedCount
 * track completion and two maps gather URLs, then fillUploadedUrls writes those URLs into
 * bodyDrafts and publishArticle submits. Back presses, and stops while out of recent tasks or with
 * the screen off, compare the form's JSON with the stored draft to decide on saving.
 */
package com.oblerio.yixin.yugenews.writearticle;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.CustomWebViewActivity;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResponseCallback;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.ApiEndpoints;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.DataReportManager;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.model.AppPrivacyType;
import com.oblerio.yixin.core.model.DoctorArticle;
import com.oblerio.yixin.core.model.DraftData;
import com.oblerio.yixin.core.model.MainBodyDraftData;
import com.oblerio.yixin.core.persistence.NoEncryptCorePref;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 医生发文章
 */
public class WriteArticleActivity extends SlideAnimActivity {

    private EditText titleEdit;

    /**
     * 加载中弹窗
     */
    private LoadingDialog loadingDialog;

    /**
     * The four helpers below are created in initViews and are the only source of the category,
     * origin, cover and body values this activity reads and writes.
     */
    private CategorySelector categorySelector;

    private OriginalSelector sourceSelector;

    private CoverMapPicker coverPicker;

    private ArticleBodyEditor bodyEditor;

    /**
     * Snapshot of the body taken by uploadMediaThenPublish; fillUploadedUrls writes url and
     * coverUrl into these same objects, and publishArticle submits them.
     */
    private List<MainBodyDraftData> bodyDrafts;

    /**
     * 封面图上传后的URL
     */
    private String coverUrl;

    /**
     * 主体数据中需要有几张图片/视频需要上传
     */
    private int uploadTotal = 0;
    /**
     * 主体数据中已经完成上传的图片/视频数量
     */
    private int uploadedCount = 0;
    /**
     * Local path to full uploaded URL for body images and videos alike, filled from upload
     * responses or, for blocks needing no upload, by cacheUploadedUrl; nothing in this class
     * clears it.
     */
    private Map<String, String> imageUrlMap = new HashMap<>();
    /**
     * Same mapping for video thumbnails only, read by fillUploadedUrls to set coverUrl.
     */
    private Map<String, String> videoCoverUrlMap = new HashMap<>();

    /**
     * 其不为-1时，表示上传的是已发表的文章
     */
    private int articleId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_article);

        initTitleBar();

        initViews();

        // A published article in the intent takes priority and the saved draft is not loaded;
        // otherwise articleId stays -1.
        if (getIntent().getSerializableExtra("docArticle") != null) {
            loadDoctorArticle();
        } else {
            loadDraft();
        }
    }

    /**
     * The right-hand text button is the only publish entry point, and the back arrow goes through
     * onBackPressed so the draft check runs for it too.
     */
    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle("发文章");
        titleBar.alignTitleLeft();
        titleBar.setRightTextEnabled(true);
        titleBar.setRightTextVisibility(View.VISIBLE);
        titleBar.setRightText("发表并分享");
        titleBar.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPublish();
            }
        });
        titleBar.setBackButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initViews() {
        loadingDialog = LoadingDialog.create(mActivity);
        loadingDialog.setCancelable(true);

        titleEdit = findViewById(R.id.view_write_article_title);
        categorySelector = new CategorySelector(mActivity);
        coverPicker = new CoverMapPicker(mActivity);
        bodyEditor = new ArticleBodyEditor(mActivity);

        sourceSelector = new OriginalSelector(mActivity);

        // Focus moving to the title or to the reprint-source field turns off the body editor's
        // insert highlight.
        titleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    bodyEditor.setInsertHighlight(false);
                }
            }
        });
        sourceSelector.getSourceEdit().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    bodyEditor.setInsertHighlight(false);
                }
            }
        });
    }

    /**
     * 读取草稿数据并填充到各个输入组件中
     */
    private void loadDraft() {
        // A missing or empty draft leaves every component at its default.
        String draftData = readSavedDraft();
        if (!TextUtils.isEmpty(draftData)) {
            // Parsed into DraftData, the same shape buildDraftJson writes, so the two must stay in
            // step for restore and change detection to work.
            DraftData draft = JSON.parseObject(draftData, DraftData.class);
            //文章类型
            categorySelector.setSelected(draft.getCategoryType());
            //原创或转载信息
            sourceSelector.setSelectedTab(draft.getOriginalType(), draft.getReprintSource());
            //设置封面图
            if (!TextUtils.isEmpty(draft.getCoverPath())) {
                coverPicker.setCoverPath(draft.getCoverPath());
            }
            if (!TextUtils.isEmpty(draft.getTitle())) {
                titleEdit.setText(draft.getTitle());
                titleEdit.setSelection(draft.getTitle().length());
            }

            List<MainBodyDraftData> mainBodyDraftData = draft.getMainBodyDraftDataList();
            if (mainBodyDraftData == null || mainBodyDraftData.isEmpty()) {
                return;
            }

            bodyEditor.setDraftData(mainBodyDraftData);
        }
    }

    /**
     * 判断草稿是否已经修改过
     */
    private boolean isDraftChanged() {
        // Compares whole strings, not fields, so any difference in the built JSON counts as a
        // change. buildDraftJson never returns an empty string, so with no draft stored the form
        // always counts as changed, also when a published article was loaded.
        String lastDraft = NoEncryptCorePref.getInstance(mActivity).getDocArticleDraft(SessionStore.getAccountId(mActivity));
        String lastDraftJson = buildDraftJson();
        return !lastDraftJson.equals(lastDraft);
    }

    /**
     * 读取已保存的草稿
     */
    private String readSavedDraft() {
        return NoEncryptCorePref.getInstance(mActivity).getDocArticleDraft(SessionStore.getAccountId(mActivity));
    }

    @Override
    public void onBackPressed() {
        // Only an unchanged form exits silently; otherwise the user chooses to keep or discard the
        // draft.
        if (isDraftChanged()) {
            //显示保存草稿
            showSaveDraftDialog();
        } else {
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        //退出App时自动保存草稿
        if (!CommonUtils.isAppInRecentTasks(getApplicationContext()) || CommonUtils.isScreenOff(getApplicationContext())) {
            if (isDraftChanged()) {
                saveDraft();
                ToastUtils.showBottom(mActivity, "文章已保存为草稿");
            }
        }
    }

    /**
     * 显示保存草稿弹窗
     */
    private void showSaveDraftDialog() {
        // Either choice finishes; "否" stores an empty string, which loadDraft treats as no draft.
        CustomAlertDialog.showStringConfirmDialog(mActivity, "提示", "是否保存草稿？", "是", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //保存草稿
                saveDraft();
                finish();

            }
        }, "否", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清空草稿数据
                NoEncryptCorePref.getInstance(mActivity).setDocArticleDraft(SessionStore.getAccountId(mActivity), "");
                finish();

            }
        });
    }

    /**
     * 将当前输入内容转换为草稿JSON
     */
    private String buildDraftJson() {
        int categoryType = categorySelector.getSelected();
        String[] sourceInfo = sourceSelector.getSourceInfo();
        String coverPath = coverPicker.getCoverPath();
        String title = titleEdit.getText().toString();
        List<MainBodyDraftData> mainBodyDraftData = bodyEditor.getDraftData();

        DraftData draftData = new DraftData();
        draftData.setCategoryType(categoryType);
        // sourceInfo holds two strings, the origin type as a number and then the reprint source; a
        // non-numeric type throws NumberFormatException here.
        draftData.setOriginalType(Integer.valueOf(sourceInfo[0]));
        draftData.setReprintSource(sourceInfo[1]);
        draftData.setCoverPath(coverPath);
        draftData.setTitle(title);
        draftData.setMainBodyDraftDataList(mainBodyDraftData);
        String draftDataJson = JSON.toJSONString(draftData);

        return draftDataJson;
    }

    private void saveDraft() {
        String draftData = buildDraftJson();
        NoEncryptCorePref.getInstance(mActivity).setDocArticleDraft(SessionStore.getAccountId(mActivity), draftData);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The cover picker takes the result when it started the pick, and the return keeps the
        // body editor from handling the same result; all other results go to the body editor.
        if (coverPicker != null && coverPicker.isPickedByUser()) {
            coverPicker.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (bodyEditor != null) bodyEditor.onActivityResult(requestCode, resultCode, data);
    }

    private boolean validateInput() {
        String[] sourceInfo = sourceSelector.getSourceInfo();
        // Type "1" is the case that asks for a reprint source, so only it requires a non-empty
        // source.
        if (TextUtils.equals("1", sourceInfo[0])) {
            if (TextUtils.isEmpty(sourceInfo[1])) {
                ToastUtils.showBottom(mActivity, "请输入转载来源");
                return false;
            }
        }
        if (TextUtils.isEmpty(titleEdit.getText().toString())) {
            ToastUtils.showBottom(mActivity, "请输入文章标题");
            return false;
        }
        List<MainBodyDraftData> mainBodyDraftData = bodyEditor.getDraftData();
        if (mainBodyDraftData == null || mainBodyDraftData.isEmpty()) {
            ToastUtils.showBottom(mActivity, "请输入文章正文");
            return false;
        }
        // A single text block with empty content also counts as no body; two blocks, or one image
        // block, pass.
        if (mainBodyDraftData.size() == 1 && TextUtils.equals("text", mainBodyDraftData.get(0).getType())
                && TextUtils.isEmpty(mainBodyDraftData.get(0).getContent())) {
            ToastUtils.showBottom(mActivity, "请输入文章正文");
            return false;
        }
        return true;
    }

    /**
     * Runs only after the cover and body uploads have finished, so coverUrl and the block URLs are
     * final; coverUrl stays null if no cover was ever chosen.
     */
    private void publishArticle() {

        Map<String, String> paraMap = new HashMap<>();
        int categoryType = categorySelector.getSelected();
        String[] sourceInfo = sourceSelector.getSourceInfo();
        String title = titleEdit.getText().toString();
        coverPicker.getCoverPath();
        paraMap.put("title", title);
        paraMap.put("articleDesc", getArticleDesc());
        paraMap.put("tag", String.valueOf(categoryType));
        // ext3 and source hold origin type and reprint source, the same fields loadDoctorArticle
        // reads back, as tag holds the category.
        paraMap.put("ext3", sourceInfo[0]);
        paraMap.put("source", sourceInfo[1]);
        paraMap.put("tagList", "158");
        paraMap.put("articleImg", coverUrl);
        // Only a screen opened with a published article sends id; a new article omits it.
        if (articleId != -1) {
            paraMap.put("id", "" + articleId);
        }

        BusinessLogic.submitMainBodyDrafts(paraMap, bodyDrafts, new ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                handleSuccess((JSONObject) o);
            }

            public void handleSuccess(JSONObject jsonObject) {

                loadingDialog.dismiss();

                reportMultimediaPrivacy();

                //发文章成功
                //清空草稿数据
                NoEncryptCorePref.getInstance(mActivity).setDocArticleDraft(SessionStore.getAccountId(mActivity), "");
                //打开文章详情
                int publishedId = jsonObject.optInt("ID");
                String tag = jsonObject.optString("tag");
                Intent intent = new Intent(mActivity, CustomWebViewActivity.class);
                intent.putExtra("webview_is_show_titlebar_always", true);
                intent.putExtra("webview_url", String.format(ApiEndpoints.articleDetailUrl, String.valueOf(publishedId), tag));
                mActivity.startActivity(intent);

                ToastUtils.showBottomWithDuration(mActivity, "文章发表成功，点击右上角分享吧。", Toast.LENGTH_LONG);

                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFail(int code, String message) {
                // The form and draft stay untouched on failure, so publishing can simply be tried
                // again.
                loadingDialog.dismiss();
                ToastUtils.showBottom(mActivity, "文章发表失败");
            }
        });

    }


    /**
     * 开始发布文章
     */
    private void startPublish() {
        // The cover step always precedes the body media: uploadCover continues with
        // uploadMediaThenPublish only from its success callback.
        if (!validateInput()) {
            return;
        }
        //上传封面图
        String coverPath = coverPicker.getCoverPath();
        if (!TextUtils.isEmpty(coverPath)) {
            if (ChatMessageUtils.isHttpUrl(coverPath)) {
                //服务器图片，直接传图片地址即可
                coverUrl = coverPath;
                uploadMediaThenPublish();
            } else {
                //本地图片，需要先上传到服务器再取服务器地址
                uploadCover();
            }
        } else {
            uploadMediaThenPublish();
        }
    }

    private void uploadMediaThenPublish() {
        // The body is read here, after any cover upload, rather than at validation time.
        bodyDrafts = bodyEditor.getDraftData();
        // Zero means every image and video is already remote or has no path, so nothing is
        // uploaded and no loading dialog is shown.
        if (countPendingUploads() <= 0) {
            //修改文章，未修改图片和视频部分传的源地址
            if (bodyDrafts != null && !bodyDrafts.isEmpty()) {
                for (MainBodyDraftData data : bodyDrafts) {
                    if (TextUtils.equals("img", data.getType())) {
                        // uploadTotal was just set to 0, so this check passes only while
                        // uploadedCount is also 0; each fillUploadedUrls call rewrites the url of
                        // every block.
                        cacheUploadedUrl("img", data.getImageLocalPath());
                        if (uploadTotal == uploadedCount) {
                            fillUploadedUrls();
                        }
                    } else if (TextUtils.equals("video", data.getType()) && !TextUtils.isEmpty(data.getVideoThumbnailLocalPath())) {
                        cacheUploadedUrl("video", data.getVideoThumbnailLocalPath());
                        cacheUploadedUrl("video", data.getVideoLocalPath());
                        if (uploadTotal == uploadedCount) {
                            fillUploadedUrls();
                        }
                    }
                }
            }

            publishArticle();
        } else {
            //上传主体媒体数据
            uploadBodyMedia();
        }
    }

    /**
     * Counts images with a non-empty, non-http local path and videos whose file path is not http.
     * A video's thumbnail upload is not counted, matching uploadedCount, which grows only when an
     * image or video file finishes. Example: blocks text, local image, http image and local video
     * with thumbnail give 2.
     */
    private int countPendingUploads() {
        uploadTotal = 0;

        if (bodyDrafts == null || bodyDrafts.isEmpty()) {
            return uploadTotal;
        }

        for (MainBodyDraftData data : bodyDrafts) {
            if (TextUtils.equals("img", data.getType())) {
                if (!TextUtils.isEmpty(data.getImageLocalPath()) && !ChatMessageUtils.isHttpUrl(data.getImageLocalPath())) {
                    ++uploadTotal;
                }
            } else if (TextUtils.equals("video", data.getType())) {
                if (!ChatMessageUtils.isHttpUrl(data.getVideoLocalPath())) {
                    ++uploadTotal;
                }
            }
        }

        return uploadTotal;
    }


    /**
     * Prepends the fixed media host to the server-relative path an upload returns, so "/p/a.jpg"
     * becomes that host followed by "/p/a.jpg"; null or empty is returned unchanged.
     */
    private String toFullImageUrl(String url) {
        return !TextUtils.isEmpty(url) ? "http://media.example" + url : url;
    }


    /**
     * Takes the first non-empty text block, cut to 29 characters when it has 30 or more: 40 or 30
     * characters give 29, while 29 stay whole. Without such a block the title is used. bodyDrafts
     * is already set by uploadMediaThenPublish whenever publishArticle calls this.
     */
    private String getArticleDesc() {
        for (MainBodyDraftData data : bodyDrafts) {
            if (TextUtils.equals("text", data.getType()) && !TextUtils.isEmpty(data.getContent())) {
                return data.getContent().substring(0, data.getContent().length() >= 30 ? 29 : data.getContent().length());
            }
        }
        return titleEdit.getText().toString();
    }

    /**
     * On success the first urlList entry becomes coverUrl and the chain moves on; on error the
     * dialog closes and nothing is published until the user taps publish again.
     */
    private void uploadCover() {
        loadingDialog.show();
        String coverPath = coverPicker.getCoverPath();
        if (!TextUtils.isEmpty(coverPath)) {
            BusinessLogic.uploadFile(coverPath, new ResponseCallback() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    if (jsonObject != null) {
                        // urlList arrives as a string inside the org.json object, so it is parsed
                        // again with fastjson.
                        JSONArray jsonArray = JSON.parseArray(jsonObject.optString("urlList"));
                        if (jsonArray != null) {
                            String newUrl = (String) jsonArray.get(0);
                            coverUrl = toFullImageUrl(newUrl);
                            uploadMediaThenPublish();
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorReason) {
                    loadingDialog.dismiss();
                    ToastUtils.showBottom(mActivity, "上传封面图失败，请取消重试");
                }
            });
        }
    }

    /**
     * Starts every upload in one pass without waiting. Whichever event brings uploadedCount up to
     * uploadTotal runs fillUploadedUrls and publishArticle, and blocks that need no upload test
     * the counts too. A failed upload does not add to uploadedCount, so that attempt never reaches
     * publishArticle.
     */
    private void uploadBodyMedia() {
        loadingDialog.show();
        // Reset for each attempt, right after countPendingUploads set uploadTotal.
        uploadedCount = 0;
        if (bodyDrafts == null || bodyDrafts.isEmpty()) {
            return;
        }
        for (MainBodyDraftData data : bodyDrafts) {
            if (TextUtils.equals("img", data.getType())) {
                if (!ChatMessageUtils.isHttpUrl(data.getImageLocalPath())) {
                    BusinessLogic.uploadFile(data.getImageLocalPath(), new ResponseCallback() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            if (jsonObject != null) {
                                JSONArray jsonArray = JSON.parseArray(jsonObject.optString("urlList"));
                                if (jsonArray != null) {
                                    ++uploadedCount;
                                    String imgUrl = (String) jsonArray.get(0);
                                    // The key is the localPath echoed in the upload response, not
                                    // the block's own path; fillUploadedUrls looks it up by the
                                    // block's local path, so the two must match.
                                    imageUrlMap.put(jsonObject.optString("localPath"), toFullImageUrl(imgUrl));
                                    if (uploadTotal == uploadedCount) {
                                        fillUploadedUrls();
                                        publishArticle();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorReason) {
                            loadingDialog.dismiss();
                            ToastUtils.showBottom(mActivity, "上传图片失败，请取消重试");
                        }
                    });
                } else {
                    //服务器图片，直接传图片地址即可
                    cacheUploadedUrl("img", data.getImageLocalPath());
                    if (uploadTotal == uploadedCount) {
                        fillUploadedUrls();
                        publishArticle();
                    }
                }
            } else if (TextUtils.equals("video", data.getType())) {
                if (!TextUtils.isEmpty(data.getVideoThumbnailLocalPath())) {
                    //上传视频封面图
                    if (!ChatMessageUtils.isHttpUrl(data.getVideoLocalPath())) {
                        BusinessLogic.uploadFile(data.getVideoThumbnailLocalPath(), new ResponseCallback() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                if (jsonObject != null) {
                                    JSONArray jsonArray = JSON.parseArray(jsonObject.optString("urlList"));
                                    if (jsonArray != null) {
                                        String imgUrl = (String) jsonArray.get(0);
                                        videoCoverUrlMap.put(jsonObject.optString("localPath"), toFullImageUrl(imgUrl));
                                        uploadVideo(data.getVideoLocalPath());
                                    }
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorReason) {
                                loadingDialog.dismiss();
                                ToastUtils.showBottom(mActivity, "上传视频封面失败，请取消重试");
                            }
                        });
                    } else {
                        cacheUploadedUrl("video", data.getVideoThumbnailLocalPath());
                        cacheUploadedUrl("video", data.getVideoLocalPath());
                        if (uploadTotal == uploadedCount) {
                            fillUploadedUrls();
                            publishArticle();
                        }
                    }

                } else if (!ChatMessageUtils.isHttpUrl(data.getVideoLocalPath())) {
                    // Local video without a thumbnail is uploaded directly and gets no coverUrl.
                    uploadVideo(data.getVideoLocalPath());
                } else {
                    cacheUploadedUrl("video", data.getVideoLocalPath());
                    if (uploadTotal == uploadedCount) {
                        fillUploadedUrls();
                        publishArticle();
                    }
                }
            }
        }
    }

    /**
     * Video URLs go into imageUrlMap as well, because fillUploadedUrls reads video urls from that
     * map; counting and the completion check match the image uploads.
     */
    private void uploadVideo(String path) {
        BusinessLogic.uploadFile(path, new ResponseCallback() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (jsonObject != null) {
                    JSONArray jsonArray = JSON.parseArray(jsonObject.optString("urlList"));
                    if (jsonArray != null) {
                        ++uploadedCount;
                        String videoUrl = (String) jsonArray.get(0);
                        imageUrlMap.put(jsonObject.optString("localPath"), toFullImageUrl(videoUrl));
                        if (uploadTotal == uploadedCount) {
                            fillUploadedUrls();
                            publishArticle();
                        }
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorReason) {
                loadingDialog.dismiss();
                ToastUtils.showBottom(mActivity, "上传视频失败，请取消重试");
            }
        });
    }

    /**
     * Sets each block's url in place, and coverUrl for videos with a thumbnail: a path that is
     * already http is copied as-is, a local one is looked up in the maps, and a local path with no
     * map entry gets null. Text blocks are left alone.
     */
    private void fillUploadedUrls() {
        if (bodyDrafts != null && !bodyDrafts.isEmpty()) {
            for (int i = 0; i < bodyDrafts.size(); i++) {
                if (TextUtils.equals("img", bodyDrafts.get(i).getType())) {
                    if (ChatMessageUtils.isHttpUrl(bodyDrafts.get(i).getImageLocalPath())) {
                        bodyDrafts.get(i).setUrl(bodyDrafts.get(i).getImageLocalPath());
                    } else {
                        bodyDrafts.get(i).setUrl(imageUrlMap.get(bodyDrafts.get(i).getImageLocalPath()));
                    }
                } else if (TextUtils.equals("video", bodyDrafts.get(i).getType())) {
                    if (ChatMessageUtils.isHttpUrl(bodyDrafts.get(i).getVideoLocalPath())) {
                        bodyDrafts.get(i).setUrl(bodyDrafts.get(i).getVideoLocalPath());
                    } else {
                        bodyDrafts.get(i).setUrl(imageUrlMap.get(bodyDrafts.get(i).getVideoLocalPath()));
                    }
                    if (!TextUtils.isEmpty(bodyDrafts.get(i).getVideoThumbnailLocalPath())) {
                        if (ChatMessageUtils.isHttpUrl(bodyDrafts.get(i).getVideoThumbnailLocalPath())) {
                            bodyDrafts.get(i).setCoverUrl(bodyDrafts.get(i).getVideoThumbnailLocalPath());
                        } else {
                            bodyDrafts.get(i).setCoverUrl(videoCoverUrlMap.get(bodyDrafts.get(i).getVideoThumbnailLocalPath()));
                        }
                    }
                }
            }
        }
    }

    /**
     * Setting articleId here is what makes publishArticle send id. Tag and ext3 are parsed as
     * integers, so non-numeric values throw NumberFormatException.
     */
    private void loadDoctorArticle() {
        DoctorArticle docArticle = (DoctorArticle) getIntent().getSerializableExtra("docArticle");
        articleId = docArticle.getID();
        //文章类型
        categorySelector.setSelected(Integer.parseInt(docArticle.getTag()));
        //原创或转载信息
        sourceSelector.setSelectedTab(Integer.parseInt(docArticle.getExt3()), docArticle.getSource());
        //设置封面图
        if (!TextUtils.isEmpty(docArticle.getArticleImg())) {
            coverPicker.setCoverPath(docArticle.getArticleImg());
        }
        if (!TextUtils.isEmpty(docArticle.getTitle())) {
            titleEdit.setText(docArticle.getTitle());
            titleEdit.setSelection(docArticle.getTitle().length());
        }

        List<MainBodyDraftData> mainBodyDraftData = docArticle.getContentJsonArray();
        if (mainBodyDraftData == null || mainBodyDraftData.isEmpty()) {
            return;
        }

        bodyEditor.setDraftData(mainBodyDraftData);
    }

    /**
     * Called for blocks that need no upload: it searches the original article's blocks for one
     * whose url, or for videos whose coverUrl, equals the given path and maps that block's local
     * path to it. Without a docArticle extra it does nothing.
     */
    private void cacheUploadedUrl(String type, String path) {
        DoctorArticle docArticle = (DoctorArticle) getIntent().getSerializableExtra("docArticle");
        if (docArticle == null) {
            return;
        }
        List<MainBodyDraftData> mainBodyDraftData = docArticle.getContentJsonArray();
        if (mainBodyDraftData == null || mainBodyDraftData.isEmpty()) {
            return;
        }
        for (MainBodyDraftData data : mainBodyDraftData) {
            if ("img".equals(type) && TextUtils.equals(path, data.getUrl())) {
                imageUrlMap.put(data.getImageLocalPath(), data.getUrl());
            }
            if ("video".equals(type)) {
                if (TextUtils.equals(path, data.getUrl())) {
                    imageUrlMap.put(data.getVideoLocalPath(), data.getUrl());
                } else if (TextUtils.equals(path, data.getCoverUrl())) {
                    videoCoverUrlMap.put(data.getVideoThumbnailLocalPath(), data.getCoverUrl());
                }
            }
        }
    }

    /**
     * Reports at most once per publish: a cover URL alone is enough, otherwise the first body
     * block that has a url triggers it.
     */
    private void reportMultimediaPrivacy() {
        if (!TextUtils.isEmpty(coverUrl)) {
            DataReportManager.getInstance().reportPrivacyCollect(AppPrivacyType.MULTIMEDIA, null);
            return;
        }
        if (bodyDrafts == null || bodyDrafts.isEmpty()) {
            return;
        }
        for (MainBodyDraftData bodyDraft : bodyDrafts) {
            if (!TextUtils.isEmpty(bodyDraft.getUrl())) {
                DataReportManager.getInstance().reportPrivacyCollect(AppPrivacyType.MULTIMEDIA, null);
                return;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
