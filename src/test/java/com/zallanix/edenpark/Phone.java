package com.zallanix.edenpark;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.Robolectric;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: the stub server (stubs/stub_server.py) and waiting on the phone's main looper
 * while the app's background fetches run.
 */
public final class Phone {

    private static Process server;

    private Phone() {
    }

    /** Starts the stub server unless one already answers on 127.0.0.1:443. */
    public static synchronized void startStubServer() throws Exception {
        if (answers()) return;
        File log = stubState("server.log");
        log.getParentFile().mkdirs();
        server = new ProcessBuilder("python3", "stubs/stub_server.py").redirectErrorStream(true)
                .redirectOutput(log).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        long end = System.currentTimeMillis() + 20000;
        while (!answers()) {
            if (System.currentTimeMillis() > end) throw new IllegalStateException("stub server did not start");
            Thread.sleep(100);
        }
    }

    private static boolean answers() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 443), 500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The intent a phone's home screen starts the app with. */
    public static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.zallanix.edenpark", SplashActivity.class.getName());
    }

    /**
     * Starts the app from its launcher intent, waits for SplashActivity to load the feeds and open
     * MainActivity, and returns MainActivity once it has been laid out.
     */
    public static MainActivity launch() throws Exception {
        startStubServer();
        // Each test has a new Application; let SplashActivity configure the image loader for it.
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup().get();
        waitFor("the splash screen to open the app", 60000, () -> shadowOf(splash).peekNextStartedActivity() != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        settle(1000);
        return main;
    }

    /** The stub's state folder: reports.log and the empty/ feed switches. */
    public static File stubState(String name) {
        return new File("target/stub", name);
    }

    /** Runs the main looper until the condition holds, failing after the timeout. */
    public static void waitFor(String what, long timeoutMillis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            step();
        }
    }

    /** Runs the main looper for a while, so that background work can land. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) step();
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
