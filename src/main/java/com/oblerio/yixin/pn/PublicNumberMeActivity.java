/*
 * Shows a public account's "me" page for a health club: the user's current state, plus rows
 * leading to labels and questionnaires. onCreate reads the PublicNumber from the intent and starts
 * three independent requests keyed by its account id: the current state, the list of states, and
 * the questionnaires, which are kept in a field. The current state is shown from a local cache
 * first and then from the network. Tapping the state row reads selectable states from local
 * storage and shows them in a list dialog. Choosing one sends an update; on success the row is
 * redrawn and the questionnaire bound to that state may open, directly or through a one-time guide
 * page.
 */
package com.oblerio.yixin.pn;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.CustomWebViewActivity;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.model.PublicNumber;
import com.oblerio.yixin.core.persistence.CoreDataPref;
import com.oblerio.yixin.core.pn.model.HealthClubMyState;
import com.oblerio.yixin.core.pn.model.HealthClubQuestionnaire;

import java.util.List;

import org.json.JSONObject;

/**
 * 公众号“我的”页面
 */
public class PublicNumberMeActivity extends SlideAnimActivity implements
		View.OnClickListener {

	private TextView stateText;
	private ImageView stateIcon;

	private LinearLayout healthClubStateLayout;
	private LinearLayout myLabelLayout;
	private LinearLayout questionnaireLayout;

	/** 公众号对象 */
	private PublicNumber publicNumber;
	/**
	 * Set only when a non-empty questionnaire list arrives; while it is null,
	 * openBoundQuestionnaire opens nothing.
	 */
	private List<HealthClubQuestionnaire> questionnaires;
	
	/**打开加载页面*/
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_number_me);
		
		// Created before any request, so updateState can show and dismiss it from its callbacks.
		loadingDialog = LoadingDialog.create(mActivity);
		loadingDialog.setCancelable(true);
		initTitleBar();

		if (getIntent() != null) {
			publicNumber = (PublicNumber) getIntent().getSerializableExtra(
					"publicNumber");
		}

		stateText = (TextView) findViewById(R.id.tv_healthclub_state);
		stateIcon = (ImageView) findViewById(R.id.iv_hospital_state);
		healthClubStateLayout = (LinearLayout) findViewById(R.id.ll_healthclub_state);
		myLabelLayout = (LinearLayout) findViewById(R.id.ll_my_label);
		questionnaireLayout = (LinearLayout) findViewById(R.id.ll_my_questionnaire);

		healthClubStateLayout.setOnClickListener(this);
		myLabelLayout.setOnClickListener(this);
		questionnaireLayout.setOnClickListener(this);

		// The three requests run independently, and their callbacks may complete in any order.
		loadHealthClubState();
		loadStates();
		loadQuestionnaires();
	}

	private void loadHealthClubState() {
		if (publicNumber != null) {
			// 读取本地缓存
            String healthClubStateName = CoreDataPref.getInstance(mActivity).getHealthClubStateName(SessionStore.getAccountId(mActivity), publicNumber.getBasicInfo().getAccountId());
            // The cached name is keyed by both the user's account id and the public account's id.
            // It is shown at once and is later replaced by the network result; an empty cache
            // shows "未选择".
            showHealthClubState(healthClubStateName);
            // 从网络获取
            BusinessLogic.fetchHealthClubMyState(publicNumber.getBasicInfo().getAccountId(), new ResultCallback() {

                @Override
                public void onSuccess(Object result) {
                    HealthClubMyState myState = (HealthClubMyState) result;
                    onStateLoaded(myState);
                }

                public void onStateLoaded(HealthClubMyState myState) {
                    // A null state or one with an empty name gives the same text and icon as
                    // showHealthClubState gives for an empty name.
                    if (myState == null || TextUtils.isEmpty(myState.getName())) {
                        stateText.setText("未选择");
                        stateIcon
                                .setBackgroundResource(R.drawable.icon_healthclub_state_no_chose);
                    } else {
                        showHealthClubState(myState.getName());
                    }
                }

                @Override
                public void onFail(int code, String msg) {
                    // On failure the cached display stays; the toast shows the server message, or
                    // "网络异常" when the message is empty.
                    ToastUtils.showBottom(mActivity, TextUtils.isEmpty(msg)?"网络异常":msg);
                }
            });
			
		}
	}

	/**
	 * The text is the state name, or "未选择" when the name is empty. The icon is chosen by exact
	 * match against three fixed names. For example, "院中" gets the in-hospital icon, while any
	 * other non-empty name keeps its text but gets the not-chosen icon.
	 */
	private void showHealthClubState(String stateName) {
		if (TextUtils.isEmpty(stateName)) {
			stateText.setText("未选择");
		} else {
			stateText.setText(stateName);
		}
		if (TextUtils.isEmpty(stateName)) {
			stateIcon
					.setBackgroundResource(R.drawable.icon_healthclub_state_no_chose);
		} else if (stateName.equals("院前")) {
			stateIcon
					.setBackgroundResource(R.drawable.icon_healthclub_state_prehospital);
		} else if (stateName.equals("院中")) {
			stateIcon
					.setBackgroundResource(R.drawable.icon_healthclub_state_inhospital);
		} else if (stateName.equals("院后")) {
			stateIcon
					.setBackgroundResource(R.drawable.icon_healthclub_state_afterhospital);
		} else {
			stateIcon
					.setBackgroundResource(R.drawable.icon_healthclub_state_no_chose);
		}
	}

	private void loadStates() {
		if (publicNumber != null) {
			BusinessLogic.fetchHealthClubMyStates(publicNumber.getBasicInfo()
					.getAccountId(), new ResultCallback() {

				@Override
				public void onSuccess(Object result) {
					List<HealthClubMyState> states = (List<HealthClubMyState>) result;
					onStatesLoaded(states);
				}

				public void onStatesLoaded(List<HealthClubMyState> states) {
				}

				@Override
				public void onFail(int code, String msg) {

				}
			});
		}
	}

	private void loadQuestionnaires() {
		if (publicNumber != null) {
			BusinessLogic.fetchHealthClubQuestionnaires(publicNumber
					.getBasicInfo().getAccountId(),
					new ResultCallback() {

						@Override
						public void onSuccess(Object result) {
							List<HealthClubQuestionnaire> questionnaires = (List<HealthClubQuestionnaire>) result;
							onQuestionnairesLoaded(questionnaires);
						}

						public void onQuestionnairesLoaded(
								List<HealthClubQuestionnaire> questionnaires) {
							// A null or empty result leaves the field as it was.
							if (questionnaires != null && !questionnaires.isEmpty()) {
								PublicNumberMeActivity.this.questionnaires = questionnaires;
							}
						}

						@Override
						public void onFail(int code, String msg) {

						}
					});
		}
	}

	private void showStateChoices(final List<HealthClubMyState> states) {
		// With no states to offer, the page shows a toast and opens no dialog.
		if (states == null || states.isEmpty()) {
			ToastUtils.showBottom(mActivity, "暂时无法修改状态");
			return;
		}
		StateChoiceAdapter adapter = new StateChoiceAdapter(mActivity, states);
		CustomAlertDialog.showListDialog(mActivity, R.string.tips_chose,
				adapter, R.string.cancel, new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long id) {
						// The position indexes states directly because the adapter was built from
						// this same list in the same order.
						final HealthClubMyState myState = states.get(position);
						updateState(myState);
						// The update runs asynchronously; the dialog closes without waiting for
						// it.
						CustomAlertDialog.dismissAll();
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				}, true);
	}

	private void updateState(final HealthClubMyState myState) {
		if (publicNumber != null) {
			// Both callback paths dismiss this dialog, so it is never left showing after the
			// request ends.
			loadingDialog.show();
			BusinessLogic.updateHealthClubMyState(publicNumber.getBasicInfo()
					.getAccountId(), myState, new ResultCallback() {

				@Override
				public void onSuccess(Object result) {
					JSONObject jsonObject = (JSONObject) result;
					onStateUpdated(jsonObject);
				}

				public void onStateUpdated(JSONObject jsonObject) {
					loadingDialog.dismiss();
					ToastUtils.showBottom(mActivity,
							"状态修改成功");

					// The row is redrawn from the chosen state's name instead of being fetched
					// again.
					showHealthClubState(myState.getName());
					
					// 同时调用打开绑定的问卷,先判断是否是第一次打开问卷
					openBoundQuestionnaire(myState);

				}

				@Override
				public void onFail(int code, String msg) {
					loadingDialog.dismiss();
					ToastUtils.showBottom(mActivity,
							"状态修改失败");
				}
			});
		}
	}
	
	/**
	 * Searches the cached questionnaires in order for an id equal to the state's bound
	 * questionnaire id, and the break stops at the first match. A per-user flag decides the route:
	 * the first time the guide page opens, and after that the web page opens directly. If there is
	 * no match, or no questionnaires were loaded, nothing opens.
	 */
	private void openBoundQuestionnaire(HealthClubMyState myState) {
		if (questionnaires != null) {
			for (int i = 0; i < questionnaires.size(); i++) {
				// 根据ID去找绑定的问卷
				if (myState.getBindQuestionnaireId().equals(questionnaires.get(i).getId())) {
					// 判断是否是第一次打开问卷
					if (CoreDataPref.getInstance(mActivity).hasHealthClubQuestionnaireGuide(SessionStore.getAccountId(mActivity))) {
						openWebPage(questionnaires.get(i).getUrl());
					} else {
						openFillQuestionnaireGuide(questionnaires.get(i).getUrl());
						// The flag is set right after the guide starts, so the next bound
						// questionnaire for this user goes straight to the web page.
						CoreDataPref.getInstance(mActivity).setHealthClubQuestionnaireGuide(SessionStore.getAccountId(mActivity));
					}
					break;
				}
			}
		}
	}
	
	private void openWebPage(String url) {
        Intent intent = new Intent(mActivity, CustomWebViewActivity.class);
        // An empty custom title is passed, and the title bar is asked to stay visible.
        intent.putExtra("webview_custom_title", "");
        intent.putExtra("webview_url", url);
        intent.putExtra("webview_is_show_titlebar_always", true);
        startActivity(intent);
    }
	
	private void openFillQuestionnaireGuide(String url) {
		Intent intent = new Intent(
				mActivity,
				PublicNumberFirstFillQuestionnaireGuideActivity.class);
		// The guide page receives the questionnaire URL under "questionnaireUrl".
		intent.putExtra("questionnaireUrl", url);
		startActivity(intent);
    }

	private void initTitleBar() {
		TitleBar titleBar = new TitleBar(this);
		// Both colours are opaque ARGB values: a light grey background and a dark grey title.
		titleBar.setBackgroundColor(0xFFF9F9F9);
		titleBar.setTitleColor(0xFF3C3C3C);
		titleBar
				.setLeftIcon(R.drawable.ic_public_number_pattern_back_btn);
		titleBar.setTitle("我的");
		titleBar.alignTitleLeft();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.ll_healthclub_state:
            // The dialog's states come synchronously from local storage, not from the loadStates
            // request.
            List<HealthClubMyState> states = BusinessLogic.getHealthClubMyStatesFromLocal(publicNumber.getBasicInfo().getAccountId());
			showStateChoices(states);
			break;
		case R.id.ll_my_label:
			Intent labelIntent = new Intent(mActivity,
					PublicNumberMyLabelActivity.class);
			// The target pages read the PublicNumber back under the same "publicNumber" key.
			labelIntent.putExtra("publicNumber", publicNumber);
			startActivity(labelIntent);
			break;
		case R.id.ll_my_questionnaire:
			Intent intent = new Intent(mActivity,
					PublicNumberMyQuestionnaireActivity.class);
			intent.putExtra("publicNumber", publicNumber);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Offers one row per state. Each call inflates a new row without reusing convertView. The row
	 * whose name equals the text in stateText is highlighted, so when "未选择" is shown no row
	 * matches unless a state has that name.
	 */
	private class StateChoiceAdapter extends BaseAdapter {

		protected LayoutInflater inflater;

		private List<HealthClubMyState> states = null;

		public StateChoiceAdapter(Context context, List<HealthClubMyState> states) {
            this.states = states;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// states is non-null and non-empty here, because showStateChoices checks that before
			// building the adapter.
			return states.size();
		}

		@Override
		public Object getItem(int position) {
			return getState(position);
		}

		@Override
		public long getItemId(int position) {
			// The item id is simply the position.
			return position;
		}
		
		public HealthClubMyState getState(int position) {
			return states.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 自定义布局
			final View listitemView = inflater.inflate(
					R.layout.list_item_dialogcontent_single_choice, null);
			final TextView item = (TextView)listitemView.findViewById(R.id.tv_single_item);
			// 显示当前选中的状态
			if (getState(position).getName().equals(stateText.getText().toString())) {
				item.setBackgroundColor(mActivity.getResources().getColor(R.color.bg_common_list_item_selected_gray));
			}
			item.setText(getState(position).getName());
			return listitemView;
		}

	}
}
