/*
 * Robolectric tests of loan requests. One test goes from the main menu to the request list, adds
 * two requests through RequestAddActivity, checks both are listed, opens one and deletes it, then
 * checks one remains. The other checks that an empty form is stopped by a toast and no dialog
 * opens. The helpers wait for RecyclerView rows to be bound before reading them, and confirm
 * answers the yes/no question and then the server's answer.
 */
package uz.asbt.ipotekabank2.mobilebank.yur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import uz.asbt.ipotekabank2.mobilebank.yur.activity.request.RequestActivity;
import uz.asbt.ipotekabank2.mobilebank.yur.activity.request.RequestAddActivity;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    /**
     * Waits until the adapter holds count items and, when there are any, the last one has a bound
     * view holder, because findViewHolderForAdapterPosition gives null for rows not yet laid out;
     * with count 0 only the item count is awaited.
     */
    private static RecyclerView loadedList(RequestActivity requests, int count) {
        RecyclerView list = requests.findViewById(R.id.list_requests);
        Jobs.waitFor(() -> list.getAdapter().getItemCount() == count && (count == 0 || list.findViewHolderForAdapterPosition(count - 1) != null));
        return list;
    }

    /**
     * Call only after loadedList, because an unbound position gives a null holder and this line
     * then throws a NullPointerException.
     */
    private static String row(RecyclerView list, int position, int viewId) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId)).getText().toString();
    }

    /** Taps the dialog's Yes, then waits for the server's answer and closes it with OK. */
    private static String confirm() {
        // The first press answers the question. The answer dialog appears only after the server
        // replies, hence the wait before its message is read.
        Jobs.pressOk();
        Jobs.waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        String answer = Jobs.dialogMessage();
        Jobs.pressOk();
        return answer;
    }

    @Test
    public void addTwoRequestsSeeThemListedAndDeleteOne() {
        MainActivity main = Jobs.open(MainActivity.class, Jobs.registerAndLogin("demo", "demo123"));
        ListView items = main.findViewById(R.id.lvItems);
        // Finds the menu row by its caption rather than by a fixed position, so the test does not
        // depend on the menu's order.
        int entry = 0;
        while (!Jobs.row(items, entry, R.id.tvCaption).equals(main.getString(R.string.credit_foreign))) entry++;
        shadowOf(items).performItemClick(entry);
        // The request list is opened from the intent main started when its row was clicked.
        RequestActivity requests = Jobs.open(RequestActivity.class, Jobs.started(main));
        // The customer starts with no requests.
        loadedList(requests, 0);

        // The same form is filled twice with only the aim changed, so two requests are saved.
        for (String aim : new String[]{"New workshop", "Two trucks"}) {
            Jobs.tap(requests, R.id.add_request);
            RequestAddActivity form = Jobs.open(RequestAddActivity.class, Jobs.started(requests));
            Jobs.type(form, R.id.edit_amount, "1500000");
            // The amount field groups the digits with spaces while they are typed, for example
            // 1500000 shows as 1 500 000.
            assertEquals("1 500 000", ((EditText) form.findViewById(R.id.edit_amount)).getText().toString());
            Jobs.type(form, R.id.edit_bank, "00873");
            Jobs.type(form, R.id.edit_inn, "301234567");
            Jobs.type(form, R.id.edit_nibbd, "12345678");
            Jobs.type(form, R.id.edit_project_aim, aim);
            Jobs.type(form, R.id.edit_support, "Property");
            Jobs.type(form, R.id.edit_min_prc, "18");
            Jobs.type(form, R.id.edit_max_prc, "22");
            Jobs.type(form, R.id.edit_srok, "24");
            Jobs.tap(form, R.id.button);
            // Sending first asks for confirmation with this text.
            assertEquals(form.getString(R.string.ask_send_request), Jobs.dialogMessage());
            assertEquals(form.getString(R.string.success), confirm());
            // A successful send closes the form.
            assertTrue(form.isFinishing());
        }

        // A fresh RequestActivity loads the list again, now with both requests.
        requests = Jobs.open(RequestActivity.class, null);
        RecyclerView list = loadedList(requests, 2);
        // The listed amount has no grouping spaces, unlike the form field.
        assertEquals("1500000", row(list, 1, R.id.text_amount));
        assertEquals("Entered", row(list, 0, R.id.text_status));
        // Opening a saved request shows it in the same form, filled in, with its button turned
        // into Delete.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        RequestAddActivity shown = Jobs.open(RequestAddActivity.class, Jobs.started(requests));
        assertEquals("New workshop", ((EditText) shown.findViewById(R.id.edit_project_aim)).getText().toString());
        assertEquals(shown.getString(R.string.delete), ((Button) shown.findViewById(R.id.button)).getText().toString());
        Jobs.tap(shown, R.id.button);
        assertEquals(shown.getString(R.string.ask_delete), Jobs.dialogMessage());
        // Deleting also goes through the confirmation and then the server's answer.
        assertEquals(shown.getString(R.string.success), confirm());

        // After reloading, one request is left.
        list = loadedList(Jobs.open(RequestActivity.class, null), 1);
        assertEquals("1500000", row(list, 0, R.id.text_amount));
    }

    @Test
    public void emptyFormIsNotSent() {
        Jobs.registerAndLogin("demo", "demo123");
        RequestAddActivity form = Jobs.open(RequestAddActivity.class, null);
        // The latest dialog before the tap, which may be null; assertSame after the tap proves
        // that no new dialog opened.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        Jobs.tap(form, R.id.button);
        // An empty form is stopped at the bank code with a toast, so nothing is sent.
        assertEquals(form.getString(R.string.empty_mfo), ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowDialog.getLatestDialog());
    }
}
