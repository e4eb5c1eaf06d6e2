/*
 * Builds the face picker: one page per row of the smiley table, each page a seven-column grid of
 * faces followed by a delete cell. The pages sit in a pager with a dot indicator that tracks the
 * current page. The constructor loads the faces, then finds the views, builds the pages, sizes the
 * indicator and attaches the pager, in that order, since each step uses fields the previous one
 * filled. Grid taps become onDelete or onFaceSelected calls on the listener. show makes the panel
 * visible and rebuilds pages, indicator and pager, so it opens on the first page.
 */
package com.oblerio.yixin.core.chat.contact;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.oblerio.yixin.common.component.ScreenIndicator;
import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.chat.face.FaceGridAdapter;
import com.oblerio.yixin.core.chat.face.FaceItem;
import com.oblerio.yixin.core.chat.face.ViewPagerAdapter;
import com.oblerio.yixin.core.date.SmileyHelper;

import java.util.ArrayList;
import java.util.List;

public class FacePanel2 implements AdapterView.OnItemClickListener
{
	public static interface FaceListener
	{
		public void onFaceSelected(FaceItem faceItem);

		public void onDelete();
	}

	private List<List<FaceItem>> faceGroups = new ArrayList<>();

	private View rootView;
	private Activity activity;
	private ViewPager pager;
	private ScreenIndicator indicator;
	private ArrayList<View> pages;

	private FaceListener faceListener;

	public FacePanel2(Context context)
	{
		// The context is cast to Activity and its content is searched for the panel views, so they
		// must already be in that activity's layout.
		activity = (Activity) context;
		loadFaces();
		initialize();
	}

	public void setOnFaceListener(FaceListener faceListener)
	{
		this.faceListener = faceListener;
	}

	private void initialize()
	{
		findViews();
		buildPages();
		setupIndicator(pages.size());
		setupPager();
	}

	private void loadFaces()
	{
		final String[][] table = SmileyHelper.getSmileyTable();
		for (int i = 0; i < table.length; i++)
		{
			List<FaceItem> group = new ArrayList<>();
			for (int j = 0; j < table[i].length; j++)
			{
				final FaceItem faceItem = SmileyHelper.getSmiley(table[i][j]);
				// Table entries with no face are skipped, so a group can be shorter than its row.
				if (faceItem != null)
				{
					group.add(faceItem);
				}
			}
			// Each group ends with one delete cell named ic_face_del and given no label;
			// onItemClick recognises it by its drawable.
			FaceItem faceItem = new FaceItem();
			faceItem.setName("ic_face_del");
			group.add(faceItem);
			faceGroups.add(group);
		}
	}

	private void findViews()
	{
		rootView = activity
		        .findViewById(R.id.activity_chat_window_face_layout_root);
		pager = (ViewPager) activity
		        .findViewById(R.id.activity_chat_window_face_layout_pager_container);
		pager.setOverScrollMode(View.OVER_SCROLL_NEVER);
		pager.setFadingEdgeLength(0);
		pager.setVerticalScrollBarEnabled(false);
		pager.setHorizontalScrollBarEnabled(false);

		indicator = (ScreenIndicator) activity
		        .findViewById(R.id.activity_chat_window_face_layout_indicator);
	}

	private void buildPages()
	{
		if (pages == null)
		{
			pages = new ArrayList<>();
		}
		// Clearing first means a rebuild replaces the previous grids rather than appending to
		// them.
		pages.clear();

		for (int i = 0; i < faceGroups.size(); i++)
		{
			GridView gv = new GridView(activity);
			FaceGridAdapter adapter = new FaceGridAdapter(activity,
			        faceGroups.get(i));
			gv.setAdapter(adapter);
			gv.setOnItemClickListener(this);
			// Seven columns per row: a group of 21 faces plus the delete cell is 22 cells in four
			// rows.
			gv.setNumColumns(7);
			styleGrid(gv);
			pages.add(gv);
		}
	}

	private GridView styleGrid(GridView gv)
	{
		final int spacingH = activity.getResources()
		        .getDimensionPixelSize(R.dimen.common_size_4);
		final int paddingTop = activity.getResources()
		        .getDimensionPixelSize(R.dimen.common_size_8);
		final int spacingV = activity.getResources()
		        .getDimensionPixelSize(R.dimen.common_size_10);

		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setHorizontalSpacing(spacingH);
		gv.setVerticalSpacing(spacingV);
		gv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gv.setCacheColorHint(0);
		gv.setPadding(spacingH, paddingTop, spacingH, 0);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setLayoutParams(
		        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
		                ViewGroup.LayoutParams.WRAP_CONTENT));
		gv.setGravity(Gravity.CENTER);
		gv.setOverScrollMode(View.OVER_SCROLL_NEVER);
		gv.setFadingEdgeLength(0);
		gv.setVerticalScrollBarEnabled(false);
		gv.setHorizontalScrollBarEnabled(false);

		return gv;
	}

	private void setupIndicator(int size)
	{
		indicator.setPointDrawables(R.drawable.ic_common_gray_point_8px_pressed,
		        R.drawable.ic_common_gray_point_8px_normal);
		// One point per page, with page 0 marked as current.
		indicator.setPages(size, 0, null);
	}

	private void setupPager()
	{
		pager.setAdapter(new ViewPagerAdapter(pages));
		pager.setCurrentItem(0);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset,
			        int positionOffsetPixels)
			{

			}

			@Override
			public void onPageSelected(int position)
			{
				indicator.setCurrentPage(position);
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{

			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
	        long id)
	{
		final Object object = ((GridView) parent).getAdapter().getItem(position);
		if (object instanceof FaceItem)
		{
			final FaceItem item = (FaceItem) object;
			// The delete cell is told apart by resolving its name to the ic_face_del drawable
			// rather than by its label.
			if (SmileyHelper.getSmileyResourceId(activity,
			        item.getName()) == R.drawable.ic_face_del)
			{
				if (faceListener != null)
				{
					faceListener.onDelete();
				}
			}

			// Cells with an empty label are never reported as selections.
			if (!TextUtils.isEmpty(item.getLabel()))
			{
				if (faceListener != null)
				{
					faceListener.onFaceSelected(item);
				}
			}
		}
	}

	/**
	 * Returns true only if the panel was visible and is now gone, which lets callers tell whether
	 * anything changed.
	 */
	public boolean hide()
	{
		if (isShowing())
		{
			rootView.setVisibility(View.GONE);
			return true;
		}
		return false;
	}

	public boolean isShowing()
	{
		return rootView.getVisibility() == View.VISIBLE;
	}

	public void show()
	{
		rootView.setVisibility(View.VISIBLE);
		buildPages();
		setupIndicator(pages.size());
		setupPager();
	}
}
