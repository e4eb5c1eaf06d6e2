/*
 * Displays one screening result passed in the Serializable "cancerResult" extra: its title,
 * creation time, result text, one of two fixed labels chosen by progress, and the photo loaded
 * from its URL. onCreate reads the extra before showResult runs. If the extra is absent, no view
 * is filled in.
 */
package com.oblerio.yixin.iot.cancerscreening;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.BitmapUtils;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.CancerResult;
import com.oblerio.yixin.core.model.CancerScreeningResult;

public class CancerScreeningResultDetailActivity extends SlideAnimActivity {
    /**
     * Null when the extra is missing, in which case showResult leaves every view as the layout
     * defines it.
     */
    private CancerScreeningResult result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancer_screening_result_detail);

        result = (CancerScreeningResult) getIntent().getSerializableExtra("cancerResult");

        setupTitleBar();
        showResult();

    }

    private void showResult() {
        TextView titleView = findViewById(R.id.cancer_screening_result_detail_title);
        TextView timeview = findViewById(R.id.cancer_screening_result_detail_time);
        TextView resultView = findViewById(R.id.cancer_screening_result_detail_result);
        TextView resultTips = findViewById(R.id.cancer_screening_result_detail_tips);
        TextView statusView = findViewById(R.id.cancer_screening_result_detail_text);
        final SimpleDraweeView imageView = findViewById(R.id.cancer_screening_result_detail_iv);

        if (result != null) {
            String text;
            // Progress 2 or below shows the tips view and the first label; anything above 2 hides
            // the tips and uses the second label. For example, progress 3 takes the else branch.
            // In both branches the result text comes from CancerResult, looked up by result id.
            if (result.getProgress() <= 2) {
                resultView.setText(CancerResult.getStatusById(result.getResult()).getStatusText());
                resultTips.setVisibility(View.VISIBLE);
                text = "大数据筛查结果";
            } else {
                resultView.setText(CancerResult.getStatusById(result.getResult()).getStatusText());
                resultTips.setVisibility(View.GONE);
                text = "人工复查结果";
            }
            titleView.setText(result.getTitle());
            statusView.setText(text);
            timeview.setText(DateUtils.formatDateTime(result.getCreateTime()));
            // Loads the photo asynchronously through Fresco; a null bitmap or a failure leaves the
            // image view empty.
            FrescoImageLoader.fetchBitmap(mActivity, result.getPhotoUrl(),
                    new FrescoImageLoader.BitmapCallback() {
                        @Override
                        public void onSuccess2(final Bitmap bitmap) {
                            if (bitmap != null) {
                                // The callback is not assumed to run on the main thread, so the
                                // view update is posted to the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Drops the bitmap if the activity is already closing by
                                        // the time it arrives.
                                        if (isFinishing()) {
                                            return;
                                        }
                                        imageView.setImageBitmap(BitmapUtils.rotateBitmap(bitmap, 90));
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFail2() {

                        }
                    });

        }
    }

    private void setupTitleBar() {
        // Same title setup as the preview screen, built against this activity and not stored.
        TitleBar titleBar = new TitleBar(mActivity);
        titleBar.alignTitleLeft();
        titleBar.setTitle("检测详情");
    }

}
