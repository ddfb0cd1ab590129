/*
 * Drives BiddingActivity through its three seeded jobs. Opening the screen lists them, tapping a
 * row opens a bid dialog, and placing a bid sends it to the server. The tests then read the job
 * record back with Screens.job. The h1000dp qualifier makes the screen tall enough for the
 * RecyclerView to lay out all three rows, so tap can address a row by its child index.
 */
package com.talvelia.tbms_driver;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Bidding against the dispatch stand-in (seed: 2001 open from 20.00, 2002 bans driver 11, 2003 bidding off). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class BiddingActivityTest {

    @Before
    public void setUp() throws Exception {
        Screens.resetServer();
        Screens.signIn();
    }

    @Test
    public void anAcceptedBidAllocatesTheJobAndOpensLiveJobs() throws Exception {
        BiddingActivity screen = open();
        // Row 0 is job 2001, and its text includes the highest bid already made on it.
        assertTrue(Screens.text(screen.findViewById(R.id.rv)).contains("Highest bid: 16.00"));
        Dialog bid = tap(screen, 0);
        TextView mileage = bid.findViewById(R.id.tvTotalMileage);
        // The dialog fills the mileage text only after a fetch, so the test waits for it to be
        // non-empty before comparing.
        Screens.waitUntil(() -> mileage.length() > 0);
        assertEquals("Estimated Mileage is:16.2 mi", mileage.getText().toString());
        ((EditText) bid.findViewById(R.id.edtPlaceBid)).setText("25");
        bid.findViewById(R.id.btnPlaceBid).performClick();

        // A bid of 25 is at or above 2001's minimum of 20.00. The server allocates the job to
        // driver 11 at a fare of 25.00, and the screen moves on to Live_Jobs.
        assertTrue(Screens.next(screen) instanceof Live_Jobs);
        JSONObject job = Screens.job("2001");
        assertEquals("Accepted 11 25.00", job.getString("job_status") + " " + job.getString("driver_id") + " " + job.getString("fare"));
    }

    @Test
    public void aBidUnderTheMinimumIsRefusedWithTheServersReply() throws Exception {
        BiddingActivity screen = open();
        Dialog bid = tap(screen, 0);
        // With the field empty, the dialog refuses locally with a toast and sends nothing.
        bid.findViewById(R.id.btnPlaceBid).performClick();
        assertEquals("please Enter Bid", ShadowToast.getTextOfLatestToast());
        ((EditText) bid.findViewById(R.id.edtPlaceBid)).setText("19.99");
        bid.findViewById(R.id.btnPlaceBid).performClick();
        // 19.99 is one penny under the minimum. The dialog closes once the reply arrives, the
        // server's message becomes the toast, and the job stays in Bidding.
        Screens.waitUntil(() -> !bid.isShowing());
        assertEquals("Your bid is below the minimum bid price of 20.00.", ShadowToast.getTextOfLatestToast());
        assertEquals("Bidding", Screens.job("2001").getString("job_status"));
    }

    @Test
    public void aBannedDriversBidIsRefusedByTheServerAndAJobWithBiddingOffCannotBeBidOn() throws Exception {
        BiddingActivity screen = open();
        Dialog bid = tap(screen, 1);
        ((EditText) bid.findViewById(R.id.edtPlaceBid)).setText("30");
        bid.findViewById(R.id.btnPlaceBid).performClick();
        Screens.waitUntil(() -> !bid.isShowing());
        assertEquals("You are not allowed to bid on this job.", ShadowToast.getTextOfLatestToast());
        assertEquals("Bidding", Screens.job("2002").getString("job_status"));
        // Row 2 is job 2003, which has bidding off. Tapping it opens a NotPlaceBidDialogFragment
        // dialog instead of the bid dialog.
        assertTrue(tap(screen, 2) instanceof NotPlaceBidDialogFragment);
    }

    @Test
    public void serverErrorsAreShownAndAListEmptiedMeanwhileShowsNoRows() throws Exception {
        // The listing endpoint fails and its HTTP status line is shown as a toast. reset clears
        // that toast so a later wait cannot be met by it, and open() afterwards shows the listing
        // working again.
        Screens.fail("biddinglist");
        Robolectric.buildActivity(BiddingActivity.class).setup();
        Screens.waitUntil(() -> "HTTP 500 Internal Server Error".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();

        BiddingActivity screen = open();
        Dialog bid = tap(screen, 0);
        ((EditText) bid.findViewById(R.id.edtPlaceBid)).setText("25");
        Screens.fail("AcceptDriverBidEntry");
        bid.findViewById(R.id.btnPlaceBid).performClick();
        Screens.waitUntil(() -> "HTTP 500 Internal Server Error".equals(ShadowToast.getTextOfLatestToast()));
        // A failed bid leaves the dialog open, so the same bid can be placed again.
        assertTrue(bid.isShowing());

        for (String job : new String[] {"2001", "2002", "2003"}) {
            // Marking all three jobs Accepted on the server removes them from bidding. The retried
            // bid then leaves a list showing the not-available view and no rows.
            new URL("http://dispatch.example/stub/job?job_id=" + job + "&job_status=Accepted").openStream().close();
        }
        bid.findViewById(R.id.btnPlaceBid).performClick();
        RecyclerView rows = screen.findViewById(R.id.rv);
        Screens.waitUntil(() -> screen.findViewById(R.id.data_not_available).getVisibility() == View.VISIBLE);
        Screens.waitUntil(() -> rows.getChildCount() == 0);
    }

    static BiddingActivity open() throws Exception {
        BiddingActivity screen = Robolectric.buildActivity(BiddingActivity.class).setup().get();
        RecyclerView rows = screen.findViewById(R.id.rv);
        // Waits until all three seeded jobs are laid out as rows.
        Screens.waitUntil(() -> rows.getChildCount() == 3);
        return screen;
    }

    static Dialog tap(BiddingActivity screen, int row) {
        ((RecyclerView) screen.findViewById(R.id.rv)).getChildAt(row).performClick();
        // Returns whichever dialog opened last: the bid dialog, or the refusal dialog for a job
        // with bidding off.
        return ShadowDialog.getLatestDialog();
    }
}
