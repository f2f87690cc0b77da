/*
 * Shows a list of Package items as a RecyclerView grid. Each cell gets the package name, a
 * background colour that cycles with position, and a thumbnail picked by the package's thumbnail
 * type. Depending on ConfigProvider flags and the package's license, a cell can also show a
 * preview or lock badge, a content-type icon, a download button and an overflow menu. Tapping a
 * cell calls viewContent, which checks the license, the play count and sequencing before handing
 * the whole list and the position to either the full-screen or the half-screen content helper. The
 * fragment and the list are shared by every bound listener; after deinit clears them, getItemCount
 * returns 0.
 */
package com.selterio.views.content.views.bottomUpUi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.selterio.MainApplication;
import com.selterio.R;
import com.selterio.data.dataproviders.LicenseSettings;
import com.selterio.featurecontrollers.LicenseManager;
import com.selterio.featurecontrollers.UserManager;
import com.selterio.data.models.ROSettings;
import com.selterio.rodataprovider.data.models.License;
import com.selterio.rodataprovider.data.models.Package;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;
import com.selterio.rodataprovider.dataproviders.ContentManager;
import com.selterio.rodataprovider.utils.Device;
import com.selterio.utils.FilePathResolverUtil;
import com.selterio.views.content.views.treeUi.HalfScreenContentHelper;
import com.selterio.views.utils.ThumbnailUtil;
import com.evmevia.customfontviews.RobotoRegularTextView;
import com.evmevia.dialogcomponent.dialog.MaterialDialog;
import com.evmevia.networkcomponent.NetworkManager;

import java.io.File;
import java.util.ArrayList;

public class ContentGridViewAdapter extends RecyclerView.Adapter<ContentGridViewAdapter.ViewHolder> {

    /**
     * <h1> Create a view holder for every item view in content grid  </h1>
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views are looked up once here, so onBindViewHolder only sets their state. Every bind
         * must set visibility explicitly, because a recycled holder keeps whatever the previous
         * item left.
         */
        private RobotoRegularTextView mTvContentName;
        private ImageView mIvContentImage;
        private ImageView mIvContentDefaultImage;
        private ImageView mIvContentType;
        private View mThumbnailView;
        private View mBottomBarView;
        private View mGridItemParent;
        private RobotoRegularTextView mTvThumbnailText;
        private ImageView mIvAddToDownloadButton;
        private ImageView mIvFilePresent;
        /**
         * Badge that shows either a play icon or a lock icon for packages without a valid license.
         */
        private ImageView mIsPreviewAvailable;
        public ImageView mDropDownList;

