/*
 * Tests WebActivity under Robolectric. One test reaches it through JSBridge.openWebview from the
 * launched main activity. The other builds it directly from an Intent carrying a "url" extra. Both
 * read the page's WebView through ShadowWebView to check what was loaded and how links are routed,
 * and both end by checking that a close action finishes the activity.
 */
package zykj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixvafen.wujin.mi.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

public class WebActivityTest extends AppTestBase {
    /**
     * setup() drives the activity through create, start and resume, so the views made during
     * creation exist before a test reads them.
     */
    private static WebActivity open(Intent intent) {
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    @Test
    public void openWebviewLoadsThePageWithRefererAndBackCloses() {
        launch();
        JSBridge.openWebview("https://pages.example/notice.html");
        // Runs pending main-looper tasks so that a start posted by openWebview is recorded before
        // getNextStartedActivity reads it.
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric records started intents but does not launch them, so the intent is replayed
        // into a new WebActivity here.
        WebActivity web = open(intent);
        ShadowWebView page = shadowOf((WebView) web.findViewById(R.id.webview));
        assertEquals("https://pages.example/notice.html", page.getLastLoadedUrl());
        assertEquals("https://game-studio.example/", page.getLastAdditionalHttpHeaders().get("Referer"));

        web.findViewById(R.id.iv_back).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void linksAreRoutedByScheme() {
        // The activity is built without launch(); the only input it gets is the url extra.
        WebActivity web = open(new Intent().putExtra("url", "https://pages.example/pay.html"));
        WebView view = web.findViewById(R.id.webview);
        WebViewClient client = shadowOf(view).getWebViewClient();

        // true means the client handled the http(s) link itself by loading it in the same WebView.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://pages.example/next.html"));
        assertEquals("https://pages.example/next.html", shadowOf(view).getLastLoadedUrl());

        // A weixin link is handed to the system as an ACTION_VIEW intent carrying the same URI.
        client.shouldOverrideUrlLoading(view, "weixin://wap/pay?prepayid=1");
        Intent weixin = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, weixin.getAction());
        assertEquals(Uri.parse("weixin://wap/pay?prepayid=1"), weixin.getData());

        // With checkActivities(true), starting an intent that nothing resolves throws, as on a
        // device without Alipay. The client is then expected to show a dialog whose message names
        // Alipay.
        shadowOf(web.getApplication()).checkActivities(true);
        client.shouldOverrideUrlLoading(view, "alipays://platformapi/startapp");
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("支付宝"));

        // The app's own zykj scheme closes the page.
        client.shouldOverrideUrlLoading(view, "zykj://closeWebView");
        assertTrue(web.isFinishing());
    }
}
