/*
 * Shows the leaf contents of a tree level as a grid and can open an item by its position. A
 * content list can be handed in up front, and it is then shown directly on each resume; otherwise
 * the controller is fired with the level id and showContentsView takes the result. The selected
 * content id and scroll position come from the arguments and are applied each time the adapter is
 * rebuilt. The host may implement IToolbarManager; without it the title and back-click helpers do
 * nothing or return null or -1.
 */
package com.selterio.views.content.views.treeUi;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selterio.R;
import com.selterio.features.content.views.common.ContentViewerListener;
import com.selterio.features.content.views.utils.GridViewItemSpacingDecoration;
import com.selterio.rodataprovider.data.models.Package;
import com.selterio.toolbarinterface.IToolbarManager;
import com.selterio.views.content.views.controllers.treeUi.TreeLeafContentsController;
import com.evmevia.notification.EventNotifier;

import java.util.ArrayList;

public class FrmTreeLeafContents extends Fragment {

    private LeafContentAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private String mLevelId, mLevelName;
    private View mTreeContentView;
    private TreeLeafContentsController mTreeLeafContentsController;
    private ContentViewerListener mItsContentViewerListener;
    private IToolbarManager mToolbarManager = null;
    private Activity mActivity = null;
    /**
     * Column count for the grid; arguments without a count, or with 0, leave one column.
     */
    private int mNoOfCol = 1;
    private ArrayList<Package> mContentList = null;
    /**
     * Fixed at first view creation from whether a list was passed in; onResume uses it to choose
     * between showing that list and firing a request.
     */
    private boolean mListSupplied = false;
    private String mSelectedContentId = "";
    /**
     * Index the grid scrolls to when contents are shown; autoPlayContentByPosition overwrites it,
     * so a later rebuild returns to the last opened item.
     */
    private int position;


    /**
     * The listener and list are kept only in fields, not in the arguments bundle, so they exist
     * only on instances built through this constructor.
     */
    public FrmTreeLeafContents(ContentViewerListener contentViewerListener, ArrayList<Package> contentArrayList) {
        this.mItsContentViewerListener = contentViewerListener;
        this.mContentList = contentArrayList;

    }

    public FrmTreeLeafContents() {
    }

    /**
     * For contents already loaded: the list is shown directly, and the grid opens scrolled to
     * position with contentId marked as selected.
     */
    public static FrmTreeLeafContents newInstance(String levelId, String LevelName, ContentViewerListener contentViewListener, ArrayList<Package> contentArrayList, String contentId,int position) {
        FrmTreeLeafContents frmTreeLeafContents = new FrmTreeLeafContents(contentViewListener, contentArrayList);
        Bundle bundle = new Bundle();
        bundle.putString("Level Id", levelId);
        bundle.putString("Level name", LevelName);
        bundle.putInt("position",position);
        bundle.putString("ContentId",contentId);
        frmTreeLeafContents.setArguments(bundle);
        return frmTreeLeafContents;
    }

    /**
     * Passes no list, so onResume fires the controller with levelId instead.
     */
    public static FrmTreeLeafContents newInstance(String levelId, String LevelName, ContentViewerListener contentViewListener) {
        FrmTreeLeafContents frmTreeLeafContents = new FrmTreeLeafContents(contentViewListener, null);
        Bundle bundle = new Bundle();
        bundle.putString("Level Id", levelId);
        bundle.putString("Level name", LevelName);
        frmTreeLeafContents.setArguments(bundle);
        return frmTreeLeafContents;
    }

