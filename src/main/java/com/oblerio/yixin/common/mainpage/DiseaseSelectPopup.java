/*
 * Shows a drop-down for picking a disease tag across up to three nested levels, fetching each
 * level's tags from the parent chosen one level up. The chosen ids and names per level live in two
 * three-slot arrays. refreshLevels rebuilds the row of level headers and the side indicator from
 * those arrays, and the number of header rows is read back as the current level. Tapping a list
 * item stores the choice and loads the next level. Tapping a header reopens that level. The sure
 * and reset buttons report the result through DiseaseSelectListener.
 */
package com.oblerio.yixin.common.mainpage;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CirleLineIndicator;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.model.DiseaseTag;

import java.util.List;

public class DiseaseSelectPopup {

    private Context context ;

    private LoadingDialog loadingHelper  ;

    private PopupWindow popupWindow ;     // 选择疾病的下拉框

    private LinearLayout topContainer ;
    /**
     * Rebuilt by every refreshLevels call; its child count is the number of level rows shown,
     * which the item click and the adapter read as the current level (1 to 3).
     */
    private LinearLayout levelContainer ;

    private TextView tipsView ;

    private TextView resetButton ;
    private TextView sureButton ;
    /**
     * Only created when more than one level is shown; the third-level item click calls setFinish
     * on it right after refreshLevels(3) has made a new one.
     */
    CirleLineIndicator indicator ;
    private ListView listView ;

    private DiseaseAdapter adapter ;

    /**
     * Slot i holds the chosen id for level i+1, with the matching name in selectedNames. Slots
     * fill from index 0 upward, and the first null ends the chain for the sure button.
     */
    private String[] selectedIds = new String[3];
    private String[] selectedNames = new String[3];

    private DiseaseTag selectedTag ;

    private DiseaseSelectListener listener ;

    int levelTopMargin;
    int levelLeftMargin ;
    int lineWidth;
    int levelSpacing;



