package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.dialer.InviteFriendsActivity;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Stand-in for the host's part, which Robolectric leaves out: starts the app as a new process with
 * the stand-ins and the account maria@1234 (password secret), and launches its tabs.
 */
public final class Host {

    public final SipServerStandIn server = new SipServerStandIn(Map.of("maria@1234", "secret"));
    public final RootActivity root;
    public final ITelMobileDialerGUI dialer;
    public final InviteFriendsActivity invite;
    private final ActivityController<ITelMobileDialerGUI> dialerLife;

    public Host() throws Exception {
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        SIPProvider.registered = false;
        SIPProvider.balance = "";
        SIPProvider.getSettings().VOIP = true;
        SIPProvider.getSettings().VIDEO = false;
        Robolectric.setupContentProvider(ContactsStandIn.class, "com.android.contacts");
        RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit()
                .putString("server", "localhost:" + server.port()).putString("operatorcode", "1234")
                .putString("username", "maria").putString("password", "secret").commit();
        root = Robolectric.buildActivity(RootActivity.class).setup().get();
        dialerLife = launchTab("dialer");
        dialer = dialerLife.get();
        invite = this.<InviteFriendsActivity>launchTab("invite").get();
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> ActivityController<T> launchTab(String tag) throws Exception {
        Intent intent = shadowOf(shadowOf(root.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
        ActivityController<T> controller = Robolectric.buildActivity(
                (Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        shadowOf(controller.get()).setParent(root);
        return controller.setup();
    }

    /** As when a screen that the dialer opened closes. */
    public void resumeDialer() {
        dialerLife.pause().resume();
    }

    /** Runs the main looper a second at a time until the condition holds, five seconds at most. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        return condition.getAsBoolean();
    }
}
