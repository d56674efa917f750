// Stand-in for the ad network SDK's lifecycle (stubs/): only what the adapter and NativeAd call.
package com.smaato.sdk.sys;

import java.util.function.Consumer;

public interface Lifecycle {

    enum Event {
        ON_DESTROY
    }

    void addObserver(Consumer<Event> observer);
}
