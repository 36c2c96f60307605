/*
 * Hosts a DSBridge web view for a URL passed in the launching intent, with back, refresh, title
 * and progress views around it. Each navigation passes through a WebViewClient. That client lets
 * plain http(s) pages load in place, hands custom schemes to installed apps through intents, and
 * drops or reloads certain patterns. A JavaScript object registered under a fixed namespace lets
 * the page ask for a location answer, open a bottom dialog that starts one of three map apps, or
 * log a scan request. Fullscreen video is moved into a separate frame and back by the chrome
 * client. A coarse-location request on start triggers a cache-cleared reload of the launch URL
 * once it is answered.
 */
package com.velmerex.zhiying_flutter_webview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;
import wendu.dsbridge.OnReturnValue;

/**
 * Owns the web view and the views around it. The fields are filled from the layout in onCreate and
 * then read by the listeners, clients and bridge methods registered there.
 */
public class WebViewActivity extends AppCompatActivity {
    DWebView webview;
    TextView tvTitle;
    ProgressBar progressBar;
    ImageView back, refresh;
    FrameLayout frameLayout;
    /**
     * Launch URL from the intent extra. It is kept so that the title fallback and the
     * permission-result reload both use the first page, not whatever page is current.
     */
    String url;
    /**
     * The fullscreen view handed in by onShowCustomView, kept so that onHideCustomView removes
     * that same view from the frame.
     */
    View videoView;
    /**
     * Button made visible only while a fullscreen video sits in the frame, and hidden again when
     * the video closes.
     */
    Button qihuan;
    /**
     * Set to false when the toolbar back button finishes the screen, and to true when the hardware
     * back key falls through to the default handling.
     */
    Boolean isRequestPre = false;
    /**
     * Layout made INVISIBLE, so it keeps its space, while fullscreen video is shown, and VISIBLE
     * again afterwards.
     */
    LinearLayout linearLayout;

    /**
     * Builds the screen in one pass: views, click listeners, settings, the bridge object, both
     * clients, then the first load and the permission request. The clients are set before loadUrl
     * so that progress, title and redirects of the first page already reach them.
     */
    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // Draws content under a transparent status bar, with the light-status-bar flag so the
        // system icons are drawn dark.
        Window window = getWindow();
        //透明状态栏
        window.setStatusBarColor(Color.TRANSPARENT);
        //其余属性配置
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // The launching intent must carry a non-null "url" extra. It is logged right away and
        // later passed to loadUrl and used by the title fallback.
        this.url = getIntent().getStringExtra("url");
        Log.d("请求连接:", url);
        this.webview = findViewById(R.id.web);

