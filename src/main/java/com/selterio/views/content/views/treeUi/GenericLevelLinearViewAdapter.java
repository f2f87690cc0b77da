/*
 * Binds a list of content levels to RecyclerView cards that show a name, a two-digit content
 * count, a thumbnail, file-type icons and a download control. onBindViewHolder loads each level's
 * contents from ContentManager for the current package, picks a thumbnail source from the level's
 * thumbnail type, and on tablets highlights the row at selectedPosition. Tapping the download
 * control starts silent downloads for the contents and registers the adapter with download
 * notifier 100; eventNotify later unregisters it and refreshes all rows on the UI thread. A
 * background task marks the download control selected when every content is on the SD card.
 * Tapping a row records its thumbnail URL so the click listener can read getThumbnailPath.
 */
package com.selterio.views.content.views.treeUi;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selterio.R;
import com.selterio.data.dataproviders.LicenseSettings;
import com.selterio.features.content.featurecontrollers.ContentTreeUIManager;
import com.selterio.features.content.views.utils.RecyclerViewItemClickListener;
import com.selterio.data.models.ROSettings;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;
import com.selterio.rodataprovider.dataproviders.ContentManager;
import com.selterio.views.utils.ThumbnailUtil;
import com.evmevia.cachemanager.notification.CMNotifierFactory;
import com.evmevia.notification.EventNotifier;
import com.evmevia.notification.IEventListener;

import java.io.File;
import java.util.ArrayList;

public class GenericLevelLinearViewAdapter extends RecyclerView.Adapter<GenericLevelLinearViewAdapter.ViewHolder> implements IEventListener {

    private RecyclerViewItemClickListener mRecyclerViewItemClickListener;
    private int mLayoutId;
    private Fragment mFragment;
    private ArrayList<com.selterio.rodataprovider.data.models.Package> mLevels;
    /**
     * Thumbnail URL of the last tapped level. It is set just before the click listener runs and is
     * read by getThumbnailPath.
     */
    private String mCurrentLevelThumbnailUrl;
    /**
     * Row drawn highlighted on tablets. It starts at 0, so the first row shows as selected before
     * any tap.
     */
    private int selectedPosition = 0;
    /**
     * Thumbnail directory from ROSettings. It is assigned only in onCreateViewHolder, so it is
     * unset until the first holder is created.
     */
    private String mThumbnailPath;

    public GenericLevelLinearViewAdapter(Fragment fragment, RecyclerViewItemClickListener recyclerViewItemClickListener, int layoutId) {

        mFragment = fragment;
        mRecyclerViewItemClickListener = recyclerViewItemClickListener;
        mLayoutId = layoutId;
    }

    /**
     * Joins mThumbnailPath with the text after the last '/' of the tapped level's URL. For
     * "levels/a/thumb.png" it gives mThumbnailPath + separator + "thumb.png". A URL with no '/' is
     * used whole, because lastIndexOf gives -1 and the substring starts at 0. A null or empty URL
     * gives "".
     */
    public String getThumbnailPath() {
        String thumbnailPath = "";
        if (mCurrentLevelThumbnailUrl != null && !mCurrentLevelThumbnailUrl.isEmpty()) {
            String fileName = mCurrentLevelThumbnailUrl.substring(mCurrentLevelThumbnailUrl.lastIndexOf("/") + 1);
            thumbnailPath = mThumbnailPath + File.separator + fileName;
        }
        return thumbnailPath;
    }

    /**
     * Keeps the caller's list reference and does not notify the RecyclerView, so the caller must
     * request a refresh afterwards.
     */
    public void updateAdapterData(ArrayList<com.selterio.rodataprovider.data.models.Package> levels) {

        mLevels = levels;
    }

