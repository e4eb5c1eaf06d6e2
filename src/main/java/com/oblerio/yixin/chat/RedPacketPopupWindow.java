/*
 * Full-screen popup for opening one red packet: tapping the coin starts an 800 ms flip and fetches
 * the packet's info at the same time. The two finish in either order and share redPacketInfo: the
 * response handler updates the UI only if the animation has ended, and the animation-end listener
 * updates it only if info is present and not FAIL. Callers set the message, packet id and sender
 * id before show; the packet id is needed for the fetch, and the message and sender id go to the
 * detail screen. Each status applied after a fetch is also forwarded to the host when it is a
 * ChatWindowActivity.
 */
package com.oblerio.yixin.chat;

import android.app.Activity;
import android.graphics.Camera;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.NetworkUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.message.model.RedPacketChatMessage;

import org.json.JSONObject;

/**
 * 红包信息弹出窗
 */
public class RedPacketPopupWindow {

    private final String logTag = "ChatWindowRedPacketPopupWindow";
    private Activity activity;
    private PopupWindow popupWindow;
    private LayoutInflater inflater;
    private View popupView;
    private TextView messageView;
    private TextView openDetailView;
    private View closeButton;
    private ImageView coinImage;
    /**
     * Latest fetch result; cleared before each new request so the animation end cannot act on an
     * older packet's answer.
     */
    private JSONObject redPacketInfo;
    /**
     * Raw message as set by the caller, passed unchanged to the detail activity.
     */
    private String message;
    private String packetId;
    private String senderId;

    public RedPacketPopupWindow(Activity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        initViews();
    }

