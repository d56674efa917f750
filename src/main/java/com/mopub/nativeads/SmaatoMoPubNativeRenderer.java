/*
 * Draws a loaded SmaatoStaticNativeAd into a layout described by a MediaViewBinder. createAdView
 * inflates the binder's layout. renderAdView takes the Smaato renderer kept by the ad, lets it
 * fill a view adapter that maps each Smaato slot to a binder id, and registers the root view for
 * impressions and clicks. Sponsored and rating views have no binder field, so they are looked up
 * through the binder's extras under the two public keys.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.log.Logger;
import com.smaato.sdk.nativead.NativeAdRenderer;
import com.smaato.sdk.nativead.NativeAdView;

import java.util.HashMap;
import java.util.Map;

@Keep
public class SmaatoMoPubNativeRenderer implements MoPubAdRenderer<SmaatoMoPubNativeAdapter.SmaatoStaticNativeAd> {

    //sponsored text
    public static final String KEY_SPONSORED_ID = "sponsored_id";
    /**
     * Binder extras must hold an Integer view id under these keys; any other value type fails the
     * cast during the lookup.
     */
    public static final String KEY_RATING_ID = "rating_id";

    private final MediaViewBinder binder;

    public SmaatoMoPubNativeRenderer(MediaViewBinder binder) {
        this.binder = binder;
    }

    @NonNull
    @Override
    public View createAdView(@NonNull Context context, @Nullable ViewGroup viewGroup) {
        // Inflates with the parent for layout params but does not attach, leaving that to the
        // caller.
        return LayoutInflater.from(context).inflate(binder.layoutId, viewGroup, false);
    }

    @Override
    public void renderAdView(@NonNull View view, @NonNull SmaatoMoPubNativeAdapter.SmaatoStaticNativeAd staticNativeAd) {
        final NativeAdRenderer nativeAdRenderer = staticNativeAd.renderer;
        // The renderer is only set once the load has succeeded; without it nothing is drawn or
        // registered.
        if (nativeAdRenderer == null) {
            Logger.w("Unable to render the ad because renderer is null.");
            return;
        }
        nativeAdRenderer.renderInView(new SmaatoNativeView(view, binder));
        nativeAdRenderer.registerForImpression(view);
        nativeAdRenderer.registerForClicks(view);
    }

    @Override
    public boolean supports(@NonNull BaseNativeAd baseNativeAd) {
        return baseNativeAd instanceof SmaatoMoPubNativeAdapter.SmaatoStaticNativeAd;
    }

    /**
     * Per-render adapter that exposes the binder's views to the Smaato renderer; each slot returns
     * null when the layout lacks that id.
     */
    private static final class SmaatoNativeView implements NativeAdView {

        private final View root;
        private final MediaViewBinder binder;
        private final Map<Integer, View> cache = new HashMap<>();

        SmaatoNativeView(View root, MediaViewBinder binder) {
            this.root = root;
            this.binder = binder;
        }

        @Nullable
        @Override
        public final TextView titleView() {
            return findViewById(binder.titleId);
        }

        @Nullable
        @Override
        public final TextView textView() {
            return findViewById(binder.textId);
        }

        @Nullable
        @Override
        public final TextView sponsoredView() {
            // An absent key means the layout has no sponsored view, so null is returned without a
            // lookup.
            final Integer id = (Integer) binder.extras.get(KEY_SPONSORED_ID);
            if (id == null) {
                return null;
            }
            return findViewById(id);
        }

        @Nullable
        @Override
        public final TextView ctaView() {
            return findViewById(binder.callToActionId);
        }

        @Nullable
        @Override
        public final View iconView() {
            return findViewById(binder.iconImageId);
        }

        @Nullable
        @Override
        public final View mediaView() {
            return findViewById(binder.mediaLayoutId);
        }

        @Nullable
        @Override
        public final View ratingView() {
            final Integer id = (Integer) binder.extras.get(KEY_RATING_ID);
            if (id == null) {
                return null;
            }
            return findViewById(id);
        }

        @Nullable
        @Override
        public final View privacyView() {
            return findViewById(binder.privacyInformationIconImageId);
        }

        @SuppressWarnings("unchecked")
        private <T extends View> T findViewById(int id) {
            // Found views are cached per id for this render. A null result is stored but still
            // triggers a fresh lookup the next time.
            View view = cache.get(id);
            if (view == null) {
                view = root.findViewById(id);
                cache.put(id, view);
            }
            return (T) view;
        }
    }
}