    @Override
    public int eventNotify(int type, Object data) {
        // Only event type 1007 has an effect: the adapter detaches from the download notifier and
        // rebinds every row. The rebind is posted through runOnUiThread because view updates must
        // run on the main thread.
        if (type == 1007) {

            unRegisterDownloadListeners();
            mFragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
        // Returns 2 for every event type, including ignored ones.
        return 2;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        // Refreshed each time a holder is created; getThumbnailPath depends on this having run at
        // least once.
        mThumbnailPath = ROSettings.getInstance().getThumbnailPath();
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        ContentManager contentManager = ContentManager.getInstance();
        final String mCurrentPackageId = LicenseSettings.getInstance().getCurrentPackageId();

        final com.selterio.rodataprovider.data.models.Package level = mLevels.get(position);

        // Contents of this level for the current package. The same list drives the count, the
        // download click and the download-icon task.
        final ArrayList<com.selterio.rodataprovider.data.models.Package> contents = contentManager.loadAllContents(level.getId(), mCurrentPackageId);

        ContentTreeUIManager contentTreeUIManager = new ContentTreeUIManager();
        holder.tvLevelName.setText(level.getName());
        // %02d pads to two digits: 7 shows as "07", while 123 stays "123".
        holder.tvContentCount.setText(String.format("%02d", contents.size()));
        // Selection styling applies only when the is_phone resource is false; on phones this block
        // never touches the selected state.
        if (!mFragment.getResources().getBoolean(R.bool.is_phone)) {
            // Both branches are needed because holders are recycled. A holder that last showed the
            // selected row must be reset to white with normal elevation.
            if (position == selectedPosition) {
                holder.itemView.setSelected(true);
                holder.cardView.setCardBackgroundColor(mFragment.getResources().getColor(R.color.my_package_bg_color));
                holder.cardView.setCardElevation(0);
            } else {
                holder.itemView.setSelected(false);
                holder.cardView.setCardBackgroundColor(mFragment.getResources().getColor(R.color.white));
                holder.cardView.setCardElevation(mFragment.getResources().getDimension(R.dimen.generic_level_card_elevation));
            }
        }

        // Tags the control with this bind's list so ShowDownloadIconAsyncTask can tell whether the
        // holder was rebound before it finished.
        holder.llDownload.setTag(contents);
        if (contentManager.isDownloadableContentsAvailableinLevel(level.getId(), mCurrentPackageId)) {
            holder.ivDownload.setVisibility(View.VISIBLE);
            holder.llDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Counts the calls to startSilentDownload that return true. If 2 of 5 return
                    // true the toast reports 2; if none do, no toast appears.
                    int nowStartedCount = 0;
                    HalfScreenContentHelper halfScreenContentHelper = new HalfScreenContentHelper();
                    for (com.selterio.rodataprovider.data.models.Package l : contents) {
                        // Runs once per content; each call removes this adapter from notifier 100
                        // and adds it again.
                        registerDownloadListeners();
                        if(halfScreenContentHelper.startSilentDownload(mFragment, 0 ,l, true)) {
                            nowStartedCount++;
                        }
                    }
                    FragmentActivity activity = mFragment.getActivity();
                    if(nowStartedCount > 0) {
                        Toast.makeText(activity, mFragment.getString(R.string.msg_download_toast, nowStartedCount), Toast.LENGTH_LONG).show();
                    }
                }
            });

