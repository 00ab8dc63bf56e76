package com.evberen.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evberen.keyboard.KeyboardHelper;
import com.evberen.start.Host;
import com.evberen.tvapp.ui.activity.MainActivity;
import com.evberen.tvapp.ui.activity.SettingsActivity;
import com.evberen.tvapp.util.NavigationUtils;
import com.evberen.yupptvsdk.model.menu.Menu;
import com.evberen.tvapp.ui.fragment.common.CustomDialogFragment;

import com.evberen.yupptvsdk.YuppTVSDK;
import com.evberen.yupptvsdk.managers.User.UserManager;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.UserRoutes;

/** A viewer's steps shared by the account tests: reaching home, typing on the on-screen keyboard, reading the "sent" OTP. */
final class Viewer extends Handler {
    static final Duration WAIT = Duration.ofSeconds(20);
    private final StringBuilder log = new StringBuilder();

    Viewer() {
        Logger.getLogger(UserRoutes.class.getName()).addHandler(this);
    }

    /** From the launcher past the road block to the home screen. */
    static MainActivity home(Host host) throws Exception {
        host.start(Host.launcherIntent());
        Activity roadBlock = host.start(host.nextStarted(WAIT));
        host.press(roadBlock, KeyEvent.KEYCODE_DPAD_RIGHT);
        host.press(roadBlock, KeyEvent.KEYCODE_DPAD_CENTER);
        MainActivity main = (MainActivity) host.start(host.nextStarted(WAIT));
        host.run(Duration.ofSeconds(3));
        return main;
    }

    /** Opens Settings from the menu the server sends, as the menu row's card does. */
    static SettingsActivity settings(Host host, MainActivity main) throws Exception {
        Menu settings = null;
        for (Menu menu : YuppTVSDK.getInstance().getPreferenceManager().getAppsMenu()) {
            if (menu.getCode().equals("Settings")) settings = menu;
        }
        assertNotNull("a Settings menu", settings);
        NavigationUtils.performItemClickNavigation(main, settings, "menu", settings.getCode());
        return (SettingsActivity) next(host, SettingsActivity.class);
    }

    /** Starts the activity the app asks for next, which must be of the given class. */
    static Activity next(Host host, Class<? extends Activity> type) throws Exception {
        Intent next = host.nextStarted(WAIT);
        assertNotNull("an activity was started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        Activity activity = host.start(next);
        host.run(Duration.ofSeconds(2));
        return activity;
    }

    /** Focuses the view and presses OK on it. */
    static void select(Host host, Activity activity, View view) throws Exception {
        assertEquals(View.VISIBLE, view.getVisibility());
        view.requestFocus();
        host.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        host.run(Duration.ofSeconds(1));
    }

    /** Presses OK on the button of the dialog shown over the activity that carries the label. */
    static void answer(Host host, FragmentActivity activity, String label) throws Exception {
        host.run(Duration.ofSeconds(1));
        CustomDialogFragment dialog = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CustomDialogFragment && fragment.isAdded()) dialog = (CustomDialogFragment) fragment;
        }
        assertNotNull("a dialog is shown", dialog);
        View button = dialog.getDialog().getWindow().getDecorView().findViewWithTag(label);
        assertNotNull("a button " + label, button);
        button.requestFocus();
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        host.run(Duration.ofSeconds(1));
    }

    /** Types the text with the keys of the given keyboard layout; '\b' is its DEL key. */
    static void type(KeyboardHelper.OnKeyClickListener screen, int layout, String text) {
        Keyboard keyboard = new Keyboard(RuntimeEnvironment.getApplication(), layout);
        for (char c : text.toCharArray()) {
            Keyboard.Key found = null;
            for (Keyboard.Key key : keyboard.getKeys()) {
                if (key.label != null && key.label.toString().equals(c == '\b' ? "DEL" : String.valueOf(c))) found = key;
            }
            assertNotNull("key " + c, found);
            screen.onKeyClick(found);
        }
    }

    /** Signs the user in with the SDK's OTP calls, as the sign-in screen makes them. */
    void signIn(Host host, String mobile) throws Exception {
        UserManager users = YuppTVSDK.getInstance().getUserManager();
        AtomicReference<Object> answer = new AtomicReference<>();
        UserManager.UserCallback<Object> callback = new UserManager.UserCallback<Object>() {
            @Override
            public void onSuccess(Object response) {
                answer.set(response);
            }

            @Override
            public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                answer.set(error);
            }
        };
        users.generateOTP(mobile, "login", (UserManager.UserCallback) callback);
        for (int i = 0; i < 50 && answer.get() == null; i++) host.run(Duration.ofMillis(100));
        answer.set(null);
        users.loginWithOTP(mobile, Integer.parseInt(otp(mobile)), (UserManager.UserCallback) callback);
        for (int i = 0; i < 50 && answer.get() == null; i++) host.run(Duration.ofMillis(100));
        assertNotNull("signed in", YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser());
    }

    /** The OTP the stand-in last "sent" to this number. */
    String otp(String mobile) {
        Matcher otp = Pattern.compile("OTP (\\d{6}) to " + mobile).matcher(log);
        String last = null;
        while (otp.find()) last = otp.group(1);
        assertNotNull("an OTP was logged for " + mobile, last);
        return last;
    }

    void detach() {
        Logger.getLogger(UserRoutes.class.getName()).removeHandler(this);
    }

    @Override
    public synchronized void publish(LogRecord record) {
        log.append(record.getMessage()).append('\n');
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }
}
