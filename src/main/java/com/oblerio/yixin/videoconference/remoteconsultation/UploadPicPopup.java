/*
 * A popup listing the consultation room's attachments, which it reads from the hosting activity.
 * Each attachment is matched to a whiteboard file when the board file's download URL equals the
 * attachment's transcode URL. Picking a row switches the board to that file. The delete icon asks
 * for confirmation and then sends the room id and the attachment's task id to the server. Two
 * other entries start the image picker and the file flow, whose results go back to the activity.
 * The activity must be a BaseVideoConferenceActivity, and the list stays empty until
 * refreshAttachments runs.
 */
package com.oblerio.yixin.videoconference.remoteconsultation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tencent.teduboard.TEduBoardController;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.PhotoPickerDialog;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.SelectMultiMediaActivity;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.model.ClassRoomInfo;
import com.oblerio.yixin.videoconference.BaseVideoConferenceActivity;

import java.util.List;

public class UploadPicPopup extends PopupWindow {

    private ListView picListView;
    private TextView uploadPicText, uploadFileText;
    private View contentView;
    private Activity activity;
    private TEduBoardController boardController;
    private AttachmentAdapter adapter;
    /**
     * Room id sent with every deletion request.
     */
    private String roomId;

    public UploadPicPopup(Activity activity, TEduBoardController boardController, String roomId) {
        super(activity);
        this.activity = activity;
        this.boardController = boardController;
        this.roomId = roomId;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.view_remote_consultation_upload_pic_popup, null);
        initViews();
        setContentView(contentView);
        // The size is fixed from dimension resources.
        setWidth(this.activity.getResources().getDimensionPixelSize(R.dimen.common_size_150));
        setHeight(this.activity.getResources().getDimensionPixelSize(R.dimen.common_size_200));
        setFocusable(false);
        setAnimationStyle(R.style.CustomWebViewBottomMenuPopupAnimation);

