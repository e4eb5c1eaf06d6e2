/*
 * Shows the current user's questionnaires for the public number passed in the "publicNumber"
 * extra. onCreate builds the title bar, the list and the decoration views, then loadQuestionnaires
 * fetches the list through BusinessLogic. handleQuestionnaires adds the result to the adapter's
 * data list and only then attaches the adapter and reveals the top and bottom lines. Each row's
 * button label depends on the user's stored health-club state name, which picks out one
 * questionnaire to fill. The other rows are for viewing, and a tap on any row's button opens its
 * URL in CustomWebViewActivity.
 */
package com.oblerio.yixin.pn;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.CustomWebViewActivity;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.model.PublicNumber;
import com.oblerio.yixin.core.persistence.CoreDataPref;
import com.oblerio.yixin.core.pn.model.HealthClubMyState;
import com.oblerio.yixin.core.pn.model.HealthClubQuestionnaire;

import java.util.ArrayList;
import java.util.List;

public class PublicNumberMyQuestionnaireActivity extends SlideAnimActivity {
  private QuestionnaireAdapter adapter;
  /**
   * Rebound in initListView to the list returned by adapter.getData(), so handleQuestionnaires
   * adds results to that same reference before it attaches the adapter.
   */
  private List<HealthClubQuestionnaire> questionnaires = new ArrayList<>();
  private LoadingDialog loadingDialog;
  private ListView listView;
  /**
   * The top line, white strip and bottom line are switched to VISIBLE only when a non-empty result
   * arrives.
   */
  private ImageView topLineView = null;
  private View topWhiteView;
  private ImageView bottomLineView = null;
  /**
   * Read once from the intent. When it is absent no request is made, and updateActionButton relies
   * on it because rows only exist after a successful load.
   */
  private PublicNumber publicNumber;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_public_number_my_questionnaire);
    loadingDialog = LoadingDialog.create(mActivity);
    // Cancelable, so the user can dismiss the spinner while the request is still pending.
    loadingDialog.setCancelable(true);
    initTitleBar();
    // Must run before any load result can arrive, since it creates the adapter and rebinds
    // questionnaires to the adapter's data.
    initListView();
    topLineView = (ImageView) findViewById(R.id.iv_top_line);
    topWhiteView = findViewById(R.id.view_top_white);
    bottomLineView = (ImageView) findViewById(R.id.iv_bottom_line);
    if (getIntent() != null) {
      publicNumber = (PublicNumber) getIntent().getSerializableExtra("publicNumber");
    }
      // Runs after every view lookup, because the success callback changes those views.
      loadQuestionnaires();
  }

  private void initTitleBar() {
    TitleBar titleBar = new TitleBar(this);
    String title = "我的调查问卷";
    titleBar.setTitle(title);
    titleBar.alignTitleLeft();
  }

  private void initListView() {
    listView = (ListView) findViewById(R.id.activity_health_club_my_questionnaire_list_view);
    adapter = new QuestionnaireAdapter(mActivity);
    questionnaires = adapter.getData();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  /**
   * Requests by the public number's account id. Without a public number, neither the dialog nor a
   * request happens.
   */
  private void loadQuestionnaires() {
    if (publicNumber != null) {
      loadingDialog.show();
      BusinessLogic.fetchHealthClubQuestionnaires(publicNumber.getBasicInfo().getAccountId(),new ResultCallback<List<HealthClubQuestionnaire>>() {
        @Override public void onSuccess(List<HealthClubQuestionnaire> result) {
          handleQuestionnaires(result);
        }

        @Override public void onFail(int code, String message) {
          loadingDialog.dismiss();
          // Falls back to a generic network-error text when the server sends no message.
          ToastUtils.showBottom(mActivity, TextUtils.isEmpty(message) ? "网络异常" : message);
        }
      });
    }
  }

  /**
   * 获取到问卷之后的处理
   */
  private void handleQuestionnaires(List<HealthClubQuestionnaire> qus) {
    // Dismissed first, so the spinner closes on every successful response, including an empty one.
    loadingDialog.dismiss();
    // A null or empty result leaves the list without an adapter and the decoration views as they
    // were.
    if (qus == null || qus.isEmpty()) {
      return;
    }
    topLineView.setVisibility(View.VISIBLE);
    topWhiteView.setVisibility(View.VISIBLE);
    bottomLineView.setVisibility(View.VISIBLE);
    questionnaires.addAll(qus);
    // The adapter is attached only here, so the list shows nothing until there is data.
    listView.setAdapter(adapter);
  }

  /**
   * 问卷的Adapter
   */
  private class QuestionnaireAdapter extends ListDataAdapter<HealthClubQuestionnaire> {

    public QuestionnaireAdapter(Context context) {
      super(context);
    }

    /**
     * Reuses the holder stored in a recycled row's tag, and inflates and tags a new row only when
     * none is offered.
     */
    @Override public View getView(int position, View convertView, ViewGroup parent) {
      QuestionnaireViewHolder viewHolder;
      if (convertView == null) {
        convertView = mInflater.inflate(R.layout.listview_item_health_club_my_questionnaire, parent, false);
        viewHolder = new QuestionnaireViewHolder(convertView);
        convertView.setTag(viewHolder);
      } else {
        viewHolder = (QuestionnaireViewHolder) convertView.getTag();
      }
      HealthClubQuestionnaire qustionnaire = (HealthClubQuestionnaire) getItem(position);
      viewHolder.bind(qustionnaire);
      return convertView;
    }

    /**
     * Picks the label. It reads the saved state name for this user and public number, finds the
     * first locally stored state with that name and takes its bound questionnaire id. Example:
     * saved name "A" with local states A→q1 and B→q2 gives q1, so the q1 row reads 填写 (fill) and
     * the others read 查看 (view). With no saved name, every row reads 查看.
     */
    private void updateActionButton(Button actionButton, HealthClubQuestionnaire questionnaire) {
      if (!TextUtils.isEmpty(CoreDataPref.getInstance(mActivity)
              .getHealthClubStateName(SessionStore.getAccountId(mActivity), publicNumber.getBasicInfo().getAccountId()))) {
        String stateName = CoreDataPref.getInstance(mActivity)
                .getHealthClubStateName(SessionStore.getAccountId(mActivity), publicNumber.getBasicInfo().getAccountId());
        List<HealthClubMyState> states  = BusinessLogic.getHealthClubMyStatesFromLocal(publicNumber.getBasicInfo().getAccountId());
        String questionId = null;
        // Stops at the first name match. If nothing matches, questionId stays null, and
        // equals(null) is false for every row, so no row gets 填写.
        for (int i = 0; i < states.size(); i++) {
          if (states.get(i).getName().equals(stateName)) {
            questionId = states.get(i).getBindQuestionnaireId();
            break;
          }
        }
        if (questionnaire.getId() != null && questionnaire.getId().equals(questionId)) {
          actionButton.setText("填写");
          actionButton.setBackgroundDrawable(
              mActivity.getResources().getDrawable(R.drawable.bg_health_club_fill_questionnaire));
        } else {
          actionButton.setText("查看");
          actionButton.setBackgroundDrawable(
              mActivity.getResources().getDrawable(R.drawable.bg_health_club_review_questionnaire));
        }
      } else {
        actionButton.setText("查看");
        actionButton.setBackgroundDrawable(
            mActivity.getResources().getDrawable(R.drawable.bg_health_club_fill_questionnaire));
      }
    }

    /**
     * Opens the URL in the in-app web view with an empty custom title and the title bar always
     * shown.
     */
    private void openWebPage(String url) {
      Intent intent = new Intent(mActivity, CustomWebViewActivity.class);
      intent.putExtra("webview_custom_title", "");
      intent.putExtra("webview_url", url);
      intent.putExtra("webview_is_show_titlebar_always", true);
      startActivity(intent);
    }

    class QuestionnaireViewHolder {

      private TextView nameView;
      private Button actionButton;

      public QuestionnaireViewHolder(View view) {
        nameView = (TextView) view.findViewById(R.id.tv_questionnaire_name);
        actionButton = (Button) view.findViewById(R.id.tv_review_or_fill_questionnaire);
      }

      public void bind(final HealthClubQuestionnaire questionnaire) {
        nameView.setText(questionnaire.getName());
        updateActionButton(actionButton, questionnaire);
        // The listener is replaced on every bind, so a recycled button opens the URL of the
        // questionnaire it now shows.
        actionButton.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            openWebPage(questionnaire.getUrl());
          }
        });
      }
    }
  }

}
