/*
 * Robolectric tests of payment templates. Opening a template from TemplatesActivity fills the
 * payment form. Saving from the form either changes the template that was opened or adds a new
 * one. Templates of an ordinary, a budget and a card-transfer payment reopen with their operation
 * and recipient. open waits for the list and then for the filled form, save answers the naming
 * dialog and then the OK that follows, and the last test checks that deleting the only row of page
 * two shows the page before it.
 */
package uz.asbt.ipotekabank2.mobilebank.yur;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.Spinner;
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
        // With one template seeded, opening it must show its saved description.
        assertEquals("Rent for December", text(open("Rent", 1), R.id.etDescription));
    }

    /** Saves the open payment form as a template under the name the dialog offers. */
    private static void save(PaymentActivity payment) {
        // The naming dialog's positive button sends the template; the dialog after it is the
        // server's reply and must say OK.
        payment.onSaveClick(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("OK", Jobs.dialogMessage());
        Jobs.pressOk();
    }

    /** Opens the template with this name from the template list. */
    private static PaymentActivity open(String name, int templates) {
        TemplatesActivity list = Jobs.open(TemplatesActivity.class, null);
        ListView all = list.findViewById(R.id.lvItems);
        // Waits until the list holds exactly the expected number of templates, so the count is
        // settled before any row is read.
        Jobs.waitFor(() -> all.getAdapter() != null && all.getCount() == templates);
        // Every row whose caption matches is clicked, so names are expected to be unique among the
        // listed templates.
        for (int i = 0; i < templates; i++) if (Jobs.row(all, i, R.id.tvCaption).equals(name)) shadowOf(all).performItemClick(i);
        // The form is opened from the intent the list started on the click.
        PaymentActivity payment = Jobs.open(PaymentActivity.class, Jobs.started(list));
        TextView purpose = payment.findViewById(R.id.etDescription);
        // The form is filled asynchronously, and a non-empty description marks the template's data
        // as arrived.
        Jobs.waitFor(() -> purpose.getText().length() > 0);
        return payment;
    }

    private static String text(PaymentActivity payment, int id) {
        return ((TextView) payment.findViewById(id)).getText().toString();
    }

    @Test
    public void templateIsChangedAndDeleted() {
        Jobs.registerAndLogin("demo", "demo123");
        PaymentActivity rent = open("Rent", 1);
        Jobs.choosePayer(rent, 0); // a template of operation 1 leaves the payer to choose
        Jobs.type(rent, R.id.etDescription, "Rent for January");
        save(rent); // method 20: the same template changes
        // After saving, the template reopens with the changed description and there is still only
        // one template.
        assertEquals("Rent for January", text(open("Rent", 1), R.id.etDescription));

        TemplatesActivity templates = Jobs.open(TemplatesActivity.class, null);
        ListView list = templates.findViewById(R.id.lvItems);
        Jobs.waitFor(() -> list.getAdapter() != null && list.getCount() == 1);
        // Delete is chosen from the row's context menu.
        Jobs.rowMenu(templates, list, 0, R.id.miDelete);
        Jobs.waitFor(() -> list.getCount() == 0); // the last page is empty now
    }

    @Test
    public void templatesSavedFromTheFormOpenAgain() {
        Jobs.registerAndLogin("demo", "demo123");
        PaymentActivity order = Jobs.newPayment(1);
        Jobs.supplierAsRecipient(order);
        Jobs.type(order, R.id.etCodePay, "00668");
        Jobs.type(order, R.id.etDescription, "Internet");
        save(order); // method 15: a new template

        // The second operation takes a budget account; checking it fills the budget recipient's
        // name, which is awaited before saving.
        PaymentActivity treasury = Jobs.newPayment(1);
        ((Spinner) treasury.findViewById(R.id.sOper)).setSelection(1);
        Jobs.type(treasury, R.id.etLsBud, "400110860262017094100079001");
        treasury.onCheckBudClick(null);
        Jobs.waitFor(() -> text(treasury, R.id.tvNameBud).length() > 0);
        Jobs.type(treasury, R.id.etCodePay, "00101");
        Jobs.type(treasury, R.id.etDescription, "Property tax");
        save(treasury);

        // There are now three templates: the seeded one and the two just saved. As these names
        // show, a name joins the payment code and the purpose with a space.
        PaymentActivity internet = open("00668 Internet", 3);
        // Reopening restores the recipient's name and bank that were filled when the template was
        // saved.
        assertEquals("Supplier LLC", text(internet, R.id.etNamePol));
        assertEquals("Ipoteka bank Tashkent", text(internet, R.id.tvMfoPol));
        PaymentActivity tax = open("00101 Property tax", 3);
        // The budget template brings back both the budget account's name and the recipient.
        assertEquals("Tax office Yunusabad", text(tax, R.id.tvNameBud));
        assertEquals("Treasury", text(tax, R.id.tvNamePol));
    }

    @Test
    public void cardTransferTemplateOpensWithItsOperationAndRecipient() {
        Jobs.registerAndLogin("demo", "demo123");
        // The card operation takes the card number in four fields, and fetching the card details
        // fills the recipient, which is awaited before saving.
        PaymentActivity order = Jobs.newPayment(1);
        ((Spinner) order.findViewById(R.id.sOper)).setSelection(3);
        String[] card = {"8600", "1234", "1234", "1234"};
        int[] fields = {R.id.edit_text_card_number1, R.id.edit_text_card_number2, R.id.edit_text_card_number3, R.id.edit_text_card_number4};
        for (int i = 0; i < 4; i++) Jobs.type(order, fields[i], card[i]);
        Jobs.tap(order, R.id.button_get_card_details);
        Jobs.waitFor(() -> text(order, R.id.etNamePol).equals("Card holder"));
        save(order); // method 15 with operation 102

        // No payment code was typed for the card transfer, so its name begins with the joining
        // space.
        PaymentActivity transfer = open(" Payment to card 8600123412341234", 2);
        // The template restores the spinner's operation along with the card's account and holder.
        assertEquals(3, ((Spinner) transfer.findViewById(R.id.sOper)).getSelectedItemPosition());
        assertEquals("22618000900100009009", text(transfer, R.id.etLsPol));
        assertEquals("Card holder", text(transfer, R.id.etNamePol));
    }

    @Test
    public void deletingTheOnlyTemplateOfTheLastPageShowsThePageBefore() {
        Jobs.registerAndLogin("owner", "demo123");
        // This customer has enough templates for a second page; the helper returns the page label
        // shown after the deletion.
        assertEquals("1 of 1", Jobs.deleteTheOnlyRowOfPageTwo(Jobs.open(TemplatesActivity.class, null)));
    }
}
