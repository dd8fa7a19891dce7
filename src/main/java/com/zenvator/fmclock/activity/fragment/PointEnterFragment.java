/*
 * Provides a base for overlay panels that grow out of the centre of a source view and shrink back
 * into it. The static showPanel stores the panel view id and that centre in the arguments,
 * instantiates the named subclass, gives it a result callback and adds it to a container on the
 * back stack. Creating and destroying the view both read those arguments to run a 300 ms scale
 * animation, and on teardown the subclass's result reaches the callback before the exit animation
 * starts.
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
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;

import com.zenvator.fmclock.util.CommonUtils;

/**
 * 从指定控件位置，像素式放大，放大出来时临时隐藏该控件，缩小时显示该控件
 * 
 */
public abstract class PointEnterFragment extends Fragment {

	protected abstract int getLayoutId();

	protected abstract Bundle getResultExtras();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutId(), container, false);
		animatePanel(view, true);

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		dispatchResult();
		animatePanel(getView(), false);
	}

	/**
	 * Reports only when a callback is set and getResultExtras returns non-null; otherwise nothing
	 * is delivered.
	 */
	protected void dispatchResult() {
		if (resultCallback != null) {
			Bundle bundle = getResultExtras();
			if (bundle != null) {
				resultCallback.onResult(bundle);
			}
		}
	}

	/**
	 * Kept only in this field, not in the arguments, so an instance recreated by the system has no
	 * callback.
	 */
	private ResultCallback resultCallback;

	public interface ResultCallback {
		public void onResult(Bundle resultsBundle);
	}

	public void setResultCallback(ResultCallback resultCallback) {
		this.resultCallback = resultCallback;
	}

	/**
	 * Backing out pops the entry that showPanel put on the back stack, which destroys the view and
	 * so triggers the result and the exit animation.
	 */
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

		// Absent coordinates default to 0, so when the source view was not visible at showPanel
		// time no animation runs and the panel view is not made visible here.
		if (pivotX > 0 && pivotY > 0) {
			Animation animation;
			if (enter) {// 进去的
				// E.g. a source rect (100,200)-(300,400) gives the pivot (200, 300), which is used
				// as-is in this fragment view's own coordinates.
				animation = new ScaleAnimation(0, 1, 0, 1, pivotX, pivotY);
				animation.setInterpolator(new AccelerateInterpolator());
			} else {// 出来的
				animation = new ScaleAnimation(1, 0, 1, 0, pivotX, pivotY);
				animation.setInterpolator(new DecelerateInterpolator());
			}

			animation.setDuration(300);
			animation.setAnimationListener(new PointEnterFragmentAnimationListener(this, enter, panelView));

			view.startAnimation(animation);

			if (!enter && panelView != null) {
				panelView.setVisibility(View.VISIBLE);
			}
		}
	}

	public static void showPanel(FragmentActivity activity, String fragmentClassName, String fragmentTag, View fromView,
										int panelViewId, int containerId, Bundle fragmentBundle, ResultCallback callback) {
		FragmentManager fm = activity.getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(containerId);
		// If a fragment of the same class is already in the container, nothing is added, so
		// repeated taps do not stack duplicates.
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
				bundle.putFloat("EXTRA_FROM_X", exactCenterX);
				bundle.putFloat("EXTRA_FROM_Y", exactCenterY);
			}

			fragment = PointEnterFragment.instantiate(activity, fragmentClassName, bundle);
			((PointEnterFragment) fragment).setResultCallback(callback);

			FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
			ft.add(containerId, fragment, fragmentTag);
			ft.addToBackStack(null);
			ft.commit();

		}
	}
}
