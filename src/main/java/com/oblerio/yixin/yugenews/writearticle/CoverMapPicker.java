/*
 * Manages the cover image of an article being written. Tapping the cover opens a shared photo
 * picker dialog. The host activity must forward its onActivityResult here so that the picked album
 * image or camera capture becomes the cover path and preview. A delete button, shown while a cover
 * is set, clears the path after confirmation and restores the placeholder image. setCoverPath
 * loads an existing cover from an HTTP URL or a local file, and isPickedByUser reports whether a
 * pick flow is in progress.
 */
package com.oblerio.yixin.yugenews.writearticle;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.PhotoPickerDialog;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.utils.BitmapUtils;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.chat.ChatMessageUtils;

import java.io.File;

/**
 * 发表文章界面 封面图管理器
 * 
 * */
public class CoverMapPicker {

	private Activity activity;
	
	private ImageView deleteButton;
	private SimpleDraweeView coverView;
	
	/**
	 * True from the moment the picker is shown until it is cancelled or a result reaches
	 * onActivityResult.
	 */
	private boolean pickedByUser=false;
	/**
	 * Null when no cover is set; otherwise a local file path, or an HTTP URL given to
	 * setCoverPath.
	 */
	private String coverPath;
	
	public CoverMapPicker(Activity act){
		this.activity=act;
		initViews();
	}
	
	private View findView(int id){
		return this.activity.findViewById(id);
	}
	private void initViews() {
		coverView=(SimpleDraweeView)findView(R.id.view_write_article_cover_map_selected_cover_map);
		deleteButton=(ImageView)findView(R.id.view_write_article_cover_map_delete_cover_map);

		coverView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PhotoPickerDialog picker=PhotoPickerDialog.getInstance(activity);
				picker.setCancelListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						pickedByUser=false;
					}
				}).show2();
				// Set after show2 returns; the cancel listener and onActivityResult reset it to
				// false.
				pickedByUser=true;
			}
		});
		deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomAlertDialog.showConfirmDialog(activity, activity.getResources().getString(R.string.alert_text), "确定要删除该封面图吗？", new OnClickListener() {
					@Override
					public void onClick(View v) {
						coverPath = null;
						deleteButton.setVisibility(View.GONE);
						// Clearing the image and re-applying the hierarchy with the default
						// placeholder restores the empty-cover look.
						coverView.setImageDrawable(null);
						GenericDraweeHierarchy hierarchy=coverView.getHierarchy();
						hierarchy.setPlaceholderImage(R.drawable.view_write_article_cover_map_default_cover_map);
						coverView.setHierarchy(hierarchy);
					}
				}, new OnClickListener() {
					@Override
					public void onClick(View v) {
						
					}
				});
			}
		});
	}
	
	/**
	 * Returns true for either picker request code, whether or not a cover was set, so the caller
	 * can stop its own handling; any other code returns false. The flag is cleared first on every
	 * call.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data){
		pickedByUser=false;
		// The album branch needs the returned intent for its Uri, so an album result with null
		// data is not handled here and falls through to the camera check.
		if (requestCode == PhotoPickerDialog.REQUEST_ALBUM
				&& data != null) {
			PhotoPickerDialog.getInstance(activity).dismiss();
            if (resultCode != Activity.RESULT_OK)
                return true;

            Uri uri = data.getData();
            String path = FileUtils.getPathFromUri(activity, uri);
            if (!TextUtils.isEmpty(path)) {
            	coverPath=path;
            	coverView.setImageURI(Uri.fromFile(new File(coverPath)));
            	deleteButton.setVisibility(View.VISIBLE);
            }
            return true;
		}
		
		//capture photo intent
		if (requestCode == PhotoPickerDialog.REQUEST_CAMERA) {
			PhotoPickerDialog.getInstance(activity).dismiss(); 
            if (resultCode != Activity.RESULT_OK)
                return true;

            // The camera writes to a path kept by the dialog instance, so this branch needs no
            // intent data.
            String path = PhotoPickerDialog.getInstance(activity).getCapturedPath();
            if (path == null) {
                ToastUtils.showBottomResource(activity, R.string.send_failed);
                return true;
            }
            // The captured file is also added to the device gallery before it becomes the cover.
            BitmapUtils.saveImageToGallery(activity, path);
            if (!TextUtils.isEmpty(path)) {
            	coverPath=path;
            	coverView.setImageURI(Uri.fromFile(new File(coverPath)));
            	deleteButton.setVisibility(View.VISIBLE);
            }
            return true;
		}
		return false;
	}

	public boolean isPickedByUser() {
		return pickedByUser;
	}
	public String getCoverPath() {
		return coverPath;
	}
	public void setCoverPath(String coverPath) {
		this.coverPath = coverPath;
		// HTTP URLs go to the Fresco view directly, and anything else is wrapped as a local file
		// Uri.
		if(ChatMessageUtils.isHttpUrl(coverPath)){
			coverView.setImageURI(coverPath);
		}else{
			coverView.setImageURI(Uri.fromFile(new File(coverPath)));
		}
		deleteButton.setVisibility(View.VISIBLE);
	}
}
