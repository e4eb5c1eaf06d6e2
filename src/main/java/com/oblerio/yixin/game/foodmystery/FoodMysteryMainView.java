/*
 * Runs a memory game on a 50-cell grid in which the player must tap a food that has not been
 * tapped in an earlier level. Each level shows every food tapped so far plus three random untapped
 * foods, scattered over random cells with the rest left blank. A correct tap plays a hook
 * animation, records a base and a speed reward score, and either builds the next level or reports
 * a pass. A wrong tap shakes the cell and reports game over. The grid is disabled while feedback
 * plays, and startNewGame must be called to build the first level.
 */
package com.oblerio.yixin.game.foodmystery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.game.AbsGameMainView;
import com.oblerio.yixin.game.GameSound;
import com.oblerio.yixin.game.GameUtil;
import com.oblerio.yixin.game.YugeGame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class FoodMysteryMainView extends AbsGameMainView{

	private View mRootView;

	private GridView mFoodGridView;

	private FoodAdapter mFoodAdapter;

	private Activity mActivity;

	/**
	 * Foods tapped so far, in tap order. checkIfRight and getNextLevelFoods both read it, and its
	 * size is the count reported to the listener.
	 */
	private List<Food> hasChosedFoodList = new ArrayList<Food>();

	/**
	 * 游戏等级(第多少关卡)
	 */
	private int levelSeqNo = 1;

	/**
	 * Set by toNextLevel when a level's grid is filled, so reaction time runs from the moment the
	 * level appears.
	 */
	private long startTimeInEachLevel;

	/**
	 * One entry per cleared level, holding {base score, reward score}; the three total getters sum
	 * from it.
	 */
	private List<int[]> allScore = new ArrayList<int[]>();

	private FoodMysteryGameStateListener mListener;

	public FoodMysteryMainView(Activity activity, AttributeSet attrs) {
		super(activity, attrs);
		initFoodMysteryMainView(activity);
	}

	private void initFoodMysteryMainView(Activity activity) {
		mActivity = activity;
		mRootView = activity.findViewById(R.id.root_view_food_mystery_main_view);
		mFoodGridView = (GridView) mRootView.findViewById(R.id.grid_view_food_mystery_main_view);
		mFoodAdapter = new FoodAdapter(mActivity);
		mFoodGridView.setAdapter(mFoodAdapter);
		mFoodGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// Taken before any check or animation, so the measured reaction time never
				// includes the feedback animation.
				final long clickTimeStamp = System.currentTimeMillis();
				final Food currentChosedFood = mFoodAdapter.getData().get(position);
				if (currentChosedFood == null) {//空食物不显示对号或者错号提示
					return;
				}
				//禁用GridView，点击一次，反应一次
				mFoodGridView.setEnabled(false);
				// A correct pick is scored and added to the chosen list only when the hook
				// animation ends, so a level is not cleared until its feedback has finished.
				if (checkIfRight(currentChosedFood)) {
					final long reactionTime = clickTimeStamp - startTimeInEachLevel;
					final DrawHookView rightTipsView = (DrawHookView) view.findViewById(R.id.grid_view_item_food_mystery_food_right_tips);
					rightTipsView.setVisibility(View.VISIBLE);
					rightTipsView.setAnimationListener(new DrawHookView.HookAnimationListener() {

						@Override
						public void onAnimationEnd() {
							//启用GridView
							mFoodGridView.setEnabled(true);
							// Scored before levelSeqNo is incremented, so it uses the level just
							// played. For example, level 1 answered after 1.5 s gives {600, 540}.
							int[] score = new int[]{getBaseScoreInEachLevel(), getRewardScoreInEachLevel(reactionTime)};
							allScore.add(score);
							hasChosedFoodList.add(currentChosedFood);
							levelSeqNo++;
							// levelSeqNo starts at 1 and rises once per correct pick, so it
							// reaches 49 after 48 correct picks and the game ends as passed
							// instead of building another level.
							if (levelSeqNo == 49) {
								mListener.onGamePass(hasChosedFoodList.size(), getAllScore(), getAllBaseScore(), getAllAwardScore());
							} else {
								mListener.onGameNextLevel(hasChosedFoodList.size(), getAllScore(), getAllBaseScore(), getAllAwardScore());
								toNextLevel();
							}
						}
					});
					rightTipsView.startDrawHookAnimation();
				} else {
					// A wrong pick is added before game over is reported, so the reported count
					// includes the final wrong tap.
					hasChosedFoodList.add(currentChosedFood);
					ImageView wrongTipsView = (ImageView) view.findViewById(R.id.grid_view_item_food_mystery_food_wrong_tips);
					wrongTipsView.setVisibility(View.VISIBLE);//显示错号提示
					wrongTipsView.setImageBitmap(getRightOrWrongTipsBitmapByResName(false));

					view.startAnimation(shakeAnimation(5, new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// Re-enables taps, then stops background sound before reporting game
							// over.
							mFoodGridView.setEnabled(true);
							if (mListener != null) {
								mSoundManager.stopBackground();
								mListener.onGameOver(hasChosedFoodList.size(), getAllScore(), getAllBaseScore(), getAllAwardScore());
							}
						}
					}));
				}
			}
		});
	}

	/**
	 * Compares foods by ordinal. A food is right only if it is not already in the chosen list, so
	 * on an empty list every food is right.
	 */
	private boolean checkIfRight(Food food) {
		for (Food chosedFood : hasChosedFoodList) {
			if (chosedFood.ordinal() == food.ordinal())
				return false;//如果被选过了，肯定错了
		}
		return true;
	}

	private Bitmap getRightOrWrongTipsBitmapByResName(boolean pRight) {
		Bitmap bitmap = null;
		String modelName = YugeGame.FOOD_MYSTERY.getModuleName();
		if (pRight) {
			bitmap = GameUtil.getBitmapFromResPath(modelName, "ic_food_mystery_right_tips.png");
		} else {
			bitmap = GameUtil.getBitmapFromResPath(modelName, "ic_food_mystery_chosed_wrong_tips.png");
		}
		return bitmap;
	}

	@Override
	protected void clearScreen() {
		// Empties the adapter's list in place and refreshes the grid so that every cell
		// disappears.
		mFoodAdapter.getData().clear();
		mFoodAdapter.notifyDataSetChanged();
	}

	@Override
	protected void loadSelfSounds() {
		// Loads the three result sounds, keyed by each enum constant's name.
		for (GameSound.FoodMystery fMystery : new GameSound.FoodMystery[]{GameSound.FoodMystery.RESULT_DOUBLE, GameSound.FoodMystery.RESULT_RIGHT, GameSound.FoodMystery.RESULT_WRONG}) {
			String filePath = GameUtil.getSoundFromResPath(YugeGame.FOOD_MYSTERY.getModuleName(), fMystery.getResName());
			mSoundManager.loadSound(fMystery.name(), filePath);
		}
	}

	private class FoodAdapter extends ListDataAdapter<Food> {

		public FoodAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				// Each cell's holder caches its three child views so recycled cells skip the
				// findViewById calls.
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.grid_view_item_food_mystery_main_view, null);
				viewHolder = new ViewHolder();
				viewHolder.foodImage = (ImageView) convertView.findViewById(R.id.grid_view_item_food_mystery_food_image);
				viewHolder.chosedfoodWrongTips = (ImageView) convertView.findViewById(R.id.grid_view_item_food_mystery_food_wrong_tips);
				viewHolder.chosedfoodRightTips = (DrawHookView) convertView.findViewById(R.id.grid_view_item_food_mystery_food_right_tips);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			//隐藏提示图标
			viewHolder.chosedfoodRightTips.setVisibility(View.INVISIBLE);
			viewHolder.chosedfoodWrongTips.setVisibility(View.INVISIBLE);
			// Sets the fade-in on every bind, so each redrawn cell, including recycled ones, fades
			// in again.
			convertView.setAnimation(alphaAnimation());
			if (getItem(position) != null)//解决食物不够，显示空格的情况
				viewHolder.foodImage.setImageBitmap(Food.getBitmapByResName(getItem(position)));
			else
				viewHolder.foodImage.setImageBitmap(null);
			return convertView;
		}

		public class ViewHolder {
			public DrawHookView chosedfoodRightTips;
			public ImageView chosedfoodWrongTips;
			public ImageView foodImage;
		}
	}

	/**
	 * 抖动动画
	 */
	private Animation shakeAnimation(int counts, Animation.AnimationListener listener) {
		// Moves the cell up to 10 px right and back. The CycleInterpolator repeats this `counts`
		// times within 600 ms, and the listener fires when it ends.
		Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
		translateAnimation.setInterpolator(new CycleInterpolator(counts));
		translateAnimation.setDuration(600);
		translateAnimation.setAnimationListener(listener);
		return translateAnimation;
	}

	/**
	 * 透明度变化动画
	 */
	private Animation alphaAnimation() {
		// Fades from 10% to full opacity over 500 ms. Fill-after keeps the cell opaque once it
		// ends.
		AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f); // 1.0表示完全不透明
		animation.setDuration(500);
		animation.setFillAfter(true);
		return animation;
	}
	
	/**
	 * Resets the level, scores and chosen foods before building the grid, so nothing carries over
	 * from a previous game.
	 */
	public void startNewGame() {
		this.levelSeqNo = 1;//等级设为1
		allScore.clear();//清空所有分数
		hasChosedFoodList.clear();//清空已选食物
		toNextLevel();
	}
	
	/**
	 * 获得真正要显示到屏幕上的所有食物List,包括空格
	 */
	private List<Food> getNextLevelFoods() {
		/*
		 * 为了方便处理，用一个临时数组来存储随机抽出的食物。
		 * 注意：临时存放的List，索引顺序，不是最后要填充在界面上的顺序。
		 */
		List<Food> temp = new ArrayList<Food>();
		// temp holds the chosen foods first, then the three new ones, and its order is matched to
		// random grid cells below.
		temp.addAll(hasChosedFoodList);
		// The candidate foods are all foods minus those already chosen.
		List<Food> _foodList = new ArrayList<Food>(Arrays.asList(Food.values()));
		_foodList.removeAll(hasChosedFoodList);
		/**
		 * 从剩余的食物里，随机挑选3种来显示
		 */
		int[] _randomIndexes = randomCommon(0, _foodList.size()-1, 3);
		// Scans _foodList in order and keeps the items whose index was drawn, so the new foods
		// enter temp in list order rather than in draw order.
		for (int i = 0; i < _foodList.size(); i++) {
			for (int j = 0; j < _randomIndexes.length; j++) {
				if (i == _randomIndexes[j]) {
					temp.add(_foodList.get(i));
				}
			}
		}
		
		List<Food> result = new ArrayList<Food>(50);
		/*
		 * 根据临时List的大小(已选+3)，即有多少个要填的界面位置，在0~49间随机一下(方便处理空格)
		 * 注意：最终填充到界面上的顺序
		 */
		int[] index = randomCommon(0, 49, temp.size());
		/*
		 * 遍历即将填充到界面上的空格，无论是不是空格，结果都存储到result中
		 */
		for (int i = 0; i < 50; i++) {
			//是否已选中食物
			boolean isChosed = false;
			//遍历已选中食物的索引
			for (int j = 0; j < index.length; j++) {
				// A cell whose number was drawn receives the matching food.
				if (index[j] == i) {
					result.add(temp.get(j));
					isChosed = true;
					break;
				}
			}
			// Cells no food was assigned to stay null, and getView and the click handler treat
			// null as a blank cell.
			if (!isChosed) {//结果集里加空格
				result.add(null);
			}
		}
		
		return result;
	}

	/**
	 * Go to next game level. 
	 * 注意：result每次都会变的,注意关卡间参数的重置
	 */
	private void toNextLevel() {
		// Replaces the grid contents with a fresh layout and restarts the reaction clock, so the
		// reward timing is per level.
		mFoodAdapter.getData().clear();
		mFoodAdapter.addAll(getNextLevelFoods());
		startTimeInEachLevel = System.currentTimeMillis();
	}


	/**
	 * 生成范围第min~max的个不重复的随机数
	 * @param min 最小范围值，包含此值
	 * @param max 最大范围值，包含此值
	 * @param n 随机数个数
	 */
	private int[] randomCommon(int min, int max, int n) {
		// Returns null when fewer than n distinct values fit in [min, max] or the range is
		// inverted.
		if (n > (max - min + 1) || max < min) {
			return null;
		}
		int[] result = new int[n];

		// When max - min + 1 == n, the result is min, min+1 … max in order, without sampling.
		if (max - min + 1 != n) {
			int count = 0;
			while (count < n) {
				// Draws from [min, max] and retries any value already taken, so the values are
				// distinct and appear in draw order.
				int num = (int) (Math.random() * (max - min + 1)) + min;
				boolean flag = true;
				for (int j = 0; j < count; j++) {
					if (num == result[j]) {
						flag = false;
						break;
					}
				}
				if (flag) {
					result[count] = num;
					count++;
				}
			}
		} else {
			for (int i = 0; i < n; i++) {
				result[i] = min + i;
			}
		}
		return result;
	}
	
	/**
	 * 获得动画集合
	 */
	private AnimationSet getAnimationController() {
		AnimationSet set = new AnimationSet(true);
		Random random = new Random();
		if (random.nextInt(2) == 1)
			set.addAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_left));
		else
			set.addAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_right));
		set.setInterpolator(new LinearInterpolator());
		return set;
	}

	/**
	 * 获取第levelSeqNo关卡的基础分
	 */
	private int getBaseScoreInEachLevel() {
		// Rises by 100 per level: level 1 gives 600 and level 48 gives 5300.
		return levelSeqNo * 100 + 500;
	}

	/**
	 * 根据反应时间计算分数，时间越长，分数越低
	 */
	private int getRewardScoreInEachLevel(long reactionTime) {
		int baseScore = getBaseScoreInEachLevel();
		int rewardScore = baseScore;

		// Each full second of reaction time cuts the reward by 10% of the base score, and the
		// result is truncated to int. For example, at level 3 (base 800), 4.2 s gives 0.6 × 800 =
		// 480, and anything over 10 s gives 0.
		if (reactionTime <= 1*1000) {
			rewardScore = baseScore;
		} else if (reactionTime <= 2*1000 && reactionTime > 1*1000) {
			rewardScore = (int) (baseScore * 0.9);
		} else if (reactionTime <= 3*1000 && reactionTime > 2*1000) {
			rewardScore = (int) (baseScore * 0.8);
		} else if (reactionTime <= 4*1000 && reactionTime > 3*1000) {
			rewardScore = (int) (baseScore * 0.7);
		} else if (reactionTime <= 5*1000 && reactionTime > 4*1000) {
			rewardScore = (int) (baseScore * 0.6);
		} else if (reactionTime <= 6*1000 && reactionTime > 5*1000) {
			rewardScore = (int) (baseScore * 0.5);
		} else if (reactionTime <= 7*1000 && reactionTime > 6*1000) {
			rewardScore = (int) (baseScore * 0.4);
		} else if (reactionTime <= 8*1000 && reactionTime > 7*1000) {
			rewardScore = (int) (baseScore * 0.3);
		} else if (reactionTime <= 9*1000 && reactionTime > 8*1000) {
			rewardScore = (int) (baseScore * 0.2);
		} else if (reactionTime <= 10*1000 && reactionTime > 9*1000) {
			rewardScore = (int) (baseScore * 0.1);
		} else {
			rewardScore = 0;
		}
		return rewardScore;
	}
	
	/**
	 * Sums both parts of every level's score. For example, {600,540} and {700,700} give 2540.
	 */
	private int getAllScore() {
		int result = 0;
		if (allScore != null && !allScore.isEmpty()) {
			for (int[] score : allScore) {
				result += score[0];
				result += score[1];
			}
		}
		Logger.logDebug("FoodMysteryMainView", "all Score = " + result);
		return result;
	}
	
	private int getAllBaseScore() {
		int result = 0;
		if (allScore != null && !allScore.isEmpty()) {
			for (int[] score : allScore) {
				result += score[0];
			}
		}
		return result;
	}
	
	private int getAllAwardScore() {
		int result = 0;
		if (allScore != null && !allScore.isEmpty()) {
			for (int[] score : allScore) {
				result += score[1];
			}
		}
		return result;
	}
	
	/**
	 * Each callback receives the same four values: the chosen count, the total score, the base
	 * total and the reward total.
	 */
	public interface FoodMysteryGameStateListener {
		void onGameNextLevel(int hasChosedCount, int allScore, int allBaseScore, int allAwardScore);
		void onGameOver(int hasChosedCount, int allScore, int allBaseScore, int allAwardScore);
		void onGamePass(int hasChosedCount, int allScore, int allBaseScore, int allAwardScore);
	}
	
	/**
	 * Returns the field itself, so callers see later changes and any change they make affects the
	 * game state.
	 */
	public List<Food> getHasChosedFoodList() {
		return hasChosedFoodList;
	}
	
	public void setFoodMysteryGameStateListener(FoodMysteryGameStateListener gameStateListener) {
		mListener = gameStateListener;
	}
}
