package com.bravozo.consumer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.bravozo.base.utils.ImageUtils;
import com.bravozo.consumer.api.ConsumerAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import rx.Subscriber;

import standin.backend.Backend;
import standin.host.StartApp;

/**
 * Runs each test against a fresh backend stand-in on the port the app's settings name, with the
 * app's in-memory singletons cleared (Robolectric keeps static fields from one test to the next).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
    protected static final String EMAIL = "rider@example.com";
    protected static final String PASSWORD = "secret123";

    protected Backend backend;

    /**
     * Screens that keep working on threads of their own (the ticket screen's pulse), destroyed when
     * the test ends: Robolectric keeps them, and their threads, from one test to the next.
     */
    static final List<ActivityController<?>> screensToDestroy = new ArrayList<>();

    @Before
    public void startBackend() throws Exception {
        clear(ConsumerAPI.class, "sInstance");
        clear(SysParams.class, "mSysParams");
        clear(SysParamsParatransit.class, "mSysParams");
        clear(App.class, "mOfflineActivatedTickets");
        clear(App.class, "paratransitAccountInfo");
        clear(ImageUtils.class, "sPicasso");
        backend = Backend.start(8089);
        StartApp.installContentProviders(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopBackend() {
        // Runs what the test's last clicks posted (ButterKnife re-enables clicks from the looper).
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<?> screen : screensToDestroy) {
            screen.destroy();
        }
        screensToDestroy.clear();
        backend.stop();
    }

    private static void clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Runs the main looper, where the API's results arrive, until the condition holds.
     */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in time");
    }

    /**
     * Launches the launcher activity and lets its first requests come back.
     */
    protected MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> App.getLeftNavLinkItems().size() > 0);
        return activity;
    }

    /**
     * Logs the test user in through the API, as LoginActivity does.
     */
    protected void logIn() {
        ConsumerAPI.getInstance().login(EMAIL, PASSWORD, null);
        await(() -> ConsumerAPI.getInstance().isLoggedIn());
    }

    /**
     * Runs one request and returns what it emitted; a failure fails the test.
     */
    protected static <T> T call(Consumer<Subscriber<T>> request) {
        Object[] outcome = new Object[2];
        boolean[] done = new boolean[1];
        request.accept(new Subscriber<T>() {
            @Override public void onNext(T value) { outcome[0] = value; }
            @Override public void onError(Throwable e) { outcome[1] = e; done[0] = true; }
            @Override public void onCompleted() { done[0] = true; }
        });
        await(() -> done[0]);
        if (outcome[1] != null) {
            throw new AssertionError("request failed", (Throwable) outcome[1]);
        }
        @SuppressWarnings("unchecked") T value = (T) outcome[0];
        return value;
    }

    /**
     * The screen on top: fragments are added over one another in the container.
     */
    protected static Fragment screen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * The last alert still showing, AppCompat or framework.
     */
    protected static Dialog latestAlert() {
        Dialog alert = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if ((shown instanceof AlertDialog || shown instanceof android.app.AlertDialog) && shown.isShowing()) {
                alert = shown;
            }
        }
        return alert;
    }

    protected static String messageOf(Dialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }
}
