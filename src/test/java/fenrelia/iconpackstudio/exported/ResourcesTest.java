/*
 * Checks that every field of each R nested class holds an id that resolves to the name built from
 * R's package, the type name and the field name.
 */
package fenrelia.iconpackstudio.exported;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void everyIdOfRNamesTheAppsResource() throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        for (Class<?> type : R.class.getDeclaredClasses()) {
            String typeName = type.getSimpleName();
            for (Field field : type.getFields()) {
                // Style fields have underscores where the resource names have dots, so the field
                // Custom_Dialogs is compared with the entry Custom.Dialogs.
                String entry = typeName.equals("style") ? field.getName().replace('_', '.') : field.getName();
                assertEquals(R.class.getPackage().getName() + ":" + typeName + "/" + entry,
                        resources.getResourceName(field.getInt(null)));
            }
        }
    }
}
