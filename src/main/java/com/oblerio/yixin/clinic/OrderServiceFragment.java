/*
 * A tab fragment with two shortcuts that open the peer-consult and down-trace creation screens.
 * Each shortcut forwards the fragment's own arguments unchanged as extras. Doctor accounts see
 * both shortcuts, user accounts see neither, and any other account type keeps the visibility set
 * in the layout. The key and host lifecycle hooks do nothing.
 */
package com.oblerio.yixin.clinic;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.peer.CreatePeerConsultActivity;
import com.oblerio.yixin.chat.trace.CreateDownTraceStepOneActivity;
import com.oblerio.yixin.common.baseactivity.AbsSubTabFragmentActivity;
import com.oblerio.yixin.core.model.AccountType;

/**
 * 诊间服务
 */
public class OrderServiceFragment extends AbsSubTabFragmentActivity.AbsTabFragment {
	private View peerConsultLayout;
	private View downTraceLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_order_service, container, false);
		initViews(view);
		return view;
	}
	
	private void initViews(View view) {
		peerConsultLayout = view.findViewById(R.id.fragment_order_service_peer_consult_layout);
		peerConsultLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without arguments the tap is ignored, because the target screen would otherwise
				// start with no extras.
				Bundle peerConsultBundle = getArguments();
				if (peerConsultBundle != null) {
					Intent intent = new Intent(getActivity(), CreatePeerConsultActivity.class);
					intent.putExtras(peerConsultBundle);
					startActivity(intent);
				}
			}
		});
		downTraceLayout = view.findViewById(R.id.fragment_order_service_down_trace_layout);
		downTraceLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle downTraceStepOneBundle = getArguments();
				if (downTraceStepOneBundle != null) {
					Intent intent = new Intent(getActivity(), CreateDownTraceStepOneActivity.class);
					intent.putExtras(downTraceStepOneBundle);
					startActivity(intent);
				}
			}
		});
		
		// The doctor check runs first, so an account that matches both checks is treated as a
		// doctor.
		if (AccountType.isDoctor()) {
			downTraceLayout.setVisibility(View.VISIBLE);
			peerConsultLayout.setVisibility(View.VISIBLE);
		} else if (AccountType.isUser()) {
			peerConsultLayout.setVisibility(View.GONE);
			downTraceLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onFragmentKeyDown(int keyCode, KeyEvent event) {
		// Returns false, so this fragment never reports a key press as handled.
		return false;
	}

	@Override
	public void onTabShown() {
		
	}

	@Override
	public void onTabHidden() {
		
	}

	@Override
	public void onHostStart() {
		
	}

	@Override
	public void onHostStop() {
		
	}
}
