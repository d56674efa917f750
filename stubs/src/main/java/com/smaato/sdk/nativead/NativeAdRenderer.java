// Stand-in for the ad network SDK's ad renderer (stubs/): sets the ad's texts, fetches no image.
package com.smaato.sdk.nativead;

import android.view.View;
import android.widget.TextView;

public final class NativeAdRenderer {

    private final NativeAd ad;

    NativeAdRenderer(NativeAd ad) {
        this.ad = ad;
    }

    public void renderInView(NativeAdView view) {
        setText(view.titleView(), ad.title);
        setText(view.textView(), ad.text);
        setText(view.sponsoredView(), ad.sponsoredText);
        setText(view.ctaView(), ad.ctaText);
    }

    public void registerForImpression(View view) {
        if (view.isAttachedToWindow()) {
            ad.tell(it -> it.onAdImpressed(ad));
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View attached) {
                attached.removeOnAttachStateChangeListener(this);
                ad.tell(it -> it.onAdImpressed(ad));
            }

            @Override
            public void onViewDetachedFromWindow(View detached) {
            }
        });
    }

    public void registerForClicks(View view) {
        view.setOnClickListener(clicked -> ad.tell(it -> it.onAdClicked(ad)));
    }

    private static void setText(TextView view, String text) {
        if (view != null) {
            view.setText(text);
        }
    }
}
