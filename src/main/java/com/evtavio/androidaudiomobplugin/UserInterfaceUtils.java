/*
 * Builds a native overlay inside the Unity activity that shows HTML ad markup in a WebView with a
 * grey rounded frame, an info/report toggle in the top-left and a countdown ring in the top-right
 * that gives way to a skip button. Every public entry point that touches views posts its work to
 * the UI thread, and the views live in instance fields shared by those tasks. On the first
 * loadWebView the view tree is built once and kept, and later loads reuse it until disposeWebView
 * detaches it. Page, click, report, skip and failure events reach the Unity side through five
 * static Runnable callbacks, each run on the UI thread.
 */
package com.evtavio.androidaudiomobplugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Executor;

/**
 * Holds one overlay at a time: currentMainContainer being null is what marks "no overlay" for
 * loadWebView and disposeWebView.
 */
public class UserInterfaceUtils {

    /**
     * Static, so setCallbacks on any instance replaces the callbacks seen by every instance; each
     * may be null, and every use checks for null before running it.
     */
    private static Runnable webViewImpressionCallback;
    private static Runnable webViewClickthroughCallback;
    private static Runnable webViewReportAdCallback;
    private static Runnable webViewSkipButtonCallback;
    private static Runnable webViewFailureCallback;


    /**
     * Root of the overlay and the first node built; non-null means the tree below it, the WebView
     * and the button fields have been created and attached.
     */
    private LinearLayout currentMainContainer;
    private WebView currentWebView;

    private Button reportAdButton;
    private ImageButton infoButton;
    private ImageButton skipButton;
    private FrameLayout countdownLayout;
    private ProgressBar adProgressBar;
    private TextView countdownText;
    private CircularProgressBarDrawable progressBarDrawable;
    /**
     * Decoded once by parseInfoAndSkipButtonIcons and read only while the buttons are built, so
     * icons must be parsed before the first loadWebView to appear.
     */
    private Bitmap infoButtonIcon = null;
    private Bitmap skipButtonIcon = null;
    /**
     * Whole seconds last shown; -1 means no countdown update yet. It survives disposal, so a
     * rebuilt overlay starts from the last value shown.
     */
    private int lastTimeRemainingValue = -1;
    /**
     * Progress in the 0 to 100 range of the ProgressBar, used as the starting progress of a newly
     * built bar.
     */
    private int lastPercentageRemainingValue = 100;

    /**
     * The receiver of a bound method reference is evaluated when the reference is created, so this
     * executor keeps using the activity current at construction. Activity.runOnUiThread runs the
     * task at once when already on the UI thread, otherwise it posts it.
     */
    private final Executor runnablesExecutor;


    public UserInterfaceUtils() {
        runnablesExecutor = UnityPlayer.currentActivity::runOnUiThread;
    }

    /**
     * Stores the five callbacks in the shared static fields; call before loadWebView so page and
     * click events are not dropped.
     */
    public void setCallbacks(Runnable webViewImpressionCallback, Runnable webViewClickthroughCallback, Runnable webViewReportAdCallback, Runnable webViewSkipButtonCallback, Runnable webViewFailureCallback) {
        UserInterfaceUtils.webViewImpressionCallback = webViewImpressionCallback;
        UserInterfaceUtils.webViewClickthroughCallback = webViewClickthroughCallback;
        UserInterfaceUtils.webViewReportAdCallback = webViewReportAdCallback;
        UserInterfaceUtils.webViewSkipButtonCallback = webViewSkipButtonCallback;
        UserInterfaceUtils.webViewFailureCallback = webViewFailureCallback;
    }


