/*
 * Drives the app's list and detail screens under Robolectric against the BankStub server that Jobs
 * starts, with a fresh register and login before every test. Each test opens a list screen and
 * waits until its adapter holds an exact row count. It then taps a row, builds the detail screen
 * from the intent that the list started, and reads one field both directly and after Jobs.turned
 * rebuilds the screen from its saved state. Filters go through the screens' own dialogs (recipient
 * account, date, month). Every filter change is followed by a wait, because answers arrive later
 * and show only once the main looper runs.
 */
package uz.asbt.ipotekabank2.mobilebank.yur;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DataScreensTest {

    /**
     * registerAndLogin first restarts the server on its port, so each test reads the data file
     * afresh, and then logs in as demo; every screen below needs that session.
     */
    @Before
    public void logIn() {
        Jobs.registerAndLogin("demo", "demo123");
    }

    /**
     * The count must match exactly, so a list still loading, or one with more rows than expected,
     * fails by timeout in Jobs.waitFor rather than being read half-filled.
     */
    private static ListView listOf(Activity a, int rows) {
        ListView list = a.findViewById(R.id.lvItems);
        Jobs.waitFor(() -> list.getAdapter() != null && list.getCount() == rows);
        return list;
    }

    /**
     * Detail fields fill only after the server answers, so this waits for non-empty text; that is
     * why the empty cases below compare against "0" and not against an empty field.
     */
    private static String text(Activity a, int id) {
        Jobs.waitFor(() -> ((TextView) a.findViewById(id)).getText().length() > 0);
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The click has to come before Jobs.started, which takes the next intent that the source
     * screen started; that intent then builds the target screen, and each click's intent can be
     * taken only once.
     */
    private static <T extends Activity> T openRow(Activity from, ListView list, int position, Class<T> type) {
        shadowOf(list).performItemClick(position);
        return Jobs.open(type, Jobs.started(from));
    }

    @Test
    public void accountListOpensTheAccountsDetails() {
        AccountsActivity accounts = Jobs.open(AccountsActivity.class, null);
        ListView list = listOf(accounts, 2);
        AccountDetailsActivity details = openRow(accounts, list, 0, AccountDetailsActivity.class);
        assertEquals("5000000.00", text(details, R.id.tvBalance));
        // The same balance after Jobs.turned shows that the details screen restores its data from
        // the saved Bundle and its intent.
        assertEquals("5000000.00", text(Jobs.turned(details), R.id.tvBalance));
    }

    @Test
    public void cardIndexShowsItsSumAndDocuments() {
        CardsActivity cards = Jobs.open(CardsActivity.class, null);
        ListView list = listOf(cards, 2);
        assertEquals("300000.00", text(cards, R.id.tvCardsSum));
        // Row 0's starting sum equals the card index total, 300000.00.
        CardDetailsActivity details = openRow(cards, list, 0, CardDetailsActivity.class);
        assertEquals("300000.00", text(details, R.id.tvBeginSum));
        assertEquals("300000.00", text(Jobs.turned(details), R.id.tvBeginSum));
        findRecipient(cards, "29801000100100002002"); // only the documents to one recipient account
        // The filter leaves one document, and the sum is recalculated to that document's 50000.00
        // instead of keeping 300000.00.
        Jobs.waitFor(() -> list.getCount() == 1 && text(cards, R.id.tvCardsSum).equals("50000.00"));
        findRecipient(cards, "29801000100100009999"); // none: the list empties
        // An empty result shows the sum as a bare "0", without the two decimals the other sums
        // carry.
        Jobs.waitFor(() -> list.getCount() == 0 && text(cards, R.id.tvCardsSum).equals("0"));
    }

    /**
     * This does not call Jobs.loaded first, so it relies on the find dialog being the latest
     * dialog once onFindClick returns; the result arrives later, so callers wait afterwards.
     */
    private static void findRecipient(CardsActivity cards, String account) {
        cards.onFindClick(null);
        Dialog find = ShadowDialog.getLatestDialog();
        ((EditText) find.findViewById(R.id.etLsPol)).setText(account);
        ((android.app.AlertDialog) find).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void transactionsOfAChosenPeriodWithTheirTotals() {
        TransActivity trans = Jobs.open(TransActivity.class, null);
        // Months are zero-based here, so 11 asks for December 2026, from day 1 to day 31.
        Jobs.period(trans, 2026, 11);
        ListView list = listOf(trans, 2);
        // The totals are read with no wait of their own, right after listOf has seen both rows.
        assertEquals("150000.00", ((TextView) trans.findViewById(R.id.totalDebet)).getText().toString());
        assertEquals("700000.00", ((TextView) trans.findViewById(R.id.totalCredit)).getText().toString());
        TranDetailsActivity details = openRow(trans, list, 0, TranDetailsActivity.class);
        assertEquals("Goods", text(details, R.id.tvDescription));
        assertEquals("Goods", text(Jobs.turned(details), R.id.tvDescription));
        Jobs.period(trans, 2026, 0); // a month with none: the list and the totals empty
        Jobs.waitFor(() -> list.getCount() == 0 && text(trans, R.id.totalDebet).equals("0"));
        assertEquals("0", text(trans, R.id.totalCredit));
        // With no rows, the pages label reads "0 of 0".
        assertEquals("0 of 0", text(trans, R.id.tvPages));
    }

    @Test
    public void exchangeRatesInForceOnTheChosenDate() {
        CoursesActivity courses = Jobs.open(CoursesActivity.class, null);
        ListView list = listOf(courses, 3);
        // Items are plain strings in the form "code name: rate (date)".
        assertEquals("840 USD: 12050.00 (01.06.2026)", list.getItemAtPosition(0));
        // Month 2 is March, so this asks for the rates on 15 March 2026; the first row changes
        // from the 12050.00 rate to the earlier 11900.00 one.
        ratesOf(courses, 2026, 2, 15);
        Jobs.waitFor(() -> list.getCount() == 3 && "840 USD: 11900.00 (02.01.2026)".equals(list.getItemAtPosition(0)));
        // Month 11 is December, so this asks for 31 December 2025.
        ratesOf(courses, 2025, 11, 31); // before any rate
        Jobs.waitFor(() -> list.getCount() == 0);
        shadowOf(courses).clickMenuItem(R.id.miCurrencies);
        CurrenciesActivity currencies = Jobs.open(CurrenciesActivity.class, Jobs.started(courses));
        // The currency list holds eight rows, and row 0's name field is read straight from the
        // adapter.
        assertEquals("US dollar", Jobs.row(listOf(currencies, 8), 0, R.id.tvName));
    }

    /**
     * Jobs.loaded runs first so that the previous request's progress dialog has closed; otherwise
     * ShadowDialog.getLatestDialog could return that dialog instead of the date filter.
     */
    private static void ratesOf(CoursesActivity courses, int year, int month, int day) {
        Jobs.loaded();
        courses.onFindClick(null);
        Dialog filter = ShadowDialog.getLatestDialog();
        ((DatePicker) filter.findViewById(R.id.dpDate)).updateDate(year, month, day);
        ((android.app.AlertDialog) filter).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void banksLeadToTheirBranchesAndBranchDetails() {
        BanksActivity banks = Jobs.open(BanksActivity.class, null);
        ListView list = listOf(banks, 10);
        // Row 1, the second bank, opens its own branch list, which has two rows.
        BankMfoActivity branches = openRow(banks, list, 1, BankMfoActivity.class);
        MfoDetailsActivity details = openRow(branches, listOf(branches, 2), 1, MfoDetailsActivity.class);
        assertEquals("Registan 5", text(details, R.id.tvAddress));
        assertEquals("Registan 5", text(Jobs.turned(details), R.id.tvAddress));
        Jobs.tap(banks, R.id.ivNextPage); // eleven banks, ten a page
        // Page two holds the one remaining bank.
        assertEquals("Orient Finans bank", Jobs.row(listOf(banks, 1), 0, R.id.tvCaption));
    }

    @Test
    public void divisionWithAPlaceShowsItOnTheMap() {
        DivisionsActivity divisions = Jobs.open(DivisionsActivity.class, null);
        DivisionDetailsActivity details = openRow(divisions, listOf(divisions, 2), 0, DivisionDetailsActivity.class);
        assertEquals("Amir Temur 1", text(details, R.id.tvAddress));
        assertEquals("Amir Temur 1", text(Jobs.turned(details), R.id.tvAddress));
        // Row 0 has a place, so its map icon starts MapingActivity with the intent read on the
        // next line.
        details.findViewById(R.id.ivMap).performClick();
        Intent toMap = Jobs.started(details);
        MapingActivity map = Jobs.open(MapingActivity.class, toMap);
        // The code casts the map fragment's view to a TextView and checks that it starts with the
        // division's caption and coordinates.
        TextView shown = (TextView) map.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        assertEquals(true, shown.getText().toString().startsWith("Head office: 41.3111, 69.2797"));
        DivisionDetailsActivity noPlace = openRow(divisions, listOf(divisions, 2), 1, DivisionDetailsActivity.class);
        assertEquals("Bunyodkor 12", text(noPlace, R.id.tvAddress));
        // Row 1 has no place, and its map icon is INVISIBLE; the check is exact, so GONE would
        // fail.
        assertEquals(View.INVISIBLE, noPlace.findViewById(R.id.ivMap).getVisibility());
    }
}
