/*
 * Collects a handwritten signature and returns it either as a saved image path or as an uploaded
 * image URL. onCreate sets up a name watermark, a background chosen by signer role and a
 * SignatureView, whose bitmap keeps finished strokes. Submitting with no stroke only shows a retry
 * toast. Otherwise a confirm dialog leads to a storage permission request and a save of the bitmap
 * to a temp file. The activity then finishes with that path, or, when launched with the
 * isFromWebViewJs flag, uploads the file and sends the URL in a local broadcast.
 */
package com.oblerio.yixin.clinic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PorterDuff.Mode;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.callback.ResponseCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.constants.StoragePaths;
import com.oblerio.yixin.common.utils.BitmapUtils;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.permission.PermissionCallback;
import com.oblerio.yixin.core.permission.PermissionsUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class SignaturePadActivity extends SlideAnimActivity {
	private SignatureView signatureView;
	private int retryWhat = 1;
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == retryWhat) {
				ToastUtils.showBottom(SignaturePadActivity.this, "请签字后重试");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_signature_pad);
		setupBackground();

		signatureView = new SignatureView(this);
		FrameLayout frame = (FrameLayout) findViewById(R.id.signature_pad_container);
		setupNameView();
		// Inserted at index 1, after the container's first child, so the drawing view sits above
		// it.
		frame.addView(signatureView, 1);

		// 清空事件
		Button btnClear = (Button) findViewById(R.id.signature_pad_clear);
		btnClear.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				signatureView.clearCanvas();
			}
		});
		//确定提交
		Button btnSubmit = (Button) findViewById(R.id.signature_pad_confirm);
		if (isFromWebView()) {
			btnSubmit.setText("");
		} else if (isDoctorSign()) {
			btnSubmit.setText("");
		} else {
			btnSubmit.setText("");
		}

		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// hasSignature turns true only once a finger has moved on the pad, so a bare tap
				// counts as unsigned.
				if (!signatureView.hasSignature()) {
					// 友情提示
					SignaturePadActivity.this.handler.sendEmptyMessage(SignaturePadActivity.this.retryWhat);
				} else {
					confirmSubmit();
				}
			}
		});

		ImageView imgClose = (ImageView) findViewById(R.id.signature_pad_close);
		imgClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

		CommonUtils.hideKeyboard(imgClose);
	}

	//设置名字
	private void setupNameView() {
		TextView nameView = (TextView) findViewById(R.id.signature_pad_nameview);
		TextPaint tp = nameView.getPaint();
		tp.setFakeBoldText(true);
		nameView.setTextColor(0x14000000);
		Intent intent = getIntent();
		String inputName = null;
		if (intent != null) {
			inputName = intent.getStringExtra("input_name");
		}
		// A missing intent or extra gives an empty name, which leaves the watermark blank.
		inputName = inputName == null ? "" : inputName;
		StringBuilder sb = new StringBuilder();
		// Spacing depends on name length: under 4 characters get three spaces between them, 4 or 5
		// get two, and 6 or more get none. For example, "ABC" becomes "A   B   C".
		String str = inputName.length() >= 4 ? "  " : "   ";
		str = inputName.length() >= 6 ? "" : str;
		for (int i = 0; i < inputName.length(); i++) {
			sb.append(inputName.charAt(i));
			if (i != inputName.length() - 1) {
				sb.append(str);
			}
		}
		nameView.setText(sb.toString());
	}
	//设置背景，医生背景或者患者背景
	private void setupBackground() {
		ImageView img = (ImageView) this.findViewById(R.id.signature_pad_bg);
		img.setBackgroundResource(isDoctorSign() ? R.drawable.ic_signature_activity_doctor_bg : R.drawable.ic_signature_activity_patient_bg);
		if (isFromWebView()) { //从H5发起时隐藏背景
			img.setVisibility(View.GONE);
		}
	}

	private boolean isDoctorSign() {
		Intent intent = mActivity.getIntent();
		// Defaults to doctor: true when the extra is absent or true, false only when it is
		// explicitly false or there is no intent.
		return !(intent == null || !intent.getBooleanExtra("sign_doctor_name", true));
	}

	private void finishWithImagePath(String path) {
		Intent intent = getIntent();
		if (intent == null) {
			intent = new Intent();
		}
		intent.putExtra("imagePath", path);
		this.setResult(RESULT_OK, intent);
		finish();
	}

	private String saveBitmap(Bitmap bitmap) {
		// The file name joins the account id and a timestamp to the second, under
		// StoragePaths.tempDir.
		String str = StoragePaths.tempDir
				+ SessionStore.getAccountId(this) + "_" + formatDate(new Date())
				+ ".jpg";
		try {
			FileUtils.copyStreamToFile(new ByteArrayInputStream(BitmapUtils.toPngBytes(bitmap)), new File(str));
		} catch (Exception e) {
			str = null;
			ToastUtils.showBottom(mActivity, e.getMessage());
		}
		return str;
	}

	public static String formatDate(Date date) {
		if (date == null) {
			return null;
		} else {
			// A new SimpleDateFormat is built on each call; the pattern uses only underscores as
			// separators, so the output fits in a file name.
			return new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(date);
		}
	}

	private void confirmSubmit() {
		CustomAlertDialog.showConfirmDialog(mActivity, "", "签字完成后无法修改，是否确定?", new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saving starts only once both storage permissions are granted; a denial saves
				// nothing and leaves the pad open.
				PermissionsUtil.requestPermissions(mActivity, "存储权限使用说明", "示例健康想使用手机的存储权限，用于选择图片后的存储功能",
						new PermissionCallback() {

							@Override
							public void permissionGranted(String[] permissions) {
								String path = saveBitmap(signatureView
										.getBitmap());
								// If saving failed, the activity stays open with the signature
								// still drawn, so the user can try again.
								if (!TextUtils.isEmpty(path)) {
									if (isFromWebView()) {
										uploadSignature(path);
									} else {
										finishWithImagePath(path);
									}
								}
							}

							@Override
							public void permissionDenied(String[] permission) {
								ToastUtils.showBottom(mActivity,
										"");
							}
						}, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE" });
			}
		}, null);
	}

	private boolean isFromWebView() {
		return getIntent() != null
				&& getIntent().getBooleanExtra("isFromWebViewJs", false);
	}

	private void uploadSignature(final String path) {
		final LoadingDialog dialog = LoadingDialog.create(mActivity);
		dialog.setCancelable(true);
		dialog.show();
		BusinessLogic.uploadAuthorizedFile(path, new ResponseCallback() {

			@Override
			public void onResponse(JSONObject jso) {
				dialog.dismiss();
				// The local temp file is deleted as soon as any response arrives, before its
				// content is checked.
				FileUtils.deleteFile(path);
				String content;
				if (jso != null) {
					// The response carries the URL list as a JSON string, and only its first entry
					// is used, converted to a full image URL. If the response or list is missing,
					// the activity stays open.
					JSONArray array = JSON.parseArray(jso.optString("urlList"));
					if (array != null) {
						content = (String) array.get(0);
						sendResultBroadcast(ChatMessageUtils.toFullImageUrl(content));
						finish();
					}
				}
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				// On error the temp file is kept and the pad stays open.
				dialog.dismiss();
				ToastUtils.showBottom(mActivity, "上传签名失败，请调整网络后再试");
			}
		});
	}

	private void sendResultBroadcast(String url) {
		// Sent through LocalBroadcastManager, so only receivers registered inside this app process
		// get the URL.
		Intent intent = new Intent("com.oblerio.yixin.signature_pad_result");
		intent.putExtra("serverUrl", url);
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(mActivity);
		lbm.sendBroadcast(intent);
	}

	/**
	 * Keeps two layers: the bitmap holds finished strokes and the path holds the stroke in
	 * progress. onDraw paints the bitmap first and the live path on top.
	 */
	class SignatureView extends View {
		private Path path;
		//其实原理是根据移动的路径一点点通过canvas画上去
		private Canvas canvas;
		private float lastX;
		private float lastY;
		private Paint paint;// 画笔
		private boolean hasStroke = false;
		private Bitmap bitmap;

		public SignatureView(Context context) {
			super(context);
			initPaint();
		}

		private void initPaint() {
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStrokeWidth(6.0f);
			paint.setStyle(Style.STROKE);
			paint.setColor(Color.BLACK);
			path = new Path();
			// Called from the constructor, before layout, when getWidth and getHeight are still 0,
			// so the bitmap starts at full screen size.
			bitmap = Bitmap.createBitmap(getWidth() == 0 ? DensityUtils.getScreenWidth(mActivity) : getWidth(),
					getHeight() == 0 ? DensityUtils.getScreenHeight(mActivity) : getHeight(), Bitmap.Config.ARGB_8888);//Bitmap对象
			canvas = new Canvas(bitmap);
			canvas.drawColor(0x00000000);

		}


		public void clearCanvas() {
			if (canvas != null) {
				// CLEAR mode wipes the bitmap to transparent; between strokes the live path is
				// already empty because ACTION_UP resets it.
				canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
				hasStroke = false;
				invalidate();
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			//一直显示背景图
			canvas.drawBitmap(bitmap, 0, 0, null);
			//接着继续画笔
			canvas.drawPath(path, paint);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			// The flag is reset on any size change, even when the bitmap and its strokes are kept.
			hasStroke = false;
			int oldW = bitmap != null ? bitmap.getWidth() : 0;
			int oldH = bitmap != null ? bitmap.getHeight() : 0;
			// The bitmap only grows: each side takes the larger of old and new. Example: a
			// 1080x1920 bitmap resized to 1080x1700 is kept as is, while 1200x1700 gives a
			// 1200x1920 bitmap with the old content copied at the top left.
			if (oldW >= w && oldH >= h) {
				return;
			}
			Bitmap newBitmap = Bitmap.createBitmap(oldW >= w ? oldW : w,
					oldH >= h ? oldH : h, Bitmap.Config.ARGB_8888);
			Canvas newCanvas = new Canvas();
			newCanvas.setBitmap(newBitmap);
			if (bitmap != null) {
				newCanvas.drawBitmap(bitmap, 0, 0, null);
			}
			bitmap = newBitmap;
			canvas = newCanvas;
		}

		public Bitmap getBitmap() {
			return bitmap;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float eventX = event.getX();
			float eventY = event.getY();
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: //触摸屏幕事件
					lastX = eventX;
					lastY = eventY;
					path.moveTo(eventX, eventY);
					break;
				case MotionEvent.ACTION_MOVE: //滑动事件
					// The previous point is the control point and the current point the end, which
					// smooths the line between touch samples.
					path.quadTo(lastX, lastY, eventX, eventY);
					lastX = eventX;
					lastY = eventY;
					hasStroke = true;
					break;
				case MotionEvent.ACTION_UP: //触摸抬起
					// Ending a stroke copies it into the bitmap and resets the path, so getBitmap
					// includes it and the next stroke starts clean.
					canvas.drawPath(path, paint);
					path.reset();
					break;
			}
			invalidate();
			return true;

		}

		public boolean hasSignature() {
			return this.hasStroke;
		}
	}
}
