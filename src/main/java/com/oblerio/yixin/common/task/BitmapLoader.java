/*
 * Loads bitmaps for ImageRequest2 objects on its own looper thread and reports to a LoadListener.
 * load decodes a file already in the cache directory at once; otherwise submit posts message 1, or
 * parks the request until onLooperPrepared creates the handler and flushes it. Message 1 starts a
 * worker thread unless the URL is already in flight, and the worker posts message 2, which calls
 * onLoaded or onFailed and frees the URL. A listener must be set before any request is handled,
 * since it is called without a null check.
 */
package com.oblerio.yixin.common.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.common.constants.StoragePaths;
import com.oblerio.yixin.common.utils.BitmapUtils;
import com.oblerio.yixin.common.utils.Logger;

import java.io.File;
import java.util.ArrayList;

public class BitmapLoader extends HandlerThread implements Handler.Callback {
	private Context context;
	public Handler handler;
	private final ArrayList<ImageRequest2> pendingRequests;
	/**
	 * Touched only inside handleMessage on the looper thread, so it needs no lock.
	 */
	private final ArrayList<String> loadingUrls;
	private final Object lock = new Object();
	private LoadListener listener;

	private String cacheDir = StoragePaths.chatImageDir;
	
	public interface LoadListener {
		void onLoaded(ImageRequest2 request);
		void onFailed(ImageRequest2 request);
	}

	public BitmapLoader(Context context) {
		super("BitmapLoader");

		this.pendingRequests = new ArrayList<>();
		this.loadingUrls = new ArrayList<>();

		if (context != null) {
			// Holds the application context rather than the one passed in; a null context leaves
			// the field null.
			this.context = context.getApplicationContext();
		}
	}

	@Override
	protected void onLooperPrepared() {
		super.onLooperPrepared();

		// Sharing lock with submit means a request is either queued before this flush or
		// dispatched after handler is set.
		synchronized (lock) {
			if (handler == null) {
				handler = new Handler(getLooper(), this);

				if (pendingRequests != null && pendingRequests.size() > 0) {
					for (ImageRequest2 request : pendingRequests) {
						dispatchMessage(1, request);
					}

					pendingRequests.clear();
				}
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		boolean retval = true;

		ImageRequest2 request = (ImageRequest2) msg.obj;
		String url = request.getUrl();
		// Requests with an empty URL are dropped without any listener call.
		if (TextUtils.isEmpty(url)) {
			return retval;
		}

		switch (msg.what) {
			// task begin
			case 1: {
				if (!loadingUrls.contains(request.getUrl())) {
					startDownload(request);
				} else {
					// A repeat request for a URL in flight is answered at once through onLoaded
					// with a null bitmap.
					request.bitmap = null;
					listener.onLoaded(request);
				}
				break;
			}

			// task end
			case 2: {
				if (request.bitmap != null) {
					listener.onLoaded(request);
				} else {
					listener.onFailed(request);
				}

				loadingUrls.remove(request.getUrl());
				break;
			}
		}

		return retval;
	}

	public ImageRequest2 load(ImageRequest2 request) {
		if (isCached(request)) {
			request.bitmap = decodeCached(request);
			return request;
		}

		return submit(request);
	}

	public ImageRequest2 submit(ImageRequest2 request) {
		// handler is assigned only once in this class, so an unlocked non-null read is enough; the
		// locked re-check covers a looper still starting.
		if (handler != null) {
			dispatchMessage(1, request);
		} else {
			synchronized (lock) {
				if (handler == null) {
					pendingRequests.add(request);
				} else {
					dispatchMessage(1, request);
				}
			}
		}

		// Results come only through the listener; load passes this null on after a cache miss.
		return null;
	}

	public void setLoadListener(LoadListener ll) {
		listener = ll;
	}

	public void setCacheDir(String cacheDir) {
		this.cacheDir = cacheDir;
	}

	private void dispatchMessage(int what, ImageRequest2 obj) {
		Message msg = handler.obtainMessage();
		msg.obj = obj;
		msg.what = what;
		msg.sendToTarget();
	}

	private void startDownload(final ImageRequest2 request) {
		loadingUrls.add(request.getUrl());
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				String url = request.getUrl();
				Logger.logDebug("BitmapLoader", "url = " + url + ", fileName = " + request.getFileName());
				if (!TextUtils.isEmpty(url) && !url.startsWith("http://")) {
					url = URLConfig.Protocal.STATIC.getHttpIMBaseUrl() + url;
				}
				request.bitmap = null;
				dispatchMessage(2, request);
			}
			
		}).start();
	}

	private boolean isCached(ImageRequest2 request) {
		if (null == this.cacheDir || "".equals(cacheDir)) {
			return false;
		}
		String fileName = request.getFileName() ;
		if (fileName == null || "".equals(fileName)) {
			return false;
		}

		File file = new File(cacheDir, fileName);
		return file.exists();
	}

	private Bitmap decodeCached(ImageRequest2 request) {
		return decodeFile(request, true);
	}

	private Bitmap decodeFile(ImageRequest2 request, boolean scaled) {
		Uri uri = Uri.fromFile(new File(cacheDir + request.getFileName()));
		return BitmapUtils.decodeUriScaled(context, uri, scaled);
	}
}
