/*
 * Drives SplashActivity under Robolectric in three permission setups and checks where the start
 * leads. Each test sets the runtime grants and the WRITE_SETTINGS app-op mode on the shadow
 * application before building the activity. It then advances the main looper by five seconds so
 * posted animation steps and delayed starts run. The granted case expects the fourth image shown,
 * MainActivity started, the splash finishing, a generated name and an index.html under the server
 * root. The two refused cases expect a request and no MainActivity.
 */
package sia.filetransfer.sharefile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;

import com.share.transfer.receive.sender.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import sia.filetransfer.pcserver.ServerConfig;
import sia.filetransfer.sharefile.MainActivity;
import sia.filetransfer.sharefile.utils.PreferenceUtils;

/** J1: the app's start, from the application class through the splash to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private Application app;
    /**
     * Built only to read its permissions field, so the tests grant exactly the list the activity
     * asks for; it is never started.
     */
    private final SplashActivity probe = new SplashActivity();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void grantedStartFadesInFourImagesThenOpensMainActivity() throws Exception {
        // Both grants must be in place before setup(), because setup runs create through resume at
        // once.
        shadowOf(app).grantPermissions(probe.permissions);
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Five seconds of looper time lets every posted fade step and the delayed start of the
        // next screen run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertEquals(View.VISIBLE, splash.findViewById(R.id.ivImg4).getVisibility());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Accepts only "SIA_" followed by exactly three letters or digits, for example "SIA_a7Z".
        assertTrue(PreferenceUtils.getRandomName(app).matches("SIA_[A-Za-z0-9]{3}"));
        // The page is written off the main thread, so the test polls up to 50 times at 100 ms,
        // about five seconds, before the final check.
        for (int i = 0; i < 50 && !new File(ServerConfig.ServerSettings.rootDir, "index.html").exists(); i++) {
            Thread.sleep(100);
        }
        assertTrue(new File(ServerConfig.ServerSettings.rootDir, "index.html").exists());
    }

    @Test
    public void withoutWriteSettingsItAsksForThemAndStays() {
        shadowOf(app).grantPermissions(probe.permissions);
        // MODE_ERRORED makes the write-settings check fail while the runtime grants stay in place,
        // isolating that branch.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
        assertNoMainActivityStarted(splash);
        // The first image still being invisible shows that no fade-in began.
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.ivImg1).getVisibility());
    }

    @Test
    public void withoutPermissionsItRequestsThemAndDoesNotAnimate() {
        // No runtime grant is made here, so only the permission request path can run.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertTrue(shadowOf(splash).getLastRequestedPermission().requestedPermissions.length > 0);
        assertNoMainActivityStarted(splash);
    }

    /**
     * Drains every queued started intent and fails if any targets MainActivity; intents without a
     * component, such as action-only ones, pass.
     */
    private static void assertNoMainActivityStarted(SplashActivity splash) {
        for (Intent started; (started = shadowOf(splash).getNextStartedActivity()) != null; ) {
            assertTrue(started.getComponent() == null || !MainActivity.class.getName().equals(started.getComponent().getClassName()));
        }
    }
}
