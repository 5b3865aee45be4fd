/*
 * Shared Robolectric harness for MainActivity tests. Before each test the version file is
 * rewritten with the app's own version, so launch proceeds to the splash. After each test the
 * activity is torn down, any server is stopped and MiCommplatform's codes are reset. A test calls
 * startServer if it needs HTTP, then launch. It then drives the paused main looper with idle or
 * waitFor and inspects logs, engine and splash views.
 */
package zykj;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import layaair.game.Market.GameEngine;

/**
 * Runs the app as its host would: the update check reads a version file on this machine, and
 * HTTP goes to a server on 127.0.0.1 that answers "/fail..." with 500, "/text..." with plain text
 * and anything else with JSON.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Set by launch or by subclasses. tearDown destroys it only when it is non-null, so a test
     * that destroys it itself sets it to null.
     */
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected String baseUrl;
    /** "METHOD uri body" of each request the server took. */
    protected final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;

    @Before
    public void pointUpdateCheckAtThisMachine() throws Exception {
        writeVersion(GameConfig.AppVersion);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (server != null) {
            server.stop(0);
        }
        // MiCommplatform is reached through getInstance. Putting back PAY_UNPAID and login code 0
        // keeps codes one test sets from reaching the next.
        MiCommplatform.getInstance().setPayCode(MiCommplatform.PAY_UNPAID);
        MiCommplatform.getInstance().setLoginCode(0);
    }

    protected static void writeVersion(String version) throws Exception {
        // A fresh temp file is made on each call and deleted when the JVM exits. Its file: URI in
        // ApkUpdateUrl lets the update check read it without a network.
        File file = File.createTempFile("version", ".xml");
        file.deleteOnExit();
        Files.write(file.toPath(), ("<update><version>" + version + "</version></update>").getBytes(StandardCharsets.UTF_8));
        GameConfig.ApkUpdateUrl = file.toURI().toString();
    }

    /** Launches MainActivity and waits until the update check has answered. */
    protected MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The check ends either with the splash showing, when the versions match, or with the
        // activity finishing, for a newer or unreadable file.
        waitFor(() -> activity.mSplashDialog.isShowing() || activity.isFinishing());
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitFor(BooleanSupplier condition) {
        // The deadline is 10 s in nanoseconds. Each pass drains the main looper before testing,
        // because callbacks posted from worker threads run only then. The 10 ms sleep gives those
        // threads real time to progress.
        long end = System.nanoTime() + 10_000_000_000L;
        while (System.nanoTime() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in 10 s");
    }

    protected static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** The engine MainActivity.initEngine created, or null before it ran. */
    protected GameEngine engine() {
        try {
            // The field is read by reflection with access checks turned off. A missing field fails
            // the test with an AssertionError.
            java.lang.reflect.Field field = MainActivity.class.getDeclaredField("mPlugin");
            field.setAccessible(true);
            return (GameEngine) field.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T splashView(int id) {
        return (T) activity.mSplashDialog.findViewById(id);
    }

    protected void startServer() throws Exception {
        // Port 0 lets the OS choose a free port, which is read back below for baseUrl.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            String uri = exchange.getRequestURI().toString();
            requests.add(exchange.getRequestMethod() + " " + uri + " " + body.toString("UTF-8"));
            String path = exchange.getRequestURI().getPath();
            // The path picks the reply: /text gets "hello" and anything else gets the JSON object.
            // /fail only changes the status to 500, so its body is still JSON.
            byte[] answer = (path.startsWith("/text") ? "hello" : "{\"ok\":1}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(path.startsWith("/fail") ? 500 : 200, answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }
}
