package com.lenovo.smbedgeserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.smbedgeserver.db.helper.DatabaseHelper;
import com.lenovo.smbedgeserver.http.OkHttpUtil;
import com.lenovo.smbedgeserver.model.EventMsgManager;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.TokenManage;
import com.lenovo.smbedgeserver.model.networklistenner.NetworkListener;
import com.lenovo.smbedgeserver.net.EliNetHelper;
import com.lenovo.smbedgeserver.net.proxy.agora.AgoraManager;
import com.lenovo.smbedgeserver.receiver.NetworkStateManager;
import com.lenovo.smbedgeserver.service.OneSpaceService;
import com.lenovo.smbedgeserver.ui.MainActivity;
import com.lenovo.smbedgeserver.ui.start.DeviceListActivity;
import com.lenovo.smbedgeserver.ui.start.LauncherActivity;
import com.lenovo.smbedgeserver.ui.start.LoginActivity;
import com.lenovo.smbedgeserver.ui.start.PrivacyActivity;
import com.lenovo.smbedgeserver.utils.BackupPathIdUtil;
import com.lenovo.smbedgeserver.widget.LoadingView;
import com.lenovo.smbedgeserver.widget.WakeUpLoadingView;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.CloudServer;
import standin.DeviceServer;

/**
 * Runs the app as a user does, for the tests and the start command: a rule that starts the
 * stand-ins and puts each test in a known state (the stand-ins' first state, the app as
 * just installed), runs the app from LauncherActivity through what it shows to MainActivity,
 * builds each screen the app opens, and waits on the main looper.
 */
public class AppRun extends ExternalResource {
    /** While set, each screen reached and the texts it shows are printed here. */
    public PrintStream log;
    /** The screens built, until the system would destroy them. */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /**
     * The replies still on their way are taken in this test, so none reaches the next one.
     */
    @Override
    protected void after() {
        try {
            settle();
        } catch (AssertionError stillRunning) {
            // A transfer left running: the next test starts from a new state all the same.
        } finally {
            CloudServer.reset();
        }
    }

    @Override
    protected void before() throws Exception {
        DeviceServer.start();
        DeviceServer.reset();
        CloudServer.start();
        CloudServer.reset();
        newProcess();
    }

    /**
     * Runs the app from its start to MainActivity with its five tabs: start(MainActivity.class).
     */
    public ActivityController<MainActivity> start() {
        return start(MainActivity.class);
    }

    /**
     * Starts LauncherActivity and goes on as a user would, agreeing to the privacy terms, signing
     * in and logging in to the first device of the list, until the given screen shows.
     */
    @SuppressWarnings("unchecked")
    public <T extends Activity> ActivityController<T> start(Class<T> until) {
        ActivityController<? extends Activity> screen = launch();
        while (!until.isInstance(screen.get())) {
            Activity activity = screen.get();
            if (activity instanceof PrivacyActivity) {
                activity.findViewById(R.id.btn_agree).performClick();
            } else if (activity instanceof LoginActivity) {
                activity.findViewById(R.id.btn_start_use).performClick();
                // Back from the sign-in SDK's account page.
                screen.pause().resume();
            } else if (activity instanceof DeviceListActivity) {
                RecyclerView devices = activity.findViewById(R.id.recycler_view);
                waitFor(() -> devices.getChildCount() > 0);
                devices.getChildAt(0).findViewById(R.id.btn_login_device).performClick();
            }
            screen = next();
        }
        if (screen.get() instanceof MainActivity) {
            ViewGroup tabs = tabs(screen.get());
            waitFor(() -> tabs.getChildCount() == 5);
            settle();
        }
        return (ActivityController<T>) screen;
    }

