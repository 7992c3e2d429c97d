/*
 * Sets up, in the constructor, everything a test needs before any screen opens: the stub server,
 * cleared statics, a session manager whose sessions forward controller commands, the manifest's
 * content providers and one bound MusicService. Tests then open screens with start and drive the
 * app with runUntil or run; each pass of those calls step, which advances the main looper, hands
 * queued service and activity starts to the app and destroys activities that finished. The
 * activities list is shared by start, top, step and close, so top finds activities opened by a
 * test and by the app alike. close ends a Host by destroying what is still alive and then the
 * service, and ignores any later call.
 */
package com.music.radio.tamil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ParceledListSlice;
import android.content.pm.ProviderInfo;
import android.media.MediaMetadata;
import android.media.session.ISession;
import android.media.session.ISessionCallback;
import android.media.session.ISessionController;
import android.media.session.ISessionControllerCallback;
import android.media.session.ISessionManager;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.ParcelableListBinder;
import android.os.Bundle;
import android.os.Looper;

import androidx.media.MediaBrowserServiceCompat;

import com.music.radio.tamil.service.MusicService;
import com.music.radio.tamil.service.contentcatalogs.MusicLibrary;
import com.music.radio.tamil.utils.Constants;
import com.music.radio.tamil.utils.PrefStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Does the Android host's part for the app under Robolectric, and no more: the stub server of
 * stubs/ for the catalogue, feeds and streams, MusicService bound for media browsers, the
 * manifest's content providers created, the activities and service commands that the app starts
 * delivered, and the main looper run.
 */
public class Host {
    /**
     * Port the constructor serves on; a later serve call with another port replaces the same
     * system property, so the app follows the last one.
     */
    public static final int PORT = 8765;

    /**
     * Robolectric's application for the current test, which is fresh for each test while statics
     * are not.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * The only MusicService instance: bound media browsers and start commands delivered by step
     * all reach this object.
     */
    public final MusicService service;
    /**
     * Kept so that close can run the service's destroy.
     */
    private final ServiceController<MusicService> serviceController;
    /**
     * Every activity opened through start, oldest first; top searches it from the end, and step
     * and close drive entries to destroyed.
     */
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /**
     * Makes close idempotent, since a test may close the Host itself before its tearDown closes it
     * again.
     */
    private boolean closed;

    /**
     * Statics are cleared and the session manager replaced before any provider or the service is
     * created, so a session the service creates in onCreate goes through the replaced manager and
     * the service reads an emptied catalogue.
     */
    public Host() throws Exception {
        serve(PORT, "stubs/www");
        resetStatics();
        installSessionService();
        // The platform creates the manifest's content providers when the process starts.
        for (ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            // A provider class absent from the test classpath makes Class.forName throw, and the
            // constructor fails.
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }
        // create runs only onCreate; start commands reach the service later, through step.
        serviceController = Robolectric.buildService(MusicService.class).create();
        service = serviceController.get();
        // Any bindService for MusicService, such as a MediaBrowserCompat connecting, gets the
        // binder that onBind returned for the browser-service action, so browsers talk to this
        // same instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
    }

