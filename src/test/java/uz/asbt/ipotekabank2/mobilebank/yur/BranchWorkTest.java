/*
 * Robolectric tests of a branch employee's work against the Jobs.STUB server, driven through the
 * Jobs helpers. Before each test, openTheFirstBranch logs in and opens the controls of the first
 * branch. One test checks that taking a control into work shows it in process and that marking it
 * done hides its status and shows its info. Another checks that an action the new status forbids
 * is refused with the server's note. A third checks that the branch balance arrives as HTML in a
 * WebView.
 */
package uz.asbt.ipotekabank2.mobilebank.yur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BranchWorkTest {
    private ControlsActivity controls;

    @Before
    public void openTheFirstBranch() {
        Jobs.registerAndLogin("branch", "demo123");
        openBranch(Jobs.open(FilialActivity.class, null));
    }

    private void openBranch(FilialActivity branches) {
        // listOf waits until the branch list shows exactly two rows, since the adapter is filled
        // only after the server replies.
        ListView list = listOf(branches, R.id.list_view_filials, 2);
        shadowOf(list).performItemClick(0);
        // Jobs.started(branches) takes the intent the branch screen started on the click, so the
        // controls screen gets whatever the click put into it.
        controls = Jobs.open(ControlsActivity.class, Jobs.started(branches));
    }

    private static ListView listOf(Activity a, int id, int rows) {
        ListView list = a.findViewById(id);
        // Polls until the adapter exists and holds the expected count; any other count never
        // satisfies it.
        Jobs.waitFor(() -> list.getAdapter() != null && list.getCount() == rows);
        return list;
    }

    /** Opens the first control's actions, which offer the one action its status allows. */
    private ActionsActivity actionsOfTheFirstControl(String offered) {
        shadowOf(listOf(controls, R.id.list_view_branches, 2)).performItemClick(0);
        ActionsActivity actions = Jobs.open(ActionsActivity.class, Jobs.started(controls));
        // The single action row's text comes from its adapter view, so offered must match exactly
        // the text for the control's current status.
        assertEquals(offered, ((TextView) listOf(actions, R.id.list_view_actions, 1).getAdapter().getView(0, null, null)).getText().toString());
        return actions;
    }

    private static void carryOut(ActionsActivity actions) {
        shadowOf((ListView) actions.findViewById(R.id.list_view_actions)).performItemClick(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void controlTakenIntoWorkIsInProcessAndThenMarkedDone() {
        ActionsActivity actions = actionsOfTheFirstControl("Take into work");
        carryOut(actions);
        assertEquals("OK", Jobs.dialogMessage());
        Jobs.pressOk();
        // The branch list is opened again from the intent the actions screen started and the first
        // branch chosen again, so controls now holds a new screen whose list reflects the change.
        openBranch(Jobs.open(FilialActivity.class, Jobs.started(actions)));
        ListView list = listOf(controls, R.id.list_view_branches, 2);
        assertEquals(controls.getString(R.string.status_process), Jobs.row(list, 0, R.id.text_view_status));

        carryOut(actionsOfTheFirstControl("Mark done"));
        assertEquals("OK", Jobs.dialogMessage());
        Jobs.pressOk();
        Jobs.tap(controls, R.id.button_reload); // back on the controls
        // The info turns to "Done" only after the reloaded reply arrives, so it is waited for
        // rather than read at once.
        Jobs.waitFor(() -> "Done".equals(Jobs.row(list, 0, R.id.text_view_info)));
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.linear_layout_status).getVisibility());
    }

    @Test
    public void actionTheStatusNoLongerAllowsIsRefused() {
        ActionsActivity actions = actionsOfTheFirstControl("Take into work");
        carryOut(actions);
        assertEquals("OK", Jobs.dialogMessage());
        Jobs.pressOk();
        // The control is now in process, so the same action sent again is refused, and the
        // server's note is shown.
        carryOut(actions); // again, from the screen the user came back to
        assertEquals("The control is already taken into work", Jobs.dialogMessage());
    }

    @Test
    public void branchBalanceIsShownAsHtml() {
        listOf(controls, R.id.list_view_branches, 2);
        Jobs.tap(controls, R.id.button_balance);
        BalanceActivity balance = Jobs.open(BalanceActivity.class, Jobs.started(controls));
        WebView web = balance.findViewById(R.id.webView);
        // The shadow records loadDataWithBaseURL only once the balance reply has been loaded; null
        // means it has not arrived yet.
        Jobs.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // The amount is checked grouped by spaces with two decimals, as the HTML carries it.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("1 200 000 000.00"));
    }
}
