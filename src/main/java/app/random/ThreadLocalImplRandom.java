package app.random;

import kotlin.jvm.internal.Intrinsics;

public final class ThreadLocalImplRandom extends DelegatingRandom {
    public final ImplStorage implStorage = new ImplStorage();

    @Override
    public java.util.Random getDelegate() {
        // A null from implStorage fails here instead of in the caller.
        java.util.Random obj = implStorage.get();
        Intrinsics.checkNotNullExpressionValue(obj, "implStorage.get()");
        return obj;
    }

    /**
     * Hands each thread its own java.util.Random, made on that thread's first call.
     */
    public static final class ImplStorage extends ThreadLocal<java.util.Random> {
        @Override
        protected java.util.Random initialValue() {
            return new java.util.Random();
        }
    }
}
