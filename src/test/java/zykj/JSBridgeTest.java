/*
 * Checks JSBridge's HTTP helpers and app getters against the local server. Results reach the game
 * as script calls, read back from the ConchJNI log tag. A success passes the URL and the body,
 * JSON as is and text quoted, while an error passes an empty string. Without callback names the
 * call goes to GameMain.doGet or GameMain.doPost.
 */
package zykj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/** HTTP and app info for the game's script. */
public class JSBridgeTest extends AppTestBase {
    @Test
    public void httpDoGetHandsJsonTextAndErrorsToTheNamedCallbacks() throws Exception {
        startServer();
        launch();
        String[] paths = {"/json", "/text", "/fail"};
        for (int i = 0; i < paths.length; i++) {
            JSBridge.httpDoGet(baseUrl + paths[i], "onOk", "onErr");
            // Copied into an effectively final local for the lambda. Each wait expects exactly one
            // more ConchJNI line, so the three answers are checked in request order.
            int count = i + 1;
            waitFor(() -> logs("ConchJNI").size() == count);
        }
        assertEquals(Arrays.asList(
                "onOk('succeed','" + baseUrl + "/json',{\"ok\":1})",
                "onOk('succeed','" + baseUrl + "/text',\"hello\")",
                "onErr('error','" + baseUrl + "/fail','')"), logs("ConchJNI"));
    }

    @Test
    public void httpDoPostSendsTheFormAndAnswersGameMainWithoutCallbackNames() throws Exception {
        startServer();
        launch();
        // The JSON argument is sent form-encoded, so the space in "a b" arrives as '+'.
        JSBridge.httpDoPost(baseUrl + "/post", "{\"name\":\"a b\"}", "", null);
        waitFor(() -> logs("ConchJNI").size() == 1);
        assertEquals("POST /post name=a+b", requests.get(0));
        assertEquals("GameMain.doPost('succeed','" + baseUrl + "/post',{\"ok\":1})", logs("ConchJNI").get(0));

        // Together with the call above, this shows that both null and empty callback names fall
        // back to GameMain.
        JSBridge.httpDoGet(baseUrl + "/fail", null, "");
        waitFor(() -> logs("ConchJNI").size() == 2);
        assertEquals("GameMain.doGet('error','" + baseUrl + "/fail','')", logs("ConchJNI").get(1));
    }

    @Test
    public void gameReadsTheAppsInfo() {
        launch();
        assertEquals("100032", JSBridge.getVersionCode());
        assertEquals("10.0.32", JSBridge.getVersionName());
        assertEquals("com.ixvafen.wujin.mi", JSBridge.getPackageName());
        assertEquals("mi", JSBridge.getFlavor());
        JSBridge.initAd();
        assertEquals(Collections.singletonList("GameMain.onInitAD('100032')"), logs("ConchJNI"));

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped to capture the printed line, and restored in finally even if log
        // throws.
        System.setOut(new PrintStream(printed, true));
        try {
            JSBridge.log("from the game");
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("zykj---------------from the game"));
    }
}
