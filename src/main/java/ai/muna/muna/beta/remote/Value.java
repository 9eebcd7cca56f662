/*
 * One encoded input or output: a data string (a data URL or a download URL), an integer type code,
 * and an optional shape, which is empty for scalars and null for strings, lists, maps and streams.
 */
package ai.muna.muna.beta.remote;

import ai.muna.muna.api.qualifiers.DtypeEnum;

import androidx.annotation.Nullable;

public final class Value {

    // Properties
    /**
     * data
     */
    @Nullable
    public String data;

    /**
     * Dtype
     */
    @DtypeEnum
    public int type;

    /**
     * Shape
     */
    @Nullable
    public int[] shape;


    // Initializers
    public Value() {}

    public Value(@Nullable String data, int type, @Nullable int[] shape) {
        this.data = data;
        this.type = type;
        this.shape = shape;
    }
}