    /**
     * Position and size are in pixels and are used only when the overlay is first built; a reload
     * into an existing overlay keeps its old frame.
     */
    public void loadWebView(String markupString, float positionX, float positionY, float width, float height) {

        UnityPlayer.currentActivity.runOnUiThread(() -> {
            try {

                // Empty markup counts as a failure: the failure callback fires and nothing is
                // built. If disposeWebView finds no overlay it returns at once. A null string
                // throws here and is only logged.
                if (markupString.isEmpty()) {

                    handleWebViewFailure();
                    return;
                }

                // First load: creating the layout also fills currentWebView and all button and
                // countdown fields, which the listener setup below needs.
                if (currentMainContainer == null) {
                    currentMainContainer = createLayoutView(); // Also creates the web view.

                    // Listeners are attached only here, once per built tree, because a reused tree
                    // keeps the ones it already has.
                    setButtonInteractionListeners();

                    // The rectangle is given by the top-left margin plus a fixed width and height,
                    // e.g. (40, 120, 600, 500) places a 600 by 500 pixel box 40 pixels from the
                    // left and 120 from the top.
                    FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams((int) width, (int) height);
                    rootParams.setMargins((int) positionX, (int) positionY, 0, 0);
                    UnityPlayer.currentActivity.addContentView(currentMainContainer, rootParams);

                } else {

                    // Reuse path: the new ad restarts with the countdown showing and the skip
                    // button hidden, matching the state of a freshly built tree.
                    skipButton.setVisibility(View.GONE);
                    countdownLayout.setVisibility(View.VISIBLE);
                }

                // The order matters: assignWebViewSettings installs a plain WebViewClient, and
                // setWebViewClientOverrides must run after it so that the client with the ad
                // callbacks is the one left in place.
                assignWebViewSettings();
                setWebViewClientOverrides();

                // A null base URL and a null history URL load the markup straight from the string
                // as UTF-8 HTML; navigation out of it goes through shouldOverrideUrlLoading.
                currentWebView.loadDataWithBaseURL(null, markupString, "text/html", "UTF-8", null);

            } catch (Exception e) {

                Log.i(Constants.EVTAVIO_PREFIX, "Failed to create and load web view: " + e.getMessage());
            }
        });
    }

