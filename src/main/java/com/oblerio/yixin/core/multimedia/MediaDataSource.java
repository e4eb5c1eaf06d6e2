/*
 * Contract the picker uses to load albums and the media in each album, label the all-media entry
 * and the empty state, approve a selection, and turn file paths into URI strings.
 */
package com.oblerio.yixin.core.multimedia;

import android.content.Context;

import com.oblerio.yixin.core.multimedia.model.AlbumInfo;
import com.oblerio.yixin.core.multimedia.model.MediaInfo;

import java.util.List;

/**
 * 媒体数据获取
 */
public interface MediaDataSource {

	List<MediaInfo> loadMedia(Context context, String bucketId);

	List<AlbumInfo> loadAlbums(Context context);

	/**
	 * 所有文件的标题
	 */
	String getAllTitle(Context context);

	/**
	 * 列表为空文字显示
	 */
	String getEmptyText(Context context);

	boolean canSelect(Context context, MediaInfo info);

	/**
	 * 文件路径转换为uri
	 */
	String toUri(String filePath);

}
