/*
 * Carries the application context of the context passed to the Builder; build() copies it into a
 * configuration that cannot change.
 */
package com.galribex;

import android.content.Context;

/**
 * The SDK's start-up settings.
 */
public class InitConfiguration {
    private final Context context;

    private InitConfiguration(Builder builder) {
        context = builder.context;
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            // Keeps the application context rather than the context passed in.
            this.context = context.getApplicationContext();
        }

        public InitConfiguration build() {
            return new InitConfiguration(this);
        }
    }
}
