/*
 * Drives WelcomeActivity under Robolectric. Each test builds an activity, opens the launcher
 * dialog by clicking a start view, picks a row by its label and checks the resulting intents,
 * broadcasts and toasts. Launchers are installed with AppHost.install before the activity starts,
 * so apply's installed check passes. The tests cover the launch entry, the dialog rows, a started
 * apply intent, the GO broadcast, the Holo message and a launcher that is not installed.
 */
package fenrelia.iconpackstudio.exported;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    private static final String PACK = "fenrelia.iconpackstudio.exported";
    private final Application application = RuntimeEnvironment.getApplication();

    private WelcomeActivity start() {
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    private ListView openChooseDialog(WelcomeActivity activity, int startView) {
        activity.findViewById(startView).performClick();
        // The latest dialog is the one the click just opened.
        return ShadowDialog.getLatestDialog().findViewById(R.id.list);
    }

    private void pick(ListView list, String launcher) {
        // The position comes from the activity's own name array, so it matches the row order; a
        // name that isn't listed gives -1, and the adapter lookup then throws.
        int position = Arrays.asList(WelcomeActivity.LAUNCHER_NAMES).indexOf(launcher);
        // The row view is built from the adapter because performItemClick takes a view; the
        // activity's listener ignores the id argument.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void theLauncherIsTheWelcomeScreen() {
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(PACK);
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        WelcomeActivity activity = start();
        assertEquals(application.getString(R.string.app_name),
                ((TextView) activity.findViewById(R.id.label)).getText().toString());
    }

    @Test
    public void theStartButtonListsTheEightLaunchersWithTheirIcons() {
        ListView list = openChooseDialog(start(), R.id.startButton);
        // Names and icons are written out here instead of read from WelcomeActivity, so reordering
        // or renaming its arrays fails this test.
        String[] names = {"Action Launcher", "ADW Launcher", "Apex Launcher", "Aviate", "GO Launcher",
                "Holo Launcher", "Next Launcher", "Nova Launcher"};
        int[] icons = {R.drawable.ic_action_48dp, R.drawable.ic_adw_48dp, R.drawable.ic_apex_48dp,
                R.drawable.ic_aviate_48dp, R.drawable.ic_go_48dp, R.drawable.ic_holo_48dp, R.drawable.ic_next_48dp,
                R.drawable.ic_nova_48dp};
        assertEquals(names.length, list.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(names[i], ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
            ImageView icon = row.findViewById(android.R.id.icon);
            // getCreatedFromResId shows which drawable resource the row's icon was loaded from.
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void pickingNovaSendsItsApplyIntentNamingThisPack() {
        // Installing first lets getPackageInfo succeed; without it, apply stops at the
        // not-installed toast.
        AppHost.install(application, "com.teslacoilsw.launcher");
        WelcomeActivity activity = start();
        pick(openChooseDialog(activity, R.id.startFab), "Nova Launcher");
        // This is the intent apply passed to startActivity, with NEW_TASK already added.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.teslacoilsw.launcher.APPLY_ICON_THEME", sent.getAction());
        assertEquals("com.teslacoilsw.launcher", sent.getPackage());
        assertEquals("GO", sent.getStringExtra("com.teslacoilsw.launcher.extra.ICON_THEME_TYPE"));
        assertEquals(PACK, sent.getStringExtra("com.teslacoilsw.launcher.extra.ICON_THEME_PACKAGE"));
        assertTrue((sent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(application.getString(R.string.finish_apply), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickingGoBroadcastsTheThemeThenOpensGo() {
        // install also gives GO a launch intent, which apply needs both to send the broadcast and
        // to open the launcher afterwards.
        AppHost.install(application, "com.gau.go.launcherex");
        WelcomeActivity activity = start();
        pick(openChooseDialog(activity, R.id.startButton), "GO Launcher");
        // get(0) is the first broadcast sent, the theme broadcast from apply's default case.
        Intent broadcast = shadowOf(application).getBroadcastIntents().get(0);
        assertEquals("com.gau.go.launcherex.MyThemes.mythemeaction", broadcast.getAction());
        assertEquals(1, broadcast.getIntExtra("type", 0));
        assertEquals(PACK, broadcast.getStringExtra("pkgname"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.gau.go.launcherex", opened.getComponent().getPackageName());
        assertEquals(application.getString(R.string.finish_apply), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickingHoloTellsTheUserToUseItsSettingsAndSendsNothing() {
        AppHost.install(application, "com.mobint.hololauncher");
        WelcomeActivity activity = start();
        pick(openChooseDialog(activity, R.id.startButton), "Holo Launcher");
        // Holo is installed, yet nothing is started or broadcast; only the finish_holo_apply text
        // appears.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(shadowOf(application).getBroadcastIntents().isEmpty());
        assertEquals(application.getString(R.string.finish_holo_apply), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickingALauncherThatIsNotInstalledSendsNothing() {
        // Nothing is installed here, so Next Launcher's package is unknown and the toast text is
        // built from its list name.
        WelcomeActivity activity = start();
        pick(openChooseDialog(activity, R.id.startButton), "Next Launcher");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(shadowOf(application).getBroadcastIntents().isEmpty());
        assertEquals("Next Launcher is not installed", ShadowToast.getTextOfLatestToast());
    }
}
