/*
 * Manages a row of picked images on the host activity. The add button opens a photo picker, and
 * the activity passes the picker's result to handleActivityResult. Each chosen file is then
 * uploaded in its own request, and each successful upload adds a thumbnail to the container and a
 * URL to imagePaths. Shared counters track the batch so the loading dialog closes once every
 * request has replied. Both constructors bind views from the activity at once, so its layout must
 * already be set.
 */
package com.oblerio.yixin.chat.trace;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.PhotoPickerDialog;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.DataReportManager;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.model.AppPrivacyType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagePickerHelper implements View.OnClickListener {
	private Activity activity;
	protected LinearLayout imageContainer;
	protected ImageView addImageButton;
	/**
	 * Full image URLs in display order, kept in step with the thumbnails by every add and remove.
	 */
	protected List<String> imagePaths = new ArrayList<String>();
	private TextView tipsView;
	protected LoadingDialog progressDialog;
	/**
	 * Thumbnail limit; the container holds one more child than thumbnails, so the row is full at
	 * maxImageCount + 1 children.
	 */
	private int maxImageCount = 8;

	public ImagePickerHelper(Activity activity) {
		this.activity = activity;
		progressDialog = LoadingDialog.create(activity);
		bindViews();
	}

	/**
	 * When true, uploads go through uploadFileSet with the original-image flag, otherwise through
	 * uploadFiles; the one-argument constructor keeps true.
	 */
	private boolean uploadByUrl = true;

	public ImagePickerHelper(Activity activity, boolean uploadbyUrl) {
		this.activity = activity;
		uploadByUrl = uploadbyUrl;
		progressDialog = LoadingDialog.create(activity);
		bindViews();
	}

	private View findActivityView(int id) {
		return activity.findViewById(id);
	}

	/**
	 * Registers this object as the add button's click listener, so onClick handles that button.
	 */
	private void bindViews() {
		imageContainer = (LinearLayout) findActivityView(R.id.activity_create_service_image_container);
		addImageButton = (ImageView) findActivityView(R.id.activity_create_service_add_image);
		tipsView = (TextView) findActivityView(R.id.create_service_add_image_tips);

		addImageButton.setOnClickListener(this);
	}

	public void setTipsText(String text) {
		tipsView.setText(text);
	}

	/**
	 * Returns the same list when it is null or empty, otherwise a new list with
	 * ChatMessageUtils.removeStaticBaseUrl applied to each entry.
	 */
	public List<String> getImagePaths() {
		if (imagePaths == null || imagePaths.isEmpty()) {
			return imagePaths;
		}
		List<String> urlList = new ArrayList<String>();
		for (String url : imagePaths) {
			urlList.add(ChatMessageUtils.removeStaticBaseUrl(url));
		}
		return urlList;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_create_service_add_image:
			// Example: 3 thumbnails plus the extra child make 4 children, so the picker allows 8 +
			// 1 - 4 = 5 more; above 8 children a toast with the limit is shown instead.
			if (imageContainer.getChildCount() > maxImageCount) {
				ToastUtils.showBottom(activity, ""
						+ maxImageCount
						+ "");
			} else {
				PhotoPickerDialog.getInstance(activity).setFeedMode(true)
						.setMaxSelectCount(maxImageCount + 1 - imageContainer.getChildCount())
						.show2();
			}
			break;
		}
	}

	/**
	 * Shows the local file when filePath is non-empty and otherwise loads url; preview and removal
	 * always use url, not the file.
	 */
	private View addImageItem(String filePath, final String url) {
		final View view = LayoutInflater.from(activity).inflate(
				R.layout.view_activity_create_peer_consult_add_image_item,
				null);
		SimpleDraweeView simpleDraweeView = (SimpleDraweeView) view
				.findViewById(R.id.view_add_picture_iv);
		if (!TextUtils.isEmpty(filePath)) {
			simpleDraweeView.setImageURI(Uri.fromFile(new File(filePath)));
		} else {
			simpleDraweeView.setImageURI(url);
		}
		simpleDraweeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				previewImage(url);
			}
		});
		simpleDraweeView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				final String alertText = activity.getResources().getString(
						R.string.alert_text);
				CustomAlertDialog.showConfirmDialog(activity, alertText, "",
						new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								// Removes the row and the first equal URL from imagePaths, then
								// refreshes the add button so it reappears below the limit.
								imageContainer.removeView(view);
								imagePaths.remove(url);
								updateAddButton();
							}
						}, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
							}
						});
				return true;
			}
		});
		return view;
	}

	private void previewImage(String url) {
		// Passes the tapped URL together with the whole list so the viewer can reach every image.
		ActivityUtils.startSimpleImageViewerActivity(activity, url, imagePaths);
	}

	private String formatUploadTip(int total, int done) {
		return activity.getResources().getString(
				R.string.tip_upload_going2, String.valueOf(total), String.valueOf(done));
	}

	/**
	 * Shared by all callbacks of the current batch: uploadTotal counts down on each success or
	 * failure, and uploadDone counts successes for the progress text.
	 */
	int uploadTotal = 0;
	int uploadDone = 0;

	private void uploadImages(final List<String> filePathList,
			final List<String> isOriginalList) {
		if (filePathList == null || filePathList.isEmpty()) {
			return;
		}
		uploadTotal = filePathList.size();
		uploadDone = 0;
		progressDialog.setMessage(formatUploadTip(filePathList.size(), 0));
		progressDialog.show();
		progressDialog.setCancelable(true);
		for (int i = 0; i < filePathList.size(); i++) {
			final String path = filePathList.get(i);
			// isOriginalList is read at the same index, so it must have an entry for each path.
			final String isOriginal = isOriginalList.get(i);
			if (!uploadByUrl) {
				List<String> paths = new ArrayList<String>();
				paths.add(path);
				// One file per request; only the first URL in the returned list is used.
				BusinessLogic.uploadFiles(paths, new ResultCallback() {

					@Override
					public void onSuccess(Object o) {
						List<String> urlList = (List<String>) o;
						handleUrlList(urlList);
					}

					public void handleUrlList(List<String> urlList) {
						onUploadSuccess(filePathList, path, urlList.get(0));
					}

					@Override
					public void onFail(int code, String message) {
						onUploadFailure();
					}
				});
			} else {
				// Sends one path with its original flag and takes the URL of the first returned
				// file.
				BusinessLogic.uploadFileSet(new String[] {path}, new String[] {isOriginal},
						0, new ResultCallback() {

							@Override
							public void onSuccess(Object o) {
								List<com.oblerio.yixin.core.model.File> files = (List<com.oblerio.yixin.core.model.File>) o;
								handleFileList(files);
							}

							public void handleFileList(List<com.oblerio.yixin.core.model.File> files) {
								onUploadSuccess(filePathList, path, files.get(0)
										.getUrl());
							}

							@Override
							public void onFail(int code, String message) {
								onUploadFailure();
							}
						});
			}
		}

		// Reported once per batch, right after the requests are issued, without waiting for their
		// results.
		DataReportManager.getInstance().reportPrivacyCollect(
				AppPrivacyType.MULTIMEDIA, null);
	}

	/**
	 * Takes at most maxImageCount entries from urlList without counting thumbnails already shown,
	 * and converts each to a full URL before it is shown and stored. The add button is refreshed
	 * even for a null or empty list.
	 */
	public void addImages(final List<String> urlList) {
		if (urlList != null && !urlList.isEmpty()) {
			List<String> subUrlList = urlList;
			if (urlList.size() > maxImageCount) {
				subUrlList = urlList.subList(0, maxImageCount);
			}
			for (String url : subUrlList) {
				int lastIndex = imageContainer.getChildCount();
				String fullUrl = ChatMessageUtils.toFullImageUrl(url);
				imageContainer.addView(addImageItem("", fullUrl), lastIndex - 1);
				imagePaths.add(fullUrl);
			}
		}
		updateAddButton();
	}

	/**
	 * Example with 3 files: the first success drops uploadTotal to 2 and shows 1 of 3; the second
	 * drops it to 1 and shows 2 of 3; the third reaches 0 and dismisses the dialog. A thumbnail is
	 * added in every case, even for an empty url.
	 */
	private void onUploadSuccess(List<String> filePathList, String path, String url) {
		// 当前上传进度
		if (--uploadTotal <= 0) {
			progressDialog.dismiss();
		} else {
			if (!TextUtils.isEmpty(url)) {
				uploadDone++;
				progressDialog.setMessage(formatUploadTip(filePathList.size(), uploadDone));
			}
		}
		// 添加image
		int lastIndex = imageContainer.getChildCount();
		// Inserting at childCount - 1 keeps the container's last child at the end.
		imageContainer.addView(addImageItem(path, url), lastIndex - 1);
		imagePaths.add(url);
		updateAddButton();
	}

	/**
	 * A failure still counts down uploadTotal, so the dialog closes after the last reply, but it
	 * adds nothing.
	 */
	private void onUploadFailure() {
		if (--uploadTotal <= 0) {
			progressDialog.dismiss();
		}
		ToastUtils.showBottomResource(activity, R.string.tip_upload_failure);
	}

	private void updateAddButton() {
		// INVISIBLE rather than GONE, so the button keeps its space in the layout.
		if (imageContainer.getChildCount() >= (maxImageCount + 1)) {
			addImageButton.setVisibility(android.view.View.INVISIBLE);
		} else {
			addImageButton.setVisibility(android.view.View.VISIBLE);
		}
	}

	/**
	 * Returns true for the picker's request codes (multi-media with data, or camera), even when
	 * the user cancelled, and false otherwise so the caller can handle other results.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == PhotoPickerDialog.REQUEST_MULTI_MEDIA
				&& data != null) {
			PhotoPickerDialog.getInstance(activity).dismiss();
			if (resultCode == Activity.RESULT_OK) {
				final List<String> filePathList = data
						.getStringArrayListExtra("upload_file_list");
				final List<String> isOriginalList = data
						.getStringArrayListExtra("select_multimedia_is_orignal_list");
				uploadImages(filePathList, isOriginalList);
			}
			return true;
		} else if (requestCode == PhotoPickerDialog.REQUEST_CAMERA) {
			PhotoPickerDialog.getInstance(activity).dismiss();
			if (resultCode != Activity.RESULT_OK) {
				return true;
			}
			final String capturedPath = PhotoPickerDialog.getInstance(activity)
					.getCapturedPath();
			// Without a captured path nothing is uploaded and a send-failed toast is shown.
			if (capturedPath == null) {
				ToastUtils.showBottomResource(activity, R.string.send_failed);
				return true;
			}

			List<String> fileList = new ArrayList<String>();
			fileList.add(capturedPath);
			List<String> orignList = new ArrayList<String>();
			// ignore check original
			orignList.add("1");
			uploadImages(fileList, orignList);
			return true;
		}
		return false;
	}

}
