package com.evberen.start;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import stubs.server.ApiServer;

/**
 * The start. Robolectric is the Android host here: this starts the stand-in server, launches the
 * app's launcher activity as a TV's home screen would, starts each activity the app then asks for,
 * and writes a picture of each screen it reaches to target/screens/. Its arguments are remote-control
 * keys that a viewer presses on a screen once it waits for them, as Screen:KEY,KEY (for example
 * FragmentHelperActivity:DPAD_RIGHT,DPAD_CENTER).
 *
 *   mvn -q test-compile exec:java -Dexec.mainClass=com.evberen.start.Start -Dexec.classpathScope=test \
 *       -Dexec.args="FragmentHelperActivity:DPAD_RIGHT,DPAD_CENTER"
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-tvdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /** How long one screen may wait on the server before the start stops there. */
    private static final Duration SCREEN_WAIT = Duration.ofSeconds(20);
    /** How long a screen shows before the viewer presses its keys. */
    private static final Duration KEY_WAIT = Duration.ofSeconds(3);

    public static void main(String[] args) throws Exception {
        ApiServer server = new ApiServer(0, Paths.get("stubs/server/data.json")).start();
        System.setProperty("evberen.api.url", "http://127.0.0.1:" + server.getPort() + "/");
        System.setProperty("start.keys", String.join(" ", args));
        Result result = new JUnitCore().run(Start.class);
        server.stop();
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Map<String, String> keys = new HashMap<>();
        for (String screenKeys : System.getProperty("start.keys", "").split(" ")) {
            if (screenKeys.contains(":")) keys.put(screenKeys.split(":")[0], screenKeys.split(":")[1]);
        }
        Host host = new Host(new File("target/screens"));
        Intent intent = Host.launcherIntent();
        for (int screen = 1; intent != null; screen++) {
            Activity activity = host.start(intent);
            String name = screen + "-" + activity.getClass().getSimpleName();
            String press = keys.remove(activity.getClass().getSimpleName());
            intent = host.nextStarted(press == null ? SCREEN_WAIT : KEY_WAIT);
            if (intent == null && press != null) {
                for (String key : press.split(",")) host.press(activity, KeyEvent.keyCodeFromString(key));
                intent = host.nextStarted(SCREEN_WAIT);
            }
            if (intent == null) host.run(Duration.ofSeconds(2));
            System.out.println("Screen " + name + ": " + host.picture(activity, name));
        }
    }
}
