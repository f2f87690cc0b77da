/*
 * Binds a list of packages into cards with title, description and a thumbnail, and opens a content
 * viewer when a card is tapped. The thumbnail source depends on the package's thumbnail URL type:
 * 0 and 1 use a local file or download, 3 an asset, 4 a storage file, 5 a drawable. A null URL
 * hides the image. A tap opens the full-screen viewer when the configured video screen type is 0,
 * otherwise the half-screen viewer, passing the whole list and the tapped position.
 */
package com.selterio.views.content.views;

import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.selterio.R;
import com.selterio.rodataprovider.data.models.Package;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;
import com.selterio.views.content.views.bottomUpUi.FullScreenContentHelper;
import com.selterio.views.content.views.treeUi.HalfScreenContentHelper;
import com.selterio.views.utils.ThumbnailUtil;
import com.evmevia.customfontviews.RobotoMediumTextView;
import com.evmevia.customfontviews.RobotoRegularTextView;

import java.io.File;
import java.util.ArrayList;

/**
 * @Description Custom adapter for the ListLeaf Content
 */
public class ListLeafAdapter extends RecyclerView.Adapter<ListLeafAdapter.ViewHolder> {

    /**
     * Page Data
     */
    private ArrayList<Package> mPageData;
    /**
     * Ties Glide loads to this fragment and is the starting point for the content viewer.
     */
    private Fragment mFragment;

    /**
     * The list is held by reference, and taps pass this same list on to the viewer.
     */
    public ListLeafAdapter(Fragment fragment, ArrayList<Package> pageData) {
        this.mFragment = fragment;
        this.mPageData = pageData;
    }

    @Override
    public ListLeafAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.frm_list_leaf_content_card, parent, false);
        ViewHolder vh = new ViewHolder(v);

        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        final Package content = mPageData.get(position);
        holder.mTitle.setText(content.getName());

        // A null description clears the text so a recycled card does not keep an older row's text.
        if (content.getDescription() != null) {
            holder.mDescription.setText(content.getDescription());
        } else {
            holder.mDescription.setText("");
        }

        String thumbnailUrl = content.getThumbnailUrl();
        if (thumbnailUrl != null) {
            holder.mImageThumbnail.setVisibility(View.VISIBLE);
            switch (content.getThumbnailUrlType()) {
                case 0:
                case 1:
                    // Holds only for a non-empty path whose file exists; an empty path, or a path
                    // to a missing file, goes to the download branch.
                    if (!TextUtils.isEmpty(content.getThumbnailPath()) && (TextUtils.isEmpty(content.getThumbnailPath()) 
                            || new File(content.getThumbnailPath()).exists())) {
                        getThumbnailFromSdCard(content, holder, position);
                    } else {
                        // Clears the stale path before downloading from thumbnailUrl.
                        content.setThumbnailPath("");
                        new ThumbnailUtil().getContentThumbnailFromServer(content, holder.mImageThumbnail, holder.mImageThumbnail,
                                thumbnailUrl, position, 0);
                    }
                    break;
                case 4:
                    getSDCardTypeThumbnail(content, holder, position);
                    break;
                case 3:
                    Bitmap assetBitmap = new ThumbnailUtil().getBitmapFromAsset(content.getThumbnailPath());
                    if (assetBitmap != null) {
                        holder.mImageThumbnail.setImageBitmap(assetBitmap);
                    } else {
                        // Set default image for content
                        holder.mImageThumbnail.setImageDrawable(new ThumbnailUtil().getDefaultThumbnailView(content.getName(), position, 0));
                    }
                    break;
                case 5:
                    getImageFromDrawable(content, holder, position);
                    break;

            }

        } else {
            holder.mImageThumbnail.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Screen type 0 opens the full-screen viewer, otherwise the half-screen one; both
                // get the whole list and the tapped position.
                if (ConfigProvider.getInstance().getVideoScreentype() == 0) {
                    FullScreenContentHelper fullScreenContentHelper = new FullScreenContentHelper();
                    fullScreenContentHelper.startContentViewer(mFragment, position, null, mPageData);

                } else {
                    HalfScreenContentHelper fullScreenContentHelper = new HalfScreenContentHelper();
                    // The same list object as mPageData; content was read from it at this position
                    // when bound.
                    ArrayList contentArrayList = mPageData;
                    contentArrayList.set(position, content);
                    fullScreenContentHelper.startContentViewer(mFragment, position, null, contentArrayList);

                }
            }
        });

    }

    /**
     * @Description Class to define the view holder for the component
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private RobotoMediumTextView mTitle;
        private RobotoRegularTextView mDescription;
        private ImageView mImageThumbnail;

        public ViewHolder(View v) {
            super(v);
            mTitle = (RobotoMediumTextView) v.findViewById(R.id.tv_title);
            mDescription = (RobotoRegularTextView) v.findViewById(R.id.tv_description);
            mImageThumbnail = (ImageView) v.findViewById(R.id.img_thumbnail);
        }

    }


    /**
     * Fetch the thumbnail from the SD card.
     *
     * @param content content from which thumbnail is to be fetched.
     * @param holder  viewHolder to be set
     */
    private void getThumbnailFromSdCard(Package content, final ViewHolder holder, final int position) {
        // A missing file leaves the image view as it was; Glide skips disk and memory caches, so a
        // file changed on disk is read fresh.
        File thumbnailPath = new ThumbnailUtil().fetchThumbnailFromSDCard(content.getThumbnailUrl(), content.getThumbnailPath());
        if (thumbnailPath.exists()) {
            Glide.with(mFragment).load(Uri.fromFile(thumbnailPath)).asBitmap()
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                    .into(holder.mImageThumbnail);
        }

    }


    /**
     * Fetch the thumbnail from the SD card.
     *
     * @param content content from which thumbnail is to be fetched.
     * @param holder  viewHolder to be set
     */
    private void getSDCardTypeThumbnail(Package content, final ViewHolder holder, int position) {
        // Same loading as getThumbnailFromSdCard, but the file is located through
        // fetchSDCardTypeThumbnail.
        File thumbnailPath = new ThumbnailUtil().fetchSDCardTypeThumbnail(content.getThumbnailUrl(), content.getThumbnailPath());
        if (thumbnailPath.exists()) {
            Glide.with(mFragment).load(Uri.fromFile(thumbnailPath)).asBitmap()
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                    .into(holder.mImageThumbnail);
        }

    }


    /**
     * This method fetch image from the drawable
     */
    private void getImageFromDrawable(Package content, final ViewHolder holder, final int position) {
        try {
            Bitmap bitmap = new ThumbnailUtil().getImageFromDrawable(content.getThumbnailPath());
            // A null bitmap leaves the image view unchanged; only an exception switches to the
            // default thumbnail.
            if (bitmap != null) {
                holder.mImageThumbnail.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            // Logs the full stack trace before falling back to the default thumbnail.
            com.evmevia.logger.Log.log(4, "getImageFromDrawable() Exception: e = " + Log.getStackTraceString(e));
            holder.mImageThumbnail.setImageDrawable(new ThumbnailUtil().getDefaultThumbnailView(content.getName(), position, 0));
        }
    }


    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of throwing.
        if (mPageData != null) {
            return mPageData.size();
        } else {
            return 0;
        }

    }

}
