/*
 * Declares a single callback that receives a URL when an SSL error is reported.
 */
package drl.arch.hybrid.api.task;

public interface SSLFailure {
    public void onSSLError(String url);
}
