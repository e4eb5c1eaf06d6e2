/*
 * Second step of a face verification flow: the user scans an ID card, checks the filled-in
 * details, and moves on to step three. The scan runs in another screen, opened by startScan, and
 * its result comes back through onActivityResult, which stores the image path and fills the card
 * views. The next-step button reads the card number and image path back from that state. It runs
 * prepareIdCardVerify and then verifyIdCard, and only if both succeed does it forward the
 * launching intent to VerifyFaceStepThreeActivity.
 */
package com.oblerio.yixin.core.facedetect;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblerio.yixin.common.idcard.IdCardInfo;
import com.oblerio.yixin.common.idcard.IdCardValidator;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.BitmapUtils;
import com.oblerio.yixin.common.utils.FinishActivityHelper;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.date.AppHelper;

import org.json.JSONObject;

public class VerifyFaceStepTwoActivity extends SlideAnimActivity
{
    /**
     * Path of the scanned card image. startScan resets it to empty and onActivityResult fills it;
     * the next-step handler refuses to go on while it is empty.
     */
    private String imagePath;
    private FinishActivityHelper scanHelper;

    private TextView addressView;
    private TextView birthView;
    private TextView genderView;
    private TextView nationView;
    private TextView cardNameView;
    private TextView cardNumberView;
    private ImageView cardImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_face_step_two);
        initTitleBar();
        initViews();
        // The helper is registered here and unregistered in onDestroy, so the two calls stay
        // paired over the activity's lifetime.
        scanHelper = new FinishActivityHelper(mActivity);
        scanHelper.register();
    }

    private void initViews()
    {
        cardImageView = (ImageView) findViewById(R.id.verify_face_step_two_card_info_image);
        findViewById(R.id.verify_face_step_two_start_scan).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startScan();
            }
        });
        cardNumberView = (TextView) findViewById(R.id.verify_face_step_two_card_info_number);
        cardNameView = (TextView) findViewById(R.id.verify_face_step_two_card_info_name);
        nationView = (TextView) findViewById(R.id.verify_face_step_two_card_info_nation);
        genderView = (TextView) findViewById(R.id.verify_face_step_two_card_info_gender);
        birthView = (TextView) findViewById(R.id.verify_face_step_two_card_info_birth);
        addressView = (TextView) findViewById(R.id.verify_face_step_two_card_info_address);
        findViewById(R.id.verify_face_step_two_rescan).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Relaunches the scanner first. Its result only arrives later through
                // onActivityResult, so clearing the views and switching back to the scan panel
                // right after cannot wipe the new data.
                startScan();
                clearCardInfo();
                showScanCard();
            }
        });

        findViewById(R.id.verify_face_step_two_next_step).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Name and number are filled only when the scanner's cardInfo splits into at least
                // two parts, so an empty field here means there was no usable scan result.
                if (TextUtils.isEmpty(cardNumberView.getText())
                        || TextUtils.isEmpty(cardNameView.getText()))
                {
                    ToastUtils.showBottom(mActivity, "身份证信息不能为空");
                    return;
                }

                if (TextUtils.isEmpty(imagePath))
                {
                    ToastUtils.showBottom(mActivity, "身份证图片采集错误");
                    return;
                }

                // The dialog stays up across both network calls and is dismissed on every success
                // and failure path below.
                final LoadingDialog loadingDialog = LoadingDialog.create(mActivity);
                loadingDialog.setCancelable(true);
                loadingDialog.setMessage("正在处理数据...");
                loadingDialog.show();

                // The two calls run in sequence: verifyIdCard starts only after
                // prepareIdCardVerify succeeds, so a failure in the first reports its error and
                // skips the second.
                BusinessLogic.prepareIdCardVerify(new ResultCallback()
                {
                    @Override
                    public void onSuccess(Object result)
                    {
                        JSONObject res = (JSONObject) result;
                        // Sends the stored image path, the account id from the launching intent
                        // (null if absent) and the card number currently shown on screen.
                        BusinessLogic.verifyIdCard(imagePath, getAccountId(),
                                cardNumberView.getText().toString(), new ResultCallback()
                                {
                                    @Override
                                    public void onSuccess(Object result)
                                    {
                                        JSONObject res = (JSONObject) result;
                                        loadingDialog.dismiss();
                                        jumpToStepThree();
                                    }

                                    @Override
                                    public void onFail(int errCode, String errMsg)
                                    {
                                        loadingDialog.dismiss();
                                        // Concatenating with an empty string turns a null message
                                        // into the text "null" rather than passing null to the
                                        // toast.
                                        ToastUtils.showBottom(mActivity, "" + errMsg);
                                    }
                                });
                    }

                    @Override
                    public void onFail(int errCode, String errMsg)
                    {
                        loadingDialog.dismiss();
                        ToastUtils.showBottom(mActivity, "" + errMsg);
                    }
                });
            }
        });
    }

    private void jumpToStepThree()
    {
        // Reuses the intent that started this screen, so its extras, including accountId, are
        // carried to step three; only the target class changes and this activity stays on the back
        // stack.
        Intent intent = getIntent();
        intent.setClass(mActivity, VerifyFaceStepThreeActivity.class);
        startActivity(intent);
    }

    private void clearCardInfo()
    {
        cardImageView.setImageBitmap(null);
        cardNumberView.setText("");
        cardNameView.setText("");
        nationView.setText("");
        genderView.setText("");
        birthView.setText("");
        addressView.setText("");
    }

    private void startScan()
    {
        // Cleared before the scanner opens, so a path from an earlier scan cannot pass the
        // next-step check if the new scan returns no image.
        imagePath = "";
        Bundle options = new Bundle();
        options.putBoolean("isReturnImagePath", true);
        // 230 is the request code that onActivityResult matches, and the isReturnImagePath flag
        // goes to the scanner in the options bundle.
        AppHelper.openIdCardScanForResult(mActivity, 230, options, null);
    }

    private void initTitleBar()
    {
        TitleBar titleBar = new TitleBar(mActivity);
        titleBar.alignTitleLeft();
        titleBar.setTitle("人脸认证");
    }

    private String getAccountId()
    {
        // Returns null when the extra is missing; verifyIdCard receives that value as is.
        if (getIntent() != null && getIntent().hasExtra("accountId"))
        {
            return getIntent().getStringExtra("accountId");
        }
        return null;
    }

    private void showCardInfo()
    {
        findViewById(R.id.verify_face_step_two_scan_id_card_info_root).setVisibility(View.VISIBLE);
        findViewById(R.id.verify_face_step_two_scan_id_card_root).setVisibility(View.GONE);
    }

    private void showScanCard()
    {
        findViewById(R.id.verify_face_step_two_scan_id_card_info_root).setVisibility(View.GONE);
        findViewById(R.id.verify_face_step_two_scan_id_card_root).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code, and cancelled or data-less results, leave the screen
        // unchanged.
        if (requestCode == 230)
        {
            if (resultCode == RESULT_OK && data != null)
            {
                // The info panel is shown as soon as a result arrives, even if every field below
                // stays empty.
                showCardInfo();
                String idCardImagePath = data.getStringExtra("imagePath");
                // Stored even when empty, which keeps the next-step check failing until a scan
                // returns a path.
                this.imagePath = idCardImagePath;
                Logger.logDebug("VerifyFaceStepTwoActivity", "imagePath = " + idCardImagePath);
                if (!TextUtils.isEmpty(idCardImagePath))
                {
                    Bitmap bitmap = BitmapUtils.decodePathToBitmap(idCardImagePath, false);
                    cardImageView.setImageBitmap(bitmap);
                }

                // cardInfo is "name,number"
                String cardInfo = data.getStringExtra("cardInfo");
                if (!TextUtils.isEmpty(cardInfo))
                {
                    // For cardInfo "name,number" the split gives the name at index 0 and the
                    // number at index 1. A value with no comma yields one part and leaves both
                    // views unchanged.
                    String[] cardInfoArr = cardInfo.split(",");
                    if (cardInfoArr != null && cardInfoArr.length > 1)
                    {
                        String cardId = cardInfoArr[1];
                        cardNumberView.setText(cardId);
                        cardNameView.setText(cardInfoArr[0]);
                    }
                }

                String rawInfo = data.getStringExtra("rawInfo");
                Logger.logDebug("VerifyFaceStepTwoActivity", rawInfo);
                if (!TextUtils.isEmpty(rawInfo))
                {
                    try
                    {
                        // Address, gender and nation are each set only when their key holds a
                        // non-empty string, so a missing key leaves whatever the view already
                        // shows.
                        JSONObject rawInfoJson = new JSONObject(rawInfo);
                        if (!TextUtils.isEmpty(rawInfoJson.optString("address")))
                        {
                            addressView.setText(rawInfoJson.optString("address"));
                        }

                        if (!TextUtils.isEmpty(rawInfoJson.optString("gender")))
                        {
                            genderView.setText(rawInfoJson.optString("gender"));
                        }

                        if (!TextUtils.isEmpty(rawInfoJson.optString("nation")))
                        {
                            nationView.setText(rawInfoJson.optString("nation"));
                        }

                        // The birth date comes from parsing the number already placed in
                        // cardNumberView, not from rawInfo. So it is filled only when rawInfo is
                        // present and parses as JSON, and an exception here stops the remaining
                        // steps without changing what is already shown.
                        IdCardValidator validator = new IdCardValidator();
                        IdCardInfo info = validator.parse(cardNumberView.getText().toString());
                        birthView.setText(info.getBirth());
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        scanHelper.unregister();
    }


}
