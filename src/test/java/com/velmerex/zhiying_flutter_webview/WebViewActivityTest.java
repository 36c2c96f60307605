/*
 * Robolectric tests of WebViewActivity opened with a "url" extra: its title, progress bar, back
 * and refresh controls, how its WebViewClient routes links, the JavaScript methods it exposes
 * through dsbridge under the "fangnuokeji" namespace, full-screen video and its location
 * permission request. Setup builds the activity, drops the intent for the permission request and
 * turns on intent checking. handles fakes an app that resolves a URL scheme, so a test can tell
 * routed links from ones no app can take.
 */
package com.velmerex.zhiying_flutter_webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import wendu.dsbridge.DWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private static final String URL = "https://m.example.com/page";
    private WebViewActivity activity;
    private DWebView web;
    private ShadowWebView page;

    @Before
    public void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", URL);
        activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The shadow of the DWebView exposes loaded URLs, clients, JavaScript interfaces and
        // evaluated scripts.
        web = activity.findViewById(R.id.web);
        page = shadowOf(web);
        shadowOf(activity).getNextStartedActivity(); // the location permission request
        // as Android does, an Intent that no app handles is refused
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /**
     * Registers an activity with an ACTION_VIEW filter for the scheme; CATEGORY_DEFAULT is needed
     * because implicit startActivity calls only match filters that have it.
     */
    private void handles(String scheme, String packageName) {
        install(packageName);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme(scheme);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName app = new ComponentName(packageName, packageName + ".Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    private String callPage(String method, String args) throws Exception {
        // Calls the interface DWebView registered as "_dsbridge", as page JavaScript would; the
        // idle then runs work the method posted, such as toasts and evaluated scripts.
        String value = ((DWebView.Bridge) page.getJavascriptInterface("_dsbridge")).call("fangnuokeji." + method, args);
        shadowOf(Looper.getMainLooper()).idle();
        return value;
    }

    @Test
    public void opensTheUrlAndShowsTitleProgressBackAndRefresh() {
        // The extra's URL is loaded at start.
        assertEquals(URL, page.getLastLoadedUrl());
        WebChromeClient chrome = page.getWebChromeClient();
        chrome.onReceivedTitle(web, "Shop");
        assertEquals("Shop", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // An empty page title falls back to the URL.
        chrome.onReceivedTitle(web, "");
        assertEquals(URL, ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // Progress below 100 shows the bar; 100 hides it.
        chrome.onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pg_bar).getVisibility());
        chrome.onProgressChanged(web, 100);
        assertEquals(View.GONE, activity.findViewById(R.id.pg_bar).getVisibility());

        activity.findViewById(R.id.iv_refresh).performClick();
        assertEquals(1, page.getReloadInvocations());
        page.setCanGoBack(true);
        // The back button and the back key each go back while the page can, giving 2 goBack calls;
        // onKeyDown returns true as it takes the key.
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(2, page.getGoBackInvocations());
        page.setCanGoBack(false);
        // With no page to go back to, the back button finishes the activity.
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void routesSchemesToTheirAppsAndPutsEveryUrlInTheResult() {
        WebViewClient client = page.getWebViewClient();
        handles("tmast", "com.tencent.android.qqdownloader");
        // A scheme an app handles is taken from the WebView and opened in that app; the activity
        // also sets result code 20210501 with the link in a "url" extra.
        assertTrue(client.shouldOverrideUrlLoading(web, "tmast://appdetails?pname=x"));
        assertEquals(Uri.parse("tmast://appdetails?pname=x"), shadowOf(activity).getNextStartedActivity().getData());
        assertEquals(20210501, shadowOf(activity).getResultCode());
        assertEquals("tmast://appdetails?pname=x", shadowOf(activity).getResultIntent().getStringExtra("url"));

        // A plain page link returns false, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://m.example.com/other"));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://ditu.amap.com/x"));
        // A map site link and a login link with client_id are both taken; the login link is loaded
        // again through loadUrl, and neither starts an activity.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://m.example.com/login?client_id=7"));
        assertEquals("https://m.example.com/login?client_id=7", page.getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aSchemeThatNoAppHandlesAsksToInstallIt() {
        WebViewClient client = page.getWebViewClient();
        // Schemes no app resolves are caught: for several a toast asks the user to install the
        // app, and nothing is started.
        assertTrue(client.shouldOverrideUrlLoading(web, "pinduoduo://com.xunmeng.pinduoduo/goods?id=1"));
        assertEquals("请先安装拼多多app", ShadowToast.getTextOfLatestToast());
        assertTrue(client.shouldOverrideUrlLoading(web, "alipays://platformapi/startapp?appId=1"));
        assertEquals("请先安装支付宝app", ShadowToast.getTextOfLatestToast());
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
        assertTrue(client.shouldOverrideUrlLoading(web, "native://wechat"));
        assertEquals("请先安装微信app", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theCloseLinkFinishesTheScreen() {
        // The close link, known by its query, finishes the screen.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web, "https://m.example.com/?mod=appapi&act=miandan_course&ctrl=close"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void getLocationAnswersThePageAndCallsItsHandler() throws Exception {
        // With a callback name, the handler is run with a JSON string: code 0, empty msg, lat and
        // lng 0, escaped once for JSON and again as a JavaScript string.
        callPage("getLocation", "{\"data\":\"now\",\"callback\":\"onLocation\"}");
        assertEquals("onLocation(\"{\\\"code\\\":0,\\\"msg\\\":\\\"\\\",\\\"data\\\":{\\\"lat\\\":0,\\\"lng\\\":0}}\")",
                page.getLastEvaluatedJavascript());

        // Without a callback the method shows a toast with its data and evaluates a fixed script;
        // the value that script returns, "here" with its quotes, is logged under jsbridge without
        // them.
        callPage("getLocation", "{\"data\":\"now\"}");
        assertEquals("点击了getLocation1now", ShadowToast.getTextOfLatestToast());
        assertEquals("getLocation(\"I\",\"love\",\"you\")", page.getLastEvaluatedJavascript());
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("\"here\"");
        assertEquals("call succeed, append string is: here", ShadowLog.getLogsForTag("jsbridge").get(0).msg);
    }

    @Test
    public void launchNavOffersTheMapAppsInABottomDialog() throws Exception {
        // Two map apps are made resolvable; launchNav shows a dialog offering them.
        handles("androidamap", "com.autonavi.minimap");
        handles("bdapp", "com.baidu.BaiduMap");
        callPage("launchNav", "{\"data\":{\"toLat\":\"39.9\",\"toLng\":\"116.4\",\"toName\":\"Gate\"}}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.tv_gaode).performClick();
        Intent gaode = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", gaode.getPackage());
        // The first map app gets the destination's latitude, longitude and name as query
        // parameters.
        assertTrue(gaode.getDataString().contains("&dlat=39.9&dlon=116.4&dname=Gate"));
        dialog.findViewById(R.id.tv_baidu).performClick();
        Intent baidu = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", baidu.getPackage());
        // The latitude in the second app's Uri starts 39.906, not the 39.9 passed in, so the
        // activity changes the coordinates for that app.
        assertTrue(baidu.getDataString().contains("latlng:39.906"));
        dialog.findViewById(R.id.tv_tenxun).performClick();
        // The third map app is not installed, so a toast asks to install it; cancel closes the
        // dialog.
        assertEquals("请先安装腾讯地图APP", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void launchNavWithoutANameTakesBaiduToTheDestination() throws Exception {
        handles("bdapp", "com.baidu.BaiduMap");
        callPage("launchNav", "{\"data\":{\"toLat\":\"39.9\",\"toLng\":\"116.4\"}}");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_baidu).performClick();
        // With no toName a fixed placeholder name is sent.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("name:目的地"));
    }

    @Test
    public void launchNavWithoutCoordinatesCannotNavigate() throws Exception {
        // With no coordinates a toast says navigation is not possible and no dialog is made.
        callPage("launchNav", "{\"data\":{\"toName\":\"Gate\"}}");
        assertEquals("暂时无法导航", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void launchScanLogsItsArgument() throws Exception {
        callPage("launchScan", "{\"data\":\"qr\"}");
        // launchScan logs its data under a fixed tag.
        assertEquals("qr", ShadowLog.getLogsForTag("点击launchScan").get(0).msg);
    }

    @Test
    public void fullScreenVideoIsShownAndHidden() {
        View video = new View(activity);
        // Showing a custom view puts it in the video frame, shows the btn_qh button and hides the
        // web view without removing its space.
        page.getWebChromeClient().onShowCustomView(video, null);
        FrameLayout videoFrame = activity.findViewById(R.id.fl_video);
        assertEquals(video, videoFrame.getChildAt(0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_qh).getVisibility());
        assertEquals(View.INVISIBLE, web.getVisibility());

        // Hiding it empties and hides the frame and shows ly_ll again.
        page.getWebChromeClient().onHideCustomView();
        assertEquals(0, videoFrame.getChildCount());
        assertEquals(View.GONE, videoFrame.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ly_ll).getVisibility());
    }

    @Test
    public void asksForLocationAndReloadsOnTheAnswer() {
        // Coarse location is asked for at start with request code 422.
        assertEquals(422, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        web.loadUrl("https://m.example.com/elsewhere");
        // After a grant the cache is cleared and the starting URL reloaded, not the page loaded
        // since.
        activity.onRequestPermissionsResult(422, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(page.wasClearCacheCalled());
        assertEquals(URL, page.getLastLoadedUrl());
    }
}