        public ViewHolder(View itemView) {
            super(itemView);

            mTvContentName = (RobotoRegularTextView) itemView.findViewById(R.id.tv_content_name);
            mIvContentImage = (ImageView) itemView.findViewById(R.id.iv_content_image);
            mIvContentDefaultImage = (ImageView) itemView.findViewById(R.id.iv_content_default_image);
            mIvContentType = (ImageView) itemView.findViewById(R.id.img_content_type);
            mThumbnailView = itemView.findViewById(R.id.rl_content_image);
            mBottomBarView = itemView.findViewById(R.id.rl_bottom_layout);
            mGridItemParent = itemView.findViewById(R.id.rl_content_grid_item_parent);
            mTvThumbnailText = (RobotoRegularTextView) itemView.findViewById(R.id.tv_thumbnail_text);
            // The view with this id must be an ImageButton in content_grid_view_item, or this cast
            // throws ClassCastException even though the field is typed as ImageView.
            mIvAddToDownloadButton = (ImageButton) itemView.findViewById(R.id.iv_add_to_download_button);
            mIvFilePresent = (ImageView) itemView.findViewById(R.id.iv_file_present);
            mIsPreviewAvailable = (ImageView) itemView.findViewById(R.id.is_preview_available);
            mDropDownList = (ImageView) itemView.findViewById(R.id.iv_leaf_drop_down_list);
        }
    }

    /**
     * Refreshed from ROSettings each time a holder is created; nothing else in this adapter reads
     * it.
     */
    private String mThumbnailPath;
    private Fragment mFragment;
    /**
     * The same list object is indexed by position in onBindViewHolder, in click handlers and in
     * viewContent, and the helpers receive it whole so the viewer can move between items.
     */
    private ArrayList<Package> mContentList;

    /**
     * Constructor for ContentGridViewAdapter
     *
     * @param fragment    calling fragment
     * @param contentList list of packages to be displayed
     */
    public ContentGridViewAdapter(Fragment fragment, ArrayList<Package> contentList) {
        mFragment = fragment;
        mContentList = contentList;
    }

    /**
     * After this call getItemCount returns 0. Any listener that runs later and touches mFragment
     * or mContentList would hit a null.
     */
    public void deinit() {
        mFragment = null;
        mContentList = null;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the item view itself; passing
        // parent still lets the item's layout params be resolved against the grid.
        View grid_item =
                LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.content_grid_view_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(grid_item);

        mThumbnailPath = ROSettings.getInstance().getThumbnailPath();

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Fetched once per bind. The download-button listener reads the screen type again at click
        // time, so it follows the config as it is when tapped.
        ConfigProvider configProvider = ConfigProvider.getInstance();
        final Package currentPkg = mContentList.get(position);
        String thumbnailUrl = currentPkg.getThumbnailUrl();

        // The bottom bar is shown only when the flag equals exactly 1. The file-present icon is
        // always hidden in that branch, leaving only the add-to-download button.
        if (configProvider.getShowBottomBarOnContentGridItem() == 1) {
            holder.mBottomBarView.setVisibility(View.VISIBLE);
            holder.mIvAddToDownloadButton.setVisibility(View.VISIBLE);
            holder.mIvFilePresent.setVisibility(View.GONE);
            holder.mIvAddToDownloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Screen type 0 uses the full-screen helper and any other value uses the
                    // half-screen helper, the same rule startPlayingContents follows. The package
                    // is read from the list at click time using the position captured at bind.
                    if (ConfigProvider.getInstance().getVideoScreentype() != 0)
                        new HalfScreenContentHelper().startSilentDownload(mFragment, 0, mContentList.get(position), true);
                    else
                        new FullScreenContentHelper().startSilentDownload(mFragment, 0, mContentList.get(position), true);

                }
            });
        } else {
            holder.mBottomBarView.setVisibility(View.GONE);
        }

        // The license found here is reused further down to decide whether the overflow menu is
        // offered.
        License license = LicenseManager.getInstance().getLicense(currentPkg);
        // A package with no license, or an invalid one, gets a play badge when its preview URL is
        // non-empty and a lock badge otherwise. For example, a preview URL of null or "" gives the
        // lock badge. A licensed package hides the badge.
        if (license == null || !LicenseManager.getInstance().isLicenseValid(license)) {
            if (currentPkg.getContentInfo().getPreviewUrl() != null && !currentPkg.getContentInfo().getPreviewUrl().isEmpty()) {
                holder.mIsPreviewAvailable.setVisibility(View.VISIBLE);
                holder.mIsPreviewAvailable.setBackgroundResource(R.drawable.ic_preview_play);
            } else {
                holder.mIsPreviewAvailable.setVisibility(View.VISIBLE);
                holder.mIsPreviewAvailable.setBackgroundResource(R.drawable.ic_preview_lock);
            }
        } else {
            holder.mIsPreviewAvailable.setVisibility(View.GONE);
        }

        /*
         * setting background colors (first_level_grid array) for each item of the
		 * grid layout
		 */
        int[] arr = mFragment.getResources().getIntArray(R.array.first_level_grid);
        int len = arr.length;
        // The modulo wraps the colour array so any position maps to a valid index. If the array
        // held four colours, position 6 would use index 6 % 4 = 2.
        int i = position % len;

        holder.mGridItemParent.setBackgroundColor(arr[i]);

        holder.mTvContentName.setText(currentPkg.getName());
        // Resets the thumbnail views to show the real image. A recycled holder may still have the
        // default image visible from an earlier item.
        holder.mIvContentImage.setVisibility(View.VISIBLE);
        holder.mIvContentDefaultImage.setVisibility(View.GONE);

        if (thumbnailUrl != null) {
            int thumbnailType = currentPkg.getThumbnailUrlType();
            // Because && binds tighter than ||, types 0 and 1 fetch from the server in two cases:
            // the device is online and no local path is stored, or a path is stored but that file
            // no longer exists (online or not). For example, type 1, offline, with an empty path
            // skips this branch and goes to getThumbnailFromSdCard.
            if ((thumbnailType == 0 || thumbnailType == 1) && ((NetworkManager.isNetworkAvailable() && TextUtils.isEmpty(currentPkg.getThumbnailPath())
                    || !TextUtils.isEmpty(currentPkg.getThumbnailPath()) && !new File(currentPkg.getThumbnailPath()).exists()))) {
                // The stored path is cleared before the server fetch, so the package no longer
                // points at the missing file.
                currentPkg.setThumbnailPath("");
                new ThumbnailUtil().getContentThumbnailFromServer(currentPkg, holder.mIvContentImage, holder.mIvContentDefaultImage, thumbnailUrl, position, 0);
            } else if (thumbnailType == 0 || thumbnailType == 1) {
                getThumbnailFromSdCard(currentPkg, holder, position);
            } else if (thumbnailType == 3) {
                // Type 3 decodes a bitmap from the stored thumbnail path through
                // getBitmapFromAsset. A null result falls back to the generated default thumbnail.
                Bitmap bitmap = new ThumbnailUtil().getBitmapFromAsset(currentPkg.getThumbnailPath());
                if (bitmap != null)
                    holder.mIvContentImage.setImageBitmap(bitmap);
                else {
                    holder.mIvContentDefaultImage.setVisibility(View.VISIBLE);
                    holder.mIvContentImage.setVisibility(View.GONE);
                    holder.mIvContentDefaultImage.setImageDrawable(new ThumbnailUtil().getDefaultThumbnailView(currentPkg.getName(), position, 0));
                }
            } else if (thumbnailType == 4) {
                // Types 4 and 5 have their own loaders. Any other type value sets no image here,
                // and the content image view stays visible with whatever drawable it already had.
                fetchSDCardTypeThumbnail(currentPkg, holder, position);
            } else if (thumbnailType == 5) {
                getImageFromDrawable(currentPkg, holder, position);
            }
        } else {
            // With no thumbnail URL, the cell shows a default drawable built from the package name
            // and position.
            holder.mIvContentDefaultImage.setVisibility(View.VISIBLE);
            holder.mIvContentImage.setVisibility(View.GONE);
            holder.mIvContentDefaultImage.setImageDrawable(new ThumbnailUtil().getDefaultThumbnailView(currentPkg.getName(), position, 0));
        }

        // Logic to assign and handle onClickListeners to grid item views
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewContent(position);
            }
        });

        if (configProvider.getShowContentTypeOnThumbnail() == 1) {
            // The type is lower-cased here because setContentTypeImage matches lower-case names
            // only. A null content type stays null and gets the generic media icon.
            String contentType = currentPkg.getContentInfo().getContentType() == null ? null : currentPkg.getContentInfo().getContentType().toLowerCase();
            holder.mIvContentType.setVisibility(View.VISIBLE);
            setContentTypeImage(contentType, holder.mIvContentType);
        } else
            holder.mIvContentType.setVisibility(View.GONE);

        // The overflow menu is offered only for downloadable URL types that also have a valid
        // license. Every other package hides the menu and has its click listener cleared.
        if (isDownloadableContent(currentPkg) && license != null && LicenseManager.getInstance().isLicenseValid(license)) {
            // YouTube links still show the menu icon so the layout stays the same, but the icon is
            // disabled and drawn at 34% opacity.
            if (currentPkg.getContentInfo().getContentUrl().contains("youtube.com") || currentPkg.getContentInfo().getContentUrl().contains("youtu.be")) {
                // Content is either of YouTube or of Youtu.be
                holder.mDropDownList.setVisibility(View.VISIBLE);
                holder.mDropDownList.setEnabled(false);
                holder.mDropDownList.setAlpha(0.34f);
            } else {
                holder.mDropDownList.setVisibility(View.VISIBLE);
                holder.mDropDownList.setEnabled(true);
                holder.mDropDownList.setAlpha(1f);
                // The package is stored on the view itself, so the click handler and the menu
                // actions read the package that was bound most recently rather than a captured
                // copy.
                holder.mDropDownList.setTag(currentPkg);
                holder.mDropDownList.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup is built on every click with a themed context, so its titles
                        // always reflect the current download-queue and SD card state.
                        ContextThemeWrapper ctw = new ContextThemeWrapper(mFragment.getActivity(), R.style.popupMenuStyle);
                        PopupMenu popup = new PopupMenu(ctw, holder.mDropDownList);
                        popup.getMenuInflater().inflate(R.menu.drop_down_list, popup.getMenu());

                        final Package content = (Package) holder.mDropDownList.getTag();

                        final HalfScreenContentHelper mHalfScreenContentHelper = new HalfScreenContentHelper();

                        // Modify Text in Menu Items here
                        MenuItem addToQMenuItem = popup.getMenu().getItem(0);
                        MenuItem deleteMenuItem = popup.getMenu().getItem(1);
                        final MenuItem shareMenuItem = popup.getMenu().getItem(2);

                        // The first item's title chooses its action later. "Cancel" is shown when
                        // this package is the active download, "remove" when it is only queued,
                        // "view" when its file is on the SD card, and "add" otherwise.
                        if (mHalfScreenContentHelper.isContentPresentInDownloadQueue(content)) {
                            if (mHalfScreenContentHelper.getCurrentDownloadRequest().getContentID().equals(content.getId()))
                                addToQMenuItem.setTitle(mFragment.getString(R.string.cancle_dwnld));
                            else
                                addToQMenuItem.setTitle(mFragment.getString(R.string.remove_frm_q));
                        } else if (mHalfScreenContentHelper.isContentPresentOnSdCard(content)) {
                            // Delete and share are made visible only in this branch, and share
                            // only for unencrypted files. In other states they keep the visibility
                            // set in the menu resource.
                            addToQMenuItem.setTitle(mFragment.getString(R.string.view_file));
                            deleteMenuItem.setVisible(true);
                            if(!content.getContentInfo().isContentEncrypted()){
                                shareMenuItem.setVisible(true);
                            }
                        } else {
                            addToQMenuItem.setTitle(mFragment.getString(R.string.add_to_q));
                        }

                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                HalfScreenContentHelper halfScreenContentHelper = new HalfScreenContentHelper();
                                Context context = null;
                                // A single add_to_q item has four roles, so its action is picked
                                // by comparing its current title with the matching string
                                // resources. Unknown titles return false.
                                switch (menuItem.getItemId()) {
                                    case R.id.add_to_q:
                                        if (menuItem.getTitle().equals(mFragment.getString(R.string.view_file))) {
                                            viewContent(position);
                                            return true;
                                        } else if (menuItem.getTitle().equals(mFragment.getString(R.string.add_to_q))) {

                                            // The package is read from the view tag at click time.
                                            // A toast then tells the user that the download has
                                            // started.
                                            halfScreenContentHelper.startSilentDownload(mFragment, 0, (Package) holder.mDropDownList.getTag(), true);
                                            context = mFragment.getActivity();
                                            Toast.makeText(context, context.getString(R.string.msg_content_download_toast), Toast.LENGTH_LONG).show();
                                            return true;
                                        } else if(menuItem.getTitle().equals(mFragment.getString(R.string.remove_frm_q))){
                                            halfScreenContentHelper.removeFromDownloadQueue(content.getId());
                                            return true;
                                        } else if(menuItem.getTitle().equals(mFragment.getString(R.string.cancle_dwnld))){
                                            halfScreenContentHelper.cancelDownload(content.getId());
                                            return true;
                                        } else
                                            return false;

                                    case R.id.delete:
                                        // A null content path means nothing can be deleted, and
                                        // the click is reported as not handled. After a successful
                                        // delete, share is hidden on this popup instance.
                                        String contentPath = halfScreenContentHelper.getContentPath(content);
                                        if (contentPath != null) {
                                            halfScreenContentHelper.deleteContentFromCache(contentPath);
                                            shareMenuItem.setVisible(false);
                                            return true;
                                        } else
                                            return false;

                                    case R.id.share:
                                        // The SD card and encryption checks are repeated at click
                                        // time, because the file could have been deleted or
                                        // changed since the menu was built.
                                        if(halfScreenContentHelper.isContentPresentOnSdCard(content) && !content.getContentInfo().isContentEncrypted()) {
                                            String path = FilePathResolverUtil.getFileContentPath(content);
                                            File imageFileToShare = new File(path);
                                            final Intent intent = new Intent(Intent.ACTION_SEND);
                                            // FileProvider.getUriForFile needs an authority that
                                            // matches a provider declared in the manifest, here
                                            // the app's package name plus ".provider". The read
                                            // and write grant flags let the receiving app open
                                            // that content URI.
                                            Uri uriForFile = FileProvider.getUriForFile(mFragment.getActivity(), mFragment.getActivity().getPackageName() + ".provider", imageFileToShare);
                                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                                            intent.putExtra(Intent.EXTRA_STREAM, uriForFile);
                                            final String mimeType = FilePathResolverUtil.getMimeType(path);
                                            // Video files are passed through
                                            // MediaScannerConnection first, and the share chooser
                                            // is started only in the scan-completed callback.
                                            // Other types are shared right away.
                                            if (mimeType.contains("video")) {
                                                String[] strTmp = new String[]{path};
                                                String[] mimes = new String[]{mimeType};
                                                MediaScannerConnection.scanFile(mFragment.getContext(), strTmp, mimes, new MediaScannerConnection.OnScanCompletedListener() {
                                                    @Override
                                                    public void onScanCompleted(String path, Uri uri) {
                                                        intent.setType(mimeType);
                                                        PackageManager pm = mFragment.getActivity().getPackageManager();
                                                        // resolveActivity returns null when no installed app
                                                        // can handle the send intent. The chooser is then
                                                        // skipped, which avoids an
                                                        // ActivityNotFoundException.
                                                        if (intent.resolveActivity(pm) != null) {
                                                            mFragment.startActivity(Intent.createChooser(intent, mFragment.getString(R.string.share_using)));
                                                        }
                                                    }
                                                });
                                                return false;
                                            } else {
                                                intent.setType(mimeType);
                                                PackageManager pm = mFragment.getActivity().getPackageManager();
                                                if (intent.resolveActivity(pm) != null) {
                                                    mFragment.startActivity(Intent.createChooser(intent, mFragment.getString(R.string.share_using)));
                                                }
                                            }
                                        }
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
            // Clearing the listener stops a recycled cell from opening a popup for a package bound
            // earlier.
            holder.mDropDownList.setVisibility(View.GONE);

            holder.mDropDownList.setOnClickListener(null);
        }

    }

    /**
     * Both the full-screen and the half-screen viewer get the whole list plus the position, so
     * they can move between items.
     */
    private void startPlayingContents(int position) {
        // Screen type 0 selects the full-screen helper and any other value the half-screen helper.
        // The null third argument is passed the same way to both.
        if (ConfigProvider.getInstance().getVideoScreentype() == 0) {
            FullScreenContentHelper contentHelper = new FullScreenContentHelper();
            contentHelper.startContentViewer(mFragment, position, null, mContentList);
        } else {
            HalfScreenContentHelper contentHelper = new HalfScreenContentHelper();
            contentHelper.startContentViewer(mFragment, position, null, mContentList);
        }
    }

    /**
     * <h1> Showing Dialog Box </h1>
     *
     * @param title   title of the dialog box
     * @param message message to be displayed
     */
    private void showDialog(String title, String message) {
        // Requires the fragment to be attached. getActivity() is used right away for resources and
        // the dialog's context.
        final Activity activity = mFragment.getActivity();
        final MaterialDialog materialDialog = new MaterialDialog(activity);
        materialDialog.setTitle(title, activity.getResources().getColor(R.color.black_solid));
        materialDialog.setMessage(message, activity.getResources().getColor(R.color.black_solid));
        // The only button just dismisses the dialog; no follow-up action runs.
        materialDialog.setPositiveButton(
                activity.getString(R.string.button_str_ok),
                activity.getResources().getColor(R.color.colorPrimaryContent),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        materialDialog.dismiss();
                    }
                }
        );
        materialDialog.show();
    }

    private void getThumbnailFromSdCard(final Package currentPkg, final ViewHolder holder, int position) {
        // Resolves the local thumbnail file from the URL and the stored path. If that file is
        // missing, the default drawable built from the name and position is shown instead.
        File thumbnailFile = new ThumbnailUtil().fetchThumbnailFromSDCard(currentPkg.getThumbnailUrl(), currentPkg.getThumbnailPath());
        if (thumbnailFile.exists()) {
            // Loads the file at its full decoded size and bypasses both of Glide's caches, so each
            // bind reads the current file from disk. Glide is tied to the fragment's lifecycle.
            Glide.with(mFragment)
                    .load(Uri.fromFile(thumbnailFile))
                    .asBitmap()
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(holder.mIvContentImage);
        } else {
            holder.mIvContentDefaultImage.setVisibility(View.VISIBLE);
            holder.mIvContentImage.setVisibility(View.GONE);
            holder.mIvContentDefaultImage.setImageDrawable(new ThumbnailUtil().getDefaultThumbnailView(currentPkg.getName(), position, 0));
        }
    }

    private void fetchSDCardTypeThumbnail(final Package currentPkg, final ViewHolder holder, int position) {
        // Same flow as getThumbnailFromSdCard, but it also treats a null file from the lookup as
        // missing.
        File thumbnailFile = new ThumbnailUtil().fetchSDCardTypeThumbnail(currentPkg.getThumbnailUrl(), currentPkg.getThumbnailPath());
        if (thumbnailFile != null && thumbnailFile.exists()) {
            Glide.with(mFragment)
                    .load(Uri.fromFile(thumbnailFile))
                    .asBitmap()
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(holder.mIvContentImage);
        } else {
            holder.mIvContentDefaultImage.setVisibility(View.VISIBLE);
            holder.mIvContentImage.setVisibility(View.GONE);
            holder.mIvContentDefaultImage.setImageDrawable(new ThumbnailUtil().getDefaultThumbnailView(currentPkg.getName(), position, 0));
        }
    }

    private void getImageFromDrawable(final Package currentPkg, final ViewHolder holder, int position) {
        // Any exception from the drawable lookup is logged with its stack trace at INFO level. The
        // cell then falls back to the default thumbnail, so a failure never leaves it without an
        // image.
        try {
            Bitmap bitmap = new ThumbnailUtil().getImageFromDrawable(currentPkg.getThumbnailPath());
            if (bitmap != null) {
                holder.mIvContentImage.setImageBitmap(bitmap);
            } else {
                holder.mIvContentDefaultImage.setVisibility(View.VISIBLE);
                holder.mIvContentImage.setVisibility(View.GONE);
                holder.mIvContentDefaultImage.setImageDrawable(new ThumbnailUtil().getDefaultThumbnailView(currentPkg.getName(), position, 0));
            }

        } catch (Exception e) {
            com.evmevia.logger.Log.log(Log.INFO, "getImageFromDrawable() Exception: e = " + android.util.Log.getStackTraceString(e));
            holder.mIvContentDefaultImage.setVisibility(View.VISIBLE);
            holder.mIvContentImage.setVisibility(View.GONE);
            holder.mIvContentDefaultImage.setImageDrawable(new ThumbnailUtil().getDefaultThumbnailView(currentPkg.getName(), position, 0));
        }
    }

    /**
     * Used to set thumbnail on the basis of content type
     *
     * @param contentType content type of package
     * @param imageView   imageView on which thumbnail should be set
     */
    private void setContentTypeImage(String contentType, ImageView imageView) {
        // The generic media icon is the default. It is used for null or empty types and for any
        // name the switch does not list.
        int background = R.drawable.ic_thumbnail_media;
        if (contentType == null || contentType.equalsIgnoreCase("")) {
            background = R.drawable.ic_thumbnail_media;
        } else {
            // The names are matched case-sensitively, so the caller passes a lower-cased type. For
            // example, "PDF" becomes "pdf" and gets the pdf icon, while "audio" falls to default
            // and keeps the media icon.
            switch (contentType) {
                case "video": {
                    background = R.drawable.ic_thumbnail_video;
                    break;
                }
                case "pdf": {
                    background = R.drawable.ic_thumbnail_pdf;
                    break;
                }
                case "flash": {
                    background = R.drawable.ic_thumbnail_swf;
                    break;
                }
                case "webpage": {
                    background = R.drawable.ic_thumbnail_web;
                    break;
                }
                case "epub": {
                    background = R.drawable.ic_thumbnail_epub;
                    break;
                }
                case "image": {
                    background = R.drawable.ic_thumbnail_image;
                    break;
                }
                case "scorm": {
                    background = R.drawable.ic_thumbnail_scorm;
                    break;
                }
                default: {
                    break;
                }
            }
        }
        imageView.setBackgroundResource(background);
    }

    @Override
    public int getItemCount() {
        // A null list, as left by deinit, reports 0 items, so the RecyclerView binds nothing.
        return mContentList == null ? 0 : mContentList.size();
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        // Cancel any pending Glide load for the recycled ImageView and release its image
        Glide.clear(holder.mIvContentImage);
    }

    private boolean isDownloadableContent(Package content) {
        // Only URL types 0 and 1 count as downloadable. This decides whether onBindViewHolder
        // offers the overflow menu.
        int contentUrlType = content.getContentInfo().getContentUrlType();

        if (contentUrlType == 0
                || contentUrlType == 1)
            return true;
        else
            return false;// Other type of content url is non-downloadable
    }

    private void viewContent(int position) {
        final Package currentPkg = mContentList.get(position);
        int contentMaxCount = currentPkg.getContentInfo().getContentMaxCount();
        String userIdOrEmail;

        // License type 0 keys play counts and sequencing by the device's unique id. Any other
        // license type uses the signed-in user's email.
        if (LicenseSettings.getInstance().getLicenseType() == 0) {
            userIdOrEmail = new Device().getUniqueDeviceId(MainApplication.sContext);
        } else {
            UserManager userManager = new UserManager();
            userIdOrEmail = userManager.getUserEmailId();
        }

        String currentPackageId = null;
        License license = null;
        // Purchase level 1 looks up the license under the package's own id. Any other level uses
        // its root package id. The chosen id is also the key for the play-count lookup.
        if (currentPkg.getPurchaseLevel() == 1) {
            currentPackageId = currentPkg.getId();
            license = LicenseManager.getInstance().getLicenseByPackageId(currentPackageId);
        } else {
            currentPackageId = currentPkg.getRootPkgId();
            license = LicenseManager.getInstance().getLicenseByPackageId(currentPackageId);
        }

        // A package with no license skips both the play-count and the sequencing checks and plays
        // right away.
        if (license != null) {
            // A max count of -1 skips the limit. Otherwise the play count for this package,
            // license id and user is compared with the max. For example, max 3 with 3 plays
            // recorded shows the limit dialog, while 2 plays lets the check pass.
            if (contentMaxCount != -1 && (contentMaxCount == -1
                    || (new ContentManager().getContentPlayCount(currentPkg.getId(), currentPackageId, userIdOrEmail) >= contentMaxCount))) {

                // Show error message
                Activity activity = mFragment.getActivity();
                String title = activity.getString(R.string.max_count_dialog_header);
                String message = activity.getString(R.string.max_count_error_msg);
                showDialog(title, message);
            } else if (ConfigProvider.getInstance().isSequencingEnabled()
                    && (!ConfigProvider.getInstance().isSequencingEnabled()
                    || !ContentManager.getInstance().isContentViewingAllowed(mContentList.get(position), userIdOrEmail))) {
                // Sequencing is Enabled and the content viewing is not allowed
                Activity activity = mFragment.getActivity();
                String title = activity.getString(R.string.sequencing_dialog_header);
                String message = activity.getString(R.string.sequencing_error_msg);
                showDialog(title, message);
            } else {
                startPlayingContents(position);
            }
        } else {
            startPlayingContents(position);
        }
    }
}