        ColorDrawable dw = new ColorDrawable(0);
        setOutsideTouchable(true);
        setBackgroundDrawable(dw);
    }

    private void initViews() {
        uploadPicText = contentView.findViewById(R.id.tv_upload_pic);
        uploadFileText = contentView.findViewById(R.id.tv_upload_file);
        picListView = contentView.findViewById(R.id.list_view_pic_list);
        adapter = new AttachmentAdapter(activity);
        picListView.setAdapter(adapter);

        uploadPicText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup closes before the picker opens. Picked media come back through the
                // activity's onActivityResult with REQUEST_MULTI_MEDIA, not through this class.
                dismiss();
                openMediaPicker();
            }
        });

        uploadFileText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The bundle carries a boolean flag under this key into AppHelper's
                // storage-permission check and file opening. Unlike the picture entry, this one
                // leaves the popup open.
                bundle.putBoolean("is_from_remote_consult", true);
                AppHelper.checkStoragePermissionAndOpen(activity, bundle);
            }
        });
    }

    private void openMediaPicker() {
        Intent intent = new Intent(activity, SelectMultiMediaActivity.class);
        intent.putExtra("extra_media_type_key", 1);
        intent.putExtra("select_multimedia_send_btn", "确定");
        activity.startActivityForResult(intent, PhotoPickerDialog.REQUEST_MULTI_MEDIA);
    }

    /**
     * Returns false when no board file matches, so an attachment that is not on the board never
     * counts as current.
     */
    private boolean isCurrentFile(ClassRoomInfo.Attachment attachment) {
        TEduBoardController.TEduBoardFileInfo boardFile = findBoardFile(attachment);
        if (boardFile != null) {
            if (boardFile.fileId.equals(boardController.getCurrentFile())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows a loading dialog and calls BusinessLogic.deleteAttachment with the room id and task
     * id. On success it removes the entry at position from the activity's list and reloads the
     * adapter. The position lines up because refreshAttachments fills the adapter from that same
     * list in the same order. On failure the message is shown and the list is unchanged.
     */
    private void uploadAttachment(String taskId, int position) {
        LoadingDialog loadingDialog = LoadingDialog.create(activity);
        loadingDialog.show();
        BusinessLogic.deleteAttachment(roomId, taskId, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                // The result is cast to Boolean, but its value is not examined, so any success
                // removes the entry.
                onUploaded((Boolean) data);
            }

            public void onUploaded(Boolean result) {
                loadingDialog.dismiss();
                ((BaseVideoConferenceActivity) activity).getAttachments().remove(position);
                refreshAttachments();
            }

            @Override
            public void onFail(int errCode, String msg) {
                ToastUtils.showBottom(activity, "" + msg);
                loadingDialog.dismiss();
            }
        });
    }

    public void refreshAttachments() {
        // Rebuilds the adapter from the activity's list, so it reflects additions and removals
        // made elsewhere. Call it whenever that list changes.
        adapter.clear();
        List<ClassRoomInfo.Attachment> attachments = ((BaseVideoConferenceActivity) activity)
                .getAttachments();
        Logger.logDebug("RemoteConsultUploadPopupWindow", "attachment list size = " + attachments.size());
        adapter.addAll(attachments);
    }

    private class AttachmentAdapter extends ListDataAdapter<ClassRoomInfo.Attachment> {

        public AttachmentAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_view_item_remote_consultation_pic_name, null);
            }
            RadioButton checkBox = (RadioButton) convertView.findViewById(R.id.upload_pic_checkbox);
            checkBox.setText(((ClassRoomInfo.Attachment) getItem(position)).getTitle());
            // The listener is cleared before the checked state is restored. Otherwise a recycled
            // row's previous listener would fire and switch the board while the row is only being
            // redrawn.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(isCurrentFile((ClassRoomInfo.Attachment) getItem(position)));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Acts only on checking, and only when a matching board file exists: the board
                    // switches to it and the popup closes. Without a match the button stays
                    // checked and nothing switches.
                    if (isChecked) {
                        TEduBoardController.TEduBoardFileInfo boardFile =
                                findBoardFile((ClassRoomInfo.Attachment) getItem(position));
                        if (boardFile != null) {
                            boardController.switchFile(boardFile.fileId);
                            dismiss();
                        }
                    }
                }
            });
            ImageView imageView = (ImageView) convertView.findViewById(R.id.delete_board_image);
            // The delete icon is hidden for the file the board currently shows, so that file
            // cannot be deleted from here.
            if (isCurrentFile((ClassRoomInfo.Attachment) getItem(position))) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion runs only after the user confirms; the cancel button is given no
                    // handler.
                    CustomAlertDialog.showStringConfirmDialog(activity, "温馨提示",
                            "确定要删除该文件包吗？", "确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    uploadAttachment(((ClassRoomInfo.Attachment) getItem(position)).getTaskId(), position);
                                }
                            }, "取消", null);
                }
            });
            return convertView;
        }
    }

    private TEduBoardController.TEduBoardFileInfo findBoardFile(ClassRoomInfo.Attachment attachment) {
        // A linear scan of the board's file list in which the first file whose downloadUrl equals
        // the attachment's transcode URL wins. A null or empty list gives null. TextUtils.equals
        // treats two nulls as equal, so an attachment without a transcode URL matches a board file
        // whose downloadUrl is null.
        List<TEduBoardController.TEduBoardFileInfo> boardFiles = boardController.getFileInfoList();
        if (boardFiles != null && !boardFiles.isEmpty()) {
            for (TEduBoardController.TEduBoardFileInfo fileInfo : boardFiles) {
                Logger.logDebug("RemoteConsultUploadPopupWindow", fileInfo.toString());
                if (TextUtils.equals(fileInfo.downloadUrl, attachment.getTranscodeUrl())) {
                    return fileInfo;
                }
            }
        }
        return null;
    }
}