    private void initViews() {
        popupView = inflater.inflate(R.layout.view_chat_window_red_packet_popup_window, null, false);

        messageView = (TextView) findChildView(R.id.red_packet_popup_message);
        openDetailView = (TextView) findChildView(R.id.red_packet_popup_open_detail);
        closeButton = findChildView(R.id.red_packet_popup_close);
        closeButton.setOnClickListener(new CloseButtonListener());
        coinImage = (ImageView) findChildView(R.id.red_packet_popup_coin);
        coinImage.setOnClickListener(new OpenRedPacketListener());

        // The detail link closes the popup first, then opens the detail screen with the stored
        // message, packet id and sender.
        openDetailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                ActivityUtils.startRedPacketDetailActivity(activity, message, packetId, senderId);
            }
        });

        // Fills the screen, and the final true makes the popup focusable.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
    }

    private void startCoinAnimation() {
        // The coin's center is the pivot for the flip; the size is read when tapped, so the coin
        // has been laid out by then.
        final float centerX = coinImage.getWidth() / 2.0f;
        final float centerY = coinImage.getHeight() / 2.0f;
        FlipAnimation flipAnimation = new FlipAnimation(centerX, centerY, false);
        flipAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only when the flip ends is a result shown. Info with status FAIL shows the coin
                // again and toasts the server's message if there is one. Other info updates the
                // views and hides the coin. No info yet (fetch pending or failed) shows the coin
                // again so it can be tapped again.
                Logger.logDebug(logTag, "anim end time = " + System.currentTimeMillis());
                if (redPacketInfo != null) {
                    // The JSON status is compared against the FAIL constant's ordinal, so the
                    // server's integer codes follow the enum's declaration order.
                    if (redPacketInfo.optInt("redPacketStatus") == RedPacketChatMessage.Status.FAIL.ordinal()) {
                        coinImage.setVisibility(View.VISIBLE);
                        String redPacketMessage = redPacketInfo.optString("redPacketMessage");

                        if (!TextUtils.isEmpty(redPacketMessage)) {
                            ToastUtils.showBottom(activity, redPacketMessage);
                        }
                    } else {
                        updateUiByStatus();
                        coinImage.setVisibility(View.GONE);
                    }
                } else {
                    coinImage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        coinImage.startAnimation(flipAnimation);
    }
    private void clearRedPacketInfo() {
        redPacketInfo = null;
    }

    private void requestRedPacket() {
        // Checks and request start under the popup's own lock.
        synchronized (this) {
            // Nothing happens without a packet id, so setPacketId has to be called before the coin
            // is tapped.
            if (TextUtils.isEmpty(packetId)) {
                return;
            }

            if (!NetworkUtils.isAnyNetworkConnected(activity)) {
                ToastUtils.showBottom(activity, "网络出现异常，请检查网络连接");
                return;
            }

            // Clearing before the animation starts keeps a stale result from being applied when
            // this flip ends.
            clearRedPacketInfo();
            startCoinAnimation();

            BusinessLogic.fetchRedPacketInfo(packetId, new ResultCallback() {
                @Override
                public void onSuccess(Object dataResponse) {
                    JSONObject data = (JSONObject) dataResponse;
                    handleRedPacketInfo(data);
                }

                public void handleRedPacketInfo(JSONObject redPacketInfo) {
                    Logger.logDebug(logTag, "http request end time = " + System.currentTimeMillis());
                    RedPacketPopupWindow.this.redPacketInfo = redPacketInfo;

                    // If the flip is still running, the update is left to the animation-end
                    // listener, which reads the field set just above.
                    if ((coinImage.getAnimation() == null || coinImage.getAnimation().hasEnded())) {
                        updateUiByStatus();
                    }
                }

                @Override
                public void onFail(int errCode, String errMsg) {
                    Logger.logDebug(logTag, "http error end time = " + System.currentTimeMillis());
                }
            });
        }
    }

    private void updateUiByStatus() {
        // Does nothing until a response has been stored.
        if(redPacketInfo == null) {
            return ;
        }
        int status = redPacketInfo.optInt("redPacketStatus");
        RedPacketChatMessage.Status redPacketChatMessageStatus = RedPacketChatMessage.Status.getStatusByInt(status);


        updateViewsByStatus(redPacketChatMessageStatus);
        // The host chat window is told after the views change, so both show the same status.
        notifyChatWindow(redPacketChatMessageStatus);
    }

    private void notifyChatWindow(RedPacketChatMessage.Status redPacketChatMessageStatus) {
        // Other hosts get only the popup update.
        if(activity instanceof ChatWindowActivity) {
            ((ChatWindowActivity) activity).updateRedPacketStatus(packetId, redPacketChatMessageStatus);
        }
    }

    private void updateViewsByStatus(RedPacketChatMessage.Status redPacketChatMessageStatus) {
        // Toggles the coin, detail link, message and amount block per status. FAIL changes no
        // views, so the animation-end listener handles that case.
        switch (redPacketChatMessageStatus) {
            case UNRECEIVED:
                coinImage.setVisibility(View.VISIBLE);
                findChildView(R.id.red_packet_popup_open_detail).setVisibility(View.GONE);
                findChildView(R.id.red_packet_popup_message).setVisibility(View.VISIBLE);
                findChildView(R.id.red_packet_popup_got_coin_layout).setVisibility(View.GONE);
                break;
            case GET_RED_PACKET:
            case HAS_RECEIVED:
                coinImage.setVisibility(View.GONE);
                findChildView(R.id.red_packet_popup_open_detail).setVisibility(View.VISIBLE);
                findChildView(R.id.red_packet_popup_message).setVisibility(View.GONE);
                findChildView(R.id.red_packet_popup_got_coin_layout).setVisibility(View.VISIBLE);
                TextView gotCoinTextView = ((TextView) findChildView(R.id.red_packet_popup_got_coin));
                if(redPacketInfo != null) {
                    // The amount is shown with two decimals: 1.5 becomes "1.50". A missing amount
                    // makes optDouble return NaN.
                    gotCoinTextView.setText(String.format("%.2f", redPacketInfo.optDouble("redPacketAmount")));
                }
                break;
            case HAND_SLOWLY:
            case EXPIRED:
                coinImage.setVisibility(View.GONE);
                findChildView(R.id.red_packet_popup_open_detail).setVisibility(View.VISIBLE);
                findChildView(R.id.red_packet_popup_message).setVisibility(View.VISIBLE);
                findChildView(R.id.red_packet_popup_got_coin_layout).setVisibility(View.GONE);
                // Both of these statuses replace the packet's message with the status's own detail
                // text.
                messageView.setText(redPacketChatMessageStatus.getDetailDesc());
                break;
            case FAIL:
                break;
        }
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public void show() {
        // The decor view serves only as the anchor; with NO_GRAVITY at 0,0 the full-size popup
        // covers the whole window.
        View rootView = activity.getWindow().getDecorView();
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        // Semi-transparent black backdrop (alpha 0x60 of 0xFF) dims the chat behind the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(0x60, 0x00, 0x00, 0x00)));
        popupWindow.showAtLocation(rootView, Gravity.NO_GRAVITY, 0, 0);
    }

    private View findChildView(int resId) {
        return popupView.findViewById(resId);
    }

    public void setMessage(String message) {
        // Null or empty text shows as blank, while the raw value is kept for the detail screen.
        messageView.setText(TextUtils.isEmpty(message)? "" : message);
        this.message = message;
    }
    
    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    /**
     * Lets the caller set the views from a known status without a fetch. Unlike updateUiByStatus,
     * it does not notify the chat window.
     */
    public void updateStatus(RedPacketChatMessage.Status status){
        updateViewsByStatus(status);
    }
    private class CloseButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    }

    private class OpenRedPacketListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            requestRedPacket();
        }
    }

    /**
     * Spins the coin about its vertical axis around the given center for 800 ms while pushing it
     * away from the camera mid-way.
     */
    private class FlipAnimation extends Animation {
        private final float centerX;
        private final float centerY;
        public final boolean reversed;

        private final boolean reverseFlag;
        private Camera camera;

        public FlipAnimation(float centerX, float centerY, boolean reverseFlag) {
            this.reversed = false;
            this.centerX = centerX;
            this.centerY = centerY;
            this.reverseFlag = reverseFlag;

            setDuration(800);
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            // A fresh Camera is created each time the animation is initialized, so every run
            // starts from a clean camera state.
            camera = new Camera();
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            float from;
            float to;

            // Because reversed is set false in the constructor, a false reverseFlag always takes
            // the 360 to 180 branch.
            if (reverseFlag) {
                from = 0.0f;
                to = 180.0f;
            } else if (reversed) {
                from = 0.0f;
                to = 0.0f;
            } else {
                from = 360.0f;
                to = 180.0f;
            }

            float degrees = from + (to - from) * interpolatedTime;
            // In the second half the angle drops by 180, so the face shown is not mirrored. At t =
            // 0.25 the angle is 315. At t = 0.75 it is 225 - 180 = 45, and the run ends at 0.
            boolean reversed = interpolatedTime > (0.5f);

            if (reversed) {
                degrees = degrees - 180.0f;
            }

            // Depth peaks mid-flip: 0 at t = 0 and t = 1, and (0.5 - 0) * 310 = 155 at t = 0.5, so
            // the coin shrinks while edge-on.
            float translateZ = (0.5f - Math.abs(interpolatedTime - 0.5f)) * 310.0f;

            final Matrix matrix = transformation.getMatrix();

            // save/restore keep the translate and rotate from piling up across frames.
            camera.save();
            camera.translate(0, 0, translateZ);
            camera.rotateY(degrees);
            camera.getMatrix(matrix);
            camera.restore();

            // Moving the pivot to the origin and back makes the rotation turn about the coin's
            // center, not its top-left corner.
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);

        }
    }
}
