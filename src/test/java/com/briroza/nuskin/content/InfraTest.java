/*
 * Tests the app's lower layers directly. The first test covers HelpUtils' map sorting, reverse
 * lookup and date formatting. The second covers the blob settings taken from the log-in answer and
 * used by image upload. The third runs the HTTP helper against a small JDK HttpServer that records
 * each request and answers by path. That test sets the server URL and user by hand, then checks a
 * success, an error answer, a refused connection and a call cancelled while the server holds it.
 */
package com.briroza.nuskin.content;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briroza.common.utils.http.okhttp.OkHttpUtils;
import com.briroza.common.utils.http.okhttp.exception.CanceledException;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.database.DatabaseHelper;
import com.briroza.nuskin.model.Area;
import com.briroza.nuskin.model.Blob;
import com.briroza.nuskin.model.User;
import com.briroza.nuskin.ui.NuskinApplication;
import com.briroza.nuskin.ui.activity.MyQuestionActivity;
import com.briroza.nuskin.util.HelpUtils;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;
import com.briroza.nuskin.util.upload.UploadHeader;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import apiserver.Host;

@RunWith(RobolectricTestRunner.class)
public class InfraTest {
    private Host host;
    private HttpServer http;

    /**
     * Each field is set only by the tests that use it, so both are checked for null.
     */
    @After
    public void stop() {
        if (host != null) host.stop();
        if (http != null) http.stop(0);
    }

