/*
 * Encodes a string into a QR bitmap on an AsyncTask background thread, then sets it on the
 * ImageView in onPostExecute on the main thread. createTokenQRCode uses the stored access token as
 * the content.
 */
package com.altetix.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil;
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

public class QrCodeHelper
{
    public static void createTokenQRCode(final Context context, final ImageView imageView)
    {
        String content = PrefsHelper.getString(context, "access_token");
        createQRCode(context, imageView, content);
    }

    public static void createQRCode(final Context context, final ImageView imageView, final String content)
    {
        new AsyncTask<Void, Void, Bitmap>()
        {
            @Override
            protected Bitmap doInBackground(Void... params)
            {
                return encodeQrCode(params);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap)
            {
                showBitmap(bitmap);
            }

            protected Bitmap encodeQrCode(Void... params)
            {
                // The 600 dp size is converted to pixels for this context's screen density.
                return QRCodeEncoder.syncEncodeQRCode(content, BGAQRCodeUtil.dp2px(context, 600.0F));
            }

            /**
             * 将bitmap显示出来
             */
            protected void showBitmap(Bitmap bitmap)
            {
                // A null bitmap leaves the image view unchanged.
                if (bitmap != null)
                {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }.execute();
    }

}
