package uz.asbt.ipotekabank2.mobilebank.yur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.ListView;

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
        FilialActivity branches = Jobs.open(FilialActivity.class, null);
        ListView list = listOf(branches, R.id.list_view_filials, 2);
        shadowOf(list).performItemClick(0);
        controls = Jobs.open(ControlsActivity.class, Jobs.started(branches));
    }

    private static ListView listOf(Activity a, int id, int rows) {
        ListView list = a.findViewById(id);
        Jobs.waitFor(() -> list.getAdapter() != null && list.getCount() == rows);
        return list;
    }

    private ActionsActivity chooseAction(int action) {
        shadowOf(listOf(controls, R.id.list_view_branches, 2)).performItemClick(0);
        ActionsActivity actions = Jobs.open(ActionsActivity.class, Jobs.started(controls));
        shadowOf(listOf(actions, R.id.list_view_actions, 2)).performItemClick(action);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return actions;
    }

    @Test
    public void allowedActionIsAppliedAndLeadsBackToTheBranches() {
        ActionsActivity actions = chooseAction(0);
        assertEquals("OK", Jobs.dialogMessage());
        Jobs.pressOk();
        assertEquals(FilialActivity.class.getName(), Jobs.started(actions).getComponent().getClassName());
    }

    @Test
    public void actionTheControlDoesNotAllowIsRefused() {
        chooseAction(1);
        assertEquals("This action is not allowed now", Jobs.dialogMessage());
    }

    @Test
    public void branchBalanceIsShownAsHtml() {
        listOf(controls, R.id.list_view_branches, 2);
        Jobs.tap(controls, R.id.button_balance);
        BalanceActivity balance = Jobs.open(BalanceActivity.class, Jobs.started(controls));
        WebView web = balance.findViewById(R.id.webView);
        Jobs.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("1 200 000 000.00"));
    }
}
