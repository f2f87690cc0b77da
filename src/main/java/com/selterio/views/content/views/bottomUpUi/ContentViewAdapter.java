/*
 * Shows a list of content packages in a RecyclerView, one card per package, with its name,
 * description, thumbnail, download status and licence badge. Binding reads each package's progress
 * string, on-disk state, queue state and licence to decide which status icons show. Tapping a
 * card, or the drop-down menu on licensed downloadable items, leads into viewContent, which checks
 * licence, play count and sequencing before opening a viewer. The adapter also listens on three
 * event notifiers; download progress and failure events change the progress stored in the shared
 * list and refresh only the matching row. Registration happens when holders are created and is
 * undone when the adapter is detached.
 */
package com.selterio.views.content.views.bottomUpUi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.selterio.MainApplication;
import com.selterio.R;
import com.selterio.data.dataproviders.LicenseSettings;
import com.selterio.featurecontrollers.LicenseManager;
import com.selterio.featurecontrollers.UserManager;
import com.selterio.features.content.notification.ROContentNotifierFactory;
import com.selterio.features.content.views.common.BaseContentHelper;
import com.selterio.features.content.views.utils.VerticalSpaceItemDecoration;
import com.selterio.data.models.ROSettings;
import com.selterio.rodataprovider.data.models.License;
import com.selterio.rodataprovider.data.models.Package;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;
import com.selterio.rodataprovider.dataproviders.ContentManager;
import com.selterio.rodataprovider.utils.Device;
import com.selterio.utils.FilePathResolverUtil;
import com.selterio.views.content.views.treeUi.HalfScreenContentHelper;
import com.selterio.views.utils.ThumbnailUtil;
import com.evmevia.cachemanager.data.models.DownloadRequest;
import com.evmevia.cachemanager.notification.CMNotifierFactory;
import com.evmevia.customfontviews.RobotoMediumTextView;
import com.evmevia.customfontviews.RobotoRegularTextView;
import com.evmevia.customsearch.notifiers.SearchNotifierFactory;
import com.evmevia.dialogcomponent.dialog.MaterialDialog;
import com.evmevia.networkcomponent.NetworkManager;
import com.evmevia.notification.EventNotifier;
import com.evmevia.notification.IEventListener;

import java.io.File;
import java.util.ArrayList;

/**
 * Adapter class to prepare the Course List
 */

public class ContentViewAdapter extends RecyclerView.Adapter<ContentViewAdapter.ViewHolder> implements IEventListener {

    /**
     * Backing list shared with the caller; eventNotify writes progress values into its items, and
     * updateAdapter replaces it.
     */
    private ArrayList<Package> mContentList;
    private Fragment mFragment;
    /**
     * Half-screen helper used during binding to ask whether a package is already on storage or
     * waiting in the download queue.
     */
    BaseContentHelper contentHelper = new HalfScreenContentHelper();
    private String mThumbnailPath;
    private VerticalSpaceItemDecoration verticalSpaceItemDecoration;


    /**
     * @param fragment    hosting fragment
     * @param contentList contents to show
     */
    public ContentViewAdapter(Fragment fragment, ArrayList<Package> contentList) {
        // The list is kept by reference, not copied, so changes made through eventNotify are made
        // to the caller's objects too.
        this.mContentList = contentList;
        this.mFragment = fragment;
        // Stable ids make RecyclerView key rows by getItemId, so every package id in the list must
        // be unique.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {

        // Package ids are strings that must parse as int; a non-numeric or out-of-range id makes
        // Integer.parseInt throw NumberFormatException.
        return Integer.parseInt(mContentList.get(position).getId());

    }


