/*
 * Loads a bitmap from a file path, and lists the paths of gallery images as file URI strings,
 * newest by date taken first.
 */
package com.altetix.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageHelper {

    /**
     * Returns null when the file cannot be opened or its data cannot be decoded; read errors are
     * only printed.
     */
    public static Bitmap loadBitmapFromFile(String filePath) {
        Bitmap bitmap = null;
        try (FileInputStream in = new FileInputStream(filePath)) {
            bitmap = BitmapFactory.decodeStream(in);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static List<String> listGalleryImages(Context context) {
        // 通过 Intent 获取相册的 Uri
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The intent only carries the external images content URI; nothing is started with it.
        Uri galleryUri = intent.getData();

        List<String> imagePaths = new ArrayList<>();
        // 从 Gallery Uri 中检索图片信息
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver()
                .query(galleryUri, projection, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        // Each row's DATA path is kept only when it names an existing regular file, and is then
        // turned into a file URI string.
        while (cursor.moveToNext()) {
            String columnValue = cursor.getString(0);
            File file = new File(columnValue);
            if (file.isFile() && file.exists()) {
                Uri uri = Uri.fromFile(file);
                imagePaths.add(uri.toString());
            }
        }

        cursor.close();
        return imagePaths;
    }
}
