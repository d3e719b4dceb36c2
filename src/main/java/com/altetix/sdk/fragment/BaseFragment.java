/*
 * Base fragment that inflates a layout by name, lets the subclass bind views, then by default
 * sizes the root from the screen dimensions and, when enabled, registers with the default EventBus
 * until onDestroy. replaceFragment swaps what is shown in the activity's content view and keeps
 * the previous fragment on the back stack.
 */
package com.altetix.sdk.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import com.altetix.sdk.util.DisplayHelper;
import com.altetix.sdk.util.LogHelper;
import com.altetix.sdk.util.ResourceHelper;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends Fragment {

	protected Activity activity;
	private boolean useEventBus;
	/**
	 * Read in onCreateView, so setAdjustLayout must be called before the view is created to have
	 * any effect.
	 */
	private boolean adjustLayout = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		View layout = LayoutInflater.from(activity).inflate(
				ResourceHelper.getLayoutId(activity, getLayoutName()), null);
		initViews(layout);
		if (adjustLayout)
			adjustLayoutParams(layout);
		if (useEventBus)
			EventBus.getDefault().register(this);
		return layout;
	}

	@Override
	public void onDestroy() {
		if (useEventBus)
			EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	public void setAdjustLayout(boolean adjustLayout) {
		this.adjustLayout = adjustLayout;
	}

	/**
	 * Picks the root size from the ro.hardware property and the orientation, multiplying before
	 * dividing so integer math keeps the fraction; for example an element 0 of 1920 in landscape
	 * on other hardware gives 1920 * 4 / 7 = 1097 pixels wide, with the height wrapping its
	 * content.
	 */
	private void adjustLayoutParams(View layout) {
		if (DisplayHelper.getSystemProperty("ro.hardware").equals("vbox86")) {
			LogHelper.logInfo("ro.hardware == vbox86");
			if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				LogHelper.logInfo("!!landscape");
				layout.setLayoutParams(new LayoutParams(DisplayHelper
						.getScreenSize(getActivity())[1] * 6 / 7, DisplayHelper
						.getScreenSize(getActivity())[0] * 3 / 6));
			} else {
				LogHelper.logInfo("landscape");
				layout.setLayoutParams(new LayoutParams(DisplayHelper
						.getScreenSize(getActivity())[1] * 4 / 7, DisplayHelper
						.getScreenSize(getActivity())[0] * 4 / 5));
			}
		} else {
			LogHelper.logInfo("ro.hardware == !!!!  vbox86");
			if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				LogHelper.logInfo("landscape");
				layout.setLayoutParams(new LayoutParams(DisplayHelper
						.getScreenSize(getActivity())[0] * 4 / 7,
						LayoutParams.WRAP_CONTENT));
			} else {
				LogHelper.logInfo("landscape!!!");
				layout.setLayoutParams(new LayoutParams(DisplayHelper
						.getScreenSize(getActivity())[1] * 7 / 9,
						LayoutParams.WRAP_CONTENT));
			}
		}
	}

	protected void replaceFragment(Fragment fragment) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		fragmentTransaction.replace(
				ResourceHelper.getViewId(activity, "content"), fragment);
		fragmentTransaction.addToBackStack(null);
		// Allowing state loss keeps the swap from throwing when it runs after the activity has
		// saved its state.
		fragmentTransaction.commitAllowingStateLoss();
	}

	protected abstract void initViews(View layout);

	protected abstract String getLayoutName();
}
