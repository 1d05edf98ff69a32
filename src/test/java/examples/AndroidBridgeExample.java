/*
 * Calls SYVERIOAndroidImpl in a game's order, printing each Listener result: init, login, enter
 * game with role data, pay, logout and exit. Role and payment details go in as JSON strings, and
 * calls that need no data get an empty string. idle() runs the tasks queued on the main looper, so
 * the results of earlier calls reach the listener before the next step.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.fenredor.syverio.SYVERIOAndroidImpl;
import com.syverio.plugin.listenses.Listener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * A plain Android game using the SDK: SYVERIOAndroidImpl with a Listener that prints every result.
 * Run: mvn -B test -Dtest=AndroidBridgeExample
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidBridgeExample {

    @Test
    public void run() throws Exception {
        StandInServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Listener listener = json -> System.out.println("[game] listener got: " + json);
        SYVERIOAndroidImpl sdk = new SYVERIOAndroidImpl(listener, activity);

        // An empty string stands for "no parameters" in init, login, logout and exit.
        sdk.init(activity, "");
        sdk.login(activity, "");
        idle();
        sdk.onEnterGame(activity, "{\"accountID\":\"player1\",\"roleID\":\"r1\",\"roleName\":\"hero\","
                + "\"roleLevel\":\"5\",\"serverID\":\"s1\",\"serverName\":\"server 1\"}");
        sdk.pay(activity, "{\"accountID\":\"player1\",\"productId\":\"gem60\",\"productName\":\"60 gems\","
                + "\"price\":\"6\",\"amount\":\"1\",\"serverId\":\"s1\",\"roleId\":\"r1\",\"roleName\":\"hero\"}");
        idle();
        sdk.logout(activity, "");
        sdk.onExitGame(activity, "");
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
