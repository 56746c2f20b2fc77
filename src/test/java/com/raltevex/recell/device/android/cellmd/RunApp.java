/*
 * Steps through the app one screen at a time by driving each activity's lifecycle by hand. Started
 * activities are pushed onto a stack of ActivityControllers, alongside a second deque of their
 * request codes, and both deques are pushed and popped together. The run loop alternates idling
 * with followChanges until nothing new happens, then makes one click and repeats. followChanges
 * handles one change per call: a new activity, a new dialog, or a finished activity whose result
 * goes back to its parent. show prints and saves each screen.
 */
package com.raltevex.recell.device.android.cellmd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.raltevex.prodiagnosticscore.framework.communication.CMCommunication;
import com.raltevex.prodiagnosticscore.framework.communication.FingerprintCommunication;
import com.raltevex.prodiagnosticscore.framework.communication.RecordingCommunication;
import com.raltevex.prodiagnosticscore.framework.communication.MobileRecordingCommunication;
import com.raltevex.prodiagnosticscore.utils.PreferencesManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standins.ConsumerManagementServer;
import standins.FingerprintServer;
import standins.RecordingServer;
import standins.MobileRecordingServer;
import standins.PDMServer;
import standins.StandInServer;

/**
 * Starts the program as a tap on its launcher icon would: the stand-in servers on loopback, the
 * manifest's Application, then the launcher activity and each activity it starts. Prints every
 * screen's visible texts and saves a PNG of it under target/run-app.
 * -Drun.clicks=a,b,c clicks views (or menu items) by id name in turn; "back" presses Back.
 * Left out of the normal test run: mvn -q test -Dtest=RunApp [-Drun.clicks=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    /**
     * Relative to the working directory the test runs in.
     */
    private final File outDir = new File("target/run-app");
    /**
     * The top is the activity on screen; open pushes, pop removes.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** The request code of each activity on the stack, -1 when not started for a result. */
    private final Deque<Integer> requestCodes = new ArrayDeque<>();
    private Application app;
    /**
     * The last dialog already reported, so that the same dialog is not shown again on the next
     * pass.
     */
    private Dialog shownDialog;
    /**
     * Numbers the printed screens and prefixes the screenshot file names.
     */
    private int screens;

    @Test
    public void run() throws Exception {
        // Each server is started and its URL preference written before the first activity opens,
        // so that clients read the local URLs from the start.
        app = RuntimeEnvironment.getApplication();
        // the stand-in servers, each with the setting that points its client at it
        startServer(new FingerprintServer(), FingerprintCommunication.KEY_FINGERPRINT_URL);
        startServer(new RecordingServer(), RecordingCommunication.KEY_RECORDING_URL);
        startServer(new MobileRecordingServer(), MobileRecordingCommunication.KEY_MOBILE_RECORDING_URL);
        startServer(new ConsumerManagementServer(), CMCommunication.KEY_CM_URL);
        PDMServer pdm = new PDMServer();
        // session 1, pairing code PDM1, with the shipped configurations
        pdm.createSession("PDM1", shipped(R.raw.test_definitions), shipped(R.raw.test_suite));
        startServer(pdm, PreferencesManager.KEY_APPLICATION_AFTERSALES_URL);

        outDir.mkdirs();
        System.out.println("Application: " + app.getClass().getName());
        // -Drun.link starts the program from a link instead of its launcher icon
        String link = System.getProperty("run.link");
        // An activity not started for a result carries -1 as its request code.
        open(link != null ? new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                : app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        Deque<String> clicks = new ArrayDeque<>();
        String clicksProperty = System.getProperty("run.clicks", "");
        if (!clicksProperty.isEmpty()) {
            // Each entry is trimmed only when clicked, so spaces after commas are allowed.
            clicks.addAll(Arrays.asList(clicksProperty.split(",")));
        }
        while (true) {
            idle();
            // One change can lead to another, such as a launcher that finishes and starts the next
            // screen, so changes are followed until a pass finds none.
            while (followChanges()) {
                idle();
            }
            if (clicks.isEmpty()) {
                break;
            }
            click(clicks.poll().trim());
            idle();
            // Any change already reported its own screen; otherwise the current activity is shown
            // again to capture what the click altered.
            if (!followChanges()) {
                // the click changed the screen in place
                showActivity(stack.peek().get());
            }
        }
        System.out.println("Done: " + screens + " screen(s); screenshots in " + outDir.getAbsolutePath());
    }

    private void startServer(StandInServer server, String urlPreference) throws IOException {
        // start returns the base URL the server listens on.
        String url = server.start();
        PreferencesManager.putString(urlPreference, url);
        System.out.println("Stand-in " + server.getClass().getSimpleName() + " at " + url);
    }

    private String shipped(int rawId) throws IOException {
        // Reads a raw resource whole and decodes it as UTF-8.
        try (InputStream in = app.getResources().openRawResource(rawId)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Shows what changed since the last step; true when something did. */
    private boolean followChanges() {
        Activity current = stack.peek().get();
        ShadowActivity shadow = shadowOf(current);
        // both lists record every start, the second with its request code
        Intent started = shadowOf(app).getNextStartedActivity();
        ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
        // An intent with no component that nothing in the package manager resolves is not pushed;
        // true still makes the loop idle and look again.
        if (started != null && started.getComponent() == null && started.resolveActivity(app.getPackageManager()) == null) {
            // a screen of the system, such as the permission request
            System.out.println("  started " + started.getAction() + ", a screen of the system, not shown here");
            return true;
        }
        if (started != null) {
            // A finishing activity is destroyed and removed rather than kept under the new one;
            // otherwise it is paused and stopped as if sent to the background.
            if (current.isFinishing()) {
                pop();
            } else {
                stack.peek().pause().stop();
            }
            open(started, forResult != null ? forResult.requestCode : -1);
            return true;
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a new, showing dialog whose context leads to the current activity is reported, so
        // dialogs of lower activities are ignored.
        if (dialog != null && dialog != shownDialog && dialog.isShowing() && ownerOf(dialog) == current) {
            shownDialog = dialog;
            show("dialog " + dialog.getClass().getName() + " over " + current.getClass().getSimpleName(),
                    dialog.getWindow().getDecorView(), "dialog");
            return true;
        }
        // The bottom activity is never popped, so the loop ends with it even when it finishes.
        if (current.isFinishing() && stack.size() > 1) {
            // The shadow was taken before the pop, so the finished activity's result code and
            // intent are still readable below.
            int requestCode = pop();
            ActivityController<? extends Activity> parent = stack.peek();
            parent.restart();
            if (requestCode >= 0) {
                // onActivityResult is protected, so it is called by reflection, between the
                // parent's restart and resume.
                ReflectionHelpers.callInstanceMethod(Activity.class, parent.get(), "onActivityResult",
                        ClassParameter.from(int.class, requestCode), ClassParameter.from(int.class, shadow.getResultCode()),
                        ClassParameter.from(Intent.class, shadow.getResultIntent()));
            }
            parent.resume();
            showActivity(parent.get());
            return true;
        }
        return false;
    }

    private static Activity ownerOf(Dialog dialog) {
        Context context = dialog.getContext();
        // Unwraps wrappers such as a themed context until an Activity is found; null when the
        // chain ends without one.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    private int pop() {
        // Tears the top activity down and returns its request code, keeping both deques the same
        // length.
        stack.pop().pause().stop().destroy();
        return requestCodes.pop();
    }

    private void open(Intent intent, int requestCode) {
        if (intent.getComponent() == null) {
            // Implicit intents are resolved to a component so that the activity class can be
            // loaded by name.
            intent.setComponent(intent.resolveActivity(app.getPackageManager()));
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            requestCodes.push(requestCode);
            // setup takes the activity through create, start and resume so that it has a drawn
            // window.
            stack.push(Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        // Lets the new activity's first posted work and server answers arrive before its screen is
        // captured.
        idle();
        showActivity(stack.peek().get());
    }

    private void showActivity(Activity activity) {
        String name = activity.getClass().getSimpleName();
        show("activity " + activity.getClass().getName() + " (title: " + activity.getTitle() + ")"
                + (activity.isFinishing() ? " finishing" : ""), activity.getWindow().getDecorView(), name);
    }

    private void click(String idName) {
        System.out.println("  -> click " + idName);
        Activity current = stack.peek().get();
        // "back" is a reserved word, not an id name.
        if (idName.equals("back")) {
            current.onBackPressed();
            return;
        }
        int id = idOf(idName);
        if (id == 0) {
            throw new AssertionError("no id named " + idName);
        }
        View view = null;
        // A showing dialog is searched first, since it covers the activity; then the activity's
        // views; then its options menu.
        if (shownDialog != null && shownDialog.isShowing()) {
            view = shownDialog.getWindow().getDecorView().findViewById(id);
        }
        if (view == null) {
            view = current.getWindow().getDecorView().findViewById(id);
        }
        if (view != null) {
            view.performClick();
        } else if (!shadowOf(current).clickMenuItem(id)) {
            throw new AssertionError("nothing to click for " + idName);
        }
    }

    private int idOf(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        // getIdentifier returns 0 when not found, so platform ids such as those of dialog buttons
        // are tried second.
        return id != 0 ? id : app.getResources().getIdentifier(idName, "id", "android");
    }

    private void show(String what, View root, String name) {
        // Counted even when no screenshot is taken, so file numbers match printed screen numbers.
        screens++;
        System.out.println("=== Screen " + screens + ": " + what);
        printTexts(root);
        // A view without layout has zero size, and a bitmap cannot be created for it.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // For example the third screen of MainActivity becomes 03-MainActivity.png.
            File file = new File(outDir, String.format("%02d-%s.png", screens, name));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            System.out.println("  screenshot: " + file.getPath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
        }
    }

    private void printTexts(View view) {
        // isShown is false when the view or any ancestor is hidden, so whole hidden subtrees are
        // skipped.
        if (!view.isShown()) {
            return;
        }
        // Views without an id have a negative id and get no name.
        String id = view.getId() > 0 ? " #" + idName(view.getId()) : "";
        // A TextView with text is printed with its text; a clickable leaf with an id is printed by
        // name; a WebView by its last loaded URL.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + id + ": \"" + ((TextView) view).getText() + "\"");
        } else if (view.isClickable() && !id.isEmpty() && !(view instanceof ViewGroup)) {
            System.out.println("  " + view.getClass().getSimpleName() + id);
        } else if (view instanceof WebView) {
            System.out.println("  WebView" + id + ": " + shadowOf((WebView) view).getLastLoadedUrl());
        }
        // Children are visited depth first in their drawing order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private String idName(int id) {
        try {
            // Ids generated at run time have no entry name, and the lookup throws; the number is
            // printed instead.
            return app.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return Integer.toString(id);
        }
    }

    /** Runs the main looper for a while, so that the answers of the stand-in servers arrive. */
    private static void idle() {
        // Idles the main looper every 20 ms for about one second, since answers from server
        // threads are posted later than a single idle would wait; the loop runs at least once.
        long end = System.currentTimeMillis() + 1000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
    }
}
