/*
 * Dialog fragment that shows a title, an optional message and a confirm button that dismisses it.
 * The static show method creates the dialog, stores the title and content in fields, and shows it
 * under a fixed tag. initViews later copies those fields into the views. The setters only assign
 * fields, so a call made after the views are built does not change what is on screen.
 */
package com.altetix.sdk.activity;

import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.altetix.sdk.fragment.BaseDialogFragment;
import com.altetix.sdk.util.ResourceHelper;

public class NoticeDialog extends BaseDialogFragment implements View.OnClickListener {
    private String title;
    private String content;
    private TextView titleView;
    private TextView contentView;

    public static NoticeDialog show(FragmentManager manager, String title, String content) {
        NoticeDialog noticeDialog = new NoticeDialog();
        noticeDialog.setTitle(title);
        noticeDialog.setContent(content);
        noticeDialog.show(manager, "notice_dialog");
        return noticeDialog;
    }

    @Override
    protected void initViews(View rootView) {
        titleView = rootView.findViewById(ResourceHelper.getViewId(context, "tv_title"));
        contentView = rootView.findViewById(ResourceHelper.getViewId(context, "tv_content"));
        rootView.findViewById(ResourceHelper.getViewId(context, "btn_confirm")).setOnClickListener(this);
        titleView.setText(title);
        // Null or empty content hides the message view instead of leaving a blank area. For
        // example, show(fm, msg, null) gives a dialog with only a title.
        if (TextUtils.isEmpty(content))
            contentView.setVisibility(View.GONE);
        else {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(content);
        }
    }

    @Override
    protected String getLayoutName() {
        return "ngds_dialog_notice";
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceHelper.getViewId(context, "btn_confirm")) {
            dismiss();
        }
    }
}
