/*
 * Base screen for activities that host fragments. onCreate resolves the subclass's layout by name
 * and inflates it, then looks up an optional title, back and close view and calls the subclass's
 * initViews. The title and visibility setters tolerate layouts that lack those views, and onBack
 * and onClose both just finish. replaceFragment swaps the fragment in the container named content.
 * initLoadingDialog must be called before showLoading or hideLoading, because loadingDialog starts
 * out null.
 */
package com.altetix.sdk.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altetix.sdk.util.LogHelper;
import com.altetix.sdk.util.ResourceHelper;

public abstract class BaseActivity extends FragmentActivity {

    private TextView titleView;
    private TextView backView;
    private ImageView closeView;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = ResourceHelper.getLayoutId(this, getLayoutName());
        // A name that resolves to no layout leaves the activity blank: no content is set, the
        // header views stay null and initViews is not called.
        if (layoutId <= 0) {
            return;
        }
        setContentView(layoutId);
        titleView = findViewById(ResourceHelper.getViewId(this, "tv_title"));
        backView = findViewById(ResourceHelper.getViewId(this, "tv_back"));
        closeView = findViewById(ResourceHelper.getViewId(this, "iv_close"));
        initViews();
    }

    protected void setTitleText(int resId) {
        if (titleView != null) {
            titleView.setText(resId);
        }
    }

    protected void setBackVisibility(int visibility) {
        if (backView != null) {
            backView.setVisibility(visibility);
        }
    }

    protected void setCloseVisibility(int visibility) {
        if (closeView != null) {
            closeView.setVisibility(visibility);
        }
    }

    protected abstract String getLayoutName();

    protected abstract void initViews();

    public void onBack(View v) {
        finish();
    }

    public void onClose(View v) {
        finish();
    }

    public void initLoadingDialog() {
        loadingDialog = new LoadingDialog();
    }

    public void showLoading() {
        loadingDialog.show(getSupportFragmentManager(), "loading_dialog");
    }

    public void hideLoading() {
        loadingDialog.dismiss();
    }

    protected void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(ResourceHelper.getViewId(this, "content"), fragment);
        // commitAllowingStateLoss lets the swap go through even after state has been saved, but
        // the change can then be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
        LogHelper.logInfo("replaceFragment");
    }
}
