/*
 * Launches MainActivity under Robolectric and checks the Capacitor Bridge it creates: the theme
 * after launch, the first URL loaded, the page the bridge's local server returns, the edge-to-edge
 * window setup, and how system-bar insets reach the page as CSS variables. Two helpers build fake
 * system-bar insets and a bare GET request that are handed straight to the WebView and the local
 * server. A nested shadow makes the WebView constructor throw, which lets the last test check the
 * activity's fallback screen.
 */
package com.solrorio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.lifecycle.Lifecycle;

import com.getcapacitor.Bridge;

import java.io.InputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import webview.ShadowInstalledWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchHandsTheSplashOverAndTheBridgeServesThePage() throws Exception {
        // setup() runs the whole create-start-resume sequence, so the theme checked here is the
        // one in force once launch has finished.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(com.getcapacitor.android.R.style.AppTheme_NoActionBar,
                (int) shadowOf(activity).callGetThemeResId());

        Bridge bridge = activity.getBridge();
        assertEquals("https://localhost", shadowOf(bridge.getWebView()).getLastLoadedUrl());
        // The request goes straight to the local server and bypasses the WebView, so the served
        // HTML bytes can be read; try-with-resources closes the stream.
        try (InputStream page = bridge.getLocalServer().shouldInterceptRequest(get("https://localhost/")).getData()) {
            // The page must use the --safe-top variable with a 0px fallback, which is the variable
            // the inset test below sets.
            assertTrue(new String(page.readAllBytes()).contains("var(--safe-top, 0px)"));
        }
    }

    @Test
    public void windowIsEdgeToEdgeWithTransparentBarsAndWhiteIcons() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Window window = activity.getWindow();
        // Short-edges mode lets content draw into the display cutout; a bar colour of 0 is fully
        // transparent ARGB.
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                window.getAttributes().layoutInDisplayCutoutMode);
        assertEquals(0, window.getStatusBarColor());
        assertEquals(0, window.getNavigationBarColor());
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
        // False means the bars keep light icons, as on a dark background.
        assertFalse(controller.isAppearanceLightStatusBars());
        assertFalse(controller.isAppearanceLightNavigationBars());
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void safeAreasReachThePageInDpAndOnlyGrow() {
        WebView webView = Robolectric.buildActivity(MainActivity.class).setup().get().getBridge().getWebView();
        // At xxhdpi the density is 3, so 63px at the top and 42px at the bottom must reach the
        // page as 21px and 14px.
        WindowInsetsCompat insets = systemBars(63, 42);
        // The listener must return the insets unconsumed.
        assertEquals(insets, ViewCompat.dispatchApplyWindowInsets(webView, insets));
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("'--safe-top','21px'") && js.contains("'--safe-bottom','14px'"));

        // 30px is only 10dp and the bottom drops to 0; after the looper runs its delayed work, the
        // last script must be unchanged, so smaller values are never pushed.
        ViewCompat.dispatchApplyWindowInsets(webView, systemBars(30, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        assertEquals(js, shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void noSafeAreasArePushedBeforeANonzeroInset() {
        WebView webView = Robolectric.buildActivity(MainActivity.class).setup().get().getBridge().getWebView();
        // With no inset dispatched, idling the looper must leave no script evaluated at all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    @Config(shadows = MainActivityTest.MissingWebView.class)
    public void withoutWebViewTheActivityShowsCapacitorsNoticeInsteadOfCrashing() {
        // The activity must still reach RESUMED with a null bridge and show Capacitor's no-webview
        // text in its notice TextView.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
        assertNull(activity.getBridge());
        TextView notice = activity.findViewById(com.getcapacitor.android.R.id.textView);
        assertEquals(activity.getString(com.getcapacitor.android.R.string.no_webview_text), notice.getText().toString());
    }

    /** A phone with no WebView installed: making one fails. */
    @Implements(WebView.class)
    public static class MissingWebView extends ShadowInstalledWebView {
        /**
         * Only the WebView(Context, AttributeSet) constructor is shadowed, so only creation
         * through that constructor fails.
         */
        @Implementation
        protected void __constructor__(Context context, AttributeSet attrs) {
            throw new IllegalStateException("No WebView installed");
        }
    }

    /**
     * Pixel insets for the system bars only, with top and bottom set and left and right left at
     * zero.
     */
    private static WindowInsetsCompat systemBars(int top, int bottom) {
        return new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, top, 0, bottom)).build();
    }

    /**
     * The smallest main-frame GET without headers that shouldInterceptRequest can serve; the url
     * is parsed only when getUrl is called.
     */
    private static WebResourceRequest get(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
