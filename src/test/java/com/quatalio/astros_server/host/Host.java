/*
 * Plays Android's host side for the app under Robolectric. reset prepares logging and device state
 * and clears the app's singletons. launch starts MainActivity. pump loops up to 50 rounds until a
 * round changes nothing: it idles the main looper, answers result prompts, starts the activities
 * and services recorded as started and destroys stopped services. It also hands TextureViews their
 * surfaces and tears down finishing activities. run and fromEngine interleave real time with pump,
 * and end destroys everything started. The static maps, shared by all these methods, hold the
 * running services and activities, the prompts already answered and the views already given a
 * surface.
 */
package com.quatalio.astros_server.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.graphics.SurfaceTexture;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.quatalio.airserver.AGAirServer;
import com.quatalio.astros_server.BOClientHelper;
import com.quatalio.astros_server.FragmentHelper;
import com.quatalio.astros_server.airplay.AirplayServer;
import com.quatalio.astros_server.beamOp.BOClient;
import com.quatalio.astros_server.beamOp.BOServer;
import com.quatalio.astros_server.chromecast.AGGoogleCastServer;
import com.quatalio.astros_server.miraair.BOActivity;
import com.quatalio.astros_server.miraair.SPActivity;
import com.quatalio.astros_server.miraair.service.BOClientService;
import com.quatalio.astros_server.miraair.service.BOServerService;
import com.quatalio.astros_server.miraair.service.ScreenService;
import com.quatalio.astros_server.util.Util;
import com.quatalio.cast.AGCastServer;
import com.quatalio.receiver.api.AirReceiverAPI_Impl;
import com.rp.mdm.manager.MDMManager;

import natives.MdmService;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.Security;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * The host's part of Android, on Robolectric: launches the app as the launcher does, answers the
 * capture and overlay prompts as a user tapping Allow (or Deny), creates and runs each activity and
 * service the app starts, and lists the views on screen. Used by the start and by the tests.
 */
public final class Host {
    /**
     * Read whenever a capture prompt is answered; reset sets it back to true, and a test sets it
     * to false to make the user deny.
     */
    public static boolean allowCapture = true;

