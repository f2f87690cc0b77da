/*
 * Drives the My recordings sub-screen of ScrSubComponent, opened with sub-component id 3, on
 * Robolectric. open saves a logged-in user, two packages and one licence, and only then builds the
 * activity, so the screen reads that data when it is set up. submit goes through the
 * submit-recording form and returns the message of the dialog that answers it. showRecordings goes
 * back to the list and returns its adapter. Each test calls open first because mActivity is set
 * only there. The licence start date passed to open is the value the refusal test changes to reach
 * the expired-period message.
 */
package com.selterio.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.selterio.R;
import com.selterio.data.dataproviders.UserSettings;
import com.selterio.rodataprovider.data.database.LicenseTable;
import com.selterio.rodataprovider.data.database.PackageTable;
import com.selterio.rodataprovider.data.models.License;
import com.selterio.rodataprovider.data.models.Package;
import com.selterio.stub.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** My recordings (drawer item 3) of a logged-in user who bought package 100, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FrmMyRecordingsTest {

    /**
     * Built by open; null before it, so the helpers below fail if a test calls them first.
     */
    private ScrSubComponent mActivity;

    /**
     * licenceStart is stored as text in startDate, in milliseconds like System.currentTimeMillis.
     * Only package 100 gets a licence row (owner and purchase package both 100, status 1). Package
     * 300 is saved without one.
     */
    private void open(long licenceStart) throws Exception {
        AccountTestSupport.startServer();
        UserSettings.getInstance().setUserEmail("ana@example.org");
        UserSettings.getInstance().setIsUserLoggedIn(true);
        new PackageTable().save(new Package(new JSONObject().put("id", "100").put("parentId", "-1")
                .put("name", "Mathematics Basics").put("purchaseType", 1)));
        new PackageTable().save(new Package(new JSONObject().put("id", "300").put("parentId", "-1")
                .put("name", "Science Sampler").put("purchaseType", 0)));
        new LicenseTable().save(new License(new JSONObject().put("ownerId", "100").put("purchasePackageId", "100")
                .put("status", 1).put("startDate", String.valueOf(licenceStart))));
        // setup() runs the activity through create, start and resume, so the sub-screen chosen by
        // the extra is showing when open returns.
        mActivity = Robolectric.buildActivity(ScrSubComponent.class,
                new Intent().putExtra(ScrSubComponent.SUBCOMPONENT_ID, 3)).setup().get();
    }

    private String submit(String title, String url) throws Exception {
        // The main looper is idled after the menu click so the form is on screen before typing
        // into its fields.
        shadowOf(mActivity).clickMenuItem(R.id.it_submit_recording);
        ShadowLooper.idleMainLooper();
        AccountTestSupport.type(mActivity, R.id.fileTitle_et, title);
        AccountTestSupport.type(mActivity, R.id.fileURL_et, url);
        // The count taken before the click lets waitFor wait for a new dialog. A dialog left over
        // from an earlier submit in the same test would otherwise end the wait at once.
        final int dialogs = ShadowDialog.getShownDialogs().size();
        mActivity.findViewById(R.id.submit_assignment_bt).performClick();
        AccountTestSupport.waitFor(() -> ShadowDialog.getShownDialogs().size() > dialogs);
        // Reads tv_dialog_msg from the newest dialog. It throws if that dialog has no such view.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_msg)).getText().toString();
    }

    private MyRecordingsAdapter showRecordings() throws Exception {
        // Back leaves the form and shows the list again. Its adapter is set later, so the method
        // waits until the adapter is non-null before casting it.
        mActivity.onBackPressed();
        ShadowLooper.idleMainLooper();
        final RecyclerView list = (RecyclerView) mActivity.findViewById(R.id.recycler_view);
        AccountTestSupport.waitFor(() -> list.getAdapter() != null);
        return (MyRecordingsAdapter) list.getAdapter();
    }

    @Test
    public void submittedAssignmentAppearsUnderItsPackage() throws Exception {
        open(System.currentTimeMillis());
        assertEquals(mActivity.getString(R.string.submit_assignment_dialog_message_success),
                submit("Counting song", "https://example.org/rec/1"));
        MyRecordingsAdapter adapter = showRecordings();
        // Two rows are expected after a single submission. The first group is the licensed
        // package, and the new recording is its first item.
        assertEquals(2, adapter.getItemCount());
        PackageRecordings group = (PackageRecordings) adapter.mGroups.get(0);
        assertEquals("Mathematics Basics", group.getTitle());
        assertEquals("Counting song", group.getItems().get(0).getName());
    }

    @Test
    public void emptyTitleOrBadLinkOrEndedEvaluationPeriodIsRefused() throws Exception {
        // The start date lies far enough in the past that the third call is refused for an ended
        // evaluation period. The first two calls are refused earlier by the title check (a single
        // space counts as empty) and by the link check.
        open(System.currentTimeMillis() - 94608000000L);
        assertEquals(mActivity.getString(R.string.submit_assignment_empty_title), submit(" ", "https://example.org/r"));
        assertEquals(mActivity.getString(R.string.submit_assignment_bad_link), submit("Counting song", "example dot org"));
        assertEquals(mActivity.getString(R.string.evaluation_period_expired_msg, "Mathematics Basics"),
                submit("Counting song", "https://example.org/rec/1"));
        // No refused submission may reach the server, so its recordings list must still be empty.
        assertTrue(StubServer.get().recordings.isEmpty());
    }

    @Test
    public void reportShowsItsRatingsAndRemarks() throws Exception {
        open(System.currentTimeMillis());
        submit("Counting song", "https://example.org/rec/1");
        // The evaluation is stored under key 1, which the report of the only submitted recording
        // is expected to read.
        StubServer.get().evaluations.put(1, new JSONObject().put("overAllRating", "4").put("evalReview", "Keep practising.")
                .put("evalRating", new JSONObject().put("Rhythm", 4).put("Tone", 3))
                .put("evalRemarks", new JSONArray().put("Steady tempo")));
        // Position 1 is the recording row; position 0 is the package group that holds it.
        showRecordings().onChildClicked(1);
        AccountTestSupport.waitFor(() -> mActivity.findViewById(R.id.grid_ratings) != null
                && ((GridView) mActivity.findViewById(R.id.grid_ratings)).getAdapter() != null);
        GridView grid = (GridView) mActivity.findViewById(R.id.grid_ratings);
        Adapter ratings = grid.getAdapter();
        // The rating grid has one cell per evalRating entry, with the overall rating added last: 2
        // + 1 = 3.
        assertEquals(3, ratings.getCount());
        assertEquals("Rhythm=4 Tone=3 Overall=4",
                text(ratings, 0, grid) + " " + text(ratings, 1, grid) + " " + text(ratings, 2, grid));
        // The remarks list shows the evalRemarks entries first and the evalReview text after them.
        Adapter remarks = ((ListView) mActivity.findViewById(R.id.list_remarks)).getAdapter();
        assertEquals("Steady tempo", remarks.getItem(0));
        assertEquals("Keep practising.", remarks.getItem(1));
    }

    private static String text(Adapter adapter, int position, GridView grid) {
        // Passing null as the convert view makes the adapter build a fresh cell. Its text1 and
        // text2 are joined as "label=value".
        android.view.View cell = adapter.getView(position, null, grid);
        return ((TextView) cell.findViewById(android.R.id.text1)).getText() + "="
                + ((TextView) cell.findViewById(android.R.id.text2)).getText();
    }
}
