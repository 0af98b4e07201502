/*
 * A single Robolectric test copies a real PNG into DCIM and opens the picture viewer on it through
 * the "PicturePath" extra. Glide decodes the image on a background thread. The test therefore
 * polls, advancing the main looper, until the image view holds a bitmap. It then checks that the
 * bitmap was scaled to the view's width and that the action bar title is set.
 */
package sia.filetransfer.sharefile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import com.share.transfer.receive.sender.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/** J13: the picture viewer shows the file it is given. */
@RunWith(RobolectricTestRunner.class)
public class PictureActivityTest {

    @Test
    public void showsThePictureAtPicturePath() throws Exception {
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/shot.png");
        picture.getParentFile().mkdirs();
        // Any real PNG: the project's 48 x 48 picture icon.
        Files.copy(Paths.get("src/main/res/drawable/ic_picture.png"), picture.toPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureActivity.class).putExtra("PicturePath", picture.getAbsolutePath());
        // visible() attaches the window so the image view has a real size for Glide to fit to.
        PictureActivity viewer = Robolectric.buildActivity(PictureActivity.class, intent).setup().visible().get();
        ImageView image = viewer.findViewById(R.id.iv_picture_watch);

        // This gives up to 100 rounds: a 50 ms real sleep lets the background decode run and 20 ms
        // of looper time delivers its result, about five seconds in all.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Glide fits the square picture to the view.
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        // Because the picture is square, fitting it to the view's width makes its height equal
        // that width.
        assertEquals(image.getWidth(), ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());
        assertEquals("View Image", viewer.getSupportActionBar().getTitle());
    }
}
