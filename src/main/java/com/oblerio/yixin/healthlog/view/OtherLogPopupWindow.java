/*
 * Handles free-text numeric entry for one HealthLogType, with the type's unit shown beside the
 * field. collectData normalizes whole numbers to one decimal for most types, and handleSave only
 * reaches onConfirm when validateValue accepts the text. SPO2, PRBMP and PI are exempt from the
 * one-decimal format in both places but still get the positive and maximum checks. buildParams
 * must be called after createContentView, because it writes to unitView.
 */
package com.oblerio.yixin.healthlog.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.model.HealthLogType;

import java.util.HashMap;
import java.util.Map;

public class OtherLogPopupWindow extends HealthLogPopupView {
    private EditText valueInput;
    private TextView unitView;
    /**
     * The type selects both the number format rules and which maximum applies.
     */
    private HealthLogType type;

    public OtherLogPopupWindow(Activity activity, HealthLogType type) {
        super(activity);
        this.type = type;
    }

    @Override
    protected View createContentView() {
        View root = inflater.inflate(R.layout.view_health_log_popup_window_otherlog, null);
        valueInput = (EditText) root.findViewById(R.id.other_health_log_popup_value);
        unitView = (TextView) root.findViewById(R.id.other_health_log_popup_unit);
        return root;
    }

    public void buildParams() {
        unitView.setText(type.getmUnit());
    }

    @Override
    protected Map<String, Object> collectData() {
        Map<String, Object> params = new HashMap<>();
        String value = valueInput.getText().toString();
        // For example, "12" becomes "12.0" and "12.5" stays as it is. Empty text, and any SPO2,
        // PRBMP or PI value, is left untouched, so "98" stays "98".
        if (!(TextUtils.isEmpty(value) || (type == HealthLogType.SPO2) || (type == HealthLogType.PRBMP) || (type == HealthLogType.PI))) {
            if (!(value.contains("."))) {
                value = value + ".0";
            }
        }
        params.put("key_otherhealthlog", value);
        return params;
    }

    @Override
    protected void handleSave(Map<String, Object> paramsMap) {

        // Requires a Long under "key_current_time_stamp"; if the key is absent, unboxing the null
        // throws before validation runs.
        long timestamp = (Long) paramsMap.get("key_current_time_stamp");
        String value = (String) paramsMap.get("key_otherhealthlog");

        if (!validateValue(value)) {
            return;
        }
        onConfirm(paramsMap);

    }


    private boolean validateValue(String value) {

        if (TextUtils.isEmpty(value)) {
            ToastUtils.showBottom(activity, "");
            return false;
        }

        // Splits on a literal dot. Java drops trailing empty parts, so "5." yields one part and
        // fails the length check below, while ".5" yields an empty integer part.
        String[] strs = value.split("\\.");

        // Only the decimal types must have exactly two non-empty, digit-only parts with at most
        // one fractional digit. For example, "12.34" is rejected with the at-most-one-decimal
        // message.
        if (strs != null && type != HealthLogType.SPO2 && type != HealthLogType.PRBMP && type != HealthLogType.PI) {
            if (strs.length < 2) {
                ToastUtils.showBottom(activity, "");
                return false;
            }
            if (strs.length > 2) {
                ToastUtils.showBottom(activity, "");
                return false;
            }
            if (TextUtils.isEmpty(strs[0])) {
                ToastUtils.showBottom(activity, "");
                return false;
            }

            if (TextUtils.isEmpty(strs[1])) {
                ToastUtils.showBottom(activity, "");
                return false;
            }

            for (int i = 0; i < strs.length; i++) {
                if (!CommonUtils.isDigitsOnly(strs[i])) {
                    ToastUtils.showBottom(activity, "");
                    return false;
                }
            }

            if (strs.length > 1 && strs[1].length() > 1) {
                ToastUtils.showBottom(activity, "输入数值最多有一位小数");
                return false;
            }

        }
        // Text that fails to parse leaves number at 0, so it is rejected by the greater-than-zero
        // check below.
        double number = 0;

        try {
            number = Double.parseDouble(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (number <= 0) {
            ToastUtils.showBottom(activity, "请输入大于0的数值");
            return false;
        }
        // Each type is checked against its own getMaxValue. The toast texts spell out their limits
        // separately, so changing a maximum also means changing its message. Types not listed here
        // have no upper bound.
        switch (type) {
            case UCR:
                if (number > HealthLogType.UCR.getMaxValue()) {
                    ToastUtils.showBottom(activity, "不能超过40，请重新填写");
                    return false;
                }
                break;
            case SCR:
                if (number > HealthLogType.SCR.getMaxValue()) {
                    ToastUtils.showBottom(activity, "不能超过1500，请重新填写");
                    return false;
                }
                break;
            case BUN:
                if (number > HealthLogType.BUN.getMaxValue()) {
                    ToastUtils.showBottom(activity, "不能超过45，请重新填写");
                    return false;
                }
                break;
            case BUA:
                if (number > HealthLogType.BUA.getMaxValue()) {
                    ToastUtils.showBottom(activity, "不能超过800，请重新填写");
                    return false;
                }
                break;
            case HBALC:
                if (number > HealthLogType.HBALC.getMaxValue()) {
                    ToastUtils.showBottom(activity, "不能超过20，请重新填写");
                    return false;
                }
                break;
            case HCY:
                if (number > HealthLogType.HCY.getMaxValue()) {
                    ToastUtils.showBottom(activity, "不能超过60，请重新填写");
                    return false;
                }
                break;
            case VD:
                if (number > HealthLogType.VD.getMaxValue()) {
                    ToastUtils.showBottom(activity, "不能超过400，请重新填写");
                    return false;
                }
                break;
            case SPO2:
            case PRBMP:
            case PI:
                if (number > (type.getMaxValue())) {
                    ToastUtils.showBottom(activity, "已超过最大数值，请重新填写");
                    return false;
                }
                break;
            default:
                break;
        }


        return true;
    }
}
