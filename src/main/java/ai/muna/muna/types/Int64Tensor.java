package ai.muna.muna.types;

import androidx.annotation.NonNull;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Tensor of int64 elements.
 */
public final class Int64Tensor extends Tensor {

    // Properties
    /**
     * Tensor data.
     */
    @NonNull
    public final long[] data;

    // Initializers
    /**
     * Create a tensor.
     * @param data Tensor data.
     * @param shape Tensor shape.
     */
    public Int64Tensor(@NonNull long[] data, @NonNull int[] shape) {
        // 7 is the index of "int64" in the DtypeEnum names.
        super(7, shape);
        this.data = data;
    }

    // APIs
    @NonNull
    @Override
    public InputStream toStream() {
        // 8 bytes per element, so 2 longs take 16 bytes. The long view writes through to the
        // backing array that array() returns.
        final ByteBuffer buffer = allocate(8 * data.length);
        buffer.asLongBuffer().put(data);
        return new ByteArrayInputStream(buffer.array());
    }
}
