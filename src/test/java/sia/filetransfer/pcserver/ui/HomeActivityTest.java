/*
 * Runs the share-with-a-PC path end to end under Robolectric, with real sockets on loopback. The
 * first test seeds fake media rows, files on external storage, an installed package and a Wi-Fi
 * address. It then plays the system's part of binding WebService and drives HomeActivity. After
 * that it talks HTTP to the server the way a browser would and checks every reply. Last, it closes
 * the screen and unbinds, then checks that the port stops answering. The second test closes the
 * server's listening socket and expects the service to put a new server in place on the same port.
 * The helpers share one polling waitFor and one HTTP helper that returns error bodies as well as
 * normal ones.
 */
package sia.filetransfer.pcserver.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.share.transfer.receive.sender.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import sia.filetransfer.sharefile.fragment.FakeMediaStore;
import sia.filetransfer.pcserver.ServerConfig;
import sia.filetransfer.pcserver.server.WebServer;
import sia.filetransfer.pcserver.service.WSService;
import sia.filetransfer.pcserver.service.WebService;

/**
 * J18: share with a PC. HomeActivity binds WebService and shows the address; a browser-like client
 * on 127.0.0.1:7766 gets the page, lists, downloads and deletes; closing the screen stops the server.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private Intent bind;
    private ServiceController<WebService> service;

    // stops the server also when the test failed half-way, as port 7766 is used again
    @After
    public void stopServer() {
        // Stays null when a test failed before building the service, so nothing is unbound then.
        if (service != null) {
            service.get().onUnbind(bind);
        }
    }

    @Test
    public void sharesMediaAndAppsWithABrowserUntilClosed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FakeMediaStore.install();
        File ext = Environment.getExternalStorageDirectory();
        // The space and the non-ASCII character in the content check that names are encoded and
        // bytes stay exact through the download.
        File photo = write(new File(ext, "DCIM/photo one.jpg"), "jpeg bytes \u00e9");
        write(new File(ext, "DCIM/photo2.jpg"), "other jpeg");
        File clip = write(new File(ext, "Movies/clip.mp4"), "mp4 bytes");
        // Only this row's id is kept; the delete request below names it as itemid.
        long photoId = insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "photo one", photo);
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "photo2", new File(ext, "DCIM/photo2.jpg"));
        insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip", clip);
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = notes.packageName;
        // The APK file has to exist on disk because the server serves it from sourceDir.
        notes.applicationInfo.sourceDir = notes.applicationInfo.publicSourceDir = write(new File(ext, "notes.apk"), "apk").getPath();
        shadowOf(app.getPackageManager()).installPackage(notes);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The Wi-Fi address is set to loopback, so the address HomeActivity shows points at this
        // machine.
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        // the system's part of bindService: WebService is created, bound, and its binder handed over
        bind = new Intent(app, WebService.class);
        service = Robolectric.buildService(WebService.class, bind).create();
        IBinder binder = service.get().onBind(bind);
        // From here on, any bindService call for WebService gets this same binder, so HomeActivity
        // talks to the service built above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WebService.class), binder);

        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Setting up HomeActivity also starts WSService, and this is the first started-service
        // intent it records.
        assertEquals(WSService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        String base = ((TextView) home.get().findViewById(R.id.txt_server_address)).getText().toString();
        assertEquals("http://127.0.0.1:7766/", base);
        // BaseApplication copies the page in an AsyncTask: wait for it, then for the server
        CountDownLatch copied = new CountDownLatch(1);
        // AsyncTask.SERIAL_EXECUTOR runs its tasks one at a time in the order they were queued.
        // The countdown therefore runs only after the copy task queued earlier has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(copied::countDown);
        assertTrue(copied.await(10, TimeUnit.SECONDS));
        waitFor(HomeActivityTest::canConnect);
        // Runs the main-thread work the server posts, so that the status text below has been
        // updated.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.pc_status_running),
                ((TextView) home.get().findViewById(R.id.txt_server_status)).getText().toString());

        // The page served at the root refers to the /doload endpoint that the list requests below
        // use.
        assertTrue(http("GET", base, null).contains("/doload"));
        http("POST", base + "doinitialload", "");
        // Each list request is a form POST naming the list in requestfor. The reply is JSON with
        // one entry per row.
        String images = http("POST", base + "doload", "requestfor=imageLnk");
        assertTrue(images, images.contains("\"title\":\"photo one\"") && images.contains("\"title\":\"photo2\""));
        // Asking a second time for a list already sent answers "0"; the same holds for apps and
        // movies below.
        assertEquals("0", http("POST", base + "doload", "requestfor=imageLnk"));
        assertTrue(http("POST", base + "doload", "requestfor=appLnk").contains("\"fileName\":\"com.example.notes\""));
        assertEquals("0", http("POST", base + "doload", "requestfor=appLnk"));
        assertTrue(http("POST", base + "doload", "requestfor=movieLnk").contains("\"title\":\"clip\""));
        assertEquals("0", http("POST", base + "doload", "requestfor=movieLnk"));

        // Encoded once for the query string, so the server decodes it back to the raw path and
        // returns the photo's exact bytes.
        String fname = URLEncoder.encode(photo.getPath(), "UTF-8");
        assertArrayEquals(read(photo), httpBytes("GET", base + "dodownload?fname=" + fname, null));
        // For delete the path is encoded twice, so after one form decoding the server still holds
        // a once-encoded path, together with the MediaStore id. The file must go, and only the
        // other image row remains.
        assertEquals("0", http("POST", base + "dodelete", "fname=" + URLEncoder.encode(fname, "UTF-8") + "&itemid=" + photoId));
        assertFalse(photo.exists());
        try (Cursor rows = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(1, rows.getCount());
        }
        // A GET on the delete endpoint is refused with 403 and no body, which http turns into just
        // "403".
        assertEquals("403", http("GET", base + "dodelete", null));
        // Unknown paths answer 404 with an HTML page as the body.
        assertTrue(http("GET", base + "no/such/page", null).startsWith("404 <!DOCTYPE html>"));

        home.pause().stop().destroy();
        // Destroying the screen unbinds its one service connection. Robolectric only records the
        // unbind, so the next lines call onUnbind and destroy by hand.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        // the system's part of unbindService
        service.get().onUnbind(bind);
        service.destroy();
        waitFor(() -> !canConnect());
    }

    @Test
    public void startsTheServerAgainWhenItFails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Moved to a free port so this test cannot clash with the 7766 used by the other test. The
        // finally block restores it.
        int port = ServerConfig.ServerSettings.serverPort;
        try (ServerSocket free = new ServerSocket(0)) {
            ServerConfig.ServerSettings.serverPort = free.getLocalPort();
        }
        try {
            bind = new Intent(app, WebService.class);
            service = Robolectric.buildService(WebService.class, bind).create();
            service.get().onBind(bind);
            waitFor(HomeActivityTest::canConnect);

            // the listening socket fails under the running server, so its accept throws
            Field server = WebService.class.getDeclaredField("server");
            server.setAccessible(true);
            // Reads the private server field through reflection to hold the running instance.
            WebServer failed = (WebServer) server.get(service.get());
            failed.serverSocket.close();
            // the closed port keeps taking connections until the failed thread leaves accept()
            waitFor(() -> server.get(service.get()) != failed);
            // The replacement must listen on the same port and answer requests.
            waitFor(HomeActivityTest::canConnect);
            String base = "http://127.0.0.1:" + ServerConfig.ServerSettings.serverPort + "/";
            assertTrue(http("GET", base + "no/such/page", null).startsWith("404"));
        } finally {
            ServerConfig.ServerSettings.serverPort = port;
        }
    }

    private static File write(File file, String content) throws IOException {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
        return file;
    }

    private static byte[] read(File file) throws IOException {
        return java.nio.file.Files.readAllBytes(file.toPath());
    }

    private static long insert(android.net.Uri table, String title, File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        return Long.parseLong(RuntimeEnvironment.getApplication().getContentResolver().insert(table, values).getLastPathSegment());
    }

    private static boolean canConnect() {
        try (Socket socket = new Socket("127.0.0.1", ServerConfig.ServerSettings.serverPort)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Lets a wait condition throw checked exceptions, such as the reflective field read in the
     * restart test.
     */
    private interface Condition {
        boolean holds() throws Exception;
    }

    private static void waitFor(Condition condition) throws Exception {
        // Polls up to 100 times, 100 ms apart (about 10 s), then asserts once more.
        for (int i = 0; i < 100 && !condition.holds(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.holds());
    }

    // the body; for an error status, the status, a space and the body
    private static String http(String method, String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        byte[] bytes = httpBytes(conn, method, body);
        String text = new String(bytes, "UTF-8");
        // Calling getResponseCode again returns the code already read, so the response is not
        // requested a second time.
        return conn.getResponseCode() >= 400 ? (conn.getResponseCode() + " " + text).trim() : text;
    }

    private static byte[] httpBytes(String method, String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        byte[] bytes = httpBytes(conn, method, body);
        // Byte downloads have to succeed, so any status other than 200 fails the test here rather
        // than passing error-page bytes on.
        assertEquals(200, conn.getResponseCode());
        return bytes;
    }

    private static byte[] httpBytes(HttpURLConnection conn, String method, String body) throws IOException {
        conn.setRequestMethod(method);
        // A null body sends no request body; an empty string still sends a form-encoded POST with
        // zero bytes.
        if (body != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.getOutputStream().write(body.getBytes("UTF-8"));
        }
        // HttpURLConnection's getInputStream throws for status 400 and above, so the error stream
        // is read instead.
        InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // getErrorStream can be null when there is no error body, which then gives an empty array.
        if (in != null) {
            in.transferTo(out);
            in.close();
        }
        return out.toByteArray();
    }
}
