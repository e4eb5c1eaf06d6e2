/*
 * Shows the foods picked in a finished round in a vertical pager, ten per page, each page a grid,
 * with an indicator that follows the current page. initSelectedFoodData must be called before the
 * pager is shown. It stores the list, picks out the food to mark, splits the list into pages,
 * sizes the adapter and wires the indicator. When the list length differs from the number of Food
 * values minus 2, the last food counts as the wrong pick and is drawn with an extra overlay.
 */
package com.oblerio.yixin.game.foodmystery;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.component.ScreenIndicator;
import com.oblerio.yixin.common.component.verticalviewpager.DefaultTransformer;
import com.oblerio.yixin.common.component.verticalviewpager.VerticalViewPager;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.game.GameUtil;
import com.oblerio.yixin.game.YugeGame;

import java.util.List;

public class FoodMysteryGameResultShareSelectedPager {

	private int pagerCount;
	private SelectedFoodAdapter mAdapter;
	private List<Food> mAllSelectedFoods;
	private Activity mActivity;
	private VerticalViewPager mVerticalViewPager;
	private ScreenIndicator mScreenIndicator;
	private List<List<Food>> pagerList;
	/**
	 * Compared by reference in FoodAdapter; stays null when the list has exactly
	 * Food.values().length - 2 entries.
	 */
	private Food mTheWrongFood = null;
	private View mPagerRootView;

	public FoodMysteryGameResultShareSelectedPager(Activity activity, View rootView) {
		mActivity = activity;
		mPagerRootView = rootView.findViewById(R.id.view_game_food_mystery_game_result_share_selected_pager_root_view);
		mVerticalViewPager = (VerticalViewPager) rootView.findViewById(R.id.view_game_food_mystery_game_result_pager);
		mScreenIndicator = (ScreenIndicator) rootView.findViewById(R.id.view_game_food_mystery_game_result_indicator);
		mScreenIndicator.setPointDrawables(R.drawable.ic_food_mystery_pager_indrcator_pressed1,
				R.drawable.ic_food_mystery_pager_indrcator_normal);
	}

	
	public void initSelectedFoodData(List<Food> allSelectedFoods){
		mAllSelectedFoods = allSelectedFoods;
		// Example: with 12 Food values and 7 selected, 7 ≠ 10, so the seventh food gets the
		// overlay.
		if(mAllSelectedFoods.size() != (Food.values().length - 2)){
			mTheWrongFood = mAllSelectedFoods.get(mAllSelectedFoods.size() -1);
		}
		
		// This page size must stay equal to the 10 used by calPagerCount, or getCount and
		// pagerList would disagree.
		pagerList =  CommonUtils.partitionList(mAllSelectedFoods, 10); 
		calPagerCount();
		mAdapter = new SelectedFoodAdapter();
		mVerticalViewPager.setAdapter(mAdapter);
		mVerticalViewPager.setPageTransformer(false, new DefaultTransformer());
		mScreenIndicator.setPages(pagerCount, 0, null);
		mVerticalViewPager.setCurrentItem(0);
		mVerticalViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			//滚动状态改变触发
			public void onPageScrollStateChanged(int state) {
					
			}
			//滚动的时候改变触发
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
			}
			//完成滚动以后触发
			public void onPageSelected(int index) {
				mScreenIndicator.setCurrentPage(index);
			}
		});
	}
	
	private void calPagerCount() {
		// Ceiling of size/10 with at least one page: 0 or 10 items give 1 page, 23 give 3.
		if (mAllSelectedFoods.size() <= 10) {
			pagerCount = 1;
		} else {
			if (mAllSelectedFoods.size() % 10 == 0) {
				pagerCount = mAllSelectedFoods.size() / 10;
			} else {
				pagerCount = mAllSelectedFoods.size() / 10 + 1;
			}
		}
	}
	
	public void setVisibility(int visibility) {
		mPagerRootView.setVisibility(visibility);
	}
	
	class SelectedFoodAdapter extends PagerAdapter {
		
		@Override
		public int getCount() {
			return pagerCount;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		/**
		 * Builds a new grid and adapter for each page. The returned view is also the page key,
		 * which isViewFromObject checks by identity.
		 */
		public Object instantiateItem(ViewGroup conainer, int position) {
			View view = LayoutInflater.from(mActivity).inflate(R.layout.grid_view_food_mystery_result_share_pop_window_selected_food, conainer, false);
			GridView gridView = (GridView) view.findViewById(R.id.grid_view_food_mystery_result_share_pop_window);
			FoodAdapter foodAdapter = new FoodAdapter(mActivity);
			gridView.setAdapter(foodAdapter);
			foodAdapter.getData().clear();
			foodAdapter.addAll(pagerList.get(position));
			conainer.addView(view, 0);
			return view;
		}
		public void destroyItem(ViewGroup conainer, int position, Object object) {
			View view = (View) object;
			conainer.removeView(view);
		}
		
	}
	
	class FoodAdapter extends ListDataAdapter<Food> {
		public FoodAdapter(Context context) {
			super(context);
		}
		
		public View getView(int position, View view, ViewGroup parent) {
			// Inflates a fresh item on each call and ignores the recycled view.
			View foodItemView = LayoutInflater.from(mActivity).inflate(R.layout.grid_view_item_food_mystery_result_share_pop_window_selected_food, null);
			ImageView foodImage = (ImageView)foodItemView.findViewById(R.id.grid_view_item_food_mystery_result_share_pop_window_food_image);
			ImageView foodBg = (ImageView)foodItemView.findViewById(R.id.grid_view_item_food_mystery_result_share_pop_window_food_bg);
			foodImage.setImageBitmap(GameUtil.getBitmapFromResPath(YugeGame.FOOD_MYSTERY.getModuleName(), getItem(position).getmResName()));
			// Both branches set visibility and bitmap, so each item's overlay state is set
			// explicitly.
			if(getItem(position) == mTheWrongFood && mTheWrongFood != null){
				foodBg.setVisibility(View.VISIBLE);
				foodBg.setImageBitmap(GameUtil.getBitmapFromResPath(YugeGame.FOOD_MYSTERY.getModuleName(), "ic_food_mystery_pager_has_chosed_food.png"));
			}else{
				foodBg.setVisibility(View.INVISIBLE);
				foodBg.setImageBitmap(null);
			}
			return foodItemView;
		}
	}
}
