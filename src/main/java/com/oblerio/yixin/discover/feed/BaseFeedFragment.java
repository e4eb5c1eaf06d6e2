/*
 * Base for feed list fragments that shows video download broadcasts in the list rows that are laid
 * out. registerDownloadReceiver builds one receiver lazily and registers it with
 * LocalBroadcastManager for the progress, finished and failed actions. Each action finds the row
 * through findFeedViewHolder using the position extra, then compares the row's tag with the
 * article id before changing it. Subclasses supply recyclerView and adapter, which are read each
 * time a broadcast arrives.
 */
package com.oblerio.yixin.discover.feed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oblerio.yixin.common.component.recyclerview.WRecyclerView;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.DataReportManager;
import com.oblerio.yixin.core.model.FeedViewType;

public abstract class BaseFeedFragment extends BaseFragment {

	protected WRecyclerView recyclerView;
	protected FeedAdapter adapter;
	protected LinearLayoutManager layoutManager;
	protected BroadcastReceiver downloadReceiver;

	/**
	 * Must run while getContext() is non-null, since the LocalBroadcastManager instance is fetched
	 * from that context.
	 */
	protected void registerDownloadReceiver() {
		// 监听信息流视频下载的进度、完成和失败广播
		if (downloadReceiver == null) {
			downloadReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent.getAction().equals("com.oblerio.yixin.feed_info_download_video_progress")) {

						String mId = intent.getStringExtra("com.oblerio.yixin.feed_info_video_articleid");
						String itemPosition = intent.getStringExtra("com.oblerio.yixin.feed_info_video_position");
						// A missing progress extra yields -1, which the check below treats as no
						// update, so the row keeps its current state.
						int videoProgress = intent.getIntExtra("com.oblerio.yixin.feed_info_download_video_progress", -1);
						boolean isFromPagerVideo = intent.getBooleanExtra("com.oblerio.yixin.feed_info_download_video_from_pager_video", false);
						// Broadcasts flagged as from the pager video, or without a position, are
						// ignored. The position is a string extra parsed by Integer.valueOf, so it
						// must hold a decimal integer.
						if (adapter == null || TextUtils.isEmpty(itemPosition) || isFromPagerVideo) {
							return;
						}

						FeedAdapter.VideoViewHolder holder = findFeedViewHolder(recyclerView, Integer.valueOf(itemPosition));
						if (holder == null) {
							return;
						}
						// Rows are recycled, so the view at that position may now show another
						// article. The tag holds the article id the row was bound to, and a
						// mismatch means the broadcast is stale.
						if (!TextUtils.equals(mId, (String) holder.itemView.getTag())) {
							return;
						}

						if (holder != null && videoProgress != -1) {
							holder.playIcon.setVisibility(View.INVISIBLE);
							holder.videoDesc.setVisibility(View.GONE);
							holder.uploadProgress.setVisibility(View.VISIBLE);
							holder.uploadProgress.setProgress(videoProgress);
						}

					} else if (intent.getAction().equals("com.oblerio.yixin.feed_info_download_video_finished")) {

						String mid = intent.getStringExtra("com.oblerio.yixin.feed_info_video_articleid");
						String fileName = intent.getStringExtra("com.oblerio.yixin.feed_info_video_file_name");
						String localPath = intent.getStringExtra("com.oblerio.yixin.feed_info_download_video_local_path");
						String itemPosition = intent.getStringExtra("com.oblerio.yixin.feed_info_video_position");
						boolean toMarkRepository = intent.getBooleanExtra("com.oblerio.yixin.feed_info_download_video_save_to_phone", true);
						boolean isFromPagerVideo = intent.getBooleanExtra("com.oblerio.yixin.feed_info_download_video_from_pager_video", false);
						if (adapter == null || TextUtils.isEmpty(itemPosition) || isFromPagerVideo) {
							return;
						}

						FeedAdapter.VideoViewHolder holder = findFeedViewHolder(recyclerView, Integer.valueOf(itemPosition));
						if (holder == null) {
							return;
						}

						// The progress UI is reset before the article-id check, so a finished
						// download restores the play icon on whatever row sits at that position.
						if (holder != null) {
							holder.uploadProgress.setVisibility(View.GONE);
							holder.playIcon.setVisibility(View.VISIBLE);
							holder.videoDesc.setVisibility(View.VISIBLE);
						}

						if (!TextUtils.equals(mid, (String) holder.itemView.getTag())) {
							return;
						}

						if (TextUtils.isEmpty(localPath)) {
							return;
						}

						// The save flag defaults to true when the extra is absent. false means the
						// download was for viewing: the file at localPath is played and a click is
						// reported for the article. true saves it to the phone unless a mark file
						// already exists for the id.
						if (!toMarkRepository) {

							// 播放视频相关
							ChatMessageUtils.playVideo(BaseFeedFragment.this.context, localPath);

							// 视频数据上报
							DataReportManager.getInstance().reportArticleClick(mid);

						} else {

							// 已保存过的视频只提示，不再重复保存
							if (ChatMessageUtils.hasMarkFile(mid)) {
								ToastUtils.showBottom(BaseFeedFragment.this.context, "已保存");
								return;
							}

							FeedActionHelper.saveVideoToPhone(BaseFeedFragment.this.context, localPath,mid);
						}
					} else if (intent.getAction().equals("com.oblerio.yixin.feed_info_download_video_failed")) {

						// This toast appears even when the row is not found or now shows another
						// article.
						ToastUtils.showBottom(getContext(), "加载失败，请稍后再试");

						String mid = intent.getStringExtra("com.oblerio.yixin.feed_info_video_articleid");
						String itemPosition = intent.getStringExtra("com.oblerio.yixin.feed_info_video_position");
						boolean isFromPagerVideo = intent.getBooleanExtra("com.oblerio.yixin.feed_info_download_video_from_pager_video", false);
						if (adapter == null || TextUtils.isEmpty(itemPosition) || isFromPagerVideo) {
							return;
						}
						FeedAdapter.VideoViewHolder holder = findFeedViewHolder(recyclerView, Integer.valueOf(itemPosition));
						if (holder == null) {
							return;
						}
						if (!TextUtils.equals(mid, (String) holder.itemView.getTag())) {
							return;
						}
						if (holder != null) {
							holder.uploadProgress.setVisibility(View.GONE);
							holder.playIcon.setVisibility(View.VISIBLE);
							holder.videoDesc.setVisibility(View.VISIBLE);
						}
					}

				}
			};
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.oblerio.yixin.feed_info_download_video_progress");
		intentFilter.addAction("com.oblerio.yixin.feed_info_download_video_finished");
		intentFilter.addAction("com.oblerio.yixin.feed_info_download_video_failed");
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(downloadReceiver, intentFilter);
	}

	/**
	 * Returns the video holder bound at an adapter position, or null. For example, with 5 items,
	 * position 5 gives maxIndex 4 and returns null, and position 2 with no holder laid out also
	 * returns null.
	 */
	private FeedAdapter.VideoViewHolder findFeedViewHolder(RecyclerView recyclerView, int position) {
		if (recyclerView == null || recyclerView.getAdapter() == null || recyclerView.getAdapter().getItemCount() == 0) {
			return null;
		}
		int maxIndex = recyclerView.getAdapter().getItemCount() - 1;
		boolean isInRange = position >= 0 && position <= maxIndex;
		if (!isInRange) {
			return null;
		}
		RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(position);
		if (vh == null) {
			// When no holder is attached, one recycled word-video holder is taken out and put
			// back, with any exception from that swallowed. The whole pool is then cleared, and
			// the method still returns null.
			RecyclerView.RecycledViewPool viewPool = recyclerView.getRecycledViewPool();
			RecyclerView.ViewHolder recycledView = viewPool.getRecycledView(FeedViewType.FEED_TYPE_WORD_VIDEO.ordinal());
			try {
				viewPool.putRecycledView(recycledView);
			} catch (Exception e) {
			}
			viewPool.clear();
		} else {
			// Rows of other view types yield null, so callers can rely on the video-only fields.
			if (!(vh instanceof FeedAdapter.VideoViewHolder)) {
				return null;
			}
			return (FeedAdapter.VideoViewHolder) vh;
		}
		return null;
	}
}
