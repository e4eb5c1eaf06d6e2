/*
 * Runs background tasks for list rows and ties each task to the row view it fills. Subclasses call
 * addAsyncTask with a task and its view. The shared TaskLoader runs the task, and any earlier task
 * tagged on that same recycled view is cancelled. When built with a list view, the adapter also
 * pauses Fresco image loading while the list flings and resumes it when scrolling stops. destroy
 * stops the loader.
 */
package com.oblerio.yixin.core.component;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;

import com.oblerio.yixin.common.task.ObservableValue;
import com.oblerio.yixin.common.task.Task;
import com.oblerio.yixin.common.task.TaskLoader;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.R;

import java.util.List;

/**
 * <li>文件名称: AsyncListAdapter.java</li>
 * <li>功能说明 异步的ListAdapter</li>
 */
public abstract class AsyncListAdapter<T> extends ListDataAdapter<T> {

	/**
	 * The Handler binds to the looper of the thread that builds the adapter, so instances need a
	 * thread with a looper, normally the main thread.
	 */
	protected TaskLoader mTaskRunner = new TaskLoader(new Handler());
	protected AbsListView mListView;

	public AsyncListAdapter(Context context) {
		super(context);
	}

	public AsyncListAdapter(Context context, AbsListView listView) {
		super(context);
		mListView = listView;
		mListView.setOnScrollListener(new ListScrollListener());
	}

	public AsyncListAdapter(Context context, List<T> data) {
		super(context, data);
	}

	public void destroy() {
		if (mTaskRunner != null) {

			mTaskRunner.stop();
		}
	}

	protected void addAsyncTask(ObservableValue task, View loadingView) {

		if (mTaskRunner == null) {
			return;
		}

		mTaskRunner.submit(task);
		// The tag holds the last task for this view. Cancelling it keeps a recycled row from being
		// filled with an older item's result.
		Task old = (Task) loadingView.getTag(R.id.tag_key_task);
		if (old != null) {
			mTaskRunner.cancel(old);
		}
		loadingView.setTag(R.id.tag_key_task, task);
	}

	private class ListScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				FrescoImageLoader.pause2();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				FrescoImageLoader.resume2();
			default:
				break;
			}

		}
	}
}
