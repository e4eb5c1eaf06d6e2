/*
 * Lets the user mark an article as original (0) or reprinted (1). Choosing reprint shows a text
 * field for the reprint source, and choosing original hides it. Tab clicks and setSelectedTab both
 * go through selectTab, and getSourceInfo packs the current choice and the source text for
 * submission.
 */
package com.oblerio.yixin.yugenews.writearticle;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.oblerio.yixin.R;

/**
 * 发表文章 文章来源选择器，用于选择文章是原创还是转载，
 * 如果是转载则还需填入转载来源
 * 
 */
public class OriginalSelector
{
	private Activity activity;

    private TextView originalTab;
	private TextView reprintTab;
	private EditText sourceEdit;
	
	private TextView[] tabs=null;
	/**
	 * Starts at 1, but no tab styling or field visibility is updated until a click or a
	 * setSelectedTab call.
	 */
	private int selected=1;//转载选择 0:原创;1:转载

	public OriginalSelector(Activity act){
		this.activity=act;
		initViews();
	}
	
	private View findView(int id){
		return this.activity.findViewById(id);
	}
	private void initViews() {
        originalTab=(TextView)findView(R.id.view_write_article_original_tv_original);
        reprintTab=(TextView)findView(R.id.view_write_article_original_tv_reprint);
        sourceEdit=(EditText)findView(R.id.view_write_article_original_tv_reprint_source);
		
		tabs=new TextView[]{originalTab, reprintTab};
		originalTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passing the field's own current text back keeps it and moves the cursor to its
				// end if reprint is chosen.
				selectTab(0, sourceEdit.getText().toString());
			}
		});
		reprintTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(1, sourceEdit.getText().toString());
			}
		});
	}
	
	/**
	 * Highlights tab i and shows the source field only when i == 1. A non-empty input replaces the
	 * field's text and puts the cursor at its end, while an empty input leaves the existing text
	 * unchanged.
	 */
	private void selectTab(int i,String input){
		selected=i;
		for(int j=0;j<tabs.length;j++){
			if(j!=i){
				tabs[j].setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.ic_common_chose_normal));
				tabs[j].setTextColor(activity.getResources().getColor(R.color.common_black));
			}else{
				tabs[j].setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.ic_common_chose_press));
				tabs[j].setTextColor(activity.getResources().getColor(R.color.common_white));
			}
			if (i == 1) {
				sourceEdit.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(input)) {
                    sourceEdit.setText(input);
                    sourceEdit.setSelection(input.length());
                }
			}else{
				sourceEdit.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 获得转载信息
	 * 
	 * 返回的字符数组有两个元素。第一个是转载类型，用int表示，
	 * 0表示原创，1表示转载，不为null。
	 * 第二个是转载详细内容，一般用于详细说明转载来源
	 * 
	 * @return 转载信息字符串
	 */
	public String[] getSourceInfo() {
		String[] sourceInfo=new String[2];
		sourceInfo[0]=String.valueOf(selected);
		// Any non-zero value counts as reprint, so the field text is returned even when empty. For
		// original the second element is null, giving {"0", null}.
		if(selected!=0){
			sourceInfo[1]=sourceEdit.getText().toString();
		}else{
			sourceInfo[1]=null;
		}
		return sourceInfo;
	}
	/**
	 * 设置转载信息
	 * 
	 * @param selected 转载类型，目前该值为0或1，0表示原创文章，
	 * 1表示转载文章
	 * @param input 转载信息详细内容，一般用于记录转载来源
	 */
	public void setSelectedTab(int selected,String input){
		selectTab(selected, input);
	}

	public EditText getSourceEdit() {
		return sourceEdit;
	}
}
