/*
 * Scans barcodes from the camera preview or from a gallery image, and returns the decoded text
 * both as the activity result and as a local broadcast. The camera starts in initCamera once the
 * preview surface exists, reached either directly from onResume or later from surfaceCreated.
 * onPause drops the decode handler so the next start creates a new one. Camera results arrive
 * through a(), gallery results through decodeBitmap, and both end in handleDecodeResult, which
 * closes the screen. Beep and vibration are configured on each resume and are used only for camera
 * results.
 */
package com.oblerio.yixin.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.mining.app.zxing.CaptureActivity;
import com.mining.app.zxing.a.c;
import com.mining.app.zxing.view.ViewfinderView;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.BitmapUtils;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.contact.AccountCard;
import com.oblerio.yixin.core.date.AppHelper;

import java.io.IOException;
import java.util.Vector;

public class YixinCaptureActivity extends CaptureActivity implements
        SurfaceHolder.Callback {

    private static final float BEEP_VOLUME = 0.10f;
    private static final long VIBRATE_DURATION = 200L;

    private com.mining.app.zxing.b.f inactivityTimer;
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    private boolean vibrate;
    /**
     * Records whether the preview surface currently exists, so onResume knows whether to start the
     * camera now or wait for surfaceCreated.
     */
    private boolean hasSurface;

    protected AccountCard photoScanner;

    private com.mining.app.zxing.b.a_2 handler;
    private ViewfinderView viewfinderView;
    protected Activity activity;

    /**
     * Both fields are only ever set to null in this class, so the decode handler is always created
     * without explicit formats or character set.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.external_zxing_activity_capture);
        initTitleBar();
        c.a(getApplication());
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        // The viewfinder's callback opens the photo-based scanning popup through startPhotoScan.
        viewfinderView.setOnMySRClickListener(new ViewfinderView.a_2() {
            @Override
            public void a() {
                startPhotoScan();
            }
        });

        hasSurface = false;
        inactivityTimer = new com.mining.app.zxing.b.f(this);
    }

    protected void startPhotoScan() {
        photoScanner = new AccountCard(activity, SessionStore.getAccountId(activity));
        photoScanner.showPopup();
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle("扫一扫");
        titleBar.alignTitleLeft();
        // Launches from web JavaScript or face-to-face keep the gallery button hidden; every other
        // launch shows it.
        if (getIntent().getBooleanExtra("isFromWebViewJs", false) || getIntent().getBooleanExtra("isFromFaceToFace", false)) {
            return;
        } else {
            titleBar.setRightTextVisibility(View.VISIBLE);
            titleBar.setRightText("相册选择");
            titleBar.setButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChatMessageUtils.openImagePicker(activity);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            // With no surface yet, the camera waits for surfaceCreated. The push-buffer type
            // matters only on old Android versions and is ignored on newer ones.
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Any ringer mode other than normal, such as silent or vibrate, turns the beep off, while
        // vibration stays on.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            handler.a();
            // Clearing the field makes initCamera build a fresh handler on the next start, since
            // it creates one only when the field is null.
            handler = null;
        }
        c.a().b();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.b();
        super.onDestroy();
    }

    @Override
    public void a(Result rawResult,
                  Bitmap barcode) {
        // Camera decodes are passed on with isFromPhotoChose false, so they get beep and vibration
        // feedback.
        handleDecodeResult(rawResult, barcode, false);
    }

    public void handleDecodeResult(Result rawResult,
                                   Bitmap barcode, boolean isFromPhotoChose) {
        inactivityTimer.a();
        if (!isFromPhotoChose) { //We don't play beep and vibrate if selected from local photo album
            playBeepAndVibrate();
        }

        String result = rawResult.getText();
        Logger.logDebug("YixinCaptureActivity", rawResult.getBarcodeFormat().toString() + ", result = " + result);
        // Empty text sets no result and sends no broadcast, but the screen still closes, so the
        // caller receives the default canceled result.
        if (!result.equals("")) {
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("result", result);
            bundle.putInt("type", resolveResultType(rawResult.getBarcodeFormat()));
            resultIntent.putExtras(bundle);
            // broadcastScanResult sets the action on this same intent, so the intent returned
            // through setResult carries that action too.
            broadcastScanResult(resultIntent);
            setResult(RESULT_OK, resultIntent);
        }

        activity.finish();
    }

    /**
     * Send scan result as a local broadcast.
     *
     * @param intent scan result intent
     */
    private void broadcastScanResult(Intent intent) {
        if (intent != null) {
            intent.setAction("com.oblerio.yixin.id_bar_code_scan_result");
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
    }

    /**
     * Returns 1 when the format appears in the list held by com.mining.app.zxing.b.b.b and 2
     * otherwise, using a linear scan that stops at the first match.
     */
    private int resolveResultType(BarcodeFormat resultType) {
        int size = com.mining.app.zxing.b.b.b.size();
        boolean existInDef = false;
        for (int i = 0; i < size; i++) {
            if (com.mining.app.zxing.b.b.b.get(i).equals(resultType)) {
                existInDef = true;
                break;
            }
        }

        return existInDef ? 1 : 2;
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        // If opening the camera throws, the method returns without creating a handler, so no
        // decoding starts until a later resume or surface creation succeeds.
        try {
            c.a().a(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        if (handler == null) {
            handler = new com.mining.app.zxing.b.a_2(this, decodeFormats, characterSet);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Marks the surface as present before starting the camera; surfaceDestroyed clears the
        // mark so the next resume waits for a new surface.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    @Override
    public ViewfinderView a() {
        return viewfinderView;
    }

    @Override
    public Handler b() {
        // May be null before the camera has started, after a failed camera open, or after onPause.
        return handler;
    }

    @Override
    public void c() {
        viewfinderView.a();
    }

    private void initBeepSound() {
        // The player is built once and reused across resumes, and it is not built at all while the
        // beep is off. The volume stream is set so the hardware keys adjust the music stream.
        if (playBeep && mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepCompletionListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.external_zxing_beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // A failed setup leaves the player null, which playBeepAndVibrate treats as no
                // beep.
                mediaPlayer = null;
            }
        }
    }

    private void playBeepAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * Rewinds after each play so the next start plays the beep from the beginning.
     */
    private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 is handled. The image is loaded and decoded on a new thread, off
        // the UI thread.
        if (requestCode == 100) {
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    final String path = FileUtils.getPathFromUri(activity, uri);
                    new Thread() {
                        @Override
                        public void run() {
                            // Gives this worker thread a Looper before the bitmap loading and
                            // decoding calls.
                            Looper.prepare();
                            Bitmap bitmap = BitmapUtils.loadBitmap(activity, path);
                            if (bitmap == null && !TextUtils.isEmpty(path)) { //回退为直接按路径解码
                                bitmap = BitmapUtils.decodeFileSafely(path, new BitmapFactory.Options());
                            }
                            // If both loading attempts return null, the thread ends without any
                            // message to the user.
                            if (bitmap != null) {
                                decodeBitmap(bitmap);
                            }
                        }
                    }.start();
                }
            }
        }
    }

    /**
     * Decodes on the calling thread, the worker started in onActivityResult, and posts either
     * outcome to the UI thread. Success passes a null bitmap and isFromPhotoChose true, so no beep
     * or vibration plays.
     */
    public void decodeBitmap(Bitmap bitmap) {
        final Result result = AppHelper.decodeQrCode(bitmap);
        if (result != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleDecodeResult(result, null, true);
                }
            });
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showBottomWithDuration(activity.getApplicationContext(), "二维码无效", 1);
                }
            });
        }
    }
}
