package com.google.firebase.components;

import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import java.util.Set;

public abstract class ComponentUtils {
    /**
     * Returns null when the container has no provider for the type; otherwise returns the value
     * the provider yields now.
     */
    public static <T> T get(ComponentContainer container, Qualified<T> type) {
        Provider<T> value = container.getProvider(type);
        if (value == null) return null;
        return value.get();
    }

    public static <T> T get(ComponentContainer container, Class<T> type) {
        return container.get(Qualified.unqualified(type));
    }

    public static <T> Deferred<T> getDeferred(ComponentContainer container, Class<T> type) {
        return container.getDeferred(Qualified.unqualified(type));
    }

    public static <T> Provider<T> getProvider(ComponentContainer container, Class<T> type) {
        return container.getProvider(Qualified.unqualified(type));
    }

    /**
     * Goes through the set's provider, so the contents are whatever that provider yields at call
     * time.
     */
    public static <T> Set<T> setOf(ComponentContainer container, Qualified<T> type) {
        return container.setOfProvider(type).get();
    }

    public static <T> Set<T> setOf(ComponentContainer container, Class<T> type) {
        return container.setOf(Qualified.unqualified(type));
    }
}
