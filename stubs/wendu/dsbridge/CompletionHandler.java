// Stand-in for DSBridge (not served by any registry): hands an asynchronous answer of a
// Java method back to the page that called it.
package wendu.dsbridge;

/**
 * DSBridge's also has complete() and setProgressData.
 */
public interface CompletionHandler<T> {
    void complete(T retValue);
}
