/*
 * Checks the adapter through the helpers of SmaatoMoPubNativeExample. The tests cover MoPub
 * initialization, loading by ad space id, rendering through binder ids and the sponsored extra,
 * and forwarding of impressions and clicks. They also cover expiry after the time to live, silence
 * after invalidation, and the MoPub code given for each SDK load error. Each test gets a fresh
 * activity and Recorder, and setUp makes ad space "ad" answer with fixed texts. Tests that need
 * other answers put them under their own ad space ids before loading.
 */
package com.mopub.nativeads;

import static com.mopub.nativeads.SmaatoMoPubNativeExample.load;
import static com.mopub.nativeads.SmaatoMoPubNativeExample.nativeAd;
import static com.mopub.nativeads.SmaatoMoPubNativeExample.show;
import static com.smaato.sdk.nativead.NativeAd.putAnswer;
import static java.util.Collections.emptyMap;
import static java.util.Collections.singletonMap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mopub.common.MoPub;
import com.smaato.sdk.nativead.NativeAdError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmaatoMoPubNativeTest {

    /**
     * The title goes to text1 and the body text to text2; the sponsored text is not bound.
     */
    private static final MediaViewBinder TITLE_AND_TEXT = new MediaViewBinder.Builder(android.R.layout.simple_list_item_2)
            .titleId(android.R.id.text1).textId(android.R.id.text2).build();

    /**
     * JUnit builds a new instance for each test, so recorded ads, failures and events never carry
     * over between tests.
     */
    private final SmaatoMoPubNativeExample.Recorder recorder = new SmaatoMoPubNativeExample.Recorder();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        // The 60 000 ms time to live does not pass unless a test advances the clock that far, as
        // invalidatedEventHearsNoLateAnswer does with two minutes.
        putAnswer("ad", null, "Title", "Text", "Sponsored", "Install", 60_000);
    }

    @Test
    public void networkSetupInitializesMoPubWithTheAdapterVersions() throws InterruptedException {
        SmaatoMoPubNativeExample.initialize(activity);

        assertTrue(MoPub.isSdkInitialized());
        // The expected string fixes the versions that SmaatoMoPubNativeConfig reports, so changing
        // either version means changing it here.
        assertEquals(List.of("SmaatoMoPubNativeConfig: Adapter version 21.5.7.0, SDK version 21.5.7"),
                MoPub.getAdapterConfigurationInfo());
    }

    @Test
    public void loadGivesTheAdOfTheAdSpace() {
        load(activity, recorder, emptyMap(), singletonMap("adSpaceId", "ad"));

        assertTrue(recorder.loaded instanceof SmaatoMoPubNativeAdapter.SmaatoStaticNativeAd);
    }

    @Test
    public void renderFillsTheBindersViews() {
        final View view = show(activity, nativeAd(activity, recorder, "ad", TITLE_AND_TEXT));

        // "Title" and "Text" are the texts that setUp put for "ad".
        assertEquals("Title", text(view, android.R.id.text1));
        assertEquals("Text", text(view, android.R.id.text2));
    }

    @Test
    public void impressionAndClickReachMoPub() {
        final NativeAd nativeAd = nativeAd(activity, recorder, "ad", TITLE_AND_TEXT);
        nativeAd.setMoPubNativeEventListener(recorder);
        // show attaches the view, which gives the impression, and then the click follows; the
        // assertion checks that order.
        show(activity, nativeAd).performClick();

        assertEquals(List.of("impression", "click"), recorder.events);
    }

    @Test
    public void adIsInvalidatedAfterItsTimeToLive() {
        // With a 1 000 ms time to live, the expiry is posted when the load result is delivered.
        putAnswer("short", null, "Title", "Text", "Sponsored", "Install", 1_000);
        load(activity, recorder, emptyMap(), singletonMap("adSpaceId", "short"));
        assertFalse(recorder.loaded.isInvalidated());

        // idleFor moves the looper clock one second, exactly to the expiry time, which runs the
        // expiry; before that the ad is still valid.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(recorder.loaded.isInvalidated());
    }

    @Test
    public void invalidatedEventHearsNoLateAnswer() {
        // The adapter is driven directly, without CustomEventNativeAdapter. onInvalidate comes
        // before the looper runs the posted result, so neither the load nor the expiry two minutes
        // later may reach recorder.
        final SmaatoMoPubNativeAdapter adapter = new SmaatoMoPubNativeAdapter();
        adapter.loadNativeAd(activity, recorder, emptyMap(), singletonMap("adSpaceId", "ad"));
        adapter.onInvalidate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));

        assertNull(recorder.loaded);
        assertEquals(List.of(), recorder.failures);
    }

    @Test
    public void serverExtrasWinAndTheKeyMatchesInAnyCase() {
        // "local" would fail with INTERNAL_ERROR, so a loaded ad proves the serverExtras value
        // "ad" was used, and the key "ADSPACEID" proves the lookup ignores case.
        putAnswer("local", NativeAdError.INTERNAL_ERROR, null, null, null, null, 0);
        load(activity, recorder, singletonMap("adSpaceId", "local"), singletonMap("ADSPACEID", "ad"));

        assertTrue(recorder.loaded instanceof SmaatoMoPubNativeAdapter.SmaatoStaticNativeAd);
    }

    @Test
    public void missingOrEmptyAdSpaceIdIsAConfigurationError() {
        // An empty id that reached the SDK would add EMPTY_AD_RESPONSE. Exactly two configuration
        // errors show that both cases stop before any request.
        load(activity, recorder, emptyMap(), emptyMap());
        load(activity, recorder, emptyMap(), singletonMap("adSpaceId", ""));

        assertEquals(List.of(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR,
                NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR), recorder.failures);
    }

    @Test
    public void eachLoadErrorGivesItsMoPubCode() {
        // Each error is put under its own name as the ad space id, and each load idles the looper
        // before the next one. Failures therefore arrive in declaration order: for example,
        // NETWORK_ERROR maps to CONNECTION_ERROR and CACHE_LIMIT_REACHED to UNSPECIFIED. A new
        // enum constant needs a matching entry.
        for (NativeAdError error : NativeAdError.values()) {
            putAnswer(error.name(), error, null, null, null, null, 0);
            load(activity, recorder, emptyMap(), singletonMap("adSpaceId", error.name()));
        }

        assertEquals(List.of(NativeErrorCode.CONNECTION_ERROR, NativeErrorCode.NETWORK_INVALID_REQUEST,
                NativeErrorCode.SERVER_ERROR_RESPONSE_CODE, NativeErrorCode.EMPTY_AD_RESPONSE,
                NativeErrorCode.UNSPECIFIED), recorder.failures);
    }

    @Test
    public void sponsoredViewIsFoundThroughTheBinderExtra() {
        // The binder has no title or text id, so text2 can only be filled through the
        // KEY_SPONSORED_ID extra.
        final View view = show(activity, nativeAd(activity, recorder, "ad",
                new MediaViewBinder.Builder(android.R.layout.simple_list_item_2)
                        .addExtra(SmaatoMoPubNativeRenderer.KEY_SPONSORED_ID, android.R.id.text2).build()));

        assertEquals("Sponsored", text(view, android.R.id.text2));
    }

    @Test
    public void rendererRefusesOtherAds() {
        // An anonymous StaticNativeAd is not a SmaatoStaticNativeAd, so the renderer declines it.
        assertFalse(new SmaatoMoPubNativeRenderer(TITLE_AND_TEXT).supports(new StaticNativeAd() { }));
    }

    @Test
    public void adThatNeverLoadedLeavesTheViewsAsTheyWere() {
        final SmaatoMoPubNativeRenderer renderer = new SmaatoMoPubNativeRenderer(TITLE_AND_TEXT);
        final View view = renderer.createAdView(activity, null);
        // This SmaatoStaticNativeAd never received an SDK ad, so rendering leaves text1 with the
        // empty text it had when inflated.
        renderer.renderAdView(view, new SmaatoMoPubNativeAdapter.SmaatoStaticNativeAd(recorder));

        assertEquals("", text(view, android.R.id.text1));
    }

    /**
     * An id missing from the layout makes findViewById return null, and getText then throws a
     * NullPointerException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
