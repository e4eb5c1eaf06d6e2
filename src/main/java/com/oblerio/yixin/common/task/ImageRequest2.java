/*
 * Carries one download's URL, storage path parts and results between the loaders and their
 * listeners; subclasses supply getUrl.
 */
package com.oblerio.yixin.common.task;

import android.graphics.Bitmap;

import com.oblerio.yixin.common.utils.Md5;

public abstract class ImageRequest2 {
	public String subDir;
	public String fileName;
	public String extension;
	public Bitmap bitmap;
	public Object tag;

	public int progress;


	public abstract String getUrl();

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public String getFileName() {
		// An empty name is filled once from the URL's MD5 hex and kept.
		if (null == fileName || fileName.equals("")) {
			fileName = Md5.md5Hex(getUrl());
		}
		return fileName;
	}
}
