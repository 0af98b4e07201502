/*
 * Creates a shared folder, a file beside it and a file in the external .ws folder. It then posts
 * doubly-encoded fname values to DeleteHandler and checks both the answer and that those files
 * still exist.
 */
package sia.filetransfer.pcserver.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URLEncoder;

/** /dodelete never deletes outside its root directory or inside the app's own .ws directory. */
@RunWith(RobolectricTestRunner.class)
public class DeleteHandlerTest {

    @Test
    public void refusesPathsOutsideTheRootAndKeepsTheWsDirectory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File ext = Environment.getExternalStorageDirectory();
        File root = new File(ext, "shared");
        root.mkdirs();
        File outside = new File(ext, "outside.txt");
        outside.createNewFile();
        File own = new File(ext, ".ws/root/index.html");
        own.getParentFile().mkdirs();
        own.createNewFile();

        // "../outside.txt" climbs out of the root, so the answer is 403 and the file stays.
        assertEquals("403", MediaListHandlerTest.post(new DeleteHandler(root.getPath(), app), "fname=" + twice("../outside.txt")));
        assertTrue(outside.exists());
        assertEquals("1", MediaListHandlerTest.post(new DeleteHandler("/", app), "fname=" + twice(own.getPath())));
        assertEquals("1", MediaListHandlerTest.post(new DeleteHandler("/", app), "fname=" + twice(own.getParent())));
        assertTrue(own.exists());
    }

    // the page encodes fname twice: the server decodes it twice
    private static String twice(String path) throws Exception {
        // "/" becomes "%2F" after one pass and "%252F" after the second.
        return URLEncoder.encode(URLEncoder.encode(path, "UTF-8"), "UTF-8");
    }
}
