package com.elbelor.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elbelor.sdk.util.SdkUtils;

import java.io.File;
import java.lang.reflect.Proxy;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.StubServer;

/**
 * The tests' host: StubServer on the port of the app's settings, serving a folder that each test
 * fills, and ways to let the main looper and the SDK's worker thread run.
 */
public final class TestHost {
    private static StubServer server;
    private static File root;

    /** The running StubServer, with nothing received yet. */
    public static synchronized StubServer server() throws IOException {
        if (server == null) {
            root = Files.createTempDirectory("www").toFile();
            // One StubServer for the whole JVM, on the port the app's settings use.
            server = StubServer.start(StubServer.PORT, root);
        }
        // Cleared on every call, so each test starts with nothing received.
        server.received.clear();
        return server;
    }

    /** Serves content under name; null serves nothing there. */
    public static void serve(String name, String content) throws IOException {
        server();
        File file = new File(root, name);
        if (content == null) {
            // Deleting the file leaves nothing served under that name.
            file.delete();
        } else {
            Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The next form that StubServer got, as its printed line. */
    public static String nextPost() throws Exception {
        // Up to 100 settles before giving up.
        for (int i = 0; i < 100; i++) {
            String line = server.received.poll();
            if (line != null) {
                return line;
            }
            settle();
        }
        throw new AssertionError("StubServer got no POST");
    }

    /** Lets the main looper and the SDK's worker run until each has done what the other posted. */
    public static void settle() throws InterruptedException {
        // Eight rounds: each runs the main looper, then waits until the single worker has run
        // everything posted before the latch; this covers chains of hand-offs between the two
        // threads.
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            final CountDownLatch done = new CountDownLatch(1);
            SdkUtils.runOnWorkerThread(new Runnable() {
                @Override
                public void run() {
                    done.countDown();
                }
            });
            // Each wait fails the test after 10 seconds.
            assertTrue(done.await(10, TimeUnit.SECONDS));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Settles until the condition holds, for 10 seconds at most. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // 500 sleeps of 20 ms is 10 seconds, plus the time spent settling.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            settle();
        }
        assertTrue("timed out", condition.call());
    }

    /** The calls the SDK made of the listener, each as "name placement [error]"; it throws after each. */
    public static ElbeLor.ElbeLorListener recorder(final List<String> calls) {
        return (ElbeLor.ElbeLorListener) Proxy.newProxyInstance(ElbeLor.class.getClassLoader(),
                new Class<?>[] {ElbeLor.ElbeLorListener.class}, (proxy, method, args) -> {
                    // args[1] is recorded as the placement, and a third argument, when present, as
                    // the error.
                    calls.add(method.getName() + " " + args[1] + (args.length > 2 ? " " + args[2] : ""));
                    // Every call throws, so the tests also check that the SDK carries on when the
                    // app's listener fails.
                    throw new IllegalStateException("the app's listener failed");
                });
    }
}
