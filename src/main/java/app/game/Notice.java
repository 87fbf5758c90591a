package app.game;

import android.os.SystemClock;
import android.widget.Toast;

import app.engine.DialogActivity;

/**
 * A short message over the match (the key guide after an action that could not be done). The
 * same text is not shown again while it is still up.
 */
public class Notice {
    public static String shown;
    public static long until;

    public static void show(final String text) {
        long now = SystemClock.uptimeMillis();
        if (text.equals(shown) && now < until) {
            return;
        }
        shown = text;
        until = now + 2000;
        final DialogActivity activity = (DialogActivity) SoccerGame.assets.context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
