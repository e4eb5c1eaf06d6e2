/*
 * Shows a breadcrumb trail of path segments as a row of TextViews and reports clicks on them along
 * with the full joined path. The first segment is the default path when one is set, otherwise the
 * first shown path, and it sits in outsideLayout. Later segments go into navLayout, inside a
 * HorizontalScrollView that appendPath inserts into outsideLayout just right of that first
 * segment. Each new item is added at index 0 and offset by leftMargin after the previous newest
 * one, and NavItemTag links neighbouring items so getPathOf, popTo, removeItem and hideItem can
 * walk the chain. setDefaultPath must be called before the first showPath to take effect, and
 * reset clears every item and hides the bar.
 */
package com.oblerio.yixin.core.component;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblerio.yixin.core.R;

public class FileNavigationBar implements View.OnClickListener {

	private View rootView;
	private ViewGroup navLayout;
	/**
	 * Not attached to outsideLayout while navLayout is empty: reset and removeItem detach it, and
	 * appendPath attaches it again when a second segment arrives.
	 */
	private HorizontalScrollView scrollView;
	/**
	 * Holds the root item and, once deeper segments exist, the scroll view at index 0, so its last
	 * child is the root item whenever it is non-empty.
	 */
	private ViewGroup outsideLayout;
	private Activity activity;
	private View hostView;
	/**
	 * Pixel gap between items, read from a dimension resource; popTo also subtracts it to recover
	 * an item's right edge.
	 */
	private int itemMarginLeft = 0;
	private OnNavItemClickListener listener;
	private String defaultPath;

	public interface OnNavItemClickListener {
		void onNavItemClick(View childView, String path);
	}

	/**
	 * Stored as each item's view tag: parentView is the previous segment (null for the root) and
	 * childView the next one, forming a doubly linked chain.
	 */
	class NavItemTag {
		TextView parentView;
		TextView childView;
	}

	/**
	 * Searches hostView when one was given, otherwise the activity, so the bar's views can come
	 * from a separate view hierarchy.
	 */
	private View findView(int id) {
		if (hostView != null) {
			return hostView.findViewById(id);
		} else {
			return activity.findViewById(id);
		}
	}

	public FileNavigationBar(Activity activity, View hostView,
			OnNavItemClickListener listener) {
		this.activity = activity;
		this.hostView = hostView;
		this.listener = listener;
		itemMarginLeft = activity.getResources().getDimensionPixelSize(
				R.dimen.file_navigation_item_marginLeft);
		// initViews ends in reset, so a new bar starts with no items and stays hidden until
		// showPath.
		initViews();
	}

	public void setDefaultPath(String path) {
		this.defaultPath = path;
	}

	private void initViews() {
		rootView = findView(R.id.file_navigation_root);
		navLayout = (ViewGroup) findView(R.id.file_navigation_layout);
		scrollView = (HorizontalScrollView) findView(R.id.file_navigation_scroll_view);
		outsideLayout = (ViewGroup) findView(R.id.file_navigation_outside_layout);
		reset();
	}

