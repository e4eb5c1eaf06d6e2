/*
 * Lets the user pick one of three article categories by tapping text views found in the host
 * activity's layout, restyling the chosen tab and remembering its index. Each click listener calls
 * selectTab with a fixed index, and getSelected and setSelected read or drive that same state.
 */
package com.oblerio.yixin.yugenews.writearticle;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.oblerio.yixin.R;

/**
 * 发表文章 文章分类选择器
 * 
 */
public class CategorySelector
{
	private Activity activity;
	
	/**
	 * The array order science, major, essay must match the index meanings 0, 1 and 2 used by the
	 * click handlers and getSelected.
	 */
	private TextView[] tabs=null;
    private TextView majorTab;
	private TextView scienceTab;
	private TextView essayTab;
	
	/**
	 * No tab is restyled at construction, so the highlight only appears after a click or a
	 * setSelected call.
	 */
	private int selected=2;//分类选择 0:科技;1:专业;2:随笔

	public CategorySelector(Activity act){
		this.activity=act;
		initViews();
	}
	
	private View findView(int id){
		return this.activity.findViewById(id);
	}
	private void initViews() {
		essayTab=(TextView)findView(R.id.view_write_article_category_tv_essay);
        scienceTab=(TextView)findView(R.id.view_write_article_category_tv_science);
        majorTab=(TextView)findView(R.id.view_write_article_category_tv_major);
		
		tabs=new TextView[]{scienceTab, majorTab, essayTab};
		essayTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(2);
			}
		});
		scienceTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(0);
			}
		});
        majorTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
            }
        });
	}
	/**
	 * Gives tab i the pressed background with white text and every other tab the normal background
	 * with black text. An index outside 0..2 is still stored, and then no tab is highlighted.
	 */
	private void selectTab(int i){
		selected=i;
		for(int j=0;j<tabs.length;j++){
			if(j!=i){
				tabs[j].setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.ic_common_chose_normal));
				tabs[j].setTextColor(activity.getResources().getColor(R.color.common_black));
			}else{
				tabs[j].setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.ic_common_chose_press));
				tabs[j].setTextColor(activity.getResources().getColor(R.color.common_white));
			}
		}
	}
	public int getSelected() {
		return selected;
	}
	public void setSelected(int selected){
		selectTab(selected);
	}
}
