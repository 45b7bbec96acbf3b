/*
 * Checks the app as a launcher would see it. The package must answer each of five icon-pack theme
 * intents. Its raw appfilter XML must map every item to a well-formed component and a loadable
 * drawable. The resources are read through the package manager, as another app would read them,
 * and the checked items are counted.
 */
package fenrelia.iconpackstudio.exported;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.util.Xml;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class IconPackQueryTest {
    private static final String[] THEME_ACTIONS = {"org.adw.launcher.THEMES", "com.gau.go.launcherex.theme",
            "com.novalauncher.THEME", "com.anddoes.launcher.THEME", "com.teslacoilsw.launcher.THEME"};

    @Test
    public void aLauncherFindsThePackAndLoadsEveryAppfilterIcon() throws Exception {
        String pack = "fenrelia.iconpackstudio.exported";
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        for (String action : THEME_ACTIONS) {
            List<String> packs = new ArrayList<>();
            // queryIntentActivities lists the activities that resolve each action, so the manifest
            // must declare a filter for all five.
            for (ResolveInfo answer : packageManager.queryIntentActivities(new Intent(action), 0)) {
                packs.add(answer.activityInfo.packageName);
            }
            assertTrue(action, packs.contains(pack));
        }

        Resources resources = packageManager.getResourcesForApplication(pack);
        int appfilter = resources.getIdentifier("appfilter", "raw", pack);
        assertNotEquals(0, appfilter);
        int items = 0;
        try (InputStream in = resources.openRawResource(appfilter)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "utf-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Only item start tags are checked; other tags and text events are skipped.
                if (event != XmlPullParser.START_TAG || !parser.getName().equals("item")) {
                    continue;
                }
                String component = parser.getAttributeValue(null, "component");
                // The component must look like ComponentInfo{package/class}, with $ allowed only
                // in the class part; a missing attribute gives null, and the call then fails the
                // test.
                assertTrue(component, component.matches("ComponentInfo\\{[\\w.]+/[\\w.$]+\\}"));
                String drawable = parser.getAttributeValue(null, "drawable");
                int icon = resources.getIdentifier(drawable, "drawable", pack);
                assertNotEquals(drawable, 0, icon);
                assertNotNull(drawable, resources.getDrawable(icon, null));
                items++;
            }
        }
        // The exact count fails the test whenever items are added or removed without this number
        // being changed.
        assertEquals(13, items);
    }
}
