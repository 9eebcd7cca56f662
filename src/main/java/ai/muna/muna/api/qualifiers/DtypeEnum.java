package ai.muna.muna.api.qualifiers;

import androidx.annotation.NonNull;

import com.squareup.moshi.FromJson;
import com.squareup.moshi.JsonQualifier;
import com.squareup.moshi.ToJson;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.List;

/**
 * Marks an int holding a value's dtype, which JSON writes as the dtype's name.
 */
@JsonQualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface DtypeEnum {

    /**
     * Moshi adapter between dtype names and their codes.
     */
    final class Adapter {

        // Properties
        private static final List<String> NAMES = Arrays.asList(
                "null", "float16", "float32", "float64", "int8", "int16", "int32", "int64",
                "uint8", "uint16", "uint32", "uint64", "bool", "string", "list", "dict", "image", "binary"
        );

        // APIs
        /**
         * Write a dtype code as its name.
         * @param type Dtype code.
         * @return Dtype name.
         */
        @ToJson
        @NonNull
        public String toJson(@DtypeEnum int type) {
            // A code is its index in NAMES, so the order is the wire format: 2 is "float32" and 12
            // is "bool". This must match the codes that the Tensor subclasses pass. An
            // out-of-range code throws IndexOutOfBoundsException.
            return NAMES.get(type);
        }

        /**
         * Read a dtype name as its code.
         * @param name Dtype name.
         * @return Dtype code, or -1 for an unknown name.
         */
        @FromJson
        @DtypeEnum
        public int fromJson(@NonNull String name) {
            // An unknown name gives -1 rather than throwing.
            return NAMES.indexOf(name);
        }
    }
}
