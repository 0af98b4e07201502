/*
 * Runs TransferService under Robolectric and checks that failed transfers broadcast an error
 * action and never a done action. file() writes a 700-byte file under external storage.
 * actionsAfter() waits in real time for background threads, then drains the main looper and
 * returns every broadcast action so far in order. One test sends a folder path that climbs out of
 * the target to the service's listener; the other sends after the service is destroyed, so nothing
 * listens.
 */
package sia.filetransfer.sharefile.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import sia.filetransfer.sharefile.model.SelectedApp;
import sia.filetransfer.sharefile.network2.FileSender;

/**
 * A failed receive or send ends as FILE_RECEIVE_ERROR / FILE_SEND_ERROR, never as done.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File ext = Environment.getExternalStorageDirectory();

    @Test
    public void aFolderPathOutsideSenderIsRefusedAndReportedAsError() throws Exception {
        ServiceController<TransferService> service = Robolectric.buildService(TransferService.class).create();
        // The test relies on binding to start the receiving side; the sleep that follows gives it
        // time to listen before the sender connects.
        service.get().onBind(new Intent());
        File file = file();
        Thread.sleep(200);
        // If "../outside" were accepted it would resolve beside the receive folder; the test
        // checks that no file appears there.
        new FileSender("127.0.0.1", 6602, file, 0, 0, "md5-x", "../outside", file.length(), "firstLast", "5").startThread();
        List<String> actions = actionsAfter(3500);
        service.destroy();
        assertFalse(new File(ext, "outside/notes.txt").exists());
        assertTrue(actions.contains("FILE_RECEIVE_ERROR"));
        assertFalse(actions.contains("FILE_RECEIVE_END"));
    }

    @Test
    public void aSendNobodyReceivesIsReportedAsError() throws Exception {
        ServiceController<TransferService> service = Robolectric.buildService(TransferService.class).create();
        TransferService.SenderBinder binder = (TransferService.SenderBinder) service.get().onBind(new Intent());
        // No FileServer listens on 6602 any more
        service.destroy();
        SelectedApp row = new SelectedApp();
        row.id = 3;
        row.name = "notes.txt";
        // packageName carries the path of the file to send in this row.
        row.packageName = file().getPath();
        row.iconPath = "md5-x";
        ArrayList<SelectedApp> rows = new ArrayList<>();
        rows.add(row);
        binder.new SenderThread("127.0.0.1", rows, 0, 0, rows, "5").start();
        List<String> actions = actionsAfter(1500);
        // The error must be the last action, so no later broadcast follows it.
        assertEquals("FILE_SEND_ERROR", actions.get(actions.size() - 1));
        assertFalse(actions.contains("FILE_SEND_END"));
    }

    private File file() throws Exception {
        File file = new File(ext, "src/notes.txt");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[700]);
        }
        return file;
    }

    private List<String> actionsAfter(long millis) throws InterruptedException {
        Thread.sleep(millis);
        // Broadcasts posted from the worker threads are delivered only when the main looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getBroadcastIntents().stream().map(Intent::getAction).collect(Collectors.toList());
    }
}
