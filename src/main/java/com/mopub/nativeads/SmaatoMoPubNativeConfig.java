/*
 * Adapter configuration that reports the Smaato network name and SDK version to the mediation
 * layer. It supplies no bidding token and finishes network initialization at once with success,
 * without reading the configuration map.
 */
package com.mopub.nativeads;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mopub.common.BaseAdapterConfiguration;
import com.mopub.common.OnNetworkInitializationFinishedListener;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

@Keep
public class SmaatoMoPubNativeConfig extends BaseAdapterConfiguration {

    static final String NETWORK_SDK_VERSION = "21.5.7";
    /**
     * This network name is also the tag on the adapter's load-attempt log.
     */
    static final String AD_NETWORK_NAME = "smaato";

    @NonNull
    @Override
    public String getAdapterVersion() {
        return NETWORK_SDK_VERSION + ".0";
    }

    @Nullable
    @Override
    public String getBiddingToken(@NonNull Context context) {
        return null;
    }

    @NonNull
    @Override
    public String getMoPubNetworkName() {
        return AD_NETWORK_NAME;
    }

    @NonNull
    @Override
    public String getNetworkSdkVersion() {
        return NETWORK_SDK_VERSION;
    }

    @Override
    public void initializeNetwork(@NonNull Context context,
                                  @Nullable Map<String, String> configuration,
                                  @NonNull OnNetworkInitializationFinishedListener listener) {
        listener.onNetworkInitializationFinished(getClass(), MoPubErrorCode.ADAPTER_INITIALIZATION_SUCCESS);
    }
}