    public DiseaseSelectPopup(Context context){
        this.context = context ;
        loadingHelper = LoadingDialog.create(context) ;
        loadingHelper.setCancelable(true);

        levelTopMargin = DensityUtils.dp2px(this.context,16);
        levelLeftMargin = DensityUtils.dp2px(this.context , 12);
        lineWidth = DensityUtils.dp2px(this.context,6);
        levelSpacing = DensityUtils.dp2px(this.context,24);

        View view = LayoutInflater.from(context).inflate(R.layout.view_disease_spinner,null) ;
        topContainer = (LinearLayout)view.findViewById(R.id.disease_spinner_top_container) ;
        tipsView = (TextView)view.findViewById(R.id.disease_select_tips) ;
        popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                context.getResources().getDimensionPixelSize(com.oblerio.yixin.common.R.dimen.common_popup_menu_width_larger));
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        resetButton = (TextView)view.findViewById(R.id.tv_reset_btn) ;
        sureButton = (TextView)view.findViewById(R.id.tv_sure_btn) ;
        listView = (ListView)view.findViewById(R.id.disease_spinner_detail_list) ;
        adapter = new DiseaseAdapter(this.context) ;
        listView.setAdapter(adapter);

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the choice and reloads the top level before closing, then reports action
                // 0 with null fields. setListener must have been called first, since listener is
                // used without a check.
                reset();
                dismiss();
                listener.onSelect(0 , null , null , null );
            }
        });
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Walks the slots until the first null, keeping a count and the last id. For
                // example, {"7","12",null} gives level 2, id "12" and name selectedNames[1].
                String selectedID = null ;
                int level = 0 ;
                for(String id : selectedIds){
                    if(id==null){
                        break ;
                    }
                    level = level+1 ;
                    selectedID = id ;
                }
                // With nothing chosen the popup still closes, but the listener is not called.
                if(selectedID!=null) {
                    listener.onSelect(1, String.valueOf(level), selectedID, selectedNames[level - 1]);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DiseaseSelectPopup.this.selectedTag = adapter.getData().get(position);
                String selectedID = "" + DiseaseSelectPopup.this.selectedTag.getId() ;
                int selectedLevel = levelContainer.getChildCount() ;
                // The number of rows shown equals the level being chosen, so with two rows this
                // writes slot 1.
                DiseaseSelectPopup.this.selectedIds[selectedLevel - 1] = selectedID ;
                DiseaseSelectPopup.this.selectedNames[selectedLevel - 1] = DiseaseSelectPopup.this.selectedTag.getName() ;

                if(selectedLevel<3){ // 还需要再添加一行、再拿数据
                    refreshLevels(selectedLevel + 1 );
                    loadDiseases(selectedID);
                }else{
                    // On the last level no new data is loaded. The rows are rebuilt to show the
                    // new name, the list is redrawn so the check mark moves to the tapped item,
                    // and the indicator is marked finished.
                    refreshLevels(3) ;
                    adapter.notifyDataSetChanged();
                    indicator.setFinish(true);
                }
              }
        });

        // selectedIds[0] is still null here, so the top-level tags are fetched.
        loadDiseases(selectedIds[0]); // prepare level 1

        refreshLevels(1) ; // 初始化界面

    }

    /**
     * 重置
     */
    private void reset() {
        // Fresh arrays drop every id and name at once. The rows go back to one, and the top level
        // is fetched with a null parent.
        selectedIds = new String[3] ;
        selectedNames = new String[3] ;
        selectedTag = null ;
        refreshLevels(1);   // 一级
        loadDiseases(null) ;
    }

    public void refreshLevels(int levelCount) {  // 总数，级别

        // Everything in topContainer is discarded and rebuilt, so the row texts follow the current
        // selectedNames.
        topContainer.removeAllViews();
        topContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (levelCount > 1) {
            indicator = new CirleLineIndicator(context);
            indicator.setDistance(levelSpacing);
            indicator.setLevel(levelCount);
            // 指示线高度：每级一个点，级与级之间加间距
            int lineHeight = 0 ;
            // The height is levelCount dots plus levelCount-1 gaps of levelSpacing+lineWidth. With
            // 6 dp dots and 24 dp spacing, two levels give 6+30+6 = 42 dp and three levels give 78
            // dp.
            for (int i = 0 ; i < levelCount ; i++) {
                lineHeight += lineWidth ;
                if (i != levelCount - 1) {
                    lineHeight = lineHeight + levelSpacing + lineWidth ;
                }
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(lineWidth, lineHeight);
            lp.leftMargin = levelLeftMargin ;
            lp.topMargin = levelTopMargin ;
            topContainer.addView(indicator, lp);
        }
        levelContainer = new LinearLayout(context) ;
        levelContainer.setOrientation(LinearLayout.VERTICAL);
        levelContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        for(int i = 0 ; i<levelCount ; i++){
             RelativeLayout item = createLevelItem(i) ;
             LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT , ViewGroup.LayoutParams.WRAP_CONTENT) ;
             // The first row sits two thirds of levelTopMargin down (16 dp gives about 10 dp), the
             // last row 0.45 of levelSpacing and a middle row 0.33. A single row takes the first
             // branch.
             if(i==0){
                 param.topMargin = levelTopMargin * 2  / 3 ;
             }else if(i==levelCount-1){
                 param.topMargin = (int)(0.45f * levelSpacing) ;
             }else{
                 param.topMargin = (int)(0.33f * levelSpacing) ;
             }
            param.leftMargin = levelLeftMargin ;
            param.rightMargin = levelLeftMargin ;
             item.setLayoutParams(param);
             levelContainer.addView(item);
        }
        topContainer.addView(levelContainer) ;
        String[] tips = new String[]{"选择病种","选择系统/部位","选择疾病"} ;
        // levelCount must be 1 to 3, since it indexes this three-entry array.
        tipsView.setText(tips[levelCount-1]); // 当前类型
    }



    /**
     * Builds the header row for level index 0 to 2. It shows the chosen name in black, or the
     * placeholder prompt in blue when that slot is empty, with a right arrow aligned to the far
     * edge.
     */
    private RelativeLayout createLevelItem(final int level){
        RelativeLayout composed = new RelativeLayout(context) ;
        composed.setGravity(Gravity.CENTER_VERTICAL);
        TextView tv = new TextView(context);

        if(selectedNames[level]==null){
           tv.setText("请选择") ;
           tv.setTextColor(context.getResources().getColor(R.color.yuge_blue));
        }else{
           tv.setText(selectedNames[level]);
           tv.setTextColor(context.getResources().getColor(com.oblerio.yixin.common.R.color.common_black));
        }

        composed.addView(tv , new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
        ImageView image = new ImageView(context) ;
        RelativeLayout.LayoutParams imageLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        imageLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT) ;
        imageLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL) ;
        image.setBackgroundResource(R.drawable.ic_common_right_arrow);
        composed.addView(image , imageLayoutParam);
        composed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking a row reopens that level: its slot and all deeper slots are cleared,
                // rows are cut back to level+1, and the list reloads the children of the previous
                // level's id, or the top level when level is 0. For example, clicking the second
                // row clears slots 1 and 2, shows two rows and loads the children of
                // selectedIds[0].
                for(int i = level ; i<3 ; i++){
                    DiseaseSelectPopup.this.selectedIds[i] = null ;
                    DiseaseSelectPopup.this.selectedNames[i] = null ;
                }

                refreshLevels(level+1);
                if(level==0) {
                    loadDiseases(null);
                }else{
                    loadDiseases(DiseaseSelectPopup.this.selectedIds[level - 1]); // 父级id
                }
            }
        });

        return composed ;
    }

    public void setListener(DiseaseSelectListener listener) {
        this.listener = listener;
    }

    public interface DiseaseSelectListener{
        /**
         * action is 1 for a confirmed choice, with level as a decimal string and the id and name
         * of the deepest chosen level. action is 0 after reset, with the other arguments null.
         */
        public void onSelect(int action , String level , String id , String name) ;
    }



    /**
     * Shows the loading dialog and fetches the tags under a parent id, with null meaning the top
     * level. Success replaces the whole list. Failure only hides the dialog, so the previous list
     * stays in place.
     */
    private void loadDiseases(String id){
        loadingHelper.show();
        BusinessLogic.fetchDiseaseTags(id, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // The callback result is cast unchecked to a list of DiseaseTag.
                showDiseases((List<DiseaseTag>)result);
            }

            @Override
            public void onFail(int what, String msg) {
                loadingHelper.dismiss();
            }

            public void showDiseases(List<DiseaseTag> diseaseTagList){
                loadingHelper.dismiss();
                adapter.clear();
                adapter.addAll(diseaseTagList);
            }
        });

    }


    public void setOnDismissListener(PopupWindow.OnDismissListener listener){
        popupWindow.setOnDismissListener(listener);
    }

    public void show(View anchor){
        // Drops the popup 7 dp below the anchor. Focus and outside touch are set after showing, so
        // update() is needed to apply them to the window already on screen.
        popupWindow.showAsDropDown(anchor , 0 , DensityUtils.dp2px(context, 7));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    public void dismiss(){
        popupWindow.dismiss();
    }
    public boolean isShowing(){
        return popupWindow.isShowing() ;
    }

    /**
     * Row views read the popup's levelContainer and selectedIds, so the highlight depends on the
     * level shown at the time of drawing.
     */
    private class DiseaseAdapter extends ListDataAdapter<DiseaseTag>{

        public DiseaseAdapter(Context context) {
            super(context);
            mInflater = LayoutInflater.from(context) ;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; convertView is not reused.
            View view = mInflater.inflate(R.layout.listview_item_trial_spinner_disease, null) ;
            TextView diseaseName = (TextView)view.findViewById(R.id.tv_city_name) ;
            diseaseName.setText(getItem(position).getName());
            ImageView diseaseSelected = (ImageView)view.findViewById(R.id.iv_selected_icon) ;

            // The current level index is the row count minus one, floored at 0. Only the item
            // whose id equals the id chosen at that level gets the blue text and check icon. So
            // right after a level-1 pick, the level-2 children show no highlight until one is
            // chosen.
            int currentLevel = levelContainer.getChildCount() -1 < 0 ? 0 : levelContainer.getChildCount() -1 ;

            if(selectedIds[currentLevel]!=null && selectedIds[currentLevel].equals(String.valueOf(getItem(position).getId()))){
                diseaseName.setEnabled(true);
                diseaseName.setTextColor(mContext.getResources().getColor(R.color.common_yuge_blue));
                diseaseSelected.setVisibility(View.VISIBLE);
            }else{
                diseaseName.setEnabled(false);
                diseaseName.setTextColor(mContext.getResources().getColor(com.oblerio.yixin.common.R.color.common_dialog_single_choice_content));
                diseaseSelected.setVisibility(View.INVISIBLE);
            }
            return view ;
        }
    }


}
