/*
 * Robolectric tests of FlutterKaduofenPlugin through a BinaryMessenger on the "flutter_kaduofen"
 * channel. init logs in with an app key, a credential and share settings; openHomePage then starts
 * the card store activity with the login in a "user" extra. The plug-in also registers a broadcast
 * receiver for KDFBuilder.action that shows toasts while an activity is attached. Setup attaches
 * to the engine before the activity, as Flutter does, and the rotation test checks the receiver
 * moves to the new activity.
 */
package com.velmerex.flutter_kaduofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.android.sdklibrary.admin.KDFBuilder;
import com.android.sdklibrary.admin.KDFInterface;
import com.velmerex.RecordingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

@RunWith(RobolectricTestRunner.class)
public class FlutterKaduofenPluginTest {
    private final BinaryMessenger messenger = new BinaryMessenger();
    private final FlutterKaduofenPlugin plugin = new FlutterKaduofenPlugin();
    /**
     * Collects every reply across calls; call reads only the last.
     */
    private final List<Object> replies = new ArrayList<>();
    private Activity activity;

    @Before
    public void attach() {
        // setup() takes the activity through create, start and resume so it can start activities
        // and receive broadcasts.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        plugin.onAttachedToEngine(new FlutterPluginBinding(messenger));
        plugin.onAttachedToActivity(new ActivityPluginBinding(activity));
    }

    private Object call(String method, Map<String, Object> arguments) {
        // Reads the reply straight after send, so it expects the reply to be added before send
        // returns; otherwise get(-1) throws.
        messenger.send("flutter_kaduofen", new MethodCall(method, arguments), replies::add);
        return replies.get(replies.size() - 1);
    }

    /**
     * Every argument init reads; all are strings but is_share, a Boolean, and the refusal test
     * blanks or removes them one at a time.
     */
    private static Map<String, Object> login(String appKey, String encrypt) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("app_key", appKey);
        arguments.put("encrypt", encrypt);
        arguments.put("bonus_rate", "0.5");
        arguments.put("show_type", "1");
        arguments.put("is_share", true);
        arguments.put("share_rate", "0.1");
        return arguments;
    }

    @Test
    public void getPlatformVersionAnswersTheRelease() {
        // The reply is "Android " followed by the device's release string.
        assertEquals("Android " + Build.VERSION.RELEASE, call("getPlatformVersion", null));
    }

    @Test
    public void initLogsInAndOpenHomePageOpensTheCardStore() {
        // A good login answers "success", and openHomePage then starts an activity whose "user"
        // extra is JSON holding the credential.
        assertEquals("success", call("init", login("key-1", "user-7")));
        assertEquals("success", call("openHomePage", null));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertTrue(started.getStringExtra("user").contains("\"encrypt\":\"user-7\""));
    }

    @Test
    public void initIsRefusedWithoutAppKeyCredentialOrShareSwitch() {
        // A null app key, an empty credential and a missing is_share each give "error".
        assertEquals("error", call("init", login(null, "user-7")));
        assertEquals("error", call("init", login("key-1", "")));
        Map<String, Object> noShare = login("key-1", "user-7");
        noShare.remove("is_share");
        assertEquals("error", call("init", noShare));
    }

    @Test
    public void openHomePageBeforeLoginAnswersTheSdkError() {
        // The failed init leaves no login, so openHomePage answers with the SDK's own error
        // message and starts nothing.
        call("init", login("key-1", ""));
        assertEquals("Not logged in", call("openHomePage", null));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void receiverToastsDataAndSharedParamUntilDetached() {
        // One broadcast gives two toasts, the second showing the param of the shared data, here
        // p-1.
        activity.sendBroadcast(new Intent(KDFBuilder.action).putExtra("data", "{\"action\":\"share\",\"param\":\"p-1\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("p-1", ShadowToast.getTextOfLatestToast());

        // Detaching unregisters the receiver, so the later broadcast adds no toast and the count
        // stays 2.
        plugin.onDetachedFromActivity();
        activity.sendBroadcast(new Intent(KDFBuilder.action).putExtra("data", "{\"action\":\"share\",\"param\":\"p-2\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void afterRotationTheNewActivityOpensTheCardStoreAndHoldsTheOnlyReceiver() {
        // RecordingActivity keeps the intent instead of starting it, so the test can tell which
        // activity was used.
        RecordingActivity rotated = Robolectric.buildActivity(RecordingActivity.class).setup().get();
        plugin.onDetachedFromActivityForConfigChanges();
        plugin.onReattachedToActivityForConfigChanges(new ActivityPluginBinding(rotated));
        call("init", login("key-1", "user-7"));
        assertEquals("success", call("openHomePage", null));
        assertEquals(KDFInterface.CARD_STORE, rotated.started.getAction());
        // Exactly one receiver remains, so detaching for config changes unregisters the old one
        // and reattaching registers only one.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
    }
}