    /**
     * Starts the app as its launcher icon does after the app was closed (once its screens had
     * loaded): a new process with the app's files as they are, a new service, and LauncherActivity
     * shown.
     */
    public ActivityController<LauncherActivity> launch() {
        settle();
        for (ActivityController<?> screen : screens) {
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        screens.clear();
        newService();
        newProcess();
        return show(Robolectric.buildActivity(LauncherActivity.class).setup());
    }

    /**
     * Waits until the app starts one of its activities, builds it from that intent and shows it.
     * Intents for other apps (a chooser, the permission page) are dropped.
     */
    @SuppressWarnings("unchecked")
    public <T extends Activity> ActivityController<T> next() {
        String app = RuntimeEnvironment.getApplication().getPackageName();
        Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent intent;
            while (started[0] == null && (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app)) {
                    started[0] = intent;
                }
            }
            return started[0] != null;
        });
        // As the system does: finished screens go, and so does the whole task for CLEAR_TASK.
        for (ActivityController<?> screen : screens) {
            if (screen.get().isFinishing() || (started[0].getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                screen.pause().stop().destroy();
            }
        }
        screens.removeIf(screen -> screen.get().isDestroyed());
        try {
            Class<T> type = (Class<T>) Class.forName(started[0].getComponent().getClassName());
            return show(Robolectric.buildActivity(type, started[0]).setup());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Clicks tab index of MainActivity (0 home, 1 recent, 2 add, 3 transfers, 4 mine) and returns
     * the fragment it shows.
     */
    public static Fragment tab(MainActivity main, int index) {
        tabs(main).getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> pages = new ArrayList<>();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.content) {
                pages.add(fragment);
            }
        }
        return pages.get(index);
    }

    /**
     * All-files access (MANAGE_EXTERNAL_STORAGE), as the user grants it on the system's page.
     */
    public static void grantAllFilesAccess() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    /**
     * MainActivity's tabs, in its bottom bar (the transfers tab has a tab bar of its own).
     */
    public static ViewGroup tabs(Activity main) {
        return (ViewGroup) ((ViewGroup) main.findViewById(R.id.layout_shadow_in).findViewById(R.id.tab_layout)).getChildAt(0);
    }

    /**
     * Waits until the app's HTTP calls are answered and what they posted to the main looper has
     * run, as a user waits for a screen to load.
     */
    public static void settle() {
        Dispatcher calls = OkHttpUtil.getInstance().getOkHttpClient(0).dispatcher();
        waitFor(() -> calls.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** A user's tap on a switch: only a pressed switch's change counts. */
    public static void tap(View button) {
        button.setPressed(true);
        button.performClick();
        button.setPressed(false);
    }

    /**
     * Runs the main looper, where the HTTP callbacks arrive, moving its clock on, until the
     * condition holds; fails after 15 s.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The texts a view and its children show, in bracket each. */
    public static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).length() > 0) {
                texts.append(" [").append(((TextView) view).getText()).append(']');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts.toString();
    }

    /**
     * The singletons that a new process starts without: the database helper, the tunnel, the
     * sign-in in memory, the screens' loading views.
     */
    private static void newProcess() {
        for (Class<?> type : List.of(DatabaseHelper.class, EliNetHelper.class, AgoraManager.class, NetworkStateManager.class,
                NetworkListener.class, WakeUpLoadingView.class, LoadingView.class, BackupPathIdUtil.class)) {
            try {
                Field instance = type.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        TokenManage.getInstance().stop();
        EventMsgManager.getInstance().stopReceive();
        LoginManage.getInstance().setLoginSession(null);
        LoginManage.getInstance().setOneServerUserInfo(null);
    }

    /**
     * The service of the new process: the old one's queues and backups end with its process.
     */
    private static void newService() {
        OneSpaceService old = MyApplication.getService();
        if (old == null) {
            return;
        }
        old.onDestroy();
        try {
            Field service = MyApplication.class.getDeclaredField("service");
            service.setAccessible(true);
            service.set(null, Robolectric.buildService(OneSpaceService.class).create().get());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private <T extends Activity> ActivityController<T> show(ActivityController<T> screen) {
        screens.add(screen);
        if (log != null) {
            log.println(screen.get().getClass().getSimpleName() + ":" + texts(screen.get().getWindow().getDecorView()));
        }
        return screen;
    }
}
