/*
 * Binds a list of Package levels into a RecyclerView grid, one card per level showing its name, a
 * background colour picked from a resource array by position, and a thumbnail. The thumbnail
 * source is chosen per level from its thumbnail URL type: a local file loaded through Glide, a
 * server fetch, an asset, a drawable, or a default image built by ThumbnailUtil. A click records
 * the tapped level's thumbnail URL in the adapter before the listener is notified. The listener
 * can then call getThumbnailPath to turn that URL into a file path under the thumbnail directory
 * read when view holders are created.
 */
package com.selterio.views.content.views.treeUi;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.selterio.R;
import com.selterio.features.content.views.utils.RecyclerViewItemClickListener;
import com.selterio.data.models.ROSettings;
import com.selterio.rodataprovider.data.models.Package;
import com.selterio.views.utils.ThumbnailUtil;
import com.evmevia.customfontviews.RobotoRegularTextView;

import java.io.File;
import java.util.ArrayList;

public class FirstLevelGridViewAdapter extends RecyclerView.Adapter<FirstLevelGridViewAdapter.ViewHolder> {

    /**
     * Notified on every item click. When it is null, clicks do nothing, and the clicked URL is not
     * recorded either.
     */
    private RecyclerViewItemClickListener mRecyclerViewItemClickListener;

    private Context mContext;
    private ArrayList<Package> mLevelList;
    /**
     * Read from ROSettings in onCreateViewHolder, so it stays null until the grid has created at
     * least one view holder.
     */
    private String mThumbnailPath;
    /**
     * Written only by the click handler; holds the thumbnail URL of the most recently clicked
     * level.
     */
    private String mCurrentLevelThumbnailUrl;

    /**
     * Returns an empty string until a level with a thumbnail URL has been clicked. Otherwise it
     * keeps the text after the last slash and appends it to the thumbnail directory. For example,
     * "img/a.png" with directory "/t" gives "/t/a.png". A URL with no slash gives lastIndexOf of
     * -1, so the substring starts at 0 and the whole URL is used as the file name.
     */
    public String getThumbnailPath() {
        String filePath = "";
        if (mCurrentLevelThumbnailUrl == null || mCurrentLevelThumbnailUrl.isEmpty())
            return filePath;
        String thumbnailFileName = mCurrentLevelThumbnailUrl.substring(mCurrentLevelThumbnailUrl.lastIndexOf("/") + 1);
        filePath = mThumbnailPath + File.separator + thumbnailFileName;
        return filePath;
    }

    /**
     * The adapter reads the caller's list object directly, so items are always looked up in that
     * same list.
     */
    public FirstLevelGridViewAdapter(Context context, ArrayList<Package> levelList,
                                     RecyclerViewItemClickListener recyclerViewItemClickListener) {
        mContext = context;
        mLevelList = levelList;
        mRecyclerViewItemClickListener = recyclerViewItemClickListener;
    }

