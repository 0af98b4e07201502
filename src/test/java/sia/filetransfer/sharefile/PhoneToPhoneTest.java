/*
 * Runs two phones inside one app: two MainActivity instances that share one TransferService,
 * talking over loopback. setUp fakes a running local-only hotspot and a DHCP server address, and
 * it makes every bind to TransferService return the one service's binder. connect() plays out the
 * handshake: Receive on the host shows a QR code, the test decodes it and feeds it to the client's
 * scanner result, then reports the network as available until both toolbars show a subtitle. Each
 * test then checks one part of the flow: received files on disk, both sides of a send, buzz and
 * kick, or stopping a send part way. Every activity built is kept so tearDown can destroy it after
 * the TransferService goes.
 */
package sia.filetransfer.sharefile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.share.transfer.receive.sender.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import sia.filetransfer.sharefile.activity.FileTransferActivity;
import sia.filetransfer.sharefile.activity.QrCodeScannerActivity;
import sia.filetransfer.sharefile.activity.ShareAppActivityTest;
import sia.filetransfer.sharefile.control.TransferService;
import sia.filetransfer.sharefile.model.SelectedApp;
import sia.filetransfer.sharefile.network2.FileServer;
import sia.filetransfer.sharefile.network2.HotspotManager;
import sia.filetransfer.sharefile.utils.MediaUtils;
import sia.filetransfer.sharefile.utils.PreferenceUtils;

