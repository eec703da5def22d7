/*
 * Robolectric test that launches the app's main activity and checks that it serves its bundled
 * start page through the Capacitor bridge. It first confirms through the package manager that the
 * launcher activity is MainActivity with the launch theme. It then registers a WebView package,
 * builds the activity through its lifecycle, and reads the bridge's web view and local server. A
 * shadow replaces the platform ServiceWorkerController so setup can reach it without a WebView
 * provider.
 */
package com.dordafen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;
import android.webkit.WebResourceRequest;
import com.getcapacitor.Bridge;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Registering the shadow at class level gives every test here the stub controller.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.ShadowServiceWorkerController.class)
public class MainActivityTest {

    /** The device's service worker controller, which Robolectric has no WebView provider for. */
    @Implements(ServiceWorkerController.class)
    public static class ShadowServiceWorkerController {
        @Implementation
        protected static ServiceWorkerController getInstance() {
            // The stub returns null settings and discards any client, so calls made through it
            // have no effect.
            return new ServiceWorkerController() {
                public ServiceWorkerWebSettings getServiceWorkerWebSettings() { return null; }
                public void setServiceWorkerClient(ServiceWorkerClient client) {}
            };
        }
    }

    @Test
    public void launchServesTheBundledPageWithTheBridge() throws Exception {
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        ActivityInfo launcher = packages.getActivityInfo(packages.getLaunchIntentForPackage("com.dordafen.app").getComponent(), 0);
        assertEquals(MainActivity.class.getName(), launcher.name);
        assertEquals(R.style.AppTheme_NoActionBarLaunch, launcher.theme);
        // This is registered before the activity is built, so anything that inspects the current
        // WebView package during setup finds one.
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "120.0";
        ShadowWebView.setCurrentWebViewPackage(webView);
        // setup() drives the activity through create, start and resume, so the bridge exists and
        // its web view has been told to load the start URL.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Bridge bridge = activity.getBridge();
        assertEquals("https://localhost", shadowOf(bridge.getWebView()).getLastLoadedUrl());
        // This is a top-level GET for the root page with no headers, which the local server
        // answers from bundled assets.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://localhost/"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
        String page = new String(bridge.getLocalServer().shouldInterceptRequest(request).getData().readAllBytes());
        // (?s) lets .* span newlines. The page must begin with the doctype and head, contain a
        // script defining nativeBridge, then carry the Program title. The page text doubles as the
        // failure message.
        assertTrue(page, page.matches("(?s)<!DOCTYPE html>\n<html><head>\n<script[^>]*>.*var nativeBridge.*</script>\n<title>Program</title>.*"));
        assertEquals("Program", activity.getString(R.string.app_name));
    }
}
