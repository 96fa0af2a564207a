package uz.asbt.ipotekabank2.mobilebank.yur;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import stub.BankStub;
import uz.asbt.ipotekabank2.mobilebank.yur.manager.ChatManager;
import uz.asbt.ipotekabank2.mobilebank.yur.manager.RequestManager;
import uz.asbt.ipotekabank2.mobilebank.yur.manager.StatusManager;

/** What a user does: start the app, type, tap, read dialogs; against the stand-in server. */
final class Jobs {
    static BankStub STUB = start(0);

    /** The server is gone while the user does this, then starts afresh on its address. */
    static void serverDown(Runnable use) {
        STUB.stop();
        try {
            use.run();
        } finally {
            STUB = start(STUB.port());
        }
    }

    private static BankStub start(int port) {
        try {
            BankStub stub = new BankStub("stubs/server/data.json", port);
            System.setProperty("server.url", "http://127.0.0.1:" + stub.port() + "/");
            System.setProperty("chat.url", "http://127.0.0.1:" + stub.port() + "/");
            // Retrofit answers on Android's main thread only when it sees Android's VM
            System.setProperty("java.vm.name", "Dalvik");
            return stub;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** A device has an id; Robolectric's has none until one is set. */
    static final String DEVICE_ID = "9774d56d682e549c";

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        if (type == LoginActivity.class) newProcess();
        android.provider.Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, DEVICE_ID);
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        return c.get();
    }

    /** Each test is a fresh start of the app, so the managers that one process keeps start anew. */
    private static void newProcess() {
        for (Class<?> c : new Class<?>[]{RequestManager.class, ChatManager.class, StatusManager.class}) {
            try {
                java.lang.reflect.Field instance = c.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The same screen made anew from the state it saved, as when the device is turned. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T turned(T a) {
        android.os.Bundle state = new android.os.Bundle();
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(a, state);
        return Robolectric.buildActivity((Class<T>) a.getClass(), a.getIntent()).setup(state).get();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void tap(Activity a, int id) {
        assertTrue(a.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a dialog with a message to show and returns its message. */
    static String dialogMessage() {
        waitFor(() -> message() != null);
        return message();
    }

    private static String message() {
        Dialog d = ShadowDialog.getLatestDialog();
        boolean alert = d instanceof androidx.appcompat.app.AlertDialog
                || d instanceof android.app.AlertDialog && !(d instanceof android.app.ProgressDialog);
        if (!alert || !d.isShowing()) return null;
        TextView m = d.findViewById(android.R.id.message);
        return m == null ? null : m.getText().toString();
    }

    static void pressOk() {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity that the given one started last. */
    static Intent started(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** Registers this device for the user, enters the SMS code the stand-in printed, and logs in. */
    static Intent registerAndLogin(String user, String password) {
        serverDown(() -> { }); // each test's server starts from its data file
        return registerAndLogin(open(LoginActivity.class, null), user, password);
    }

    /** The same on a login screen that is already open. */
    static Intent registerAndLogin(LoginActivity login, String user, String password) {
        type(login, R.id.etLogin, user);
        type(login, R.id.etPassword, password);
        tap(login, R.id.bLogin);
        waitFor(() -> login.findViewById(R.id.etSMSCode).getVisibility() == View.VISIBLE);
        type(login, R.id.etSMSCode, STUB.lastSmsCode);
        tap(login, R.id.bLogin);
        Intent[] main = new Intent[1];
        waitFor(() -> (main[0] = started(login)) != null);
        return main[0];
    }

    /** Chooses the payer account from the payment form's account list. */
    static void choosePayer(PaymentActivity payment, int account) {
        payment.onSelectClick(null);
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(account);
    }

    /** Opens a new payment order once the server has given its date, with the payer chosen. */
    static PaymentActivity newPayment(int account) {
        PaymentActivity payment = open(PaymentActivity.class, null);
        waitFor(() -> ((TextView) payment.findViewById(R.id.etDate)).getText().length() > 0);
        choosePayer(payment, account);
        return payment;
    }

    /** Types the supplier, a customer of the same bank, as the payment's recipient. */
    static void supplierAsRecipient(PaymentActivity payment) {
        type(payment, R.id.etLsPol, "20208000400100004004");
        type(payment, R.id.etIdMfoPol, "00873");
        type(payment, R.id.etNamePol, "Supplier LLC");
    }

    /** Picks an entry of a list row's long-press menu. */
    static void rowMenu(Activity a, ListView list, int position, int itemId) {
        a.onContextItemSelected(new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(list.getChildAt(position), position, 0);
            }
        });
    }

    /** Waits, as a user does, until the screen's progress dialog has closed. */
    static void loaded() {
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
    }

    /** Asks the Transactions screen for one month (0 is January), once its first request has answered. */
    static ListView period(TransActivity trans, int year, int month) {
        loaded();
        trans.onFindClick(null);
        Dialog filter = ShadowDialog.getLatestDialog();
        ((DatePicker) filter.findViewById(R.id.dpDateFrom)).updateDate(year, month, 1);
        ((DatePicker) filter.findViewById(R.id.dpDateTo)).updateDate(year, month, 31);
        ((android.app.AlertDialog) filter).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return trans.findViewById(R.id.lvItems);
    }

    /** Opens page two of a list of eleven, deletes its only row, and returns the pages label once page one shows again. */
    static String deleteTheOnlyRowOfPageTwo(Activity a) {
        ListView list = a.findViewById(R.id.lvItems);
        waitFor(() -> list.getAdapter() != null && list.getCount() == 10);
        tap(a, R.id.ivNextPage);
        waitFor(() -> list.getCount() == 1);
        rowMenu(a, list, 0, R.id.miDelete);
        waitFor(() -> list.getCount() == 10);
        return ((TextView) a.findViewById(R.id.tvPages)).getText().toString();
    }

    static String row(ListView list, int position, int viewId) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(viewId)).getText().toString();
    }

    private Jobs() {
    }
}
