package com.evberen.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part, which Robolectric leaves to its caller: it starts the launcher activity and then
 * each activity the app asks for, lets real time pass on the main looper while the app waits for
 * the server, and writes a picture of each screen it reaches.
 */
public class Host {
    private final File screens;
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    public Host(File screens) {
        this.screens = screens;
        screens.mkdirs();
        // A TV has no touch screen: its windows take focus from the remote's keys.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
    }

    /** The launcher's intent for this app: MAIN with LEANBACK_LAUNCHER, as a TV's home screen sends it. */
    public static Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        if (found.isEmpty()) throw new IllegalStateException("No launcher activity in the manifest");
        return intent.setClassName(intent.getPackage(), found.get(0).activityInfo.name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** Creates, starts and resumes the activity the intent names. */
    public Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        for (ActivityController<? extends Activity> previous : started.subList(Math.max(0, started.size() - 1), started.size())) {
            if (!previous.get().isFinishing()) previous.pause().stop();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Lets the given time pass, running the main looper's work as it falls due. */
    public void run(Duration time) throws InterruptedException {
        long end = System.nanoTime() + time.toNanos();
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Waits up to the given time for the app to ask for another activity, and returns its intent, or null. */
    public Intent nextStarted(Duration wait) throws InterruptedException {
        long end = System.nanoTime() + wait.toNanos();
        while (true) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null || System.nanoTime() > end) return next;
            run(Duration.ofMillis(100));
        }
    }

    /**
     * Presses and releases a remote-control key on the activity's window, as a viewer does. A
     * direction key that no view takes moves the focus, as the window's own key handling does.
     */
    public void press(Activity activity, int keyCode) throws InterruptedException {
        boolean taken = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        int direction = keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT
                : keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT
                : keyCode == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP
                : keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : 0;
        if (!taken && direction != 0) {
            View focused = activity.getWindow().getDecorView().findFocus();
            View next = focused == null ? null : focused.focusSearch(direction);
            if (focused == null) activity.getWindow().getDecorView().restoreDefaultFocus();
            else if (next != null) next.requestFocus(direction);
        }
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        run(Duration.ofMillis(300));
    }

    /** Draws the activity's window into a PNG file named after the screen. */
    public File picture(Activity activity, String name) throws IOException {
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()),
                Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File file = new File(screens, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
