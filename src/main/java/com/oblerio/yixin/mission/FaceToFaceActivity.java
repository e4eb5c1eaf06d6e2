/*
 * Runs the face-to-face sign-in screen: a doctor account shows a time-stamped, encrypted QR code
 * that carries its position, and a user account scans that code to sign in when close enough. On
 * create it asks the server for sign status; if signing is allowed it requests location
 * permission, arms a timeout timer and starts locating, and the location callback then resolves an
 * address and moves the screen to ALL_OK. setState is the one place that redraws the status text,
 * the large image area and the address line from a SignState, and other steps read the state back
 * from the status text. Doctors redraw the QR every five minutes from a server timestamp; users
 * come back from the scanner with an encrypted payload that is decrypted, checked for age and a
 * 200 m distance, then uploaded. The fields location, address and errorMessage carry results
 * between these asynchronous callbacks, and both timers are cancelled on destroy.
 */
package com.oblerio.yixin.mission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.component.getlocationview.GetLocationAnimator;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.PrefCipher;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.DataReportManager;
import com.oblerio.yixin.core.YixinApplication;
import com.oblerio.yixin.core.component.SpanClickMovementMethod;
import com.oblerio.yixin.core.date.QrCodeGenerator;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.AppPrivacyType;
import com.oblerio.yixin.core.permission.PermissionCallback;
import com.oblerio.yixin.core.permission.PermissionsUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceToFaceActivity extends SlideAnimActivity {

    private TextView recordView;
    private TextView statusView;
    private TextView addressView;
    private LinearLayout imageContainer;
    private View locationGifLayout; //定位中的gif界面
    private GetLocationAnimator locationView; //定位动画

    /**
     * Created lazily in startLocating and reused; PermissionLinkSpan and onActivityResult call
     * into it, so they rely on startLocating having run first.
     */
    private LocationHelper locationManager;
    /**
     * One-shot timer that declares failure if no address arrives in time; it is cancelled and
     * rebuilt on each start.
     */
    private Timer locationTimer;
    /**
     * Repeating timer that redraws the doctor's QR; non-null only while a refresh cycle is
     * running.
     */
    private Timer qrRefreshTimer;
    /**
     * Null means not resolved yet, which is what the location timeout checks; an empty string
     * still counts as resolved.
     */
    private String address;
    /**
     * Latest fix, null until the first callback and reset by startLocating and by errors;
     * showQrCode and buildQrContent depend on it.
     */
    private AMapLocation location;
    /**
     * Any non-empty value blocks scanning in canScanSign and replaces the status text in the ERROR
     * state.
     */
    private String errorMessage;
    /**
     * Only a starting value; startLocationTimeout overwrites it before every schedule.
     */
    private long timeoutMillis = 2 * 60 * 1000;

    private LocationHelper.LocationCallback locationListener = new LocationHelper.LocationCallback() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // A fix arrived, so the animation stops and the timeout is cancelled before the
            // address lookup starts.
            locationView.stop();
            cancelLocationTimer();
            int locType = aMapLocation.getLocationType();
            float accuracy = aMapLocation.getAccuracy();
            // Accuracy is in meters; a fix worse than 500 m only triggers a warning and is still
            // accepted and used.
            if (accuracy > 500) {
                ToastUtils.showBottomWithDuration(mActivity, "本次定位的误差超过500米，不是很准确，建议重新定位", 1);
            }
            Logger.logDebug("FaceToFaceActivity", "location type = " + locType + ", accuracy = " + accuracy);
            location = aMapLocation;
            fetchAddress(aMapLocation);
        }

        @Override
        public void onLocationError(int code, String error) {
            locationView.stop();
            cancelLocationTimer();
            // Clearing the fix keeps showQrCode and buildQrContent from using a position from an
            // earlier attempt.
            location = null;
            errorMessage = error;
            setState(SignState.ERROR);
        }
    };

    /**
     * Each state bundles four resource ids: status text, small status icon, large image and
     * address hint. An id of -1 means none, and looking such a string up throws
     * Resources.NotFoundException, so getAddressString is only called for the two locating states
     * that have one.
     */
    private enum SignState {
        LOCATION_UNAUTHORIZED(R.string.face_to_face_unauth, R.drawable.ic_face_to_face_fetch_location,
                R.drawable.ic_face_to_face_prepare_ok, R.string.face_to_face_fetching_unauth_address),
        LOCATION_FETCHING(R.string.face_to_face_fetching_location, R.drawable.ic_face_to_face_fetch_location,
                R.drawable.ic_face_to_face_start_scan, R.string.face_to_face_fetching_location_address),
        /**
         * The large image is picked when the enum constants are first initialized, so it reflects
         * the account type at that moment and not at each setState call.
         */
        ALL_OK(R.string.face_to_face_refresh_qr, R.drawable.ic_face_to_face_refresh_qr,
                isDoctorAccount() ? R.drawable.ic_face_to_face_prepare_ok : R.drawable.ic_face_to_face_start_scan, -1),
        ERROR(R.string.face_to_face_over_max_count, R.drawable.ic_face_to_face_max_count,
                R.drawable.ic_face_to_face_prepare_ok, -1),
        OVER_QR_EXPIRED(R.string.face_to_face_qr_expired, R.drawable.ic_face_to_face_max_count,
                R.drawable.ic_face_to_face_start_scan, -1),
        /**
         * Sentinel returned by getStateByText when no text matches; every one of its ids is -1.
         */
        UNKNOWN(-1, -1, -1, -1);

        private int stateTextResId;//状态信息
        private int stateResId;//状态图片
        private int largeImageResId;
        private int addressResId;

        SignState(int stateTextResId, int stateResId, int largeImageResId, int addressResId) {
            this.stateTextResId = stateTextResId;
            this.stateResId = stateResId;
            this.largeImageResId = largeImageResId;
            this.addressResId = addressResId;
        }

        public String getStateText() {
            return YixinApplication.instance.getResources().getString(stateTextResId);
        }

        public String getAddressString() {
            return YixinApplication.instance.getResources().getString(addressResId);
        }

        public int getStateResId() {
            return stateResId;
        }

        public int getLargeImageResId() {
            return largeImageResId;
        }

        /**
         * Maps the text shown in statusView back to a state by comparing it with each state's
         * resolved string; empty input, no match or any exception gives UNKNOWN. In ERROR the
         * shown text is errorMessage rather than the resource, so reading it back normally gives
         * UNKNOWN.
         */
        public static SignState getStateByText(String state) {
            if (TextUtils.isEmpty(state)) {
                return UNKNOWN;
            }
            try {
                for (SignState signState : SignState.class.getEnumConstants()) {
                    // UNKNOWN is skipped because resolving its -1 text id would throw.
                    if (signState != UNKNOWN && signState.getStateText().equals(state)) {
                        return signState;
                    }
                }
            } catch (Exception e) {
            }
            return UNKNOWN;
        }

        /**
         * True only for a doctor whose status text is the ALL_OK text, which is when tapping the
         * status should redraw the QR.
         */
        public static boolean isDoctorRefreshQr(String state) {
            return isDoctorAccount() && getStateByText(state) == SignState.ALL_OK;
        }
    }

    /**
     * Full-screen popup that shows a QR code for a fixed download page, built fresh each time an
     * instance is created.
     */
    public class SignQrPopup {
        private PopupWindow popupWindow;
        protected Activity activity;
        protected View contentView;
        private LayoutInflater inflater;

        public SignQrPopup(Activity activity) {
            this.activity = activity;
            inflater = LayoutInflater.from(activity);
            initPopup();
        }

        private void initPopup() {
            contentView = inflater.inflate(R.layout.app_qr_code_popup, null, false);
            ImageView qrView = contentView.findViewById(R.id.view_qr_popup_qr);
            // Match-parent in both directions covers the whole window; the final true makes the
            // popup focusable so it takes key input such as Back.
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            qrView.setImageBitmap(createQrBitmap());
        }

        private Bitmap createQrBitmap() {
            String content = "http://www.app.example/app2code.html";
            // Uses the same dimension as the main QR image, so both codes render at the same pixel
            // size.
            int sizePixel = activity.getResources().getDimensionPixelSize(R.dimen.activity_group_sr_code_image_width);
            return QrCodeGenerator.createQrCodeBitmap(content, sizePixel);
        }

        /**
         * @功能描述 : 弹出框,设置背景
         */
        public void show() {
            View parent = activity.getWindow().getDecorView();
            popupWindow.setAnimationStyle(R.style.PopupAnimation);
            // Dims the screen behind the code with black at alpha 96 of 255, about 38% opaque.
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(96, 0, 0, 0)));
            // Anchored to the decor view at offset 0,0 so the full-screen popup lines up with the
            // window.
            popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * Link span for the unauthorized-location hint; a tap opens the app's system settings so the
     * user can grant location.
     */
    public class PermissionLinkSpan extends ClickableSpan {
        private String text;

        public PermissionLinkSpan(String text) {
            this.text = text;
        }

        @Override
        public void onClick(View view) {
            // locationManager exists here because LOCATION_UNAUTHORIZED is only set from
            // startLocating's denial callback, after the helper was created.
            locationManager.openAppSettings();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Draws the link in the app's blue and removes the default underline.
            ds.setColor(mActivity.getResources().getColor(R.color.yuge_blue));
            ds.setUnderlineText(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_to_face);
        getWindow().setBackgroundDrawable(null);
        // Views must be bound before checkSignStatus, because its callbacks end in setState, which
        // writes to them.
        setupUi();
        checkSignStatus();
    }

    //查询签到状态，可用时开始定位
    private void checkSignStatus() {
        // The dialog stays up until either callback dismisses it.
        final LoadingDialog loading = LoadingDialog.create(mActivity);
        loading.show();
        BusinessLogic.fetchSignStatus(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleStatus((JSONObject) result);
            }

            public void handleStatus(JSONObject res) {
                loading.dismiss();
                // A status of 0 blocks signing and shows the server message; a missing field also
                // reads as 0 through optInt and lands in ERROR, while any other value starts
                // locating.
                if (res.optInt("status") == 0) {
                    errorMessage = res.optString("message");
                    setState(SignState.ERROR);
                } else {
                    startLocating();
                }
            }

            @Override
            public void onFail(int code, String msg) {
                loading.dismiss();
                // Appending an empty string turns a null message into the text "null" instead of
                // passing null on.
                ToastUtils.showBottom(mActivity, msg + "");
                errorMessage = msg + "";
                setState(SignState.ERROR);
            }
        });
    }


    private void setupUi() {
        showTitle();
        bindViews();
    }

    private void bindViews() {
        locationGifLayout = findViewById(R.id.view_get_location_gif_layout);
        imageContainer = findViewById(R.id.activity_face_to_face_image_container);
        statusView = findViewById(R.id.activity_face_to_face_status);
        addressView = findViewById(R.id.activity_face_to_face_address);
        recordView = findViewById(R.id.activity_face_to_face_record);
        // The record view opens the signed-record screen regardless of state.
        recordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.startSignedRecordActivity(mActivity);
            }
        });
        // Runs after the fields are bound and before the click handlers, setting up the
        // account-specific header and tips.
        updateTipsView();
        statusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a doctor in ALL_OK redraws the QR; the tap also restarts the five-minute
                // refresh cycle so its next tick counts from now.
                if (SignState.isDoctorRefreshQr(statusView.getText().toString())) {
                    showQrCode();
                    startQrRefresh();
                }
            }
        });
        imageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 291 is matched in onActivityResult; the extra flag tells the
                // scanner it was opened from this screen.
                if (canScanSign()) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isFromFaceToFace", true);
                    ActivityUtils.startCaptureActivity(mActivity, 291, bundle);
                }
            }
        });
    }

    private void showTitle() {
        TitleBar titleBar = new TitleBar(mActivity);
        String title = isDoctorAccount() ? "签到二维码" : "扫描签到二维码";
        titleBar.setTitle(title);
        titleBar.alignTitleLeft();
    }

    /**
     * Doctors see the top QR entry and a tip with a tappable link; users see only a plain hint to
     * scan the doctor's code.
     */
    private void updateTipsView() {
        View topQrLayout = findViewById(R.id.activity_face_to_face_top_qr_layout);
        View userTips = findViewById(R.id.activity_face_to_face_tips_for_user);
        if (isDoctorAccount()) {
            final TextView tipsText = findViewById(R.id.activity_face_to_face_tips);
            topQrLayout.setVisibility(View.VISIBLE);
            userTips.setVisibility(View.GONE);
            String text = "请指导患者扫码下载云帆App并登录";
            SpannableString spannableString = new SpannableString(text);
            // The link covers characters from index 5 to the end of the tip; the first five
            // characters stay plain.
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    showPopupQr();
                    // Redraws the tip so the link's look is restored after the press.
                    tipsText.invalidate();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(true);
                    int color = Color.parseColor("#00C7D9");
                    ds.setColor(color);
                }
            }, 5, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tipsText.setText(spannableString);
            // A ClickableSpan receives taps only when the TextView has a link movement method.
            tipsText.setMovementMethod(LinkMovementMethod.getInstance());
            findViewById(R.id.activity_face_to_face_top_qr).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupQr();
                }
            });
        } else {
            topQrLayout.setVisibility(View.GONE);
            userTips.setVisibility(View.VISIBLE);
            ((TextView) userTips).setText("请扫描医生手机上的“签到二维码”");
        }
    }

    private void showPopupQr() {
        // A new popup is built on every tap, so the download QR bitmap is generated again each
        // time.
        SignQrPopup signQrPopup = new SignQrPopup(mActivity);
        signQrPopup.show();
    }

    private void startLocating() {
        if (locationManager == null) {
            locationManager = new LocationHelper(mActivity, locationListener);
        }
        // Resetting both values makes the timeout check and showQrCode wait for this attempt's
        // results instead of old ones.
        address = null;
        location = null;
        String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // Granted leads to the timeout and the locator; denied shows LOCATION_UNAUTHORIZED, whose
        // hint links to app settings.
        PermissionsUtil.requestPermissions(mActivity, "定位权限使用说明",
                "云帆医疗想使用手机的定位权限，用于后续的面对面签到功能", new PermissionCallback() {
                    @Override
                    public void permissionGranted(String[] permissions) {
                        startLocationTimeout();
                    }

                    @Override
                    public void permissionDenied(String[] permissions) {
                        ToastUtils.showBottom(mActivity, "请确保云帆医疗获得定位权限");
                        setState(SignState.LOCATION_UNAUTHORIZED);
                    }
                }, permissions);
    }

    private void startLocationTimeout() {
        cancelLocationTimer();
        // GPS fixes get longer to arrive: 3*60*1000 = 180000 ms with GPS on, otherwise 60*1000 =
        // 60000 ms.
        timeoutMillis = locationManager.isGpsEnabled() ? 3 * 60 * 1000 : 60 * 1000;
        locationManager.setGpsFirst(locationManager.isGpsEnabled());
        // cancelLocationTimer has just set the field to null, so a new Timer is always made; a
        // cancelled Timer cannot take new tasks.
        if (locationTimer == null) {
            locationTimer = new Timer();
        }
        locationTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, so the UI changes are posted back to
                // the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a still-null address counts as failure; once any address, even an
                        // empty one, has been stored the timeout does nothing.
                        if (address == null) {
                            errorMessage = "无法获取到位置信息";
                            setState(SignState.ERROR);
                            showLocationFailDialog();
                        }
                    }
                });
            }
        }, timeoutMillis);
        // Locating starts after the timeout is scheduled, so a slow or silent locator still ends
        // in the failure dialog.
        requestLocation();
    }

    private void requestLocation() {
        // The state is set before the locator starts so locationView exists before
        // onLocationChanged or onLocationError can call stop on it.
        setState(SignState.LOCATION_FETCHING);
        locationManager.startLocation();
    }

    public void fetchAddress(final AMapLocation location) {
        // Sends longitude first and latitude second, both as decimal strings, for a server-side
        // address lookup.
        BusinessLogic.queryAddress(String.valueOf(location.getLongitude()), String.valueOf(location.getLatitude()), new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleAddress((String) result);
            }

            public void handleAddress(String response) {
                address = response;
                // An empty JSON array from the server becomes an empty string, so the address
                // counts as resolved but shows a blank line.
                if (address != null && address.equals("[]")) {
                    address = "";
                }
                onAddressReady();
            }

            @Override
            public void onFail(int code, String msg) {
                // When the lookup fails, the locator's own address text is used instead, and the
                // flow still reaches ALL_OK.
                if (location != null) {
                    address = location.getAddress();
                    setState(SignState.ALL_OK);
                    onAddressReady();
                }
            }
        });
    }

    /**
     * Final step of a successful locate: clearing errorMessage lets canScanSign pass, the timeout
     * is cancelled, and doctors start the refresh cycle.
     */
    private void onAddressReady() {
        errorMessage = null;
        setState(SignState.ALL_OK);
        cancelLocationTimer();
        if (isDoctorAccount()) {
            startQrRefresh();
        }
    }

    private static boolean isDoctorAccount() {
        return AccountType.isDoctor();
    }

    private boolean canScanSign() {
        // Scanning needs no pending error, a user account, and either the hidden status that
        // ALL_OK leaves for users or a previous expired-QR result; for example a user in
        // LOCATION_FETCHING has a visible status and cannot scan.
        return TextUtils.isEmpty(errorMessage) && AccountType.isUser()
                && (statusView.getVisibility() == View.INVISIBLE || SignState.getStateByText(statusView.getText().toString()) == SignState.OVER_QR_EXPIRED);
    }

    /**
     * Order matters: text and icon first, then visibility, then the large image area, and last the
     * address line, where ERROR overwrites the status text with errorMessage.
     */
    private void setState(SignState state) {
        statusView.setText(state.getStateText());
        Drawable drawable = getResources().getDrawable(state.getStateResId());
        statusView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        statusView.setVisibility(View.VISIBLE);
        // Users in ALL_OK get a hidden status line, and canScanSign reads INVISIBLE as ready to
        // scan.
        if (state == SignState.ALL_OK && !isDoctorAccount()) {
            statusView.setVisibility(View.INVISIBLE);
        }
        if (state == SignState.ALL_OK && isDoctorAccount()) {
            // The QR request is asynchronous, so the image area keeps its previous content until
            // the server timestamp arrives.
            showQrCode();
        } else if (state == SignState.LOCATION_FETCHING) {
            //定位中显示gif界面
            imageContainer.removeAllViews();
            // The container is cleared first because addView throws for a child that still has a
            // parent.
            imageContainer.addView(locationGifLayout);
            if (locationView == null) {
                locationView = new GetLocationAnimator(mActivity);
            }
        } else {
            imageContainer.removeAllViews();
            // For every other state, including UNKNOWN, the large state image is shown with
            // padding so it matches the QR's visible size.
            ImageView imageView = (ImageView) createQrImageView(true);
            imageView.setImageResource(state.getLargeImageResId());
            imageContainer.addView(imageView);
        }
        switch (state) {
            case ALL_OK:
                addressView.setText(address);
                break;
            case ERROR:
                addressView.setText("");
                statusView.setText(errorMessage);
                break;
            case LOCATION_FETCHING:
                addressView.setText(state.getAddressString());
                break;
            case LOCATION_UNAUTHORIZED:
                String text = state.getAddressString();
                SpannableString spannableString = new SpannableString(text);
                int len = text.length();
                // Characters from index 9 to the end become the settings link, so the hint string
                // must be at least 9 characters long or setSpan throws.
                spannableString.setSpan(new PermissionLinkSpan(text), 9, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                addressView.setText(spannableString);
                addressView.setMovementMethod(SpanClickMovementMethod.getInstance());
                break;
            default:
                break;
        }
    }

    private View createQrImageView(boolean withPadding) {
        ImageView image = new ImageView(mActivity);
        int size = mActivity.getResources().getDimensionPixelSize(R.dimen.activity_group_sr_code_image_width);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(size, size);
        image.setLayoutParams(params);
        if (withPadding) {
            // Padding is the gap between the outer size and the QR width, split evenly; for
            // example a 200 px box and a 160 px QR give 40 px, so 20 px on each side.
            int padding = size - mActivity.getResources().getDimensionPixelSize(R.dimen.face_to_face_qr_width);
            image.setPadding(padding / 2, padding / 2, padding / 2, padding / 2);
        }
        return image;
    }

    /**
     * Draws the doctor's QR from the server's time rather than the device clock, so the scanner's
     * age check compares two server times.
     */
    public void showQrCode() {
        if (location == null) {
            return;
        }
        BusinessLogic.fetchList(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleTimestamp((JSONObject) result);
            }

            public void handleTimestamp(JSONObject result) {
                long timestamp = result.optLong("timestamp");
                // A missing or zero timestamp is ignored and leaves whatever the image area showed
                // before.
                if (timestamp != 0) {
                    imageContainer.removeAllViews();
                    ImageView imageView = (ImageView) createQrImageView(false);
                    int size = mActivity.getResources().getDimensionPixelSize(R.dimen.activity_group_sr_code_image_width);
                    // The unpadded view fills the whole box, so the code is drawn at the full
                    // configured size.
                    imageView.setImageBitmap(QrCodeGenerator.createQrCodeBitmap(buildQrContent(timestamp), size));
                    imageContainer.addView(imageView);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                ToastUtils.showBottom(mActivity, msg + "");
            }
        });
    }

    /**
     * Builds a JSON object of time, longitude, latitude and account id, then encrypts its text
     * with PrefCipher; onActivityResult reverses this with decrypt and the same JsonKeys.
     */
    private synchronized String buildQrContent(long timestamp) {
        JSONObject qrJson = new JSONObject();
        try {
            qrJson.put(JsonKeys.timestampKey, timestamp);
            // location is non-null here because showQrCode returns early without a fix.
            qrJson.put(JsonKeys.longitudeKey, location.getLongitude());
            qrJson.put(JsonKeys.latitudeKey, location.getLatitude());
            // On the scanning side this account id becomes the doctor id passed to signIn.
            qrJson.put(JsonKeys.accountIdKey, SessionStore.getAccountId(mActivity));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String qrCodeString = qrJson.toString();
        qrCodeString = PrefCipher.encrypt(qrCodeString);
        return qrCodeString;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the locator and both timers so no callback or timer task redraws this screen after
        // it is gone.
        if (locationManager != null) {
            locationManager.stopLocation();
        }
        cancelLocationTimer();
        cancelQrRefresh();
        if (locationView != null) {
            locationView.stop();
        }
    }

    /**
     * cancel stops future runs, purge drops queued tasks, and setting null marks the timer as
     * stopped; any exception is swallowed.
     */
    private void cancelLocationTimer() {
        try {
            if (locationTimer != null) {
                locationTimer.cancel();
                locationTimer.purge();
                locationTimer = null;
            }
        } catch (Exception e) {
        }
    }

    private void startQrRefresh() {
        cancelQrRefresh();
        qrRefreshTimer = new Timer();
        // First run after 300000 ms, five minutes, then every five minutes, which matches the
        // five-minute age limit checked when a code is scanned.
        qrRefreshTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showQrCode();
                    }
                });
            }
        }, 300000, 300000);
    }

    private void cancelQrRefresh() {
        try {
            if (qrRefreshTimer != null) {
                qrRefreshTimer.cancel();
                qrRefreshTimer.purge();
                qrRefreshTimer = null;
            }
        } catch (Exception e) {
        }
    }

    private boolean isWithinRange(LatLng pointA, LatLng pointB) {
        // The straight-line distance is in meters, so two points up to 200 m apart pass.
        return AMapUtils.calculateLineDistance(pointA, pointB) <= 200;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final LocationHelper locationHelper = this.locationManager;
        // Request code 100 re-checks location permission and restarts the timed locate when it is
        // now granted.
        if (requestCode == 100) {
            if (!locationHelper.hasLocationPermission()) {
                ToastUtils.showBottom(mActivity, "未开启定位权限,定位失败");
            } else {
                startLocationTimeout();
            }
        }
        // Request code 291 is the scanner started from the image container; only an OK result with
        // data is processed.
        if (requestCode == 291 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String content = data.getExtras().getString("result");
                if (!TextUtils.isEmpty(content)) {
                    // Decrypts the payload made by buildQrContent; an empty result after
                    // decryption is dropped without a message.
                    content = PrefCipher.decrypt(content);
                    if (!TextUtils.isEmpty(content)) {
                        try {
                            final JSONObject qrJson = new JSONObject(content);
                            // The payload needs a time and both coordinates; the account id is
                            // optional, and optString then gives an empty string.
                            if (!isValidQr(qrJson)) {
                                ToastUtils.showBottom(mActivity, "二维码格式不正确");
                                return;
                            }
                            final long timestamp = qrJson.optLong(JsonKeys.timestampKey);
                            final String accountId = qrJson.optString(JsonKeys.accountIdKey);
                            final LoadingDialog loading = LoadingDialog.create(mActivity);
                            loading.show();
                            BusinessLogic.fetchList(new ResultCallback() {
                                @Override
                                public void onSuccess(Object result) {
                                    handleSignCheck((JSONObject) result);
                                }

                                public void handleSignCheck(JSONObject result) {
                                    loading.dismiss();
                                    // The server time is fetched again so the age check does not
                                    // depend on the device clock.
                                    final long currentTime = result.optLong("timestamp");
                                    if (currentTime != 0) {
                                        // Codes older than five minutes are refused; for example a
                                        // code stamped 1000000 checked at 1300001 is 300001 ms old
                                        // and shows OVER_QR_EXPIRED.
                                        if (currentTime - timestamp > 5 * 60 * 1000) {
                                            setState(SignState.OVER_QR_EXPIRED);
                                        } else {
                                            // The doctor's point comes from the code and the
                                            // user's point from this device's latest fix.
                                            LatLng qrPoint = new LatLng(qrJson.optDouble(JsonKeys.latitudeKey), qrJson.optDouble(JsonKeys.longitudeKey));
                                            LatLng userPoint = new LatLng(location.getLatitude(), location.getLongitude());
                                            if (isWithinRange(qrPoint, userPoint)) {
                                                signIn(accountId, qrPoint);
                                            } else {
                                                ToastUtils.showBottomWithDuration(mActivity, "您和医生的距离过大（超过200米），请重新定位手机，并尝试再次签到", 1);
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onFail(int code, String msg) {
                                    loading.dismiss();
                                    ToastUtils.showBottom(mActivity, msg + "");
                                }
                            });
                        } catch (Exception e) {
                            // Any failure while parsing or checking, including invalid JSON, is
                            // reported as a bad QR format.
                            ToastUtils.showBottom(mActivity, "二维码格式不正确");
                        }
                    }
                } else {
                    ToastUtils.showBottom(mActivity, "二维码格式不正确");
                }
            }
        }
    }

    /**
     * Both the builder and the scanner read these keys, so any change must keep the two sides in
     * step.
     */
    private static class JsonKeys {
        static String timestampKey = "timestamp";
        static String longitudeKey = "longitude";
        static String latitudeKey = "latitude";
        static String accountIdKey = "accountId";
    }

    private boolean isValidQr(JSONObject qrJson) {
        return qrJson != null && qrJson.has(JsonKeys.timestampKey) && qrJson.has(JsonKeys.longitudeKey) && qrJson.has(JsonKeys.latitudeKey);
    }

    private void signIn(String doctorId, final LatLng point) {
        // Uploads the doctor id, the doctor's QR coordinates rather than the user's own, and the
        // user's resolved address.
        MissionTracker.INSTANCE.uploadFaceToFaceData(doctorId, String.valueOf(point.longitude), String.valueOf(point.latitude), address, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleSignResult((Boolean) result);
            }

            public void handleSignResult(Boolean isSuccess) {
                // On success the coordinates are reported as collected GPS data, a success toast
                // and broadcast go out, and the signed-record screen opens.
                DataReportManager.getInstance().reportPrivacyCollect(AppPrivacyType.GPS, point.longitude + "," + point.latitude);
                ToastUtils.showBottom(mActivity, "签到成功");
                sendSignSuccessBroadcast();
                ActivityUtils.startSignedRecordActivity(mActivity);
            }

            @Override
            public void onFail(int code, String msg) {
                ToastUtils.showBottom(mActivity, "签到失败，" + msg);
            }
        });
    }

    private void sendSignSuccessBroadcast() {
        // A local broadcast reaches only receivers registered for this action with
        // LocalBroadcastManager in the same process.
        Intent licenceIntent = new Intent("com.oblerio.yixin.mission_score_changed");
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(licenceIntent);
    }

    private void showLocationFailDialog() {
        String cancelValue = "我知道了";
        String gpsDesc = "无法获取到位置信息，Gps位置信息使用须知:\n";
        gpsDesc += "1、Gps无法定位到室内，请在室外开阔地重新定位。\n";
        gpsDesc += "2、Gps定位精度很高，但比较耗时，大概需要2-3分钟。\n";
        gpsDesc += "3、由于Gps比较耗电，请使用后及时关闭";
        // With GPS on, the dialog gives GPS advice and its button opens location settings; with
        // GPS off, it suggests turning GPS on and its button only closes it.
        if (locationManager.isGpsEnabled()) {
            CustomAlertDialog.showMessageDialog(mActivity, "提示",
                    gpsDesc, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            locationManager.openLocationSettings();
                        }
                    });
        } else {
            String gsmDesc = "无法获取到位置信息，请尝试开启gps位置信息进行卫星定位。\n";
            gsmDesc += "使用须知:\n";
            gsmDesc += "1、Gps无法定位到室内，请在室外开阔地重新定位。\n";
            gsmDesc += "2、Gps定位精度很高，但比较耗时，大概需要2-3分钟。\n";
            gsmDesc += "3、由于Gps比较耗电，请使用后及时关闭";
            CustomAlertDialog.showStringMessageDialog(mActivity, "提示",
                    gsmDesc, cancelValue, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
        }
    }
}