    /**
     * Keyed by the component's class name (see key) and kept in insertion order, so end destroys
     * services in the order they were started.
     */
    private static final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    /**
     * Kept in start order; resumedActivity scans from the end so the latest resumed activity is
     * found first.
     */
    private static final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /**
     * An identity map keyed by the exact Intent object a prompt was asked with. When that same
     * object also comes out of getNextStartedActivity, pump removes the entry and does not launch
     * it as an activity.
     */
    private static final Map<Intent, Boolean> answered = new IdentityHashMap<>();
    /**
     * The keys are weak so views of destroyed activities are not held, and each TextureView gets
     * at most one surface.
     */
    private static final Map<View, Boolean> surfaced = new WeakHashMap<>();

    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts a test's program anew: the app's log goes to stdout and to the file HOST_LOG names,
     * which the logcat stand-in reads. */
    public static void reset() {
        ShadowLog.stream = System.out;
        String hostLog = System.getenv("HOST_LOG");
        if (hostLog != null) {
            try {
                // The file is opened in append mode, so the logs of successive tests accumulate in
                // one file.
                OutputStream file = new FileOutputStream(hostLog, true);
                // Every byte goes both to stdout and to the file; the PrintStream's autoflush
                // flushes on each println.
                ShadowLog.stream = new PrintStream(new OutputStream() {
                    @Override
                    public void write(int b) throws IOException {
                        System.out.write(b);
                        file.write(b);
                    }

                    @Override
                    public void write(byte[] b, int off, int len) throws IOException {
                        System.out.write(b, off, len);
                        file.write(b, off, len);
                    }
                }, true);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        // endProcess nulls MDMManager's self-typed static field, so the new MDMManager must be set
        // after it or it would be cleared again.
        allowCapture = true;
        endProcess();
        // The program's first MDMManager comes with the app's context (MainActivity's call); a
        // thread left over from the last test must not make one without a context first.
        ReflectionHelpers.setStaticField(MDMManager.class, "instance", new MDMManager(app()));
        // The device's side: Android's default key managers, the box's wired network, and the
        // device-management app that MDMManager binds.
        Security.setProperty("ssl.KeyManagerFactory.algorithm", "PKIX");
        // A connected Ethernet network is reported for TYPE_ETHERNET.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_ETHERNET, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        // A bind with action com.rp.mdm.service and package com.rp.mdm is answered with an
        // MdmService binder.
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.rp.mdm.service").setPackage("com.rp.mdm"),
                new ComponentName("com.rp.mdm", "com.rp.mdm.service.MDMService"), new MdmService());
    }

    /** Ends the program as Android does when its process goes: what it started is destroyed, so its servers close. */
    public static void end() {
        // Each activity is paused, stopped and destroyed; a failure is printed and skipped so the
        // rest are still torn down.
        for (ActivityController<? extends Activity> c : activities) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException e) {
                System.out.println("Host: destroying " + c.get() + ": " + e);
            }
        }
        // Services are destroyed after activities, in start order.
        for (ServiceController<? extends Service> c : services.values()) {
            try {
                c.destroy();
            } catch (RuntimeException e) {
                System.out.println("Host: destroying " + c.get() + ": " + e);
            }
        }
        services.clear();
        activities.clear();
        answered.clear();
        endProcess();
    }

    /**
     * Ends the app's process as Android does between runs: Robolectric keeps the app's classes,
     * and with them its singletons and caches, from one test to the next.
     */
    private static void endProcess() {
        // For each listed class, the static fields that hold its own instance are nulled, so the
        // next access builds a new one.
        Class<?>[] singletons = {BOServerService.class, BOServer.class, BOActivity.class, SPActivity.class,
                FragmentHelper.class, BOClientService.class, BOClientHelper.class, BOClient.class, ScreenService.class,
                AirplayServer.class, AGAirServer.class, AGGoogleCastServer.class, MDMManager.class, Util.class};
        for (Class<?> c : singletons) {
            for (Field f : c.getDeclaredFields()) {
                // Only static, non-final fields whose declared type is exactly the class are
                // cleared; for example, a field static BOServer x in BOServer is nulled, while
                // static final fields and fields of other types are kept.
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                        && f.getType() == c) {
                    ReflectionHelpers.setStaticField(c, f.getName(), null);
                }
            }
        }
        // These singletons are held in fields whose names are known rather than found by type.
        ReflectionHelpers.setStaticField(AGCastServer.class, "mInstance", null);
        ReflectionHelpers.setStaticField(AirReceiverAPI_Impl.class, "instance", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // Clearing SPUtils' cache makes the preferences be opened again, not reused from the
        // previous test.
        ReflectionHelpers.<Map<?, ?>>getStaticField(SPUtils.class, "SP_UTILS_MAP").clear();
        // Binds the utility library to the current application.
        Utils.init(app());
    }

    /** The launcher's tap: MainActivity with MAIN/LAUNCHER, then Android's part runs until idle. */
    public static Activity launch() {
        // Overlay permission is reported as missing at each launch, so the app asks; answerPrompts
        // grants it when asked.
        ShadowSettings.setCanDrawOverlays(false);
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // When the package manager resolves no launch intent, an explicit MAIN/LAUNCHER intent for
        // MainActivity is built.
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(app(), "com.quatalio.astros_server.miraair.MainActivity");
        }
        Activity activity = startActivity(intent);
        pump();
        return activity;
    }

    /** Runs the main looper in real time for the given time, doing Android's part meanwhile. */
    public static void run(Duration duration) {
        // The deadline is in wall time: each 10 ms sleep is followed by 10 ms of main-looper time
        // and a pump, so the looper's clock advances with real time. An interrupt ends the run
        // early.
        long end = System.nanoTime() + duration.toNanos();
        while (System.nanoTime() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
            pump();
        }
    }

    /**
     * Calls an engine callback as the native side does, from its own thread, while the main
     * looper and Android's part keep running; returns the callback's result.
     */
    public static <T> T fromEngine(Callable<T> callback) {
        // The callback runs on a thread named "engine" while this thread keeps running the looper
        // in 10 ms slices. A callback that posts to the main thread and waits for it can therefore
        // complete.
        FutureTask<T> task = new FutureTask<>(callback);
        new Thread(task, "engine").start();
        while (!task.isDone()) {
            run(Duration.ofMillis(10));
        }
        // Work the callback posted just before finishing is handled before its result is returned.
        pump();
        try {
            return task.get();
        } catch (InterruptedException | ExecutionException e) {
            // A failure thrown inside the callback comes out wrapped in IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    /** Android's part until nothing more is asked: prompts, started activities and services, finishes. */
    public static void pump() {
        ShadowApplication shadowApp = shadowOf(app());
        // A round that acts on nothing ends the loop early; otherwise it stops after 50 rounds
        // even if work remains.
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean acted = answerPrompts();
            Intent intent;
            while ((intent = shadowApp.getNextStartedActivity()) != null) {
                // remove returns null for an intent that was not answered as a prompt, so only
                // those intents are started; an answered prompt is dropped once.
                if (answered.remove(intent) == null) {
                    startActivity(intent);
                }
                acted = true;
            }
            while ((intent = shadowApp.getNextStartedService()) != null) {
                startService(intent);
                acted = true;
            }
            while ((intent = shadowApp.getNextStoppedService()) != null) {
                // A stop is matched by the component's class name; a service the host never
                // created is ignored but still counts as an action.
                ServiceController<? extends Service> c = services.remove(key(intent.getComponent()));
                if (c != null) {
                    c.destroy();
                }
                acted = true;
            }
            acted |= giveSurfaces();
            // The loop iterates over a copy because finishing activities are removed from the list
            // inside it.
            for (ActivityController<? extends Activity> c : new ArrayList<>(activities)) {
                if (c.get().isFinishing()) {
                    activities.remove(c);
                    c.pause().stop().destroy();
                    acted = true;
                }
            }
            if (!acted) {
                return;
            }
        }
    }

    /**
     * A TextureView gets its surface when its window first draws it, on a device's GPU;
     * Robolectric draws nothing, so the host hands each laid-out TextureView of the resumed
     * activity a surface once.
     */
    private static boolean giveSurfaces() {
        // Only the resumed activity's views are searched, breadth-first, by appending children to
        // the list being walked.
        Activity resumed = resumedActivity();
        boolean acted = false;
        if (resumed != null) {
            List<View> views = new ArrayList<>();
            views.add(resumed.getWindow().getDecorView());
            for (int i = 0; i < views.size(); i++) {
                View v = views.get(i);
                if (v instanceof ViewGroup) {
                    for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                        views.add(((ViewGroup) v).getChildAt(k));
                    }
                }
                // A TextureView qualifies once it is attached, has not been given a surface yet
                // and has a listener; one whose listener is set later is handled by a later pump.
                if (v instanceof TextureView && v.isAttachedToWindow() && !surfaced.containsKey(v)
                        && ((TextureView) v).getSurfaceTextureListener() != null) {
                    surfaced.put(v, Boolean.TRUE);
                    ((TextureView) v).getSurfaceTextureListener()
                            .onSurfaceTextureAvailable(new SurfaceTexture(false), v.getWidth(), v.getHeight());
                    acted = true;
                }
            }
        }
        return acted;
    }

    private static boolean answerPrompts() {
        boolean acted = false;
        // The loop iterates over a copy of the activity list.
        for (ActivityController<? extends Activity> c : new ArrayList<>(activities)) {
            ShadowActivity shadow = shadowOf(c.get());
            ShadowActivity.IntentForResult asked;
            while ((asked = shadow.getNextStartedActivityForResult()) != null) {
                // The intent is marked before the result is delivered, so pump recognises it when
                // it shows up as a started activity.
                answered.put(asked.intent, Boolean.TRUE);
                acted = true;
                // The overlay prompt is granted: drawing is allowed first, then RESULT_OK is
                // delivered with no data.
                if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(asked.intent.getAction())) {
                    ShadowSettings.setCanDrawOverlays(true);
                    shadow.receiveResult(asked.intent, Activity.RESULT_OK, null);
                } else if (isCapturePrompt(asked.intent)) {
                    if (allowCapture) {
                        shadow.receiveResult(asked.intent, Activity.RESULT_OK, HostProjection.allowed());
                    } else {
                        shadow.receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
                    }
                } else {
                    // Any other intent is not a prompt; it is unmarked so pump's started-activity
                    // loop launches it as an activity.
                    answered.remove(asked.intent);
                }
            }
        }
        return acted;
    }

    private static boolean isCapturePrompt(Intent intent) {
        ComponentName c = intent.getComponent();
        // An intent with no component, or one aimed at another package, is treated as the capture
        // prompt.
        return c == null || !app().getPackageName().equals(c.getPackageName());
    }

    private static Activity startActivity(Intent intent) {
        ComponentName component = intent.getComponent();
        // Only explicit intents for the app's own activities are started; others return null.
        if (component == null || !app().getPackageName().equals(component.getPackageName())) {
            return null;
        }
        // A live activity of the same class receives the new intent and is resumed instead of a
        // second instance being created.
        for (ActivityController<? extends Activity> c : activities) {
            if (c.get().getClass().getName().equals(component.getClassName()) && !c.get().isFinishing()) {
                c.newIntent(intent);
                c.resume();
                return c.get();
            }
        }
        // Otherwise every live activity is paused and stopped before the new one is built, as the
        // current front activity goes to the back.
        for (ActivityController<? extends Activity> c : activities) {
            if (!c.get().isFinishing()) {
                c.pause().stop();
            }
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(classOf(component, Activity.class), intent);
        activities.add(controller);
        // setup takes the new activity through create, start and resume and makes it visible.
        controller.setup();
        return controller.get();
    }

    /** Starts (or gives a new command to) the app's service, as startService does on a device. */
    public static Service startService(Intent intent) {
        ServiceController<? extends Service> controller = created(intent);
        if (controller == null) {
            return null;
        }
        // Every command is delivered with flags 0 and startId 1.
        controller.withIntent(intent).startCommand(0, 1);
        return controller.get();
    }

    /** Binds the app's service as another app's bindService does: creates it if needed, gives its binder. */
    public static IBinder bind(Intent intent) {
        ServiceController<? extends Service> controller = created(intent);
        // onBind is called again on each bind; the binder is not kept.
        return controller == null ? null : controller.get().onBind(intent);
    }

    private static ServiceController<? extends Service> created(Intent intent) {
        ComponentName component = intent.getComponent();
        // Only the app's own explicit services are created; others return null.
        if (component == null || !app().getPackageName().equals(component.getPackageName())) {
            return null;
        }
        ServiceController<? extends Service> controller = services.get(key(component));
        if (controller == null) {
            controller = Robolectric.buildService(classOf(component, Service.class), intent);
            services.put(key(component), controller);
            // On a device a service's own context gives its layout inflater; Robolectric attaches
            // services to the application's context, so its inflater is pointed at the service.
            ShadowContextImpl base = Shadow.extract(app().getBaseContext());
            // The inflater is set before create so layouts inflated in onCreate use the service's
            // context. The base context is shared, so the most recently created service's inflater
            // is the one in place.
            base.setSystemService(Context.LAYOUT_INFLATER_SERVICE, LayoutInflater.from(app()).cloneInContext(controller.get()));
            controller.create();
        }
        return controller;
    }

    public static <T extends Service> T service(Class<T> cls) {
        // The lookup uses the class name, the same key that created() stores.
        ServiceController<? extends Service> c = services.get(cls.getName());
        return c == null ? null : cls.cast(c.get());
    }

    public static Activity resumedActivity() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i).get();
            // The private mResumed field is read reflectively; the activity started most recently
            // is checked first.
            if (!a.isFinishing() && (boolean) ReflectionHelpers.getField(a, "mResumed")) {
                return a;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<? extends T> classOf(ComponentName component, Class<T> base) {
        try {
            // asSubclass throws ClassCastException when the named class does not extend the
            // expected base.
            return (Class<? extends T>) Class.forName(component.getClassName()).asSubclass(base);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String key(ComponentName component) {
        // A missing component maps to the empty key.
        return component == null ? "" : component.getClassName();
    }

    /** The views on screen: the resumed activity's window, then each overlay window. */
    public static String screen() {
        StringBuilder out = new StringBuilder();
        Activity resumed = resumedActivity();
        out.append("== resumed activity: ").append(resumed == null ? "none" : resumed.getClass().getName()).append('\n');
        if (resumed != null) {
            dump(resumed.getWindow().getDecorView(), 1, out);
        }
        // mViews lists every root view added through the window manager; a copy is iterated.
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (View root : new ArrayList<>(roots)) {
            // The resumed activity's own window and any root whose context is an activity are
            // skipped, so what remains are the overlay windows.
            if (resumed != null && root == resumed.getWindow().getDecorView()) {
                continue;
            }
            if (root.getContext() instanceof Activity) {
                continue;
            }
            out.append("== overlay window: ").append(root.getClass().getName()).append('\n');
            dump(root, 1, out);
        }
        return out.toString();
    }

    private static void dump(View view, int depth, StringBuilder out) {
        // Each view is one line indented two spaces per level, for example "  TextView id=title
        // text="Hi" visible".
        out.append("  ".repeat(depth)).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // The id is printed as its resource entry name, or as its number when it has no
                // resource entry.
                out.append(" id=").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                out.append(" id=").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" text=\"").append(((TextView) view).getText()).append('"');
        }
        // Any visibility that is neither VISIBLE nor GONE is printed as invisible.
        out.append(' ').append(view.getVisibility() == View.VISIBLE ? "visible"
                : view.getVisibility() == View.GONE ? "gone" : "invisible").append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), depth + 1, out);
            }
        }
    }
}
