package ai.muna.muna.types;

import androidx.annotation.NonNull;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Tensor of bool elements, one byte each.
 */
public final class BoolTensor extends Tensor {

    // Properties
    /**
     * Tensor data.
     */
    @NonNull
    public final boolean[] data;

    // Initializers
    /**
     * Create a tensor.
     * @param data Tensor data.
     * @param shape Tensor shape.
     */
    public BoolTensor(@NonNull boolean[] data, @NonNull int[] shape) {
        // 12 is the index of "bool" in the DtypeEnum names.
        super(12, shape);
        this.data = data;
    }

    // APIs
    @NonNull
    @Override
    public InputStream toStream() {
        // One byte per element, 1 for true and 0 for false, so {true, false} becomes {1, 0}.
        final byte[] bytes = new byte[data.length];
        for (int idx = 0; idx < data.length; ++idx)
            bytes[idx] = (byte)(data[idx] ? 1 : 0);
        return new ByteArrayInputStream(bytes);
    }
}
