/*
 * Shows whether a payment succeeded, taking a result of 1 as success, and closes the activity when
 * confirm is pressed or a five-second countdown ends. The countdown is a Runnable posted to the
 * fragment's handler once a second. Each run lowers the shared countdown field and sends message
 * 0, whose handling relabels the button and finishes the activity at zero. For example, the label
 * shows 5 at start, then 4, 3, 2, 1 and 0 at one-second steps, and the finish comes at about five
 * seconds.
 */
package com.altetix.sdk.tv.pay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.altetix.sdk.fragment.BaseFragment;
import com.altetix.sdk.util.ResourceHelper;

import java.lang.ref.WeakReference;

public class PayResultFragment extends BaseFragment implements View.OnClickListener {

    private Handler handler;
    private TextView titleText;
    private ImageView resultImage;
    private Button confirmButton;
    private int resultType;

    public static PayResultFragment newInstance(int result) {
        PayResultFragment fragment = new PayResultFragment();
        Bundle args = new Bundle();
        args.putInt("result", result);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews(View view) {
        handler = new CountdownHandler(this);
        setAdjustLayout(false);
        // Any value other than 1, including a missing argument read as 0, shows the failure title
        // and image.
        resultType = getArguments().getInt("result");

        titleText = view.findViewById(ResourceHelper.getViewId(activity,"tv_title"));
        resultImage = view.findViewById(ResourceHelper.getViewId(activity,"iv_result"));
        confirmButton = view.findViewById(ResourceHelper.getViewId(activity, "btn_confirm"));
        confirmButton.setOnClickListener(this);

        titleText.setText(isSuccess() ?
            ResourceHelper.getStringId(activity,"ngds_tv_pay_success") :
            ResourceHelper.getStringId(activity,"ngds_tv_pay_failure"));

        // The title and its matching icon are chosen from the same success test.
        if (isSuccess()) {
            titleText.setText(ResourceHelper.getStringId(activity,"ngds_tv_pay_success"));
            resultImage.setImageResource(
                ResourceHelper.getDrawableId(activity,"ngds_tv_ic_pay_success"));
        } else {
            titleText.setText(ResourceHelper.getStringId(activity,"ngds_tv_pay_failure"));
            resultImage.setImageResource(
                ResourceHelper.getDrawableId(activity,"ngds_tv_ic_pay_failure"));
        }

        // Shows the starting value 5 before the first tick, which comes one second later.
        showCountdown(countdown);
        handler.postDelayed(countdownThread, 1000);
    }

    private void showCountdown(int second) {
        // The string resource is a format with one argument, the seconds left.
        confirmButton.setText(activity.getString(
            ResourceHelper.getStringId(activity, "ngds_tv_confirm_countdown"), second));
    }

    private boolean isSuccess() {
        return resultType == 1;
    }

    @Override
    protected String getLayoutName() {
        return "ngds_tv_fragment_pay_result";
    }

    @Override
    public void onDestroy() {
        // Stops the countdown, which would otherwise keep ticking after the page is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceHelper.getViewId(activity, "btn_confirm")) {
            getActivity().finish();
        }
    }


    /**
     * Handles only message what 0, which the countdown Runnable sends after each decrement.
     */
    private class CountdownHandler extends Handler{
        WeakReference<PayResultFragment> fragmentRef;

        public CountdownHandler(PayResultFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            PayResultFragment fragment = fragmentRef.get();
            if (null != fragment) {
                handleResult(msg, fragment);
            }
        }

        private void handleResult(Message msg, PayResultFragment fragment) {
            if (msg.what == 0) {
                showCountdown(countdown);
                // Reached on the fifth tick, after runs at 1 s to 5 s have lowered countdown to 4,
                // 3, 2, 1 and 0.
                if (countdown == 0) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * Shared by the Runnable, which lowers it, and the handler, which shows it. Both run on the
     * handler's looper, one after another.
     */
    private int countdown = 5;

    // Counts down once per second and closes the page at zero
    private Thread countdownThread = new Thread() {
        @Override
        public void run() {
            countdown--;

            Message message = new Message();
            message.what = 0;
            handler.sendMessage(message);

            // At 0 the Runnable still reposts once, so a tick at -1 stays queued unless onDestroy
            // removes it first.
            if (countdown >= 0) {
                handler.postDelayed(this, 1000);
            }
        }
    };
}
