/*
 * Shows one level's leaf content items as rows with a name, thumbnail, download state and a popup
 * menu, and opens the viewer for a tapped item. Binding reads each Package's progress, its cache
 * and queue state and its license to choose which indicators and menu entries to show. A tap goes
 * through viewContent, which checks the license, play count and sequencing before
 * startPlayingContent marks the row and hands the list to the viewer. Download events from two
 * notifiers arrive in eventNotify, which writes the new progress into the list and asks for the
 * matching row to be rebound. The static selected content id is shared by every instance and
 * decides which row is highlighted.
 */
package com.selterio.views.content.views.treeUi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.selterio.MainApplication;
import com.selterio.R;
import com.selterio.data.dataproviders.LicenseSettings;
import com.selterio.featurecontrollers.LicenseManager;
import com.selterio.featurecontrollers.PackageManager;
import com.selterio.featurecontrollers.UserManager;
import com.selterio.features.content.notification.ROContentNotifierFactory;
import com.selterio.features.content.views.common.BaseContentHelper;
import com.selterio.features.content.views.common.ContentViewerListener;
import com.selterio.data.models.ROSettings;
import com.selterio.rodataprovider.data.models.License;
import com.selterio.rodataprovider.data.models.Package;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;
import com.selterio.rodataprovider.dataproviders.ContentManager;
import com.selterio.rodataprovider.utils.Device;
import com.selterio.utils.FilePathResolverUtil;
import com.selterio.views.utils.ThumbnailUtil;
import com.evmevia.cachemanager.data.models.DownloadRequest;
import com.evmevia.cachemanager.notification.CMNotifierFactory;
import com.evmevia.customfontviews.RobotoRegularTextView;
import com.evmevia.dialogcomponent.dialog.MaterialDialog;
import com.evmevia.notification.EventNotifier;
import com.evmevia.notification.IEventListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Registers itself as an event listener in onCreateViewHolder and unregisters in
 * onDetachedFromRecyclerView, so events only reach an adapter that has created views.
 */
public class LeafContentAdapter extends RecyclerView.Adapter<LeafContentAdapter.ViewHolder> implements IEventListener {

    /**
     * Backing list; eventNotify updates progress values in these Package objects in place, and
     * binding reads them back.
     */
    private ArrayList<Package> mContentList;
    private ContentViewerListener mContentViewerListener;
    private String mLevelId;
    private String mLevelName;
    private FrmTreeLeafContents mFragment;
    /**
     * Static, so one selection is kept across all adapter instances and survives the adapter being
     * recreated; setTextColor compares each row's id against it.
     */
    private static String sSelectedContentId;
    private String mThumbnailPath;
    private HalfScreenContentHelper halfScreenContentHelper;
    /**
     * Used only in onBindViewHolder to test cache and queue state; the popup and click handlers
     * create their own HalfScreenContentHelper instances instead.
     */
    private BaseContentHelper contentHelper = new HalfScreenContentHelper();
    /**
     * Maps adapter position to the holder last bound there; entries are replaced on each bind, so
     * a holder may since have been rebound to another row.
     */
    private HashMap<Integer, ViewHolder> viewHolderHashMap;

    public LeafContentAdapter(FrmTreeLeafContents fragment, ArrayList<Package> contentList, String levelId,
                       String levelName, ContentViewerListener contentViewerListener) {
        mFragment = fragment;
        mContentList = contentList;
        mLevelId = levelId;
        mLevelName = levelName;
        mContentViewerListener = contentViewerListener;
        halfScreenContentHelper = new HalfScreenContentHelper();
        viewHolderHashMap = new HashMap<>();

        // Stable ids come from getItemId, so every content id in the list must parse as an int.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        // Integer.parseInt throws NumberFormatException for a non-numeric id, so the list may hold
        // only numeric ids.
        return Integer.parseInt(mContentList.get(position).getId());
    }


    /**
     * set the to be viewed contents id
     *
     * @param contentId : to be viewed content id
     */
    public static void setSelectedContentId(String contentId) {
        sSelectedContentId = contentId;
    }

