package ai.muna.muna.types;

import androidx.annotation.NonNull;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Tensor of float64 elements.
 */
public final class Float64Tensor extends Tensor {

    // Properties
    /**
     * Tensor data.
     */
    @NonNull
    public final double[] data;

    // Initializers
    /**
     * Create a tensor.
     * @param data Tensor data.
     * @param shape Tensor shape.
     */
    public Float64Tensor(@NonNull double[] data, @NonNull int[] shape) {
        // 3 is the index of "float64" in the DtypeEnum names.
        super(3, shape);
        this.data = data;
    }

    // APIs
    @NonNull
    @Override
    public InputStream toStream() {
        // 8 bytes per element, so 2 doubles take 16 bytes. The double view writes through to the
        // backing array that array() returns.
        final ByteBuffer buffer = allocate(8 * data.length);
        buffer.asDoubleBuffer().put(data);
        return new ByteArrayInputStream(buffer.array());
    }
}
