/*
 * Shows a loading dialog with a cancel button. Pressing the button first notifies the optional
 * cancel listener and then dismisses the dialog. newInstance shows the dialog under the tag
 * loading_dialog and then attaches the listener, and initViews wires the button to onClick.
 */
package com.altetix.sdk.tv;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;

import com.altetix.sdk.fragment.BaseDialogFragment;
import com.altetix.sdk.util.ResourceHelper;

public class LoadingDialog extends BaseDialogFragment implements View.OnClickListener {
    private Button cancelButton;
    private View.OnClickListener cancelListener;

    /**
     * The listener is stored after show is called. onClick reads the field only when the button is
     * pressed, so a null listener just skips the notification and the dialog still closes.
     */
    public static LoadingDialog newInstance(FragmentManager manager, View.OnClickListener listener) {
        LoadingDialog f = new LoadingDialog();
        f.show(manager, "loading_dialog");
        f.setCancelListener(listener);
        return f;
    }

    public void setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    protected void initViews(View v) {
        cancelButton = v.findViewById(ResourceHelper.getViewId(getContext(),"btn_back"));
        cancelButton.setOnClickListener(this);
    }

    @Override
    protected String getLayoutName() {
        return "ngds_tv_dialog_loading";
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceHelper.getViewId(getContext(),"btn_back")) {
            if (cancelListener != null) {
                cancelListener.onClick(view);
            }
            dismiss();
        }
    }
}
