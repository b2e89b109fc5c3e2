/*
 * Stand-in for the phone's WebView provider, which Robolectric lacks: reports the installed WebView
 * package, whose version Capacitor's Bridge checks at start.
 */
package webview;

import android.content.pm.PackageInfo;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class ShadowInstalledWebView extends ShadowWebView {
    @Implementation
    protected static PackageInfo getCurrentWebViewPackage() {
        // Always this fixed package; Android reports the device's actual provider.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.webview";
        info.versionName = "131.0.6778.39";
        return info;
    }
}
