// Stand-in for the ad network SDK's lifecycle registry (stubs/): hands each dispatched event to
// what watches it.
package com.smaato.sdk.sys;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class LifecycleRegistry implements Lifecycle {

    private final List<Consumer<Event>> observers = new ArrayList<>();

    public LifecycleRegistry(Object owner) {
    }

    @Override
    public void addObserver(Consumer<Event> observer) {
        observers.add(observer);
    }

    public void dispatch(Event event) {
        observers.forEach(observer -> observer.accept(event));
    }
}
