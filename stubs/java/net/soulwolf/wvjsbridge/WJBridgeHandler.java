// Stand-in for WebViewJavascriptBridge (net.soulwolf.wvjsbridge) WJBridgeHandler: a native
// handler the page calls by name through the bridge.
package net.soulwolf.wvjsbridge;

public interface WJBridgeHandler {

    /**
     * @param data      the argument the page passed
     * @param callbacks sends the reply back to the page
     */
    void handler(String data, WJCallbacks callbacks);
}
