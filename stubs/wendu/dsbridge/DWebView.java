// Stand-in for DSBridge (not served by any registry): a WebView that bridges Java and the
// page. The page calls Java through the interface registered as "_dsbridge":
// _dsbridge.call("namespace.method", '{"data": arg, "callback": "jsFunction"}'). Without a
// callback the @JavascriptInterface method(Object) runs and its value is returned; with one,
// method(Object, CompletionHandler) runs and the completed value is passed to jsFunction.
// callHandler calls the page's function by name and hands its answer to OnReturnValue.
package wendu.dsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class DWebView extends WebView {
    private final Map<String, Object> javascriptObjects = new HashMap<>();

    public DWebView(Context context) {
        this(context, null);
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.addJavascriptInterface(new Bridge(), "_dsbridge");
    }

    public void addJavascriptObject(Object object, String namespace) {
        javascriptObjects.put(namespace, object);
    }

    public <T> void callHandler(String method, Object[] args, final OnReturnValue<T> handler) {
        evaluateJavascript(method + "(" + arguments(args) + ")", value -> handler.onValue(fromJson(value)));
    }

    private static String arguments(Object... values) {
        try {
            return new JSONArray(values).join(",");
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T fromJson(String value) {
        try {
            Object parsed = new JSONTokener(value).nextValue();
            return parsed == JSONObject.NULL ? null : (T) parsed;
        } catch (JSONException e) {
            return (T) value;
        }
    }

    public class Bridge {
        @JavascriptInterface
        public String call(String name, String args) throws Exception {
            int dot = name.lastIndexOf('.');
            Object target = javascriptObjects.get(dot < 0 ? "" : name.substring(0, dot));
            JSONObject json = new JSONObject(args);
            Object data = json.opt("data");
            String callback = json.optString("callback", null);
            // A namespace with no object gives null here, where DSBridge answers with an error
            // code.
            if (target == null) {
                return null;
            }
            if (callback == null) {
                Method method = target.getClass().getMethod(name.substring(dot + 1), Object.class);
                // Returns the bare value as text, where DSBridge wraps it as {"code": 0, "data":
                // value}.
                return method.isAnnotationPresent(JavascriptInterface.class)
                        ? String.valueOf(method.invoke(target, data)) : null;
            }
            Method method = target.getClass().getMethod(name.substring(dot + 1), Object.class, CompletionHandler.class);
            if (method.isAnnotationPresent(JavascriptInterface.class)) {
                method.invoke(target, data, (CompletionHandler<Object>) value ->
                        post(() -> evaluateJavascript(callback + "(" + arguments(value) + ")", null)));
            }
            return null;
        }
    }
}
