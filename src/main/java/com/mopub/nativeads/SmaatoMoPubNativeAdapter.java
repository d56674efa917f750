/*
 * Bridges a mediation native request to the Smaato native SDK. loadNativeAd merges local and
 * server extras, reads the ad space id, and starts a load whose callbacks go to a
 * SmaatoStaticNativeAd that wraps the mediation listener. That object keeps the Smaato renderer
 * for SmaatoMoPubNativeRenderer to draw, and forwards load, failure, impression, click and expiry
 * events. Invalidating the adapter sends ON_DESTROY to the lifecycle registry that was handed to
 * each load.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mopub.common.logging.MoPubLog;
import com.smaato.sdk.log.Logger;
import com.smaato.sdk.nativead.NativeAd;
import com.smaato.sdk.nativead.NativeAdError;
import com.smaato.sdk.nativead.NativeAdRenderer;
import com.smaato.sdk.nativead.NativeAdRequest;
import com.smaato.sdk.sys.Lifecycle;
import com.smaato.sdk.sys.LifecycleRegistry;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

@Keep
public class SmaatoMoPubNativeAdapter extends CustomEventNative {

    /**
     * Translates Smaato load errors into mediation error codes for onAdFailedToLoad. The map is
     * wrapped as unmodifiable after it is filled, so it cannot change once the class is
     * initialized.
     */
    private static final Map<NativeAdError, NativeErrorCode> ERRORS;

    static {
        final Map<NativeAdError, NativeErrorCode> errors = new HashMap<>();
        errors.put(NativeAdError.NETWORK_ERROR, NativeErrorCode.CONNECTION_ERROR);
        errors.put(NativeAdError.INVALID_REQUEST, NativeErrorCode.NETWORK_INVALID_REQUEST);
        errors.put(NativeAdError.INTERNAL_ERROR, NativeErrorCode.SERVER_ERROR_RESPONSE_CODE);
        errors.put(NativeAdError.NO_AD_AVAILABLE, NativeErrorCode.EMPTY_AD_RESPONSE);
        errors.put(NativeAdError.CACHE_LIMIT_REACHED, NativeErrorCode.UNSPECIFIED);
        ERRORS = Collections.unmodifiableMap(errors);
    }

    private static final String ADAPTER_NAME = SmaatoMoPubNativeAdapter.class.getSimpleName();
    private static final String KEY_AD_SPACE_ID = "adSpaceId";

    /**
     * Lifecycle handed to every NativeAd.loadAd call from this adapter; onInvalidate later sends
     * it ON_DESTROY.
     */
    private LifecycleRegistry lifecycle = new LifecycleRegistry(this);

    @Override
    protected void loadNativeAd(@NonNull Context context,
                                @NonNull CustomEventNativeListener customEventNativeListener,
                                @NonNull Map<String, Object> localExtras,
                                @NonNull Map<String, String> serverExtras) {
        // Keys are matched ignoring case, and server extras are added last so they override local
        // ones: a local "AdSpaceId"=1 plus a server "adspaceid"="2" leaves "2".
        final Map<String, Object> extras = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        extras.putAll(localExtras);
        extras.putAll(serverExtras);

        final Object adSpaceIdValue = extras.get(KEY_AD_SPACE_ID);
        // A missing value becomes an empty string, and a non-string value is stringified, so an
        // Integer 130626 becomes "130626".
        final String adSpaceId = adSpaceIdValue == null ? "" : String.valueOf(adSpaceIdValue);

        // Without an id no request is made; the failure is reported as a configuration error and
        // the method returns.
        if (TextUtils.isEmpty(adSpaceId)) {
            MoPubLog.log("", MoPubLog.AdapterLogEvent.CUSTOM, ADAPTER_NAME,
                    "AdSpaceId can not be extracted. Please check your configuration on MoPub dashboard.");
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        NativeAd.loadAd(lifecycle, NativeAdRequest.builder()
                .adSpaceId(adSpaceId)
                .build(), new SmaatoStaticNativeAd(customEventNativeListener));

        MoPubLog.log(SmaatoMoPubNativeConfig.AD_NETWORK_NAME, MoPubLog.AdapterLogEvent.LOAD_ATTEMPTED, ADAPTER_NAME);
    }

    @Override
    protected void onInvalidate() {
        // The destroy event goes out before the base invalidation runs.
        lifecycle.dispatch(Lifecycle.Event.ON_DESTROY);
        super.onInvalidate();
    }

    /**
     * Listener for one Smaato load, and also the native ad object handed to the mediation listener
     * on success.
     */
    static final class SmaatoStaticNativeAd extends BaseNativeAd implements NativeAd.Listener {

        private final CustomEventNativeListener listener;

        @Nullable
        NativeAdRenderer renderer;

        SmaatoStaticNativeAd(CustomEventNativeListener listener) {
            this.listener = listener;
        }

        @Override
        public final void prepare(@NonNull View view) {

        }

        @Override
        public final void clear(@NonNull View view) {

        }

        @Override
        public final void destroy() {

        }

        @Override
        public final void onAdLoaded(@NonNull NativeAd nativeAd, @NonNull NativeAdRenderer nativeAdRenderer) {
            renderer = nativeAdRenderer;
            listener.onNativeAdLoaded(this);
        }

        @Override
        public final void onAdFailedToLoad(@NonNull NativeAd nativeAd, @NonNull NativeAdError nativeAdError) {
            // The Smaato error is translated through the ERRORS table before it reaches the
            // mediation listener.
            listener.onNativeAdFailed(ERRORS.get(nativeAdError));
        }

        @Override
        public final void onAdImpressed(@NonNull NativeAd nativeAd) {
            notifyAdImpressed();
        }

        @Override
        public final void onAdClicked(@NonNull NativeAd nativeAd) {
            notifyAdClicked();
        }

        @Override
        public final void onTtlExpired(@NonNull NativeAd nativeAd) {
            // Expiry is reported as a failure with NETWORK_INVALID_STATE, logged, and then the ad
            // is invalidated.
            listener.onNativeAdFailed(NativeErrorCode.NETWORK_INVALID_STATE);
            Logger.w("Native Ad has expired.");
            invalidate();
        }
    }
}