    @Test
    public void helpUtilsOrderCookTypesByNumberFindTheirKeysAndFormatServerDates() {
        // the cook types arrive as {key: name}; the food screen shows them in key order
        Map<String, String> cook = JSON.parseObject("{\"10\":\"炸\",\"2\":\"蒸\",\"1\":\"煮\",\"b\":\"拌\",\"a\":\"烤\"}",
                new com.alibaba.fastjson.TypeReference<Map<String, String>>() {
                });
        // Numeric keys sort by value as 1, 2, 10 and come before the letter keys a, b, which a
        // plain string order (1, 10, 2) would not give.
        Map<String, String> sorted = HelpUtils.sortMapByKey(cook);
        assertEquals(java.util.Arrays.asList("1", "2", "10", "a", "b"), new ArrayList<>(sorted.keySet()));
        assertEquals("10", HelpUtils.getKeyByValue("炸", sorted)); // the choice shown goes back as its key
        // Both an unknown name and a null map give null.
        assertNull(HelpUtils.getKeyByValue("生吃", sorted));
        assertNull(HelpUtils.getKeyByValue("炸", null));
        assertTrue(HelpUtils.sortMapByKey(new HashMap<String, String>()).isEmpty());

        long t = 1700000000000L;
        // A millisecond count given as a string becomes a local date; the specific form adds hours
        // and minutes and accepts surrounding spaces.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(t)), HelpUtils.long2Date(String.valueOf(t)));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(t)),
                HelpUtils.long2SpecificDate(" " + t + " "));
        // Input that is not a number comes back unchanged, and null gives the empty string.
        assertEquals("2023-11-14", HelpUtils.long2Date("2023-11-14")); // already a date
        assertEquals("", HelpUtils.long2SpecificDate(null));
    }

    /**
     * Runs an UploadHeader task on the file and returns the URL its onPostExecute receives, or
     * null if no URL arrives within the 5000 ms given to pump.
     */
    private static String upload(Activity a, File f, Host host) {
        AtomicReference<String> url = new AtomicReference<>();
        new UploadHeader(a) {
            @Override
            protected void onPostExecute(String s) {
                url.set(s);
            }
        }.execute(f.getPath());
        host.pump(5000, () -> url.get() != null);
        return url.get();
    }

    @Test
    public void blobSettingsOfTheLoginAnswerAreKeptInTheDatabaseAndUploadsGoWhereTheySay() throws Exception {
        host = Host.start(true); // a new process: no blob settings kept yet
        // A fresh host has no blob row before the first log-in.
        assertNull(DatabaseHelper.getInstance(Host.app()).getBlob());
        assertTrue(host.login("13800000000", "123456"));
        Blob blob = DatabaseHelper.getInstance(Host.app()).getBlob();
        assertEquals(host.server.baseUrl() + "/blob", blob.getBlobUrl());
        assertEquals("images", blob.getBlobCatalog());

        File f = new File(Host.app().getFilesDir(), "head.jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write("my face".getBytes(StandardCharsets.UTF_8));
        }
        // The upload URL joins the blob URL, catalog and file name with slashes, and the server
        // keeps the bytes under that path.
        assertEquals(host.server.baseUrl() + "/blob/images/head.jpg", upload(host.current, f, host));
        @SuppressWarnings("unchecked")
        Map<String, byte[]> blobs = (Map<String, byte[]>) Srv.field(Srv.store(host), "blobs");
        assertArrayEquals("my face".getBytes(StandardCharsets.UTF_8), blobs.get("/blob/images/head.jpg"));

        // a later answer names another folder: it replaces the one kept row
        JSONObject answer = new JSONObject();
        JSONObject global = new JSONObject();
        // This URL ends in a slash, yet the uploaded path below has a single slash before heads.
        global.put("blobUrl", host.server.baseUrl() + "/blob/");
        global.put("blobCatalog", "heads");
        answer.put("global", global);
        // The JSON goes through UserMaker's parsing to yield the Blob, which then replaces the
        // stored one.
        DatabaseHelper.getInstance(Host.app()).upateBlob(
                JSON.parseObject(answer.toJSONString(), com.briroza.nuskin.model.UserMaker.class).getBlob());
        assertEquals("heads", DatabaseHelper.getInstance(Host.app()).getBlob().getBlobCatalog());
        assertEquals(host.server.baseUrl() + "/blob/heads/head.jpg", upload(host.current, f, host));
        assertTrue(blobs.containsKey("/blob/heads/head.jpg"));
    }

    @Test
    public void nuskinHttpSendsHeadersAndBodyMapsAnswersReportsNetworkFailureAndDropsCancelledCalls() throws Exception {
        List<String[]> seen = new ArrayList<>();
        CountDownLatch hold = new CountDownLatch(1);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Records the method, path, token, area header, body and Content-Type of every request;
        // /ok and /gone answer at once, while any other path first waits on hold for up to 10 s.
        http.createContext("/", ex -> {
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            String path = ex.getRequestURI().getPath();
            synchronized (seen) {
                seen.add(new String[]{ex.getRequestMethod(), path, ex.getRequestHeaders().getFirst("token"),
                        ex.getRequestHeaders().getFirst("area"), body, ex.getRequestHeaders().getFirst("Content-Type")});
            }
            String answer;
            if (path.equals("/ok")) {
                answer = "{\"result\":true,\"type\":0,\"message\":\"\",\"value\":{\"n\":3}}";
            } else if (path.equals("/gone")) {
                answer = "{\"result\":false,\"type\":2,\"message\":\"已删除\",\"value\":null}";
            } else {
                try {
                    hold.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                answer = "{\"result\":true,\"type\":0,\"message\":\"\",\"value\":\"late\"}";
            }
            byte[] data = answer.getBytes(StandardCharsets.UTF_8);
            try (OutputStream os = ex.getResponseBody()) {
                ex.sendResponseHeaders(200, data.length);
                os.write(data);
            } catch (java.io.IOException gone) {
                // the cancelled caller hung up
            }
        });
        // A cached pool lets the held /slow handler block its own thread while other requests are
        // still served.
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        http.start();
        String base = "http://127.0.0.1:" + http.getAddress().getPort();

        // A real screen supplies the callbacks' activity and the tag that cancelTag uses later.
        Activity screen = org.robolectric.Robolectric.buildActivity(MyQuestionActivity.class).setup().get();
        Area area = new Area();
        area.id = "3";
        area.url = base;
        // The area header must carry this area's id 3, and the token header must carry the user's
        // tk-42.
        Url.setServerUrl(area);
        User user = new User();
        user.id = "u1";
        user.token = "tk-42";
        ((NuskinApplication) Host.app()).setUser(user);

        Rec ok = new Rec(screen);
        NuskinHttp.post(screen, base + "/ok", "{\"a\":1}", ok);
        Rec gone = new Rec(screen);
        NuskinHttp.get(screen, base + "/gone?id=7", gone);
        assertTrue(pump(() -> ok.done() && gone.done()));
        // When result is true, value reaches onSuccess as its JSON text; when result is false,
        // onError receives the message and the type.
        assertEquals("{\"n\":3}", ok.success);
        assertEquals("已删除", gone.message);
        assertEquals(2, gone.type);
        synchronized (seen) {
            String[] post = seen.stream().filter(s -> s[1].equals("/ok")).findFirst().get();
            assertEquals("POST", post[0]);
            assertEquals("tk-42", post[2]);
            assertEquals("3", post[3]);
            assertEquals("{\"a\":1}", post[4]);
            assertTrue(post[5], post[5].startsWith("application/json"));
            String[] get = seen.stream().filter(s -> s[1].equals("/gone")).findFirst().get();
            assertEquals("GET", get[0]);
            assertEquals("tk-42", get[2]);
        }

        // nothing listens on the port: a network failure, told as a poor connection
        int closed;
        // This is the port of a socket just closed, so a connection there is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        ShadowToast.reset();
        Rec down = new Rec(screen);
        NuskinHttp.post(screen, "http://127.0.0.1:" + closed + "/x", "{}", down);
        assertTrue(pump(down::done));
        assertTrue(String.valueOf(down.error), down.error instanceof ConnectException);
        // The base onError reports the ConnectException as the poor-connection toast.
        assertEquals(Host.app().getString(R.string.net_poor_connections), ShadowToast.getTextOfLatestToast());

        // the screen goes away while its call runs: the answer never reaches it
        ShadowToast.reset();
        Rec late = new Rec(screen);
        NuskinHttp.post(screen, base + "/slow", "{}", late);
        // Waiting until the server has recorded /slow ensures the call is in flight before it is
        // cancelled.
        assertTrue(pump(() -> {
            synchronized (seen) {
                return seen.stream().anyMatch(s -> s[1].equals("/slow"));
            }
        }));
        OkHttpUtils.getInstance().cancelTag(screen); // as NuskinActivity.onDestroy does
        // Releasing hold after the cancel lets the server answer into a call that is already
        // closed.
        hold.countDown();
        assertTrue(pump(late::done));
        assertNull(late.success);
        assertTrue(String.valueOf(late.error), late.error instanceof CanceledException);
        // The cancellation reaches onError as a CanceledException, but no toast is shown for it.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Idles the main looper and checks the condition every 20 ms for up to 8 s of real time; an
     * interrupt ends the wait with false.
     */
    private boolean pump(java.util.function.BooleanSupplier until) {
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            if (until.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Reads until read returns 0 or -1 and returns every byte read so far.
     */
    private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    /** Records what the app's callback is told; the base handling (toasts, dialogs) still runs. */
    private static class Rec extends HttpCallBack {
        String success;
        String message;
        int type = -1;
        Exception error;
        boolean handled;

        Rec(Activity a) {
            super(a);
        }

        /**
         * An error counts as finished only when the base handler returned true, so the pumps above
         * depend on that return value.
         */
        boolean done() {
            return success != null || handled;
        }

        @Override
        public void onSuccess(String data) {
            success = data;
        }

        @Override
        public boolean onError(String errorMsg, int errorCode, Exception e) {
            message = errorMsg;
            type = errorCode;
            error = e;
            // The base handling still runs, so its toasts appear, and its return value is kept as
            // handled.
            handled = super.onError(errorMsg, errorCode, e);
            return handled;
        }
    }
}