            // A new task is started on every bind; onPostExecute drops results meant for a holder
            // that has since been rebound.
            ShowDownloadIconAsyncTask showDownloadIconTask = new ShowDownloadIconAsyncTask(holder, contents);
            showDownloadIconTask.execute();
        } else {
            holder.ivDownload.setVisibility(View.GONE);
            // Clearing the listener stops a recycled holder from starting downloads for a previous
            // level.
            holder.llDownload.setOnClickListener(null);
        }
        // Configure file types
        if (contentTreeUIManager.isLeafLevel(level.getId())) {
            // removeAllViews drops the icons from an earlier bind of this recycled holder before
            // new ones are added.
            holder.llIcons.setVisibility(View.VISIBLE);
            holder.llIcons.removeAllViews();
            // Index k of this array is a file-type code that getFileTypeImage maps to an icon. A
            // null array leaves the icon row visible but empty.
            boolean[] fileTypes = contentManager.getFileTypesAvailableinLevel(level.getId(), mCurrentPackageId);
            FragmentActivity activity = mFragment.getActivity();
            if (null != fileTypes) {
                for (int k = 0; k < fileTypes.length; k++) {
                    if (fileTypes[k]) {
                        ImageView imageview = new ImageView(activity);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.rightMargin = mFragment.getResources().getDimensionPixelSize(R.dimen.file_type_icon_margin_left);
                        imageview.setLayoutParams(layoutParams);
                        imageview.setImageResource(getFileTypeImage(k));
                        holder.llIcons.addView(imageview);
                    }
                }
            }
        } else {
            holder.llIcons.setVisibility(View.GONE);
        }

        holder.itemView.setTag(level);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The URL is recorded before onItemClick so the listener can call getThumbnailPath
                // for this level. With no listener, it is not updated.
                if (mRecyclerViewItemClickListener != null) {
                    mCurrentLevelThumbnailUrl = level.getThumbnailUrl();
                    mRecyclerViewItemClickListener.onItemClick(v);
                }
                // Uses the holder's current layout position, since rows may have moved after this
                // holder was bound.
                int currentPosition = holder.getLayoutPosition();
                // Example: row 0 is selected and row 3 is tapped. Row 0 rebinds through
                // notifyItemChanged and turns white with elevation, while row 3 is styled directly
                // here without a rebind. Tapping the already selected row changes nothing.
                if (selectedPosition != currentPosition) {
                    int lastPosition = selectedPosition;
                    selectedPosition = currentPosition;
                    notifyItemChanged(lastPosition);

                    if (!mFragment.getResources().getBoolean(R.bool.is_phone)) {
                        holder.itemView.setSelected(true);
                        holder.cardView.setCardBackgroundColor(mFragment.getResources().getColor(R.color.my_package_bg_color));
                        holder.cardView.setCardElevation(0);
                    }
                }
            }
        });

        String thumbnailUrl = level.getThumbnailUrl();
        if (thumbnailUrl != null && !thumbnailUrl.isEmpty()) {
            // Thumbnail types 0 and 1 use a local file or the server, 5 a drawable, 4 an SD card
            // file, and 3 an app asset. Each type falls back to a placeholder made from the level
            // name and position.
            switch (level.getThumbnailUrlType()) {
                case 0:
                case 1:

                    // The stored file is used only when its path is non-empty and the file exists.
                    // Otherwise the path is cleared and the thumbnail is requested from the
                    // server.
                    if (!TextUtils.isEmpty(level.getThumbnailPath()) && (TextUtils.isEmpty(level.getThumbnailPath()) || new File(level.getThumbnailPath()).exists())) {

                        getThumbnailFromSdCard(level, holder, position);
                    } else {
                        level.setThumbnailPath("");
                        ThumbnailUtil thumbnailUtil = new ThumbnailUtil();
                        thumbnailUtil.getLevelThumbnailFromServer(level, holder.ivLevelThumbnail, thumbnailUrl, position, 1);
                    }
                    break;
                case 5:

                    getImageFromDrawable(level, holder, position);
                    break;
                case 4:

                    getSDCardTypeThumbnail(level, holder, position);
                    break;
                case 3:

                    ThumbnailUtil thumbnailUtil = new ThumbnailUtil();
                    Bitmap thumbnailFromAsset = thumbnailUtil.getBitmapFromAsset(level.getThumbnailPath());
                    if (thumbnailFromAsset != null) {
                        holder.ivLevelThumbnail.setImageBitmap(thumbnailFromAsset);
                    } else {
                        holder.ivLevelThumbnail.setImageDrawable(new ThumbnailUtil().getDefaultThumbnailView(level.getName(), position, 1));
                    }
                    break;
            }
        } else {
            // With no thumbnail URL, a placeholder is drawn from the level name and position.
            Drawable defaultThumbnailView = new ThumbnailUtil().getDefaultThumbnailView(level.getName(), position, 1);
            holder.ivLevelThumbnail.setImageDrawable(defaultThumbnailView);
        }

        // Runs last, so a config value of 0 hides the file-type icons even for leaf levels set up
        // above.
        if (ConfigProvider.getInstance().getShowContentTypeOnThumbnail() == 0) {
            holder.llIcons.setVisibility(View.GONE);
        }
    }

    private void getThumbnailFromSdCard(final com.selterio.rodataprovider.data.models.Package level, final ViewHolder holder, int position) {

        ThumbnailUtil thumbnailUtil = new ThumbnailUtil();
        File thumbnail = thumbnailUtil.fetchThumbnailFromSDCard(level.getThumbnailUrl(), level.getThumbnailPath());
        if (thumbnail.exists()) {
            // Integer.MIN_VALUE is Glide's original-size value, so the file is decoded at full
            // size before centerCrop. Both caches are skipped, so every bind reads the file again.
            Glide.with(mFragment).load(Uri.fromFile(thumbnail)).asBitmap().override(Integer.MIN_VALUE, Integer.MIN_VALUE).centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(holder.ivLevelThumbnail);
        } else {
            holder.ivLevelThumbnail.setImageDrawable(new ThumbnailUtil().getDefaultThumbnailView(level.getName(), position, 1));
        }
    }

    /**
     * Works like getThumbnailFromSdCard but resolves the file through fetchSDCardTypeThumbnail.
     */
    private void getSDCardTypeThumbnail(com.selterio.rodataprovider.data.models.Package level, ViewHolder holder, int position) {
        ThumbnailUtil thumbnailUtil = new ThumbnailUtil();
        File sdCardThumbnail = thumbnailUtil.fetchSDCardTypeThumbnail(level.getThumbnailUrl(), level.getThumbnailPath());
        if (sdCardThumbnail.exists()) {
            Glide.with(mFragment).load(Uri.fromFile(sdCardThumbnail)).asBitmap().override(Integer.MIN_VALUE, Integer.MIN_VALUE).centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(holder.ivLevelThumbnail);
        } else {
            holder.ivLevelThumbnail.setImageDrawable(new ThumbnailUtil().getDefaultThumbnailView(level.getName(), position, 1));
        }
    }

    private void getImageFromDrawable(com.selterio.rodataprovider.data.models.Package level, ViewHolder holder, int position) {
        try {
            ThumbnailUtil thumbnailUtil = new ThumbnailUtil();
            Bitmap bitmapFromAsset = thumbnailUtil.getImageFromDrawable(level.getThumbnailPath());
            if (bitmapFromAsset != null) {
                holder.ivLevelThumbnail.setImageBitmap(bitmapFromAsset);
            } else {
                holder.ivLevelThumbnail.setImageDrawable(new ThumbnailUtil().getDefaultThumbnailView(level.getName(), position, 1));
            }
        } catch (Exception e) {
            // Any exception while loading is logged at level 4 and replaced by the placeholder, so
            // the bind still completes.
            com.evmevia.logger.Log.log(4, "getImageFromDrawable() Exception: e = " + android.util.Log.getStackTraceString(e));
            holder.ivLevelThumbnail.setImageDrawable(new ThumbnailUtil().getDefaultThumbnailView(level.getName(), position, 1));
        }
    }

    /**
     * Checks off the main thread whether all of a level's contents are on the SD card, and marks
     * the download control selected if they are.
     */
    private class ShowDownloadIconAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private ArrayList<com.selterio.rodataprovider.data.models.Package> mContents;
        private ViewHolder mViewHolder;

        public ShowDownloadIconAsyncTask(ViewHolder viewHolder, ArrayList<com.selterio.rodataprovider.data.models.Package> contents) {
            mViewHolder = viewHolder;
            mContents = contents;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean isContentPresentOnSdCard = false;
            HalfScreenContentHelper halfScreenContentHelper = new HalfScreenContentHelper();
            // Stops at the first content reported absent and returns true. It returns false when
            // every content is present or the list is empty.
            for (com.selterio.rodataprovider.data.models.Package p : mContents) {
                if (!halfScreenContentHelper.isContentPresentOnSdCard(p)) {
                    isContentPresentOnSdCard = true;
                    break;
                }
            }
            return isContentPresentOnSdCard;
        }

        @Override
        protected void onPostExecute(Boolean isContentPresentOnSdCard) {
            // Compares by reference with the tag set in onBindViewHolder. If the holder was
            // rebound to another level in the meantime, the stale result is dropped.
            if (mViewHolder.llDownload.getTag() != mContents) {
                return;
            }
            // A true result (some content absent) clears the selected state; false (all present)
            // sets it.
            if (isContentPresentOnSdCard) {
                mViewHolder.llDownload.setSelected(false);
            } else {
                mViewHolder.llDownload.setSelected(true);
            }
        }
    }

    @Override
    public int getItemCount() {

        // A null list, as before updateAdapterData is called, counts as empty.
        return (mLevels != null) ? mLevels.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView ivLevelThumbnail;
        public ProgressBar pbLevelProgress;
        public TextView tvLevelName;
        public LinearLayout llIcons;
        public TextView tvContentCount;
        public ImageView ivDownload;
        public LinearLayout llDownload;
        public CardView cardView;

        /**
         * The layout given as mLayoutId must contain these ids, because findViewById returns null
         * for any that are missing.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            tvLevelName = (TextView) itemView.findViewById(R.id.tv_level_name);
            tvContentCount = (TextView) itemView.findViewById(R.id.tv_content_count);
            ivLevelThumbnail = (ImageView) itemView.findViewById(R.id.iv_level_thumbnail);
            pbLevelProgress = (ProgressBar) itemView.findViewById(R.id.pb_level_progress);
            llIcons = (LinearLayout) itemView.findViewById(R.id.ll_icons);
            llDownload = (LinearLayout) itemView.findViewById(R.id.ll_download);
            ivDownload = (ImageView) itemView.findViewById(R.id.iv_download);
        }
    }

    /**
     * Removes this adapter from notifier 100 and adds it back with type 100; the download click
     * handler calls this once per content.
     */
    public void registerDownloadListeners() {
        EventNotifier downloadNotifier = CMNotifierFactory.getInstance().getNotifier(100);
        downloadNotifier.unRegisterListener(this);
        downloadNotifier.registerListener(this, 100);
    }

    /**
     * Called from eventNotify when event 1007 arrives, so the adapter hears no download events
     * until the next download tap.
     */
    public void unRegisterDownloadListeners() {
        CMNotifierFactory.getInstance().getNotifier(100).unRegisterListener(this);
    }

    /**
     * Maps a file-type index from getFileTypesAvailableinLevel to an icon. Indices 3 and 5 share a
     * drawable, and any other index returns 0.
     */
    private int getFileTypeImage(int fileType) {

        int resourceId = 0;
        switch (fileType) {

            case 0:
                resourceId = R.drawable.ic_image_new;
                break;
            case 1:
                resourceId = R.drawable.ic_video_new;
                break;
            case 2:
                resourceId = R.drawable.ic_html_new;
                break;
            case 3:
                resourceId = R.drawable.ic_flash_new;
                break;
            case 4:
                resourceId = R.drawable.ic_pdf_new;
                break;
            case 5:
                resourceId = R.drawable.ic_flash_new;
                break;
            case 6:
                resourceId = R.drawable.ic_epub_new;
                break;
        }

        return resourceId;
    }
}
