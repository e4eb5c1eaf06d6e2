/*
 * Shows a full-screen popup that drops below an anchor view and lists albums, each row with a
 * cover, a name and a count. The constructor inflates the layout and builds the PopupWindow, so
 * the listener setters, showAt and dismiss all work on that one window once the object exists. The
 * list stays empty until setAlbums installs an adapter. Row clicks go through an internal listener
 * that forwards them to whatever external listener is set at the time. Each cover path is turned
 * into a URI by the MediaDataSource, so image and video sources can share the same rows.
 */
package com.oblerio.yixin.core.multimedia;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.multimedia.model.AlbumInfo;

import java.util.List;

public class AlbumPopup {
	private ListView albumList;
	private PopupWindow popupWindow;
	private MediaDataSource dataSource;
	private AlbumAdapter adapter;
	protected View contentView;
	private LayoutInflater inflater;
	protected Activity activity;

	public AlbumPopup(Activity activity, MediaDataSource dataSource) {
		this.activity = activity;
		this.dataSource = dataSource;
		inflater = LayoutInflater.from(activity);
		initView();
	}

	public void setAlbums(List<AlbumInfo> albums) {
		adapter = new AlbumAdapter(activity, albums);
		albumList.setAdapter(adapter);
	}

	private OnItemClickListener itemClickListener;

	public void setOnItemClickListener(OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	private void initView() {
		// The view is inflated with no parent because the PopupWindow, not a view tree, hosts it
		// and sets its size.
		contentView = inflater.inflate(R.layout.view_select_multimedia_popup_menu, null, false);
		albumList = (ListView) contentView.findViewById(R.id.select_multimedia_album_popup_list);
		// This listener is attached once and only delegates, so the external listener can be set
		// or replaced at any time; clicks made while none is set are dropped.
		albumList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (itemClickListener != null)
					itemClickListener.onItemClick(parent, view, position, id);
			}
		});
		// The popup fills its space and is focusable, so it takes key input such as back while it
		// is shown.
		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	public void showAt(View dropTo) {
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		// An alpha of 96 out of 255 black gives a dim, see-through backdrop under the album list.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(96, 0, 0, 0)));
		// The negative offset pulls the popup up by 3dp, converted to pixels, so it overlaps the
		// bottom edge of the anchor.
		popupWindow.showAsDropDown(dropTo, 0, -DensityUtils.dp2px(activity, 3.0F));
	}

	/**
	 * The listener goes straight to the PopupWindow, which calls it on every dismissal, whether
	 * dismiss() started it or not.
	 */
	public void setOnDismissLister(PopupWindow.OnDismissListener onDismissListener) {
		popupWindow.setOnDismissListener(onDismissListener);
	}

	/**
	 * Rows are recycled through a holder kept in each row's tag, so findViewById runs only when a
	 * row is first inflated.
	 */
	public class AlbumAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private List<AlbumInfo> albums;

		@Override
		public Object getItem(int position) {
			return getAlbum(position);
		}

		public AlbumAdapter(Context context, List<AlbumInfo> albums) {
			super();
			this.context = context;
			this.albums = albums;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return albums.size();
		}

		/**
		 * Position comes straight from the ListView, so it is always within the list's size.
		 */
		public AlbumInfo getAlbum(int position) {
			return albums.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			AlbumViewHolder holder;
			// A null view means no recycled row is available; otherwise the holder saved in its
			// tag is reused and only the contents are rebound.
			if (view == null) {
				holder = new AlbumViewHolder();
				view = inflater.inflate(R.layout.view_select_multimedia_album_list_item, parent, false);
				holder.cover = (SimpleDraweeView) view.findViewById(R.id.select_multimedia_ablum_item_cover);
				holder.name = (TextView) view.findViewById(R.id.select_multimedia_ablum_item_name);
				holder.fileCount = (TextView) view.findViewById(R.id.select_multimedia_ablum_item_file_count);
				view.setTag(holder);
			} else {
				holder = (AlbumViewHolder) view.getTag();
			}
			AlbumInfo info = albums.get(position);
			// One dimension serves as both width and height, so covers are decoded at a square
			// size no larger than the thumbnail slot.
			int imageWidth = context.getResources().getDimensionPixelSize(R.dimen.activity_select_multi_media_popup_image_width);
			// The outer class's data source turns the cover's file path into a URI string; for the
			// image source an empty path gives an empty string.
			FrescoImageLoader.loadUri(Uri.parse(dataSource.toUri(info.cover)), holder.cover, null, imageWidth, imageWidth, 0.0F, null);
			holder.name.setText(info.bucketName);
			// photoCount is an int, so it is turned into a string here; an int passed to setText
			// would be read as a resource id.
			holder.fileCount.setText(String.valueOf(info.photoCount));
			return view;
		}

		public class AlbumViewHolder {
			public SimpleDraweeView cover;
			public TextView name;
			public TextView fileCount;
		}

	}
}