    @Override
    public ContentViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Runs on every holder creation, so registration repeats; registerListeners removes the
        // cache-manager registration first so that one stays single.
        registerListeners();
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.content_view_item, parent, false);


        ViewHolder mViewHolder = new ViewHolder(view);
        // Read from the settings singleton each time a holder is created.
        mThumbnailPath = ROSettings.getInstance().getThumbnailPath();

        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // The anonymous listeners below capture content and position from this binding, so they
        // act on the package shown at bind time.
        final Package content = mContentList.get(position);
        final String thumbnailUrl = content.getThumbnailUrl();
        final License licence = LicenseManager.getInstance().getLicense(content);

        /**
         * Set progress for the Sub-Leaf
         */
        if ((Integer.parseInt(content.getContentInfo().getmProgress())) > 0 && (Integer.parseInt(content.getContentInfo().getmProgress()) < 100)) {
            /**
             *   SHOW the progress STATUS
             */
            holder.mProgress.setVisibility(View.VISIBLE);
            // In-progress state, taken only when the stored progress is strictly between 0 and
            // 100, e.g. "45" shows the bar at 45 with the thumbnail dimmed to half alpha; "0",
            // "100" and "-1" all go on to the later checks.
            holder.mDownloading.setVisibility(View.VISIBLE);

            // Every branch sets all four status views, because a recycled holder may still show
            // the icons of the package it held before.
            holder.mDownloadCompleted.setVisibility(View.GONE);
            holder.mProgressPending.setVisibility(View.GONE);
            holder.mIvContentImage.setAlpha(0.5f);
            holder.mProgress.setProgress((Integer.parseInt(content.getContentInfo().getmProgress())));

        } else if (contentHelper.isContentPresentOnSdCard(content)) {
            /***
             *   DOWNLOAD IS COMPLETE
             *   1. IF Content already exists, show download completed icon
             *
             */
            holder.mProgress.setVisibility(View.GONE);
            holder.mDownloading.setVisibility(View.GONE);

            // Reached only when the package is not mid-download but its file is found on storage.
            holder.mDownloadCompleted.setVisibility(View.VISIBLE);
            holder.mProgressPending.setVisibility(View.GONE);
            holder.mIvContentImage.setAlpha(1f);

        } else if (contentHelper.isContentPresentInDownloadQueue(content)) {
            /******
             *
             IS Content is in download queue
             *
             *
             ********/
            holder.mProgressPending.setVisibility(View.VISIBLE);

            holder.mProgress.setVisibility(View.GONE);
            holder.mDownloading.setVisibility(View.GONE);

            holder.mDownloadCompleted.setVisibility(View.GONE);
            // A queued package shows only the pending icon, with the thumbnail at full opacity.
            holder.mIvContentImage.setAlpha(1f);

        } else {
            /****
             *
             *  2. Default Mode
             *
             *****/
            holder.mProgress.setVisibility(View.GONE);
            // No progress, not on storage and not queued: every status icon is hidden.
            holder.mDownloading.setVisibility(View.GONE);

            holder.mDownloadCompleted.setVisibility(View.GONE);
            holder.mProgressPending.setVisibility(View.GONE);
            holder.mIvContentImage.setAlpha(1f);
        }

        /***************
         *
         *  Preview Code
         *
         *********/
        if (licence == null || !LicenseManager.getInstance().isLicenseValid(licence)) {

            // Without a valid licence the badge is a play icon when a non-empty preview URL exists
            // and a lock icon otherwise, and the drop-down menu is hidden in both cases.
            if (content.getContentInfo().getPreviewUrl() != null && !content.getContentInfo().getPreviewUrl().isEmpty()) {

                holder.mDropDownList.setVisibility(View.GONE);
                holder.mIsPreviewAvailable.setVisibility(View.VISIBLE);
                holder.mIsPreviewAvailable.setBackgroundResource(R.drawable.ic_preview_play);
            } else {

                //Content available to purchase
                holder.mDropDownList.setVisibility(View.GONE);

                holder.mIsPreviewAvailable.setVisibility(View.VISIBLE);
                holder.mIsPreviewAvailable.setBackgroundResource(R.drawable.ic_preview_lock);

            }
        } else {
            // A valid licence hides the badge; the drop-down's visibility is then decided by the
            // downloadable check further down.
            holder.mIsPreviewAvailable.setVisibility(View.GONE);
        }

        // Placeholder colours cycle through the array by position, e.g. with four colours position
        // 6 uses index 6 % 4 = 2.
        int[] mTopicLevel = mFragment.getResources().getIntArray(R.array.first_level_grid);
        holder.mIvContentDefaultImage.setBackgroundColor(mTopicLevel[position % mTopicLevel.length]);
        //Data Binding
        holder.mTvContentName.setText(content.getName());
        holder.getmTvContentDesc.setText(content.getDescription());
        // The real image view is made visible and the placeholder hidden before the thumbnail
        // switch, because fallback paths swap them and a recycled holder may still be swapped.
        holder.mIvContentImage.setVisibility(View.VISIBLE);
        holder.mIvContentDefaultImage.setVisibility(View.GONE);
        if (thumbnailUrl != null) {
            // Type 0 or 1 is a remote URL, 4 a file on the SD card, 3 an asset path and 5 a
            // drawable name; any other type leaves the image view as it is.
            switch (content.getThumbnailUrlType()) {
                case 0:
                case 1:

                    // A fresh server fetch is made when the network is up and no local path is
                    // stored, or when a path is stored but the file is gone; otherwise the stored
                    // file is used.
                    if ((NetworkManager.isNetworkAvailable() && TextUtils.isEmpty(content.getThumbnailPath()))
                            || (!TextUtils.isEmpty(content.getThumbnailPath()) && !new File(content.getThumbnailPath()).exists())) {
                        // The stale path is cleared before fetching so a later bind does not read
                        // a missing file again.
                        content.setThumbnailPath("");
                        new ThumbnailUtil().getContentThumbnailFromServer(content, holder.mIvContentImage, holder.mIvContentDefaultImage, thumbnailUrl, mFragment.getActivity().getResources().getDrawable(R.drawable.ic_cart_default));
                    } else {
                        getThumbnailFromSdCard(content, holder, position);
                    }

                    break;
                case 4:

                    fetchSDCardTypeThumbnail(content, holder, position);
                    break;
                case 3:
                    //image in assets/ translations
                    Bitmap bitmap = new ThumbnailUtil().getBitmapFromAsset(content.getThumbnailPath());
                    // A null bitmap from the asset path shows the generated default thumbnail in
                    // the placeholder view instead.
                    if (bitmap != null) {
                        holder.mIvContentImage.setImageBitmap(bitmap);
                    } else {
                        holder.mIvContentDefaultImage.setVisibility(View.VISIBLE);
                        holder.mIvContentImage.setVisibility(View.GONE);
                        holder.mIvContentDefaultImage.setImageDrawable(new ThumbnailUtil().getDefaultThumbnailView(content.getName(), position, 1));
                    }
                    break;
                case 5:
                    getImageFromDrawable(content, holder, position);
                    break;
                default:
                    break;
            }
        } else {
            // No thumbnail URL at all shows the cart drawable, scaled to fit, in the main image
            // view.
            setDefaultThumbnail(holder.mIvContentImage);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The pending icon is shown right away on tap when nothing is on storage and
                // progress is 0 or below, as the tap can start a download.
                if (!new HalfScreenContentHelper().isContentPresentOnSdCard(content) && (Integer.parseInt(content.getContentInfo().getmProgress()) <= 0)) {
                    holder.mProgressPending.setVisibility(View.VISIBLE);
                }
                viewContent(position);
            }
        });

        // The drop-down is offered only for downloadable URL types with a valid licence; every
        // other case hides it and removes its listener.
        if (isDownloadableContent(content) && licence != null && LicenseManager.getInstance().isLicenseValid(licence)) {
            // By Java precedence the test is (contentInfo not null and URL contains "youtube.com")
            // or URL contains "youtu.be"; either match greys the menu out to 0.34 alpha and
            // disables it.
            if (content.getContentInfo() != null && content.getContentInfo().getContentUrl().contains("youtube.com") || (content.getContentInfo().getContentUrl().contains("youtu.be"))) {
                holder.mDropDownList.setEnabled(false);
                holder.mDropDownList.setAlpha(0.34f);
            } else {
                holder.mDropDownList.setEnabled(true);
                holder.mDropDownList.setAlpha(1f);
                holder.mDropDownList.setVisibility(View.VISIBLE);
                // The package is stored as the view's tag so the click handler reads the package
                // bound to this holder at bind time.
                holder.mDropDownList.setTag(content);
                holder.mDropDownList.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ContextThemeWrapper ctw = new ContextThemeWrapper(mFragment.getActivity(), R.style.popupMenuStyle);
                        final PopupMenu popupMenu = new PopupMenu(ctw, holder.mDropDownList);

                        popupMenu.getMenuInflater().inflate(R.menu.drop_down_list, popupMenu.getMenu());
                        Package content = (Package) holder.mDropDownList.getTag();

                        final HalfScreenContentHelper contentHelper = new HalfScreenContentHelper();
                        // Menu items are taken by index, so the order in the drop_down_list menu
                        // resource must stay add-to-queue, delete, share.
                        MenuItem addToQueueItem = popupMenu.getMenu().getItem(0);
                        MenuItem deleteItem = popupMenu.getMenu().getItem(1);
                        MenuItem shareItem_ = popupMenu.getMenu().getItem(2);


                        // The first item's title encodes the action: cancel when this package is
                        // the active download, remove when it is only queued, view when it is on
                        // storage, add otherwise; the click handler compares titles to pick what
                        // to do.
                        if (contentHelper.isContentPresentInDownloadQueue(content)) {
                            if (contentHelper.getCurrentDownloadRequest().getContentID().equals(content.getId())) {
                                addToQueueItem.setTitle(mFragment.getString(R.string.cancle_dwnld));

                            } else {
                                addToQueueItem.setTitle(mFragment.getString(R.string.remove_frm_q));
                            }
                        } else if (contentHelper.isContentPresentOnSdCard(content)) {
                            addToQueueItem.setTitle(mFragment.getString(R.string.view_file));
                            deleteItem.setVisible(true);
                            // Delete is shown for any file on storage, but share only for files
                            // that are not encrypted.
                            if (!content.getContentInfo().isContentEncrypted())
                                shareItem_.setVisible(true);

                        } else {
                            addToQueueItem.setTitle(mFragment.getString(R.string.add_to_q));
                        }

                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(final MenuItem item) {
                                HalfScreenContentHelper contentHelper = new HalfScreenContentHelper();


                                switch (item.getItemId()) {
                                    case R.id.delete:
                                        // Delete needs a resolvable content path; a null path
                                        // leaves the menu event unhandled and changes nothing.
                                        String path = contentHelper.getContentPath(content);
                                        if (path != null) {
                                            contentHelper.deleteContentFromCache(path);
                                            shareItem_.setVisible(false);
                                            // After deleting, only the completed and progress
                                            // icons are hidden; the row is not rebound.
                                            removeFromUI(holder);
                                            return true;
                                        }
                                        return false;

                                    case R.id.add_to_q:
                                        // The title comparisons must use the same string resources
                                        // that set the title above, or no branch matches and the
                                        // click falls through unhandled.
                                        if (item.getTitle().equals(mFragment.getString(R.string.view_file))) {
                                            viewContent(position);
                                            return true;
                                        } else if (item.getTitle().equals(mFragment.getString(R.string.add_to_q))) {
                                            // Adding to the queue reuses viewContent, which goes
                                            // on to open the content; the toast tells the user a
                                            // download has started and the pending icon is forced
                                            // visible.
                                            if (!contentHelper.isContentPresentOnSdCard(content) && (Integer.parseInt(content.getContentInfo().getmProgress()) <= 0)) {
                                                holder.mProgressPending.setVisibility(View.VISIBLE);
                                            }
                                            viewContent(position);
                                            Context context = mFragment.getActivity();
                                            Toast.makeText(context, context.getString(R.string.msg_content_download_toast), Toast.LENGTH_LONG).show();
                                            holder.mProgressPending.setVisibility(View.VISIBLE);

                                            return true;
                                        } else if (item.getTitle().equals(mFragment.getString(R.string.remove_frm_q))) {
                                            // Removing from the queue hides the pending icon at
                                            // once instead of waiting for an event to refresh the
                                            // row.
                                            contentHelper.removeFromDownloadQueue(content.getId());
                                            holder.mProgressPending.setVisibility(View.GONE);
                                            return true;

                                        } else if (item.getTitle().equals(mFragment.getString(R.string.cancle_dwnld))) {
                                            contentHelper.cancelDownload(content.getId());
                                            return true;
                                        }
                                        break;

                                    case R.id.share:
                                        if (contentHelper.isContentPresentOnSdCard(content)) {

                                            if (!content.getContentInfo().isContentEncrypted()) {
                                                final String path1 = FilePathResolverUtil.getFileContentPath(content);
                                                File imageFileToShare = new File(path1);
                                                final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                                // The share URI comes from FileProvider with the
                                                // authority built as the app package name plus
                                                // ".provider", which must match the provider
                                                // declared for the app.
                                                Uri uri = FileProvider.getUriForFile(mFragment.getActivity(), mFragment.getActivity().getPackageName() + ".provider", imageFileToShare);

                                                // These flags let the receiving app read and write
                                                // through the content URI for the life of the share.
                                                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                                final String mimeType1 = FilePathResolverUtil.getMimeType(path1);
                                                // Videos are first passed to the media scanner and
                                                // the share starts in its completion callback; other
                                                // MIME types are shared at once.
                                                if (mimeType1.contains("video")) {
                                                    MediaScannerConnection.scanFile(mFragment.getContext(),
                                                            new String[]{path1},
                                                            new String[]{mimeType1},
                                                            new MediaScannerConnection.OnScanCompletedListener() {
                                                                @Override
                                                                public void onScanCompleted(String path, Uri uri) {
                                                                    shareIntent.setType(mimeType1);
                                                                    // check whether any apps are installed  to handle the shareIntent

                                                                    PackageManager manager = mFragment.getActivity().getPackageManager();
                                                                    // resolveActivity returning null means no installed
                                                                    // app can take the intent, and then the chooser is
                                                                    // not started.
                                                                    if (shareIntent.resolveActivity(manager) != null) {
                                                                        mFragment.startActivity(Intent.createChooser(shareIntent, mFragment.getString(R.string.share_using)));
                                                                    }
                                                                }
                                                            });
                                                } else {
                                                    shareIntent.setType(mimeType1);
                                                    // check whether any apps are installed  to handle the shareIntent

                                                    PackageManager manager = mFragment.getActivity().getPackageManager();
                                                    if (shareIntent.resolveActivity(manager) != null) {
                                                        mFragment.startActivity(Intent.createChooser(shareIntent, mFragment.getString(R.string.share_using)));
                                                    }
                                                }
                                            }
                                        }
                                        break;
                                }
                                return false;
                            }
                        });

                        popupMenu.show();
                    }
                });
            }
        } else {
            holder.mDropDownList.setVisibility(View.GONE);
            holder.mDropDownList.setOnClickListener(null);
        }
    }


    private void removeFromUI(final ContentViewAdapter.ViewHolder holder) {
        // Hides the download-completed, progress and downloading icons; the pending icon and
        // thumbnail are left alone.
        holder.mDownloadCompleted.setVisibility(View.GONE);
        holder.mProgress.setVisibility(View.GONE);
        holder.mDownloading.setVisibility(View.GONE);
    }

    private void setDefaultThumbnail(ImageView imageView) {
        // A null view is ignored; otherwise the cart drawable is shown, scaled to fit inside the
        // view.
        if (imageView != null) {
            imageView.setImageDrawable(mFragment.getActivity().getResources().getDrawable(R.drawable.ic_cart_default));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        // Clears Glide work bound to the image view and to any saved custom target so a late load
        // cannot paint a recycled row.
        Glide.clear(holder.mIvContentImage);
        if (holder.mThumbnailTarget != null) {
            Glide.clear(holder.mThumbnailTarget);
            // The target is dropped so a holder bound next through a non-Glide path does not clear
            // a stale request.
            holder.mThumbnailTarget = null;
        }
    }

    /***
     * Check for downloadable content
     */
    private boolean isDownloadableContent(Package content) {
        int urlType = content.getContentInfo().getContentUrlType();

        // URL types 0 and 1 count as downloadable; these are the same values as the remote
        // thumbnail types in binding.
        return (urlType == 0 || urlType == 1);
    }

    private void getImageFromDrawable(Package content, final ViewHolder holder, int position) {
        try {
            // Any exception while loading the drawable is logged and handled the same way as a
            // null bitmap, by showing the generated placeholder.
            Bitmap bitmap = new ThumbnailUtil().getImageFromDrawable(content.getThumbnailPath());
            if (bitmap != null) {
                holder.mIvContentImage.setImageBitmap(bitmap);
            } else {
                holder.mIvContentDefaultImage.setVisibility(View.VISIBLE);
                holder.mIvContentImage.setVisibility(View.GONE);
                holder.mIvContentDefaultImage.setImageDrawable(new ThumbnailUtil().getDefaultThumbnailView(content.getName(), position, 0));
            }
        } catch (Exception e) {
            com.evmevia.logger.Log.log(4, "getImageFromDrawable() Exception: e = " + Log.getStackTraceString(e));
            holder.mIvContentDefaultImage.setVisibility(View.VISIBLE);
            holder.mIvContentImage.setVisibility(View.GONE);
            holder.mIvContentDefaultImage.setImageDrawable(new ThumbnailUtil().getDefaultThumbnailView(content.getName(), position, 0));
        }
    }

    private void getThumbnailFromSdCard(Package content, final ViewHolder holder, int position) {
        File imgFile = new ThumbnailUtil().fetchThumbnailFromSDCard(content.getThumbnailUrl(), content.getThumbnailPath());
        // A missing file falls back to the generated placeholder built from the package name and
        // position.
        if (imgFile.exists()) {
            // Integer.MIN_VALUE is Glide's original-size value; with disk and memory caching off
            // the file is decoded fresh on each bind, and the target is stored so onViewRecycled
            // can clear it.
            holder.mThumbnailTarget = Glide.with(mFragment)
                    .load(Uri.fromFile(imgFile))
                    .asBitmap().override(Integer.MIN_VALUE, Integer.MIN_VALUE).centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .dontAnimate()
                    .into(new SimpleTarget<Bitmap>() {
                              @Override
                              public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                  // The bitmap is set straight on the image view because a custom
                                  // target is used instead of loading into the view.
                                  holder.mIvContentImage.setImageBitmap(resource);
                              }
                          }
                    );
        } else {
            holder.mIvContentDefaultImage.setVisibility(View.VISIBLE);
            holder.mIvContentImage.setVisibility(View.GONE);
            holder.mIvContentDefaultImage.setImageDrawable(new ThumbnailUtil().getDefaultThumbnailView(content.getName(), position, 0));
        }
    }

    private void fetchSDCardTypeThumbnail(Package content, final ViewHolder holder, int position) {
        File imgFile = new ThumbnailUtil().fetchSDCardTypeThumbnail(content.getThumbnailUrl(), content.getThumbnailPath());
        if (imgFile.exists()) {
            // Unlike the SD-card path above, this load goes into the image view itself, so
            // clearing that view on recycle cancels it.
            Glide.with(mFragment)
                    .load(Uri.fromFile(imgFile))
                    .asBitmap().override(Integer.MIN_VALUE, Integer.MIN_VALUE).centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(holder.mIvContentImage);
        } else {
            holder.mIvContentDefaultImage.setVisibility(View.VISIBLE);
            holder.mIvContentImage.setVisibility(View.GONE);
            holder.mIvContentDefaultImage.setImageDrawable(new ThumbnailUtil().getDefaultThumbnailView(content.getName(), position, 0));
        }
    }

    private void startPlayingContents(int position) {

        // Screen type 0 opens the item through the full-screen helper, any other value through the
        // half-screen one; both get the whole list and the tapped position.
        if (ConfigProvider.getInstance().getVideoScreentype() == 0) {
            new FullScreenContentHelper().startContentViewer(mFragment, position, null, mContentList);
        } else {
            new HalfScreenContentHelper().startContentViewer(mFragment, position, null, mContentList);
        }
    }

    private void showDialog(String title, String error) {
        // The dialog is built on the fragment's activity, so the fragment must be attached when
        // this is called.
        final Activity activity = mFragment.getActivity();
        final MaterialDialog materialDialog = new MaterialDialog(activity);
        materialDialog.setTitle(title, activity.getResources().getColor(R.color.black_solid));
        materialDialog.setMessage(error, activity.getResources().getColor(R.color.black_solid));
        // The one positive button only dismisses the dialog; nothing else happens on confirm.
        materialDialog.setPositiveButton(activity.getString(R.string.button_str_ok), activity.getResources().getColor(R.color.colorPrimaryContent), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialDialog.dismiss();
            }
        });
        materialDialog.show();
    }

    private void viewContent(int position) {
        // Position indexes the current list, so it must still be valid when a click listener calls
        // this after the list has changed.
        Package content = mContentList.get(position);
        String deviceId;
        int maxPlayCount = content.getContentInfo().getContentMaxCount();
        // Play counts are keyed by the unique device id under licence type 0 and by the user's
        // e-mail for any other type.
        if (LicenseSettings.getInstance().getLicenseType() == 0)
            deviceId = new Device().getUniqueDeviceId(MainApplication.sContext);
        else
            deviceId = new UserManager().getUserEmailId();
        License licence = null;
        String packageId;
        // Purchase level 1 looks the licence up by the package's own id; any other level uses the
        // root package id, and that id is also used for the play count.
        if (content.getPurchaseLevel() == 1) {
            packageId = content.getId();
            licence = LicenseManager.getInstance().getLicenseByPackageId(packageId);
        } else {
            packageId = content.getRootPkgId();
            licence = LicenseManager.getInstance().getLicenseByPackageId(packageId);
        }
        // With no licence found, the play-count and sequencing checks are skipped and the content
        // opens at once.
        if (licence != null) {
            // A maximum of -1 turns the limit off; otherwise the dialog shows once the stored
            // count reaches it, e.g. max 3 with 3 plays blocks, with 2 plays allows.
            if (maxPlayCount != -1 && (maxPlayCount == -1 || new ContentManager().getContentPlayCount(content.getId(), packageId, deviceId) >= maxPlayCount)) {
                Activity activity = mFragment.getActivity();
                showDialog(activity.getString(R.string.max_count_dialog_header), activity.getString(R.string.max_count_error_msg));
            } else {
                // The sequencing dialog shows only when sequencing is enabled and the content
                // manager refuses viewing of this package for this device id.
                if (ConfigProvider.getInstance().isSequencingEnabled() && (!ConfigProvider.getInstance().isSequencingEnabled() || !ContentManager.getInstance().isContentViewingAllowed(mContentList.get(position), deviceId))) {
                    Activity activity = mFragment.getActivity();
                    showDialog(activity.getString(R.string.sequencing_dialog_header), activity.getString(R.string.sequencing_error_msg));
                } else {
                    startPlayingContents(position);

                }
            }
        } else {
            startPlayingContents(position);
        }
    }


    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return mContentList == null ? 0 : mContentList.size();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Pairs with the registration made in onCreateViewHolder so the notifiers stop calling a
        // detached adapter.
        super.onDetachedFromRecyclerView(recyclerView);
        //When the view is detached from the RecycleView, unregister listeners
        unRegisterListeners();
    }

    public void updateAdapter(ArrayList<Package> contentListCourseDetail) {
        //Clear the existing Course list
        mContentList.clear();
        // The old list object is emptied before the field is replaced, so whoever still holds that
        // list sees it cleared.
        this.mContentList = contentListCourseDetail;
    }

    /**
     * register all notifiers
     */
    public void registerListeners() {

        // Unregistering first means repeated calls keep one registration on this notifier; the
        // other two are registered again on each call.
        EventNotifier notifier = CMNotifierFactory.getInstance().getNotifier(100);
        notifier.unRegisterListener(this);
        notifier.registerListener(this, 1000);

        EventNotifier notifier1 = ROContentNotifierFactory.getInstance().getNotifier(10010);
        notifier1.registerListener(this, 1000);

        EventNotifier notifier2 = SearchNotifierFactory.getInstance().getNotifier(100);
        notifier2.registerListener(this, 1000);

    }

    /**
     * unRegister all notifiers
     */
    public void unRegisterListeners() {
        // Unregisters from the same three notifiers and ids used in registerListeners.
        EventNotifier notifier = CMNotifierFactory.getInstance().getNotifier(100);
        notifier.unRegisterListener(this);

        EventNotifier notifier1 = ROContentNotifierFactory.getInstance().getNotifier(10010);
        notifier1.unRegisterListener(this);

        EventNotifier notifier2 = SearchNotifierFactory.getInstance().getNotifier(100);
        notifier2.unRegisterListener(this);
    }

    @Override
    public int eventNotify(int eventId, Object data) {

        // Data that is not a DownloadRequest fails the cast, the exception is swallowed, and
        // request stays null; the row-level events below read request.
        DownloadRequest request = null;
        try {
            request = (DownloadRequest) data;
        } catch (Exception e) {
            // data is not a download request
        }
        switch (eventId) {
            case 101:
                // This event and 10015 redraw every row with notifyDataSetChanged.
                notifyDataSetChanged();
                break;

            case 902:

                // The first item whose package id equals the request's content id takes the
                // reported progress as a string, which the bind uses to choose the in-progress
                // state; the loop stops at that match.
                for (int i = 0; i < mContentList.size(); i++) {
                    if (mContentList.get(i).getContentInfo().getPackageId().equals(request.getContentID())) {
                        mContentList.get(i).getContentInfo().setmProgress(String.valueOf(request.getProgress()));

                        final int jPos = i;
                        // The row refresh is posted to the main looper with a 100 ms delay because
                        // RecyclerView updates must run on the UI thread and this callback may
                        // not.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                notifyItemChanged(jPos);
                            }
                        }, 100);

                        break;
                    }
                }


                break;

            case 910:

                for (int i = 0; i < mContentList.size(); i++) {
                    if (mContentList.get(i).getContentInfo().getPackageId().equals(request.getContentID())) {
                        // Setting "-1" puts the row outside the in-progress range, so the next
                        // bind shows the on-storage, queued or default state.
                        mContentList.get(i).getContentInfo().setmProgress("-1");

                        final int jPos = i;
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                notifyItemChanged(jPos);
                            }
                        }, 100);

                        break;
                    }
                }

                break;

            case 10015:
                notifyDataSetChanged();
                break;
        }

        return 2;
    }


    /**
     * Helper class to set data to UI Elements for the CourseList
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * The main thumbnail view; binding makes it visible and hides mIvContentDefaultImage, and
         * fallbacks swap the two.
         */
        private ImageView mIvContentImage;
        private ImageView mIvContentDefaultImage;
        private RobotoMediumTextView mTvContentName;
        /**
         * Description text view, set from the package description at bind time.
         */
        private RobotoRegularTextView getmTvContentDesc;
        private ImageView mDropDownList;
        private ImageView mIsPreviewAvailable;
        private ProgressBar mProgress;
        private ImageView mDownloadCompleted;
        private ImageView mProgressPending;
        private ImageView mDownloading;
        /**
         * Glide target set only by the SD-card thumbnail path and cleared in onViewRecycled.
         */
        private SimpleTarget<Bitmap> mThumbnailTarget;

        public ViewHolder(View itemView) {
            super(itemView);
            // All views are looked up once here from content_view_item; the ids must exist in that
            // layout or the fields stay null.
            mIvContentImage = (ImageView) itemView.findViewById(R.id.iv_content_image);
            mIvContentDefaultImage = (ImageView) itemView.findViewById(R.id.iv_content_default_image);
            mTvContentName = (RobotoMediumTextView) itemView.findViewById(R.id.tv_content_name);
            getmTvContentDesc = (RobotoRegularTextView) itemView.findViewById(R.id.tv_content_desc);
            mDropDownList = (ImageView) itemView.findViewById(R.id.iv_leaf_drop_down_list);
            mIsPreviewAvailable = (ImageView) itemView.findViewById(R.id.is_preview_available);
            mProgress = (ProgressBar) itemView.findViewById(R.id.iv_download_progress);
            mDownloadCompleted = (ImageView) itemView.findViewById(R.id.iv_download_completed);
            mProgressPending = (ImageView) itemView.findViewById(R.id.iv_download_pending);
            mDownloading = (ImageView) itemView.findViewById(R.id.iv_downloading);

        }
    }
}
