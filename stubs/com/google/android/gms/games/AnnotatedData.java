// Stand-in for Google Play Games services (not rebuilt): the data that a load gives.
package com.google.android.gms.games;

public final class AnnotatedData<T> {

    private final T data;

    AnnotatedData(T data) {
        this.data = data;
    }

    public T get() {
        return data;
    }
}
