/*
 * Runs a rich-text article body editor over one vertical layout whose children are text boxes and
 * image or video items, kept in reading order. The insert buttons open a photo picker or a media
 * selector. The picked file comes back through onActivityResult, which either splits the focused
 * box at its caret around a new item or swaps the item at a remembered index. Backspace at the
 * start of a box deletes the media above it, or merges the box into the box above. getDraftData
 * turns the children into draft entries and setDraftData rebuilds them. Focus listeners keep
 * focusedTag pointing at the box that receives inserts.
 */
package com.oblerio.yixin.yugenews.writearticle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.PhotoPickerDialog;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.utils.BitmapUtils;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.SelectMultiMediaActivity;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.model.MainBodyDraftData;
import com.oblerio.yixin.discover.CustomVideoPlayerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Expects the hosting activity's layout to hold the body root, the first text box and the insert
 * buttons, since they are looked up by id in the constructor. The host must also forward its
 * activity results here.
 */
public class ArticleBodyEditor {

    /**
     * Receives the row position the user tapped in the media options dialog. For images and
     * videos, 0 means view, 1 delete and 2 replace.
     */
    public interface OnOptionSelectedListener {
        void onSelected(int index);
    }

    /**
     * Feeds a fixed array of option labels to the list dialog, one text row per label.
     */
    protected class OptionsAdapter extends BaseAdapter {

        protected LayoutInflater inflater;
        /**
         * Stays null until setOptions is called. While null, the adapter reports zero rows and
         * getOption returns null.
         */
        private String[] options = null;

        public OptionsAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return options != null ? options.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return getOption(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setOptions(String[] options) {
            this.options = options;
        }

        public String getOption(int position) {
            return options != null ? options[position] : null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call rather than reusing convertView, which is enough
            // for the three-item menus shown here.
            View layout = inflater.inflate(R.layout.list_item_dialogcontent_single_choice, null);
            TextView option = (TextView) layout.findViewById(R.id.tv_single_item);
            option.setText(getOption(position));
            return layout;
        }
    }

    private Activity activity;
    private LinearLayout contentLayout;
    private EditText firstEditText;
    private View insertPicView, insertVideoView;
    private ImageView insertPicIcon, insertVideoIcon;
    private TextView insertPicText, insertVideoText;
    /**
     * Source of the Integer tags for text boxes made by createEditText. The first box is tagged 0,
     * so created boxes get 1, 2, 3 and so on, and no two boxes share a tag.
     */
    private int tagCounter = 0;

    // 当前聚焦的输入框的tag
    int focusedTag = 0;
    // 图片插入模式：1插入，2替换
    private int picInsertMode = 1;
    // 视频插入模式：1插入，2替换
    private int videoInsertMode = 1;
    /**
     * Child index in the body layout of the image chosen for replacement. It is set by
     * chooseReplacePic and read when the picker result arrives.
     */
    private int replacePicIndex = 0;
    private int replaceVideoIndex = 0;

    /**
     * The order of these labels decides the index passed to onSelected, which the click handlers
     * in createImageItem and createVideoItem rely on.
     */
    private String picMenuItems[] = {"查看图片", "删除图片", "更换图片"};
    private String videoMenuItems[] = {"查看视频", "删除视频", "更换视频"};

    /**
     * Looks up all views at construction time, so the activity's content view must already be set.
     */
    public ArticleBodyEditor(Activity activity) {
        this.activity = activity;
        initViews();
    }

    private View findView(int id) {
        return activity.findViewById(id);
    }

