/*
 * Sets up the whole app at startup. It stores the application context and instance in static
 * fields and starts the Mobile Ads SDK. A background task copies the "ws" assets into the server's
 * root directory, registers the file, asset and default route handlers, and whitelists the error
 * pages. The main thread, its id and its Looper are recorded in static fields. On first run a
 * random device name is saved.
 */
package sia.filetransfer.sharefile.base;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.IOException;

import sia.filetransfer.pcserver.ServerConfig;
import sia.filetransfer.pcserver.server.StringWhitelist;
import sia.filetransfer.pcserver.util.AssetCopier;
import sia.filetransfer.sharefile.utils.Logger;
import sia.filetransfer.sharefile.utils.PreferenceUtils;
import sia.filetransfer.sharefile.utils.StringUtils;
import web.server.http.route.RouteRegistry;
import web.server.http.route.handler.AssetRequestHandler;
import web.server.http.route.handler.DefaultRequestHandler;
import web.server.http.route.handler.FileRequestHandler;

public class BaseApplication extends MultiDexApplication {

    private static BaseApplication instance;

    private static Handler mainHandler;
    public Activity currentActivity = null;

    /**
     * Returns null until onCreate has run.
     */
    public static Context getAppContext() {
        return appContext;
    }

    private static Context appContext;
    private static long mainThreadId;
    private static Thread mainThread;
    private static Looper mainLooper;

    @Override
    public void onCreate() {

        appContext = getApplicationContext();
        instance = this;


// Initialize the Google Mobile Ads SDK.


        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {
            }
        });


        // The copy and route registration run off the main thread, and onCreate does not wait for
        // them, so the routes may not be ready as soon as startup ends.
        AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {

                // A failed copy is only printed; the handlers and whitelist are still registered.
                try {
                    new AssetCopier(BaseApplication.this).copy("ws", ServerConfig.ServerSettings.rootDir, true);

                } catch (IOException e) {
                    e.printStackTrace();
                }

                RouteRegistry.register(new FileRequestHandler(BaseApplication.this));

                RouteRegistry.register(new AssetRequestHandler(BaseApplication.this));
                RouteRegistry.register(new DefaultRequestHandler());
                // Error pages that the server's string whitelist must let through.
                StringWhitelist.add("403.html", "404.html", "503.html");
                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                Log.d("TAg", "WsActivity: from handler...");

            }
        };
        asyncTask.execute();


        mainThread = Thread.currentThread();
        mainThreadId = android.os.Process.myTid();
        mainLooper = getMainLooper();
        // The no-argument Handler binds to the current thread's Looper, which here is the main
        // one.
        mainHandler = new Handler();


        // An empty stored name means none has been set yet, for example "SIA_" plus three random
        // alphanumerics such as "SIA_x7Q". Once saved, later launches keep it.
        if (PreferenceUtils.getRandomName(this).equals("")) {
            PreferenceUtils.setRandomName(this,"SIA_"+ StringUtils.randomAlphanumeric(3));
            Logger.verbose("TAG","Preference Name=>"+ PreferenceUtils.getRandomName(this));
        }


        super.onCreate();
    }
}
