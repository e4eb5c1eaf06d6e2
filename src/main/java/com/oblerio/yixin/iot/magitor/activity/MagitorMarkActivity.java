/*
 * Lets the user view or edit a chief complaint made of 21 checkboxes and a free-text note, then
 * saves it to an XML file and returns it to the caller. The caller passes in a bit mask in which
 * bit i is the checked state of box i, plus the note, the XML path and an editable flag. When the
 * title bar button is clicked, the mask is rebuilt from the boxes. ChiefComplaintCodec turns it
 * into name lists that replace the Symptom, Diet, Activity and Others entries under
 * MAGICMED/ChiefComplaint. Then the mask and the note go back as the activity result.
 */
package com.oblerio.yixin.iot.magitor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.IoUtils;
import com.oblerio.yixin.iot.magitor.bean.ChiefComplaintCodec;
import com.oblerio.yixin.iot.magitor.util.DrawableFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONObject;
import org.json.XML;

public class MagitorMarkActivity extends SlideAnimActivity {
    private TextView otherLabel;

    private EditText otherInput;

    private TextView countText;

    private CheckBox palpitationBox;
    private CheckBox chestPainBox;
    private CheckBox breathlessBox;
    private CheckBox sweatBox;
    private CheckBox dizzinessBox;
    private CheckBox nauseaBox;
    private CheckBox bodyPainBox;
    private CheckBox anxietyBox;
    private CheckBox tensionBox;
    private CheckBox insomniaBox;
    private CheckBox poorSleepBox;
    private CheckBox fatigueBox;
    private CheckBox appetiteBox;
    private CheckBox weightGainBox;
    private CheckBox feverBox;
    private CheckBox caffeineBox;
    private CheckBox alcoholBox;
    private CheckBox bicycleBox;
    private CheckBox runningBox;
    private CheckBox swimmingBox;
    private CheckBox walkingBox;