    /**
     * Grid-only form with a column count and a list, but no listener, level id or level name.
     */
    public static FrmTreeLeafContents newInstance(int noOfCol, ArrayList<Package> contentArrayList) {
        FrmTreeLeafContents frmTreeLeafContents = new FrmTreeLeafContents(null, contentArrayList);
        Bundle bundle = new Bundle();
        bundle.putInt("No_of_columns", noOfCol);
        frmTreeLeafContents.setArguments(bundle);
        return frmTreeLeafContents;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs once; later calls after the view is torn down return the same cached view.
        if (mTreeLeafContentsController == null) {
            mActivity = getActivity();
            if (mActivity instanceof IToolbarManager) {
                mToolbarManager = (IToolbarManager) mActivity;
            }
            mListSupplied = mContentList != null;
            mTreeLeafContentsController = new TreeLeafContentsController(this);
            // init is called here and again in every onResume.
            mTreeLeafContentsController.init();
            mTreeContentView = inflater.inflate(R.layout.frm_tree_leaf_ui, null);
            Bundle bundle = getArguments();
            if (bundle != null) {
                mLevelId = bundle.getString("Level Id");
                mLevelName = bundle.getString("Level name");
                // Example: the level-id factory puts no count, so getInt gives 0, mapped to one
                // column; the grid factory called with 3 gives three columns.
                mNoOfCol = bundle.getInt("No_of_columns") == 0 ? 1 : bundle.getInt("No_of_columns");
                // getString returns null for a missing key, so arguments without a ContentId
                // replace the empty default with null.
                mSelectedContentId = bundle.getString("ContentId");
                position = bundle.getInt("position");
            }
            mRecyclerView = (RecyclerView) mTreeContentView.findViewById(R.id.rv_leaf_level);
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setVisibility(View.VISIBLE);
            GridLayoutManager glManager = new GridLayoutManager(getActivity(), mNoOfCol);
            mRecyclerView.setLayoutManager(glManager);
            GridViewItemSpacingDecoration gridDecoration = new GridViewItemSpacingDecoration(getActivity(), R.dimen.grid_item_spacing);
            mRecyclerView.addItemDecoration(gridDecoration);
            // The toolbar title is set only on phone layouts.
            if (getResources().getBoolean(R.bool.is_phone)) {
                setTitle(mLevelName);
            }
        }
        return mTreeContentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mTreeLeafContentsController != null) {
            mTreeLeafContentsController.init();
            // A supplied list is shown again on each resume, which also rebuilds the adapter and
            // scrolls back to position.
            if (mListSupplied) {
                showContentsView(mContentList);
            } else {
                mTreeLeafContentsController.fireEventForActivityCreated(mLevelId);
            }
        }
        if (getActivity() instanceof IToolbarManager) {
            ((IToolbarManager) getActivity()).showBackArrowHideDrawer();
        }
    }

    public void showContentsView(ArrayList<Package> contentArrayList) {
        mContentList = contentArrayList;
        // A new adapter is built on every call.
        mAdapter = new LeafContentAdapter(this, contentArrayList, mLevelId, mLevelName, mItsContentViewerListener);
        // The selected id is set through a static method on LeafContentAdapter, so it belongs to
        // the class and not to this adapter instance.
        LeafContentAdapter.setSelectedContentId(mSelectedContentId);
        RecyclerView.ItemAnimator animator = mRecyclerView.getItemAnimator();
        // With change animations off, a changed item is rebound in place without a cross-fade.
        if (animator instanceof SimpleItemAnimator)
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        mRecyclerView.setAdapter(mAdapter);
        // This replaces the grid manager set in onCreateView with one using the same column count.
        final GridLayoutManager glManager = new GridLayoutManager(getActivity(), mNoOfCol);
        mRecyclerView.setLayoutManager(glManager);
        // Example: after autoPlayContentByPosition(4), a later call here scrolls to item 4.
        mRecyclerView.scrollToPosition(position);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mTreeLeafContentsController != null) {
            // deinit runs on pause and again in onDestroyView, so a view teardown after a pause
            // calls it twice.
            mTreeLeafContentsController.deinit();
        }
    }

    public EventNotifier getBackClickEventNotifier() {
        if (mToolbarManager != null) {
            return (EventNotifier) mToolbarManager.getBackClickEventNotifier();
        }
        return null;
    }

    /**
     * -1 stands in for the event type when no toolbar manager is present.
     */
    public int getBackClickEventType() {
        if (mToolbarManager != null) {
            return mToolbarManager.getBackClickEventType();
        } else {
            return -1;
        }
    }

    public void onBackPressed() {
        mActivity.onBackPressed();
    }


    private void setTitle(String title) {
        if (mToolbarManager != null) {
            mToolbarManager.setToolbarTitle(title);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mTreeLeafContentsController != null) {
            mTreeLeafContentsController.deinit();
        }
    }

    /**
     * Posted to the UI thread; the count selects the plural form and is also formatted into the
     * text, so 1 and 5 can read differently.
     */
    public void showResultCount(final int resultCount) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                TextView tvResultsCount = (TextView) mTreeContentView.findViewById(R.id.tv_topic_count);
                tvResultsCount.setVisibility(View.VISIBLE);
                tvResultsCount.setText(mActivity.getResources().getQuantityString(R.plurals.lbl_result_count, resultCount, resultCount));
            }
        });
    }

    public void setSelectedContentId(String contentId) {
        this.mSelectedContentId = contentId;
    }

    /**
     * Stores the index for later rebuilds, then on the UI thread scrolls one item past it so the
     * next item comes into view, and opens the item at currentPosition.
     */
    public void autoPlayContentByPosition(final int currentPosition) {
        this.position = currentPosition;
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // Any exception in this block, such as an index outside mContentList or a progress
                // string that Integer.parseInt rejects, is caught and discarded, and the item is
                // then not opened.
                try {
                    mRecyclerView.scrollToPosition(currentPosition + 1);
                    HalfScreenContentHelper helper = new HalfScreenContentHelper();
                    LeafContentAdapter.ViewHolder holder = mAdapter.getViewHolderAt(currentPosition);
                    // The pending indicator appears only when the content is not on the SD card
                    // and its stored progress, parsed as an integer, is 0 or less, for example
                    // "0".
                    if ((!helper.isContentPresentOnSdCard(mContentList.get(currentPosition))) && (Integer.parseInt(mContentList.get(currentPosition).getContentInfo().getmProgress()) <= 0))
                        holder.mProgressPending.setVisibility(View.VISIBLE);
                    mAdapter.viewContent(holder, mContentList.get(currentPosition), currentPosition);
                } catch (Exception e) {

                }
            }
        });
    }
}
