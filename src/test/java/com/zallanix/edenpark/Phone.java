package com.zallanix.edenpark;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
        server = new ProcessBuilder("python3", "stubs/stub_server.py").inheritIO().start();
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

    /** The stub's state folder: reports.log and the empty/ feed switches. */
    public static File stubState(String name) {
        return new File("target/stub", name);
    }

    /** Runs the main looper until the condition holds, failing after the timeout. */
    public static void waitFor(String what, long timeoutMillis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
