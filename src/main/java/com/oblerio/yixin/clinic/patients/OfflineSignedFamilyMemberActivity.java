/*
 * Shows the family members attached to an offline signing, lets the user add, edit and delete
 * them, and hands the final list back to the caller. The starting members arrive in the
 * "houseHolderMembInfo" extra. Added or edited members come back through onActivityResult,
 * deletions go through a confirm dialog, and every change goes to adapter.getData() followed by a
 * refresh of the list and the empty hint. Pressing back returns the whole list under
 * "contractFamilyMemb". When "isViewOfflineDetailInfo" is true, the title bar has no add button
 * and tapping a row opens OfflineSignedFamilyMemberDetailActivity instead.
 */
package com.oblerio.yixin.clinic.patients;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.idcard.IdCardInfo;
import com.oblerio.yixin.common.idcard.IdCardValidator;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.model.FamilyMemb;
import com.oblerio.yixin.core.model.SignedPatientTag;
import com.oblerio.yixin.core.persistence.NoEncryptCorePref;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 线下面签_点击添加按钮显示的页面
 */
public class OfflineSignedFamilyMemberActivity extends BaseContractFamilyMemberActivity {


    private boolean viewOfflineDetail = false;//true表示查看线下面签成员详情（无添加按钮，点击进入详情），false表示添加成员
    private MemberAdapter adapter;
    private static int editRequestCode = 201;//编辑成员的请求码
    private LabelPopupWindow popupWindow;
    /**
     * Stays null when the stored tag JSON yields no tags; the adapter still passes it to
     * getTagNameById when it builds the label text.
     */
    private List<SignedPatientTag> patientTags = null;//标签列表
    private LinearLayout emptyView;
    private List<FamilyMemb> members;
    /**
     * Request code for the add page; onActivityResult tells it apart from editRequestCode (201) to
     * choose between appending and replacing.
     */
    private static int addRequestCode = 200;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_family_member);

        if (null != getIntent()) {
            // The flag must be read before initTitleBar and initViews, because both branch on it
            // to decide whether to show the add button and whether rows open the detail page.
            viewOfflineDetail = getIntent().getBooleanExtra("isViewOfflineDetailInfo", false);
        }

        initTitleBar();
        initViews();
        loadHouseholderMembers();
        // The tags are read after the members are already bound to the adapter; the rows that
        // exist at that point are not redrawn here.
        loadPatientTags();
    }

    /**
     * 创建标题栏
     */
    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this);

        titleBar.setTitle("签约家庭成员");//标题栏名称
        titleBar.setLeftLayoutVisibility(View.VISIBLE);
        titleBar.setBackButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();//返回键处理事件
            }
        });

        if (viewOfflineDetail) {//查看线下签约详情，有返回键，无添加
            return;
        }

        titleBar.setRightIconVisible(true);//添加按钮
        titleBar.setRightIcon(getResources().getDrawable(R.drawable.ic_activity_contact_add));
        titleBar.setImageButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//添加成员资料

                // This mutates the Intent the activity was started with rather than a copy, so
                // every caller extra travels to the add page. The "isFromOffline" flag also stays
                // on it afterwards, which includes the result intent built in onBackPressed.
                Intent addIntent = getIntent();
                addIntent.setClass(mActivity, AddContractFamilyMemberActivity.class);
                addIntent.putExtra("isFromOffline", true);//标记为由线下面签产生的intent
                startActivityForResult(addIntent, addRequestCode);//开启添加成员资料页面
            }
        });
    }

    /**
     * 画面上的控件的初始化
     *
     */
    private void initViews() {
        emptyView = (LinearLayout) findViewById(R.id.iv_no_result);
        listView = (ListView) findViewById(R.id.listview_contracted_family_memb);

        members = new ArrayList<FamilyMemb>();
        adapter = new MemberAdapter(mActivity, members);
        listView.setAdapter(adapter);

        if (viewOfflineDetail) {
            //点击item，进入详情页面
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(mActivity, OfflineSignedFamilyMemberDetailActivity.class);
                    // The item is passed as a Serializable under "membInfo", the key
                    // OfflineSignedFamilyMemberDetailActivity reads in its onCreate.
                    intent.putExtra("membInfo", (Serializable) adapter.getItem(position));
                    startActivity(intent);//打开线下面签详情界面
                }
            });
        }
    }

    /**
     * 加载列表数据
     */
    private void loadHouseholderMembers() {
        if (null != getIntent()) {

            List<FamilyMemb> houseHolderMembInfo = null;
            if (null != getIntent().getSerializableExtra("houseHolderMembInfo")) {
                // Unchecked cast: the extra is assumed to be a List of FamilyMemb; anything else
                // fails with a ClassCastException here.
                houseHolderMembInfo = (List<FamilyMemb>) getIntent().getSerializableExtra("houseHolderMembInfo");
            }
            if(null != houseHolderMembInfo){
                adapter.getData().addAll(houseHolderMembInfo);//添加并且显示成员资料（集合共享，只要调用adapter就显示）
            }
        }

        // Runs even when there is no intent or no extra, so an empty list still shows the "no
        // result" view.
        updateEmptyView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 加载本地保存的标签
     */
    private void loadPatientTags() {

        // The tags come from the non-encrypted preferences as a JSON array. A null or empty parse
        // result is treated as a failure: a toast is shown and patientTags is left unset.
        List<SignedPatientTag> tags = JSON.parseArray(NoEncryptCorePref.getInstance(mActivity).getSignedPatientTag(), SignedPatientTag.class);
        if (tags != null && !tags.isEmpty()) {
            this.patientTags = tags;
            return;
        }

        ToastUtils.showBottom(mActivity, "获取标签信息失败，请稍后再试");
    }

    /**
     * 为空列表设置提示
     */
    private void updateEmptyView() {
        if (adapter.getData().isEmpty()) {//如果列表为空
            emptyView.setVisibility(View.VISIBLE);//显示为空提示
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * 返回键处理事件
     */
    @Override
    public void onBackPressed() {
        Intent thisIntent = getIntent();
        //将所有成员返回给上一页面
        setResult(Activity.RESULT_OK, thisIntent.putExtra("contractFamilyMemb", (Serializable) adapter.getData()));
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled pages or results without an intent change nothing, so the list and the empty
        // hint are not refreshed.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }

        if (requestCode == addRequestCode) {//添加成员的处理

            // A newly added member is appended to the end of the list.
            FamilyMemb offline_membInfo = (FamilyMemb) data.getSerializableExtra("offline_membInfo");
            adapter.getData().add(offline_membInfo);

        } else if (requestCode == editRequestCode) {//修改成员的处理

            FamilyMemb offline_membInfo = (FamilyMemb) data.getSerializableExtra("offline_membInfo");
            List<FamilyMemb> list = adapter.getData();
            List<FamilyMemb> updatedMembers = new ArrayList<>();
            // The edited member replaces every entry whose identity number matches, and order is
            // kept. For example, with [A(id1), B(id2)] and an edited B' with id2, the list becomes
            // [A, B']. If nothing matches, the list is unchanged. TextUtils.equals also treats two
            // nulls as equal.
            for (FamilyMemb familyMemb : list) {//遍历列表
                if (!TextUtils.equals(offline_membInfo.getIdentityNumber(), familyMemb.getIdentityNumber())) {
                    updatedMembers.add(familyMemb);
                } else {
                    updatedMembers.add(offline_membInfo);
                }
            }
            // Clearing and refilling the adapter's own list, instead of swapping in a new list,
            // keeps the adapter pointing at the same data object.
            adapter.getData().clear();//清空集合
            adapter.getData().addAll(updatedMembers);
        }

        // Shared by both branches, so the list redraws and the empty hint updates after either an
        // add or an edit.
        adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    /**
     * 删除属成员
     */
    private void confirmDelete(final FamilyMemb memb) {
        //确认删除操作
        CustomAlertDialog.showConfirmDialog(mActivity, "提示", "确定要删除该成员吗？", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion happens only on the positive button; the negative button has no
                // listener, so cancelling leaves the list untouched.
                deleteMember(memb);
            }
        }, null);
    }

    /**
     * 删除成员信息(直接删除)
     */
    private void deleteMember(FamilyMemb memb) {
        if (null == memb) {
            return;
        }

        // List.remove(Object) removes only the first element equal to memb, then the list and the
        // empty hint are refreshed.
        adapter.getData().remove(memb);
        adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    /**
     * 标签弹窗
     *
     * @param ancher
     * @param tagList 父控件和内容
     */
    private void showTagPopup(View ancher, List<String> tagList) {
        popupWindow = new LabelPopupWindow(mActivity, tagList);
        popupWindow.setFocusable(true);
        // Shifts the drop-down 70dp to the left of the anchor, converted to pixels for the screen
        // density.
        popupWindow.showAsDropDown(ancher, DensityUtils.dp2px(mActivity, -70), 0);
    }

    /**
     * 跳转到编辑成员页面
     * @param memb 成员信息bean类
     */
    private void openEditMember(FamilyMemb memb) {
        Intent intent = new Intent(mActivity, EditContractFamilyMemberActivity.class);
        intent.putExtra("isFromOffline", true);
        intent.putExtra("membInfo", memb);
        // The result comes back in the editRequestCode branch of onActivityResult, which swaps the
        // member in by identity number.
        startActivityForResult(intent, editRequestCode);
    }

    /**
     * 列表适配器
     */
    private class MemberAdapter extends ListDataAdapter<FamilyMemb> {

        /**
         * One parser per adapter, reused for every row bound.
         */
        private IdCardValidator dictionary = new IdCardValidator();//身份证信息相关解析类

        public MemberAdapter(Context context, List<FamilyMemb> data) {
            super(context, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MemberViewHolder viewHolder;

            if (null == convertView) {
                convertView = mInflater.inflate(R.layout.listview_item_contracted_family_member, null);

                viewHolder = new MemberViewHolder();
                viewHolder.topInfoLayout = convertView.findViewById(R.id.ll_top_contract_family_member_info);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.sexText = (TextView) convertView.findViewById(R.id.tv_sex);
                viewHolder.ageText = (TextView) convertView.findViewById(R.id.tv_age);
                viewHolder.deleteView = (LinearLayout) convertView.findViewById(R.id.ll_delete_view);
                viewHolder.editView = (LinearLayout) convertView.findViewById(R.id.ll_edit_view);
                //标签栏
                viewHolder.patientLabelText = (TextView) convertView.findViewById(R.id.tv_patient_label);
                viewHolder.moreLabelLayout = (LinearLayout) convertView.findViewById(R.id.ll_more_patient_label);
                //在线面签布局及设置
                viewHolder.houseHolderRow = convertView.findViewById(R.id.rl_set_house_holder_and_edit_delete_memb);
                viewHolder.houseHolderLayout = (LinearLayout) convertView.findViewById(R.id.ll_view_set_house_holder);
                viewHolder.houseHolderCheckBox = (CheckBox) convertView.findViewById(R.id.checkbox_set_house_holder);
                viewHolder.houseHolderText = (TextView) convertView.findViewById(R.id.tv_set_house_holder);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (MemberViewHolder) convertView.getTag();
            }

            // Reset on every bind, because a recycled row view would otherwise keep whatever
            // visibility it had before.
            viewHolder.houseHolderLayout.setVisibility(View.GONE);//线下面签不显示户主布局

            final FamilyMemb member = this.getItem(position);//获取Item
            String identityNumber = member.getIdentityNumber();
            bindTags(member, viewHolder);//设置标签栏

            // Both default to empty, so a missing or unparseable identity number leaves the sex
            // and age fields blank rather than showing a recycled row's text.
            String charge = "";
            String sex = "";

            if (!TextUtils.isEmpty(identityNumber)) {
                //解析身份证
                IdCardInfo idCardInfo = dictionary.parse(identityNumber);
                if (idCardInfo != null) {
                    charge = dictionary.getRegionName(idCardInfo.getBirthDate());
                    // Gender code 0 is passed to getGenderName as 2, and any other code is passed
                    // as 1. The value shown in ageText is whatever getRegionName returns for the
                    // parsed birth date.
                    sex = dictionary.getGenderName(idCardInfo.getGenderCode() == 0 ? 2 : 1);
                }
            }

            viewHolder.nameText.setText(member.getBasicInfo().getAccountName());
            viewHolder.sexText.setText(sex);
            viewHolder.ageText.setText(charge);

            if (viewOfflineDetail) {//查看线下面签
                // Hidden only in detail mode; in add mode the row keeps its layout visibility, so
                // delete and edit stay reachable.
                viewHolder.houseHolderRow.setVisibility(View.GONE);
            }

            //点击删除，删除成员
            viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDelete(member);
                }
            });
            //点击编辑，编辑成员
            viewHolder.editView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openEditMember(member);
                }
            });

            return convertView;
        }

        private void bindTags(FamilyMemb member, final MemberViewHolder holder) {
            // getTagIdList holds tag ids; fillTagText maps them to names through the activity's
            // patientTags.
            fillTagText(holder, member.getTagIdList());//标签为Id，需转为汉字(在holder中对内容再排版)
        }

        /**
         * 标签排版
         * @param holder MemberViewHolder
         * @param tagIds 标签列表
         */
        private void fillTagText(final MemberViewHolder holder, final List<String> tagIds) {

            if (tagIds == null || tagIds.isEmpty()) {
                // All three resets are needed so that a recycled row does not keep the previous
                // member's tags or its "more" button.
                holder.patientLabelText.setVisibility(View.GONE);//标签为空时，隐藏标签
                holder.moreLabelLayout.setVisibility(View.GONE);
                holder.patientLabelText.setText("");
                return;
            }

            holder.patientLabelText.setVisibility(View.VISIBLE);
            // With more than three tags, only the first three names are shown and the "more"
            // button opens them all. For 5 tags the loop runs i = 0, 1, 2 and adds a separator
            // after 0 and 1, giving "a  b  c".
            if (tagIds.size() > 3) {//如果选择的标签多于3个
                holder.moreLabelLayout.setVisibility(View.VISIBLE);//显示编辑其他标签的按钮
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < tagIds.size() && i <= 2; i++) {
                    sb.append(getTagNameById(OfflineSignedFamilyMemberActivity.this.patientTags, tagIds.get(i)));
                    if (i < 2) {
                        sb.append("  ");//标签之间需要空格隔开
                    }
                }
                holder.patientLabelText.setText(sb.toString());//将处理好的标签列表写入TextView

                holder.moreLabelLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {//为编辑其他标签按钮设置监听事件
                        // The popup gets every tag name, including the three already shown, taken
                        // from the tagIds captured for this row.
                        showTagPopup(v, convertTagNames(tagIds));
                    }
                });
            } else {//标签小于等于3个
                holder.moreLabelLayout.setVisibility(View.GONE);//隐藏编辑其他按钮

                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < tagIds.size(); i++) {
                    sb.append(getTagNameById(OfflineSignedFamilyMemberActivity.this.patientTags, tagIds.get(i)));
                    // The separator goes between names only; for 2 tags this yields "a  b" with no
                    // trailing space.
                    if (i < tagIds.size() - 1) {
                        sb.append("  ");//追加空格
                    }
                }
                holder.patientLabelText.setText(sb.toString());//填充标签
            }
        }

        /* 将tag id集合转换成内容集合 */
        private ArrayList<String> convertTagNames(List<String> tagIds) {
            // Keeps the order of tagIds and resolves each one through the same patientTags list
            // the row text uses.
            ArrayList<String> list = new ArrayList<>();
            for (int i = 0; i < tagIds.size(); i++) {
                list.add(getTagNameById(patientTags, tagIds.get(i)));
            }

            return list;
        }

        /**
         * Filled once per inflated row and stored with setTag so that recycled views skip
         * findViewById.
         */
        public class MemberViewHolder {//列表子项控件
            private View topInfoLayout;
            private TextView nameText;//名字
            private TextView sexText;//性别
            private TextView ageText;//年龄
            private LinearLayout editView;//修改成员信息Layout
            private LinearLayout deleteView;//删除成员信息Layout
            //标签布局
            private TextView patientLabelText;//展示标签
            private LinearLayout moreLabelLayout;//更多标签的布局
            //在线签约布局及设置
            private View houseHolderRow;
            private LinearLayout houseHolderLayout;
            private CheckBox houseHolderCheckBox;
            private TextView houseHolderText;
        }
    }
}
