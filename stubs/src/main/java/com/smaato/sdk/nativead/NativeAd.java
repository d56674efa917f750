// Stand-in for the ad network SDK's native ad (stubs/): no ad server is reached; an ad space answers
// NO_AD_AVAILABLE until a caller puts an answer for it.
package com.smaato.sdk.nativead;

import android.os.Handler;
import android.os.Looper;

import com.smaato.sdk.sys.Lifecycle;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

public final class NativeAd {

    private static final Supplier<NativeAd> NO_AD =
            () -> new NativeAd(NativeAdError.NO_AD_AVAILABLE, null, null, null, null, 0);
    private static final Map<String, Supplier<NativeAd>> ANSWERS = new HashMap<>();

    private final NativeAdError error;
    final String title;
    final String text;
    final String sponsoredText;
    final String ctaText;
    private final long ttlMillis;
    private Listener listener;

    private NativeAd(NativeAdError error, String title, String text, String sponsoredText, String ctaText,
                     long ttlMillis) {
        this.error = error;
        this.title = title;
        this.text = text;
        this.sponsoredText = sponsoredText;
        this.ctaText = ctaText;
        this.ttlMillis = ttlMillis;
    }

    /** What the stand-in's ad server answers for the ad space from now on: the error, or else the ad. */
    public static void putAnswer(String adSpaceId, NativeAdError error, String title, String text,
                                 String sponsoredText, String ctaText, long ttlMillis) {
        // The real SDK's NativeAd has no such method and gets its answer from the ad server. Here
        // a later call for the same ad space replaces the earlier answer, and each load builds a
        // fresh NativeAd from the stored supplier.
        ANSWERS.put(adSpaceId, () -> new NativeAd(error, title, text, sponsoredText, ctaText, ttlMillis));
    }

    public static void loadAd(Lifecycle lifecycle, NativeAdRequest request, Listener listener) {
        final NativeAd ad = ANSWERS.getOrDefault(request.adSpaceId, NO_AD).get();
        ad.listener = listener;
        lifecycle.addObserver(event -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                ad.listener = null;
            }
        });
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            if (ad.error != null) {
                ad.tell(it -> it.onAdFailedToLoad(ad, ad.error));
                return;
            }
            ad.tell(it -> it.onAdLoaded(ad, new NativeAdRenderer(ad)));
            handler.postDelayed(() -> ad.tell(it -> it.onTtlExpired(ad)), ad.ttlMillis);
        });
    }

    void tell(Consumer<Listener> call) {
        if (listener != null) {
            call.accept(listener);
        }
    }

    public interface Listener {

        void onAdLoaded(NativeAd nativeAd, NativeAdRenderer renderer);

        void onAdFailedToLoad(NativeAd nativeAd, NativeAdError error);

        void onAdImpressed(NativeAd nativeAd);

        void onAdClicked(NativeAd nativeAd);

        void onTtlExpired(NativeAd nativeAd);
    }
}
