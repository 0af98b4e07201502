/*
 * Fills a fake MediaStore with 45 images and 45 videos and installs 30 packages. It rewinds with
 * InitialLoadHandler, then posts to one MediaListHandler per list until the body is "0", recording
 * each page's JSON array size. A second rewind checks that image paging restarts. post is shared
 * with DeleteHandlerTest.
 */
package sia.filetransfer.pcserver.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.gson.Gson;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import sia.filetransfer.sharefile.fragment.FakeMediaStore;
import sia.filetransfer.pcserver.media.AppUtils;

/** /doload pages: 20 images, 25 apps, 20 movies a page, then "0"; /doinitialload rewinds them. */
@RunWith(RobolectricTestRunner.class)
public class MediaListHandlerTest {

    @Test
    public void pagesEachListFromTheStartAfterInitialLoad() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Installed before the inserts, so the rows land in the fake store.
        FakeMediaStore.install();
        for (int i = 0; i < 45; i++) {
            insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "img" + i);
            insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "mov" + i);
        }
        for (int i = 0; i < 30; i++) {
            PackageInfo pkg = new PackageInfo();
            pkg.packageName = "com.example.app" + i;
            pkg.applicationInfo = new ApplicationInfo();
            pkg.applicationInfo.packageName = pkg.packageName;
            shadowOf(app.getPackageManager()).installPackage(pkg);
        }
        // The package manager can list more than the 30 added packages. The expected app pages
        // therefore use the counted total, and the range keeps it to at most two pages.
        int apps = AppUtils.getAppList(app).size();
        assertTrue(apps >= 30 && apps <= 50);

        HttpRequestHandler doload = new MediaListHandler("/", app);
        // The empty body rewinds all three lists before any page is asked for.
        post(new InitialLoadHandler("/", app), "");
        // 45 images at 20 a page give 20, 20, 5.
        assertEquals(List.of(20, 20, 5), pages(doload, "imageLnk"));
        // At 25 a page, e.g. 32 apps give 25 then 7. The bounds above rule out a third page.
        assertEquals(List.of(25, apps - 25), pages(doload, "appLnk"));
        assertEquals(List.of(20, 20, 5), pages(doload, "movieLnk"));

        // A second rewind must restart images at the first page even though every list was read to
        // its end.
        post(new InitialLoadHandler("/", app), "");
        assertEquals(List.of(20, 20, 5), pages(doload, "imageLnk"));
    }

    private static void insert(Uri table, String title) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, title);
        // Each row gets a DATA path beside its title.
        values.put(MediaStore.MediaColumns.DATA, "/sdcard/" + title);
        RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
    }

    // the sizes of the pages up to the "0" answer
    private static List<Integer> pages(HttpRequestHandler handler, String list) throws Exception {
        List<Integer> sizes = new ArrayList<>();
        // Posts the same request until the handler answers "0"; each earlier answer is one page.
        for (String page; !(page = post(handler, "requestfor=" + list)).equals("0"); ) {
            // Parsed as a raw List because only its length is counted.
            sizes.add(new Gson().fromJson(page, List.class).size());
        }
        return sizes;
    }

    // the body of a 200, else the status
    static String post(HttpRequestHandler handler, String body) throws Exception {
        BasicHttpEntityEnclosingRequest request = new BasicHttpEntityEnclosingRequest("POST", "/");
        request.setEntity(new StringEntity(body));
        // The response starts as 200, so a handler that never sets a status counts as success.
        HttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        // No HttpContext is passed.
        handler.handle(request, response, null);
        int status = response.getStatusLine().getStatusCode();
        // A non-200 answer becomes its status number, e.g. "403", which is what DeleteHandlerTest
        // compares against.
        return status == 200 ? EntityUtils.toString(response.getEntity()) : String.valueOf(status);
    }
}
