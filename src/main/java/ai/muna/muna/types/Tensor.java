package ai.muna.muna.types;

import ai.muna.muna.api.qualifiers.DtypeEnum;

import androidx.annotation.NonNull;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Tensor.
 */
public abstract class Tensor {

    // Properties
    /**
     * Tensor data type.
     */
    @DtypeEnum
    public final int type;

    /**
     * Tensor shape.
     */
    @NonNull
    public final int[] shape;

    // Initializers
    Tensor(@DtypeEnum int type, @NonNull int[] shape) {
        // type is a DtypeEnum code, that is, an index into its names. shape is kept by reference;
        // for example {2, 3} describes 6 elements.
        this.type = type;
        this.shape = shape;
    }

    // APIs
    /**
     * Get the tensor elements as bytes in native byte order.
     * @return Stream of the tensor elements.
     */
    @NonNull
    public abstract InputStream toStream();

    // Helpers
    @NonNull
    static ByteBuffer allocate(int size) {
        // ByteBuffer defaults to big-endian. Without native order, multi-byte elements would come
        // out byte-swapped on little-endian devices.
        return ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
    }
}
