/*
 * Shows the running download, with its progress bar and pause and remove buttons, above a list of
 * the other requests waiting in the download queue. onCreate loads the queue rows and the
 * scheduler's current request, builds the views, sends event 1302 on notifier 500 and registers
 * for events on notifier 100. onPause sends 1301 and finishes the activity, and onDestroy
 * unregisters. While the screen is open, eventNotify keeps mDataset, the adapter and the header in
 * step with scheduler events, and onClick drives the scheduler and then rebuilds the views. The
 * adapter reads mDataset, so each change to it is followed by notifyDataSetChanged or a new
 * adapter.
 */
package com.evmevia.cachemanager.views;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selterio.toolbarinterface.IToolbarManager;
import com.evmevia.cachemanager.R;
import com.evmevia.cachemanager.data.database.DownloadQueueTable;
import com.evmevia.cachemanager.data.models.DownloadRequest;
import com.evmevia.cachemanager.featurecontrollers.CMController;
import com.evmevia.cachemanager.notification.CMNotifierFactory;
import com.evmevia.cachemanager.utils.DownloadSchedular;
import com.evmevia.cachemanager.views.adapters.DownloadQueueAdapter;
import com.evmevia.customfontviews.RobotoRegularTextView;
import com.evmevia.downloadcomponent.common.Constants;
import com.evmevia.logger.Log;
import com.evmevia.notification.IEventListener;

import java.util.ArrayList;

public class ScrDownloadQueue extends AppCompatActivity implements IEventListener, View.OnClickListener, IToolbarManager {
    TextView tvDesc;

