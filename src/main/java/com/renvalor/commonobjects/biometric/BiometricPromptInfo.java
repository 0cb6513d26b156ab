/*
 * Immutable set of values for the biometric prompt, built through its nested Builder. create takes
 * the required title, the setters chain, and build copies the builder's fields into a new
 * instance. Confirmation is required unless the builder sets it to false.
 */
package com.renvalor.commonobjects.biometric;

import android.content.Context;

/**
 * What the biometric prompt shows: title, subtitle and the negative button's text.
 */
public class BiometricPromptInfo {

    private final String title;
    private final String subtitle;
    private final String negativeButtonText;
    private final boolean confirmationRequired;

    /**
     * Private, so instances come only from Builder.build.
     */
    private BiometricPromptInfo(Builder builder) {
        title = builder.title;
        subtitle = builder.subtitle;
        negativeButtonText = builder.negativeButtonText;
        confirmationRequired = builder.confirmationRequired;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getNegativeButtonText() {
        return negativeButtonText;
    }

    public boolean isConfirmationRequired() {
        return confirmationRequired;
    }

    public static class Builder {
        private final String title;
        private String subtitle;
        private String negativeButtonText;
        /**
         * Defaults to true, so after a passive biometric such as a face the prompt still asks for
         * an explicit confirmation unless this is turned off.
         */
        private boolean confirmationRequired = true;

        private Builder(String title) {
            this.title = title;
        }

        /**
         * The context is not used; only the title reaches the builder.
         */
        public static Builder create(Context context, String title) {
            return new Builder(title);
        }

        public Builder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public Builder setNegativeButtonText(String negativeButtonText) {
            this.negativeButtonText = negativeButtonText;
            return this;
        }

        public Builder setConfirmationRequired(boolean confirmationRequired) {
            this.confirmationRequired = confirmationRequired;
            return this;
        }

        public BiometricPromptInfo build() {
            return new BiometricPromptInfo(this);
        }
    }
}