    private void initViews() {
        contentLayout = (LinearLayout) findView(R.id.view_write_article_main_body_root_view);
        firstEditText = (EditText) findView(R.id.view_write_article_main_body_et_1);

        // Tag 0 marks the first box, matching focusedTag's starting value. Inserts can therefore
        // target this box before it has ever gained focus.
        firstEditText.setTag(Integer.valueOf(0));
        firstEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Recording the tag here is what tells the insert methods which box to split.
                    focusedTag = (Integer) firstEditText.getTag();
                    setInsertHighlight(true);
                }
            }
        });


        insertPicView = findView(R.id.ll_insert_pic_function);
        insertVideoView = findView(R.id.ll_insert_video_function);

        insertPicIcon = (ImageView) findView(R.id.iv_insert_pic_icon);
        insertPicText = (TextView) findView(R.id.tv_insert_pic_txt);
        insertVideoIcon = (ImageView) findView(R.id.iv_insert_video_icon);
        insertVideoText = (TextView) findView(R.id.iv_insert_video_txt);

        insertPicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoPickerDialog.getInstance(activity).show2();
                // picInsertMode is read only when the picker result reaches onActivityResult, so 1
                // makes that result insert at the caret instead of replacing.
                picInsertMode = 1;
            }
        });

        insertVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMediaSelector();
                // Marks the coming selector result as an insert. chooseReplaceVideo sets 2 for
                // replacement.
                videoInsertMode = 1;
            }
        });

        // Unlike later boxes, the first box does not merge on backspace, because nothing sits
        // above it. It only restores the prompt.
        firstEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //删除键
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                    //首个编辑框中删除第一个字符时,恢复提示
                    if (firstEditText.getSelectionStart() == 1) {
                        // The hint is restored only while this box is the top child. A TextView
                        // shows its hint only when its text is empty, so leftover text after the
                        // caret keeps it hidden.
                        int childIndex = contentLayout.indexOfChild(firstEditText);
                        if (childIndex == 0) {
                            firstEditText.setHint("请输入正文");
                        }
                    }
                }
                // Returning false lets the box still perform the deletion itself.
                return false;
            }
        });
    }

    // pic: 图片地址或URL地址二选一，有URL则使用URL
    public View createImageItem(final String localPath, String desc, String url) {
        // Returns null with a toast when there is no source. The insert methods ignore a null
        // item.
        if (TextUtils.isEmpty(localPath) && TextUtils.isEmpty(url)) {
            ToastUtils.showBottom(activity, "未选择图片");
            return null;
        }

        final View item = LayoutInflater.from(activity).inflate(R.layout.view_write_article_main_body_pic_item, null);
        // The "image" tag is how getDraftData and the backspace handling tell this item apart from
        // text boxes, which carry Integer tags.
        item.setTag("image");
        final DataSimpleDraweeView imageView = (DataSimpleDraweeView) item.findViewById(R.id.view_write_article_main_body_pic);
        final EditText contentEt = (EditText) item.findViewById(R.id.view_write_article_main_body_pic_desc);

        if (!TextUtils.isEmpty(desc)) {
            contentEt.setText(desc);
        }
        // A url wins over localPath. A localPath that is itself an http URL is loaded directly,
        // and any other path is loaded as a file Uri. The chosen value is stored as the source
        // path that getDraftData saves.
        if (!TextUtils.isEmpty(url)) {
            imageView.setImageURI(url);
            imageView.setSourcePath(url);
        } else if (!TextUtils.isEmpty(localPath)) {
            if (ChatMessageUtils.isHttpUrl(localPath)) {
                imageView.setImageURI(localPath);
                imageView.setSourcePath(localPath);
            } else {
                Uri uri = Uri.fromFile(new File(localPath));
                imageView.setImageURI(uri);
                imageView.setSourcePath(localPath);
            }
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 图片预览/删除/替换
                showMediaOptions(0, new OnOptionSelectedListener() {
                    @Override
                    public void onSelected(int index) {
                        // Index 0 opens the viewer, 1 removes the item and merges the text boxes
                        // around it, and 2 starts a replacement at this item's current position.
                        if (index == 0) {
                            openImageViewer(localPath, url);
                        } else if (index == 1) {
                            removeItemView(item);
                        } else if (index == 2) {
                            chooseReplacePic(item);
                        }
                    }
                });
            }
        });

        return item;
    }

    /**
     * Builds a video item the same way, with the cover image showing the thumbnail or coverUrl. It
     * returns null with a toast when neither a local video nor a url is given.
     */
    public View createVideoItem(final String localVideoPath, final String localThumbnailPath, String desc, String url, String coverUrl) {
        if (TextUtils.isEmpty(localVideoPath) && TextUtils.isEmpty(url)) {
            ToastUtils.showBottom(activity, "未选择视频");
            return null;
        }

        final View item = LayoutInflater.from(activity).inflate(R.layout.view_write_article_main_body_video_item, null);
        // The "video" tag is checked by getDraftData and mergeWithPreviousOnBackspace.
        item.setTag("video");
        final DataSimpleDraweeView imageView = (DataSimpleDraweeView) item.findViewById(R.id.view_write_article_main_body_video_cover);
        ImageView playIcon = (ImageView) item.findViewById(R.id.view_write_article_main_body_video_play);
        final EditText contentEt = (EditText) item.findViewById(R.id.view_write_article_main_body_video_desc);

        if (!TextUtils.isEmpty(desc)) {
            contentEt.setText(desc);
        }
        // When url is set, the cover comes from coverUrl. With neither url nor a thumbnail, only
        // the local video path is stored as the source path, with no thumbnail path.
        if (!TextUtils.isEmpty(url)) {
            imageView.setImageURI(coverUrl);
            imageView.setSourcePath(url);
            imageView.setThumbnailPath(coverUrl);
        } else if (!TextUtils.isEmpty(localThumbnailPath)) {
            if (ChatMessageUtils.isHttpUrl(localThumbnailPath)) {
                imageView.setImageURI(localThumbnailPath);
            } else {
                Uri uri = Uri.fromFile(new File(localThumbnailPath));
                imageView.setImageURI(uri);
            }
            imageView.setSourcePath(localVideoPath);
            imageView.setThumbnailPath(localThumbnailPath);
        } else {
            imageView.setSourcePath(localVideoPath);
        }

        // The image view holds the cover, so tapping it opens the view, delete and replace menu.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 视频预览/删除/替换
                showMediaOptions(1, new OnOptionSelectedListener() {
                    @Override
                    public void onSelected(int index) {
                        // A remote url plays in CustomVideoPlayerActivity under the "video_path"
                        // extra, and otherwise the local file plays through ChatMessageUtils. The
                        // play icon below repeats this choice.
                        if (index == 0) {
                            if (!TextUtils.isEmpty(url)) {
                                Intent intent = new Intent();
                                intent.setClass(activity, CustomVideoPlayerActivity.class);
                                intent.putExtra("video_path", url);
                                activity.startActivity(intent);
                            } else {
                                ChatMessageUtils.playVideo(activity, localVideoPath);
                            }
                        } else if (index == 1) {
                            removeItemView(item);
                        } else if (index == 2) {
                            chooseReplaceVideo(item);
                        }
                    }
                });
            }
        });

        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent();
                    intent.setClass(activity, CustomVideoPlayerActivity.class);
                    intent.putExtra("video_path", url);
                    activity.startActivity(intent);
                } else {
                    ChatMessageUtils.playVideo(activity, localVideoPath);
                }
            }
        });

        return item;
    }

    /**
     * 在正在编辑的EditText的光标处添加item View
     */
    public void insertViewAtCursor(View item) {
        // Splits the box whose tag equals focusedTag at its caret and places the item between the
        // two halves. For example, with "hello" and the caret at 3, the box keeps "hel", the item
        // goes at i+1, a new box "lo" goes at i+2, and focus moves to "lo".
        if (item == null) {
            return;
        }
        // childCount is taken before the layout changes, which is fine because the loop breaks
        // right after the one insertion.
        int childCount = contentLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childItemView = contentLayout.getChildAt(i);
            if (childItemView instanceof EditText) {
                // Only direct text-box children are compared. The description box inside a media
                // item is not a direct child, so it is never split.
                if (focusedTag != (Integer) childItemView.getTag()) {
                    continue;
                }
                EditText editText = (EditText) childItemView;
                String content = editText.getText().toString();
                // getSelectionStart is the caret offset, so both substrings below stay within the
                // text's bounds.
                int selectIndex = editText.getSelectionStart();

                // 光标上文
                editText.setText(content.substring(0, selectIndex));

                // 光标下文
                EditText afterCaretEdit = createEditText(content.substring(selectIndex), false);

                // 若item已在contentView中，则将其移到EditText之前；
                // 若不在，则加在EditText之后。
                if (item.getParent() != null) {
                    ((ViewGroup) item.getParent()).removeView(item);
                    // An item that already has a parent is detached and placed before the split
                    // box instead of after it.
                    contentLayout.addView(item, i);
                    contentLayout.addView(afterCaretEdit, i + 1);
                } else {
                    contentLayout.addView(item, i + 1);
                    contentLayout.addView(afterCaretEdit, i + 2);
                }

                // Clears the first box's prompt, so an empty top box above the new item shows no
                // placeholder.
                if (focusedTag == (Integer) firstEditText.getTag()) {
                    firstEditText.setHint("");
                }
                // Moving focus to the lower half updates focusedTag through its focus listener, so
                // the next insert lands after this item.
                afterCaretEdit.requestFocus();
                break;
            }
        }
    }

    /**
     * 在正在编辑的EditText的光标处添加item View
     */
    public void insertViewAfterFocus(View item) {
        // Does the same caret split as insertViewAtCursor. onActivityResult uses it for newly
        // selected videos.
        if (item == null) {
            return;
        }
        int childCount = contentLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childItemView = contentLayout.getChildAt(i);
            if (childItemView instanceof EditText) {
                if (focusedTag != (Integer) childItemView.getTag()) {
                    continue;
                }
                EditText editText = (EditText) childItemView;
                String content = editText.getText().toString();
                int selectIndex = editText.getSelectionStart();

                // 重设当前EditText内容为光标上文
                editText.setText(content.substring(0, selectIndex));

                // 光标下文作为一个新的EditText
                EditText afterCaretEdit = createEditText(content.substring(selectIndex), false);

                // 若item已在contentView中，则将其移到EditText之前；
                // 若不在，则加在EditText之后。
                if (item.getParent() != null) {
                    ((ViewGroup) item.getParent()).removeView(item);
                    contentLayout.addView(item, i);
                    contentLayout.addView(afterCaretEdit, i + 1);
                } else {
                    contentLayout.addView(item, i + 1);
                    contentLayout.addView(afterCaretEdit, i + 2);
                }

                if (focusedTag == (Integer) firstEditText.getTag()) {
                    firstEditText.setHint("");
                }
                afterCaretEdit.requestFocus();
                break;
            }
        }
    }

    /**
     * Creates a body text box with a fresh tag, the caret at the end of text, and the same focus
     * and backspace wiring as the other boxes. text must not be null because its length is read.
     */
    private EditText createEditText(String text, boolean topMargin) {
        EditText editText;
        if (topMargin) {
            // 带有margin-top属性的EditText
            editText = (EditText) LayoutInflater.from(activity).inflate(R.layout.view_write_article_main_body_edit_text_item_top_margin, null);
        } else {
            editText = (EditText) LayoutInflater.from(activity).inflate(R.layout.view_write_article_main_body_edit_text_item, null);
        }

        editText.setText(text);
        editText.setSelection(text.length());

        // Incrementing before tagging skips 0, which belongs to the first box.
        tagCounter++;
        editText.setTag(Integer.valueOf(tagCounter));
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    focusedTag = (Integer) editText.getTag();
                    setInsertHighlight(true);
                }
            }
        });
        // 响应键盘删除事件
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //删除键
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                    mergeWithPreviousOnBackspace((EditText) v);
                }
                // Returning false lets the box go on to handle the key after the merge check.
                return false;
            }
        });
        return editText;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 111 is the request code used by openMediaSelector. Only the first entry of each list is
        // read, since the selector is opened with a maximum of one.
        if (requestCode == 111 && data != null) {
            List<String> upload_file_list = data.getStringArrayListExtra("upload_file_list");
            List<String> upload_video_thumbnail_list = data.getStringArrayListExtra("upload_video_thumbnail_list");// 本地视频缩略图
            List<String> upload_video_duration_list = data.getStringArrayListExtra("upload_video_duration_list");// 视频时长
            if (upload_file_list != null && !upload_file_list.isEmpty()) {
                // videoInsertMode was set when the selector was opened, either by the insert
                // button or by chooseReplaceVideo.
                if (videoInsertMode == 1) {
                    // 追加模式
                    insertViewAfterFocus(createVideoItem(upload_file_list.get(0), upload_video_thumbnail_list.get(0), null, null, null));
                } else {
                    // 替换模式
                    replaceVideoAt(replaceVideoIndex, upload_file_list.get(0), upload_video_thumbnail_list.get(0));
                }
            }
        }
        // Request code 10001 is the gallery result, whose Uri is turned into a file path.
        if (requestCode == PhotoPickerDialog.REQUEST_ALBUM) {
            // A null intent returns before the picker dialog is dismissed, while a cancelled
            // result dismisses it and then returns.
            if (data == null) {
                return;
            }
            // Dismisses the picker dialog, which is still showing when the gallery result comes
            // back.
            PhotoPickerDialog.getInstance(activity).dismiss();
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            Uri originalUri = data.getData();
            String url = FileUtils.getPathFromUri(activity, originalUri);
            if (!TextUtils.isEmpty(url)) {
                if (picInsertMode == 1) {
                    // 追加模式
                    insertViewAtCursor(createImageItem(url, null, null));
                } else {
                    // 替换模式
                    replaceImageAt(replacePicIndex, url);
                }
            }
        } else if (requestCode == PhotoPickerDialog.REQUEST_CAMERA) {
            PhotoPickerDialog.getInstance(activity).dismiss();
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            // The camera path is kept by the picker dialog rather than carried in the result
            // intent.
            String path = PhotoPickerDialog.getInstance(activity).getCapturedPath();
            if (path == null) {
                ToastUtils.showBottomResource(activity, R.string.send_failed);
                return;
            }
            // The photo is saved to the gallery before it is placed in the article, and the same
            // path is then used for the item.
            BitmapUtils.saveImageToGallery(activity, path);
            if (!TextUtils.isEmpty(path)) {
                if (picInsertMode == 1) {
                    // 追加模式
                    insertViewAtCursor(createImageItem(path, null, null));
                } else {
                    // 替换模式
                    replaceImageAt(replacePicIndex, path);
                }
            }
        }
    }

    /**
     * 图片预览
     */
    private void openImageViewer(String localPath, String url) {
        // A local path that is really an http URL is treated as a network image.
        if (TextUtils.isEmpty(url) && ChatMessageUtils.isHttpUrl(localPath)) {
            url = localPath;
        }
        if (!TextUtils.isEmpty(url)) {
            // 网络图片
            Intent intent = new Intent(activity, NetImageViewActivity.class);
            intent.putExtra("imageUrl", url);
            activity.startActivity(intent);
            return;
        }
        // Reached only when there is no usable URL, so the path is opened as a file on the device.
        Intent intent = new Intent(activity, LocalImageViewActivity.class);
        intent.putExtra("localImagePath", localPath);
        activity.startActivity(intent);
    }

    /**
     * 删除item view
     */
    private void removeItemView(View item) {
        // The index is read before removal. Afterwards the boxes that were above and below the
        // item sit at index-1 and index, which is what mergeTextAt expects.
        int index = contentLayout.indexOfChild(item);
        contentLayout.removeView(item);
        mergeTextAt(index);
    }

    /**
     * Remembers the item's current child index, and picInsertMode 2 makes the picker result call
     * replaceImageAt at that index.
     */
    private void chooseReplacePic(View item) {
        PhotoPickerDialog.getInstance(activity).show2();
        picInsertMode = 2;
        int index = contentLayout.indexOfChild(item);
        replacePicIndex = index;
    }

    private void chooseReplaceVideo(View item) {
        openMediaSelector();
        videoInsertMode = 2;
        int index = contentLayout.indexOfChild(item);
        replaceVideoIndex = index;
    }

    /**
     * Swaps the child at replaceIndex for a new image item at the same position, so the
     * surrounding text boxes are not touched.
     */
    private void replaceImageAt(int replaceIndex, String path) {
        View item = contentLayout.getChildAt(replaceIndex);
        contentLayout.removeView(item);
        contentLayout.addView(createImageItem(path, null, null), replaceIndex);
    }

    /**
     * Same swap for video, building the new item from the local video and its thumbnail path.
     */
    private void replaceVideoAt(int replaceIndex, String path, String thumbnailLocalPath) {
        View item = contentLayout.getChildAt(replaceIndex);
        contentLayout.removeView(item);
        contentLayout.addView(createVideoItem(path, thumbnailLocalPath, null, null, null), replaceIndex);
    }

    /**
     * 处理EditText的删除效果
     */
    private void mergeWithPreviousOnBackspace(EditText editText) {
        // Acts only when the caret is at offset 0. Then nothing is left to delete in this box, and
        // the key is applied to whatever sits above it.
        if (editText.getSelectionStart() == 0) {
            // 待删除的EditText的索引
            int index = contentLayout.indexOfChild(editText);
            // For the top child this is getChildAt(-1), which ViewGroup returns as null, so the
            // first box never merges upward.
            View previousChild = contentLayout.getChildAt(index - 1);
            if (previousChild != null) {
                // Text boxes carry Integer tags, so equals("image") and equals("video") are false
                // for them, and they fall through to the text-box branch.
                if ((previousChild.getTag()).equals("image")) {
                    // 删除图片
                    index = contentLayout.indexOfChild(previousChild);
                    contentLayout.removeView(previousChild);
                    // Once the media item is removed, editText sits at the old index, so mergeTextAt
                    // joins the box above with editText.
                    mergeTextAt(index);
                } else if ((previousChild.getTag()).equals("video")) {
                    // 删除视频
                    index = contentLayout.indexOfChild(previousChild);
                    contentLayout.removeView(previousChild);
                    mergeTextAt(index);
                } else if (previousChild instanceof EditText) {
                    // 与上个文字输入框合并
                    String currentText = editText.getText().toString();
                    EditText preEdit = (EditText) previousChild;
                    String previousText = preEdit.getText().toString();

                    // 合并文本并光标处理
                    contentLayout.removeView(editText);
                    // Joins the texts without a newline, unlike mergeTextAt. For example, "ab"
                    // above and "cd" here give "ab" + "cd" = "abcd", with the caret put at 2, the
                    // old boundary.
                    preEdit.setText(previousText + currentText);
                    preEdit.requestFocus();
                    preEdit.setSelection(previousText.length(), previousText.length());
                }
            }
        }
    }

    /**
     * Joins the boxes at index-1 and index when both are text boxes, and does nothing otherwise,
     * for example when index is 0 or the neighbour is a media item.
     */
    private void mergeTextAt(int index) {
        // 输入框合并
        View preView = contentLayout.getChildAt(index - 1);
        View nextView = contentLayout.getChildAt(index);
        if (preView != null && preView instanceof EditText && nextView != null && nextView instanceof EditText) {
            EditText previousEditText = (EditText) preView;
            EditText nextEditText = (EditText) nextView;
            String previousText = previousEditText.getText().toString();
            String nextText = nextEditText.getText().toString();
            String mergeText;
            // A newline is added only if the lower text is non-empty. So "abc" + "de" gives
            // "abc\nde", while "abc" + "" stays "abc", and in both cases the caret lands at 3.
            if (nextText.length() > 0) {
                mergeText = previousText + "\n" + nextText;
            } else {
                mergeText = previousText;
            }

            // 删除下一个EditText、合并内容、转移焦点光标
            contentLayout.setLayoutTransition(null);
            // The layout transition was set to null on the line above, which drops the layout's
            // animations from here on, so this removal is not animated.
            contentLayout.removeView(nextEditText);
            previousEditText.setText(mergeText);
            previousEditText.requestFocus();
            previousEditText.setSelection(previousText.length(), previousText.length());
            // Once the body is down to one empty box, the prompt shows again.
            if (contentLayout.getChildCount() == 1) {
                if (TextUtils.isEmpty(previousEditText.getText())) {
                    previousEditText.setHint("请输入正文");
                }
            }
        }
    }

    /**
     * 将编辑的正文内容保存为草稿数据类型
     */
    public List<MainBodyDraftData> getDraftData() {
        // Produces exactly one entry per child, in child order. Text boxes map to "text", image
        // items to "img" and video items to "video".
        int childCount = contentLayout.getChildCount();
        List<MainBodyDraftData> dataList = new ArrayList<>();
        for (int index = 0; index < childCount; index++) {
            MainBodyDraftData draftData = new MainBodyDraftData();
            View itemView = contentLayout.getChildAt(index);
            if (itemView instanceof EditText) {
                draftData.setType("text");
                draftData.setContent(((EditText) itemView).getText().toString());
            } else if ("image".equals(itemView.getTag())) {
                DataSimpleDraweeView imageView = (DataSimpleDraweeView) itemView.findViewById(R.id.view_write_article_main_body_pic);
                EditText editText = (EditText) itemView.findViewById(R.id.view_write_article_main_body_pic_desc);
                draftData.setType("img");
                // The source path can be a URL rather than a file, since createImageItem stores a
                // URL there when one was used.
                draftData.setImageLocalPath(imageView.getSourcePath());
                draftData.setDesc(editText.getText().toString());
            } else if ("video".equals(itemView.getTag())) {
                DataSimpleDraweeView imageView = (DataSimpleDraweeView) itemView.findViewById(R.id.view_write_article_main_body_video_cover);
                EditText editText = (EditText) itemView.findViewById(R.id.view_write_article_main_body_video_desc);
                draftData.setType("video");
                draftData.setVideoLocalPath(imageView.getSourcePath());
                draftData.setVideoThumbnailLocalPath(imageView.getThumbnailPath());
                draftData.setDesc(editText.getText().toString());
            }
            // Every child adds an entry, so the list length always equals the child count.
            dataList.add(draftData);
        }
        return dataList;
    }

    /**
     * 草稿数据回显
     */
    public void setDraftData(List<MainBodyDraftData> dataList) {
        // Appends the rebuilt views after the layout's existing children.
        for (int i = 0; i < dataList.size(); i++) {
            MainBodyDraftData data = dataList.get(i);
            if (i == 0) {
                // An empty leading text entry is skipped, so the existing first box stays as the
                // top box.
                if ("text".equals(data.getType()) && TextUtils.equals("", data.getContent())) {
                    continue;
                }
                // A non-empty leading text entry replaces the box at child 0 with a new box made
                // by createEditText.
                if (!TextUtils.isEmpty(data.getContent()) && "text".equals(data.getType())) {
                    contentLayout.removeViewAt(0);
                }
            }
            // Text entries with null content add nothing. Image and video entries are rebuilt only
            // when their local path is non-empty, even if a url is set.
            if (data.getContent() != null && "text".equals(data.getType())) {
                contentLayout.addView(createEditText(data.getContent(), false));
            } else if (!TextUtils.isEmpty(data.getImageLocalPath()) && "img".equals(data.getType())) {
                // Passing the saved url makes createImageItem prefer it over the local path.
                View imageView = createImageItem(data.getImageLocalPath(), data.getDesc(), data.getUrl());
                contentLayout.addView(imageView);
            } else if (!TextUtils.isEmpty(data.getVideoLocalPath()) && "video".equals(data.getType())) {
                View imageView = createVideoItem(data.getVideoLocalPath(), data.getVideoThumbnailLocalPath(), data.getDesc(), data.getUrl(), data.getCoverUrl());
                contentLayout.addView(imageView);
            }
        }
    }

    /**
     * 弹出多媒体操作菜单
     */
    private void showMediaOptions(final int type, final OnOptionSelectedListener listener) {
        // type 0 selects the image labels and type 1 the video labels. Any other value leaves the
        // adapter with zero rows.
        OptionsAdapter adapter = new OptionsAdapter(activity);
        if (type == 0) {
            adapter.setOptions(picMenuItems);
        } else if (type == 1) {
            adapter.setOptions(videoMenuItems);
        }
        CustomAlertDialog.showListDialog(activity, R.string.chose_operation, adapter, R.string.cancel, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int statusId, long id) {
                CustomAlertDialog.dismissAll();
                if (listener != null) {
                    // The clicked row position is passed on as the option index. The open dialogs
                    // are dismissed first.
                    listener.onSelected(statusId);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }, true);
    }

    /**
     * Opens the media selector for one video. The result returns to onActivityResult under request
     * code 111.
     */
    private void openMediaSelector() {
        Intent intent = new Intent(activity, SelectMultiMediaActivity.class);
        // 选择媒体类型：视频
        intent.putExtra("extra_media_type_key", 2);
        // 可选择的最大数目
        intent.putExtra("max_select_count", 1);

        // The result goes to the activity, so it reaches this class only if the host forwards it
        // to onActivityResult.
        activity.startActivityForResult(intent, 111);
    }

    /**
     * 设置插入按钮高亮
     */
    public void setInsertHighlight(boolean highlight) {
        // true shows the highlighted icons and colour and enables both insert buttons. false greys
        // them and disables both buttons, so their click listeners do not run.
        if (highlight) {
            insertPicIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.view_write_article_insert_pic_selected));
            insertPicText.setTextColor(activity.getResources().getColor(R.color.common_yuge_blue));
            insertVideoIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.view_write_article_insert_video_selected));
            insertVideoText.setTextColor(activity.getResources().getColor(R.color.common_yuge_blue));
            // 开启插入按钮
            insertPicView.setEnabled(true);
            // A focused text box calls this with true, so the insert buttons always have a target
            // box for focusedTag.
            insertVideoView.setEnabled(true);
        } else {
            insertPicIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.view_write_article_insert_pic_unselected));
            insertPicText.setTextColor(activity.getResources().getColor(R.color.chose_role_text_notchose));
            insertVideoIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.view_write_article_insert_video_unselected));
            insertVideoText.setTextColor(activity.getResources().getColor(R.color.chose_role_text_notchose));
            // 禁用插入按钮
            insertPicView.setEnabled(false);
            insertVideoView.setEnabled(false);
        }
    }
}