        this.back = findViewById(R.id.iv_back);
        this.refresh = findViewById(R.id.iv_refresh);
        this.progressBar = findViewById(R.id.pg_bar);
        this.tvTitle = findViewById(R.id.tv_title);
        this.qihuan = findViewById(R.id.btn_qh);
        this.frameLayout = findViewById(R.id.fl_video);
        this.linearLayout = findViewById(R.id.ly_ll);
        // Toolbar back steps back through the page history first, and only finishes the activity
        // once there is nothing left to go back to.
        this.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webview.canGoBack()) {
                    webview.goBack();
                } else {
                    isRequestPre = false;
                    finish();
                }
            }
        });
        // Reloads whatever page is current, unlike the permission callback, which loads the launch
        // URL again.
        this.refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webview.reload();
            }
        });


        // JavaScript must stay enabled because the page reaches the native side through the bridge
        // object added below.
        WebSettings webSettings = webview.getSettings();
        // 设置是否支持js
        webSettings.setJavaScriptEnabled(true);
        // 是否自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 是否保存密码
        webSettings.setSavePassword(false);
        webSettings.setAllowFileAccess(false);
        webSettings.setAppCacheEnabled(true);
        // Wide viewport together with overview mode makes pages that declare a wide layout open
        // zoomed out to the screen width, while zooming itself is switched off below.
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setLoadWithOverviewMode(true);
        //开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true);
        //隐藏变焦控制按键
        webSettings.setSupportZoom(false);
        // 隐藏ZoomControls
        webSettings.setBuiltInZoomControls(false);
        //进行地理位置请求
        webSettings.setGeolocationEnabled(true);
        // Lets an https page load http subresources instead of having them blocked.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        //隐藏滚动条
        webview.setVerticalScrollBarEnabled(false);
        //添加供js调用的方法
        webview.addJavascriptObject(new JsXiaojuappApi(), "fangnuokeji");
        //设置WebViewClient
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            // Checks each navigation in a fixed order. Returning false lets the web view load the
            // URL itself; returning true means this method handled or dropped it. Only the final
            // branch returns false, and only for http or https URLs; every other path returns
            // true.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("WEB重定向", url);
                // Once the activity is finishing, every navigation is dropped, so no intent is
                // started from a closing screen.
                if (isFinishing()) {
                    return true;
                }
                // The caller's result is overwritten on each navigation that gets this far. After
                // finish, it holds the last such URL under a fixed result code.
                Intent intent = new Intent();
                intent.putExtra("url", url);
                setResult(20210501, intent);
                // Any non-web scheme is first offered to the system as a plain view intent in a
                // new task, and the method ends there if an app takes it. When nothing resolves,
                // startActivity throws, the exception is swallowed, and the specific scheme checks
                // below get their turn.
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    //处理非http或https开头的 scheme
                    try {
                        Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        WebViewActivity.this.startActivity(intent2);
                        return true;
                    } catch (Exception e) {
                        // 防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                    }
                }

                // tel: links only get here after the generic attempt above threw. This branch
                // retries without the new-task flag, logs any failure, and keeps the page from
                // navigating either way.
                if (url.startsWith("tel:")) {
                    //处理拨打电话
                    try {
                        Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent2);
                    } catch (Exception e) {
                        // 没有可拨打电话的app (如平板)
                        e.printStackTrace();
                    }
                    return true;
                } else if (url.startsWith("bdnetdisk:")) {
                    //处理百度云盘

                    return true;
                } else if (url.contains("vipshop://")) {
                    //处理唯品会链接
                    Intent intent2;
                    // App-specific branches check for the package first and show a toast instead
                    // of starting an intent when it is missing. Matching uses contains, so the
                    // scheme text anywhere in the URL, even inside an http query string, selects
                    // the branch.
                    if (isAvilible(WebViewActivity.this, "com.achievo.vipshop")) {
                        intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        WebViewActivity.this.startActivity(intent2);
                    } else {
                        Toast.makeText(WebViewActivity.this, "请先安装唯品会app", Toast.LENGTH_SHORT).show();
                    }

                    return true;
                } else if (url.contains("androidamap://")) {
                    //处理高德地图链接
                    Intent intent2;
                    // Unlike the branches around it, a missing package here only shows the toast
                    // and falls through to the later checks. A non-web URL that matches none of
                    // them still ends at the final return true.
                    if (isAvilible(WebViewActivity.this, "com.autonavi.minimap")) {
                        intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        WebViewActivity.this.startActivity(intent2);
                        return true;
                    } else {
                        Toast.makeText(WebViewActivity.this, "请先安装高德地图app", Toast.LENGTH_SHORT).show();
                    }

                }
                // A new if chain starts here, so a URL that fell out of the chain above is tested
                // again against these patterns.
                if (url.contains("didapinche://")) {
                    //处理滴答出行链接
                    Intent intent2;
                    if (isAvilible(WebViewActivity.this, "com.didapinche.booking")) {
                        intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        WebViewActivity.this.startActivity(intent2);
                    } else {
                        Toast.makeText(WebViewActivity.this, "请先安装滴答出行app", Toast.LENGTH_SHORT).show();
                    }

                    return true;
                } else if (url.contains("tmast://")) {
                    //处理应用宝链接
                    Intent intent2;

                    // This branch skips the package check and relies on startActivity throwing
                    // when no app can take the URL.
                    try {
                        intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        WebViewActivity.this.startActivity(intent2);

                    } catch (Exception e) {
                        Toast.makeText(WebViewActivity.this, "请先安装应用宝app", Toast.LENGTH_SHORT).show();
                    }

                    return true;
                } else if (url.startsWith("http://ditu.amap.com") || url.startsWith("https://ditu.amap.com")) {
                    return true;
                }

                if (url.contains("h5.m.taobao.com/awp/core/detail") || url.contains("detail.m.tmall.com/item.htm") ||
                        url.contains("item.m.jd.com/product") || url.contains("item.m.jd.com/ware/view.action") || url.contains("wareId=") ||
                        url.contains("h5.m.taobao.com/trip/travel-detail/index/index.htm") || url.contains("detail.tmall.hk/hk") ||
                        url.contains("vip.com/product") || url.contains("suning.com/product") ||
                        url.contains("kaola.com/product") || url.contains("yangkeduo.com/goods")) {
                }

                // These schemes are dropped silently, without starting any app.
                if (url.contains("tbopen://") || url.contains("tmall://") || url.contains("taobaotravel://")) {
                    return true;
                } else if (url.contains("openapp.jdmobile:")) {
                    //处理京东商城
                    isAvilible(WebViewActivity.this, "com.jingdong.app.mall");
                    return true;
                } else if (url.contains("pinduoduo://com.xunmeng.pinduoduo")) {
                    //处理拼多多
                    if (isAvilible(WebViewActivity.this, "com.xunmeng.pinduoduo")) {
                        Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        WebViewActivity.this.startActivity(intent2);
                    } else {
                        Toast.makeText(WebViewActivity.this, "请先安装拼多多app", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                } else if (url.contains("imeituan://")) {
                    //处理美团
                    if (isAvilible(WebViewActivity.this, "com.sankuai.meituan")) {
                        // This branch and the two after it add FLAG_ACTIVITY_NEW_TASK, unlike
                        // several earlier branches that start the app in the current task.
                        Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        WebViewActivity.this.startActivity(intent2);
                    } else {
                        Toast.makeText(WebViewActivity.this, "请先安装美团app", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                } else if (url.contains("suning://")) {
                    //处理苏宁
                    if (isAvilible(WebViewActivity.this, "com.suning.mobile.ebuy")) {
                        Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        WebViewActivity.this.startActivity(intent2);
                    } else {
                        Toast.makeText(WebViewActivity.this, "请先安装苏宁app", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                } else if (url.contains("kaola://")) {
                    //处理网易考拉
                    if (isAvilible(WebViewActivity.this, "com.kaola")) {
                        Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        WebViewActivity.this.startActivity(intent2);
                    } else {
                        Toast.makeText(WebViewActivity.this, "请先安装考拉app", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                } else if (url.contains("dianping://")) {
                    //处理大众点评
                    return true;
                } else if (url.contains("aliim:")) {
                    return true;
                } else if (url.contains("?mod=appapi&act=miandan_course&ctrl=close")) {
                    // A close URL from the page ends this screen instead of loading. The result
                    // set above then carries this URL back to the caller.
                    finish();
                    return true;
                } else if (url.contains("vipma.net/quickapp.html?")) {
                    return true;
                } else if (url.contains("cxcwallet://")) {
                    //处理CXC链接
                    Intent intent2;
                    if (isAvilible(WebViewActivity.this, "com.cxcblock.wallet")) {
                        // Built with data only and no action, unlike the other branches that set
                        // ACTION_VIEW.
                        intent2 = new Intent();
                        intent2.setData(Uri.parse(url));
                        WebViewActivity.this.startActivity(intent2);
                    } else {
                        Toast.makeText(WebViewActivity.this, "请先安装CXCapp", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                } else if (url.startsWith("weixin://wap/pay?")) {
                    // 处理微信scheme
                    try {
                        Intent intent2 = new Intent();
                        intent2.setAction(Intent.ACTION_VIEW);
                        intent2.setData(Uri.parse(url));
                        WebViewActivity.this.startActivity(intent2);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(WebViewActivity.this, "请先安装微信app", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                } else if (url.startsWith("weixin://")) {
                    // 处理微信scheme
                    try {
                        Intent intent2 = new Intent();
                        intent2.setAction(Intent.ACTION_VIEW);
                        intent2.setData(Uri.parse(url));
                        WebViewActivity.this.startActivity(intent2);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(WebViewActivity.this, "请先安装微信app", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                } else if (url.endsWith("native://wechat")) {
                    // Opens a fixed launcher activity by explicit component instead of by URL, so
                    // no data reaches the target app. A missing app shows up as the caught
                    // exception and a toast.
                    try {
                        Intent intent2 = new Intent();
                        ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                        intent2.setAction(Intent.ACTION_MAIN);
                        intent2.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent2.setComponent(cmp);
                        WebViewActivity.this.startActivity(intent2);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(WebViewActivity.this, "请先安装微信app", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                } else if (url.contains("client_id")) {
                    // URLs containing this parameter are loaded into the same web view by hand and
                    // reported as handled, so the load starts as a fresh request rather than as
                    // this navigation.
                    view.loadUrl(url);
                    return true;
                } else if (url.contains("alipays://platformapi")) {
                    //处理支付宝
                    if (checkAliPayInstalled()) {
                        Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        WebViewActivity.this.startActivity(intent2);
                    } else {
                        Toast.makeText(WebViewActivity.this, "请先安装支付宝app", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                } else if (url.contains("intent://go/ju/webview?")) {
                    return true;
                } else if (url.contains("deterorder")) {
                    // Like the client_id branch, but loads through the field rather than the
                    // callback's view argument. Both refer to the same web view because this
                    // client is set on it.
                    WebViewActivity.this.webview.loadUrl(url);
                    return true;
                } else {
                    if (WebViewActivity.this.getIntent().getBooleanExtra("isSearchEnter", false)) {
                        if (url.contains("sku=")) { // 唯品会
                        }
                    }
                    // Only web URLs that matched no rule reach here and are left to the web view.
                    // Unmatched non-web schemes fall through to the final return and are dropped.
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        return false;
                    }
                }
                return true;
            }
        });
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public synchronized void onGeolocationPermissionsShowPrompt(String origin,
                                                                        GeolocationPermissions.Callback callback) {
                // Every origin gets geolocation granted without a prompt. The false retain flag
                // means the grant is not remembered, so this method is called again on the next
                // request.
                callback.invoke(origin, true, false);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {  //页面加载，拦截进度条
                super.onProgressChanged(view, newProgress);
                // Progress runs from 0 to 100. The bar is shown for every value below 100 and
                // hidden at 100, so the next load shows it again.
                progressBar.setProgress(newProgress);
                if (newProgress == 100) { //加载完毕
                    progressBar.setVisibility(View.GONE);
                } else { //加载中
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {  //接收页面title
                super.onReceivedTitle(view, title);
                // Null or empty titles fall back to the launch URL held in the field, not to the
                // URL of the current page.
                if (title == null || title.length() == 0) {
                    tvTitle.setText(url);
                } else {
                    tvTitle.setText(title);
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) { //点击全屏播放
                super.onShowCustomView(view, callback);
                // Stores the video view, shows the frame and the extra button, and hides the
                // layout and the web view. onHideCustomView undoes each of these steps.
                videoView = view;
                frameLayout.setVisibility(View.VISIBLE);
                frameLayout.addView(videoView);
                qihuan.setVisibility(View.VISIBLE);
                linearLayout.setVisibility(View.INVISIBLE);
                webview.setVisibility(View.INVISIBLE);
            }


            @Override
            public void onHideCustomView() {  //隐藏全屏播放
                super.onHideCustomView();

                frameLayout.setVisibility(View.GONE);
                // Removes the same view that onShowCustomView stored. The field keeps pointing at
                // it until the next fullscreen call replaces it.
                frameLayout.removeView(videoView);
                qihuan.setVisibility(View.GONE);
                linearLayout.setVisibility(View.VISIBLE);
                webview.setVisibility(View.VISIBLE);

            }

        });
        //加载网页
        webview.loadUrl(url);
        // The permission request comes after the first load. When it is answered under request
        // code 422, onRequestPermissionsResult clears the cache and loads the launch URL again.
        quanxian(this);

    } // OnCreate End


    private void jump2GaoDeMap(JSONObject jsonObject) throws JSONException {

        String lat = jsonObject.getString("toLat");
        String lng = jsonObject.getString("toLng");
        String toname = jsonObject.has("toName") ? (!TextUtils.isEmpty(jsonObject.getString("toName")) ? jsonObject.getString("toName") : "目的地") : "目的地";
        if (isAvilible(this, "com.autonavi.minimap")) {
            StringBuffer stringBuffer = new StringBuffer()
                    .append("androidamap://route?sourceApplication=").append("amap")
                    .append("&dlat=").append(lat)
                    .append("&dlon=").append(lng)
                    .append("&dname=").append(toname)
                    .append("&dev=").append(0)
                    .append("&t=").append(0);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(stringBuffer.toString()));
            // setPackage pins the intent to that one app, so no other handler of the scheme or
            // chooser is used.
            intent.setPackage("com.autonavi.minimap");
            startActivity(intent);
        } else {
            Toast.makeText(WebViewActivity.this, "请先安装高德地图APP", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Converts the point to polar form as radius z and angle theta, nudging each by a small sine
     * or cosine term, then back to x/y with fixed offsets added. The result goes to jump2BaiDuMap.
     * Example: lat 0 and lon 0 give z = 0 and theta = 0.000003, so lon 0.0065 and lat 0.006 are
     * passed on.
     */
    void bd_encrypt(double gg_lat, double gg_lon, String n) {
        // x holds the longitude and y the latitude, the reverse of the parameter order.
        double x = gg_lon, y = gg_lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * Math.PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * Math.PI);
        double bd_lon = z * Math.cos(theta) + 0.0065;
        double bd_lat = z * Math.sin(theta) + 0.006;
        jump2BaiDuMap(String.valueOf(bd_lon), String.valueOf(bd_lat), n);
    }

    /**
     * Builds an intent: URI whose fragment carries the scheme and the target package, parses it
     * with Intent.getIntent, and starts the result. A null or empty name becomes the default
     * label, and the latlng value puts latitude before longitude.
     */
    private void jump2BaiDuMap(String bd_lng, String bd_lat, String n) {
        if (TextUtils.isEmpty(n)) n = "目的地";

        Intent intent = null;
        try {
            intent = Intent.getIntent("intent://map/direction?" +
                    "destination=latlng:" + bd_lat + "," + bd_lng + "|name:" + n +          //终点
                    "&mode=driving" +          //导航路线方式
                    "&src=目的地#Intent;" +
                    "scheme=bdapp;package=com.baidu.BaiduMap;end");
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        startActivity(intent);
    }

    /**
     * Applies the same input rules as jump2GaoDeMap but builds a route-plan URI with a fixed start
     * label and a 0,0 start coordinate. It starts the URI as a plain view intent without pinning a
     * package; its caller checks the package beforehand.
     */
    private void openTencent(JSONObject jsonObject) throws JSONException {
        String lat = jsonObject.getString("toLat");
        String lng = jsonObject.getString("toLng");
        String toname = jsonObject.has("toName") ? (!TextUtils.isEmpty(jsonObject.getString("toName")) ? jsonObject.getString("toName") : "目的地") : "目的地";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("qqmap://map/routeplan?type=drive&from=我的位置&fromcoord=0,0&to=" + toname + "&tocoord=" + lat + "," + lng + "&policy=1&referer=myapp"));
        startActivity(intent);


    }

    /**
     * Asks the package manager whether any activity resolves a view intent for a fixed scheme URI.
     * The answer is true whenever some installed app claims that URI, whatever its package.
     */
    public boolean checkAliPayInstalled() {

        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(getPackageManager());
        return componentName != null;
    }

    /**
     * 检查手机上是否安装了指定的软件
     *
     * @param packageName ：应用包名
     */
    private boolean isAvilible(Context context, String packageName) {
        //获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        //获取所有已安装程序的包信息
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        //用于存储所有已安装程序的包名
        List<String> packageNames = new ArrayList<String>();
        //从pinfo中将包名字逐一取出，压入pName list中
        if (packageInfos != null) {
            // Copies every returned package name into a list and then tests membership, so each
            // call walks the full installed list. A null list yields false.
            for (int i = 0; i < packageInfos.size(); i++) {
                packageNames.add(packageInfos.get(i).packageName);
            }
        }
        //判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
        return packageNames.contains(packageName);
    }

    /**
     * getPackageInfo throws when the fixed package is absent. The exception is caught and logged,
     * packageInfo stays null, and the method returns false instead of failing.
     */
    public static boolean isInstallTaoBao(Context context){
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo("com.taobao.taobao", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (packageInfo == null){
            return false;
        }else {
            return true;
        }
    }

    /**
     * Bridge methods that page scripts reach through the namespace registered in onCreate. Each
     * receives the script's argument as an Object, and launchNav expects its toString to be JSON
     * object text.
     */
    public class JsXiaojuappApi {
        /**
         * Answers through the completion handler with the string
         * {"code":0,"msg":"","data":{"lat":0,"lng":0}}, so it always sends lat 0 and lng 0. The
         * JSON is logged afterwards.
         */
        @JavascriptInterface
        public void getLocation(Object msg, CompletionHandler<String> handler) throws JSONException {

            JSONObject jsonObject = new JSONObject();

            JSONObject jsonObjectData = new JSONObject();
            jsonObject.put("code", 0);
            jsonObject.put("msg", "");

            jsonObjectData.put("lat", 0);
            jsonObjectData.put("lng", 0);

            jsonObject.put("data", jsonObjectData);

            handler.complete(jsonObject.toString());
            Log.e("点击getLocation", jsonObject.toString());
        }

        /**
         * Shows a toast containing the argument, then calls the page's own getLocation handler
         * with three fixed strings and logs what it returns. Nothing is returned to the script
         * that called this method.
         */
        @JavascriptInterface
        public void getLocation(Object msg) {

            Toast.makeText(WebViewActivity.this, "点击了getLocation1" + msg.toString(), Toast.LENGTH_LONG).show();
            webview.callHandler("getLocation",new Object[] { "I", "love", "you" }, new OnReturnValue<String>() {
                @Override
                public void onValue(String retValue){
                    Log.d("jsbridge","call succeed, append string is: "+ retValue);
                }
            });
        }

        /**
         * Throws JSONException to the bridge if the argument text is not a JSON object. With
         * non-empty toLng and toLat it opens a full-width bottom dialog offering three map apps;
         * otherwise it only shows a toast.
         */
        @JavascriptInterface
        public void launchNav(Object msg) throws JSONException {
            JSONObject jsonObject = new JSONObject(msg.toString());


            if (jsonObject.has("toLng") && jsonObject.has("toLat") && !TextUtils.isEmpty(jsonObject.getString("toLng")) &&
                    !TextUtils.isEmpty(jsonObject.getString("toLat"))) {
                Dialog bottomDialog = new Dialog(WebViewActivity.this, R.style.BottomDialog);
                View contentView = LayoutInflater.from(WebViewActivity.this).inflate(R.layout.select_navigation_dialog, null);
                // Each option checks its package before calling the matching launch helper, so a
                // missing app only produces a toast. The dialog stays open after an option is
                // chosen; only cancel dismisses it.
                contentView.findViewById(R.id.tv_gaode).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isAvilible(WebViewActivity.this, "com.autonavi.minimap")) {
                            try {
                                jump2GaoDeMap(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(WebViewActivity.this, "请先安装高德地图APP", Toast.LENGTH_LONG).show();

                        }
                    }
                });
                contentView.findViewById(R.id.tv_baidu).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isAvilible(WebViewActivity.this, "com.baidu.BaiduMap")) {
                            try {

                                // Coordinates are parsed to double here because bd_encrypt does
                                // arithmetic on them. optString gives an empty string for a
                                // missing toName, which jump2BaiDuMap replaces with the default
                                // label.
                                bd_encrypt(Double.parseDouble(jsonObject.getString("toLat")), Double.parseDouble(jsonObject.getString("toLng")), jsonObject.optString("toName"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(WebViewActivity.this, "请先安装百度地图APP", Toast.LENGTH_LONG).show();

                        }
                    }
                });
                contentView.findViewById(R.id.tv_tenxun).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isAvilible(WebViewActivity.this, "com.tencent.map")) {
                            try {
                                openTencent(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(WebViewActivity.this, "请先安装腾讯地图APP", Toast.LENGTH_LONG).show();

                        }
                    }
                });
                contentView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomDialog.dismiss();
                    }
                });
                bottomDialog.setContentView(contentView);
                // The layout params come from setContentView having already attached the view to
                // the dialog window. The width is then forced to the full display width in pixels.
                ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
                layoutParams.width = getResources().getDisplayMetrics().widthPixels;
                contentView.setLayoutParams(layoutParams);
                // Anchors the dialog window to the bottom of the screen and applies the slide
                // animation style before showing it.
                bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
                bottomDialog.getWindow().setWindowAnimations(R.style.take_comment_bottom_anim);
                bottomDialog.show();

            } else {
                Toast.makeText(WebViewActivity.this, "暂时无法导航", Toast.LENGTH_LONG).show();
            }


        }


        /**
         * Logs the argument text and returns nothing to the page.
         */
        @JavascriptInterface
        public void launchScan(Object msg) {

            Log.e("点击launchScan", msg.toString());

        }

    }

    /**
     * The hardware back key walks the page history first and is consumed there. Only when there is
     * no history does it set the flag and fall through to the default handling, which closes the
     * activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) { //如果是【后退】键的动作则监听
            if (webview.canGoBack()) {
                webview.goBack(); //goBack()表示返回webView的上一页面
                return true;
            }
            isRequestPre = true;
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Requests coarse location only on API 23 and up, and only when it is not yet granted, under
     * request code 422, which onRequestPermissionsResult matches. Below API 23 the permission
     * comes with installation, so nothing is asked.
     */
    public void quanxian(Activity activity) {
        Log.d("权限请求", "------------");
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    Log.d("权限请求", "无定位权限------------");
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 422);

                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //requestCode 就是我们调用ActivityCompat.requestPermissions 函数时传入的参数requestCode
        //permissions 就是我们调用ActivityCompat.requestPermissions 函数时传入的参数 permissions
        if (requestCode == 422) {
            // 刚才申请的是定位权限
            Log.d("权限请求", "定位权限回调------------");
            // Runs for request code 422 whether the permission was granted or denied. The cache is
            // cleared and the launch URL, not the current page, is loaded again.
            webview.clearCache(true);
            webview.loadUrl(url);

        } else {
            // Any other request code goes to the default handling unchanged.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // destroy releases the web view, so this must remain the last use of it in the activity's
        // life.
        webview.destroy();

    }
}
