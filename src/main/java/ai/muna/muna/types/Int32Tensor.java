package ai.muna.muna.types;

import androidx.annotation.NonNull;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Tensor of int32 elements.
 */
public final class Int32Tensor extends Tensor {

    // Properties
    /**
     * Tensor data.
     */
    @NonNull
    public final int[] data;

    // Initializers
    /**
     * Create a tensor.
     * @param data Tensor data.
     * @param shape Tensor shape.
     */
    public Int32Tensor(@NonNull int[] data, @NonNull int[] shape) {
        // 6 is the index of "int32" in the DtypeEnum names.
        super(6, shape);
        this.data = data;
    }

    // APIs
    @NonNull
    @Override
    public InputStream toStream() {
        // 4 bytes per element, so 3 ints take 12 bytes. The int view writes through to the backing
        // array that array() returns.
        final ByteBuffer buffer = allocate(4 * data.length);
        buffer.asIntBuffer().put(data);
        return new ByteArrayInputStream(buffer.array());
    }
}
