/*
 * Runs the app's launcher activity under Robolectric as one JUnit test and lets a person drive it
 * through standard input. main runs that test and exits with 0 or 1. run starts the activity,
 * reads commands until quit or end of input, and calls report after each one. report, texts and
 * describe turn the current window, the new toasts, the broadcasts and the started activities into
 * text. install is also used by WelcomeActivityTest to make a launcher package count as installed.
 */
package fenrelia.iconpackstudio.exported;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.List;
import java.util.TreeSet;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Stand-in for Android, the app's host: Robolectric starts the app's launcher activity, and the user drives it
 * from the terminal, a command a line. After each one the host prints what the screen shows, the toasts, and
 * the intents the app sent. Run it with ./start-app.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    private static final String HELP = "commands: tap VIEW_ID | pick LAUNCHER_NAME | install PACKAGE | screen FILE.png | quit";

    public static void main(String[] args) {
        // JUnitCore lets Robolectric's runner prepare the Android environment before run executes;
        // failures are printed here because runClasses only returns them.
        org.junit.runner.Result result = JUnitCore.runClasses(AppHost.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * These count the toasts and broadcasts report has already printed, so each report prints only
     * those added since the last one.
     */
    private int toastsSeen;
    private int broadcastsSeen;

    @Test
    public void run() throws Exception {
        // The activity class comes from the manifest's launch intent, so the host starts whatever
        // activity the app declares as its launcher.
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("started " + launch.getComponent().flattenToShortString() + "\n" + HELP);
        report(activity);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            // Splitting into at most two parts keeps spaces in the argument, so "pick Nova
            // Launcher" passes the whole name; a command with no argument makes command[1] throw,
            // and the catch below prints that.
            String[] command = line.trim().split(" ", 2);
            try {
                switch (command[0]) {
                    case "tap":
                        // An unknown id name resolves to 0, findViewById then returns null, and
                        // the catch prints the resulting exception.
                        activity.findViewById(application.getResources()
                                .getIdentifier(command[1], "id", application.getPackageName())).performClick();
                        break;
                    case "pick":
                        // With no open dialog, openDialog returns null and this line throws; a
                        // name that matches no row leaves the loop without a click.
                        ListView list = openDialog().findViewById(R.id.list);
                        for (int i = 0; i < list.getAdapter().getCount(); i++) {
                            View row = list.getAdapter().getView(i, null, list);
                            // A row's collected text is exactly one bracketed label, because its
                            // icon is not a TextView: the Aviate row yields " [Aviate]".
                            if (texts(row, new StringBuilder()).toString().equals(" [" + command[1] + "]")) {
                                list.performItemClick(row, i, i);
                                break;
                            }
                        }
                        break;
                    case "install":
                        install(application, command[1]);
                        break;
                    case "screen":
                        screen(activity, command[1]);
                        break;
                    default:
                        System.out.println(HELP);
                }
            } catch (RuntimeException | IOException e) {
                System.out.println("host: " + e);
            }
            report(activity);
        }
    }

    /** Installs a package with one launchable activity into the host's package manager. */
    static void install(Application application, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        ShadowPackageManager packageManager = shadowOf(application.getPackageManager());
        packageManager.installPackage(info);
        // A MAIN and LAUNCHER filter on a component named after the package makes
        // getLaunchIntentForPackage resolve for it, which WelcomeActivity needs for Action, GO and
        // Next Launcher.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addActivityIfNotPresent(main);
        packageManager.addIntentFilterForActivity(main, filter);
    }

    private static Dialog openDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog can still be the latest one, so it counts only while it is showing.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private void report(Activity activity) {
        // Idling the main looper first runs the work posted to the main thread before the window
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = openDialog();
        View shown = dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        System.out.print((dialog != null ? "dialog:" : "screen:") + texts(shown, new StringBuilder()) + "\n");
        for (; toastsSeen < ShadowToast.shownToastCount(); toastsSeen++) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<Intent> broadcasts = shadowOf(application).getBroadcastIntents();
        for (; broadcastsSeen < broadcasts.size(); broadcastsSeen++) {
            System.out.println("broadcast: " + describe(broadcasts.get(broadcastsSeen)));
        }
        // getNextStartedActivity removes each intent it returns, so draining it here prints each
        // started activity once.
        for (Intent started; (started = shadowOf(application).getNextStartedActivity()) != null; ) {
            System.out.println("started: " + describe(started));
        }
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        // ListView is checked before ViewGroup because it is one; its rows come from the adapter
        // rather than from laid-out children, and each row starts on a new line with a dash.
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                texts(list.getAdapter().getView(i, null, list), out.append("\n  -"));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        } else if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        return out;
    }

    private static String describe(Intent intent) {
        StringBuilder out = new StringBuilder(intent.toString());
        Bundle extras = intent.getExtras();
        // Sorted keys give a stable order; an intent with no extras prints only its toString.
        for (String key : extras == null ? new TreeSet<String>() : new TreeSet<>(extras.keySet())) {
            out.append("\n  ").append(key).append(" = ").append(extras.get(key));
        }
        return out.toString();
    }

    private static void screen(Activity activity, String file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero size makes createBitmap throw,
        // and run's catch prints that.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = openDialog();
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            // With a dialog open, the activity is dimmed and the dialog window is drawn centred
            // over it: a 1080 by 1920 root with a 900 by 600 dialog shifts the dialog by 90 and
            // 660.
            canvas.drawColor(0x99000000);
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
