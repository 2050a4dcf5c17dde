package com.zallanix.edenpark;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.ShareActionProvider;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: the stub server (stubs/stub_server.py) and waiting on the phone's main looper
 * while the app's background fetches run.
 */
public final class Phone {

    private static Process server;
    private static ActivityController<MainActivity> mainController;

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
        mainController = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        // MainActivity's resume reloads every feed in the background: let that land first
        waitForBackgroundTasks();
        settle(300);
        return mainController.get();
    }

    /** Destroys MainActivity and builds it again from its saved state, as the phone does. */
    public static MainActivity recreate() {
        Bundle state = new Bundle();
        Intent intent = mainController.get().getIntent();
        mainController.saveInstanceState(state).pause().stop().destroy();
        mainController = Robolectric.buildActivity(MainActivity.class, intent).setup(state);
        waitForBackgroundTasks();
        settle(500);
        return mainController.get();
    }

    /** Waits until the AsyncTasks queued so far (they run one after another) have done their work. */
    public static void waitForBackgroundTasks() {
        final boolean[] done = {false};
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                return null;
            }

            @Override
            protected void onPostExecute(Void none) {
                done[0] = true;
            }
        }.execute();
        waitFor("the app's background tasks", 60000, () -> done[0]);
    }

    /** The stub's state folder: reports.log and the empty/ feed switches. */
    public static File stubState(String name) {
        return new File("target/stub", name);
    }

    /** The reports the stub's media hub has received, one query a line. */
    public static String reports() {
        try {
            return new String(Files.readAllBytes(stubState("reports.log").toPath()));
        } catch (Exception e) {
            return "";
        }
    }

    /** Runs the main looper until the condition holds, failing after the timeout. */
    public static void waitFor(String what, long timeoutMillis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            step();
        }
    }

    /** Waits without running the main looper, so that what background work posts stays queued. */
    public static void waitOffTheMainLooper(String what, long timeoutMillis, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(50);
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

    /** The fragment that the app added under this tag, once the main looper has run. */
    public static Fragment fragment(MainActivity main, String tag) {
        settle(300);
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Taps the view and lets the app answer. */
    public static void tap(View view) {
        view.performClick();
        settle(500);
    }

    /** The texts a person sees in the view, in screen order; a web view shows as its URL. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view == null || view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof WebView) {
            texts.add("[web page] " + ((WebView) view).getUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** Pulls to refresh: runs the layout's refresh listener as the gesture does. */
    public static void pullToRefresh(View root) throws Exception {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_container);
        layout.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Installs an app whose activity takes plain text sent with ACTION_SEND. */
    public static void installTextSharer(Context context, ComponentName activity) throws Exception {
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(activity, send);
    }

    /** The intent that the action bar's share action (ShareActionProvider) last received. */
    public static Intent sharedIntent(Context context) throws Exception {
        Class<?> model = Class.forName("android.support.v7.widget.ActivityChooserModel");
        Method get = model.getMethod("get", Context.class, String.class);
        get.setAccessible(true);
        Object chooser = get.invoke(null, context, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
        Method getIntent = model.getMethod("getIntent");
        getIntent.setAccessible(true);
        return (Intent) getIntent.invoke(chooser);
    }
}
