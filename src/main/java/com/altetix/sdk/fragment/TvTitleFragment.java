/*
 * Title bar fragment whose back layout finishes the hosting activity when clicked.
 */
package com.altetix.sdk.fragment;

import android.view.View;
import android.widget.LinearLayout;

import com.altetix.sdk.util.ResourceHelper;

public class TvTitleFragment extends BaseFragment implements View.OnClickListener {
	private LinearLayout backLayout;

	@Override
	protected void initViews(View layout) {
		backLayout = layout.findViewById(ResourceHelper
				.getViewId(getContext(), "layout_back"));
		backLayout.setOnClickListener(this);
	}

	@Override
	protected String getLayoutName() {
		return "ngds_tv_fragment_title";
	}

	@Override
	public void onClick(View v) {
		// The id is looked up by name again on each click, matching the one bound in initViews.
		if (v.getId() == ResourceHelper.getViewId(getContext(), "layout_back")) {
			getActivity().finish();
		}
	}

}
