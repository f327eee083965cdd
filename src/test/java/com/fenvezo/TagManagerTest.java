/*
 * Checks that the main screen loads a Tag Manager container and registers its callbacks. It resets
 * the shared holder, starts MainActivity, waits for the holder to be set, then reads macro-backed
 * values and pushes a data layer event that fires a tag. The holder and the registered macros are
 * private, so field reads them by reflection.
 */
package com.fenvezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class TagManagerTest extends AppTest {
    /**
     * Reads a declared field of the given class even when private; owner is null for a static
     * field.
     */
    static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void containerCallsRegisteredMacros() throws Exception {
        // Reset first, so the wait below passes only on a holder set by this run.
        ContainerHolderSingleton.setContainer(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> field(ContainerHolderSingleton.class, null, "containerHolder") != null);
        Container container = ((ContainerHolder) field(ContainerHolderSingleton.class, null, "containerHolder"))
                .getContainer();
        // "count" names the increment macro, "remainder" the mod macro with key1 17 and key2 "5".
        assertEquals(1, container.getLong("count"));
        // Each read of count calls its macro again and gives the next number; the remainder read
        // between does not advance it, so count goes on to 3. The mod macro gives 17 mod 5 = 2.
        assertEquals(2, container.getLong("count"));
        assertEquals(2, container.getLong("remainder"));
        assertEquals(3, container.getLong("count"));
        Container.FunctionCallMacroCallback mod =
                ((Map<String, Container.FunctionCallMacroCallback>) field(Container.class, container, "macros")).get("mod");
        // The mod callback rejects any function name other than its own with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> mod.getValue("other", new HashMap<String, Object>()));

        TagManager.getInstance(main).getDataLayer().push("event", "custom_event");
        // The custom tag's callback reports its firing through the log under this tag.
        assertTrue(ShadowLog.getLogsForTag("CuteAnimals").stream()
                .anyMatch(l -> l.msg.equals("Custom function call tag :custom_tag is fired.")));
    }
}
