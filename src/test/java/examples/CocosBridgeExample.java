package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.cocos2dx.plugin.PluginWrapper;
import org.cocos2dx.plugin.SYVERIOCocos2dx;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Hashtable;

import standin.StandInServer;

/**
 * A Cocos2d-x game using the SDK: this does the plugin framework's part (construct the plugin with
 * the game's activity, then init, login, pay) and prints what the game's native side received.
 * Run: mvn -B test -Dtest=CocosBridgeExample
 */
@RunWith(RobolectricTestRunner.class)
public class CocosBridgeExample {

    @Test
    public void run() throws Exception {
        StandInServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SYVERIOCocos2dx plugin = new SYVERIOCocos2dx(activity);

        // Each result is awaited before the next call, so login and pay run only after init has
        // reported.
        plugin.init(new Hashtable<String, String>());
        awaitNative("SyverioInitResult");
        plugin.login();
        awaitNative("SyverioLoginResult");

        Hashtable<String, String> buy = new Hashtable<String, String>();
        buy.put("accountID", "player1");
        buy.put("productId", "gem60");
        buy.put("productName", "60 gems");
        buy.put("productTotalPrice", "6");
        buy.put("productCount", "1");
        buy.put("serverId", "s1");
        buy.put("roleId", "r1");
        buy.put("roleName", "hero");
        plugin.pay(buy);
        awaitNative("SyverioRechargeResult");

        System.out.println("[example] the game's native side received:\n" + PluginWrapper.received());
    }

    /** Runs the main-thread work, then waits (at most 10 s) for a result of the type at the native side. */
    private static void awaitNative(String callbackType) throws InterruptedException {
        // The wait is bounded at 10 s, then it fails with the missing type.
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            // Lines read "plugin type retCode data". The surrounding spaces match the type field,
            // not a longer type name that contains it.
            if (PluginWrapper.received().contains(" " + callbackType + " ")) {
                return;
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("no " + callbackType + " reached the native side");
    }
}
