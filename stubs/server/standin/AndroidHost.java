// Stand-in for the parts of the Android host that Robolectric leaves out: it runs the stand-in
// server, creates the manifest's services when they are bound (as Android does on bindService),
// hands each intent passed to startService to its running service, mounts external storage as a
// device has it, gives the media player a duration (and a short preparation) for every data source, and draws frames at the
// display's pace as the clock moves (not all at once, which never ends for a looping animation).
package standin;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

public class AndroidHost {
    public static final int MEDIA_DURATION_MS = 180000;
    public static final int PREPARATION_MS = 100;
    private final Application app;
    private final Map<String, Service> services = new HashMap<>();
    private int startId;

    public AndroidHost(Application app) throws Exception {
        this.app = app;
        server("start");
        ShadowChoreographer.setPaused(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(MEDIA_DURATION_MS, PREPARATION_MS));
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
        ShadowApplication shadow = shadowOf(app);
        // Every manifest service is created and its onBind called here, when the host is built;
        // Android does both only on the first bindService or startService for it.
        for (ServiceInfo s : info.services) {
            Intent intent = new Intent().setComponent(new ComponentName(app, s.name));
            shadow.setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                    service(intent).onBind(intent));
        }
    }

    /** Calls the stand-in server's start or stop, on the one copy that the system class loader holds. */
    public static void server(String method) throws Exception {
        Class.forName("standin.StandInServer", true, ClassLoader.getSystemClassLoader()).getMethod(method).invoke(null);
    }

    /** The running service for the intent's component, created on first use. */
    @SuppressWarnings("unchecked")
    public Service service(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        if (!services.containsKey(name)) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
            services.put(name, Robolectric.buildService(type, intent).create().get());
        }
        return services.get(name);
    }

    /** Hands every intent given to startService since the last call to its service. */
    public void deliverStartedServices() throws Exception {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            // startId counts across all services here, while Android numbers start requests
            // separately for each service.
            if (intent.getComponent() != null) service(intent).onStartCommand(intent, 0, ++startId);
        }
    }

    /** Runs the main looper in step with real time until done holds, for at most timeoutMs. */
    public boolean runUntil(BooleanSupplier done, long timeoutMs) throws Exception {
        long last = System.currentTimeMillis();
        long end = last + timeoutMs;
        while (System.currentTimeMillis() < end) {
            long now = System.currentTimeMillis();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, now - last)));
            last = now;
            deliverStartedServices();
            if (done.getAsBoolean()) return true;
            Thread.sleep(10);
        }
        return false;
    }
}
