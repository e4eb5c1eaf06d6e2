/*
 * Downloads files for ImageRequest2 objects into saveDir and reports to an optional
 * DownloadListener2 on its own looper thread. load either checks the local copy only or posts
 * message 1, parking requests until onLooperPrepared creates the handler. Message 1 starts a
 * download unless the URL is in flight; the network thread posts 3 for progress, 2 on completion
 * and 5 on failure, and 2, 4 and 5 free the URL. request.subDir is both the input folder and the
 * output: on success it becomes the full file path, and null means no file.
 */
package com.oblerio.yixin.common.task;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.oblerio.yixin.common.constants.StoragePaths;
import com.oblerio.yixin.common.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class FileDownloader extends HandlerThread implements Handler.Callback {
	private static final String TAG = "c";

	private final Context context;
	public Handler handler;
	private final ArrayList<ImageRequest2> pendingRequests;
	/**
	 * Added and removed only from handleMessage and startDownload, both on the looper thread.
	 */
	private final ArrayList<String> loadingUrls;
	private final Object lock = new Object();
	private DownloadListener2 listener;
	private String saveDir = StoragePaths.medicalRecordDir;
	private int progress;
	private Boolean cancelled = false;
	
	public interface DownloadListener2 {
		void onProgress(ImageRequest2 request);
		void onSuccess(ImageRequest2 request);
		void onFailure(ImageRequest2 request);
		void onCancel(ImageRequest2 request);
	}

	public FileDownloader(Context context) {
		super(TAG);

		this.pendingRequests = new ArrayList<>();
		this.loadingUrls = new ArrayList<>();

		this.context = context;
	}

	@Override
	protected void onLooperPrepared() {
		super.onLooperPrepared();

		// Shared with load's locked branch so no request slips between queueing and this flush.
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

		switch (msg.what) {
			// task begin
			case 1: {
				if (!loadingUrls.contains(request.getUrl())) {
					startDownload(request);
				} else {
					// A duplicate URL gets onSuccess at once with subDir set to null, so no path
					// is reported.
					request.subDir = null;
					if (listener != null){
						listener.onSuccess(request);
					}
				}
				break;
			}

			case 2: {
				if (listener != null) {
					if (request.subDir != null) {
						// E.g. saveDir "/s/", subDir "r/", fileName "a" and extension "pdf" give
						// "/s/r/a.pdf"; the parts are joined with no separator added.
						request.subDir = saveDir + request.subDir + request.fileName + "." + request.extension;
						listener.onSuccess(request);
					} else {
						listener.onFailure(request);
					}
				}
				loadingUrls.remove(request.getUrl());
			    break;
			}

			case 3:
			{
				// Progress leaves the URL marked as loading.
				if (listener != null) {
					listener.onProgress(request);
				}
			    break;
			}
			case 4:
			{
				if (listener != null) {
					listener.onCancel(request);
				}
				loadingUrls.remove(request.getUrl());
				break;
			}
			case 5:
			{
				if (listener != null){
					listener.onFailure(request);
				}
				loadingUrls.remove(request.getUrl());
				break;
			}
		}

		return retval;
	}

	/**
	 * 如果checkCache为真，则检查该文件是否在本地已经存在，如果存在则直接读取本地文件路径放到Request对象中，否则返回
	 */
	public ImageRequest2 load(ImageRequest2 request, boolean checkCache) {
		// With checkCache nothing is fetched: a hit returns the request with subDir holding the
		// full path, a miss returns null.
		if (checkCache) {
			if (isCached(request)) {
				request.subDir = getFilePath(request);
				return request;
			} else {
				return null;
			}
		}
		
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

		// Download results arrive only through the listener.
		return null;
	}

	public void cancel(){
		// Only queued requests not yet handled are dropped; downloads already started keep
		// running.
		if (handler != null) {
			handler.removeMessages(1);
		} else {
			synchronized (lock) {
				if (handler != null) {
					handler.removeMessages(1);
				} else {
					// Before the looper exists, cancelling empties the parked requests.
					pendingRequests.clear();
				}
			}
		}
	}

	public void setDownloadListener(DownloadListener2 ll) {
		listener = ll;
	}

	/**
	 * 注意：cacheDir不包括request中的subDir
	 */
	public void setSaveDir(String cacheDir) {
		this.saveDir = cacheDir;
	}

	private void dispatchMessage(int what, ImageRequest2 obj) {
		Message msg = handler.obtainMessage();
		msg.obj = obj;
		msg.what = what;
		msg.sendToTarget();
	}

	private void startDownload(final ImageRequest2 request) {
		// Marked on the looper thread before the worker starts, so a repeated message 1 sees the
		// URL as in flight.
		loadingUrls.add(request.getUrl());
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				String url = request.getUrl();
				Logger.logDebug(TAG, "url = " + url + ", fileName = " + request.getFileName());
				// download starts yet another thread, so this one ends right after the call.
				download(request);
			}
			
		}).start();
	}

	private void deleteFile(File file){
		if (file != null && file.exists()){
			file.delete();
		}
	}

	public boolean isCached(ImageRequest2 request) {
		if (null == this.saveDir || "".equals(saveDir)) {
			return false;
		}
		String relativePath = request.subDir + request.fileName + "." + request.extension;
		if (relativePath == null || "".equals(relativePath)) {
			return false;
		}

		File file = new File(saveDir + relativePath);
		return file.exists();
	}

	private String getFilePath(ImageRequest2 request) {
		return buildFilePath(request, true);

	}

	private String buildFilePath(ImageRequest2 request,boolean withExtension) {
		return saveDir + request.subDir + request.fileName + "." + request.extension;
	}


	public void download(final ImageRequest2 request)
	{
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				InputStream input = null;
				HttpURLConnection connection = null;
				File downloadedFile = null;
				try
				{
					// When external storage is not mounted, failure is reported to the listener.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
					{
						String urlString = URLEncoder.encode(request.getUrl(), "UTF-8").replaceAll("\\+", "%20").replaceAll("%3A", ":").replaceAll("%2F", "/")
								.replaceAll("%3F", "?").replaceAll("%26", "&").replaceAll("%3D", "=").replaceAll("%25([0-9A-Fa-f]{2})", "%$1");
						URL url = new URL(urlString);
						connection = (HttpURLConnection) url.openConnection();
						connection.setReadTimeout(10000);
						connection.setRequestMethod("GET");
						connection.setRequestProperty("Charset", "GBK,utf-8;q=0.7,*;q=0.3");
						connection.setRequestProperty("Accept-Encoding","identity");
						// getContentLength returns -1 when the server sends no length.
						int contentLength = connection.getContentLength();
						input = connection.getInputStream();
						File file = new File(saveDir + request.subDir);
						if (!file.exists())
						{
							file.mkdirs();
						}

						downloadedFile = new File(saveDir +request.subDir, request.fileName + "." + request.extension);
						FileOutputStream fos = new FileOutputStream(downloadedFile);
						byte data[] = new byte[1024];
						int total = 0;
						do {
							int count = input.read(data);
							total += count;
							// E.g. 512 of 2048 bytes gives 25; a progress message is posted on
							// every read, including the final one.
							progress = (int) (((float) total / contentLength) * 100);
							request.progress = progress;
							dispatchMessage(3, request);
							// A read of -1 ends the stream and posts success after that last
							// progress update.
							if (count <= 0) {
								dispatchMessage(2, request);
								break;
							}
							fos.write(data, 0, count);
							if (cancelled){
								deleteFile(downloadedFile);
								dispatchMessage(4, request);
							}
						} while (!cancelled);
						fos.close();
						input.close();
						return;
					}
					// Without mounted external storage the request fails through message 5.
					dispatchMessage(5, request);
				} catch (MalformedURLException e)
				{
					Logger.logError(TAG, e.toString());
					// Deleting the partial file keeps isCached from reporting a broken download as
					// present.
					deleteFile(downloadedFile);
					dispatchMessage(5, request);
				} catch (IOException e)
				{
					Logger.logError(TAG, e.toString());
					deleteFile(downloadedFile);
					dispatchMessage(5, request);
				}
			}
		}).start();
	}

}