/**
 * J8 to J11: two MainActivity instances in one app, one receiving (FAB Receive: hotspot, QR code,
 * ShareServer) and one sending (QR scan, ShareClient, SenderThread), over loopback. Both bind the one
 * TransferService, whose FileServer holds port 6602 for the receiving side.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneToPhoneTest {
    /**
     * Every activity built by main() and screen(), in order of creation; tearDown destroys them in
     * that order.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private Application app;
    private File ext;
    private ServiceController<TransferService> service;
    private MainActivity host;
    private MainActivity client;
    /**
     * Set only by quietReceiver(); tearDown closes its socket.
     */
    private FileServer quietServer;
    /**
     * Started intents already read from the app but not yet claimed by started(), kept for later
     * calls.
     */
    private final List<Intent> startedIntents = new ArrayList<>();
    /**
     * Saved because j11 replaces ShadowLog.stream; tearDown puts this one back.
     */
    private final PrintStream logStream = ShadowLog.stream;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ext = Environment.getExternalStorageDirectory();
        // Both phones share this profile name, so each side's buzz reads "Pixel buzzed you".
        PreferenceUtils.setProfileName(app, "Pixel");
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The hotspot's DHCP server, which the client and FileSender connect to, is this machine
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.serverAddress = 0x0100007F;
        shadowOf(wifi).setDhcpInfo(dhcp);
        // The local-only hotspot as its onStarted callback leaves it
        WifiManager.LocalOnlyHotspotReservation reservation = wifi.new LocalOnlyHotspotReservation(new SoftApConfiguration.Builder()
                .setSsid("Share_4821").setPassphrase("12345678", SoftApConfiguration.SECURITY_TYPE_WPA2_PSK).build());
        // Set directly because the hotspot's start callback never runs here, and HotspotManager
        // keeps the reservation and the config in static fields.
        ReflectionHelpers.setStaticField(HotspotManager.class, "reservation", reservation);
        ReflectionHelpers.setStaticField(HotspotManager.class, "currentConfig", reservation.getWifiConfiguration());
        service = Robolectric.buildService(TransferService.class).create();
        // Every bindService to TransferService now gets this one binder, so both MainActivity
        // instances use the same service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TransferService.class),
                service.get().onBind(new Intent()));
    }

    @After
    public void tearDown() throws InterruptedException {
        Thread.sleep(1000); // the sending thread's last poll
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        // The service goes after the activities, and the quiet server after that.
        service.destroy();
        if (quietServer != null) {
            quietServer.closeSocket();
        }
        ShadowLog.stream = logStream;
    }

    @Test
    public void j8_receiveSavesTheFilesUnderSenderAndShowsThem() throws Exception {
        // Four rows: a 3000-byte clip, a text file, a folder of two files and an APK.
        ArrayList<SelectedApp> files = selection(3000);
        connect(files);
        // The receiving phone's screen, opened with its received list under the "receiveFileList"
        // extra.
        FileTransferActivity screen = screen("receiveFileList");
        waitFor(() -> allDone(screen));
        File sender = new File(ext, "Sender");
        // Files are saved under "Sender" in a folder per row. Here the .mp4 row goes to video and
        // the .txt row goes to other.
        assertSameBytes(files.get(0).packageName, new File(sender, "video/clip.mp4"));
        assertSameBytes(files.get(1).packageName, new File(sender, "other/notes.txt"));
        // A folder row keeps its own name and its tree: Docs/a.txt and Docs/sub/b.bin. The extra
        // "Docs" inside "MyDocs" does not end up in the saved path.
        assertSameBytes(files.get(2).packageName + "/a.txt", new File(sender, "Docs/a.txt"));
        assertSameBytes(files.get(2).packageName + "/sub/b.bin", new File(sender, "Docs/sub/b.bin"));
        // The APK row is saved as app/<name>.apk from the row's name "Demo", not from its source
        // file "base.apk".
        assertSameBytes(files.get(3).packageName, new File(sender, "app/Demo.apk"));
        // On the receiving screen a row's packageName has been replaced by the path where the file
        // was saved.
        assertEquals(new File(sender, "video/clip.mp4").getPath(), screen.fileList.get(0).packageName);
        assertEquals("Received File 4", text(screen, R.id.txt_number_File1));
        assertEquals("Total Files: 4", text(screen, R.id.txt_total_file));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void j9_sendShowsTheSameRowsOnBothScreensAndSendsEveryItem() throws Exception {
        // Run before connect so the quiet server replaces the service's one on port 6602 before
        // any file arrives.
        quietReceiver();
        ArrayList<SelectedApp> files = selection(3000);
        connect(files);
        // The receiving phone opens its transfer screen with the same rows
        List<SelectedApp> peerRows = (List<SelectedApp>) started("receiveFileList").getSerializableExtra("receiveFileList");
        FileTransferActivity screen = screen("sendFileList");
        for (int i = 0; i < files.size(); i++) {
            // Each iconPath carries a nanoTime suffix, so matching values show that each row
            // reached the peer in the same order.
            assertEquals(files.get(i).iconPath, peerRows.get(i).iconPath);
        }
        waitFor(() -> allDone(screen));
        assertSameBytes(files.get(2).packageName + "/sub/b.bin", new File(ext, "Sender/Docs/sub/b.bin"));
        assertSameBytes(files.get(3).packageName, new File(ext, "Sender/app/Demo.apk"));
        assertEquals("Send File 4", text(screen, R.id.txt_number_File));
        assertEquals("Total Files: 4", text(screen, R.id.txt_total_file));
        long total = 0;
        for (SelectedApp file : files) {
            total += file.installTime;
        }
        // Sizes add up to 3000 + 500 + 2200 + 2000 = 7700 bytes. The folder counts 2200, the 700 +
        // 1500 bytes of its two files.
        assertEquals(MediaUtils.formatSize(total), text(screen, R.id.txt_data_send));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The send posts exactly one notification.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void j10_buzzAndKickReachThePeer() throws Exception {
        connect(null);
        // A tap on the toolbar opens the peer dialog, which has the buzz and kick-out actions.
        host.findViewById(R.id.toolbar).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_send_buzz).performClick();
        waitFor(() -> "Pixel buzzed you".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        client.findViewById(R.id.toolbar).performClick();
        idle();
        Dialog clientDialog = ShadowDialog.getLatestDialog();
        // The sending phone's dialog shows no kick-out action; only the receiving side has one.
        assertFalse(clientDialog.findViewById(R.id.txt_kick_out).isShown());
        clientDialog.findViewById(R.id.txt_send_buzz).performClick();
        waitFor(() -> "Pixel buzzed you".equals(ShadowToast.getTextOfLatestToast()));

        host.findViewById(R.id.toolbar).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_kick_out).performClick();
        idle();
        // After a kick-out both subtitles are cleared, the host's at once and the client's once
        // the message arrives. A CONNECTION_END broadcast is sent as well.
        assertNull(host.getSupportActionBar().getSubtitle());
        waitFor(() -> client.getSupportActionBar().getSubtitle() == null);
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "CONNECTION_END".equals(i.getAction())));
        // Leaving the receiving phone's main screen frees the line channel's port
        controllers.remove(0).pause().stop().destroy();
        ShareAppActivityTest.assertPortFreed(44555);
    }

    @Test
    public void j11_stopAsksFirstAndEndsTheSendPartWay() throws Exception {
        // About 1 KB a millisecond, as over a slow link, so the first file is still going at Stop
        ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
            @Override
            public void println(String line) {
                if (line.endsWith("Successfully Writing File")) {
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        };
        quietReceiver();
        // 4 << 20 is a clip of 4194304 bytes, so at this pace it is still being written when Stop
        // is pressed.
        ArrayList<SelectedApp> files = selection(4 << 20);
        connect(files);
        FileTransferActivity screen = screen("sendFileList");
        // A sortOrder above 0 on the first row shows its transfer has begun. allDone treats 3 as
        // finished.
        waitFor(() -> screen.fileList.get(0).sortOrder > 0);
        screen.findViewById(R.id.img_close).performClick();
        // The close button only asks first; the screen ends after the positive button.
        assertFalse(screen.isFinishing());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(screen.isFinishing());
        // The file in flight is cut off: it stops growing short of its size
        File clip = new File(ext, "Sender/video/clip.mp4");
        long received;
        // Polls every 1.5 s until the clip's length stops changing, so what has arrived is
        // measured after the send ended.
        do {
            received = clip.length();
            Thread.sleep(1500);
        } while (clip.length() != received);
        assertTrue(received < files.get(0).installTime);
        // Rows after the clip never arrive: no Docs folder and no APK.
        assertFalse(new File(ext, "Sender/Docs").exists());
        assertFalse(new File(ext, "Sender/app/Demo.apk").exists());
    }

    /**
     * The receiving phone's FileServer without TransferService's broadcasts: in one app the
     * receiver's broadcasts would also reach the sending screen. The newest server replaces the
     * service's one on port 6602.
     */
    private void quietReceiver() {
        // Its files go to the same Sender folder as the service's server, named "host".
        quietServer = FileServer.createServer(new File(ext, "Sender").getPath(), "host");
        quietServer.startThread();
    }

    /** FAB Receive on one phone; on the other the tab's send bar (or FAB Send) and the QR scan. */
    private void connect(ArrayList<SelectedApp> files) throws Exception {
        // The first MainActivity is the receiving phone and the second is the sending one.
        host = main();
        host.findViewById(R.id.fab_receive).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Back closes the QR code; Receive again shows it again, with the one server listening
        ShadowDialog.getLatestDialog().onBackPressed();
        host.findViewById(R.id.fab_receive).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ImageView qr = ShadowDialog.getLatestDialog().findViewById(R.id.qr_code_image);
        // The QR image is read back from the dialog's bitmap; its text is what the scanner is
        // given.
        String qrText = decode(((BitmapDrawable) qr.getDrawable()).getBitmap());
        client = main();
        // With no files the client uses FAB Send; otherwise onFileList takes the place of the
        // tab's send bar. Both paths start the scanner for a result.
        if (files == null) {
            client.findViewById(R.id.fab_send).performClick();
        } else {
            client.onFileList(files);
        }
        ShadowActivity.IntentForResult scan = shadowOf(client).getNextStartedActivityForResult();
        ActivityController<QrCodeScannerActivity> scanner = Robolectric.buildActivity(QrCodeScannerActivity.class, scan.intent).setup();
        scanner.get().handleResult(new Result(qrText, null, null, BarcodeFormat.QR_CODE));
        // The scanner's result code and intent are passed back to the client as if the scanner
        // activity had returned.
        shadowOf(client).receiveResult(scan.intent, shadowOf(scanner.get()).getResultCode(), shadowOf(scanner.get()).getResultIntent());
        // The client connects only once this phone is on the receiver's hotspot
        Thread.sleep(300);
        idle();
        // Before the network is reported the host must still show no subtitle, which shows that no
        // connection was made early.
        assertNull(host.getSupportActionBar().getSubtitle());
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The callbacks are copied first, so a callback that unregisters itself in onAvailable
        // does not change the list during the loop.
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(connectivity).getNetworkCallbacks())) {
            callback.onAvailable(connectivity.getActiveNetwork());
        }
        // Connected once both toolbars show a subtitle.
        waitFor(() -> host.getSupportActionBar().getSubtitle() != null && client.getSupportActionBar().getSubtitle() != null);
    }

    private MainActivity main() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controllers.add(controller);
        // Runs the posted main-thread work of setup before the activity is used.
        idle();
        return controller.get();
    }

    /** The transfer screen a phone opened, with the list under this extra. */
    private FileTransferActivity screen(String extra) throws Exception {
        ActivityController<FileTransferActivity> controller = Robolectric.buildActivity(FileTransferActivity.class, started(extra)).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** Started activities are kept app-wide, so the one carrying this extra is picked out. */
    private Intent started(String extra) throws Exception {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // getNextStartedActivity removes each intent it returns, so every one is moved into
            // startedIntents, and a later call can still find the ones not taken now.
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                startedIntents.add(next);
            }
            startedIntents.stream().filter(i -> i.hasExtra(extra)).findFirst().ifPresent(i -> found[0] = i);
            return found[0] != null;
        });
        // Removed so that a second call asking for the same extra cannot return this intent again.
        startedIntents.remove(found[0]);
        return found[0];
    }

    private ArrayList<SelectedApp> selection(int clipSize) throws IOException {
        // The folder's name also occurs in its parent's name
        File src = new File(ext, "MyDocs");
        File docs = new File(src, "Docs");
        write(new File(docs, "a.txt"), 700);
        write(new File(docs, "sub/b.bin"), 1500);
        ArrayList<SelectedApp> files = new ArrayList<>();
        files.add(row(3, "clip.mp4", write(new File(src, "clip.mp4"), clipSize), false));
        files.add(row(3, "notes.txt", write(new File(src, "notes.txt"), 500), false));
        files.add(row(5, "Docs", docs, true));
        files.add(row(4, "Demo", write(new File(src, "base.apk"), 2000), false));
        // The folder's File.length() says nothing about its content, so its size is set to 700 +
        // 1500 = 2200, the bytes of its two files.
        files.get(2).installTime = 2200;
        return files;
    }

    private static SelectedApp row(int kind, String name, File file, boolean folder) {
        SelectedApp row = new SelectedApp();
        // id holds the kind of row: 3 for a single file, 5 for a folder and 4 for an APK. selected
        // is true only for the folder.
        row.id = kind;
        row.name = name;
        row.packageName = file.getAbsolutePath();
        row.installTime = file.length();
        // The nanoTime suffix makes each row's iconPath unique, so rows can be matched across the
        // two phones.
        row.iconPath = name + System.nanoTime();
        row.selected = folder;
        return row;
    }

    private static File write(File file, int size) throws IOException {
        file.getParentFile().mkdirs();
        byte[] bytes = new byte[size];
        // Seeding Random with the size gives the same bytes for the same size, while files of
        // different sizes get different content.
        new Random(size).nextBytes(bytes);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    private static void assertSameBytes(String source, File received) throws IOException {
        assertTrue(received.getPath(), received.exists());
        assertArrayEquals(Files.readAllBytes(new File(source).toPath()), Files.readAllBytes(received.toPath()));
    }

    /**
     * A row counts as done when its sortOrder is 3. An empty list counts as done.
     */
    private static boolean allDone(FileTransferActivity screen) {
        for (SelectedApp row : screen.fileList) {
            if (row.sortOrder != 3) {
                return false;
            }
        }
        return true;
    }

    private static String text(FileTransferActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String decode(Bitmap bitmap) throws Exception {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Gives up after 20 s. Between checks it sleeps 50 ms and runs the main looper, so posted
        // UI updates land.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            idle();
        }
    }
}
