/*
 * Drives a full cold start in Robolectric and reports what the main screen shows. The test grants
 * everything up front, runs the splash until it starts its successor, then builds that successor
 * from the captured intent. Only after that does it read the title, tab labels and visible row
 * texts and draw the window. Each step relies on the previous one, so reordering breaks the chain.
 */
package sia.filetransfer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.share.transfer.receive.sender.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start under Robolectric, the Android host here: the application class, then the
 * manifest's launcher activity with its permissions and write-settings granted, through the splash
 * to the main screen, which is printed and saved as target/main-screen.png.
 * Run: mvn -B -ntp test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // GET_PERMISSIONS is needed for requestedPermissions to be filled in.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        // Granting before any activity exists lets PermissionHelper's check pass at once and call
        // back instead of raising a system dialog.
        shadowOf(app).grantPermissions(info.requestedPermissions);
        // Write-settings is an app op, not a runtime permission, so grantPermissions alone leaves
        // it denied.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class comes from the manifest's launch intent rather than a fixed name.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        // The main looper is paused under Robolectric. Advancing its clock five seconds runs the
        // splash's delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // This is null if the splash started nothing within the five seconds, and then the next
        // line throws.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Class<? extends Activity> mainClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // visible() attaches the window so views are laid out with a real size. Without it the
        // decor view would be 0x0 and createBitmap would throw.
        AppCompatActivity main = (AppCompatActivity) Robolectric.buildActivity(mainClass, next).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // getSupportActionBar needs the AppCompatActivity cast above.
        System.out.println("Screen: " + main.getSupportActionBar().getTitle());
        TabLayout tabs = main.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab " + i + ": " + tabs.getTabAt(i).getText());
        }
        RecyclerView drawer = main.findViewById(R.id.drawer_list);
        printRows("Drawer", drawer);
        printRows("First tab", (RecyclerView) main.findViewById(R.id.list_app));

        View root = main.getWindow().getDecorView();
        // Width and height come from the laid-out decor view; a zero dimension throws here.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        // Creates target/ so the stream below can open the file.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void printRows(String label, RecyclerView list) {
        // A missing list or one with no adapter prints "(empty)" instead of failing.
        if (list == null || list.getAdapter() == null) {
            System.out.println(label + ": (empty)");
            return;
        }
        // getChildCount counts only the rows laid out on screen, not every adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            collectText(list.getChildAt(i), row);
            System.out.println(label + " " + i + ": " + row.toString().trim());
        }
    }

    private static void collectText(View view, StringBuilder out) {
        // Only visible TextViews contribute text, including subclasses such as buttons. Groups are
        // walked depth-first, so texts join in layout order.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(((TextView) view).getText()).append(' ');
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), out);
            }
        }
    }
}
