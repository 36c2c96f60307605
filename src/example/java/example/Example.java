package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.velmerex.zhiying_flutter_webview.R;
import com.velmerex.zhiying_flutter_webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wendu.dsbridge.DWebView;

/**
 * Runs the project's jobs with Robolectric as the Android host and prints what they did.
 * Started by the README's start command; -Durl names the page that the web-view screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Example.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void webView() {
        String url = System.getProperty("url", "https://m.example.com/");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", url);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        DWebView web = activity.findViewById(R.id.web);
        System.out.println("[webview] opened, loaded " + shadowOf(web).getLastLoadedUrl());
    }
}
