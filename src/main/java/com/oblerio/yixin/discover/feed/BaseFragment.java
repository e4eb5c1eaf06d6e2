/*
 * Lazy-loading fragment base that inflates its view once and reuses it. loadData runs only after
 * the view is created and the fragment is visible, and only once unless forced.
 */
package com.oblerio.yixin.discover.feed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

	protected View rootView;
	protected Context context;
	protected boolean isViewCreated;
	protected boolean isVisibleToUser;
	protected boolean isDataLoaded;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView and context outlive view destruction. On recreation, the cached view is
		// detached from its old parent first, because a View that already has a parent cannot be
		// added to a new container.
		if (rootView == null) {
			rootView = View.inflate(context = getContext(), getLayoutId(), null);
			initView(rootView);
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

	protected abstract void initView(View rootView);

	protected abstract int getLayoutId();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.isViewCreated = true;
		initData();
		initListeners();
		tryLoadData();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		this.isVisibleToUser = isVisibleToUser;
		// Visibility can change before or after onActivityCreated, so both paths try to load. For
		// example, a hint of true before the view exists returns false, and onActivityCreated then
		// performs the load.
		tryLoadData();
	}

	protected void initData() {
	}

	protected void initListeners() {
	}

	public boolean tryLoadData() {
		return loadIfNeeded(false);
	}

	/**
	 * 对用户可见且视图已创建时加载数据；已加载过的只有在强制时才重新加载。
	 *
	 * @param force true 强制加载
	 */
	public boolean loadIfNeeded(boolean force) {
		if (isVisibleToUser && isViewCreated && (!isDataLoaded || force)) {
			loadData();
			isDataLoaded = true;
			return true;
		}
		return false;
	}

	/**
	 * @desc 加载数据
	 */
	public abstract void loadData();

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

}