    /**
     * Points the app's one server setting at a stub server on that port serving that folder,
     * starting it if nothing answers there yet.
     */
    public static synchronized void serve(int port, String root) throws Exception {
        // Set before the reachability check, so even when a server from an earlier Host already
        // answers, the app is pointed at this port.
        System.setProperty("tamilradio.server", "http://127.0.0.1:" + port);
        // A server already answering is reused whatever folder it serves, and root is then
        // ignored.
        if (answers(port)) {
            return;
        }
        // Runs the script with the port and folder as arguments; inheritIO sends its output to the
        // test's console.
        Process server = new ProcessBuilder("python3", "stubs/server.py", String.valueOf(port), root)
                .inheritIO().start();
        // The server is killed only when the JVM exits, so one server per port lasts across every
        // test in the run.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Polls up to 100 times with 100 ms sleeps, about 10 seconds; a server that never answers
        // still lets the method return without error.
        for (int i = 0; i < 100 && !answers(port); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean answers(int port) {
        // A successful TCP connect counts as answering; the try-with-resources closes the socket
        // at once.
        try (Socket ignored = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The app keeps its catalogue and screen state in statics, which outlive a test's application. */
    private static void resetStatics() throws Exception {
        // Each declared field of MusicLibrary holding a Map or Collection is emptied in place;
        // other values, null included, fail both instanceof checks and are left as they are.
        for (Field field : MusicLibrary.class.getDeclaredFields()) {
            field.setAccessible(true);
            Object value = field.get(null);
            if (value instanceof Map) {
                ((Map<?, ?>) value).clear();
            } else if (value instanceof Collection) {
                ((Collection<?>) value).clear();
            }
        }
        // PlayerTest asserts on noOfSelection, so each Host starts it from 0.
        Constants.currentScreen = Constants.CurrentScreen.NONE;
        Constants.playingScreen = Constants.PlayingScreen.NONE;
        Constants.noOfSelection = 0;
        // Nulls PrefStore's static instance field so an object built for an earlier test's
        // application is not kept.
        Field instance = PrefStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Robolectric's media session service drops what controllers send. Like system_server, this one
     * passes a controller's commands (play, pause, skip, custom actions...) to the session's
     * callback, answers getFlags and getQueue with the session's flags and queue and gives
     * controllers the session's metadata.
     */
    private void installSessionService() throws Exception {
        // The manager's private binder interface is swapped for a proxy that wraps the original.
        Field field = MediaSessionManager.class.getDeclaredField("mService");
        field.setAccessible(true);
        MediaSessionManager manager = app.getSystemService(MediaSessionManager.class);
        ISessionManager system = (ISessionManager) field.get(manager);
        // Every call except createSession goes straight to the original service.
        field.set(manager, proxy(ISessionManager.class, (m, a) -> {
            if (!m.getName().equals("createSession")) {
                return m.invoke(system, a);
            }
            // The real session is still created so that calls not intercepted keep Robolectric's
            // behaviour; a[1] is the session's callback, which receives the forwarded commands.
            ISession session = system.createSession((String) a[0], (ISessionCallback) a[1], (String) a[2], (Bundle) a[3], (int) a[4]);
            // Receives any controller call that matches no callback method.
            ISessionController fallback = session.getController();
            // One-element arrays serve as mutable cells the lambdas can write, since captured
            // locals must be effectively final; each created session gets its own set.
            int[] flags = {0};
            MediaMetadata[] metadata = {null};
            Object[] queue = {null};
            List<ISessionControllerCallback> callbacks = new ArrayList<>();
            // Controllers obtained from this session get this proxy instead of Robolectric's
            // controller.
            ISessionController controller = proxy(ISessionController.class, (m2, a2) -> {
                switch (m2.getName()) {
                    case "getFlags":
                        // Returns the value last passed to setFlags, widened to the long this
                        // method returns, or 0 before any setFlags.
                        return (long) flags[0];
                    case "getQueue":
                        // Null until the session has sent a queue through the binder below.
                        return queue[0];
                    case "registerCallback":
                        // a2[1] is the callback; the new controller is given the current metadata
                        // at once so its getMetadata already answers.
                        callbacks.add((ISessionControllerCallback) a2[1]);
                        showMetadata(callbacks.get(callbacks.size() - 1), metadata[0]);
                        return null;
                    case "unregisterCallback":
                        callbacks.remove(a2[0]);
                        return null;
                }
                // Maps a controller method to a callback name: sendCustomAction becomes
                // onCustomAction, play becomes onplay, and skipToQueueItem becomes onskipToTrack;
                // case is ignored when matching below.
                String name = "on" + m2.getName().replaceFirst("^send", "").replace("skipToQueueItem", "skipToTrack");
                for (Method on : ISessionCallback.class.getMethods()) {
                    // The callback method must take two more arguments than the controller method,
                    // because pid and uid are inserted after the first argument.
                    if (on.getName().equalsIgnoreCase(name) && on.getParameterCount() == a2.length + 2) {
                        Object[] args = new Object[a2.length + 2];
                        args[0] = a2[0];
                        args[1] = android.os.Process.myPid();
                        args[2] = android.os.Process.myUid();
                        // For play(pkg), args is {pkg, pid, uid}; for a two-argument call the
                        // second argument lands at index 3.
                        System.arraycopy(a2, 1, args, 3, a2.length - 1);
                        // Invokes the session's own callback, the one given to createSession, so
                        // the app's session sees the command as if sent by the system.
                        return on.invoke(a[1], args);
                    }
                }
                // Any other call goes to the real controller.
                return m2.invoke(fallback, a2);
            });
            // Only getController and getBinderForSetQueue are answered here; every other session
            // call, setFlags and setMetadata included, still reaches the real session after being
            // recorded.
            return proxy(ISession.class, (m2, a2) -> {
                switch (m2.getName()) {
                    case "getController":
                        return controller;
                    case "setFlags":
                        flags[0] = (int) a2[0];
                        break;
                    case "getBinderForSetQueue":
                        // The session sends its queue through this binder; each list delivered
                        // replaces queue[0], so getQueue returns the latest one.
                        return new ParcelableListBinder<>(MediaSession.QueueItem.class, items -> queue[0] = new ParceledListSlice<>(items));
                    case "setMetadata":
                        metadata[0] = (MediaMetadata) a2[0];
                        // Iterating over a copy lets a callback register or unregister while it is
                        // being notified without a ConcurrentModificationException.
                        for (ISessionControllerCallback callback : new ArrayList<>(callbacks)) {
                            // The shadow is updated before onMetadataChanged, so a handler calling
                            // getMetadata already reads the new value.
                            showMetadata(callback, metadata[0]);
                            callback.onMetadataChanged(metadata[0]);
                        }
                        break;
                }
                return m2.invoke(session, a2);
            });
        }));
    }

    /** Robolectric's MediaController answers getMetadata itself. */
    private static void showMetadata(ISessionControllerCallback callback, MediaMetadata metadata) {
        // The callback holds its MediaController through a WeakReference in a field named
        // mController; a collected controller yields null and is skipped.
        MediaController controller = ReflectionHelpers.<WeakReference<MediaController>>getField(callback, "mController").get();
        if (controller != null) {
            shadowOf(controller).setMetadata(metadata);
        }
    }

    /**
     * An InvocationHandler without the proxy argument, allowed to throw any Exception.
     */
    private interface Call {
        Object call(Method method, Object[] args) throws Exception;
    }

    /**
     * Wraps call in a dynamic proxy of one interface; a null argument array for no-argument
     * methods becomes an empty array so handlers can read its length, and an
     * InvocationTargetException from a reflective pass-through is unwrapped so callers see the
     * exception the target threw.
     */
    private static <T> T proxy(Class<T> type, Call call) {
        return type.cast(java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            try {
                return call.call(m, a == null ? new Object[0] : a);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }));
    }

    /**
     * setup takes the activity through create, start and resume before returning; the controller
     * is recorded so top, step and close can find it, and the unchecked cast means a wrong T fails
     * only where the caller uses the result.
     */
    public <T extends Activity> T start(Intent intent) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass(intent), intent).setup();
        activities.add(controller);
        return (T) controller.get();
    }

    public <T extends Activity> T start(Class<T> activity) {
        return start(new Intent(app, activity));
    }

    /**
     * The intent must name a component; a null component throws NullPointerException here, which
     * step avoids by checking it first.
     */
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The newest live activity of that class, or null. */
    public <T extends Activity> T top(Class<T> activity) {
        // Searching from the end returns the most recently started match.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity candidate = activities.get(i).get();
            // Activities already destroyed are skipped, so after a screen finishes this can return
            // an older one of the same class or null.
            if (activity.isInstance(candidate) && !candidate.isDestroyed()) {
                return activity.cast(candidate);
            }
        }
        return null;
    }

    /** Runs the app (main looper, started activities and service commands) until done or timeout. */
    public boolean runUntil(BooleanSupplier done, long timeoutMillis) throws InterruptedException {
        // The deadline is wall-clock, and done is checked only after a step, so at least one step
        // runs even with a zero timeout.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            step();
            if (done.getAsBoolean()) {
                return true;
            }
            // done is tested before the deadline, so a condition met on the last pass still
            // returns true.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // The real sleep lets work on other threads, such as requests to the stub server,
            // advance between looper steps.
            Thread.sleep(20);
        }
    }