    /**
     * Runs inline when called on the UI thread, as from the WebViewClient error hooks, so disposal
     * finishes before the failure callback runs.
     */
    public void disposeWebView() {
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            try {
                // A second call after disposal, or one before any load, does nothing.
                if (currentMainContainer == null) {
                    return;
                }

                // The emptied container is hidden and detached from the activity.
                currentMainContainer.removeAllViews();
                currentMainContainer.setVisibility(View.GONE);
                ((ViewGroup) currentMainContainer.getParent()).removeView(currentMainContainer);
                // Clearing this makes the next loadWebView build a whole new tree.
                currentMainContainer = null;

                // The WebView was already removed from the tree by removeAllViews above; here it
                // is destroyed to release its resources.
                if (currentWebView == null) {
                    return;
                }

                currentWebView.destroy();
                currentWebView = null;

            } catch (Exception e) {
                Log.i(Constants.EVTAVIO_PREFIX, "Failed to dispose of web view: " + e.getMessage());

            }

        });
    }

    /**
     * percentageRemaining is a fraction from 0 to 1. Example: 4.7 seconds and 0.47 give 4 on the
     * text and progress 47 out of 100 on the bar.
     */
    public void updateCountdown(float timeRemainingSeconds, float percentageRemaining) {

        UnityPlayer.currentActivity.runOnUiThread(() -> {
            try {
                if (adProgressBar == null) {
                    return;
                }

                if (countdownText == null) {
                    return;
                }

                // Only update UI if the whole-second value has changed
                int newTimeRemaining = (int) timeRemainingSeconds;
                // Sub-second calls are dropped. Example: 4.9 and then 4.2 both truncate to 4, so
                // the second call changes nothing, including the ring.
                if (newTimeRemaining == lastTimeRemainingValue) {
                    return;
                }

                // Truncation, not rounding: 0.479 gives 47.
                int remainingPercentage = (int) (percentageRemaining * 100);
                adProgressBar.setProgress(remainingPercentage);
                // The custom drawable gets the unscaled fraction, while the ProgressBar above gets
                // the 0 to 100 value.
                progressBarDrawable.setProgress(percentageRemaining);
                countdownText.setText(String.valueOf(newTimeRemaining));


                lastTimeRemainingValue = newTimeRemaining;
                lastPercentageRemainingValue = remainingPercentage;

            } catch (Exception e) {
                Log.i(Constants.EVTAVIO_PREFIX, "Failed to update countdown: " + e.getMessage());
            }
        });

    }

    /**
     * Swaps the countdown for the skip button in the shared top-right frame. If no overlay has
     * been built yet, the null field throws and the error is only logged.
     */
    public void showSkipButton() {

        UnityPlayer.currentActivity.runOnUiThread(() -> {
            try {

                countdownLayout.setVisibility(View.GONE);
                skipButton.setVisibility(View.VISIBLE);

            } catch (Exception e) {
                Log.i(Constants.EVTAVIO_PREFIX, "Failed to enable skip button: " + e.getMessage());
            }
        });
    }


    /**
     * Either array may be null or empty, which leaves that icon null and its button with no image.
     * Decoding errors are logged and not rethrown.
     */
    public void parseInfoAndSkipButtonIcons(byte[] infoButtonImageBytes, byte[] skipButtonImageBytes) {

        try {

            infoButtonIcon = convertByteArrayToBitmap(infoButtonImageBytes);
            skipButtonIcon = convertByteArrayToBitmap(skipButtonImageBytes);

        } catch (Exception e) {
            Log.i(Constants.EVTAVIO_PREFIX, "Failed to parse button byte arrays natively: " + e.getMessage());
        }
    }


    /**
     * Skips quietly when no WebView exists.
     */
    private void assignWebViewSettings() {

        if (currentWebView == null) {
            return;
        }

        // No cache, no DOM storage and no file or content access, while JavaScript stays on for
        // the markup.
        currentWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        currentWebView.getSettings().setJavaScriptEnabled(true);
        currentWebView.getSettings().setDomStorageEnabled(false);
        // This plain client is replaced right after by setWebViewClientOverrides.
        currentWebView.setWebViewClient(new WebViewClient());
        currentWebView.setBackgroundColor(Color.TRANSPARENT);
        currentWebView.getSettings().setSupportZoom(false);
        currentWebView.getSettings().setAllowContentAccess(false);
        currentWebView.getSettings().setAllowFileAccess(false);
        currentWebView.getSettings().setBuiltInZoomControls(false);
        currentWebView.getSettings().setDisplayZoomControls(false);
        // Initial scale, wide viewport and a text zoom fixed at 100 percent make the page render
        // at a fixed scale, whatever the system font size.
        currentWebView.setInitialScale(100);
        currentWebView.getSettings().setUseWideViewPort(true);
        currentWebView.getSettings().setTextZoom(100);

        // Returning true for ACTION_MOVE consumes drags so the ad cannot be scrolled, while down
        // and up events still pass through and taps reach the page.
        currentWebView.setOnTouchListener((v, event) -> {
            return event.getAction() == MotionEvent.ACTION_MOVE;
        });
    }

    /**
     * Requires currentWebView to be non-null; loadWebView calls it only after the tree exists.
     */
    private void setWebViewClientOverrides() {

        currentWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                String url = request.getUrl().toString();
                // Only URLs with the clickthrough prefix leave the ad: they open externally and
                // true stops the WebView from loading them. Any other URL returns false and loads
                // inside the WebView.
                if (url.startsWith(Constants.URL_PREFIX)) {

                    performClickthrough(view, url);
                    return true;
                }

                return false;
            }

            // Fires the impression callback each time a page finishes, after the base client has
            // handled the event.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if(webViewImpressionCallback == null){
                    return;
                }
                runnablesExecutor.execute(webViewImpressionCallback);
            }


            // WebView reports these for failed subresources too, such as an image or iframe, so
            // any one failing request tears down the whole overlay and fires the failure callback.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                handleWebViewFailure();
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                handleWebViewFailure();
            }
        });
    }


    /**
     * The clickthrough callback runs before the external activity starts, so it has already fired
     * even if startActivity throws, for example when no app handles the URL.
     */
    private void performClickthrough(WebView view, String url) {

        try {
            if(webViewClickthroughCallback != null) {
                runnablesExecutor.execute(webViewClickthroughCallback);
            }

            Context context = view.getContext();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The view's context is the Unity activity here, so no new-task flag is needed for the
            // ACTION_VIEW intent.
            context.startActivity(intent);
        } catch (Exception e) {
            Log.i(Constants.EVTAVIO_PREFIX, "Failed to perform clickthrough: " + e.getMessage());
        }
    }

    /**
     * Each listener is attached only if its button exists; with a full build all three do.
     */
    private void setButtonInteractionListeners() {

        if (infoButton != null) {
            // The info button and the report button take turns in the same top-left slot: a tap on
            // info reveals report.
            infoButton.setOnClickListener(v -> {
                infoButton.setVisibility(View.GONE);
                reportAdButton.setVisibility(View.VISIBLE);
            });
        }

        if (reportAdButton != null) {
            // Reporting fires the callback and then restores the info button, so every report tap
            // needs a new info tap first.
            reportAdButton.setOnClickListener(v -> {
                if (webViewReportAdCallback != null) {
                    runnablesExecutor.execute(webViewReportAdCallback);
                }

                reportAdButton.setVisibility(View.GONE);
                infoButton.setVisibility(View.VISIBLE);
            });
        }

        // Skip only notifies the callback; closing the overlay is left to whoever handles it, e.g.
        // by calling disposeWebView.
        if (skipButton != null) {
            skipButton.setOnClickListener(v -> {
                if (webViewSkipButtonCallback != null) {
                    runnablesExecutor.execute(webViewSkipButtonCallback);
                }
            });
        }
    }

    /**
     * Disposal comes first, then the failure callback, so the callback never sees a live overlay
     * when both run on the UI thread.
     */
    private void handleWebViewFailure() {
        disposeWebView();
        if (webViewFailureCallback == null) {
            return;
        }
        runnablesExecutor.execute(webViewFailureCallback);

    }

    /**
     * Builds the whole tree and, as a side effect, sets currentWebView and every button and
     * countdown field.
     */
    private LinearLayout createLayoutView() {

        LinearLayout mainLayout = new LinearLayout(UnityPlayer.currentActivity);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        // Set the banner background shape and colour.
        GradientDrawable bannerShape = new GradientDrawable();
        bannerShape.setShape(GradientDrawable.RECTANGLE);
        bannerShape.setColor(Color.LTGRAY);
        // The corner radius constant is in dp and is converted to pixels for the current screen.
        bannerShape.setCornerRadius(dpToPixels(Constants.BANNER_FRAME_RADIUS));
        mainLayout.setBackground(bannerShape);

        mainLayout.addView(createContentFrame());

        return mainLayout;
    }

    /**
     * FrameLayout stacks its children in the order added: the WebView at the bottom, then the two
     * button groups drawn over it.
     */
    private FrameLayout createContentFrame() {

        FrameLayout contentFrame = new FrameLayout(UnityPlayer.currentActivity);
        contentFrame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        contentFrame.addView(createWebView());
        contentFrame.addView(createTopLeftInterfaceContainer());
        contentFrame.addView(createTopRightInterfaceContainer());

        return contentFrame;
    }

    /**
     * Focus is requested so the page can take input.
     */
    private WebView createWebView() {

        WebView webView = new WebView(UnityPlayer.currentActivity);
        webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        webView.setFocusable(true);
        webView.requestFocus(View.FOCUS_DOWN);
        // Storing the WebView here is what later lets loadWebView configure and load it.
        currentWebView = webView;
        return webView;
    }

    /**
     * The top-left group stacks the info button above the report button; only one of them is
     * visible at a time.
     */
    private LinearLayout createTopLeftInterfaceContainer() {

        LinearLayout buttonLayout = new LinearLayout(UnityPlayer.currentActivity);

        FrameLayout.LayoutParams buttonLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
        );
        buttonLayoutParams.gravity = Gravity.TOP | Gravity.START;

        buttonLayout.setLayoutParams(buttonLayoutParams);
        buttonLayout.setOrientation(LinearLayout.VERTICAL);
        buttonLayout.setPadding(Constants.BUTTON_LAYOUT_PADDING_LEFT, Constants.BUTTON_LAYOUT_PADDING_TOP, Constants.BUTTON_LAYOUT_PADDING_RIGHT, Constants.BUTTON_LAYOUT_PADDING_BOTTOM);

        // The field assignments are what the click listeners and toggles use later.
        infoButton = createInfoButton();
        buttonLayout.addView(infoButton);

        reportAdButton = createReportAdButton();
        buttonLayout.addView(reportAdButton);

        return buttonLayout;
    }

    /**
     * Skip button and countdown share this frame at the top end; visibility decides which one
     * shows.
     */
    private FrameLayout createTopRightInterfaceContainer() {

        FrameLayout skipButtonAndProgressBar = new FrameLayout(UnityPlayer.currentActivity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
        );
        params.gravity = Gravity.TOP | Gravity.END;

        skipButtonAndProgressBar.setLayoutParams(params);


        skipButtonAndProgressBar.setPadding(Constants.COUNTDOWN_LAYOUT_PADDING_LEFT, Constants.COUNTDOWN_LAYOUT_PADDING_TOP, Constants.COUNTDOWN_LAYOUT_PADDING_RIGHT, Constants.COUNTDOWN_LAYOUT_PADDING_BOTTOM);

        // Skip starts hidden and countdown visible, the same state loadWebView restores on reuse.
        skipButton = createSkipButton();
        skipButtonAndProgressBar.addView(skipButton);
        countdownLayout = createCountdownContainer();
        skipButtonAndProgressBar.addView(countdownLayout);

        return skipButtonAndProgressBar;
    }

    /**
     * The container size comes from dp constants; the ring fills it and the text is centred on
     * top.
     */
    private FrameLayout createCountdownContainer() {

        FrameLayout countdownContainer = new FrameLayout(UnityPlayer.currentActivity);
        countdownContainer.setLayoutParams(new FrameLayout.LayoutParams(dpToPixels(Constants.COUNTDOWN_CONTAINER_LAYOUT_WIDTH), dpToPixels(Constants.COUNTDOWN_CONTAINER_LAYOUT_HEIGHT)));
        adProgressBar = createProgressBar();
        countdownContainer.addView(adProgressBar);
        countdownText = createCountdownText();
        countdownContainer.addView(countdownText);
        countdownContainer.setClickable(false);

        return countdownContainer;
    }

    private ProgressBar createProgressBar() {

        // The horizontal style gives a determinate bar whose progress drawable is swapped below
        // for the circular one.
        ProgressBar progressBar = new ProgressBar(UnityPlayer.currentActivity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(false);
        progressBar.setMax(100);
        // A fresh bar starts at 100, or at the last value shown if a countdown ran before.
        progressBar.setProgress(lastPercentageRemainingValue);

        // Create oval-shaped background
        OvalShape ovalShape = new OvalShape();
        ShapeDrawable progressBarBackgroundDrawable = new ShapeDrawable(ovalShape);
        progressBarBackgroundDrawable.getPaint().setColor(Color.BLACK);
        progressBar.setBackground(progressBarBackgroundDrawable);

        // Kept in a field because updateCountdown sets its progress directly as well as through
        // the bar.
        progressBarDrawable = new CircularProgressBarDrawable();
        progressBar.setProgressDrawable(progressBarDrawable);

        return progressBar;
    }

    private TextView createCountdownText() {

        TextView countdownText = new TextView(UnityPlayer.currentActivity);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dpToPixels(Constants.COUNTDOWN_TEXT_LAYOUT_WIDTH), dpToPixels(Constants.COUNTDOWN_TEXT_LAYOUT_HEIGHT));
        params.gravity = Gravity.CENTER;

        countdownText.setLayoutParams(params);
        // A first build shows the default until the first updateCountdown; a rebuild shows the last value.
        countdownText.setText(lastTimeRemainingValue == -1 ? Constants.COUNTDOWN_DEFAULT_TEXT : lastTimeRemainingValue + "");
        countdownText.setTextColor(Color.WHITE);
        countdownText.setTextSize(Constants.COUNTDOWN_TEXT_DEFAULT_SIZE);
        countdownText.setGravity(Gravity.CENTER);
        countdownText.setFocusable(false);

        return countdownText;
    }

    /**
     * The bitmap is read once here; a later parseInfoAndSkipButtonIcons does not change a button
     * that already exists.
     */
    private ImageButton createInfoButton() {

        ImageButton infoButton = new ImageButton(UnityPlayer.currentActivity);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dpToPixels(Constants.INFO_BUTTON_CONTAINER_LAYOUT_WIDTH), dpToPixels(Constants.INFO_BUTTON_CONTAINER_LAYOUT_HEIGHT));
        params.addRule(RelativeLayout.ALIGN_PARENT_START);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        infoButton.setLayoutParams(params);
        infoButton.setScaleType(ImageView.ScaleType.FIT_START);
        infoButton.setPadding(Constants.INFO_BUTTON_PADDING_LEFT, Constants.INFO_BUTTON_PADDING_TOP, Constants.INFO_BUTTON_PADDING_RIGHT, Constants.INFO_BUTTON_PADDING_BOTTOM);
        infoButton.setCropToPadding(false);
        infoButton.setBackground(null);
        // A null icon leaves the button with no image but still clickable.
        infoButton.setImageBitmap(infoButtonIcon);
        infoButton.setAdjustViewBounds(true);

        infoButton.setClickable(true);
        infoButton.setFocusable(true);

        return infoButton;
    }

    /**
     * Built hidden; it appears only after the info button is tapped.
     */
    private Button createReportAdButton() {

        Button reportAdButton = new Button(UnityPlayer.currentActivity);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dpToPixels(Constants.REPORT_BUTTON_CONTAINER_LAYOUT_WIDTH), dpToPixels(Constants.REPORT_BUTTON_CONTAINER_LAYOUT_HEIGHT));
        params.addRule(RelativeLayout.ALIGN_PARENT_START);
        params.addRule(RelativeLayout.BELOW, 0);

        reportAdButton.setLayoutParams(params);
        reportAdButton.setBackgroundColor(Color.BLACK);
        reportAdButton.setTextColor(Color.WHITE);
        reportAdButton.setTextSize(Constants.REPORT_BUTTON_TEXT_DEFAULT_SIZE);
        reportAdButton.setText(Constants.REPORT_AD_BUTTON_TEXT);
        reportAdButton.setClickable(true);
        reportAdButton.setFocusable(true);
        reportAdButton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        // Only the side paddings go through dpToPixels; the top and bottom constants are used as
        // pixels.
        reportAdButton.setPadding(dpToPixels(Constants.REPORT_BUTTON_PADDING_LEFT), Constants.REPORT_BUTTON_PADDING_TOP, dpToPixels(Constants.REPORT_BUTTON_PADDING_RIGHT), Constants.REPORT_BUTTON_PADDING_BOTTOM);


        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor(Color.BLACK);
        shape.setCornerRadius(dpToPixels(Constants.REPORT_BUTTON_CORNER_RADIUS));
        reportAdButton.setBackground(shape);
        // The background shape set just above replaces the flat colour set earlier, giving rounded
        // corners.
        reportAdButton.setVisibility(View.GONE);

        return reportAdButton;
    }

    /**
     * Built hidden; showSkipButton makes it visible once the countdown ends.
     */
    private ImageButton createSkipButton() {

        ImageButton skipButton = new ImageButton(UnityPlayer.currentActivity);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dpToPixels(Constants.SKIP_BUTTON_CONTAINER_LAYOUT_WIDTH), dpToPixels(Constants.SKIP_BUTTON_CONTAINER_LAYOUT_HEIGHT));
        params.addRule(RelativeLayout.ALIGN_PARENT_END);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        skipButton.setLayoutParams(params);
        skipButton.setPadding(Constants.SKIP_BUTTON_PADDING_LEFT, Constants.SKIP_BUTTON_PADDING_TOP, Constants.SKIP_BUTTON_PADDING_RIGHT, Constants.SKIP_BUTTON_PADDING_BOTTOM);
        skipButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        skipButton.setBackground(null);
        // The icon is read at build time like the info icon; a null icon shows an empty button.
        skipButton.setImageBitmap(skipButtonIcon);
        skipButton.setVisibility(View.GONE);

        return skipButton;
    }


    /**
     * Null or empty input is logged and gives null instead of throwing.
     */
    private Bitmap convertByteArrayToBitmap(byte[] textureBytes) {

        if (textureBytes == null || textureBytes.length == 0) {
            Log.e(Constants.EVTAVIO_PREFIX, "Invalid byte array for bitmap conversion");
            return null;
        }

        // BitmapFactory returns null for bytes it cannot decode, which gives the same empty
        // button.
        return BitmapFactory.decodeByteArray(textureBytes, 0, textureBytes.length);
    }

    /**
     * Rounds to the nearest pixel: 10 dp at a density of 2.625 is 26.25, which becomes 26 pixels.
     */
    private int dpToPixels(int dp) {

        float displayDensity = UnityPlayer.currentActivity.getResources().getDisplayMetrics().density;
        return Math.round(dp * displayDensity);
    }

}
