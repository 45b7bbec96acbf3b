/*
 * Shows a welcome layout whose two start views open a dialog of eight launchers, then sends the
 * picked launcher the request that makes it use this package as its icon pack. Three parallel
 * arrays hold each launcher's label, package and icon, and a dialog row's position is the index
 * into all three. A tap runs showChooseDialog and then apply. apply checks that the launcher is
 * installed, builds the intent that launcher expects and reports the outcome in a toast.
 */
package fenrelia.iconpackstudio.exported;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The app's one screen: it welcomes the user and applies the pack to the launcher picked in the choose dialog. */
public class WelcomeActivity extends Activity {
    /**
     * Keep the same order and length as LAUNCHER_PACKAGES and LAUNCHER_ICONS, because a row's
     * position indexes all three; reordering one array alone sends another launcher's intent.
     */
    static final String[] LAUNCHER_NAMES = {"Action Launcher", "ADW Launcher", "Apex Launcher", "Aviate",
            "GO Launcher", "Holo Launcher", "Next Launcher", "Nova Launcher"};
    static final String[] LAUNCHER_PACKAGES = {"com.actionlauncher.playstore", "org.adw.launcher",
            "com.anddoes.launcher", "com.tul.aviate", "com.gau.go.launcherex", "com.mobint.hololauncher",
            "com.gtp.nextlauncher", "com.teslacoilsw.launcher"};
    static final int[] LAUNCHER_ICONS = {R.drawable.ic_action_48dp, R.drawable.ic_adw_48dp, R.drawable.ic_apex_48dp,
            R.drawable.ic_aviate_48dp, R.drawable.ic_go_48dp, R.drawable.ic_holo_48dp, R.drawable.ic_next_48dp,
            R.drawable.ic_nova_48dp};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // One listener serves both the floating button and the plain button, so either one opens
        // the same dialog.
        View.OnClickListener start = view -> showChooseDialog();
        findViewById(R.id.startFab).setOnClickListener(start);
        findViewById(R.id.startButton).setOnClickListener(start);
    }

    private void showChooseDialog() {
        Dialog dialog = new Dialog(this, R.style.Custom_Dialogs);
        dialog.setTitle("Choose your launcher");
        dialog.setContentView(R.layout.dialog_choose);
        List<Map<String, Object>> rows = new ArrayList<>();
        // Rows are added in array order, so the clicked position equals the index apply reads: the
        // eighth row, position 7, is Nova Launcher with package com.teslacoilsw.launcher.
        for (int i = 0; i < LAUNCHER_NAMES.length; i++) {
            Map<String, Object> row = new HashMap<>();
            row.put("icon", LAUNCHER_ICONS[i]);
            row.put("name", LAUNCHER_NAMES[i]);
            rows.add(row);
        }
        ListView list = dialog.findViewById(R.id.list);
        // The keys icon and name bind, in that order, to the platform row layout's icon and text1
        // views.
        list.setAdapter(new SimpleAdapter(this, rows, android.R.layout.activity_list_item,
                new String[] {"icon", "name"}, new int[] {android.R.id.icon, android.R.id.text1}));
        list.setOnItemClickListener((parent, view, position, id) -> {
            dialog.dismiss();
            apply(position);
        });
        dialog.show();
    }

    /** Sends the picked launcher its public apply intent, naming this pack. */
    private void apply(int launcher) {
        String pack = getPackageName();
        String launcherPackage = LAUNCHER_PACKAGES[launcher];
        String notInstalled = LAUNCHER_NAMES[launcher] + " is not installed";
        PackageManager packageManager = getPackageManager();
        // getPackageInfo serves only as an installed check: NameNotFoundException ends the method
        // with the not-installed toast before any intent is built.
        try {
            packageManager.getPackageInfo(launcherPackage, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(this, notInstalled, Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent;
        switch (launcherPackage) {
            // Holo gets no intent; the user only sees the finish_holo_apply text.
            case "com.mobint.hololauncher":
                Toast.makeText(this, R.string.finish_holo_apply, Toast.LENGTH_LONG).show();
                return;
            case "com.actionlauncher.playstore":
                // Action Launcher is opened through its own launch intent, which carries the pack
                // name; with no launch intent, intent stays null and the not-installed toast
                // follows.
                intent = packageManager.getLaunchIntentForPackage(launcherPackage);
                if (intent != null) {
                    intent.putExtra("apply_icon_pack", pack);
                }
                break;
            case "org.adw.launcher":
                // ADW and Apex get an action intent with no target package, while the Aviate and
                // Nova intents are pinned to their package with setPackage.
                intent = new Intent("org.adw.launcher.SET_THEME").putExtra("org.adw.launcher.theme.NAME", pack);
                break;
            case "com.anddoes.launcher":
                intent = new Intent("com.anddoes.launcher.SET_THEME")
                        .putExtra("com.anddoes.launcher.THEME_PACKAGE_NAME", pack);
                break;
            case "com.tul.aviate":
                intent = new Intent("com.tul.aviate.SET_THEME").setPackage(launcherPackage)
                        .putExtra("THEME_PACKAGE", pack);
                break;
            case "com.teslacoilsw.launcher":
                intent = new Intent("com.teslacoilsw.launcher.APPLY_ICON_THEME").setPackage(launcherPackage)
                        .putExtra("com.teslacoilsw.launcher.extra.ICON_THEME_TYPE", "GO")
                        .putExtra("com.teslacoilsw.launcher.extra.ICON_THEME_PACKAGE", pack);
                break;
            default: // GO Launcher and Next Launcher: GO's theme broadcast, then the launcher opens
                intent = packageManager.getLaunchIntentForPackage(launcherPackage);
                // The broadcast uses GO's action for Next Launcher as well, and goes out only when
                // there is a launch intent to open afterwards.
                if (intent != null) {
                    sendBroadcast(new Intent("com.gau.go.launcherex.MyThemes.mythemeaction")
                            .putExtra("type", 1).putExtra("pkgname", pack));
                }
        }
        if (intent != null) {
            try {
                // The success toast is shown only when startActivity returns without throwing.
                startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                Toast.makeText(this, R.string.finish_apply, Toast.LENGTH_LONG).show();
                return;
            } catch (ActivityNotFoundException e) {
                // nothing of the launcher takes the intent: told as not installed below
            }
        }
        // Reached when the intent is null or no activity took it, so both cases read as not
        // installed.
        Toast.makeText(this, notInstalled, Toast.LENGTH_LONG).show();
    }
}
