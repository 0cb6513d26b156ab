/*
 * Shows the platform BiometricPrompt on API 29 and later and turns its outcome into calls on a
 * BiometricAuthenticationCallback. The static hasBiometric check can be asked first. setPromptInfo
 * has to be called before authenticate, which reads the title, subtitle, negative button text and
 * confirmation flag from that info. Prompt events arrive on the context's main executor, and the
 * error text is passed on as a plain String.
 */
package com.renvalor.commonobjects.biometric;

import android.content.Context;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.CancellationSignal;

import java.util.concurrent.Executor;

/**
 * Runs the platform biometric prompt and reports its outcome to a BiometricAuthenticationCallback.
 */
public class BiometricManager {

    public interface BiometricAuthenticationCallback {
        public void onAuthenticationError(int errCode, String errString);
        public void onAuthenticationSucceeded();
        public void onAuthenticationFailed();
    }

    private final Context context;
    private final BiometricAuthenticationCallback callback;
    private BiometricPromptInfo promptInfo;

    public BiometricManager(Context context, BiometricAuthenticationCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * True when an enrolled biometric can authenticate; the platform check needs API 29.
     */
    public static boolean hasBiometric(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            android.hardware.biometrics.BiometricManager biometricManager = context.getSystemService(android.hardware.biometrics.BiometricManager.class);
            // A null service counts as unavailable, and so does any result other than
            // BIOMETRIC_SUCCESS, such as no enrolled biometric or no hardware.
            return biometricManager != null
                    && biometricManager.canAuthenticate() == android.hardware.biometrics.BiometricManager.BIOMETRIC_SUCCESS;
        }
        return false;
    }

    public void setPromptInfo(BiometricPromptInfo promptInfo) {
        this.promptInfo = promptInfo;
    }

    public void authenticate() {
        // Below API 29 nothing is shown and no callback method is called, so the caller gets no
        // answer at all.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }

        // The negative button and every authentication event run on this executor, which is the
        // main thread.
        Executor executor = context.getMainExecutor();
        BiometricPrompt biometricPrompt = new BiometricPrompt.Builder(context)
                .setTitle(promptInfo.getTitle())
                .setSubtitle(promptInfo.getSubtitle())
                .setNegativeButton(promptInfo.getNegativeButtonText(), executor, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The page falls back to its password form.
                    }
                })
                .setConfirmationRequired(promptInfo.isConfirmationRequired())
                .build();

        biometricPrompt.authenticate(new CancellationSignal(), executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // A null errString becomes the text "null", because String.valueOf turns a null
                // object into that word.
                callback.onAuthenticationError(errorCode, String.valueOf(errString));
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                callback.onAuthenticationSucceeded();
            }

            @Override
            public void onAuthenticationFailed() {
                // A biometric was read but not recognised; the platform keeps the prompt open for
                // another try.
                callback.onAuthenticationFailed();
            }
        });
    }
}
