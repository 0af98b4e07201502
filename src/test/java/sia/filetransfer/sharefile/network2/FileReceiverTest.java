/*
 * Sends files with FileSender to a FileReceiver over loopback and checks the header fields the
 * receiver reads and where it saves them under the Sender folder on external storage. Each
 * transfer gets its own server socket on a free port. The sender runs on its own thread and
 * connects, while the receiver runs to the end on the test thread, so the file is complete when
 * receive() returns. With version 3 a given folder path is kept; with version 2, or without a
 * folder, the file goes under a folder named after its type.
 */
package sia.filetransfer.sharefile.network2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;

/**
 * One file from FileSender to FileReceiver over loopback: the header, and where the file is saved
 * below Sender.
 */
@RunWith(RobolectricTestRunner.class)
public class FileReceiverTest {
    private final File ext = Environment.getExternalStorageDirectory();
    private final File save = new File(ext, "Sender");

    @Test
    public void headerIsJsonFromVersion3AndMd5ColonNameBelow() throws Exception {
        File part = write("part.bin", 1500);
        // Version 3 with folder Docs/sub and chunk first: the receiver marks a folder transfer on
        // its first chunk, not yet the last, and saves under Sender/Docs/sub.
        FileReceiver json = receive(part, "Docs/sub", "first", "3");
        assertEquals("7", json.fileIndex);
        assertEquals("part.bin", json.getFileName());
        assertEquals("md5-x", json.getMd5());
        assertTrue(json.isFolderTransfer() && json.isFirstChunk() && !json.isLastChunk());
        assertEquals(1500, json.getFileSize());
        assertSameBytes(part, new File(save, "Docs/sub/part.bin"));

        File clip = write("old.mp4", 900);
        // With version 2 the folder Docs is ignored, so the file is not a folder transfer and
        // lands in video by its type.
        FileReceiver old = receive(clip, "Docs", "first", "2");
        assertEquals("old.mp4", old.getFileName());
        assertEquals("md5-x", old.getMd5());
        assertFalse(old.isFolderTransfer());
        assertSameBytes(clip, new File(save, "video/old.mp4"));
    }

    @Test
    public void aNameInUseGetsANumber() throws Exception {
        File clip = write("clip.mp4", 800);
        receive(clip, null, null, "5");
        // The second copy finds clip.mp4 taken and is saved as clip(2).mp4, with the number placed
        // before the extension.
        assertEquals(new File(save, "video/clip(2).mp4").getPath(), receive(clip, null, null, "5").savedPath);
        assertSameBytes(clip, new File(save, "video/clip(2).mp4"));
    }

    @Test
    public void filesWithoutFolderAreSortedByMimeType() throws Exception {
        // A type with no folder of its own, as pdf here, goes to other, and apk goes to app.
        String[][] cases = {{"a.jpg", "image"}, {"b.mp3", "audio"}, {"c.mp4", "video"}, {"d.apk", "app"}, {"e.pdf", "other"}};
        for (String[] c : cases) {
            receive(write(c[0], 300), null, null, "5");
            assertTrue(c[0], new File(save, c[1] + "/" + c[0]).exists());
        }
    }

    @Test
    public void aReceiverThatHangsUpBeforeItsNameEndsTheSendUnfinished() throws Exception {
        File part = write("part.bin", 1500);
        // This server accepts and closes at once, so the sender's connection ends before any
        // reply; run() on the test thread still returns, marked done with progress 0.
        try (ServerSocket server = new ServerSocket(0)) {
            new Thread(() -> {
                try {
                    server.accept().close();
                } catch (IOException ignored) {
                }
            }).start();
            FileSender sender = new FileSender("127.0.0.1", server.getLocalPort(), part, 0, 7, "md5-x", null,
                    part.length(), null, "5");
            sender.run();
            assertTrue(sender.isDone());
            assertEquals(0.0, sender.getProgress(), 0.0);
        }
    }

    /** Sends the file as chunk 7 with md5 "md5-x" and returns the receiver once the file is in. */
    private FileReceiver receive(File file, String folderPath, String chunk, String version) throws Exception {
        // The free port from ServerSocket(0) is given to the sender before accept(), so the sender
        // may connect at any time after that; accept() blocks until it does.
        try (ServerSocket server = new ServerSocket(0)) {
            FileSender sender = new FileSender("127.0.0.1", server.getLocalPort(), file, 0, 7, "md5-x", folderPath,
                    file.length(), chunk, version);
            sender.startThread();
            FileReceiver receiver = new FileReceiver(server.accept(), save.getPath(), "host");
            receiver.run();
            return receiver;
        }
    }

    private File write(String name, int size) throws IOException {
        File file = new File(ext, "src/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < size; i++) {
                // Each byte is i * 31 plus the name length, kept to its low eight bits by
                // write(int), so files of different names or sizes differ in content; part.bin
                // starts 8, 39, 70.
                out.write(i * 31 + name.length());
            }
        }
        return file;
    }

    private static void assertSameBytes(File source, File received) throws IOException {
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(received.toPath()));
    }
}
