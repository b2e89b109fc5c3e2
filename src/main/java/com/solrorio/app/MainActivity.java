/*
 * Makes the Capacitor bridge activity draw edge to edge and passes the system bar and display
 * cutout insets to the web page as CSS custom properties. onCreate sets up the window, then
 * attaches an insets listener to the bridge WebView. The listener converts pixel insets to dp and
 * keeps the largest value seen for each side in four fields. Whenever one of those grows,
 * injectSafeAreas writes all four onto the document root style, and delayed calls repeat the write
 * with the stored values.
 */
package com.solrorio.app;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.core.graphics.Insets;
import androidx.core.splashscreen.SplashScreen;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
    // Safe area in dp, passate alla pagina come variabili CSS.
    private int safeTopDp = 0;
    private int safeBottomDp = 0;
    private int safeLeftDp = 0;
    private int safeRightDp = 0;
    private boolean safeAreasResolved = false; // mai padding 0 ripetuto: aspettiamo un'inset non-zero

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The AndroidX splash screen has to be installed before super.onCreate runs.
        SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);

        // Edge-to-edge: la finestra parte dal bordo schermo.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        // The cutout mode field exists only from API 28, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // SHORT_EDGES: il contenuto si estende nell'area del notch sui lati corti.
            android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode =
                android.view.WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);

        // Icone status/nav bar visibili su sfondo scuro (contenuto bianco).
        WindowInsetsControllerCompat controller =
                WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        controller.setAppearanceLightStatusBars(false);
        controller.setAppearanceLightNavigationBars(false);

        // If there is no WebView (nor, then, a bridge), no listener is set and nothing is injected.
        WebView webView = getBridge() == null ? null : getBridge().getWebView();
        if (webView != null) {
            // Runs on each inset dispatch, for example after rotation. Pixels are divided by
            // density to get dp: a top inset of 84 px at density 2.625 gives round(32.0) = 32.
            ViewCompat.setOnApplyWindowInsetsListener(webView, (v, insets) -> {
                Insets sb = insets.getInsets(
                    WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout()
                );
                float density = getResources().getDisplayMetrics().density;
                int t = Math.round(sb.top    / density);
                int b = Math.round(sb.bottom / density);
                int l = Math.round(sb.left   / density);
                int r = Math.round(sb.right  / density);

                // AUMENTA solo: i valori iniziali sono 0.
                boolean changed = false;
                // Sides are compared one by one, so a later smaller inset never lowers a stored
                // value, and only an increase triggers a new injection.
                if (t > safeTopDp)    { safeTopDp    = t; changed = true; }
                if (b > safeBottomDp) { safeBottomDp = b; changed = true; }
                if (l > safeLeftDp)   { safeLeftDp   = l; changed = true; }
                if (r > safeRightDp)  { safeRightDp  = r; changed = true; }
                if (changed) {
                    safeAreasResolved = true;
                    injectSafeAreas(webView);
                }
                // The insets are returned unconsumed.
                return insets;
            });
            // Forza una prima applicazione degli inset.
            ViewCompat.requestApplyInsets(webView);
            // Retry manuali dell'iniezione.
            webView.postDelayed(() -> injectSafeAreas(webView), 250);
            // These retries do nothing until some inset has been non-zero, because injectSafeAreas
            // returns early until then.
            webView.postDelayed(() -> injectSafeAreas(webView), 1000);
            webView.postDelayed(() -> injectSafeAreas(webView), 2500);
        }
    }

    private void injectSafeAreas(WebView wv) {
        // While nothing is resolved, no property is set and the page's own CSS fallbacks stay in
        // effect.
        if (!safeAreasResolved || wv == null) return;
        // The script quits if the document has no root style. Each int is concatenated with a px
        // suffix, for example '--safe-top','32px'.
        String js = "(function(){"
            + "var r=document.documentElement&&document.documentElement.style;"
            + "if(!r)return;"
            + "r.setProperty('--safe-top','" + safeTopDp + "px');"
            + "r.setProperty('--safe-bottom','" + safeBottomDp + "px');"
            + "r.setProperty('--safe-left','" + safeLeftDp + "px');"
            + "r.setProperty('--safe-right','" + safeRightDp + "px');"
            + "})();";
        // The null callback means the script's result is ignored.
        wv.evaluateJavascript(js, null);
    }
}
