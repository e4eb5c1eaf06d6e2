/*
 * Installs itself as the default uncaught-exception handler, turns each crash into a JSON report
 * and saves it as a crash-<millis>.cr file in the app's private files directory. On a crash,
 * handleException collects and saves the report, then uploads every pending .cr file if Wi-Fi is
 * connected. A file is deleted only after its upload returns error code 0. init must run first: it
 * stores the context used for saving and uploading, and it keeps the previous handler, which
 * receives the crash whenever handleException returns false.
 */
package com.oblerio.yixin.core;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.AppInfo;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.DeviceInfo;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.IoUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.NetworkUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.request.CrashLogReport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Date;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * CrashHandler - 程序崩溃捕获处理器。
 * 当程序出现未捕获异常时，记录崩溃信息并上报到服务器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	/** 是否开启调试模式（true 时弹出 Toast 提示） **/
	private boolean debugMode = false;

	/** 单例实例 **/
	private static CrashHandler instance;

	/**
	 * Set only by init; while it is null, uploads return early, and saving the report file fails
	 * inside its catch block, where the failure is only logged.
	 */
	private Context context;

	/** 系统默认的异常处理器 **/
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	/** 获取单例实例 **/
	public static CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/** 初始化 - 替换系统默认异常处理器 **/
	public void init(Context ctx) {
		context = ctx;
		// Keep the handler that was installed before this one, so that crashes not handled here
		// can be passed on to it.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * 当 UncaughtException 发生时会转入此函数来处理。 处理过程会在日志中记录，并上报到服务器。
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// handleException returns debugMode in every case. With the default false, the crash is
		// recorded and then passed to the previous handler. With debugMode true, or when there is
		// no previous handler, the process sleeps 3 seconds and then kills itself.
		if (!handleException(ex) && defaultHandler != null) {
			// 未处理时让系统默认的异常处理器来处理
			defaultHandler.uncaughtException(thread, ex);
		} else {
			// 暂停几秒
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
			}
			// 退出程序
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}
	}

	/**
	 * 自定义错误处理,收集错误信息 发送错误报告等操作均在此完成.
	 *
	 * @param ex
	 * @return 调试模式时返回true; 否则返回false.
	 */
	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return debugMode;
		}
		if (debugMode) {
			// A Toast needs a thread with a Looper, so this worker thread prepares one;
			// Looper.loop then blocks that thread for as long as the process lives.
			new Thread() {
				@Override
				public void run() {
					Looper.prepare();
					ToastUtils.showBottom(context, "程序出错了!");
					Looper.loop();

				}

			}.start();
		}
		// 收集并保存崩溃信息
		collectCrashInfo(ex);
		// 若处于wifi环境，则上传报告文件
		if (NetworkUtils.isWifiConnected(context)) {
			// The report for this crash was saved just before this call, so it is among the files
			// uploaded here.
			uploadReportFiles(context);
		}
		if (debugMode) {
			Logger.logError("CrashHandler", ex.getMessage());
		}
		return debugMode;
	}

	/**
	 * Public entry for sending .cr files left by earlier crashes, for example after an upload
	 * failed; it does nothing until init has set the context.
	 */
	public void uploadPendingReports() {
		uploadReportFiles(context);
	}

	/**
	 * 上传报告文件
	 *
	 * @param context
	 */
	private void uploadReportFiles(Context context) {
		if (context == null) {
			return;
		}
		String[] crFiles = listCrashFiles(context);

		if (crFiles != null && crFiles.length > 0) {
			// Names are crash-<millis>.cr, so sorting them as strings puts equal-length timestamps
			// oldest first; names of different length sort by characters, so crash-10.cr comes
			// before crash-9.cr.
			TreeSet<String> sortedFiles = new TreeSet<String>();
			sortedFiles.addAll(Arrays.asList(crFiles));

			for (String fileName : sortedFiles) {
				File cr = new File(context.getFilesDir(), fileName);
				readCrashFile(cr);
			}
		}
	}

	/**
	 * 读取错误报告文件并上传
	 * @param file
	 */
	private void readCrashFile(File file) {
		// Reads one character at a time while the reader reports ready. A file that yields no text
		// is not uploaded and stays on disk. Any error is printed and ends processing of this file
		// only.
		StringBuilder buffer = new StringBuilder();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(
					new FileInputStream(file), Charset.forName("utf-8")));
			while (br.ready()) {
				buffer.append((char) br.read());
			}
			br.close();

			if (!TextUtils.isEmpty(buffer.toString())) {
				uploadReport(file, buffer.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上传单个错误报告文件，成功后删除该文件
	 *
	 * @param file
	 * @param report
	 */
	private void uploadReport(final File file, String report) {
		if (context == null) {
			return;
		}
		CrashLogReport rpt = new CrashLogReport(context,
				new ResultCallback<JSONObject>() {
					@Override
					public void onResult(int errCode, String errMsg, JSONObject data) {
						// Only error code 0 deletes the file; any other result leaves it in place,
						// so a later upload pass sends it again.
						if (errCode == 0) {
							FileUtils.deleteFile(file);
						}
					}
				});

		rpt.execute(report);
	}

	/**
	 * 获取错误报告文件名列表。
	 * @param context
	 * @return
	 */
	private String[] listCrashFiles(Context context) {
		return context.getFilesDir().list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String fileName) {
				return fileName.endsWith(".cr");
			}
		});
	}

	/**
	 * 将错误报告文件存储到本地
	 *
	 * @param catchInfo
	 */
	private void saveCrashReport(String catchInfo) {
		// Skipped when another report was written less than 10 seconds ago, so a quick series of
		// crashes leaves a single file.
		if (hasRecentCrashReport()) {
			return;
		}
		String fileName = "";
		try {
			// hasRecentCrashReport parses back the millisecond timestamp in this name, and the
			// upload order sorts on it.
			fileName = "crash-" + System.currentTimeMillis() + ".cr";
			FileOutputStream fos = context.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			IoUtils.writeString(catchInfo, fos);
			fos.close();
			Logger.logDebug("CrashHandler", "saveCrashInfoToFile, fileName = " + fileName);
		} catch (Exception e) {
			Logger.logErrorWithThrowable("CrashHandler", "an error occured while writing report file..." + fileName, e);
		}
	}

	private boolean hasRecentCrashReport() {
		if (YixinApplication.instance == null) {
			return false;
		}
		try {
			String[] files = listCrashFiles(YixinApplication.instance);

			if (files != null && files.length > 0) {
				for (int i = 0; i < files.length; i++) {
					// Strips the extension and the crash- prefix, leaving the millisecond
					// timestamp. For example, a current time of 50000 and the file crash-45000.cr
					// give a diff of 5000, which is under 10000, so the method returns true. A
					// name that does not parse throws; the catch swallows the error and the method
					// returns false without checking the remaining files.
					String fname = FileUtils.getNameWithoutExtension(files[i]).replace(
							"crash-", "");
					long diff = System.currentTimeMillis() - Long.parseLong(fname);
					if(diff < 10000L) {
						// 10秒内已保存过一次崩溃，此次不再保存
						return true;
					}
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * 收集程序崩溃的错误信息
	 *
	 * @param ex
	 */
	public void collectCrashInfo(Throwable ex) {
		if (ex == null) {
			return;
		}
		try {
			JSONObject stacktrace = new JSONObject();

			// 版本信息
			String versionName = AppInfo.versionName == null ? "not set" : AppInfo.versionName;
			putIfNotNull(stacktrace, "version_name", versionName);
			putIfNotNull(stacktrace, "version_code", Integer.valueOf(AppInfo.versionCode));
			if (!TextUtils.isEmpty(SessionStore.getAccountId(YixinApplication.instance))) {
				putIfNotNull(stacktrace, "account_id", SessionStore.getAccountId(YixinApplication.instance));
			}

			// 异常堆栈
			final Writer result = new StringWriter();
			final PrintWriter printWriter = new PrintWriter(result);
			ex.printStackTrace(printWriter);
			Throwable cause = ex.getCause();
			while (cause != null) {
				cause.printStackTrace(printWriter);
				cause = cause.getCause();
			}
			printWriter.close();
			final String stacktraceString = result.toString();

			Logger.logError("CrashHandler",
					"Unexpected exception caught in handler: "
							+ stacktraceString);

			final int maxLength = 3072; // 堆栈最大长度
			final int stacktraceLength = stacktraceString.length();
			StringBuilder exBuilder;
			if (stacktraceLength > maxLength) {
				exBuilder = new StringBuilder(
						stacktraceString.substring(0, maxLength));
			} else {
				exBuilder = new StringBuilder(stacktraceString);
			}

			String packageNameKey = "at " + YixinApplication.instance.getPackageName();

			// 截断后的堆栈中没有应用包名时，补上完整堆栈中含包名的那一行
			if (exBuilder.indexOf(packageNameKey) < 0) {
				// The trace is cut to 3072 characters, so a 5000-character trace keeps only its
				// first 3072. If the cut text has no frame from this app's package, the first such
				// frame line in the full trace is appended after a newline.
				int packageNameIndex = stacktraceString.indexOf(packageNameKey);
				if (packageNameIndex < 0) {
					packageNameKey = "at " + YixinApplication.instance.getPackageName();
					packageNameIndex = stacktraceString.indexOf(packageNameKey);
				}

				if (packageNameIndex >= 0) {
					int lineFrom = stacktraceString.lastIndexOf("\n",
							packageNameIndex);
					if (lineFrom < 0) {
						lineFrom = 0;
					}
					int lineTo = stacktraceString.indexOf("\n", packageNameIndex
							+ packageNameKey.length());
					if (lineTo < 0) {
						lineTo = stacktraceString.length();
					}

					String foundStr = stacktraceString.substring(lineFrom,
							lineTo);
					exBuilder.append("\n").append(foundStr);
				}
			}

			// The report holds version_name, version_code and an optional account_id at the top
			// level, plus a stacktrace object that holds the exception text and romInfo.
			JSONObject exception = new JSONObject();
			exception.put("exception", exBuilder.toString());

			// 系统信息
			exception.put("romInfo", buildRomInfo(context));

			stacktrace.put("stacktrace", exception);

			saveCrashReport(stacktrace.toString());
		} catch (Throwable cri) {
			// Any failure while building the report, such as a null application instance, is
			// logged here and no file is saved.
			Logger.logErrorWithThrowable("CrashHandler", "Error while retrieving stack trace",
					cri);
		}
	}

	/**
	 * Returns the device details as JSON text, so the report stores romInfo as a string rather
	 * than a nested object. On any failure it returns null, and JSONObject.put with a null value
	 * leaves romInfo out.
	 */
	private static String buildRomInfo(Context context) {
		try {
			JSONObject romInfo = new JSONObject();

			// rom基本信息
			putIfNotNull(romInfo, "android_Version", String.valueOf(DeviceInfo.sdkInt));
			putIfNotNull(romInfo, "device_model", DeviceInfo.model);
			putIfNotNull(romInfo, "device_manufacturer", DeviceInfo.manufacturer);
			String timeStr = DateUtils.formatDate(new Date());
			putIfNotNull(romInfo, "create_time", timeStr);
			if (!TextUtils.isEmpty(CommonUtils.getEmptyPlaceholder(context))) {
				// 手机号
				putIfNotNull(romInfo, "phone_number", CommonUtils.getEmptyPlaceholder(context));
			}
			// Always written as false, whatever the debugMode field holds.
			putIfNotNull(romInfo, "debug_mode", Boolean.valueOf(false));

			return romInfo.toString();
		} catch (Throwable e) {
			// 该异常不进行再次抛出，这里先简单地返回null
			return null;
		}
	}

	private static void putIfNotNull(JSONObject jsonObj, String key, Object value)
			throws JSONException {
		if (value != null) {
			jsonObj.put(key, value);
		}
	}
}
