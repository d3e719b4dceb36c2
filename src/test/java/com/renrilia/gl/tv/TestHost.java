package com.renrilia.gl.tv;

import static org.junit.Assert.fail;

import com.altetix.stub.PlatformServer;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowLooper;

/**
 * Shared by the tests: the game-platform server stand-in, started once with ApiUrls pointed at
 * it, and a wait that runs the main looper while the SDK's HTTP answers arrive.
 */
public final class TestHost {
    public static final PlatformServer SERVER = start();

    private TestHost() {
    }

    private static PlatformServer start() {
        try {
            return PlatformServer.startAndConfigure();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }
}
