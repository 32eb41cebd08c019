/*
 * Starts MainActivity under Robolectric and checks that the app's Application instance is the
 * Robolectric application, that the engine has SignalRPlugin registered, and that the plugin holds
 * this activity.
 */
package com.example.unions_233_flutter;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.example.signalr.signalr_plugin_package.SignalRPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void appStartsAndRegistersThePlugins() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSame(RuntimeEnvironment.getApplication(), Application.getInstance());
        assertTrue(activity.getFlutterEngine().getPlugins().has(SignalRPlugin.class));
        // Registration hands the plugin the very activity that was built.
        assertSame(activity, SignalRPlugin.getCurrentActivity());
    }
}
