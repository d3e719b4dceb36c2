/*
 * Activity that lists gallery images in a three-column grid. initViews connects a RecyclerView to
 * PhotoAdapter and then starts an AsyncTask. The task reads image paths off the main thread and
 * passes the list to the adapter in onPostExecute. PhotoAdapter creates a PhotoViewHolder for each
 * cell from the ngds_item_photo layout, and each holder decodes its bitmap from the file path when
 * it is bound.
 */
package com.altetix.sdk.activity;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.altetix.sdk.adapter.BaseRecyclerAdapter;
import com.altetix.sdk.adapter.BaseViewHolder;
import com.altetix.sdk.util.ImageHelper;
import com.altetix.sdk.util.ResourceHelper;

import java.util.List;

public class PhotoPickerActivity extends BaseActivity implements View.OnClickListener {
    RecyclerView recyclerView;
    PhotoAdapter photoAdapter;

    @Override
    protected void initViews() {
        recyclerView = findViewById(ResourceHelper.getViewId(this, "rv_images"));
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        photoAdapter = new PhotoAdapter(this, this);
        recyclerView.setAdapter(photoAdapter);
        // doInBackground runs on a worker thread and onPostExecute on the main thread, so only
        // showPhotos touches the adapter.
        new AsyncTask<Void, Void, List<String>>() {

            @Override
            protected List<String> doInBackground(Void... params) {
                return loadPhotos(params);
            }

            @Override
            protected void onPostExecute(List<String> list) {
                showPhotos(list);
            }

            protected List<String> loadPhotos(Void... args) {
                return ImageHelper.listGalleryImages(PhotoPickerActivity.this);
            }

            protected void showPhotos(List<String> list) {
                // A null or empty result leaves the adapter unchanged, so the grid stays as it was
                // instead of being cleared.
                if (list == null || list.size() <= 0) {
                    return;
                }
                photoAdapter.setData(list);
            }
        }.execute();
    }

    @Override
    protected String getLayoutName() {
        return "ngds_activity_photo_picker";
    }

    @Override
    public void onClick(View v) {

    }

    private class PhotoViewHolder extends BaseViewHolder<String> {

        ImageView photoImage;

        public PhotoViewHolder(View itemView, View.OnClickListener clickListener) {
            super(itemView);
            photoImage = itemView.findViewById(ResourceHelper.getViewId(context, "iv_photo"));
        }

        @Override
        public void bindData(String url, int pos) {
            photoImage.setImageBitmap(ImageHelper.loadBitmapFromFile(Uri.parse(url).getPath()));
        }
    }

    private class PhotoAdapter extends BaseRecyclerAdapter<String, BaseViewHolder> {

        public PhotoAdapter(Context context, View.OnClickListener listener) {
            super(context, listener);
        }

        @Override
        protected BaseViewHolder newViewHolder(View view, int layout) {
            // Delegates to createHolder, which narrows the return type to PhotoViewHolder.
            return createHolder(view, layout);
        }

        protected PhotoViewHolder createHolder(View view, int layout) {
            return new PhotoViewHolder(view, clickListener);
        }

        @Override
        protected int getItemLayout(int position) {
            // Every position returns the same layout id, so the grid has a single view type and
            // one kind of holder.
            return ResourceHelper.getLayoutId(PhotoPickerActivity.this,"ngds_item_photo");
        }
    }
}
