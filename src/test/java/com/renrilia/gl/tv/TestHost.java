package com.renrilia.gl.tv;

import static org.junit.Assert.fail;

import android.app.ActivityManager;

import com.altetix.stub.PlatformServer;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * Shared by the tests: the game-platform server stand-in, started once with ApiUrls pointed at
 * it, a wait that runs the main looper while the SDK's HTTP answers arrive, the tasks moved to the
 * front, and WeChat's part for the requests the app hands it.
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

    /**
     * Robolectric leaves ActivityManager.moveTaskToFront unrecorded: with
     * {@code @Config(shadows = TestHost.TaskMover.class)} the task ids land in {@link #movedToFront}.
     */
    @Implements(ActivityManager.class)
    public static class TaskMover extends ShadowActivityManager {
        public static final List<Integer> movedToFront = Collections.synchronizedList(new ArrayList<Integer>());

        @Implementation
        protected void moveTaskToFront(int taskId, int flags) {
            movedToFront.add(taskId);
        }
    }

    /**
     * Plays WeChat: puts an api in the static field that the app keeps its WeChat api in (after the
     * app made its own), which keeps every request the app sends; nothing leaves the machine.
     */
    public static List<BaseReq> catchWeChatRequests(Class<?> owner, String field) throws Exception {
        final List<BaseReq> sent = Collections.synchronizedList(new ArrayList<BaseReq>());
        Field api = owner.getDeclaredField(field);
        api.setAccessible(true);
        api.set(null, Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[] {IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        sent.add((BaseReq) args[0]);
                    }
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                }));
        return sent;
    }
}
