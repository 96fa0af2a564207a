/*
 * Tests the main menu and the screens it leads to: messages and their unread count, deleting
 * messages, divisions and chat, logout, password change, the update check and the saved login in
 * settings. Each test registers and logs in first, as demo, branch or owner, and those users'
 * server data differ. Demo has one unread message, branch has two messages ("Audit" first) and
 * owner has eleven, which makes two pages. The helpers find the messages entry by caption and read
 * its unread count from the row's description.
 */
package uz.asbt.ipotekabank2.mobilebank.yur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * The entry is found by caption rather than by position, because the menu's length changes
     * with the user; a menu without the entry fails with an AssertionError.
     */
    private static int newsRow(MainActivity main) {
        ListView items = main.findViewById(R.id.lvItems);
        for (int i = 0; i < items.getCount(); i++) {
            if (Jobs.row(items, i, R.id.tvCaption).equals(main.getString(R.string.main_news))) return i;
        }
        throw new AssertionError("no messages entry");
    }

    /**
     * The description ends with the unread count, for example " 1", which the test below checks
     * with endsWith.
     */
    private static String newsCount(MainActivity main) {
        return Jobs.row(main.findViewById(R.id.lvItems), newsRow(main), R.id.tvDescription);
    }

    @Test
    public void readingAMessageLowersTheUnreadCountOfTheMenu() {
        MainActivity main = Jobs.open(MainActivity.class, Jobs.registerAndLogin("demo", "demo123"));
        assertTrue(newsCount(main).endsWith(" 1"));
        ListView items = main.findViewById(R.id.lvItems);
        shadowOf(items).performItemClick(newsRow(main));
        // The intent is kept so that the result on return from the messages screen can be
        // delivered for it.
        Intent toMessages = Jobs.started(main);

        MessagesActivity messages = Jobs.open(MessagesActivity.class, toMessages);
        ListView list = messages.findViewById(R.id.lvItems);
        Jobs.waitFor(() -> list.getAdapter() != null && list.getCount() == 1);
        shadowOf(list).performItemClick(0);
        MessageDetailsActivity details = Jobs.open(MessageDetailsActivity.class, Jobs.started(messages));
        Jobs.waitFor(() -> ((TextView) details.findViewById(R.id.tvTitleM)).getText().length() > 0);
        assertEquals("New tariffs", ((TextView) details.findViewById(R.id.tvTitleM)).getText().toString());
        MessageDetailsActivity turned = Jobs.turned(details);
        // The rebuilt screen fills its title again, so this waits rather than reading at once.
        Jobs.waitFor(() -> ((TextView) turned.findViewById(R.id.tvTitleM)).getText().toString().equals("New tariffs"));

        // receiveResult hands MainActivity a result code of 0 with no data for the messages
        // intent; the menu then reloads the count, which falls from 1 to 0 now that the message
        // has been read.
        shadowOf(main).receiveResult(toMessages, 0, null);
        Jobs.waitFor(() -> newsCount(main).endsWith(" 0"));
    }

    @Test
    public void deletedMessageLeavesTheList() {
        Jobs.registerAndLogin("branch", "demo123");
        MessagesActivity messages = Jobs.open(MessagesActivity.class, null);
        ListView list = messages.findViewById(R.id.lvItems);
        Jobs.waitFor(() -> list.getAdapter() != null && list.getCount() == 2);
        assertEquals("Audit", Jobs.row(list, 0, R.id.tvCaption));
        // Jobs.rowMenu picks Delete for row 0 as if from its long-press menu, and the list
        // refreshes from the server.
        Jobs.rowMenu(messages, list, 0, R.id.miDelete);
        Jobs.waitFor(() -> list.getCount() == 1);
        assertEquals("Day closing", Jobs.row(list, 0, R.id.tvCaption));
    }

    @Test
    public void deletingTheOnlyMessageOfTheLastPageShowsThePageBefore() {
        Jobs.registerAndLogin("owner", "demo123");
        // Owner has eleven messages, ten on a page; after the only row on page two is deleted,
        // page one shows again and the label reads "1 of 1".
        assertEquals("1 of 1", Jobs.deleteTheOnlyRowOfPageTwo(Jobs.open(MessagesActivity.class, null)));
    }

    @Test
    public void menuEntriesOpenDivisionsAndTheChat() {
        MainActivity main = Jobs.open(MainActivity.class, Jobs.registerAndLogin("demo", "demo123"));
        ListView items = main.findViewById(R.id.lvItems);
        int last = items.getCount() - 1;
        // The second-to-last entry opens divisions, and the last opens the chat with "isInside"
        // set to true; each Jobs.started call takes the intent of the click just before it.
        shadowOf(items).performItemClick(last - 1);
        assertEquals(DivisionsActivity.class.getName(), Jobs.started(main).getComponent().getClassName());
        shadowOf(items).performItemClick(last);
        Intent chat = Jobs.started(main);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertTrue(chat.getBooleanExtra("isInside", false));
    }

    @Test
    public void logOutEndsTheSessionAndAnOldSessionLeadsBackToLogin() {
        MainActivity main = Jobs.open(MainActivity.class, Jobs.registerAndLogin("demo", "demo123"));
        shadowOf(main).clickMenuItem(R.id.miExit);
        // Logging out finishes the main screen; the About screen below then uses the session that
        // has already ended.
        Jobs.waitFor(main::isFinishing);

        AboutActivity about = Jobs.open(AboutActivity.class, null);
        Jobs.tap(about, R.id.bCheckUpdates);
        assertEquals("Session closed, log in again", Jobs.dialogMessage());
        Jobs.pressOk();
        // Pressing OK on the closed-session message leads to the login screen.
        assertEquals(LoginActivity.class.getName(), Jobs.started(about).getComponent().getClassName());
    }

    @Test
    public void changedPasswordIsTheOneTheNextLoginNeeds() {
        Jobs.registerAndLogin("owner", "demo123");
        ChangePasswordActivity change = Jobs.open(ChangePasswordActivity.class, null);
        Jobs.type(change, R.id.passwordNew, "NEW2026");
        Jobs.type(change, R.id.passwordNewRepeat, "NEW2027");
        Jobs.tap(change, R.id.savePassword);
        // Mismatched repeats are refused before anything else happens, and OK closes the dialog so
        // the next message can be read.
        assertEquals(change.getString(R.string.not_equals_password), Jobs.dialogMessage());
        Jobs.pressOk();
        Jobs.type(change, R.id.passwordNewRepeat, "NEW2026");
        Jobs.tap(change, R.id.savePassword);
        assertEquals(change.getString(R.string.password_changed), Jobs.dialogMessage());

        LoginActivity login = Jobs.open(LoginActivity.class, null);
        // Only the password is typed, so the login field has to hold the saved login for owner
        // already.
        Jobs.type(login, R.id.etPassword, "demo123");
        Jobs.tap(login, R.id.bLogin);
        // The old password is refused once the change has been saved.
        assertEquals("Wrong login or password", Jobs.dialogMessage());
        Jobs.pressOk();
        Jobs.type(login, R.id.etPassword, "NEW2026");
        Jobs.tap(login, R.id.bLogin);
        Jobs.waitFor(() -> Jobs.started(login) != null);
    }

    @Test
    public void passwordChangeWithTheServerGoneEndsInTheConnectionError() {
        Jobs.registerAndLogin("demo", "demo123");
        ChangePasswordActivity change = Jobs.open(ChangePasswordActivity.class, null);
        Jobs.type(change, R.id.passwordNew, "NEW2026");
        Jobs.type(change, R.id.passwordNewRepeat, "NEW2026");
        // serverDown stops the server, runs the block, and in a finally restarts it on the same
        // port, so later tests still reach it.
        Jobs.serverDown(() -> {
            Jobs.tap(change, R.id.savePassword);
            assertEquals(change.getString(R.string.connection_error), Jobs.dialogMessage());
        });
    }

    @Test
    public void aboutTellsOfANewerVersion() {
        Jobs.registerAndLogin("demo", "demo123");
        AboutActivity about = Jobs.open(AboutActivity.class, null);
        Jobs.tap(about, R.id.bCheckUpdates);
        // The newer version and its date come from the server's answer.
        assertEquals("Version 1.10 of 20.12.2026 is available", Jobs.dialogMessage());
    }

    @Test
    public void settingsShowTheSavedLogin() {
        Jobs.registerAndLogin("demo", "demo123");
        PrefActivity prefs = Jobs.open(PrefActivity.class, null);
        // The preference fragment sits in android.R.id.content, and its "username" entry shows the
        // login saved at registration.
        androidx.preference.PreferenceFragmentCompat f = (androidx.preference.PreferenceFragmentCompat)
                prefs.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals("demo", ((androidx.preference.EditTextPreference) f.findPreference("username")).getText());
    }
}
