package com.selnenia.cedarkiosk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selnenia.kioskserver.KioskServer;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/**
 * Shared by the tests: the stand-in server from stubs/server, started once on the port the api_*
 * strings name and reset for each test, and a wait that runs the main looper until the app's
 * background work (loaders, tasks, image loads) has reported.
 */
public final class TestSupport {
    private TestSupport() {
    }

    public static KioskServer server() {
        KioskServer server = KioskServer.start(8765, Paths.get("stubs/server/data"));
        server.reset();
        return server;
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
