package ai.muna.muna.c;

import android.os.Build;

import androidx.annotation.NonNull;

/**
 * Configuration of the platform that predictions run on.
 */
public final class Configuration {

    // Initializers
    private Configuration() {}

    // APIs
    /**
     * Get the identifier of the platform that this client runs on.
     * @return Client identifier, such as `android-arm64-v8a`.
     */
    @NonNull
    public static String getClientId() {
        // The first supported ABI is the device's preferred one, giving for example
        // "android-arm64-v8a".
        return "android-" + Build.SUPPORTED_ABIS[0];
    }
}
