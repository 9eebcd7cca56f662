package ai.muna.muna.types;

import androidx.annotation.NonNull;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Tensor of int8 elements.
 */
public final class Int8Tensor extends Tensor {

    // Properties
    /**
     * Tensor data.
     */
    @NonNull
    public final byte[] data;

    // Initializers
    /**
     * Create a tensor.
     * @param data Tensor data.
     * @param shape Tensor shape.
     */
    public Int8Tensor(@NonNull byte[] data, @NonNull int[] shape) {
        // 4 is the index of "int8" in the DtypeEnum names.
        super(4, shape);
        this.data = data;
    }

    // APIs
    @NonNull
    @Override
    public InputStream toStream() {
        // ByteArrayInputStream reads the array itself, so writes to data before the stream is read
        // show up in it.
        return new ByteArrayInputStream(data);
    }
}
