/*
 * Three JUnit tests drive the project's components on Robolectric and print each outcome, with no
 * assertions. plugins attaches the two Flutter plug-ins to one messenger and one activity, then
 * sends them method calls and a broadcast. verifier starts a local VerifyServer and points
 * SdkConfig at it. It then runs preVerify and verify for a registered and an unregistered app key
 * through await, which pumps the main looper until a callback arrives. webView opens
 * WebViewActivity on the -Durl page and plays the web engine and the page by calling its clients
 * and bridge directly.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.android.sdklibrary.admin.KDFBuilder;
import com.mob.MobSDK;
import com.mob.secverify.common.callback.OperationCallback;
import com.mob.secverify.common.exception.VerifyException;
import com.mob.secverify.core.SdkConfig;
import com.mob.secverify.pure.core.PureVerifier;
import com.mob.secverify.pure.entity.PreVerifyResult;
import com.mob.secverify.pure.entity.VerifyResult;
import com.mob.secverify.server.VerifyServer;
import com.velmerex.flutter_kaduofen.FlutterKaduofenPlugin;
import com.velmerex.more_picture_share.MorePictureSharePlugin;
import com.velmerex.zhiying_flutter_webview.R;
import com.velmerex.zhiying_flutter_webview.WebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import wendu.dsbridge.DWebView;

/**
 * Runs the project's jobs with Robolectric as the Android host and prints what they did.
 * Started by the README's start command; -Durl names the page that the web-view screen opens, -Dphone the
 * number that the operator's gateway sees for the device.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /**
     * JUnitCore runs all three tests in this process, so no build tool's test task is needed; only
     * failures are printed here, since each test prints its own results.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Example.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit status is 0 only when every test passed, so a script can check the run.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void plugins() throws IOException {
        // the engine's part: one messenger, both plug-ins attached to it and to the activity
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both plug-ins get bindings around this same messenger and the same activity, and every
        // send below addresses them by channel name.
        BinaryMessenger messenger = new BinaryMessenger();
        // Each plug-in is cast to both FlutterPlugin and ActivityAware, so an object lacking
        // either interface throws ClassCastException here.
        for (Object plugin : new Object[]{new FlutterKaduofenPlugin(), new MorePictureSharePlugin()}) {
            ((FlutterPlugin) plugin).onAttachedToEngine(new FlutterPluginBinding(messenger));
            ((ActivityAware) plugin).onAttachedToActivity(new ActivityPluginBinding(activity));
        }
        // the host's state: WeChat installed, the pictures folder there, two pictures to share
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.versionCode = 1400;
        // Registering the package with the shadow package manager makes lookups of that package
        // name through the activity find it, with version code 1400.
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        // The public pictures directory is created up front, so code that writes or checks there
        // finds it.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        ArrayList<String> files = new ArrayList<>();
        for (String name : new String[]{"one.jpg", "two.jpg"}) {
            // Each picture is a small file in the cache directory whose content is its own name,
            // so one.jpg holds the bytes "one.jpg"; the paths are collected for the share calls.
            File file = new File(activity.getCacheDir(), name);
            Files.write(file.toPath(), name.getBytes());
            files.add(file.getPath());
        }

        // The init arguments mix string values with one Integer (is_share), as a Dart map would
        // arrive.
        Map<String, Object> login = new HashMap<>();
        login.put("app_key", "demo-app-key");
        login.put("encrypt", "user-0001");
        login.put("bonus_rate", "0.6");
        login.put("show_type", "1");
        login.put("is_share", 1);
        login.put("share_rate", "0.2");
        // openHomePage is sent once before init and once after it, so the output shows the
        // plug-in's behaviour in both states.
        send(messenger, activity, "flutter_kaduofen", "getPlatformVersion", null);
        send(messenger, activity, "flutter_kaduofen", "openHomePage", null);
        send(messenger, activity, "flutter_kaduofen", "init", login);
        send(messenger, activity, "flutter_kaduofen", "openHomePage", null);
        String data = "{\"action\":\"share\",\"param\":\"https://m.example.com/card/1\"}";
        // The broadcast carries the JSON under the "data" extra; the main looper must be idled
        // before the receiver runs and its toasts can be counted.
        activity.sendBroadcast(new Intent(KDFBuilder.action).putExtra("data", data));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("[flutter_kaduofen] KDFReceiver toasts: " + ShadowToast.shownToastCount()
                + ", the data shown: " + ShadowToast.showedToast(data) + ", then: " + ShadowToast.getTextOfLatestToast());
        // One immutable map with the file list is reused for both share methods.
        Map<String, Object> share = Collections.singletonMap("files", files);
        send(messenger, activity, "more_picture_share", "share_weixin_more_picture", share);
        send(messenger, activity, "more_picture_share", "share_weixin_firend_more_picture", share);
    }

    /**
     * Sends one method call and prints the reply whenever the handler gives it. It then checks for
     * an activity the call started: getNextStartedActivity removes the intent it returns, so each
     * started activity is reported once, after the call that started it.
     */
    private static void send(BinaryMessenger messenger, Activity activity, String channel, String method, Map<String, Object> arguments) {
        messenger.send(channel, new MethodCall(method, arguments),
                reply -> System.out.println("[" + channel + "] " + method + " -> " + reply));
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            System.out.println("[" + channel + "]   started " + started + " " + started.getExtras());
        }
    }

    @Test
    public void verifier() throws Exception {
        // the host's part: the verification servers on this machine, and a China Mobile SIM
        VerifyServer server = new VerifyServer();
        // The number comes from -Dphone and is null when the property is not given.
        server.setPhone(System.getProperty("phone"));
        // Only demo-app-key is registered, with cacheMode 0 and credentials for CMCC, so
        // unknown-app-key shows the server's error path.
        server.addApp("demo-app-key", new JSONObject().put("cacheMode", 0).put("operators",
                new JSONObject().put("CMCC", new JSONObject().put("appId", "cmcc-app").put("appSecret", "cmcc-secret"))));
        // The URL must be set before any call, because Http posts every request to paths under
        // SdkConfig's server URL.
        SdkConfig.getInstance().setServerUrl(server.getUrl());
        Application app = RuntimeEnvironment.getApplication();
        // ConfigParser.operatorOf maps 46000 to CMCC, the operator whose credentials were
        // registered above.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator("46000");

        PureVerifier verifier = new PureVerifier();
        // MobSDK.init switches the app key on each pass. SdkConfig keeps configs per app key, so
        // the second key never sees the first key's config.
        for (String appKey : new String[]{"demo-app-key", "unknown-app-key"}) {
            MobSDK.init(app, appKey);
            // A null result means await has already printed the error, so only successes are
            // printed here.
            PreVerifyResult preVerified = await(appKey + " preVerify", verifier::preVerify);
            if (preVerified != null) {
                System.out.println("[secverify] " + appKey + " preVerify -> " + preVerified.getSecurityPhone() + " " + preVerified.getOperator());
            }
            VerifyResult verified = await(appKey + " verify", verifier::verify);
            if (verified != null) {
                System.out.println("[secverify] " + appKey + " verify -> number " + verified.getPhone() + ", operator "
                        + verified.getOperator() + ", operator token " + verified.getOpToken() + ", token " + verified.getToken());
            }
        }
        // The server is stopped after both keys are done, so its port is not left open.
        server.stop();
    }

    /** Calls as the app does and waits for the callback; an error is printed and gives null */
    @SuppressWarnings("unchecked")
    private static <T> T await(String call, Consumer<OperationCallback<T>> start) throws InterruptedException {
        // A single Object slot holds either the result or the VerifyException, whichever callback
        // fires first.
        AtomicReference<Object> answer = new AtomicReference<>();
        start.accept(new OperationCallback<T>() {
            @Override
            public void onComplete(T result) {
                answer.set(result);
            }

            @Override
            public void onFailure(VerifyException e) {
                answer.set(e);
            }
        });
        // The callback is delivered on the main thread, so the loop idles the main looper to run
        // posted callbacks. The 10 ms sleep lets the SDK's worker threads make progress between
        // checks.
        while (answer.get() == null) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A failure is told apart from a result only by its type.
        if (answer.get() instanceof VerifyException) {
            VerifyException e = (VerifyException) answer.get();
            System.out.println("[secverify] " + call + " -> error " + e.getCode() + ": " + e.getMessage());
            return null;
        }
        // Anything that is not a VerifyException came from onComplete, so the cast to T holds.
        return (T) answer.get();
    }

    @Test
    public void webView() throws Exception {
        // The page URL comes from -Durl; the link checks below also build their links from it.
        String url = System.getProperty("url");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", url);
        // setup() runs the activity through create, start and resume, so its web view and first
        // load are in place before the checks.
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        DWebView web = activity.findViewById(R.id.web);
        ShadowWebView page = shadowOf(web);
        System.out.println("[webview] opened, loaded " + page.getLastLoadedUrl()
                + "; asked for permission " + shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Any activity started while the screen opened is taken out here, so the link loop below
        // reads only intents that the links started.
        shadowOf(activity).getNextStartedActivity();

        // the engine's part: the page reports its title and progress
        page.getWebChromeClient().onReceivedTitle(web, "");
        page.getWebChromeClient().onProgressChanged(web, 100);
        TextView title = activity.findViewById(R.id.tv_title);
        System.out.println("[webview] title: " + title.getText() + ", progress bar shown: "
                + (activity.findViewById(R.id.pg_bar).getVisibility() == View.VISIBLE));

        // the page's part: calls through the bridge, as its JavaScript would
        DWebView.Bridge bridge = (DWebView.Bridge) page.getJavascriptInterface("_dsbridge");
        // This call names a JavaScript callback, so its answer is posted; idling the main looper
        // lets it run before the evaluated script is read.
        bridge.call("fangnuokeji.getLocation", "{\"data\":\"now\",\"callback\":\"onLocation\"}");
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("[webview] getLocation (async) sent the page: " + page.getLastEvaluatedJavascript());
        // The same method without a callback name; its toast and the script it evaluates are read
        // right away.
        bridge.call("fangnuokeji.getLocation", "{\"data\":\"now\"}");
        System.out.println("[webview] getLocation toast: " + ShadowToast.getTextOfLatestToast()
                + "; called the page: " + page.getLastEvaluatedJavascript());
        // Plays the page's return value into the last evaluateJavascript callback, whose handler
        // logs it under the "jsbridge" tag read below.
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("\"located\"");
        System.out.println("[webview] the page's answer reached OnReturnValue: " + ShadowLog.getLogsForTag("jsbridge").get(0).msg);
        // launchNav gets a destination with latitude 39.9 and longitude 116.4. It shows a dialog,
        // and a click on its tv_gaode view is then simulated.
        bridge.call("fangnuokeji.launchNav", "{\"data\":{\"toLat\":\"39.9\",\"toLng\":\"116.4\",\"toName\":\"Gate\"}}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("[webview] launchNav dialog shown: " + dialog.isShowing());
        dialog.findViewById(R.id.tv_gaode).performClick();
        System.out.println("[webview] Gaode: " + ShadowToast.getTextOfLatestToast());
        bridge.call("fangnuokeji.launchScan", "{\"data\":\"qr-code\"}");
        // The first log entry under the tag the launchScan handler uses shows what it received.
        System.out.println("[webview] launchScan logged: " + ShadowLog.getLogsForTag("点击launchScan").get(0).msg);

        // links the page opens; no app is installed for their schemes, and Android refuses what no app handles
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Four links: a page under the same URL, two custom schemes, and the URL with the close
        // command's query parameters.
        for (String link : new String[]{url + "next", "weixin://dl/business", "pinduoduo://com.xunmeng.pinduoduo/goods",
                url + "?mod=appapi&act=miandan_course&ctrl=close"}) {
            // Toasts are cleared for each link, so the toast printed is the one this link caused,
            // or null if it caused none.
            ShadowToast.reset();
            // held is the client's answer to whether it handled the link itself instead of letting
            // the web view load it.
            boolean held = page.getWebViewClient().shouldOverrideUrlLoading(web, link);
            Intent started = shadowOf(activity).getNextStartedActivity();
            // The result code, the result's url extra and isFinishing show whether a link closed
            // the screen and what it handed back.
            System.out.println("[webview] " + link + " -> held: " + held + ", started: " + started + ", toast: "
                    + ShadowToast.getTextOfLatestToast() + ", result " + shadowOf(activity).getResultCode()
                    + " " + shadowOf(activity).getResultIntent().getStringExtra("url") + ", finishing: " + activity.isFinishing());
        }
    }
}
