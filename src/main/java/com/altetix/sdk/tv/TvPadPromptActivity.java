/*
 * Shows up to two help images, one for a gamepad and one for a controller, each fetched as bytes
 * from a URL. The URLs come from the starting intent or, when need_get_img is true, from a network
 * reply that fills them in. loadPrompt shows a view for each non-empty URL and asks for its bytes,
 * and the handler decodes each reply into the matching view. Key presses step back through the
 * images and then close the screen.
 */
package com.altetix.sdk.tv;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.altetix.sdk.activity.BaseActivity;
import com.altetix.sdk.api.ApiCalls;
import com.altetix.sdk.util.JsonHelper;
import com.altetix.sdk.util.ResourceHelper;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class TvPadPromptActivity extends BaseActivity{

    private ImageView padImageView;
    private ImageView controlImageView;

    private String padImageUrl;
    private String controlImageUrl;

    private Handler handler;

    private boolean needGetImage;

    /**
     * newIntent does not set need_get_img, so an intent built here goes straight to loadPrompt
     * with the two given URLs.
     */
    public static Intent newIntent(Context ctx, String urlPad, String urlControl) {
        Intent intent = new Intent(ctx, TvPadPromptActivity.class);
        intent.putExtra("img_url_pad", urlPad);
        intent.putExtra("img_url_control", urlControl);
        return intent;
    }

    @Override
    protected void initViews() {
        handler = new PromptHandler(this);

        padImageView = findViewById(ResourceHelper.getViewId(this,"iv_image_pad"));
        controlImageView = findViewById(ResourceHelper.getViewId(this,"iv_image_control"));

        padImageUrl = getIntent().getStringExtra("img_url_pad");
        controlImageUrl = getIntent().getStringExtra("img_url_control");
        needGetImage = getIntent().getBooleanExtra("need_get_img",false);
        if(needGetImage){
            requestImages();
        }else{
            loadPrompt();
        }
    }

    private void showNoDescriptionToast() {
        Toast.makeText(this, "没有相关说明", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected String getLayoutName() {
        return "ngds_tv_activity_pad_prompt";
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Any key works. With both images visible, the first press hides the pad image and leaves
        // the control image, and the next press finishes. With one image or none visible, the
        // first press finishes. The event is consumed in both cases.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (padImageView.getVisibility() == View.VISIBLE &&
                    controlImageView.getVisibility() == View.VISIBLE ) {
                padImageView.setVisibility(View.GONE);
            } else {
                finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void requestImages() {
        ApiCalls.getGameStartExplain(this, handler);
    }

    /**
     * The tags 1 and 2 passed to loadImage here are the same values the byte handler switches on
     * in arg2.
     */
    private void loadPrompt() {
        if (!TextUtils.isEmpty(padImageUrl)) {
            padImageView.setVisibility(View.VISIBLE);
            ApiCalls.loadImage(padImageUrl, 1, handler);
        } else {
            padImageView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(controlImageUrl)) {
            controlImageView.setVisibility(View.VISIBLE);
            ApiCalls.loadImage(controlImageUrl, 2, handler);
        } else {
            controlImageView.setVisibility(View.GONE);
        }

        // With both URLs empty the screen shows a toast and closes. A single URL is enough to keep
        // it open.
        if (TextUtils.isEmpty(padImageUrl) && TextUtils.isEmpty(controlImageUrl)) {
            showNoDescriptionToast();
            finish();
        }
    }


    private class PromptHandler extends Handler {
        WeakReference<TvPadPromptActivity> activityRef;

        public PromptHandler(TvPadPromptActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TvPadPromptActivity activity = activityRef.get();
            // The handler holds only a weak reference, so a message that arrives after the
            // activity has been collected is dropped.
            if (activity != null) {
                handleResponse(msg, activity);
            }
        }

        private void handleResponse(Message msg, TvPadPromptActivity activity) {
            if (msg.what == 23) {  // image urls
                if (msg.arg1 == 0) {
                    JSONObject json = JsonHelper.parseJson(msg.obj);
                    JSONObject data = JsonHelper.getJsonObject(json, "data");
                    // If the reply has no data object, the intent URLs are kept. Missing keys give
                    // empty strings from optString, and loadPrompt treats those as absent.
                    if (data != null) {
                        padImageUrl = data.optString("gamepad_img_src");
                        controlImageUrl = data.optString("control_img_src");
                    }
                    loadPrompt();
                } else {
                    showNoDescriptionToast();
                    finish();
                }

            } else if (msg.what == 24) {  // image bytes, arg2 tells which view
                // A failed image download leaves that view visible but without a bitmap. An arg2
                // other than 1 or 2 is ignored.
                if (msg.arg1 == 0) {
                    byte[] data = (byte[]) msg.obj;
                    Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                    switch (msg.arg2) {
                        case 1:
                            padImageView.setImageBitmap(bmp);
                            break;

                        case 2:
                            controlImageView.setImageBitmap(bmp);
                            break;
                    }
                }
            }
        }
    }
}
