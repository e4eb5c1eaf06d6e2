/*
 * Lists service packages in the host activity's layout with a checkbox per row and keeps the
 * chosen packages in selectedPkgs. setPkgs fills the adapter and addSelectedPkgs pre-selects
 * packages. While editable is true, checkbox or name taps add and remove entries. Tapping a row's
 * content text opens a detail dialog, and getSelectedPkgs hands out the live selection list.
 */
package com.oblerio.yixin.clinic.patients;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.component.NoScrollListView;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.model.SignedServicePkg;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 用于选择患者服务包
 *
 */
public class ServicePkgSelector {

    private View rootView;
    private NoScrollListView listView;

    private Activity activity;

    private ServicePkgAdapter adapter;

    /**
     * Copy-on-write list: the loop in getView walks a snapshot and cannot throw
     * ConcurrentModificationException while listeners change the list.
     */
    private List<SignedServicePkg> selectedPkgs = new CopyOnWriteArrayList<>();

    public ServicePkgSelector(Activity activity) {
        this.activity = activity;
        initViews();
    }

    /**
     * 构造函数
     *
     * @param activity 所在activity
     * @param editable 是否可编辑选择情况，默认为true
     */
    public ServicePkgSelector(Activity activity, boolean editable) {
        // Assigning editable after initViews is enough because it is only read in getView when
        // rows are drawn; the field initializer has already set it to true before this body runs.
        this.activity = activity;
        initViews();
        this.editable = editable;
    }

    private View findView(int id) {
        return activity.findViewById(id);
    }

    /**
     * Views are looked up on the activity, so its layout must already contain these ids; the
     * adapter starts with a null list until setPkgs fills it.
     */
    private void initViews() {

        rootView = findView(R.id.view_add_contracted_patient_service_pkg_selected_rootview);

        listView = (NoScrollListView) findView(R.id.list_view_service_pkg);

        adapter = new ServicePkgAdapter(activity, null);

        listView.setAdapter(adapter);

    }

    /**
     * Appends the packages to the selection without removing duplicates and refreshes the rows so
     * their checkboxes redraw; null or empty input changes nothing.
     */
    public void addSelectedPkgs(List<SignedServicePkg> addedPkgs) {
        if (addedPkgs == null || addedPkgs.isEmpty()) {
            return;
        }

        selectedPkgs.addAll(addedPkgs);
        adapter.notifyDataSetChanged();
    }

    /**
     * Replaces the listed packages but leaves the selection as it is, so selected packages show as
     * checked again when a package with the same id is listed.
     */
    public void setPkgs(List<SignedServicePkg> pkgs) {
        if (adapter != null) {
            adapter.clear();
            adapter.addAll(pkgs);
        }
    }


    private boolean editable = true;

    private class ServicePkgAdapter extends ListDataAdapter<SignedServicePkg> {

        public ServicePkgAdapter(Context context, List<SignedServicePkg> packages) {
            super(context, packages);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder = null;

            // A new row is inflated, with its ViewHolder stored as the tag, only when there is no
            // recycled convertView to reuse.
            if (null == convertView) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_view_item_chose_service_pkg,
                                                                    null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();

            }
            // editable is only assigned at construction, so a recycled row made unclickable here
            // stays correct for this selector.
            if (!editable) {
                viewHolder.checkBox.setClickable(false);
            }

            final SignedServicePkg servicePackage = getItem(position);

            // Clearing the listener before setChecked stops a recycled row's old listener from
            // firing and adding or removing some other row's package.
            viewHolder.checkBox.setOnCheckedChangeListener(null);
            boolean checked = false;
            // A row is checked when any selected package has the same id; for example, a selected
            // package with id 5 checks every row whose package id is 5. The loop does not stop at
            // the first match.
            if (selectedPkgs != null && !selectedPkgs.isEmpty()) {
                for (SignedServicePkg pkg : selectedPkgs) {
                    if (pkg.getId() == servicePackage.getId()) {
                        checked = true;
                    }
                }
            }
            viewHolder.checkBox.setChecked(checked);

            if (editable) {

                viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            // The contains checks keep repeats out when toggling. The name click
                            // below relies on them, because its setChecked call also fires this
                            // listener.
                            if (!selectedPkgs.contains(servicePackage)) {
                                selectedPkgs.add(servicePackage);
                            }
                        } else {
                            if (selectedPkgs.contains(servicePackage)) {
                                selectedPkgs.remove(servicePackage);
                            }
                        }

                    }
                });
            }

            if (editable) {
                final ViewHolder vh = viewHolder;
                viewHolder.nameText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Tapping the name flips the checkbox and updates the selection directly;
                        // since the checkbox listener fires too, the contains checks turn the
                        // second update into a no-op.
                        if (vh.checkBox.isChecked()) {
                            vh.checkBox.setChecked(false);
                            if (selectedPkgs.contains(servicePackage)) {
                                selectedPkgs.remove(servicePackage);
                            }
                        } else {
                            vh.checkBox.setChecked(true);
                            if (!selectedPkgs.contains(servicePackage)) {
                                selectedPkgs.add(servicePackage);
                            }
                        }

                    }
                });
            }

            viewHolder.contentText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showPkgDetail(servicePackage);
                }
            });
            viewHolder.nameText.setText(servicePackage.getName());
            return convertView;
        }

        public class ViewHolder {

            private CheckBox checkBox;
            private TextView nameText;
            private TextView contentText;

            public ViewHolder(View view) {
                checkBox = (CheckBox) view.findViewById(R.id.checkbox_select_service_pkg);
                nameText = (TextView) view.findViewById(R.id.text_view_service_pkg_name);
                contentText = (TextView) view.findViewById(R.id.text_view_service_pkg_content);
            }
        }
    }

    private ServicePkgContentDialog detailDialog = null;

    /**
     * A new dialog is made on each tap and kept in a field, so its OK listener can reach the
     * dialog and dismiss it.
     */
    private void showPkgDetail(SignedServicePkg pkg) {
        detailDialog = new ServicePkgContentDialog(activity, pkg.getName(), pkg.getDescription(),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        detailDialog.dismiss();
                    }
                });

        detailDialog.show();
    }

    /**
     * Returns the live list, not a copy: later taps change what callers see, and changes made by
     * callers show in the checkboxes on the next redraw.
     */
    public List<SignedServicePkg> getSelectedPkgs() {
        return selectedPkgs;
    }
}
