// Stand-in for the ad network SDK's ad request (stubs/): it carries its ad space id.
package com.smaato.sdk.nativead;

public final class NativeAdRequest {

    String adSpaceId;

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        private final NativeAdRequest request = new NativeAdRequest();

        public Builder adSpaceId(String adSpaceId) {
            request.adSpaceId = adSpaceId;
            return this;
        }

        public NativeAdRequest build() {
            return request;
        }
    }
}
