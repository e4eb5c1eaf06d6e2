/*
 * Consult list screen for care-helper rooms that plugs the care-helper room type, service name,
 * empty status text, creation screen and empty-state images into the shared PeerConsultActivity
 * flow, and always reports a doctor account.
 */
package com.oblerio.yixin.chat.care;

import android.view.View;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.peer.PeerConsultActivity;
import com.oblerio.yixin.core.model.ChatRoomType;
import com.oblerio.yixin.core.model.ServiceType;

/**
 * 护理帮
 *
 */
public class CareHelperActivity extends PeerConsultActivity {

    @Override
    protected ChatRoomType getChatRoomType() {
        return ChatRoomType.CARE_HELPER;
    }

    @Override
    protected String getServiceName() {
        return ServiceType.CARE_HELPER.getName();
    }

    @Override
    protected String getStatusText() {
        return "";
    }

    @Override
    protected void openCreateActivity() {
        // Opens the creation screen with no preset data and -1 as the numeric argument.
        ActivityUtils.startCreateCareHelperActivity(mActivity, null, -1);
    }

    @Override
    protected void updateEmptyView() {
        // The empty view's image and text graphic are set each time the list turns out empty.
        if (adapter.getData().isEmpty()){
            emptyView.setVisibility(View.VISIBLE);
            emptyView.findViewById(R.id.iv_no_result_image).setBackgroundResource(R.drawable.ic_common_default_no_care_helper);
            emptyView.findViewById(R.id.iv_no_result_txt).setBackgroundResource(R.drawable.ic_common_default_no_care_helper_txt);
        }else{
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isDoctorAccount() {
        return true;
    }

}
