/*
 * Runs the adapter end to end under Robolectric. initialize registers SmaatoMoPubNativeConfig with
 * MoPub and waits until it is ready. load hands CustomEventNativeAdapter a hand-built AdResponse
 * that names SmaatoMoPubNativeAdapter. nativeAd wraps the loaded ad with
 * SmaatoMoPubNativeRenderer, and show inflates, renders and attaches its view.
 * SmaatoMoPubNativeTest reuses these static helpers, and one Recorder hears both the custom
 * event's load result and the NativeAd's impression and click events. The helpers that wait for
 * callbacks idle the main looper, because the SDK's NativeAd posts its answers there.
 */
package com.mopub.nativeads;

import static com.smaato.sdk.nativead.NativeAd.putAnswer;
import static java.util.Collections.emptyMap;
import static java.util.Collections.singletonMap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.network.AdResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start: the adapter inside the real MoPub SDK, playing the app and MoPub's ad server, which is gone.
 * Run it with {@code mvn -q test -Dtest=SmaatoMoPubNativeExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class SmaatoMoPubNativeExample {

    @Test
    public void run() throws InterruptedException {
        // setupActivity takes the activity through create, start and resume and makes it visible,
        // so a view set as its content is attached to a window.
        final Activity activity = Robolectric.setupActivity(Activity.class);
        initialize(activity);
        System.out.println("MoPub initialized: " + MoPub.getAdapterConfigurationInfo());

        // nativeAd below asks for this same id with a 60-second time to live; without this answer
        // the load fails with NO_AD_AVAILABLE and recorder.loaded stays null.
        putAnswer("130626424", null, "Example title", "Example text", "Sponsored by Example", "Install", 60_000);
        final Recorder recorder = new Recorder();
        // The title goes to text1, and the sponsored text goes to text2 through the binder extra;
        // with no textId, the ad's body text is not shown.
        final NativeAd nativeAd = nativeAd(activity, recorder, "130626424",
                new MediaViewBinder.Builder(android.R.layout.simple_list_item_2)
                        .titleId(android.R.id.text1)
                        .addExtra(SmaatoMoPubNativeRenderer.KEY_SPONSORED_ID, android.R.id.text2)
                        .build());
        // The listener is set before show, so the impression reported while show attaches the view
        // reaches recorder.events ahead of the click.
        nativeAd.setMoPubNativeEventListener(recorder);
        final View view = show(activity, nativeAd);
        view.performClick();
        System.out.println("Views: " + ((TextView) view.findViewById(android.R.id.text1)).getText() + " / "
                + ((TextView) view.findViewById(android.R.id.text2)).getText() + "; MoPub reports " + recorder.events);
    }

    /**
     * Builds by hand the AdResponse that MoPub's ad server returns, naming the adapter class and
     * carrying serverExtras, and lets CustomEventNativeAdapter create the adapter by that name;
     * the response is returned so that nativeAd can build a NativeAd around it.
     */
    static AdResponse load(Activity activity, Recorder recorder, Map<String, Object> localExtras,
                           Map<String, String> serverExtras) {
        final AdResponse adResponse = new AdResponse.Builder()
                .setBaseAdClassName(SmaatoMoPubNativeAdapter.class.getName())
                .setServerExtras(serverExtras)
                .build();
        new CustomEventNativeAdapter(recorder).loadNativeAd(activity, new HashMap<>(localExtras), adResponse);
        // Runs the posted load result; without this, recorder would hold neither an ad nor a
        // failure when load returns.
        shadowOf(Looper.getMainLooper()).idle();
        return adResponse;
    }

    /**
     * Wraps recorder.loaded in MoPub's NativeAd. If the load failed, that field is null, or it
     * still holds the ad from an earlier load on the same Recorder.
     */
    static NativeAd nativeAd(Activity activity, Recorder recorder, String adSpaceId, MediaViewBinder binder) {
        final AdResponse adResponse = load(activity, recorder, emptyMap(), singletonMap("adSpaceId", adSpaceId));
        return new NativeAd(activity, adResponse, "ad-unit", recorder.loaded, new SmaatoMoPubNativeRenderer(binder));
    }

    static View show(Activity activity, NativeAd nativeAd) {
        // createAdView inflates the binder's layout, renderAdView fills it, prepare hands it to
        // the loaded ad for tracking, and setContentView attaches it; idling the looper then runs
        // whatever the attachment posted.
        final View view = nativeAd.createAdView(activity, null);
        nativeAd.renderAdView(view);
        nativeAd.prepare(view);
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    /** Initializes MoPub with the adapter, running the main looper meanwhile for up to five seconds. */
    static void initialize(Activity activity) throws InterruptedException {
        // The listener argument is null, so readiness is found by polling below.
        MoPub.initializeSdk(activity, new SdkConfiguration.Builder("ad-unit")
                .withAdditionalNetwork(SmaatoMoPubNativeConfig.class.getName()).build(), null);
        // The bound is 500 rounds of 10 ms each, and each round idles the main looper so that
        // initialization callbacks posted there can run. On timeout nothing is thrown, so callers
        // check isSdkInitialized themselves.
        for (int i = 0; i < 500 && !MoPub.isSdkInitialized(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** What the custom event reports to MoPub, and MoPub's NativeAd to the app. */
    static final class Recorder implements CustomEventNative.CustomEventNativeListener, NativeAd.MoPubNativeEventListener {

        /**
         * The last ad reported as loaded. It is never reset, so a later failed load leaves the
         * earlier ad here.
         */
        BaseNativeAd loaded;
        /**
         * Failure codes in arrival order, so a test that makes several loads can check each code
         * by its position.
         */
        final List<NativeErrorCode> failures = new ArrayList<>();
        final List<String> events = new ArrayList<>();

        @Override
        public void onNativeAdLoaded(BaseNativeAd nativeAd) {
            loaded = nativeAd;
        }

        @Override
        public void onNativeAdFailed(NativeErrorCode errorCode) {
            failures.add(errorCode);
        }

        @Override
        public void onImpression(View view) {
            events.add("impression");
        }

        @Override
        public void onClick(View view) {
            events.add("click");
        }
    }
}
