/*
 * Receives the outcome of an HttpUtils request: either the response body or the failure.
 */
package zykj.network;

public interface HttpCallbackStringListener {
    void onFinish(String response);

    void onError(Exception e);
}
