/*
 * Robolectric tests of the payment order form. Each test logs in, fills PaymentActivity through
 * the Jobs helpers and checks the dialog that answers it. One test follows an accepted payment on
 * to the account list, the transaction list and a transaction's details. The others check a sum
 * over the balance, an empty description refused with the app's own message, and taps on date and
 * payer made before the form's data has loaded.
 */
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
public class PaymentTest {

    /** Fills a payment order from the deposit account (second in the list) and confirms it. */
    private static PaymentActivity pay(String sum) {
        PaymentActivity payment = Jobs.newPayment(1);
        Jobs.type(payment, R.id.etSum, sum);
        Jobs.supplierAsRecipient(payment);
        Jobs.type(payment, R.id.etCodePay, "00668");
        Jobs.type(payment, R.id.etDescription, "Rent");
        // After Pay, the latest dialog is answered with its positive button, so callers read the
        // server's reply from the dialog that follows.
        Jobs.tap(payment, R.id.bPay);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return payment;
    }

    @Test
    public void paymentMovesMoneyAndIsRecorded() {
        Jobs.registerAndLogin("demo", "demo123");
        PaymentActivity payment = pay("20000.00");
        // Only the ending is compared, so the payment's number at the start of the message does
        // not matter.
        assertEquals(true, Jobs.dialogMessage().endsWith("accepted"));
        Jobs.pressOk();
        // An accepted payment closes the form; the refused one in the next test leaves it open.
        assertEquals(true, payment.isFinishing());

        AccountsActivity accounts = Jobs.open(AccountsActivity.class, null);
        ListView list = accounts.findViewById(R.id.lvItems);
        // Lists load asynchronously, so the test waits for an adapter holding both accounts before
        // it reads a row.
        Jobs.waitFor(() -> list.getAdapter() != null && list.getCount() == 2);
        // Row 1 is the account the 20000.00 was paid from, so it must now show 100000.00.
        assertEquals("100000.00", Jobs.row(list, 1, R.id.tvDescription));

        TransActivity trans = Jobs.open(TransActivity.class, null);
        ListView recorded = Jobs.period(trans, 2026, 11); // the bank's day of the payment
        // That day has three rows, and the new payment is expected to be the last, at index 2.
        Jobs.waitFor(() -> recorded.getAdapter() != null && recorded.getCount() == 3);
        assertEquals("Payment order", Jobs.row(recorded, 2, R.id.tvCaption));
        // Clicking the row makes trans start the details screen, which is then opened with the
        // intent trans started.
        shadowOf(recorded).performItemClick(2);
        TextView bank = Jobs.open(TranDetailsActivity.class, Jobs.started(trans)).findViewById(R.id.tvMfoPol);
        // The recipient bank's name arrives after a further load, so it is awaited rather than
        // read at once.
        Jobs.waitFor(() -> bank.getText().toString().equals("Ipoteka bank Tashkent"));
    }

    @Test
    public void paymentOverTheBalanceIsRefused() {
        Jobs.registerAndLogin("demo", "demo123");
        PaymentActivity payment = pay("99999999.00");
        // A sum larger than the balance is refused with this text, and the form stays open so the
        // user can correct it.
        assertEquals("Not enough money on the account", Jobs.dialogMessage());
        Jobs.pressOk();
        assertEquals(false, payment.isFinishing());
    }

    @Test
    public void emptyDescriptionStopsThePaymentBeforeTheServer() {
        Jobs.registerAndLogin("demo", "demo123");
        // No payment code and no description are typed here, so the description check is the one
        // that fails.
        PaymentActivity payment = Jobs.newPayment(0);
        Jobs.type(payment, R.id.etSum, "1.00");
        Jobs.supplierAsRecipient(payment);
        Jobs.tap(payment, R.id.bPay);
        // The expected text comes from the app's own string resources, not from a server reply.
        assertEquals(payment.getString(R.string.payment_error_pay_description), Jobs.dialogMessage());
    }

    @Test
    public void dateAndPayerTappedBeforeTheFormsDataArrive() {
        Jobs.registerAndLogin("demo", "demo123");
        PaymentActivity payment;
        // While this block holds the monitor of Jobs.STUB, the requests it handles wait, so both
        // taps happen while the form still has no date and no accounts.
        synchronized (Jobs.STUB) { // the server answers once the user has tapped
            payment = Jobs.open(PaymentActivity.class, null);
            payment.onDateClick(null); // no date to start the picker from yet
            payment.onSelectClick(null); // no accounts yet
            // The dialog left by the early payer tap is closed so that the dialog choosePayer
            // opens later is the latest one.
            ShadowDialog.getLatestDialog().dismiss();
        }
        // Once the lock is released the form's data arrives, and a filled date shows that it has.
        Jobs.waitFor(() -> ((TextView) payment.findViewById(R.id.etDate)).getText().length() > 0);
        Jobs.choosePayer(payment, 1);
        // The payer dialog lists both accounts, so the early tap did not leave the list empty.
        assertEquals(2, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());
        // Choosing payer 1 puts that account's number into the payer account field.
        assertEquals("20208000900100001002", ((TextView) payment.findViewById(R.id.tvLsPlat)).getText().toString());
    }
}
