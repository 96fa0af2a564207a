package uz.asbt.ipotekabank2.mobilebank.yur;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TemplatesTest {

    @Test
    public void templateOpensAFilledPaymentForm() {
        Jobs.registerAndLogin("demo", "demo123");
        TemplatesActivity templates = Jobs.open(TemplatesActivity.class, null);
        ListView list = templates.findViewById(R.id.lvItems);
        Jobs.waitFor(() -> list.getAdapter() != null && list.getCount() >= 1);
        assertEquals("Rent", Jobs.row(list, 0, R.id.tvCaption));
        shadowOf(list).performItemClick(0);
        PaymentActivity payment = Jobs.open(PaymentActivity.class, Jobs.started(templates));
        TextView purpose = payment.findViewById(R.id.etDescription);
        Jobs.waitFor(() -> purpose.getText().length() > 0);
        assertEquals("Rent for December", purpose.getText().toString());
    }

    /** Saves the open payment form as a template under the name the dialog offers. */
    private static void save(PaymentActivity payment) {
        payment.onSaveClick(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("OK", Jobs.dialogMessage());
        Jobs.pressOk();
    }

    @Test
    public void templateIsChangedAddedAndDeleted() {
        Jobs.registerAndLogin("demo", "demo123");
        TemplatesActivity templates = Jobs.open(TemplatesActivity.class, null);
        ListView list = templates.findViewById(R.id.lvItems);
        Jobs.waitFor(() -> list.getAdapter() != null && list.getCount() == 1);
        shadowOf(list).performItemClick(0);
        PaymentActivity rent = Jobs.open(PaymentActivity.class, Jobs.started(templates));
        TextView purpose = rent.findViewById(R.id.etDescription);
        Jobs.waitFor(() -> purpose.getText().length() > 0);
        Jobs.choosePayer(rent, 0); // a template of operation 1 leaves the payer to choose
        Jobs.type(rent, R.id.etDescription, "Rent for January");
        save(rent); // method 20: the same template changes

        PaymentActivity fresh = Jobs.newPayment(1);
        Jobs.type(fresh, R.id.etCodePay, "00668");
        Jobs.type(fresh, R.id.etDescription, "Internet");
        save(fresh); // method 15: a new template

        TemplatesActivity again = Jobs.open(TemplatesActivity.class, null);
        ListView all = again.findViewById(R.id.lvItems);
        Jobs.waitFor(() -> all.getAdapter() != null && all.getCount() == 2);
        int added = Jobs.row(all, 0, R.id.tvCaption).equals("Rent") ? 1 : 0;
        assertEquals("00668 Internet", Jobs.row(all, added, R.id.tvCaption));
        Jobs.rowMenu(again, all, added, R.id.miDelete);
        Jobs.waitFor(() -> all.getCount() == 1);
        shadowOf(all).performItemClick(0);
        PaymentActivity changed = Jobs.open(PaymentActivity.class, Jobs.started(again));
        TextView changedPurpose = changed.findViewById(R.id.etDescription);
        Jobs.waitFor(() -> changedPurpose.getText().length() > 0);
        assertEquals("Rent for January", changedPurpose.getText().toString());
    }
}