    @Override
    public LeafContentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Called for every new holder, so listener registration repeats as the RecyclerView
        // creates views.
        registerListeners();

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tree_leaf_content_item,
                parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        // Reread from settings each time a holder is created.
        mThumbnailPath = ROSettings.getInstance().getThumbnailPath();

        return viewHolder;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        unRegisterListeners();
    }

    /**
     * Chooses whose license governs the item: when the root package has purchase level 1 the
     * license is looked up by the item's own id, otherwise by the root package id.
     */
    private License getLicense(Package content) {
        Package rootPackage = PackageManager.getInstance().getPackageByPackageId(content.getRootPkgId());
        if (rootPackage.getPurchaseLevel() == 1) {
            return LicenseManager.getInstance().getLicenseByPackageId(content.getId());
        }
        return LicenseManager.getInstance().getLicenseByPackageId(rootPackage.getId());
    }

    /**
     * Returns null when no holder has been bound at that position yet.
     */
    public ViewHolder getViewHolderAt(int contentPosition) {
        if (viewHolderHashMap != null) {
            return viewHolderHashMap.get(contentPosition);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(LeafContentAdapter.ViewHolder holder, int position) {
        LicenseSettings.getInstance().getCurrentPackageId();


        // The Package and position captured here are the ones the click handlers below use later.
        final Package contents = mContentList.get(position);
        String thumbnailUrl = contents.getThumbnailUrl();
        viewHolderHashMap.put(position, holder);

        holder.mTvContentName.setText(contents.getName());
        // Progress is stored as a string and must parse as an int; only values from 1 to 99 count
        // as downloading, e.g. "45" shows the bar at 45 with the thumbnail at half opacity, while
        // "0", "100" or "-1" fall through to the state checks.
        if (Integer.parseInt(contents.getContentInfo().getmProgress()) > 0 &&
                Integer.parseInt(contents.getContentInfo().getmProgress()) < 100) {
            holder.mProgress.setVisibility(View.VISIBLE);
            holder.mDownloading.setVisibility(View.VISIBLE);
            holder.mProgressPending.setVisibility(View.GONE);
            holder.mIvThumbnail.setAlpha(0.5f);
            holder.mProgress.setProgress(Integer.parseInt(contents.getContentInfo().getmProgress()));

        } else {
            // A cached file wins over a queue entry: the completed icon is shown only when the
            // file is on the card, pending only when it is queued but not cached.
            if (contentHelper.isContentPresentOnSdCard(contents)) {
                holder.mProgress.setVisibility(View.GONE);
                holder.mDownloading.setVisibility(View.GONE);
                holder.mDownloadCompleted.setVisibility(View.VISIBLE);
                holder.mProgressPending.setVisibility(View.GONE);
                holder.mIvThumbnail.setAlpha(1f);
            } else if (contentHelper.isContentPresentInDownloadQueue(contents)) {
                holder.mProgressPending.setVisibility(View.VISIBLE);
                holder.mProgress.setVisibility(View.GONE);
                holder.mDownloading.setVisibility(View.GONE);
                holder.mDownloadCompleted.setVisibility(View.GONE);
                holder.mIvThumbnail.setAlpha(1f);
            } else {

                // Neither cached nor queued: every indicator is hidden so a recycled holder shows
                // no leftover state.
                holder.mProgress.setVisibility(View.GONE);
                holder.mDownloading.setVisibility(View.GONE);
                holder.mDownloadCompleted.setVisibility(View.GONE);
                holder.mProgressPending.setVisibility(View.GONE);
                holder.mIvThumbnail.setAlpha(1f);
            }
        }

        // important and delete symbols are always hidden on content views
        holder.mIvImpSymbol.setVisibility(View.GONE);
        holder.mIvDeleteSymbol.setVisibility(View.GONE);
        if (ConfigProvider.getInstance().getShowContentTypeOnThumbnail() == 1) {
            // Lowercased so the switch in setContentTypeImage, whose keys are all lowercase,
            // matches types such as "PDF".
            String contentType = contents.getContentInfo().getContentType().toLowerCase();
            holder.mIvContentType.setVisibility(View.VISIBLE);
            setContentTypeImage(contentType, holder.mIvContentType);
        } else {
            holder.mIvContentType.setVisibility(View.GONE);
        }

        License license = getLicense(contents);
        // The menu button appears only for content url types 0 or 1 with a license that
        // LicenseManager reports valid; every other row hides it and drops its listener.
        if (isDownloadableContent(contents)
                && license != null && LicenseManager.getInstance().isLicenseValid(license)) {
            // YouTube links keep the button visible but disabled and faded to 0.34 alpha, and no
            // click listener is set in this branch.
            if (contents.getContentInfo().getContentUrl().contains("youtube.com") ||
                    contents.getContentInfo().getContentUrl().contains("youtu.be")) {
                holder.mDropDownList.setVisibility(View.VISIBLE);
                holder.mDropDownList.setEnabled(false);
                holder.mDropDownList.setAlpha(0.34f);
            } else {
                holder.mDropDownList.setVisibility(View.VISIBLE);
                holder.mDropDownList.setEnabled(true);
                holder.mDropDownList.setAlpha(1f);
                // The Package is stored on the view as a tag so the click handler reads the item
                // this holder was last bound to.
                holder.mDropDownList.setTag(contents);
                holder.mDropDownList.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ContextThemeWrapper contextThemeWrapper =
                                new ContextThemeWrapper(mFragment.getActivity(), R.style.popupMenuStyle);
                        android.support.v7.widget.PopupMenu popup =
                                new android.support.v7.widget.PopupMenu(contextThemeWrapper, holder.mDropDownList);
                        popup.getMenuInflater().inflate(R.menu.drop_down_list, popup.getMenu());

                        final Package content = (Package) holder.mDropDownList.getTag();
                        final HalfScreenContentHelper halfScreenContentHelper = new HalfScreenContentHelper();

                        // Items are taken by index, so the first three entries of the
                        // drop_down_list menu must stay in this order: queue action, delete,
                        // share.
                        android.view.MenuItem addToQItem = popup.getMenu().getItem(0);
                        android.view.MenuItem deleteItem = popup.getMenu().getItem(1);
                        final android.view.MenuItem shareItem = popup.getMenu().getItem(2);
                        // The first item's title encodes the action: cancel when this item is the
                        // download in progress, remove when it is only waiting in the queue, view
                        // when cached, add otherwise.
                        if (halfScreenContentHelper.isContentPresentInDownloadQueue(content)) {
                            if (halfScreenContentHelper.getCurrentDownloadRequest().getContentID().equals(content.getId())) {
                                addToQItem.setTitle(mFragment.getString(R.string.cancle_dwnld));
                            } else {
                                addToQItem.setTitle(mFragment.getString(R.string.remove_frm_q));
                            }
                        } else if (halfScreenContentHelper.isContentPresentOnSdCard(content)) {
                            addToQItem.setTitle(mFragment.getString(R.string.view_file));
                            // Delete and share become visible only for cached files, and share
                            // only when the file is not encrypted.
                            deleteItem.setVisible(true);
                            if (!content.getContentInfo().isContentEncrypted()) {
                                shareItem.setVisible(true);
                            }
                        } else {
                            addToQItem.setTitle(mFragment.getString(R.string.add_to_q));
                        }
                        popup.setOnMenuItemClickListener(new android.support.v7.widget.PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(android.view.MenuItem item) {
                                HalfScreenContentHelper halfScreenContentHelper = new HalfScreenContentHelper();
                                // Dispatch for the first item compares the title against the same
                                // string resources used above, so the titles set there and the
                                // tests here must stay in step.
                                switch (item.getItemId()) {

                                    case R.id.add_to_q:
                                        if (item.getTitle().equals(mFragment.getString(R.string.view_file))) {
                                            viewContent(holder, contents, position);
                                            setTextColor(holder, contents, mFragment.getResources());
                                            return true;
                                        } else if (item.getTitle().equals(mFragment.getString(R.string.add_to_q))) {
                                            // Queues the download through the adapter's shared
                                            // helper; the pending icon is shown at once without
                                            // waiting for a queue event.
                                            LeafContentAdapter.this.halfScreenContentHelper.startSilentDownload(mFragment, 0, (Package) holder.mDropDownList.getTag(), true);
                                            Context context = mFragment.getActivity();
                                            Toast.makeText(context, context.getString(R.string.msg_content_download_toast), Toast.LENGTH_LONG).show();
                                            holder.mProgressPending.setVisibility(View.VISIBLE);
                                            return true;
                                        } else if (item.getTitle().equals(mFragment.getString(R.string.remove_frm_q))) {
                                            halfScreenContentHelper.removeFromDownloadQueue(content.getId());
                                            holder.mProgressPending.setVisibility(View.GONE);
                                            return true;
                                        } else if (item.getTitle().equals(mFragment.getString(R.string.cancle_dwnld))) {
                                            halfScreenContentHelper.cancelDownload(content.getId());
                                            return true;
                                        } else {
                                            return false;
                                        }

                                    case R.id.delete:
                                        // A null path means nothing to delete, and the menu click
                                        // is reported as not handled.
                                        String filePath = halfScreenContentHelper.getContentPath(content);
                                        if (filePath != null) {
                                            halfScreenContentHelper.deleteContentFromCache(filePath);
                                            shareItem.setVisible(false);
                                            // Clears the completed and progress indicators on this
                                            // row only; the list data is not rebound here.
                                            removeFromUI(holder);
                                            return true;
                                        } else {
                                            return false;
                                        }

                                    case R.id.share:
                                        if (halfScreenContentHelper.isContentPresentOnSdCard(content)) {
                                            if (!content.getContentInfo().isContentEncrypted()) {
                                                // Shares the file through a file Uri with read
                                                // permission granted, and only for unencrypted
                                                // cached content, matching when the share item was
                                                // made visible.
                                                String requestedContentPath = FilePathResolverUtil.getFileContentPath(content);
                                                File file = new File(requestedContentPath);
                                                final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                                                final String mimeType = FilePathResolverUtil.getMimeType(requestedContentPath);
                                                final android.content.pm.PackageManager pm = mFragment.getActivity().getPackageManager();
                                                // For video files the chooser is started from the
                                                // MediaScannerConnection completion callback, so it
                                                // only opens after the media scan of that path
                                                // finishes.
                                                if (mimeType.contains("video")) {
                                                    MediaScannerConnection.scanFile(mFragment.getContext(), new String[]{requestedContentPath}, new String[]{mimeType}, new MediaScannerConnection.OnScanCompletedListener() {
                                                        @Override
                                                        public void onScanCompleted(String path, Uri uri) {
                                                            shareIntent.setType(mimeType);
                                                            // The chooser opens only when some installed
                                                            // activity can handle ACTION_SEND with that mime
                                                            // type; otherwise the tap does nothing.
                                                            if (shareIntent.resolveActivity(pm) != null) {
                                                                mFragment.startActivity(Intent.createChooser(shareIntent, mFragment.getString(R.string.share_using)));
                                                            }

                                                        }
                                                    });
                                                } else {
                                                    shareIntent.setType(mimeType);
                                                    if (shareIntent.resolveActivity(pm) != null) {
                                                        mFragment.startActivity(Intent.createChooser(shareIntent, mFragment.getString(R.string.share_using)));
                                                    }
                                                }

                                            }
                                        }
                                        // Returned whether or not a share was started.
                                        return false;
                                    default:
                                        return false;
                                }

                            }


                        });

                        popup.show();
                    }
                });
            }
        } else {
            holder.mDropDownList.setVisibility(View.GONE);
            holder.mDropDownList.setOnClickListener(null);
        }

        final Resources resources = mFragment.getResources();
        // A row tap on content that is neither cached nor has progress above 0 shows the pending
        // icon before viewContent runs its checks.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (!new HalfScreenContentHelper().isContentPresentOnSdCard(contents) &&
                        !(Integer.parseInt(contents.getContentInfo().getmProgress()) > 0)) {
                    holder.mProgressPending.setVisibility(View.VISIBLE);
                }
                viewContent(holder, contents, position);
            }
        });

        setTextColor(holder, contents, resources);
        holder.mTvContentName.setText(contents.getName());


        // A missing or empty thumbnail url always gets the generated default drawable from the
        // item's name and position; within the switch, types other than 0, 1, 3, 4 and 5 set no
        // image here.
        if (thumbnailUrl != null && !thumbnailUrl.isEmpty()) {
            switch (contents.getThumbnailUrlType()) {
                case 0:
                case 1:
                    // Reduces to: the stored path is non-empty and the file exists; only then is
                    // the local copy used.
                    if ((!TextUtils.isEmpty(contents.getThumbnailPath()) &&
                            (TextUtils.isEmpty(contents.getThumbnailPath()) ||
                                    new File(contents.getThumbnailPath()).exists()))) {
                        getThumbnailFromSdCard(contents, holder, position);
                    } else {
                        // Clears the stored path before fetching from the server.
                        contents.setThumbnailPath("");
                        new ThumbnailUtil().getContentThumbnailFromServer(contents, holder.mIvThumbnail, thumbnailUrl, position, 1);
                    }
                    break;

                case 3:
                    // Type 3 reads the thumbnail path as an asset name and falls back to the
                    // default drawable when no bitmap is decoded.
                    Bitmap bitmapThumbnail = new ThumbnailUtil().getBitmapFromAsset(contents.getThumbnailPath());
                    if (bitmapThumbnail != null) {
                        holder.mIvThumbnail.setImageBitmap(bitmapThumbnail);
                    } else {
                        Drawable drawable = new ThumbnailUtil().getDefaultThumbnailView(contents.getName(), position,1);
                        holder.mIvThumbnail.setImageDrawable(drawable);
                    }
                    break;

                case 4:
                    getSDCardTypeThumbnail(contents, holder, position);
                    break;
                case 5:
                    getImageFromDrawable(contents, holder, position);
                    break;

            }
        } else {
            Drawable drawable = new ThumbnailUtil().getDefaultThumbnailView(contents.getName(), position,1);
            holder.mIvThumbnail.setImageDrawable(drawable);
        }
    }

    /**
     * Marks the selected row and resets the rest. Tablets, where is_phone is false and a viewer
     * listener exists, change the row background; otherwise the name's typeface and colour change.
     */
    private void setTextColor(ViewHolder holder,
                              Package contents,
                              final Resources resources) {

        // When the id matches but there is no viewer listener, control falls through to the reset
        // below, so that row is drawn as unselected.
        if (sSelectedContentId != null && sSelectedContentId.equals(contents.getId())) {
            if (mContentViewerListener != null) {
                if (mContentViewerListener != null && !resources.getBoolean(R.bool.is_phone)) {
                    holder.itemView.setBackgroundColor(resources.getColor(R.color.my_package_bg_color));
                } else {
                    holder.mTvContentName.setTypeface(null, Typeface.BOLD);
                    holder.mTvContentName.setTextColor(resources.getColor(R.color.colorPrimaryContent));
                }
                return;
            }

        }

        // On tablets only the background is reset here; the typeface and text colour are left as
        // they are.
        if (mContentViewerListener != null && !mFragment.getResources().getBoolean(R.bool.is_phone)) {
            holder.itemView.setBackgroundColor(resources.getColor(R.color.textColorSecondary));
        } else {
            holder.mTvContentName.setTypeface(null);
            holder.mTvContentName.setTextColor(resources.getColor(R.color.textColorSecondary));
        }
    }

    /**
     * sSelectedContentId must already hold this item's id, since notifyDataSetChanged rebinds
     * every row and setTextColor uses it to move the highlight.
     */
    private void startPlayingContent(final ViewHolder holder, int position) {

        Resources resources = mFragment.getResources();
        // Level id and name follow the tapped item's parent rather than the values given to the
        // constructor.
        mLevelId = mContentList.get(position).getParentId();
        mLevelName = ContentManager.getInstance().getLevelName(mLevelId, mContentList.get(position).getId());


        notifyDataSetChanged();
        // Styles the tapped holder at once as well, so it looks selected before the rebind runs.
        if (mContentViewerListener != null && !resources.getBoolean(R.bool.is_phone)) {
            holder.itemView.setBackgroundColor(resources.getColor(R.color.my_package_bg_color));
        } else {
            holder.mTvContentName.setTypeface(null, Typeface.BOLD);
            holder.mTvContentName.setTextColor(resources.getColor(R.color.colorPrimaryContent));
        }
        // The viewer receives the whole list and the position, not just the one item.
        halfScreenContentHelper.startContentViewer(mFragment, position, mContentViewerListener, mContentList);
    }

    /**
     * Leaves the pending icon and the thumbnail opacity as they are.
     */
    private void removeFromUI(LeafContentAdapter.ViewHolder holder) {
        holder.mDownloadCompleted.setVisibility(View.GONE);
        holder.mProgress.setVisibility(View.GONE);
        holder.mDownloading.setVisibility(View.GONE);
    }


    /**
     * Modal message with a single OK button that only dismisses it; used for the play-count and
     * sequencing refusals.
     */
    private void showDialog(String headerMessage, String msg) {
        final Activity activity = mFragment.getActivity();

        final MaterialDialog materialDialog = new MaterialDialog(activity);
        materialDialog.setTitle(headerMessage, activity.getResources().getColor(R.color.black_solid));
        materialDialog.setMessage(msg, activity.getResources().getColor(R.color.black_solid));
        materialDialog.setPositiveButton(activity.getString(R.string.button_str_ok),
                activity.getResources().getColor(R.color.colorPrimaryContent),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        materialDialog.dismiss();
                    }
                });
        materialDialog.show();
    }

    /**
     * Only content url types 0 and 1 count as downloadable; this decides whether the menu button
     * is shown.
     */
    private boolean isDownloadableContent(Package content) {
        int urlType = content.getContentInfo().getContentUrlType();
        return urlType == 0 || urlType == 1;
    }


    /**
     * Loads the cached thumbnail at original size with both Glide caches off, so a replaced file
     * on disk is read again on each bind; a missing file falls back to the generated default.
     */
    private void getThumbnailFromSdCard(final Package contents, final LeafContentAdapter.ViewHolder holder, final int position) {
        ThumbnailUtil thumbnailUtil = new ThumbnailUtil();
        File sdCardFile = thumbnailUtil.fetchThumbnailFromSDCard(contents.getThumbnailUrl(), contents.getThumbnailPath());
        if (sdCardFile.exists()) {
            Glide.with(mFragment)
                    .load(Uri.fromFile(sdCardFile))
                    .asBitmap()
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .dontAnimate()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            holder.mIvThumbnail.setImageBitmap(resource);
                        }
                    });
        } else {
            ThumbnailUtil thumbnailUtil1 = new ThumbnailUtil();
            Drawable drawable = thumbnailUtil1.getDefaultThumbnailView(contents.getName(), position, 1);
            holder.mIvThumbnail.setImageDrawable(drawable);
        }
    }


    /**
     * Same loading rules as getThumbnailFromSdCard but for type 4, and Glide loads straight into
     * the image view, without dontAnimate.
     */
    private void getSDCardTypeThumbnail(final Package contents, final LeafContentAdapter.ViewHolder holder, final int position) {
        ThumbnailUtil thumbnailUtil = new ThumbnailUtil();
        File sdCardFile = thumbnailUtil.fetchSDCardTypeThumbnail(contents.getThumbnailUrl(), contents.getThumbnailPath());
        if (sdCardFile.exists()) {
            Glide.with(mFragment)
                    .load(Uri.fromFile(sdCardFile))
                    .asBitmap()
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(holder.mIvThumbnail);
        }else {
            ThumbnailUtil thumbnailUtil1 = new ThumbnailUtil();
            Drawable drawable = thumbnailUtil1.getDefaultThumbnailView(contents.getName(), position, 1);
            holder.mIvThumbnail.setImageDrawable(drawable);
        }
    }

    /**
     * Any exception while decoding the drawable is logged and replaced by the generated default
     * thumbnail.
     */
    private void getImageFromDrawable(Package contents, LeafContentAdapter.ViewHolder holder, int position) {
        try {
            Bitmap bitmapThumbnail = new ThumbnailUtil().getImageFromDrawable(contents.getThumbnailPath());
            if (bitmapThumbnail != null) {
                holder.mIvThumbnail.setImageBitmap(bitmapThumbnail);
            } else {
                holder.mIvThumbnail.setImageDrawable(new ThumbnailUtil().getDefaultThumbnailView(contents.getName(),
                        position,1));
            }
        } catch (Exception exp) {
            com.evmevia.logger.Log.log(4, "getImageFromDrawable() Exception: e = " + android.util.Log.getStackTraceString(exp));
            holder.mIvThumbnail.setImageDrawable(new ThumbnailUtil().getDefaultThumbnailView(contents.getName(),
                    position,1));
        }
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (mContentList != null) ? mContentList.size() : 0;
    }

    /**
     * Looks up every child view once when the holder is created; binding only changes their state
     * afterwards.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public RobotoRegularTextView mTvContentName;
        public CircularImageView mIvThumbnail;
        public ImageView mIvContentType;
        public ImageView mIvImpSymbol;
        public ImageView mIvDeleteSymbol;
        public ImageView mDropDownList;
        public ProgressBar mProgress;
        public ImageView mDownloadCompleted;
        public ImageView mProgressPending;
        public ImageView mDownloading;

        public ViewHolder(View view) {
            super(view);
            mTvContentName = (RobotoRegularTextView) view.findViewById(R.id.tv_cntent_name);
            mIvThumbnail = (CircularImageView) view.findViewById(R.id.iv_my_package_thumbnail);
            mIvContentType = (ImageView) view.findViewById(R.id.iv_content_type);
            mIvImpSymbol = (ImageView) view.findViewById(R.id.iv_imp_sym);
            mIvDeleteSymbol = (ImageView) view.findViewById(R.id.iv_delete_sym);
            mDropDownList = (ImageView) view.findViewById(R.id.iv_leaf_drop_down_list);
            mProgress = (ProgressBar) view.findViewById(R.id.iv_download_progress);
            mDownloadCompleted = (ImageView) view.findViewById(R.id.iv_download_completed);
            mProgressPending = (ImageView) view.findViewById(R.id.iv_download_pending);
            mDownloading = (ImageView) view.findViewById(R.id.iv_downloading);

        }
    }

    /**
     * Expects an already lowercased type. An empty type sets the generic media picture as the
     * background rather than the image, and unknown types get ic_media.
     */
    private void setContentTypeImage(String contentType, ImageView contentTypeImg) {

        if (contentType == null || contentType.equalsIgnoreCase("")) {
            contentTypeImg.setBackgroundResource(R.drawable.ic_thumbnail_media);
            return;
        }
        switch (contentType) {
            case "video":
                contentTypeImg.setImageResource(R.drawable.ic_video_new);
                break;
            case "scorm":
                contentTypeImg.setImageResource(R.drawable.ic_thumbnail_scorm);
                break;
            case "flash":
                contentTypeImg.setImageResource(R.drawable.ic_flash_new);
                break;
            case "webpage":
                contentTypeImg.setImageResource(R.drawable.ic_html_new);
                break;
            case "image":
                contentTypeImg.setImageResource(R.drawable.ic_image_new);
                break;
            case "pdf":
                contentTypeImg.setImageResource(R.drawable.ic_pdf_new);
                break;
            case "epub":
                contentTypeImg.setImageResource(R.drawable.ic_epub_new);
                break;
            default:
                contentTypeImg.setImageResource(R.drawable.ic_media);
        }
    }

    public Package getItem(int position) {
        return mContentList.get(position);
    }

    /**
     * Gatekeeper for opening content: checks the license, the play count and sequencing, then
     * starts the viewer only for an item that is not already selected.
     */
    public void viewContent(final LeafContentAdapter.ViewHolder holder, Package contents, int position) {
        // The fragment is given the id selected before this tap, since sSelectedContentId is only
        // updated further down.
        mFragment.setSelectedContentId(sSelectedContentId);

        int trackMaxCount = contents.getContentInfo().getContentMaxCount();
        LicenseSettings license = LicenseSettings.getInstance();
        int contentType = license.getLicenseType();
        String trackId = "";

        // Play counts are tracked per device id for license type 0 and per user email otherwise.
        if (contentType == 0) {
            trackId = new Device().getUniqueDeviceId(MainApplication.sContext);
        } else {
            trackId = new UserManager().getUserEmailId();
        }
        String packageId = contents.getRootPkgId();

        // Looks up by root package id here, unlike getLicense, which may use the item's own id.
        License contentLicense = LicenseManager.getInstance()
                .getLicenseByPackageId(packageId);

        // Without a license the item opens directly, with no play-count or sequencing checks.
        if (contentLicense != null) {
            // maximum play count check
            if (trackMaxCount == -1 ||
                    (trackMaxCount != -1 &&
                            new ContentManager().getContentPlayCount(contents.getId(), packageId, trackId) < trackMaxCount)) {
                // sequencing check
                if (ConfigProvider.getInstance().isSequencingEnabled()
                        && (!ConfigProvider.getInstance().isSequencingEnabled()
                            || !ContentManager.getInstance().isContentViewingAllowed(mContentList.get(position), trackId))) {
                    Activity context = mFragment.getActivity();
                    showDialog(context.getString(R.string.sequencing_dialog_header),
                            context.getString(R.string.sequencing_error_msg));
                } else if (!contents.getId().equals(sSelectedContentId)) {
                    sSelectedContentId = contents.getId();
                    startPlayingContent(holder, position);

                }
            } else {
                Activity context = mFragment.getActivity();
                showDialog(context.getString(R.string.max_count_dialog_header),
                        context.getString(R.string.max_count_error_msg));
            }
        } else {
            sSelectedContentId = contents.getId();
            startPlayingContent(holder, position);
        }

    }

    /**
     * The cache-manager notifier is unregistered before registering again, so repeated calls from
     * onCreateViewHolder re-add this adapter; the second notifier is registered without that step.
     */
    public void registerListeners() {
        EventNotifier eventNotifier = CMNotifierFactory.getInstance().getNotifier(100);
        eventNotifier.unRegisterListener(this);
        eventNotifier.registerListener(this, 1000);
        EventNotifier notifier = ROContentNotifierFactory.getInstance().getNotifier(10010);
        notifier.registerListener(this, 1000);
    }

    /**
     * Removes this adapter from both notifiers; called when it is detached from its RecyclerView.
     */
    public void unRegisterListeners() {
        EventNotifier eventNotifierCache = CMNotifierFactory.getInstance().getNotifier(100);
        eventNotifierCache.unRegisterListener(this);


        EventNotifier notifier = ROContentNotifierFactory.getInstance().getNotifier(10010);
        notifier.unRegisterListener(this);

    }

    /**
     * Returns 2 on every path. Progress messages update only the first row whose package id
     * matches the request's content id; when no row matches, nothing changes.
     */
    @Override
    public int eventNotify(int messageId, Object mObject) {

        DownloadRequest mDownloadRequest = null;
        try {
            // A failed cast leaves the request null.
            mDownloadRequest = (DownloadRequest) mObject;
        } catch (Exception ex) {
            // not a download request; the event may still be handled below
        }

        if (messageId == 902) {
            for (int j = 0; j < mContentList.size(); j++) {
                if (mContentList.get(j).getContentInfo().getPackageId().equals(mDownloadRequest.getContentID())) {
                    // Stores the progress as a string so onBindViewHolder can parse it as shown
                    // when bound.
                    mContentList.get(j).getContentInfo().setmProgress(String.valueOf(mDownloadRequest.getProgress()));
                    final int finalJ = j;
                    // Posting to the main looper runs notifyItemChanged on the UI thread whatever
                    // thread delivered the event, after a 100 ms delay.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            notifyItemChanged(finalJ);
                        }
                    }, 100);
                    return 2;
                }
            }
            return 2;
        }

        if (messageId == 910) {
            for (int j = 0; j < mContentList.size(); j++) {
                if (mContentList.get(j).getContentInfo().getPackageId().equals(mDownloadRequest.getContentID())) {
                    // "-1" falls outside the 1 to 99 range, so the rebound row shows its cache or
                    // queue state instead of a progress bar.
                    mContentList.get(j).getContentInfo().setmProgress("-1");
                    final int finalJ = j;
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            notifyItemChanged(finalJ);
                        }
                    }, 100);
                    return 2;
                }
            }
            return 2;
        }

        if (messageId == 10015) {
            // Message 10015 rebinds every row rather than one item.
            notifyDataSetChanged();
        }
        return 2;
    }
}
