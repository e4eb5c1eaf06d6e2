/*
 * Shows the Bluetooth devices returned by EcgReportParser.listEcgDevices as a checkable list,
 * where the address stored through EcgHelper decides which row is ticked. onCreate builds the
 * title bar and list, then loadDevices posts the devices to the handler, which refills the adapter
 * and switches between the list and the empty view. Each row's checkbox is recomputed from
 * EcgHelper.latestMac on every bind, so a selection change is drawn by storing the address and
 * calling notifyDataSetChanged. The title bar's right button clears the stored address and unbonds
 * every listed device.
 */
package com.oblerio.yixin.iot.ecgmac.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.component.AsyncListAdapter;
import com.oblerio.yixin.iot.ecgmac.parse.EcgReportParser;

import java.lang.reflect.Method;
import java.util.List;

public class EcgDeviceListActivity extends SlideAnimActivity {
    protected View emptyView;
    private ListView listView;
    private DeviceListAdapter adapter;
    private LoadingDialog loadingDialog;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Built with no looper argument, so messages run on the thread that creates the activity;
     * message 50 carries the device list in obj and replaces the adapter contents.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops the message once finish() has been called, as happens when onCreate finds
            // Bluetooth missing or off.
            if(isFinishing())return;

            switch (msg.what){
                case 50:{
                    adapter.clear();
                    adapter.addAll((List<BluetoothDevice>) msg.obj);
                    updateEmptyView();
                    break;
                }
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecg_device_list);

        loadingDialog=LoadingDialog.create(mActivity);
        loadingDialog.setMessage("正在加载数据...");
        loadingDialog.setCancelable(true);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // finish() does not return from onCreate, so the views are still built and loadDevices
        // still posts its message; the isFinishing check in the handler discards it.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            ToastUtils.showBottom(mActivity, "请先开启蓝牙");
            finish();
        }
        initClearDialog();
        initViews();
        loadDevices();

    }

    private void loadDevices(){
        List<BluetoothDevice> devices= EcgReportParser.listEcgDevices(EcgHelper.isWwk2gSelected());
        String selected=EcgHelper.latestMac();
        // Auto-selects a lone device only when nothing is stored yet: with one device and an empty
        // latestMac, its address is stored and bind later ticks that row.
        if(devices != null && devices.size()==1 && TextUtils.isEmpty(selected)){
                EcgHelper.setLatestMac(devices.get(0).getAddress());
        }
        // Posting rather than filling the adapter directly defers the refill until after onCreate
        // returns.
        handler.obtainMessage(50,devices).sendToTarget();
    }

    private void updateEmptyView(){
        if(adapter.getData() == null || adapter.getData().isEmpty()){
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    private void initViews(){
        emptyView=findViewById(R.id.iv_no_result);
        listView=(ListView)findViewById(R.id.activity_ecg_device_list_view);
        adapter=new DeviceListAdapter(mActivity,listView);
        listView.setAdapter(adapter);
    }


    private void initClearDialog() {
        TitleBar titleBar = new TitleBar(mActivity);
        titleBar.setTitle("曾连接过的设备列表");
        titleBar.alignTitleLeft();

        titleBar.setRightText("删除所有");
        titleBar.setRightTextVisibility(View.VISIBLE);
        titleBar.setButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EcgHelper.setLatestMac("");
                clearAllDevices();
            }
        });
    }

    /**
     * Finds each visible row by id because getView sets a row view's id to its position; rows
     * scrolled out of view give null and are skipped, and notifyDataSetChanged rebinds them from
     * the stored address anyway.
     */
    public void uncheckAll(){
        for(int i = 0 ; i < adapter.getCount() ; i++){
            View view = listView.findViewById(i);
            if(view != null){
                DeviceViewHolder holder = (DeviceViewHolder) view.getTag();
                if(holder != null){
                    holder.checkBox.setChecked(false);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * If the adapter is off it requests enabling and waits 3000 ms on the calling thread before
     * unbonding; with an empty list nothing is unbonded or cleared.
     */
    private void clearAllDevices(){
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(BluetoothAdapter.STATE_OFF == bluetoothAdapter.getState()){
            bluetoothAdapter.enable();
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if(!adapter.isEmpty()){
            for(BluetoothDevice device:adapter.getData()){
                removeBond(device);
            }
            adapter.clear();
            updateEmptyView();
        }
    }

    // removeBond is a hidden API, so it is called through reflection
    private static void removeBond(BluetoothDevice device){
        try {
            Method m = device.getClass().getMethod("removeBond",(Class[]) null);
            // Any exception is swallowed, so a device that fails to unbond is still removed from
            // the list below.
            m.invoke(device,(Object[]) null);
        }catch (Exception e){

        }
    }

    public class DeviceViewHolder{
        TextView nameText,macText;
        CheckBox checkBox;

        public DeviceViewHolder(View v) {
            nameText=(TextView)v.findViewById(R.id.activity_ecg_device_item_name);
            macText=(TextView)v.findViewById(R.id.activity_ecg_device_item_mac);
            checkBox=(CheckBox)v.findViewById(R.id.activity_ecg_device_item_checkbox);
        }

        public void bind(final BluetoothDevice device){
            // A null or empty name falls back to a fixed placeholder label.
            if(TextUtils.isEmpty(device.getName()))nameText.setText("未命名");
            else nameText.setText(device.getName());
            macText.setText(device.getAddress());
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click has already toggled the box; uncheckAll then clears every visible
                    // box including this one, so the branch below re-ticks it and stores its
                    // address. Tapping the already ticked row therefore leaves it ticked.
                    uncheckAll();
                    if(!checkBox.isChecked()){
                        checkBox.setChecked(true);
                        EcgHelper.setLatestMac(device.getAddress());
                        adapter.notifyDataSetChanged();
                    }
                }
            });

            // Set on every bind, not only on inflation, because recycled row views carry the
            // previous row's checkbox state.
            String selectedMac=EcgHelper.latestMac();
            if(!TextUtils.isEmpty(selectedMac) && selectedMac.equals(device.getAddress())){
                checkBox.setChecked(true);
            }else {
                checkBox.setChecked(false);
            }

        }
    }

    private class DeviceListAdapter extends AsyncListAdapter<BluetoothDevice>{

        public DeviceListAdapter(Context context,AbsListView listView) {
            super(context,listView);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DeviceViewHolder vh;
            if (convertView == null) {
                convertView=mInflater.inflate(R.layout.view_ecg_device_list_item,null);
                vh=new DeviceViewHolder(convertView);
                convertView.setTag(vh);
            }else {
                vh=(DeviceViewHolder) convertView.getTag();
            }
            // The id equals the position so uncheckAll can look the row up with findViewById.
            convertView.setId(position);
            BluetoothDevice device=getItem(position);
            vh.bind(device);
            return convertView;
        }
    }
}
