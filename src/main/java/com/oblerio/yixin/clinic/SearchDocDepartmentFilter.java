/*
 * Shows a single list of departments inside an activity's layout and reports a tapped department
 * to a listener. The constructor binds the list view and its click handler, then loads the
 * department catalog asynchronously. On success, on the UI thread, an "all departments" entry is
 * put at index 0, the adapter is bound and that entry is marked selected. selectedIndex is shared
 * with the adapter, which highlights the row at that position.
 */
package com.oblerio.yixin.clinic;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.model.DepartmentCatalog;

import java.util.List;

/**
 * 科室过滤器
 */
public class SearchDocDepartmentFilter
{
    /***
     * 底层布局对象
     */
    View rootView;
    /****
     * 科室布局listview
     */
    private ListView listView;
    /***
     * 科室适配器
     */
    private DepartmentAdapter adapter;
    /***
     * 选中的科室索引
     */
    private int selectedIndex=-1;

    /***
     * 科室数据源
     */
    private List<DepartmentCatalog> departments;

    /***
     * 加载对话框
     */
    private LoadingDialog loadingDialog;

    /***
     * activity
     */
    private Activity activity;

    /***
     * 科室选中监听接口
     */
    public interface DepartmentSelectListener
    {
        /**
         * Receives the tapped entry's name and the entry itself; the "all departments" entry has
         * id -1.
         */
        void onDepartmentSelected(String selectedDepartment,DepartmentCatalog department);
    }

    /**
     * 科室选中监听器
     */
    private DepartmentSelectListener listener;

    /***
     * 构造函数
     * @param activity
     */
    public SearchDocDepartmentFilter(Activity activity)
    {
        this.activity=activity;
        loadingDialog=LoadingDialog.create(activity);
        loadingDialog.setCancelable(true);
        // Lookups go through the activity, so its layout must already hold these ids.
        rootView=activity.findViewById(R.id.search_doc_department_filter_root);
        listView=(ListView) activity.findViewById(R.id.listview_department);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index is stored before notifying so the adapter paints the tapped row as
                // selected; hiding the root then closes the filter.
                selectedIndex=position;
                adapter.notifyDataSetChanged();
                rootView.setVisibility(View.GONE);
                String selectedDepartment = adapter.getData().get(position).getName();
                if(listener!=null)
                    listener.onDepartmentSelected(selectedDepartment,adapter.getData().get(position));
            }
        });

        // This starts after the click handler is set; the list has no adapter and no rows until
        // the load succeeds.
        loadDepartments();
    }


    /***
     * 获取底层布局对象是否显示
     * @return
     */
    public int getRootVisibility()
    {
        return rootView.getVisibility();
    }

    /***
     * 设置底层布局对象是否显示
     * @param visibility
     */
    public void setRootVisibility(int visibility)
    {
        rootView.setVisibility(visibility);
    }

    /****
     * 设置选中监听器
     * @param listener
     */
    public void setDepartmentSelectListener(DepartmentSelectListener listener)
    {
        this.listener=listener;
    }

    /***
     * 加载科室信息
     */
    private void loadDepartments()
    {
        //显示加载对话框
        loadingDialog.show();

        BusinessLogic.getDepartmentCatalogs(new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                List<DepartmentCatalog> departments=(List<DepartmentCatalog>)data;
                onDepartmentsLoaded(departments);
            }

            /***
             * 科室数据加载完成
             * @param departments
             */
            public void onDepartmentsLoaded(final List<DepartmentCatalog> departments) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //结束对话框
                        loadingDialog.dismiss();
                        // A null or empty result leaves the list without an adapter.
                        if(departments==null||departments.isEmpty())
                            return;
                        SearchDocDepartmentFilter.this.departments=departments;
                        // The catalog list passed in is kept and the sentinel is inserted into it,
                        // which moves every real department one position down.
                        SearchDocDepartmentFilter.this.departments.add(0,buildAllDepartment());
                        setupAdapter();
                    }
                });

            }

            @Override
            public void onFail(int errCode, String errMsg) {
                //结束对话框
                loadingDialog.dismiss();
                // On failure the list keeps no adapter and only a toast reports the error.
                ToastUtils.showBottomResource(activity,R.string.tips_common_failed);
            }
        });
    }

    /***
     * 设置adapter
     */
    private void setupAdapter()
    {

        adapter=new DepartmentAdapter(activity,departments);
        listView.setAdapter(adapter);
        // The selection defaults to the "all departments" row at index 0.
        selectedIndex=0;
        adapter.notifyDataSetChanged();
        listView.setSelection(selectedIndex);
    }

    /***
     * 返回全部科室选择项
     * @return
     */
    private DepartmentCatalog buildAllDepartment()
    {
        DepartmentCatalog departmentCatalog=new DepartmentCatalog();
        departmentCatalog.setName("全部科室");
        // Id -1 marks the "all departments" choice for the listener.
        departmentCatalog.setId(-1);
        return departmentCatalog;
    }

    /***
     * 科室列表适配器
     */
    private class DepartmentAdapter extends ListDataAdapter<DepartmentCatalog>
    {
        public DepartmentAdapter(Context context,List<DepartmentCatalog> datas)
        {
            super(context,datas);
            mInflater=LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on each call, ignoring convertView, so the highlight follows
            // selectedIndex. The name view is found by the tv_province_name id inside the
            // department row layout.
            convertView=mInflater.inflate(R.layout.listview_item_search_doc_department_filter,null);
            TextView tv=(TextView) convertView.findViewById(R.id.tv_province_name);
            tv.setText(getItem(position).getName());
            //是否选中的是当前的位置
            if(selectedIndex==position)
            {
                tv.setEnabled(true);
                tv.setTextColor(mContext.getResources().getColor(R.color.common_orange));
            }
            else
            {
                tv.setEnabled(false);
                tv.setTextColor(mContext.getResources().getColor(R.color.common_dialog_single_choice_content));
            }


            return convertView;
        }
    }
}
