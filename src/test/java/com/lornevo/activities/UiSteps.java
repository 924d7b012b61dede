package com.lornevo.activities;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lornevo.ProgramStart;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import org.robolectric.shadows.ShadowDialog;

/** What a user does on the screens of the program, for the tests of this package. */
final class UiSteps {

    private UiSteps() {
    }

    /** Starts the program, logs in with a seed user and returns the main screen. */
    static Activity loginAs(String account, String password) throws Exception {
        Activity login = ProgramStart.launch();
        ProgramStart.login(login, account, password);
        return ProgramStart.follow(login, 5000);
    }

    /** The screen that the shown one opens (or the shown one when none opens). */
    static Activity next(Activity shown) throws Exception {
        return ProgramStart.follow(shown, 1500);
    }

    /** The visible text view showing the text, on the screen or in one of its lists. */
    static TextView shown(Activity screen, String text) {
        TextView v = find(screen.getWindow().getDecorView(), text);
        if (v == null) {
            fail("\"" + text + "\" is not shown:\n" + ProgramStart.describe(screen));
        }
        return v;
    }

    static boolean shows(Activity screen, String text) {
        return find(screen.getWindow().getDecorView(), text) != null;
    }

    private static TextView find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps a view as a finger does: the clickable view holding it, else the row of the list holding it. */
    static void tap(View v) {
        for (View at = v; at != null; ) {
            if (at.isClickable()) {
                at.performClick();
                idle();
                return;
            }
            ViewParent p = at.getParent();
            if (p instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p;
                int position = list.getPositionForView(at);
                list.performItemClick(at, position, list.getItemIdAtPosition(position));
                idle();
                return;
            }
            at = p instanceof View ? (View) p : null;
        }
        fail("nothing to tap at " + v);
    }

    /** Holds a finger on a view: the long-clickable view holding it. */
    static void longTap(View v) {
        View at = v;
        while (!at.isLongClickable() && at.getParent() instanceof View) {
            at = (View) at.getParent();
        }
        at.performLongClick();
        idle();
    }

    /** The question (an alert, not a progress dialog) shown last and still open. */
    static AlertDialog question() {
        return question(0);
    }

    /** The question shown last and still open among the dialogs shown after the first "from". */
    static AlertDialog question(int from) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= from; i--) {
            Dialog d = shown.get(i);
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    /** Presses the positive button of the question shown last. */
    static void confirm() {
        if (question() == null) {
            StringBuilder sb = new StringBuilder();
            ShadowDialog.getShownDialogs().forEach(d -> sb.append(d.getClass().getName()).append(d.isShowing()).append(' '));
            fail("no question shown: " + sb);
        }
        question().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        waitFor(what, null, condition);
    }

    /** Runs the main looper until the screen shows the text (10 s at most). */
    static void waitFor(Activity screen, String text) throws InterruptedException {
        waitFor(text, screen, () -> shows(screen, text));
    }

    private static void waitFor(String what, Activity screen, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(100);
        }
        fail("not seen: " + what + (screen == null ? "" : "\n" + ProgramStart.describe(screen)));
    }

    /** A seed user's other device on the push channel, logged in as the session sid. */
    static java.net.http.WebSocket pushClient(String account, String sid) throws Exception {
        ProgramStart.server().sessions().put(sid, ProgramStart.server().user(account));
        return java.net.http.HttpClient.newHttpClient().newWebSocketBuilder().header("Cookie", "aclsid=" + sid)
                .buildAsync(java.net.URI.create(com.lornevo.runtime.Runtime.getInstance().getTcpHost()),
                        new java.net.http.WebSocket.Listener() { })
                .get(10, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** A GET of the server replacement's chat API in a session of the given seed user. */
    static JsonObject server(String account, String path) throws Exception {
        String sid = "test-" + UUID.randomUUID();
        ProgramStart.server().sessions().put(sid, ProgramStart.server().user(account));
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://" + ProgramStart.server().host() + path).openConnection();
        c.setRequestProperty("aclsid", sid);
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } finally {
            ProgramStart.server().sessions().remove(sid);
        }
    }
}
