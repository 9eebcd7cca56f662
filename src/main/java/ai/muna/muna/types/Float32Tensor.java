package ai.muna.muna.types;

import androidx.annotation.NonNull;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Tensor of float32 elements.
 */
public final class Float32Tensor extends Tensor {

    // Properties
    /**
     * Tensor data.
     */
    @NonNull
    public final float[] data;

    // Initializers
    /**
     * Create a tensor.
     * @param data Tensor data.
     * @param shape Tensor shape.
     */
    public Float32Tensor(@NonNull float[] data, @NonNull int[] shape) {
        // 2 is the index of "float32" in the DtypeEnum names.
        super(2, shape);
        this.data = data;
    }

    // APIs
    @NonNull
    @Override
    public InputStream toStream() {
        // 4 bytes per element, so 3 floats take 12 bytes. The float view writes through to the
        // backing array that array() returns.
        final ByteBuffer buffer = allocate(4 * data.length);
        buffer.asFloatBuffer().put(data);
        return new ByteArrayInputStream(buffer.array());
    }
}
