// Stand-in for the ad network SDK's ad view (stubs/): the views that the renderer hands over.
package com.smaato.sdk.nativead;

import android.view.View;
import android.widget.TextView;

public interface NativeAdView {

    TextView titleView();

    TextView textView();

    TextView sponsoredView();

    TextView ctaView();

    View iconView();

    View mediaView();

    View ratingView();

    View privacyView();
}
