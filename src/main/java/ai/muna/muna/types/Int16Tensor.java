package ai.muna.muna.types;

import androidx.annotation.NonNull;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Tensor of int16 elements.
 */
public final class Int16Tensor extends Tensor {

    // Properties
    /**
     * Tensor data.
     */
    @NonNull
    public final short[] data;

    // Initializers
    /**
     * Create a tensor.
     * @param data Tensor data.
     * @param shape Tensor shape.
     */
    public Int16Tensor(@NonNull short[] data, @NonNull int[] shape) {
        // 5 is the index of "int16" in the DtypeEnum names.
        super(5, shape);
        this.data = data;
    }

    // APIs
    @NonNull
    @Override
    public InputStream toStream() {
        // 2 bytes per element, so 3 shorts take 6 bytes. The short view writes through to the
        // backing array that array() returns.
        final ByteBuffer buffer = allocate(2 * data.length);
        buffer.asShortBuffer().put(data);
        return new ByteArrayInputStream(buffer.array());
    }
}
