package ai.muna.muna.types;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;

/**
 * Prediction.
 */
public final class Prediction {

    // Properties
    /**
     * Prediction ID.
     */
    @NonNull
    public final String id;

    /**
     * Predictor tag.
     */
    @NonNull
    public final String tag;

    /**
     * Date created.
     */
    @NonNull
    public final Date created;

    /**
     * Prediction results.
     */
    @Nullable
    public final Object[] results;

    /**
     * Prediction latency in milliseconds.
     */
    @Nullable
    public final Float latency;

    /**
     * Prediction error, if any.
     */
    @Nullable
    public final String error;

    /**
     * Prediction logs.
     */
    @Nullable
    public final String logs;

    // Initializers
    /**
     * Create a prediction.
     * @param id Prediction ID.
     * @param tag Predictor tag.
     * @param created Date created.
     * @param results Prediction results.
     * @param latency Prediction latency in milliseconds.
     * @param error Prediction error.
     * @param logs Prediction logs.
     */
    public Prediction(@NonNull String id,
                      @NonNull String tag,
                      @NonNull Date created,
                      @Nullable Object[] results,
                      @Nullable Float latency,
                      @Nullable String error,
                      @Nullable String logs) {
        // Values are stored as given. The results array is kept by reference, so later changes to
        // it show through.
        this.id = id;
        this.tag = tag;
        this.created = created;
        this.results = results;
        // Latency is boxed so that a missing latency is null rather than 0.
        this.latency = latency;
        this.error = error;
        this.logs = logs;
    }
}