	/**
	 * Child 0 of navLayout is the newest item, so the target is its right edge minus the viewport
	 * width; e.g. leftMargin 270, width 90 and viewport 300 give 60. The 200 ms animation runs
	 * only when the current offset differs.
	 */
	private void scrollToEnd() {
		if (navLayout.getChildCount() > 0) {
			View view = navLayout.getChildAt(0);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view
					.getLayoutParams();
			int scrollX = view.getMeasuredWidth() + params.leftMargin
					- scrollView.getWidth();
			if (scrollX != scrollView.getScrollX()) {
				ValueAnimator animator = new ValueAnimator();
				animator.setDuration(200);
				animator.setIntValues(scrollView.getScrollX(), scrollX);
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(ValueAnimator animator) {
						int scrollX = (Integer) animator.getAnimatedValue();
						scrollView.scrollTo(scrollX, 0);
					}
				});
				animator.start();
			}
		}
	}

	/**
	 * With deeper segments, pops to the parent of the newest item, which removes that item; with
	 * only the root left, popTo resets the whole bar; an empty bar is left alone.
	 */
	public void navigateUp() {
		if (this.navLayout.getChildCount() > 0) {
			popTo(((NavItemTag) this.navLayout.getChildAt(0).getTag()).parentView);
		} else if (this.outsideLayout.getChildCount() > 0) {
			popTo(this.outsideLayout.getChildAt(0));
		}
	}

	/**
	 * True for the root item, the last child of outsideLayout, and also when outsideLayout is
	 * empty, so popTo then resets.
	 */
	public boolean isLastItem(View view) {
		boolean isLast = false;
		if (this.outsideLayout.getChildCount() > 0) {
			View lastView = this.outsideLayout.getChildAt(this.outsideLayout
					.getChildCount() - 1);
			if (lastView.equals(view)) {
				isLast = true;
			}
		} else {
			isLast = true;
		}
		return isLast;
	}

	public void reset() {
		this.outsideLayout.removeAllViews();
		this.navLayout.removeAllViews();
		this.rootView.setVisibility(View.GONE);
	}

	public void show() {
		this.rootView.setVisibility(View.VISIBLE);
	}

	/**
	 * Keeps view as the newest item and removes everything after it; popping to the root resets
	 * and hides the bar, and popping to the item that is already newest does nothing.
	 */
	public void popTo(final View view) {
		if (isLastItem(view)) {
			reset();
		} else {
			NavItemTag itemTag = (NavItemTag) view.getTag();
			if (itemTag.childView == null) {
				return;
			}
			// When scrolled, it first animates so view's right edge meets the viewport's right
			// edge, hides the later items at once and removes them when the animation ends.
			if (scrollView.getScrollX() > 0) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) itemTag.childView
						.getLayoutParams();
				// x is view's right edge, its child's leftMargin minus the gap. Example: child
				// leftMargin 410, gap 10, scrollX 200, viewport 300 give x 400, endX 200, endWidth
				// 100 and a target scroll of 100, where that edge lands at 300.
				int x = params.leftMargin - itemMarginLeft;
				int endX = x - scrollView.getScrollX();
				final int endWidth = scrollView.getWidth() - endX;
				x = scrollView.getScrollX() - endWidth;
				if (x < 0) {
					x = 0;
				}
				ValueAnimator valueAnimator = new ValueAnimator();
				valueAnimator.setIntValues(scrollView.getScrollX(), x);
				valueAnimator.setDuration(200);
				valueAnimator
						.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

							@Override
							public void onAnimationUpdate(
									ValueAnimator animator) {
								int x = (Integer) animator.getAnimatedValue();
								scrollView.scrollTo(x, 0);
							}
						});
				valueAnimator.addListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}

					@Override
					public void onAnimationEnd(Animator animation) {
						removeItem(view);
					}

					@Override
					public void onAnimationCancel(Animator animation) {

					}
				});
				valueAnimator.start();
				// Called right after start so the later items vanish for the whole scroll while
				// keeping their space; detaching waits for onAnimationEnd.
				hideItem(view);
			} else {
				removeItem(view);
			}
		}
	}

	/**
	 * Recurses to the deepest descendant first, detaching every item after view from navLayout
	 * while view itself stays. Once navLayout is empty the scroll view is detached too, which lets
	 * getPath and appendPath treat outsideLayout child 0 as the root.
	 */
	private void removeItem(View view) {
		NavItemTag itemTag = (NavItemTag) view.getTag();
		if (itemTag.childView != null) {
			removeItem(itemTag.childView);
			navLayout.removeView(itemTag.childView);
		}
		if (navLayout.getChildCount() <= 0) {
			outsideLayout.removeView(scrollView);
		}
	}

	/**
	 * Same walk as removeItem, but only sets the later items INVISIBLE.
	 */
	private void hideItem(View view) {
		NavItemTag itemTag = (NavItemTag) view.getTag();
		if (itemTag.childView != null) {
			hideItem(itemTag.childView);
			itemTag.childView.setVisibility(View.INVISIBLE);
		}
	}

	public void showPath(String path) {
		this.show();
		appendPath(path, true);
	}

	/**
	 * On the first call, defaultPath, if set, becomes the root before path is placed; without one,
	 * path itself becomes the root in outsideLayout.
	 */
	private void appendPath(String path, boolean scrollToEnd) {
		if (!TextUtils.isEmpty(defaultPath)
				&& outsideLayout.getChildCount() < 1) {
			addItem(outsideLayout, defaultPath, null);
		}
		if (outsideLayout.getChildCount() < 1) {
			View view = null;
			if (outsideLayout.getChildCount() > 0) {
				view = outsideLayout.getChildAt(0);
			}
			addItem(outsideLayout, path, view);
		} else {
			View parentItem;
			// The first deeper segment attaches the scroll view at index 0 of outsideLayout, one
			// gap right of the root; e.g. root leftMargin 10, width 80 and gap 10 put it at
			// leftMargin 100.
			if (navLayout.getChildCount() <= 0) {
				parentItem = outsideLayout.getChildAt(0);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) parentItem
						.getLayoutParams();
				int x = params.leftMargin + parentItem.getMeasuredWidth()
						+ itemMarginLeft;
				params = (RelativeLayout.LayoutParams) scrollView
						.getLayoutParams();
				params.leftMargin = x;
				outsideLayout.addView(scrollView, 0, params);
			} else {
				parentItem = navLayout.getChildAt(0);
			}
			addItem(navLayout, path, parentItem);
			if (scrollToEnd) {
				scrollToEnd();
			}
		}
	}

	/**
	 * Joined path of the newest item, else of the root, else defaultPath, which may be null on an
	 * empty bar.
	 */
	public String getPath() {
		String path = "";
		if (navLayout.getChildCount() > 0) {
			path = getPathOf(navLayout.getChildAt(0));
		} else {
			if (outsideLayout.getChildCount() > 0) {
				path = getPathOf(outsideLayout.getChildAt(0));
			} else {
				path = defaultPath;
			}
		}
		return path;
	}

	/**
	 * Places the new item one gap after the current newest child of parentLayout. The first item
	 * in outsideLayout starts one gap in, but the first item in navLayout starts at 0 because the
	 * scroll view is already offset. Example: newest at leftMargin 0 with width 60 and a gap of 10
	 * puts the next one at 70.
	 */
	private void addItem(ViewGroup parentLayout, String text, View parentItem) {
		int x = 0;
		if (parentLayout.equals(outsideLayout)) {
			x = itemMarginLeft;
		}
		if (parentLayout.getChildCount() > 0) {
			View view = parentLayout.getChildAt(0);
			x = ((RelativeLayout.LayoutParams) view.getLayoutParams()).leftMargin
					+ view.getMeasuredWidth();
			x += itemMarginLeft;
		}
		addItemAt(parentLayout, text, x, parentItem);
	}

	private void addItemAt(ViewGroup parentLayout, String text,
			int startX, View parentItem) {
		TextView textView = (TextView) LayoutInflater.from(activity).inflate(
				R.layout.file_navigation_item, null, false);
		textView.setText(text);
		// UNSPECIFIED specs give the text's natural size, which is fixed into the params because
		// later positions are computed from measured widths before any layout pass.
		textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				textView.getMeasuredWidth(), textView.getMeasuredHeight());
		params.leftMargin = startX;
		// Index 0 keeps the newest item as child 0, which addItem, scrollToEnd, navigateUp and
		// getPath read.
		parentLayout.addView(textView, 0, params);
		textView.setOnClickListener(this);
		textView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent ev) {

				// Stops the scroll view's parent from intercepting while a finger is down on an
				// item and allows it again on release; returning false still lets the click fire.
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (scrollView.getParent() != null) {
						scrollView.getParent().requestDisallowInterceptTouchEvent(
								true);
					}
					break;
				case MotionEvent.ACTION_UP:
					if (scrollView.getParent() != null) {
						scrollView.getParent().requestDisallowInterceptTouchEvent(
								false);
					}
					break;
				}
				return false;
			}
		});
		// Links both ways: the parent points forward to this item, and this item's tag points back
		// to the parent.
		if (parentItem != null) {
			((NavItemTag) parentItem.getTag()).childView = textView;
		}
		NavItemTag tag = new NavItemTag();
		tag.parentView = (TextView) parentItem;
		textView.setTag(tag);
	}

	@Override
	public void onClick(View view) {
		if (listener != null) {
			// Only reports the item and its full path; changing the trail, for example through
			// popTo, is left to the listener.
			listener.onNavItemClick(view, getPathOf(view));
		}
	}

	/**
	 * Follows parentView links up to the root and joins the texts with '/', e.g. 'sdcard', 'DCIM',
	 * 'Camera' gives 'sdcard/DCIM/Camera'.
	 */
	private String getPathOf(View view) {
		TextView textView = (TextView) view;
		NavItemTag itemTag = (NavItemTag) textView.getTag();
		if (itemTag.parentView == null) {
			return textView.getText().toString();
		} else {
			return getPathOf(itemTag.parentView) + "/"
					+ textView.getText().toString();
		}
	}
}