    /**
     * Its result is always false and is dropped; this only keeps the app running for that time.
     */
    public void run(long millis) throws InterruptedException {
        runUntil(() -> false, millis);
    }

    private void step() {
        // Advances the main looper's clock by 100 ms, running every task due in that span, so
        // simulated time moves faster than the 20 ms sleep between passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ShadowApplication shadowApp = shadowOf(app);
        Intent intent;
        // Started services are drained before started activities; only intents for MusicService
        // are delivered, each with no flags and start id 1, and other service intents are consumed
        // and dropped.
        while ((intent = shadowApp.getNextStartedService()) != null) {
            if (intent.getComponent() != null && MusicService.class.getName().equals(intent.getComponent().getClassName())) {
                service.onStartCommand(intent, 0, 1);
            }
        }
        while ((intent = shadowApp.getNextStartedActivity()) != null) {
            // Intents with no component, or naming an abstract class that cannot be built, are
            // consumed and dropped.
            if (intent.getComponent() != null && !Modifier.isAbstract(activityClass(intent).getModifiers())) {
                start(intent);
            }
        }
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            Activity activity = controller.get();
            // An activity that called finish is taken through pause, stop and destroy as the
            // system would, and isDestroyed keeps this from running twice.
            if (activity.isFinishing() && !activity.isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    public void close() {
        // PlayerTest closes the Host itself and its tearDown closes it again; this makes the
        // second call a no-op.
        if (closed) {
            return;
        }
        closed = true;
        // Any activity not yet destroyed is torn down before the service, in start order.
        for (ActivityController<? extends Activity> controller : activities) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        // The process would end with the test; the service's destroy releases the player, so its
        // threads don't outlive it.
        serviceController.destroy();
    }
}
