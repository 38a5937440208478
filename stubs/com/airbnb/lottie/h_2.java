package com.airbnb.lottie;

/**
 * Stand-in for a shrinker's leftover helper that the pay code calls under this name: a null check.
 */
public final class h_2 {

    public static void a(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }
}
