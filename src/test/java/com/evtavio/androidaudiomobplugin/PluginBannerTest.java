/*
 * Robolectric tests of the ad banner that showWebView adds to the activity's content view. They
 * cover its layout, markup loading, disposal, failure and impression reporting, link handling, the
 * skip and countdown corner, icons and the report button. The tests reach views only by position
 * through the helpers at the end, so they pin the banner's view tree. setUp initializes the
 * plug-in and registers five callbacks that log labels into fired, in order.
 */
package com.evtavio.androidaudiomobplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PluginBannerTest {
    private static final String MARKUP = "<html><body><a href=\"https://example.com/ad\">Ad</a></body></html>";

    private final List<String> fired = new ArrayList<>();
    private Activity activity;
    private final EvtavioAndroidPlugin plugin = new EvtavioAndroidPlugin();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        plugin.initializeAndroidPlugin();
        new UserInterfaceUtils().setCallbacks(() -> fired.add("impression"), () -> fired.add("clickthrough"),
                () -> fired.add("report"), () -> fired.add("skip"), () -> fired.add("failure"));
    }

    @Test
    public void showWebViewAddsTheBannerAtItsPositionAndSizeAndLoadsTheMarkup() {
        // The fractional x is truncated, not rounded: 20.7 gives a left margin of 20. Width and
        // height become the layout size unchanged.
        plugin.showWebView(MARKUP, 20.7f, 40f, 300f, 250f);

        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner().getLayoutParams();
        assertEquals(300, params.width);
        assertEquals(250, params.height);
        assertEquals(20, params.leftMargin);
        assertEquals(40, params.topMargin);
        // The shadow records the data of the last loadDataWithBaseURL call, which must be the
        // markup unchanged.
        assertEquals(MARKUP, shadowOf(webView()).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void hideWebViewDisposesTheBanner() {
        plugin.showWebView(MARKUP, 0f, 0f, 300f, 250f);
        // Captured before hiding, because afterwards the banner has no children and the helpers
        // could no longer find them.
        final WebView webView = webView();
        final ViewGroup banner = banner();

        plugin.hideWebView();

        // Hiding leaves the container in place but gone and empty, and the WebView must be
        // destroyed, not just detached.
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(0, banner.getChildCount());
        assertTrue(shadowOf(webView).wasDestroyCalled());
    }

    @Test
    public void emptyMarkupAndLoadErrorsDisposeTheBannerAndReportFailure() {
        // Empty markup must report failure immediately, without any load attempt.
        plugin.showWebView("", 0f, 0f, 300f, 250f);
        assertEquals(List.of("failure"), fired);

        plugin.showWebView(MARKUP, 0f, 0f, 300f, 250f);
        final WebView webView = webView();
        final ViewGroup banner = banner();
        // A load error, here called with null request and error, must dispose the banner as
        // hideWebView does and report a second failure.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, null, null);

        assertEquals(View.GONE, banner.getVisibility());
        assertTrue(shadowOf(webView).wasDestroyCalled());
        assertEquals(List.of("failure", "failure"), fired);
    }

    @Test
    public void finishedPagesReportImpressionsAndHttpLinksOpenOutsideTheBanner() {
        plugin.showWebView(MARKUP, 0f, 0f, 300f, 250f);
        final WebView webView = webView();
        final WebViewClient client = shadowOf(webView).getWebViewClient();

        // A finished page counts as an impression whatever its URL.
        client.onPageFinished(webView, "about:blank");
        // An https link is taken over (true), fires clickthrough and opens an ACTION_VIEW intent
        // outside the banner. The market link is left to the WebView (false) and starts nothing,
        // as the null next activity confirms.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://example.com/ad")));
        assertFalse(client.shouldOverrideUrlLoading(webView, request("market://details?id=game")));

        assertEquals(List.of("impression", "clickthrough"), fired);
        final Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://example.com/ad"), opened.getData());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void skipButtonReplacesTheCountdownAndReportsSkips() {
        plugin.showWebView(MARKUP, 0f, 0f, 300f, 250f);
        // The skip button takes the countdown's place, and a new showWebView restores the
        // countdown, so skip must be shown again for each banner.
        plugin.showWebViewSkipButton();

        assertEquals(View.VISIBLE, skipButton().getVisibility());
        assertEquals(View.GONE, countdown().getVisibility());
        skipButton().performClick();
        assertEquals(List.of("skip"), fired);

        plugin.showWebView(MARKUP, 0f, 0f, 300f, 250f);
        assertEquals(View.GONE, skipButton().getVisibility());
        assertEquals(View.VISIBLE, countdown().getVisibility());
    }

    @Test
    public void updateCountdownShowsWholeSecondsAndARebuiltBannerKeepsTheProgress() {
        plugin.showWebView(MARKUP, 0f, 0f, 300f, 250f);
        assertEquals("30", countdownText().getText().toString());

        // The countdown shows whole seconds (12.4 shows 12), and the fraction 0.6 sets the
        // progress bar to 60.
        plugin.updateCountdown(12.4f, 0.6f);
        assertEquals("12", countdownText().getText().toString());
        assertEquals(60, progressBar().getProgress());

        plugin.hideWebView();
        plugin.showWebView(MARKUP, 0f, 0f, 300f, 250f);
        // The rebuilt banner must start at the last reported progress, not at zero, so progress
        // survives hide and show.
        assertEquals(60, progressBar().getProgress());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // Decodes as a device does: bytes that are no image give no bitmap.
    public void iconsReachTheButtonsAndBytesThatAreNoImageLeaveNone() {
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);

        // The info icon gets a valid 16 by 16 PNG; the skip icon gets three bytes that are no
        // image.
        plugin.setWebViewNativeIcons(png.toByteArray(), new byte[] {1, 2, 3});
        plugin.showWebView(MARKUP, 0f, 0f, 300f, 250f);

        assertNotNull(((BitmapDrawable) infoButton().getDrawable()).getBitmap());
        // Undecodable bytes must leave a BitmapDrawable holding no bitmap rather than fail the
        // banner.
        assertNull(((BitmapDrawable) skipButton().getDrawable()).getBitmap());
    }

    @Test
    public void infoButtonShowsReportAdWhoseTapReportsAndBringsTheInfoButtonBack() {
        plugin.showWebView(MARKUP, 0f, 0f, 300f, 250f);

        // Tapping info swaps it for the Report Ad button in the same column; tapping that button
        // reports and swaps back.
        infoButton().performClick();
        assertEquals(View.GONE, infoButton().getVisibility());
        assertEquals(View.VISIBLE, reportButton().getVisibility());
        assertEquals("Report Ad", reportButton().getText().toString());

        reportButton().performClick();
        assertEquals(List.of("report"), fired);
        assertEquals(View.VISIBLE, infoButton().getVisibility());
        assertEquals(View.GONE, reportButton().getVisibility());
    }

    private static WebResourceRequest request(String url) {
        // Every method of this dynamic proxy returns the parsed Uri, which covers getUrl, the
        // method that gives the request's address.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, arguments) -> Uri.parse(url));
    }

    // The banner is the last view added to the activity's content; its one child frame holds the
    // web view, the info and report column, and the skip and countdown corner.
    private ViewGroup banner() {
        final ViewGroup content = activity.findViewById(android.R.id.content);
        return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
    }

    private ViewGroup frameChild(int index) {
        // Index 0 of the banner's single frame is the WebView, 1 the info and report column, and 2
        // the skip and countdown corner.
        return (ViewGroup) ((ViewGroup) banner().getChildAt(0)).getChildAt(index);
    }

    private WebView webView() {
        return (WebView) ((ViewGroup) banner().getChildAt(0)).getChildAt(0);
    }

    private ImageButton infoButton() {
        return (ImageButton) frameChild(1).getChildAt(0);
    }

    private Button reportButton() {
        return (Button) frameChild(1).getChildAt(1);
    }

    private ImageButton skipButton() {
        return (ImageButton) frameChild(2).getChildAt(0);
    }

    private ViewGroup countdown() {
        // The countdown group holds the progress bar first and the seconds text second.
        return (ViewGroup) frameChild(2).getChildAt(1);
    }

    private ProgressBar progressBar() {
        return (ProgressBar) countdown().getChildAt(0);
    }

    private TextView countdownText() {
        return (TextView) countdown().getChildAt(1);
    }
}
