/*
 * Serves POST requests that uninstall an app, delete a file or directory tree under the root
 * directory, and optionally remove matching MediaStore rows. The pkname parameter wins over fname.
 * Deletion first checks that the decoded path stays inside rootDir, then deletes depth-first,
 * skipping anything under the app's own directory. A non-POST request gets 403, a disabled switch
 * gets 503 and a missing fname gets 400. A delete attempt always answers 200, with a body of "1"
 * if the target still exists and "0" if it is gone.
 */
package sia.filetransfer.pcserver.handler;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Map;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

import sia.filetransfer.pcserver.ServerConfig;
import sia.filetransfer.pcserver.ServerConfig.ServerSettings;
import sia.filetransfer.pcserver.http.RequestUtils;
import sia.filetransfer.pcserver.server.source.FileSource;

public final class DeleteHandler implements HttpRequestHandler {

    private FileSource source;
    private String rootDir;
    Context context;

    public DeleteHandler(final String rootDir, Context context) {
        this.source = FileSource.FileSourceType.DEFAULT;
        this.rootDir = rootDir;
        this.context = context;
    }

    /**
     * Children are removed before their parent because File.delete fails on a non-empty directory.
     * listFiles returns null on an I/O error, and that case is skipped. Return values of delete
     * are ignored, so a directory that still holds a protected child simply stays.
     */
    private void deleteRecursive(final File f) {
        if (f.isDirectory()) {
            final File[] files = f.listFiles();
            if (files != null) {
                for (final File child : files) {
                    this.deleteRecursive(child);
                }
            }
            if (!isInRoot(f)) {
                f.delete();
            }
        } else if (!isInRoot(f)) {
            f.delete();
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison, so rootDir/../x is
     * rejected. The trailing separator keeps a sibling such as /root2 from matching the base
     * /root.
     */
    private static boolean isWithinDir(final File baseDir, final File file) throws IOException {
        final String basePath = baseDir.getCanonicalPath();
        final String filePath = file.getCanonicalPath();
        final String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }

    // files inside the app's own directory are never deleted
    private static boolean isInRoot(final File file) {
        // A directory gets a trailing "/" so that the app directory itself matches too. For
        // example, /sdcard/.ws becomes /sdcard/.ws/, which contains "/.ws/".
        final String path = file.isDirectory() ? (file.getAbsolutePath() + "/") : file.getAbsolutePath();
        return path.indexOf(ServerConfig.appDirName) != -1;
    }

    @Override
    public final void handle(HttpRequest request, HttpResponse response,
                          HttpContext httpContext) throws IOException {
        Log.d("TAG", "HttpDelHandler : Deleting....");
        if (!ServerSettings.allowDelete) {
            Log.d("TAG", "HttpDelHandler : ALLOW_DELETE is false");
            response.setStatusCode(503);
        } else if (RequestUtils.isPost(request)) {
            // Parameters come from the POST body and arrive as raw Strings. The musicid lookup
            // below discards its result.
            Map reqParams = RequestUtils.parsePostParams(request);
            final String fname = (String) reqParams.get("fname");
            final String itemId = (String) reqParams.get("itemid");
            final String packageName = (String) reqParams.get("pkname");
            reqParams.get("musicid");
            Log.d("TAG", "HttpDelHandler : PARAM=" + reqParams.toString());
            Log.d("TAG", "HttpDelHandler : Param DeleteFname==" + fname);
            Log.d("TAG", "HttpDelHandler : Param Delete ImagID=" + itemId);
            if (packageName != null) {

                // ACTION_DELETE with a package: URI opens the system uninstall screen. The user
                // confirms there, so "0" is sent before any uninstall happens.
                Intent intentDelete = new Intent(
                        Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
                // NEW_TASK is required because the context here is not an Activity.
                intentDelete.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentDelete);
                response.setStatusCode(200);
                final StringEntity body = new StringEntity("0", "UTF-8");
                response.setEntity(body);
                return;

            }


            if (fname != null) {


                // The path of this fixed URL is "/", so the rootDir branch below is the one taken.
                final String path = new URL(URLDecoder.decode("http://000.000.0.00:7766/", "UTF-8")).getPath();
                // fname is URL-decoded once, so for example "%2Fa%20b" becomes "/a b".
                final String decodedFileName = URLDecoder.decode(fname, "UTF-8");
                Log.d("TAG", "HttpDelHandler : Delete Fname===" + decodedFileName);
                File file = null;
                if (path.equals("/")) {
                    // File(parent, child) joins even an absolute child under parent, so "/a b"
                    // resolves to rootDir + "/a b".
                    file = new File(this.rootDir, decodedFileName);
                    Log.d("TAG", "HttpDelHandler : If HttpDelete_File=" + file);
                    // File(rootDir, "") stands for rootDir itself, which serves as the base for
                    // the containment check.
                    if (!isWithinDir(new File(this.rootDir, ""), file)) {
                        response.setStatusCode(403);
                        return;
                    }
                } else {
                    if (!path.startsWith(this.rootDir)) {
                        response.setStatusCode(403);
                        return;
                    }
                    Log.d("TAG", "HttpDelHandler : else DeleteFile=" + decodedFileName);
                    file = new File("", decodedFileName);
                }
                // Any exception thrown during deletion is only printed, and the response still
                // reports whether the file remains.
                try {
                    this.deleteRecursive(file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (itemId != null) {
                    Log.d("TAG", "HttpDelHandler : delSysMedia");

                    // The same itemid is tried as an image, audio and video row, along with image
                    // and video thumbnail rows. Tables with no matching row delete nothing.
                    ContentResolver imageResolver = context.getContentResolver();
                    int delImage = imageResolver.delete(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Images.Media._ID + "=?",
                            new String[]{itemId});
                    Log.d("TAG", "HttpDelHandler : imgDelete=" + delImage);
                    imageResolver.delete(
                            MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                            MediaStore.Images.Thumbnails.IMAGE_ID + "=?", new String[]{itemId});
                    ContentResolver audioResolver = context.getContentResolver();
                    int delAudio = audioResolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Audio.Media._ID + "=?",
                            new String[]{itemId});
                    Log.d("TAG", "HttpDelHandler : audioDelete=" + delAudio);
                    ContentResolver videoResolver = context.getContentResolver();
                    int delVideo = videoResolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Video.Media._ID + "=?",
                            new String[]{itemId});
                    Log.d("TAG", "HttpDelHandler :  VideoDelete=" + delVideo);
                    videoResolver.delete(
                            MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                            MediaStore.Video.Thumbnails.VIDEO_ID + "=?", new String[]{itemId});

                }
                response.setStatusCode(200);

                StringEntity body;
                // A body of "1" means the target still exists after the attempt, and "0" means it
                // is gone.
                if (file.exists()) {
                    body = new StringEntity("1", "UTF-8");
                } else {
                    body = new StringEntity("0", "UTF-8");
                }
                response.setEntity(body);
                return;
            } else {
                // This status is reached when neither pkname nor fname was sent.
                response.setStatusCode(400);


            }

        } else {
            Log.d("TAG", "HttpDelHandler : delete not PostMethod");
            response.setStatusCode(403);

        }
    }

}
