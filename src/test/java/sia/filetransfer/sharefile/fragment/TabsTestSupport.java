package sia.filetransfer.sharefile.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.share.transfer.receive.sender.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import sia.filetransfer.sharefile.MainActivity;
import sia.filetransfer.sharefile.model.SelectedApp;

/** Starts the main screen as the user meets it and drives its tabs; shared by the tab tests. */
class TabsTestSupport {

    /** The real main screen; only records what the tabs hand to it before it acts on it. */
    public static class RecordingMain extends MainActivity {
        final ArrayList<ArrayList<SelectedApp>> sent = new ArrayList<>();
        /** A second storage volume (an SD card), which Robolectric's context never reports. */
        static File sdCard;

        @Override
        public File[] getExternalFilesDirs(String type) {
            if (sdCard == null) {
                return super.getExternalFilesDirs(type);
            }
            String files = "Android/data/" + getPackageName() + "/files";
            return new File[] {new File(Environment.getExternalStorageDirectory(), files), new File(sdCard, files)};
        }

        @Override
        public void onFileList(ArrayList<SelectedApp> fileList) {
            sent.add(new ArrayList<>(fileList));
            super.onFileList(fileList);
        }
    }

    final Application app = RuntimeEnvironment.getApplication();
    final File storage = Environment.getExternalStorageDirectory();
    ActivityController<RecordingMain> controller;
    RecordingMain main;

    /**
     * Grants the app's permissions, gives it a media store and forgets the tabs an earlier test
     * left in static fields (a fresh process starts without them).
     */
    TabsTestSupport() throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        FakeMediaStore.install();
        FragmentFactory.fragmentCache.clear();
        RecordingMain.sdCard = null;
        ExFilePickerFragment.fileAdapter = null;
        ExFilePickerFragment.pathItems.clear();
        ExFilePickerFragment.internalStorage = false;
    }

    RecordingMain start() {
        controller = Robolectric.buildActivity(RecordingMain.class).setup().visible();
        main = controller.get();
        idle();
        return main;
    }

    void finish() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Runs the main thread's due work and a frame, so lists lay out their rows. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The tabs load on their own threads and post the result to the main thread. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    void showTab(int index) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(index).select();
        idle();
    }

    File file(String path, int length, long modified) throws IOException {
        File file = new File(storage, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[length]);
        }
        file.setLastModified(modified);
        return file;
    }

    static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            throw new AssertionError("no row laid out at " + position);
        }
        return holder.itemView;
    }

    static String text(View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }
}
