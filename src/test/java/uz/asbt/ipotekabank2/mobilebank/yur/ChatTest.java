/*
 * Robolectric tests of the support chat against the Jobs.STUB server, opened both before login and
 * from the main menu after login. Messages are typed and sent through the screen, and the server's
 * stored chats and rates are checked. Operator replies arrive by advancing the main looper's
 * clock, so the screen's timed work runs. closedAndRated plays the operator's "/close", answers
 * the solved question and sends a rating through the rating fragment. The tests also cover a send
 * that fails while the server is down and a picture attached through the attachment sheet.
 */
package uz.asbt.ipotekabank2.mobilebank.yur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private static RecyclerView list(ChatActivity chat) {
        return chat.findViewById(R.id.messageList);
    }

    private static void send(ChatActivity chat, String text) {
        // Both counts are taken before typing, so the checks below measure only this one message.
        int before = list(chat).getAdapter().getItemCount();
        int counted = counted(chat);
        Jobs.type(chat, R.id.editText_message, text);
        Jobs.tap(chat, R.id.button_send);
        // The row appears at once, before the server answers; the getter's count rises only later,
        // which the wait below covers.
        assertEquals(before + 1, list(chat).getAdapter().getItemCount());
        // a user writes on once the server has taken the message, as the app counts it
        Jobs.waitFor(() -> counted(chat) == counted + 1);
    }

    private static int counted(ChatActivity chat) {
        try {
            // msgGetter is private in ChatActivity, so reflection reads it; renaming the field
            // makes this helper throw IllegalStateException.
            java.lang.reflect.Field getter = ChatActivity.class.getDeclaredField("msgGetter");
            getter.setAccessible(true);
            return ((ChatActivity.MessageGetter) getter.get(chat)).getCount();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String lastText(ChatActivity chat) {
        RecyclerView list = list(chat);
        int last = list.getAdapter().getItemCount() - 1;
        // RecyclerView has view holders only for rows that are laid out, so the last row is
        // scrolled to and waited for before its text is read.
        list.scrollToPosition(last);
        Jobs.waitFor(() -> list.findViewHolderForAdapterPosition(last) != null);
        return ((TextView) list.findViewHolderForAdapterPosition(last).itemView.findViewById(R.id.textView_message)).getText().toString();
    }

    @Test
    public void beforeLoginTwoMessagesAreSentTheOperatorAnswersAndTheClosedChatIsRated() throws Exception {
        LoginActivity login = Jobs.open(LoginActivity.class, null);
        Jobs.tap(login, R.id.button_support);
        Intent toChat = Jobs.started(login);
        // Opened from the login screen, the chat gets isInside false; the default of true makes
        // this fail if the extra is missing.
        assertFalse(toChat.getBooleanExtra("isInside", true));
        ChatActivity chat = Jobs.open(ChatActivity.class, toChat);
        Jobs.waitFor(() -> list(chat).getAdapter() != null);
        // Before login the chat is stored under the NO_PHONE_NUMBER_YUR key; its size is taken as
        // start instead of assuming an empty chat.
        List<JSONObject> stored = Jobs.STUB.chats.get("NO_PHONE_NUMBER_YUR");
        int start = stored.size();
        send(chat, "How do I register?");
        send(chat, "I have no SMS");
        assertEquals(start + 2, stored.size());

        Jobs.STUB.operatorSays("Check the phone number");
        // Twenty seconds of main-looper time let the screen's timed fetch pick up the operator's
        // message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // start + 3 is the two sent messages plus the answer, which holds only if the list began
        // with the start stored messages.
        Jobs.waitFor(() -> list(chat).getAdapter().getItemCount() == start + 3);
        assertEquals("Check the phone number", lastText(chat));
        closedAndRated(chat, "NO_PHONE_NUMBER_YUR", 5);

        // With the server gone the message is not sent: it leaves the list and its text comes back
        int shown = list(chat).getAdapter().getItemCount();
        // With the server unreachable the send fails: a chat_not_sent toast appears, the row added
        // at once is removed, and the text returns to the input.
        Jobs.serverDown(() -> {
            Jobs.type(chat, R.id.editText_message, "Are you there?");
            Jobs.tap(chat, R.id.button_send);
            Jobs.waitFor(() -> chat.getString(R.string.chat_not_sent).equals(ShadowToast.getTextOfLatestToast()));
        });
        assertEquals(shown, list(chat).getAdapter().getItemCount());
        assertEquals("Are you there?", ((TextView) chat.findViewById(R.id.editText_message)).getText().toString());
    }

    /** The operator asks to close the chat; the user answers Yes and rates it. */
    private static void closedAndRated(ChatActivity chat, String phone, int rate) throws Exception {
        Jobs.STUB.operatorSays("/close");
        // Thirty seconds let the screen read the /close command and ask whether the problem was
        // solved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(chat.getString(R.string.is_problem_solved), Jobs.dialogMessage());
        // OK answers yes, which must open the rating fragment under the tag RATE_FRAGMENT.
        Jobs.pressOk();
        Jobs.waitFor(() -> chat.getSupportFragmentManager().findFragmentByTag("RATE_FRAGMENT") != null);
        android.view.View rating = chat.getSupportFragmentManager().findFragmentByTag("RATE_FRAGMENT").requireView();
        ((RatingBar) rating.findViewById(R.id.rating)).setRating(rate);
        // performClick returns true only when a click listener is set, so this also checks that
        // the send button is bound.
        assertTrue(rating.findViewById(R.id.button_send).performClick());
        // The rating counts as sent once the server holds this rate under the phone key.
        Jobs.waitFor(() -> Integer.valueOf(rate).equals(Jobs.STUB.chatRates.get(phone)));
    }

    @Test
    public void afterASupportChatTheUserLogsInOnTheSameScreenSendsAPictureAndRatesTheClosedChat() throws Exception {
        // Starting from the data file means the single stored message checked below is this test's
        // own.
        Jobs.serverDown(() -> { }); // the server starts from its data file
        LoginActivity login = Jobs.open(LoginActivity.class, null);
        Jobs.tap(login, R.id.button_support);
        ChatActivity support = Jobs.open(ChatActivity.class, Jobs.started(login));
        Jobs.waitFor(() -> list(support).getAdapter() != null);
        send(support, "I cannot log in, the SMS is late");
        support.finish();
        // Logs in on the same login screen the support chat was opened from; the intent it started
        // opens the main menu.
        MainActivity main = Jobs.open(MainActivity.class, Jobs.registerAndLogin(login, "demo", "demo123"));
        ListView items = main.findViewById(R.id.lvItems);
        // The chat is the last row of the main menu's list.
        shadowOf(items).performItemClick(items.getCount() - 1);
        Intent toChat = Jobs.started(main);
        ChatActivity chat = Jobs.open(ChatActivity.class, toChat);
        Jobs.waitFor(() -> list(chat).getAdapter() != null);

        Jobs.tap(chat, R.id.image_attach);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.findViewById(R.id.image_photo).performClick());
        // The photo option must start an ACTION_PICK for a result; the test answers that request
        // itself.
        Intent pick = shadowOf((Activity) chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picture = Uri.parse("content://media/external/images/1");
        // The picked URI is given a short byte stream, so the screen can open it.
        shadowOf(chat.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(new byte[]{(byte) 0x89, 'P', 'N', 'G'}));
        shadowOf((Activity) chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        // Waits until a dialog other than the sheet is the latest and no longer showing, so the
        // screen has finished with the picked picture.
        Jobs.waitFor(() -> ShadowDialog.getLatestDialog() != sheet && !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(sheet.findViewById(R.id.button).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        Jobs.tap(chat, R.id.image_attach); // the sheet opened again and closed keeps the picture
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        send(chat, "The statement looks wrong");
        List<JSONObject> stored = Jobs.STUB.chats.get("998901234567");
        // Only this message is stored under the logged-in phone; the message sent before login
        // went under another key.
        assertEquals(1, stored.size());
        // The message sent with the picture must carry a non-empty appScreen.
        assertFalse(stored.get(stored.size() - 1).getString("appScreen").isEmpty());

        Jobs.STUB.operatorSays("We will check it");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // 2 is the sent message plus the operator's answer, so the list under this phone began
        // empty.
        Jobs.waitFor(() -> list(chat).getAdapter().getItemCount() == 2);
        assertEquals("We will check it", lastText(chat));
        closedAndRated(chat, "998901234567", 4);

        // Back to the menu and into the chat again: the question comes to the new screen
        chat.finish();
        // toChat is reused, so the new screen opens with the same extras as the one just finished.
        ChatActivity again = Jobs.open(ChatActivity.class, toChat);
        // Two rows means the history was fetched again for the new screen before it is closed and
        // rated 3.
        Jobs.waitFor(() -> list(again).getAdapter() != null && list(again).getAdapter().getItemCount() == 2);
        closedAndRated(again, "998901234567", 3);
    }
}
