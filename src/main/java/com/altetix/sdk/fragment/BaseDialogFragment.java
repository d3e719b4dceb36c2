/*
 * Base dialog fragment that inflates a layout looked up by name through ResourceHelper, stretches
 * it to at least the full screen size, removes the dialog title and sets a named background, then
 * hands the view to the subclass's initViews. Subclasses supply only the layout name and the view
 * setup.
 */
package com.altetix.sdk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.altetix.sdk.util.ResourceHelper;

public abstract class BaseDialogFragment extends DialogFragment {

	protected Context context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Assigned here, so context stays null until the view is created and must not be used by
		// subclasses before initViews.
		context = getActivity();
		View layout = LayoutInflater.from(context).inflate(
				ResourceHelper.getLayoutId(context, getLayoutName()),
				null);
		layout.setMinimumWidth(getScreenWidth(context));
		layout.setMinimumHeight(getScreenHeight(context));
		Window window = getDialog().getWindow();
		if (window != null) {
			// A window feature must be requested before the dialog's content is set, which is why
			// this happens while the view is still being created.
			window.requestFeature(Window.FEATURE_NO_TITLE);
			window.setBackgroundDrawableResource(ResourceHelper.getDrawableId(
					context, "ngds_tv_bg_dialog"));
		}
		initViews(layout);
		return layout;
	}

	protected int getScreenWidth(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.widthPixels;
	}

	protected int getScreenHeight(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.heightPixels;
	}

	protected abstract void initViews(View layout);

	protected abstract String getLayoutName();
}
