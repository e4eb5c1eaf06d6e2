/*
 * Shared base for screens that edit a signed family member. It keeps the tag catalogue, the tags
 * the user has chosen, and their positions, and it passes these between the tag dialog and the
 * screen. It also offers a contact-edit dialog that writes into a SettingItem, a helper that saves
 * the contact as the account's ext02 field, and input helpers for ID-card text. Subclasses are
 * expected to fill allTags before the tag dialog is opened, since the dialog is built from it.
 */
package com.oblerio.yixin.clinic.patients;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.SettingItem;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.model.SignedPatientTag;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 签约家庭成员页面的基类：标签选择、联系方式编辑与身份证输入
 */
public class BaseContractFamilyMemberActivity extends SlideAnimActivity {
    protected List<SignedPatientTag> allTags;
    /**
     * Replaced by the dialog's result each time tags are confirmed. Until then it holds whatever
     * the subclass put there.
     */
    protected List<SignedPatientTag> selectedTags;
    /**
     * Keys are positions in allTags, as PatientTagDialog reports them.
     */
    protected TreeMap<Integer, Boolean> selectedTagMap = new TreeMap<>();

    /**
     * 身份证号输入时小写x显示为大写
     */
    protected void formatInput(EditText et) {
        AppHelper.applyUpperCaseTransformation(et);
    }

    protected String getTrimmedText(EditText et) {
        // Trims spaces at both ends before the AppHelper call, so padding typed around an ID
        // number is dropped.
        return AppHelper.toUpperCaseSafe(et.getText().toString().trim());
    }

    /**
     * An id missing from the list, or a null list, gives "".
     */
    protected String getTagNameById(List<SignedPatientTag> tags, String tagId) {
        if (tags != null) {
            for (SignedPatientTag tag : tags) {
                // Compares the id's string form, so a tag whose id is 12 matches the argument
                // "12". The first match wins.
                if (String.valueOf(tag.getId()).equals(tagId)) {
                    return tag.getTagName();
                }
            }
        }
        return "";
    }

    /**
     * 弹出人群及病种选择框；不可编辑时仅展示已选标签
     */
    protected void showTagSelectDialog(final SettingItem tagItem, boolean editable) {
        PatientTagDialog dialog = new PatientTagDialog(mActivity, "人群及病种选择", allTags, selectedTagMap, editable,
                new PatientTagDialog.TagChooseListener() {
                    @Override
                    public void onTagsChosen(TreeMap<Integer, Boolean> states, List<SignedPatientTag> tags, String tagNames) {
                        selectedTagMap = states;
                        selectedTags = tags;
                        // An empty name string leaves the row's previous text unchanged, even
                        // though the stored map and list have already been replaced.
                        if (!TextUtils.isEmpty(tagNames)) {
                            tagItem.setRightText(tagNames);
                        }
                    }
                });
        dialog.show();
    }

    /**
     * 修改联系方式，确定后写入对应行
     */
    protected void showContactEditDialog(String phone, final SettingItem contactItem) {
        final CustomAlertDialog dialog = CustomAlertDialog.createWithCancelable(mActivity, true);
        dialog.setTitle("修改联系方式");
        dialog.getEditText().setText(phone);
        // Puts the cursor after the current number. A null phone skips this to avoid reading its
        // length.
        if (phone != null) {
            dialog.getEditText().setSelection(phone.length());
        }
        dialog.setPositiveButton("确定", new View.OnClickListener() {
            public void onClick(View v) {
                String input = dialog.getInputText();
                CommonUtils.hideKeyboard(dialog.getEditText());
                // Empty input shows a toast and does not touch the row. Only non-empty input is
                // written with setRightText.
                if (TextUtils.isEmpty(input)) {
                    ToastUtils.showBottom(mActivity, "联系方式不能为空");
                } else {
                    contactItem.setRightText(input);
                }
            }
        });
        dialog.setNegativeButton("取消", null);
        dialog.show();
    }

    /**
     * 联系方式保存在账户的ext02中
     */
    protected void updateContactExt02(String contact, String accountId, ResultCallback callback) {
        // Only the ext02 key is sent. The callback gets the outcome of
        // BusinessLogic.updateAccountInfo.
        Map<String, String> params = new HashMap<>();
        params.put("ext02", contact);
        BusinessLogic.updateAccountInfo(params, accountId, callback);
    }
}
