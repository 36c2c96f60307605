// Stand-in for DSBridge (not served by any registry): receives the answer of a page's
// handler called with DWebView.callHandler.
package wendu.dsbridge;

public interface OnReturnValue<T> {
    void onValue(T retValue);
}
