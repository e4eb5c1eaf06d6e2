/*
 * Shows the game-center introduction in the CustomDialog style, colours two fixed phrases in its
 * first text view, and closes when the OK button is tapped. onCreate sets the layout before
 * buildViews, because buildViews looks up views inside that layout. The dialog can be cancelled
 * with the back key but not by touching outside it.
 */
package com.oblerio.yixin.game;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.oblerio.yixin.R;

public class GameIntroductionDialog extends Dialog {
    /**
     * Kept for the colour resource lookup in gethighlightedIntroduction.
     */
    private Context mActivity;

    public GameIntroductionDialog(Context activity) {
        super(activity, R.style.CustomDialog);
        mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_popup_game_center_introduction);

        buildViews();

        setCanceledOnTouchOutside(false);
        setCancelable(true);
    }

    /**
     * Reads the text the layout already holds, so the highlight applies to whatever string the
     * resource supplies.
     */
    private void buildViews() {
        TextView tv_tv_game_center_introduction_1 = (TextView) findViewById(R.id.tv_tv_game_center_introduction_1);
        String text = tv_tv_game_center_introduction_1.getText().toString();
        SpannableString highlightText = gethighlightedIntroduction(text);
        tv_tv_game_center_introduction_1.setText(highlightText);

        TextView tv_game_center_ok_btn = (TextView) findViewById(R.id.tv_game_center_ok_btn);
        tv_game_center_ok_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GameIntroductionDialog.this.dismiss();

            }
        });

    }

    /**
     * 设置高亮的显示的文字
     * 
     * @param text
     */
    private SpannableString gethighlightedIntroduction(String text) {
        // Each phrase is found with indexOf, so only its first occurrence is coloured. If the
        // layout text no longer contains a phrase word for word, that highlight is skipped without
        // notice.
        SpannableString highlightText = new SpannableString(text);
        String capacity = "提升注意力、灵活性、批判性思维、记忆力、反应速度和解决问题的能力";
        int capacityIndex = text.indexOf(capacity);
        if (capacityIndex != -1) {
            // The span covers from the match index up to but not including index plus length, and
            // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge uncoloured.
            highlightText.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(
                    R.color.common_health_log_high_pressure)), capacityIndex, capacityIndex + capacity.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

        String organ = "脑部、视力、听力";
        // This phrase is 8 characters long, so a match at index 20 colours characters 20 through
        // 27.
        int organIndex = text.indexOf(organ);
        if (organIndex != -1) {
            highlightText.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(
                    R.color.common_health_log_high_pressure)), organIndex, organIndex + organ.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

        return highlightText;
    }
}
