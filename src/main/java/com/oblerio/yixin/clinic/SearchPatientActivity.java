/*
 * Shows the patient-finding menu as four tappable rows and sends each tap to a separate screen.
 * initViews binds the rows and registers this activity as their click listener. onClick picks the
 * destination by view id: three rows start activities directly, while the QR row starts a capture
 * screen with request code 100. onActivityResult checks for that same code, takes the "result"
 * string from the returned extras, and hands it, with the whole returned Intent, to the route that
 * RouteFactory builds for it.
 */
package com.oblerio.yixin.clinic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.qrcode.RouteFactory;

/**
 * 添加患者activity
 *
 */

public class SearchPatientActivity extends SlideAnimActivity implements View.OnClickListener {
  
  private RelativeLayout byNamePhoneLayout;//根据用户名搜索
  
  private RelativeLayout scanQrLayout;//扫描二维码添加病人
  
  private RelativeLayout phoneNumLayout;//根据手机号码添加
  
  private RelativeLayout idCardLayout;//根据身份证号码添加
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_search_patient);
    initTitleBar();
    initViews();
  }

  private void initTitleBar() {
    // The bar is built from the activity and only configured here; no reference to it is kept
    // after setup.
    TitleBar titleBar = new TitleBar(mActivity);
    titleBar.setTitle("找患者");
    titleBar.alignTitleLeft();
  }

  private void initViews() {
    byNamePhoneLayout = (RelativeLayout) findViewById(R.id.activity_search_patient_by_name_phone_layout);
    scanQrLayout = (RelativeLayout) findViewById(R.id.activity_search_patient_scan_qr_layout);
    phoneNumLayout = (RelativeLayout) findViewById(R.id.activity_search_patient_phonenum_layout);
    idCardLayout = (RelativeLayout) findViewById(R.id.activity_search_patient_idcard_layout);
    
    byNamePhoneLayout.setOnClickListener(this);
    scanQrLayout.setOnClickListener(this);
    phoneNumLayout.setOnClickListener(this);
    idCardLayout.setOnClickListener(this);
  }
  
  

  @Override
  public void onClick(View v) {
    switch(v.getId()) {
    case R.id.activity_search_patient_by_name_phone_layout:
      startActivity(new Intent(mActivity, SearchPatientByNamePhoneActivity.class));
      break;
      
    case R.id.activity_search_patient_idcard_layout:
      startActivity(new Intent(mActivity, AddPatientByIdCardActivity.class));
      break;
      
    case R.id.activity_search_patient_phonenum_layout:
      startActivity(new Intent(mActivity, AddPatientActivity.class));
      break;
      
    case R.id.activity_search_patient_scan_qr_layout:
      // Request code 100 must match the check in onActivityResult, or the scan result is never
      // routed.
      ActivityUtils.startCaptureActivity(mActivity, 100, null);
      break;
    }
    
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 100) {
      // A cancelled scan or a missing Intent does nothing.
      if (resultCode == RESULT_OK && data != null) {
        Bundle bundle = data.getExtras();
        // Extras can be absent even when the result is OK; then nothing is routed.
        if (bundle != null) {
        String result = bundle.getString("result");
        
        // The full returned Intent is passed along, not just the result string.
        RouteFactory.createRoute(result).execute(mActivity, data);
        }
      } 
    }
   
  }
    
  @Override
  protected void onDestroy() 
  {
    super.onDestroy();
  }

  @Override
  public void onActionArrived(int actionId, String message)
  {
    super.onActionArrived(actionId, message);
  }

}