    /**
     * Position in this list is the bit number in the mask and the index into
     * ChiefComplaintCodec.SYMPTOM_NAMES, so initViews must add the boxes in exactly that order.
     */
    private ArrayList<CheckBox> checkBoxArray = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mark_chief_layout);
        initViews();

        // With no mark extra this is -1, whose bits are all set, so every box starts checked.
        int current_mark = getCurrentMark();
        String other_content = getOtherMark();

        // Bits 0 to 20 cover the 21 boxes added in initViews; a mask of 5 checks boxes 0 and 2 and
        // clears the rest.
        for (int i = 0; i <= 20; i++) {
            if (((1 << i) & current_mark) != 0) {
                checkBoxArray.get(i).setChecked(true);
            } else {
                checkBoxArray.get(i).setChecked(false);
            }
        }

        otherInput.setText(other_content);
        otherInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length against 120, e.g. "37/120"; it is only set when the
                // text changes, not for the initial text.
                countText.setText(s.length() + "/120");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    private void initViews() {
        setupTitleBar();

        otherLabel = (TextView) findViewById(R.id.magitor_tv_other);

        palpitationBox = (CheckBox) findViewById(R.id.magitor_cb_xinji);//心悸
        checkBoxArray.add(palpitationBox);

        chestPainBox = (CheckBox) findViewById(R.id.magitor_cb_xint);//心痛
        checkBoxArray.add(chestPainBox);

        breathlessBox = (CheckBox) findViewById(R.id.magitor_cb_huxjc);//呼吸急促
        checkBoxArray.add(breathlessBox);

        sweatBox = (CheckBox) findViewById(R.id.magitor_cb_fahan);//发汗
        checkBoxArray.add(sweatBox);

        dizzinessBox = (CheckBox) findViewById(R.id.magitor_cb_xuany);//眩晕
        checkBoxArray.add(dizzinessBox);

        nauseaBox = (CheckBox) findViewById(R.id.magitor_cb_exin);//恶心
        checkBoxArray.add(nauseaBox);

        bodyPainBox = (CheckBox) findViewById(R.id.magitor_cb_shenttt);//身体疼痛
        checkBoxArray.add(bodyPainBox);

        anxietyBox = (CheckBox) findViewById(R.id.magitor_cb_jiaolv);//焦虑
        checkBoxArray.add(anxietyBox);

        tensionBox = (CheckBox) findViewById(R.id.magitor_cb_jinzh);//紧张
        checkBoxArray.add(tensionBox);

        insomniaBox = (CheckBox) findViewById(R.id.magitor_cb_shimian);//失眠
        checkBoxArray.add(insomniaBox);

        poorSleepBox = (CheckBox) findViewById(R.id.magitor_cb_shuimch);//睡眠质量差
        checkBoxArray.add(poorSleepBox);

        fatigueBox = (CheckBox) findViewById(R.id.magitor_cb_pilao);//疲劳
        checkBoxArray.add(fatigueBox);

        appetiteBox = (CheckBox) findViewById(R.id.magitor_cb_shiybzh);//食欲不振
        checkBoxArray.add(appetiteBox);

        weightGainBox = (CheckBox) findViewById(R.id.magitor_cb_tizhzj);//体重增加
        checkBoxArray.add(weightGainBox);

        feverBox = (CheckBox) findViewById(R.id.magitor_cb_fare);//发热
        checkBoxArray.add(feverBox);

        caffeineBox = (CheckBox) findViewById(R.id.magitor_cb_kafy);//咖啡因
        checkBoxArray.add(caffeineBox);

        alcoholBox = (CheckBox) findViewById(R.id.magitor_cb_jiujing);//酒精
        checkBoxArray.add(alcoholBox);

        bicycleBox = (CheckBox) findViewById(R.id.magitor_cb_danche);//单车
        checkBoxArray.add(bicycleBox);

        runningBox = (CheckBox) findViewById(R.id.magitor_cb_paobu);//跑步
        checkBoxArray.add(runningBox);

        swimmingBox = (CheckBox) findViewById(R.id.magitor_cb_youyong);//游泳
        checkBoxArray.add(swimmingBox);

        walkingBox = (CheckBox) findViewById(R.id.magitor_cb_sanbu);//散步
        checkBoxArray.add(walkingBox);


        otherInput = (EditText) findViewById(R.id.magitor_et_other);
        // The editable extra controls the note field and, below, every checkbox, so a read-only
        // caller gets a display-only screen.
        otherInput.setEnabled(isEditable());
        countText = (TextView) findViewById(R.id.magitor_tv_count);

        for (CheckBox checkBox : checkBoxArray) {

            // Each box gets a new checkable drawable from the two images and a colour list built
            // from the two colours, so the checked and unchecked states look different.
            checkBox.setBackgroundDrawable(DrawableFactory.createCheckableDrawable("radio_bc_select.png", "radio_bc_unselect.png"));

            checkBox.setTextColor(DrawableFactory.createTextColorStateList(mActivity.getResources().getColor(R.color.common_white), mActivity.getResources().getColor(R.color.magitor_gray)));

            checkBox.setEnabled(isEditable());

        }


    }

    /**
     * Falls back to -1 only when there is no intent; a missing extra also yields -1 through the
     * default argument.
     */
    private int getCurrentMark() {
        if (getIntent() != null) {
            return getIntent().getIntExtra("magitor_current_mark", -1);
        }
        return -1;
    }

    /**
     * Returns "" only when there is no intent; if the intent lacks the extra, getStringExtra
     * returns null.
     */
    private String getOtherMark() {
        if (getIntent() != null) {
            return getIntent().getStringExtra("magitor_others_mark");
        }
        return "";
    }

    /**
     * The path is stored without extension; saveChiefComplaint appends ".xml".
     */
    private String getFilePath() {
        if (getIntent() != null) {
            return getIntent().getStringExtra("filePath");
        }
        return "";
    }

    private boolean isEditable() {
        if (getIntent() != null) {
            return getIntent().getBooleanExtra("editable", false);
        }
        return false;
    }

    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(mActivity);
        titleBar.setTitle("\u6dfb\u52a0\u4e3b\u8bc9");
        // The title set just above is replaced when the screen is read-only.
        if (!isEditable()) {
            titleBar.setTitle("\u67e5\u770b\u4e3b\u8bc9");
        }
        titleBar.setRightText("\u5b8c\u6210");
        // The Done text is shown only in editable mode.
        if (isEditable()) {
            titleBar.setRightTextVisibility(View.VISIBLE);
        } else {
            titleBar.setRightTextVisibility(View.GONE);
        }
        titleBar.setButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each checked box i adds 1 << i; boxes 0 and 17 checked give 1 + 131072 = 131073.
                int selectedMark = 0;

                for (int i = 0; i < checkBoxArray.size(); i++) {
                    if (checkBoxArray.get(i).isChecked())
                        selectedMark |= (1 << i);
                }

                // The file is written before the result is set; any failure inside is caught
                // there, so the result is still returned.
                saveChiefComplaint(selectedMark);

                Intent result = new Intent();
                // The mask goes back as its decimal string, e.g. "131073", while the incoming mark
                // was read with getIntExtra.
                result.putExtra("magitor_current_mark", String.valueOf(selectedMark));
                result.putExtra("magitor_others_mark", otherInput.getText().toString());

                setResult(Activity.RESULT_OK, result);
                finish();
            }

        });

    }

    /*
    保存主诉的值到对应的 xml 文件中 MAGICMED/ChiefComplaint 下
    */
    public void saveChiefComplaint(int Menu) {
        // The XML at this path plus ".xml" is read whole, converted to a JSONObject by
        // org.json.XML, edited and written back.
        String xmlFile = getFilePath();
        try {
            File file = new File(xmlFile + ".xml");  //取得保存的ECG文件路径及文件名称
            FileInputStream fis = new FileInputStream(file);   //把ECG.xml文件载入到JSONObject中
            String xmlStr = IoUtils.readStreamToString(fis);
            JSONObject jsonObject = XML.toJSONObject(xmlStr);

            //修改主诉
            jsonObject.optJSONObject("MAGICMED").optJSONObject("ChiefComplaint").remove("Symptom");    //删除Symptom  Diet  Activity  Others 四个键值对
            jsonObject.optJSONObject("MAGICMED").optJSONObject("ChiefComplaint").remove("Diet");
            jsonObject.optJSONObject("MAGICMED").optJSONObject("ChiefComplaint").remove("Activity");
            jsonObject.optJSONObject("MAGICMED").optJSONObject("ChiefComplaint").remove("Others");

            // The codec splits the mask into three groups. With 131073 this writes Symptom "心悸",
            // Diet "" and Activity "单车". If MAGICMED or ChiefComplaint is absent, optJSONObject
            // returns null and the NullPointerException goes to the catch before the file is
            // touched.
            jsonObject.optJSONObject("MAGICMED").optJSONObject("ChiefComplaint").put("Symptom", ChiefComplaintCodec.getSymptomText(Menu));   //重新赋值,以得到最新的表示身体症状和文体活动的值.
            jsonObject.optJSONObject("MAGICMED").optJSONObject("ChiefComplaint").put("Diet", ChiefComplaintCodec.getDietText(Menu));
            jsonObject.optJSONObject("MAGICMED").optJSONObject("ChiefComplaint").put("Activity", ChiefComplaintCodec.getActivityText(Menu));
            jsonObject.optJSONObject("MAGICMED").optJSONObject("ChiefComplaint").put("Others", otherInput.getText().toString());


            // The old file is deleted first, and a new one is written at the same path from the
            // edited object.
            FileUtils.deleteFile(file);   //删除旧文件.

            OutputStream os = new FileOutputStream(file);   //保存修改后的文件
            IoUtils.writeString(XML.toString(jsonObject), os);
        } catch (Exception e) {
            // Any exception is only printed, and the caller is not told.
            e.printStackTrace();
        }
    }

}
