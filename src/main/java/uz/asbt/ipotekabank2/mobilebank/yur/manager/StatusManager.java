/*
 * Polls the chat status on a repeating timer and reacts to each reply. startRepeating runs the
 * runnable at once; each run asks ChatManager for the status and then reposts itself on the
 * handler thirty seconds later, until stopRepeating removes the pending post. A NEED_TO_CLOSE
 * reply shows a dialog asking whether the problem is solved, and "yes" opens RatingDialogFragment;
 * CLOSED or NONE stops polling. One shared instance keeps the open chat screen, until that screen is
 * destroyed, and the last status for all callers; the inside flag is the latest caller's.
 */
package uz.asbt.ipotekabank2.mobilebank.yur.manager;

import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import uz.asbt.ipotekabank2.mobilebank.yur.R;
import uz.asbt.ipotekabank2.mobilebank.yur.chat.RatingDialogFragment;
import uz.asbt.ipotekabank2.mobilebank.yur.model.chat.ResponseChatStatus;

public class StatusManager {
    public static final int NONE = 0;
    public static final int OPEN = 1;
    /**
     * The switch compares the server's status against these codes; a value of 2, or any other
     * unlisted number, matches no case, so polling simply continues.
     */
    public static final int NEED_TO_CLOSE = 3;
    public static final int CLOSED = 4;
    private static final int INTERVAL = 30 * 1000; // 30 sec
    /**
     * Created by the first getInstance call; every later call gets this same object with its own
     * isInside.
     */
    private static StatusManager instance;
    private FragmentActivity activity;
    private boolean isRun = false;
    private Handler handler = new Handler();
    private boolean isInside;
    private int stat;

    /**
     * Reposts itself after calling action, so requests keep coming until stopRepeating removes the
     * callback. The reply arrives through a callback, so the next post is made whether or not the
     * last request has answered.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            action();
            handler.postDelayed(runnable, INTERVAL);
        }
    };
    private long supportId;

    private void action() {
        ChatManager manager = ChatManager.getInstance(activity, isInside);
        manager.requestChatStatus(new ChatManager.IResponse<ResponseChatStatus>() {
            @Override
            public void onResponse(ResponseChatStatus item) {
                // Stored before the switch, so getStatus reports the latest reply even when the
                // switch ignores the code.
                stat = item.getObject();
                switch (stat) {
                    case OPEN:
                        break;
                    case NEED_TO_CLOSE:
                        showDialog();
                        break;
                    case CLOSED:
                    case NONE:
                        // Removes the pending repost, so no further status requests are made.
                        stopRepeating();
                        break;
                }
            }

            @Override
            public void onError(String e) {
            }
        });
    }

    private void showDialog() {
        // Skips the dialog when no chat screen is open or it is finishing, since its window is being
        // torn down.
        if (activity != null && !activity.isFinishing())
            new AlertDialog.Builder(activity)
                    .setMessage(activity.getString(R.string.is_problem_solved))
                    .setPositiveButton(activity.getString(R.string.yes), (dialog, which) -> {
                        Bundle bundle = new Bundle();
                        // The inside flag reaches the rating fragment through its arguments.
                        bundle.putBoolean("isInside", isInside);

                        RatingDialogFragment dialogFragment = new RatingDialogFragment();
                        dialogFragment.setArguments(bundle);
                        dialogFragment.show(activity.getSupportFragmentManager(), "RATE_FRAGMENT");
                    })
                    .setNegativeButton(activity.getString(R.string.no), null)
                    .show();
    }

    public void startRepeating() {
        // The guard keeps a second call from starting a parallel chain of posts; the first request
        // fires immediately rather than after the interval.
        if (!isRun) {
            runnable.run();

            isRun = true;
        }
    }

    public void finishChat() {
        // Stops polling and asks right away whether the problem is solved, without waiting for the
        // server to report NEED_TO_CLOSE.
        stopRepeating();

        showDialog();
    }

    public void stopRepeating() {
        try {
            handler.removeCallbacks(runnable);

            isRun = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static StatusManager getInstance(FragmentActivity act, boolean isInside) {
        // Only the first call's activity is used; setActivity can replace it later. isInside is
        // taken from every call, as ChatManager does.
        if (instance == null) {
            instance = new StatusManager();
            instance.setActivity(act);
        }
        instance.isInside = isInside;
        return instance;
    }

    public FragmentActivity getActivity() {
        return activity;
    }

    public void setActivity(FragmentActivity context) {

        activity = context;
    }

    public boolean isRun() {
        return isRun;
    }

    public void setRun(boolean run) {
        isRun = run;
    }

    public long getSupportId() {
        return supportId;
    }

    public void setSupportId(long supportId) {

        this.supportId = supportId;
    }

    public int getStatus() {
        return stat;
    }
}
