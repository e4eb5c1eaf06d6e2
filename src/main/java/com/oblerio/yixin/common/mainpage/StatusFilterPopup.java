/*
 * Shows a full-width drop-down panel where the user picks one of three status filters, then
 * confirms or resets. Each of the three option tap handlers marks its own option selected with the
 * blue background, marks the other two unselected, and records statusCode and statusText. Reset
 * and confirm dismiss the panel and pass a type, the code and the text to the FilterListener.
 */
package com.oblerio.yixin.common.mainpage;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.utils.DensityUtils;

/**
 * 
 * 弹出菜单带状态的筛选PopupWindow
 *
 */
public class StatusFilterPopup {
	private LoadingDialog loader;
	private Context context; 
	/**
	 * null means no status filter; the value is passed unchanged to onFilterResult.
	 */
	private String statusCode = null; //2招募中  3招募完成
	/**
	 * Label reported together with the code; it is null until an option is tapped and again after
	 * reset, so confirming without a choice sends a null code and null text.
	 */
	private String statusText;
	private PopupWindow popupWindow;
	private FilterListener listener;
	private TextView allStateView; //状态--全部
	private TextView ongoingStateView; //状态--招募中
	private TextView completedStateView; //状态--招募完成
	private TextView resetButton; //重置
	private TextView sureButton; //确定
	
	/**
	 * Must be set before reset or confirm is tapped, because both handlers call the listener
	 * without a null check.
	 */
	public void setListener(FilterListener listener){
		this.listener = listener;
	}
	
	public StatusFilterPopup(Context context){
		this.context = context;
		loader = LoadingDialog.create(context);
		loader.setCancelable(true);
		
		View contentView = LayoutInflater.from(context).inflate(R.layout.view_more_spinner, null);
		// The dimension read here is used as the popup height, while the width fills the parent.
		int height = context.getResources().getDimensionPixelSize(com.oblerio.yixin.common.R.dimen.common_popup_menu_width_larger);
		popupWindow = new PopupWindow(contentView,ViewGroup.LayoutParams.MATCH_PARENT,height);
		//外部点击有效(获取焦点后无效)
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		allStateView = (TextView) contentView.findViewById(R.id.tv_all_state);
		ongoingStateView = (TextView) contentView.findViewById(R.id.tv_ongoing_state);
		completedStateView = (TextView) contentView.findViewById(R.id.tv_completed_state);
		resetButton = (TextView) contentView.findViewById(R.id.tv_reset_btn);
		sureButton = (TextView) contentView.findViewById(R.id.tv_sure_btn);
		
		allStateView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Choosing all clears statusCode, so the listener receives a null code along with
				// the label.
				allStateView.setSelected(true);
				ongoingStateView.setSelected(false);
				completedStateView.setSelected(false);
				allStateView.setBackgroundDrawable(StatusFilterPopup.this.context.getResources().getDrawable(com.oblerio.yixin.common.R.drawable.bg_common_round_corner_btn_blue));
				ongoingStateView.setBackgroundDrawable(StatusFilterPopup.this.context.getResources().getDrawable(com.oblerio.yixin.common.R.drawable.bg_common_round_corner_btn_dark_gray2));
				completedStateView.setBackgroundDrawable(StatusFilterPopup.this.context.getResources().getDrawable(com.oblerio.yixin.common.R.drawable.bg_common_round_corner_btn_dark_gray2));
				statusCode = null;
				statusText = "全部";
			}
		});
		
		ongoingStateView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ongoingStateView.setSelected(true);
				allStateView.setSelected(false);
				completedStateView.setSelected(false);
				allStateView.setBackgroundDrawable(StatusFilterPopup.this.context.getResources().getDrawable(com.oblerio.yixin.common.R.drawable.bg_common_round_corner_btn_dark_gray2));
				completedStateView.setBackgroundDrawable(StatusFilterPopup.this.context.getResources().getDrawable(com.oblerio.yixin.common.R.drawable.bg_common_round_corner_btn_dark_gray2));
				ongoingStateView.setBackgroundDrawable(StatusFilterPopup.this.context.getResources().getDrawable(com.oblerio.yixin.common.R.drawable.bg_common_round_corner_btn_blue));
				// The code is a string, not a number, and reaches the listener as "2".
				statusCode = "2";
				statusText = "招募中";
			}
		});
		
		completedStateView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same effect as the other option handlers; only the order of the selected and
				// background updates differs.
				completedStateView.setSelected(true);
				allStateView.setBackgroundDrawable(StatusFilterPopup.this.context.getResources().getDrawable(com.oblerio.yixin.common.R.drawable.bg_common_round_corner_btn_dark_gray2));
				ongoingStateView.setBackgroundDrawable(StatusFilterPopup.this.context.getResources().getDrawable(com.oblerio.yixin.common.R.drawable.bg_common_round_corner_btn_dark_gray2));
				completedStateView.setBackgroundDrawable(StatusFilterPopup.this.context.getResources().getDrawable(com.oblerio.yixin.common.R.drawable.bg_common_round_corner_btn_blue));
				ongoingStateView.setSelected(false);
				allStateView.setSelected(false);
				statusCode = "3";
				statusText = "招募完成";
			}
		});
		
		resetButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// resetSelection also clears statusText, so reset reports type 0 with a null code
				// and null text.
				resetSelection();
				dismiss();
				statusCode = null;
				listener.onFilterResult(0, statusCode, statusText);
			}
		});
		
		sureButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				// Confirm reports the current choice as type 1; the selection stays on the views,
				// so reopening the panel still shows it.
				listener.onFilterResult(1, statusCode, statusText);
			}
		});
	}
	
	/**
	 * 初始化弹出菜单内容
	 * */
	private void resetSelection(){
		// Returns every option to unselected gray, unlike the all option, which shows itself as
		// selected.
		statusCode = null;
		statusText = null;
		allStateView.setSelected(false);
		ongoingStateView.setSelected(false);
		completedStateView.setSelected(false);
		allStateView.setBackgroundDrawable(context.getResources().getDrawable(com.oblerio.yixin.common.R.drawable.bg_common_round_corner_btn_dark_gray2));
		completedStateView.setBackgroundDrawable(context.getResources().getDrawable(com.oblerio.yixin.common.R.drawable.bg_common_round_corner_btn_dark_gray2));
		ongoingStateView.setBackgroundDrawable(context.getResources().getDrawable(com.oblerio.yixin.common.R.drawable.bg_common_round_corner_btn_dark_gray2));
	}
	
	public interface FilterListener{
		/**
		 * type is 0 when reset was tapped and 1 when confirm was tapped.
		 */
		public void onFilterResult(int type, String statusCode, String statusText);
	}
	
    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        popupWindow.setOnDismissListener(listener);
    }
	
	public void show(View anchor){
		// The panel opens below the anchor, shifted down by 7 dp.
		popupWindow.showAsDropDown(anchor, 0, DensityUtils.dp2px(context, 7f));
		// Focus and outside touch are set after the window is shown, so update() is needed to
		// apply them to the window already on screen.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}
	
	public void dismiss(){
		popupWindow.dismiss();
	}
	
	public boolean isShowing(){
		return popupWindow.isShowing();
	}
}