    /**
     * After this, getItemCount reports 0 because the list reference is gone.
     */
    public void deinit() {
        mContext = null;
        mLevelList = null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.first_level_grid_view, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        // Refreshed on each holder creation; getThumbnailPath depends on this having run at least
        // once.
        mThumbnailPath = ROSettings.getInstance().getThumbnailPath();
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Package level = mLevelList.get(position);
        String thumbnailUrl = level.getThumbnailUrl();

        holder.mTvLevelName.setText(level.getName());
        // The click listener only receives the view, so the tag lets it recover the level bound to
        // that card.
        holder.itemView.setTag(level);

        int[] randomColors = mContext.getResources().getIntArray(R.array.first_level_grid);
        // Colours cycle by position. With a 4-entry array, position 6 gives index 6 % 4 = 2.
        int colorIndex = position % randomColors.length;
        holder.mRlParent.setBackgroundColor(randomColors[colorIndex]);

        if (thumbnailUrl == null || thumbnailUrl.isEmpty()) {
            /**
             * Show the default thumbnail.
             */
            holder.mIvLevelImage.setImageDrawable(new ThumbnailUtil().getDefaultThumbnailView(level.getName(), position, 0));
        } else {
            // The URL type selects the image source. Types other than 0, 1, 3, 4 and 5 go through
            // the switch without setting an image, leaving the image view as it was.
            int urlType = level.getThumbnailUrlType();
            switch (urlType) {

                case 0:
                case 1: {
                    // Use the locally stored thumbnail if present, otherwise fetch it from the server.
                    if ((TextUtils.isEmpty(level.getThumbnailPath())) || (!TextUtils.isEmpty(level.getThumbnailPath()) && !new File(level.getThumbnailPath()).exists())) {
                        // The stale or empty path is cleared on the level before the server fetch
                        // is started.
                        level.setThumbnailPath("");
                        new ThumbnailUtil().getLevelThumbnailFromServer(level, holder.mIvLevelImage, thumbnailUrl, position, 0);
                    } else {
                        getThumbnailFromSdCard(level, holder, position);
                    }
                    break;
                }

                case 5: {
                    getImageFromDrawable(level, holder, position);
                    break;
                }

                case 3: {
                    // Type 3 treats the level's thumbnail path as an asset name; a null bitmap
                    // falls back to the default thumbnail.
                    Bitmap bitmap = new ThumbnailUtil().getBitmapFromAsset(level.getThumbnailPath());
                    if (bitmap != null) {
                        holder.mIvLevelImage.setImageBitmap(bitmap);
                    } else {
                        holder.mIvLevelImage.setImageDrawable(new ThumbnailUtil().getDefaultThumbnailView(level.getName(), position, 0));
                    }
                    break;
                }

                case 4: {
                    // Type 4 resolves its file through a separate ThumbnailUtil lookup, shown
                    // below.
                    getSDCardTypeThumbnail(level, holder, position);
                }

            }
        }
        // The listener is set on every bind and captures the level for this position. The URL is
        // stored before onItemClick so that getThumbnailPath already reflects this card during the
        // callback.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mRecyclerViewItemClickListener != null) {
                    mCurrentLevelThumbnailUrl = level.getThumbnailUrl();
                    mRecyclerViewItemClickListener.onItemClick(view);
                }
            }
        });
    }

    /**
     * Resolves the file from the level's URL and stored path. If the file exists, Glide loads it
     * at full size, centre-cropped. Disk and memory caches are bypassed, so the file is read again
     * on each bind. If the file is missing, the default thumbnail is shown.
     */
    private void getThumbnailFromSdCard(Package level, ViewHolder holder, int position) {
        File thumbnail = new ThumbnailUtil().fetchThumbnailFromSDCard(level.getThumbnailUrl(), level.getThumbnailPath());
        if (thumbnail.exists()) {
            Glide
                    .with(mContext)
                    .load(Uri.fromFile(thumbnail))
                    .asBitmap()
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(holder.mIvLevelImage);

        } else {
            holder.mIvLevelImage.setImageDrawable(new ThumbnailUtil().getDefaultThumbnailView(level.getName(), position, 0));
        }
    }

    /**
     * Same loading as getThumbnailFromSdCard, but the file comes from fetchSDCardTypeThumbnail,
     * which is used for URL type 4.
     */
    private void getSDCardTypeThumbnail(Package level, ViewHolder holder, int position) {
        File thumbnail = new ThumbnailUtil().fetchSDCardTypeThumbnail(level.getThumbnailUrl(), level.getThumbnailPath());
        if (thumbnail.exists()) {
            Glide
                    .with(mContext)
                    .load(Uri.fromFile(thumbnail))
                    .asBitmap()
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(holder.mIvLevelImage);

        } else {
            holder.mIvLevelImage.setImageDrawable(new ThumbnailUtil().getDefaultThumbnailView(level.getName(), position, 0));
        }
    }

    /**
     * Both the null-bitmap case and any exception end with the default thumbnail, so the card
     * always gets an image from this method. Exceptions are logged with their stack trace.
     */
    private void getImageFromDrawable(Package level, ViewHolder holder, int position) {
        try {
            ThumbnailUtil imageUtil = new ThumbnailUtil();
            Bitmap immageBitmap = imageUtil.getImageFromDrawable(level.getThumbnailPath());
            if (immageBitmap != null) {
                holder.mIvLevelImage.setImageBitmap(immageBitmap);
            } else {
                holder.mIvLevelImage.setImageDrawable(new ThumbnailUtil().getDefaultThumbnailView(level.getName(), position, 0));
            }
        } catch (Exception e) {
            com.evmevia.logger.Log.log(4, "getImageFromDrawable() Exception: e = " + Log.getStackTraceString(e));
            holder.mIvLevelImage.setImageDrawable(new ThumbnailUtil().getDefaultThumbnailView(level.getName(), position, 0));
        }
    }

    @Override
    public int getItemCount() {
        // A null list, as after deinit, counts as an empty grid.
        return mLevelList == null ? 0 : mLevelList.size();
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        // Clearing the Glide request stops a load still pending for the old position from landing
        // in the reused image view.
        Glide.clear(holder.mIvLevelImage);
    }

    /**
     * Looks up the card's three views once per inflated layout, so binding only sets their
     * content.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private RobotoRegularTextView mTvLevelName;
        private ImageView mIvLevelImage;
        private RelativeLayout mRlParent;

        public ViewHolder(View itemView) {
            super(itemView);

            mTvLevelName = (RobotoRegularTextView) itemView.findViewById(R.id.tv_level_name);
            mIvLevelImage = (ImageView) itemView.findViewById(R.id.iv_first_level_thumbnail);
            mRlParent = (RelativeLayout) itemView.findViewById(R.id.rl_card_content_parent);
        }
    }
}
