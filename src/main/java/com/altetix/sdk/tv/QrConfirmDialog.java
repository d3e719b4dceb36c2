/*
 * Displays up to three lines of text and a QR code image, with a back button that dismisses the
 * dialog. newInstance shows the dialog and then fills the text and QR fields through the setters.
 * initViews later looks up the views by resource name, binds each text and draws the QR code.
 * Subclasses reuse the protected views, and ScanLoginDialog draws its own QR code into qrCodeView.
 */
package com.altetix.sdk.tv;

import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altetix.sdk.fragment.BaseDialogFragment;
import com.altetix.sdk.util.QrCodeHelper;
import com.altetix.sdk.util.ResourceHelper;

public class QrConfirmDialog extends BaseDialogFragment implements View.OnClickListener {
    private CharSequence titleText;
    private CharSequence secondTitleText;
    private CharSequence tipText;

    protected TextView titleView;
    protected TextView secondTitleView;
    protected TextView tipView;
    protected ImageView qrCodeView;
    private String qrCodeContent;

    /**
     * The setters only store values in fields, and initViews is the only code that reads them, so
     * a setter called after the views are built has no visible effect.
     */
    public static QrConfirmDialog newInstance(FragmentManager manager,
                                              CharSequence title,
                                              CharSequence secondTitle,
                                              CharSequence tip,
                                              String qrContent) {
        QrConfirmDialog f = new QrConfirmDialog();
        f.show(manager,"qrcode_dialog");
        f.setTitleText(title);
        f.setSecondTitleText(secondTitle);
        f.setTipText(tip);
        f.setQrCodeContent(qrContent);
        return f;
    }

    @Override
    protected void initViews(View v) {
        titleView = v.findViewById(ResourceHelper.getViewId(context,"tv_title"));
        secondTitleView = v.findViewById(ResourceHelper.getViewId(context,"tv_second_title"));
        tipView = v.findViewById(ResourceHelper.getViewId(context,"tv_tip"));
        qrCodeView = v.findViewById(ResourceHelper.getViewId(context,"iv_qr_code"));
        v.findViewById(ResourceHelper.getViewId(context,"btn_back")).setOnClickListener(this);

        bindText(titleView , titleText);
        bindText(secondTitleView , secondTitleText);
        bindText(tipView , tipText);

        // An empty or null QR content leaves the image view as the layout defines it. That is the
        // case for ScanLoginDialog, whose QR code arrives later from the network.
        if (!TextUtils.isEmpty(qrCodeContent)) {
            QrCodeHelper.createQRCode(context, qrCodeView, qrCodeContent);
        }
    }

    /**
     * Null or empty text hides the view with GONE, so the layout closes the gap. Otherwise the
     * view is made visible again and shows the text.
     */
    private void bindText(TextView tv, CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(text);
        }
    }

    public void setQrCodeContent(String qrCodeContent) {
        this.qrCodeContent = qrCodeContent;
    }

    @Override
    protected String getLayoutName() {
        return "ngds_tv_confirm_dialog";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceHelper.getViewId(context,"btn_back")) {
            dismiss();
        }
    }

    public void setTitleText(CharSequence title) {
        this.titleText = title;
    }

    public void setSecondTitleText(CharSequence secondTitleText) {
        this.secondTitleText = secondTitleText;
    }

    public void setTipText(CharSequence tip) {
        this.tipText = tip;
    }
}