    private TextView tvName;
    private ImageButton btnPause;
    private ImageButton btnRemove;
    private DownloadQueueAdapter mAdapter = null;
    private RecyclerView rlList;
    private ProgressBar mBar;
    /**
     * Holds only waiting requests, because the current request is removed from it. initView passes
     * this same list object to the adapter, so edits made here show in the list after a notify.
     */
    private ArrayList<DownloadRequest> mDataset = null;
    private String TAG = "ScrDownloadQueue";
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Holds the request the scheduler is running now. It is null when nothing runs, and that puts
     * the header into the empty-queue state.
     */
    private DownloadRequest mCurrentRequest = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scr_download_queue);
        // These two flags keep the status bar shown even when the theme asks for full screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The data must be loaded before initView, which hands mDataset to the adapter and reads
        // mCurrentRequest for the header.
        updateCurrentRequest();
        initView();

        CMNotifierFactory.getInstance()
                .getNotifier(500)
                .eventNotify(1302, null);
        // Registering after initView means events can only arrive once the view fields are set.
        registerListeners();
    }


    @Override
    protected void onPause() {
        CMNotifierFactory.getInstance()
                .getNotifier(500)
                .eventNotify(1301, null);
        super.onPause();
        // The screen closes whenever it leaves the foreground, so it is built again from the table
        // each time it opens.
        finish();
    }

    /**
     * Reloads every queued request from DownloadQueueTable and drops the scheduler's current
     * request. ArrayList.remove(Object) matches with equals, so the current request leaves the
     * list only if DownloadRequest equality matches the loaded row.
     */
    private void updateCurrentRequest() {
        mDataset = new DownloadQueueTable().loadAllData();
        mCurrentRequest = DownloadSchedular.getInstance().getCurrentDownloadRequest();
        if (mDataset.size() != 0) {
            mDataset.remove(mCurrentRequest);
        }
    }

    /**
     * Looks up the views, styles the bar, installs a fresh adapter over mDataset and fills the
     * header. It runs again after each button click, so the controls are first made visible and
     * checkButtonState hides them again when there is no current request.
     */
    private void initView() {
        rlList = (RecyclerView) findViewById(R.id.lvDownloadQueue);
        tvName = (TextView) findViewById(R.id.tv_title);
        btnPause = (ImageButton) findViewById(R.id.ib_pause);
        btnRemove = (ImageButton) findViewById(R.id.ib_remove);
        mBar = (ProgressBar) findViewById(R.id.progressBar);
        // Build.VERSION.SDK is the API level as a string. On API 21 the bar is tinted through tint
        // lists; on every other level its progress drawable gets a SRC_IN filter in the accent
        // color.
        if (Integer.valueOf(Build.VERSION.SDK) == 21) {
            setSeekbarColor();
        } else {
            mBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        }

        mAdapter = new DownloadQueueAdapter(mDataset, this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        initializeActionBar();
        rlList.setLayoutManager(linearLayoutManager);
        rlList.setAdapter(mAdapter);
        btnPause.setOnClickListener(this);
        btnRemove.setOnClickListener(this);

        mBar.setVisibility(View.VISIBLE);
        btnPause.setVisibility(View.VISIBLE);
        btnRemove.setVisibility(View.VISIBLE);

        if (null != mCurrentRequest) {
            tvName.setText(mCurrentRequest.getName());
        }
        checkButtonState();
        if (mCurrentRequest != null) {
            // Progress comes from the stored request, so the bar shows the download's position
            // before the next progress event arrives.
            mBar.setProgress(mCurrentRequest.getProgress());
        }
    }

    /**
     * Tints the progress part in the accent color and the track in progressBackgroundColor. The
     * tint-list setters exist from API 21, the only level on which initView calls this method.
     */
    public void setSeekbarColor() {
        mBar.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
        mBar.setProgressBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.progressBackgroundColor)));
    }

    private void initializeActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.dwnld_tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The title goes into the toolbar's own text view because the built-in title is hidden
        // just above.
        setToolbarTitle("Current Downloads");
    }

    /**
     * Enables both buttons unless the current request disables user interaction, or shows the
     * empty state when there is no request. It then picks the pause icon from the scheduler
     * status: manual pause shows the download icon, in progress shows the pause icon, and any
     * other status leaves the icon unchanged.
     */
    private void checkButtonState() {
        if (mCurrentRequest != null) {
            btnPause.setEnabled(!mCurrentRequest.isDisableUserInteractions());
            btnRemove.setEnabled(!mCurrentRequest.isDisableUserInteractions());
        } else {
            // runOnUiThread runs this at once when already on the UI thread, so initView finishes
            // with the controls already hidden.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvName.setText(getString(R.string.ttl_download_queue_empty));
                    mBar.setVisibility(View.INVISIBLE);
                    btnPause.setVisibility(View.INVISIBLE);
                    btnRemove.setVisibility(View.INVISIBLE);
                }
            });
        }
        if (DownloadSchedular.getInstance().getDownloadStatus() == Constants.DownloadStatus.DOWNLOAD_MANUAL_PAUSE) {
            btnPause.setImageResource(R.drawable.ic_download);
        } else if (DownloadSchedular.getInstance().getDownloadStatus() == Constants.DownloadStatus.DOWNLOAD_IN_PROGRESS) {
            btnPause.setImageResource(R.drawable.ic_download_pause);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterListeners();
    }

    /**
     * Events may arrive off the UI thread, so views and mDataset are touched only inside
     * runOnUiThread. Always returns 2.
     */
    @Override
    public int eventNotify(int eventType, Object data) {
        switch (eventType) {
            case 902: {
                // Only the bar changes here; data must be a DownloadRequest carrying the current
                // progress.
                final DownloadRequest progress = (DownloadRequest) data;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBar.setProgress(progress.getProgress());
                    }
                });
            }
            break;
            case 906: {
                Log.log(4, TAG + "eventNotify: DownloadEventTypes: " + eventType);
                // A new download has started, so it becomes the current request and leaves the
                // waiting list. The header is reset to progress 0 and the button state is
                // recomputed. The field is assigned on the calling thread, before the runnable
                // reads it.
                mCurrentRequest = (DownloadRequest) data;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mDataset.size() > 0) {
                            mDataset.remove(mCurrentRequest);
                        }
                        mAdapter.notifyDataSetChanged();
                        tvName.setText(mCurrentRequest.getName());
                        mBar.setVisibility(View.VISIBLE);
                        btnPause.setVisibility(View.VISIBLE);
                        btnRemove.setVisibility(View.VISIBLE);
                        mBar.setProgress(0);
                        checkButtonState();
                    }
                });
            }
            break;

            // Events 908 and 1008 are only logged.
            case 908: {
                Log.log(4, TAG + "eventNotify: DownloadEventTypes: " + eventType);
            }
            break;
            case 1008: {
                Log.log(4, TAG + "eventNotify: DownloadEventTypes: " + eventType);
            }
            break;
            case 1202: {
                Log.log(4, TAG + "eventNotify: DownloadEventTypes: " + eventType);
                // The request matched by equals is removed from the waiting list.
                final DownloadRequest removed = (DownloadRequest) data;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDataset.remove(removed);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
            break;
            case 1201: {
                Log.log(4, TAG + "eventNotify: DownloadEventTypes: " + eventType);
                // The new request is appended to the end of the waiting list.
                final DownloadRequest added = (DownloadRequest) data;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDataset.add(added);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
            break;
            case 1007: {
                Log.log(4, TAG + "eventNotify: DownloadEventTypes: " + eventType);
                // Shows the same empty-state header that checkButtonState shows when there is no
                // current request.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvName.setText(getString(R.string.ttl_download_queue_empty));
                        mBar.setVisibility(View.INVISIBLE);
                        btnPause.setVisibility(View.INVISIBLE);
                        btnRemove.setVisibility(View.INVISIBLE);
                    }
                });
            }
            break;
        }
        return 2;
    }

    /**
     * Rebuilds the list from the table under a new adapter. The adapter is swapped on the UI
     * thread, so this method can be called from any thread.
     */
    private void reloadDataList() {
        updateCurrentRequest();
        mAdapter = new DownloadQueueAdapter(mDataset, this);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rlList.setAdapter(mAdapter);
            }
        });
    }

    private void registerListeners() {
        // Registers with argument 1000 on notifier 100; onDestroy removes the registration, so
        // events stop once the activity is destroyed.
        CMNotifierFactory.getInstance()
                .getNotifier(100)
                .registerListener(this, 1000);
    }

    private void unRegisterListeners() {

        CMNotifierFactory.getInstance()
                .getNotifier(100)
                .unRegisterListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ib_pause) {
            // Toggles pause and resume in the scheduler and replaces the progress notification for
            // the current request. initView then runs again so the icon follows the new status.
            DownloadSchedular.getInstance().pauseResumeDownload();
            CMController.getInstance().dismissNotification();
            CMController.getInstance().showProgressNotification(DownloadSchedular.getInstance().getCurrentDownloadRequest());
            initView();
        } else if (v.getId() == R.id.ib_remove) {
            // Cancels the running request, then reloads the table and the current request before
            // rebuilding, so the header shows the next running request or the empty state.
            DownloadSchedular.getInstance().cancelDownload(mCurrentRequest);
            updateCurrentRequest();
            initView();
        }
    }

    @Override
    public void setToolbarTitle(String title) {
        RobotoRegularTextView tvCmToolbarTitle = (RobotoRegularTextView) findViewById(R.id.dwnld_toolbar_title);
        tvCmToolbarTitle.setText(title);
    }

    @Override
    public void showBackArrowHideDrawer() {

    }

    @Override
    public void showDrawerHideBackArrow() {

    }

    /**
     * The back-click hooks and view getters of IToolbarManager return 0 or null here; back is
     * handled in onOptionsItemSelected.
     */
    @Override
    public int getBackClickEventCategory() {
        return 0;
    }

    @Override
    public int getBackClickEventType() {
        return 0;
    }

    @Override
    public Object getBackClickEventNotifier() {
        return null;
    }

    @Override
    public Object getTitleView() {
        return null;
    }

    /**
     * headingId is ignored; only the String overload sets the title.
     */
    @Override
    public void setToolbarTitle(int headingId) {

    }

    @Override
    public Object getAppBarView() {
        return null;
    }

    @Override
    public Object getLayoutForAddingCustomViews() {
        return null;
    }

    @Override
    public Object getLayoutForAddingExpandableViews() {
        return null;
    }

    /**
     * Any selected menu item, including the home arrow, goes back.
     *
     * @param item The menu item that was selected.
     * @return always true, the selection is consumed here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

}
