// Stand-in for WebViewJavascriptBridge (net.soulwolf.wvjsbridge) WJCallbacks: carries a
// handler's reply back to the page's callback.
package net.soulwolf.wvjsbridge;

public interface WJCallbacks {

    void onCallback(String data);
}
