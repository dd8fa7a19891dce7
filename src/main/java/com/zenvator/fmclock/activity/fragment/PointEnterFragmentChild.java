/*
 * Variant of the point-enter panel that unrolls downward on entry and shrinks toward the source
 * point on exit. While it is shown, the source view and the static topBar of PlayContentActivity53
 * are hidden and paging on its static contentPager is off; onDestroyView restores all three, so
 * this class and that activity share global state. It carries its own ChildResultCallback, and its
 * showPanel requires a PointEnterFragmentChild class name.
 */
package com.zenvator.fmclock.activity.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;

import com.zenvator.fmclock.activity.PlayContentActivity53;
import com.zenvator.fmclock.util.CommonUtils;

/**
 * 放大出来时临时隐藏该控件，缩小时显示该控件
 * 
 */
public abstract class PointEnterFragmentChild extends PointEnterFragment {

	@Override
	protected abstract int getLayoutId();

	@Override
	protected abstract Bundle getResultExtras();

	View panelView;
	
	/**
	 * Skips the parent's onCreateView, so only this class's enter animation runs.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutId(), container, false);
		animatePanel(view, true);
		Bundle args = getArguments();
		int panelViewId = args.getInt("EXTRA_PANEL_ID", 0);
		
		if (panelViewId != 0) {
			panelView = getActivity().findViewById(panelViewId);
		} else {
			panelView = null;
		}
		// 面板显示期间锁定翻页，并隐藏原控件和顶栏
		PlayContentActivity53.contentPager.setScrollEnabled(false);
		panelView.setVisibility(View.GONE);
		PlayContentActivity53.topBar.setVisibility(View.GONE);
		return view;
	}

	@Override
	public void onDestroyView() {
		// super.onDestroyView runs the parent's private exit animation, whose pivot check needs
		// both coordinates above 0, and calls dispatchResult, which resolves to the override
		// below.
		super.onDestroyView();
		//----------------------------------------------先调用onResult----------------------------
		dispatchResult();
		
		panelView.setVisibility(View.VISIBLE);
		PlayContentActivity53.topBar.setVisibility(View.VISIBLE);
		
		PlayContentActivity53.contentPager.setScrollEnabled(true);
		animatePanel(getView(), false);
	}

	@Override
	public void dispatchResult() {
		if (resultCallback2 != null) {
			Bundle bundle = getResultExtras();
			if (bundle != null) {
				resultCallback2.onResult(bundle);
			}
		}
	}

	private ChildResultCallback resultCallback2;

	public interface ChildResultCallback {
		public void onResult(Bundle resultBundle2);
	}

	
	/**
	 * Overloads rather than overrides the parent's setter; a ResultCallback passed here still
	 * lands in the parent's field, which this class's dispatchResult does not read.
	 */
	public void setResultCallback(ChildResultCallback resultCallback2) {
		this.resultCallback2 = resultCallback2;
	}

	@Override
	public void closePanel() {
		if (getActivity() != null) {
			getActivity().onBackPressed();
			CommonUtils.hideKeyboard(getActivity(), getView());
		}
	}

	private void animatePanel(View view, boolean enter) {
		Bundle args = getArguments();
		int panelViewId = args.getInt("EXTRA_PANEL_ID", 0);
		View panelView = null;
		if (panelViewId != 0) {
			panelView = getActivity().findViewById(panelViewId);
		}

		float pivotX = args.getFloat("EXTRA_FROM_X", 0);
		float pivotY = args.getFloat("EXTRA_FROM_Y", 0);

		// Unlike the parent, 0 passes this check, so the animation runs even when no source centre
		// was stored.
		if (pivotX >= 0 && pivotY >= 0) {
			Animation animation;
			if (enter) {// 进去的

				// Width stays at full scale while height grows from 0 to 1 about the top-left
				// corner, so the panel opens downward.
				animation = new ScaleAnimation(1, 1, 0, 1, 0, 0);
			} else {// 出来的
				animation = new ScaleAnimation(1, 0, 1, 0, pivotX, pivotY);
				animation.setInterpolator(new DecelerateInterpolator());
			}

			animation.setDuration(300);
			// Keeps the last frame drawn after the animation ends.
			animation.setFillAfter(true);
			animation.setAnimationListener(new PointEnterAnimationListener(this, enter, panelView));

			view.startAnimation(animation);
		}
	}

	public static void showPanel(FragmentActivity activity, String fragmentClassName, String fragmentTag, View fromView,
										int panelViewId, int containerId, Bundle fragmentBundle, ChildResultCallback callback) {
		FragmentManager fm = activity.getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(containerId);
		if (fragment == null || !TextUtils.equals(fragment.getClass().getName(), fragmentClassName)) {
			final Bundle bundle = new Bundle();
			if (fragmentBundle != null) {
				bundle.putAll(fragmentBundle);
			}

			bundle.putInt("EXTRA_PANEL_ID", panelViewId);
			Rect visibleRect = new Rect();
			if(fromView.getGlobalVisibleRect(visibleRect)){
				float exactCenterX = visibleRect.exactCenterX();
				float exactCenterY = visibleRect.exactCenterY();
				float mExactCenterX = visibleRect.height();
				bundle.putFloat("EXTRA_FROM_X", exactCenterX);
				bundle.putFloat("EXTRA_FROM_Y", exactCenterY);
			}
			

			PlayContentActivity53.contentPager.setScrollEnabled(false);

			// The class must be a PointEnterFragmentChild subclass with a public no-argument
			// constructor, or the cast or the instantiation throws.
			PointEnterFragmentChild child = (PointEnterFragmentChild) Fragment.instantiate(activity, fragmentClassName, bundle);
			child.setResultCallback(callback);

			FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
			ft.add(containerId, child, fragmentTag);
			ft.addToBackStack(null);
			// Unlike the parent's commit, this does not throw after the activity has saved its
			// state; the transaction can then be lost on restore.
			ft.commitAllowingStateLoss();
		}
	}

}
