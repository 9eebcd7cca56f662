/*
 * Turns a map of named Java inputs into a remote prediction request, and turns the returned values
 * back into Java objects. `create` converts each input with `toValue`, which wraps scalars and
 * arrays as tensors and serializes tensors, strings, lists, maps, images and streams to bytes.
 * `upload` then either inlines those bytes as a base64 data URL or, at 4 MiB and above, registers
 * a value through `/values` and PUTs the bytes to its upload URL. The resulting `Value` records
 * are posted to `/predictions/remote`. Each returned `Value` goes through `toObject`, which
 * fetches its bytes with `download` and rebuilds an object according to its type code. Both
 * directions share the `MunaClient`: its API requests, its Moshi instance for JSON and its OkHttp
 * client for raw transfers.
 */
package ai.muna.muna.beta.remote;

import ai.muna.muna.api.MunaClient;
import ai.muna.muna.c.Configuration;
import ai.muna.muna.types.BoolTensor;
import ai.muna.muna.types.Float32Tensor;
import ai.muna.muna.types.Float64Tensor;
import ai.muna.muna.types.Image;
import ai.muna.muna.types.Int16Tensor;
import ai.muna.muna.types.Int32Tensor;
import ai.muna.muna.types.Int64Tensor;
import ai.muna.muna.types.Int8Tensor;
import ai.muna.muna.types.Prediction;
import ai.muna.muna.types.Tensor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Types;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.nio.ShortBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

@SuppressWarnings("unused")
public final class RemotePredictionService {

    // Properties
    private final MunaClient client;


    // APIs

    /**
     * Create a remote prediction.
     * @param tag Predictor tag.
     * @param inputs Input values.
     * @return {@link Prediction} object.
     * @throws IOException if the prediction could not be created
     */
    @NonNull
    public Prediction create(@NonNull String tag,
                             @NonNull Map<String, Object> inputs) throws IOException {
        // Passing null leaves the choice of hardware out of the request; the three-argument
        // overload puts the null into the body as is.
        return create(tag, inputs,null);
    }

    /**
     * Create a remote prediction.
     * @param tag Predictor tag.
     * @param inputs Input values.
     * @param acceleration Prediction acceleration. See {@link RemoteAcceleration}.
     * @return {@link Prediction} object.
     * @throws IOException if the prediction could not be created
     */
    @NonNull
    public Prediction create(@NonNull String tag,
                             @NonNull Map<String, Object> inputs,
                             @Nullable String acceleration) throws IOException {
        // Create prediction
        final Map<String, Value> inputMap = inputs.entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey, e -> {
                    try {
                        // A null size limit makes `upload` fall back to its 4 MiB default, so
                        // every input of a `create` call is inlined or uploaded by the same rule.
                        return toValue(e.getValue(), e.getKey(), null);
                    } catch (IOException ex) {
                        // The stream lambda cannot throw a checked exception, so conversion
                        // failures leave `create` as a `RuntimeException` wrapping the
                        // `IOException`, not as the declared `IOException`.
                        throw new RuntimeException(ex);
                    }
                }));
        // The request body pairs each input name with its converted `Value` and adds the client id
        // from `Configuration`.
        final Map<String, Object> body = new HashMap<>();
        body.put("tag", tag);
        body.put("inputs", inputMap);
        body.put("acceleration", acceleration);
        body.put("clientId", Configuration.getClientId());
        // Sends the body as a POST and asks the client to decode the reply into the private
        // `RemotePrediction` model, whose results are still `Value` records holding URLs.
        final RemotePrediction prediction = client.request(
                "POST",
                "/predictions/remote",
                body,
                null,
                RemotePrediction.class
        );
        // Deserialize
        final Object[] results = prediction.results != null ? Arrays.stream(prediction.results)
                .map(value -> {
                    try {
                        // Each result is downloaded and decoded in order, so the output array
                        // keeps the server's result order, one element per `Value`.
                        return toObject(value);
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                })
                .toArray() : null;
        // `results` stays null when the response carries no results array; the other fields are
        // copied across unchanged.
        return new Prediction(
                prediction.id,
                prediction.tag,
                prediction.created,
                results,
                prediction.latency,
                prediction.error,
                prediction.logs
        );
    }


    // Dependency Injected Constructor
    RemotePredictionService(MunaClient client) {
        // The package-private constructor lets only classes in this package, such as
        // `PredictionService`, build the service around a shared client.
        this.client = client;
    }

    // Helpers
    @NonNull
    private Value toValue(@Nullable Object object,
                          @NonNull String name,
                          @Nullable Integer maxDataUrlSize) throws IOException {
        // Nothing
        if(object == null)
            return new Value(null, 0, null);
        // Value
        if(object instanceof Value ) {
            // A caller-built `Value` is sent as is, with no upload and no checks, so its `data`,
            // `type` and `shape` must already be in the server's form.
            return (Value)object;
        }
        // Scalar
        if(object instanceof Float) {
            // A boxed scalar becomes a rank-zero tensor, with one element and an empty shape. For
            // example, 3.5f becomes `Float32Tensor([3.5], [])`. `toObject` reverses this by
            // returning `data[0]` when the shape is empty.
            final Float32Tensor tensor = new Float32Tensor(new float[] { (Float)object }, new int[] {});
            // The recursive call lands in the `Tensor` branch below, so scalars and arrays share a
            // single upload path.
            return toValue(tensor, name, maxDataUrlSize);
        }
        if(object instanceof Double) {
            final Float64Tensor tensor = new Float64Tensor(new double[] { (Double)object }, new int[] {});
            return toValue(tensor, name, maxDataUrlSize);
        }
        if(object instanceof Byte) {
            final Int8Tensor tensor = new Int8Tensor(new byte[] { (Byte)object }, new int[] {});
            return toValue(tensor, name, maxDataUrlSize);
        }
        if(object instanceof Short) {
            final Int16Tensor tensor = new Int16Tensor(new short[] { (Short)object }, new int[] {});
            return toValue(tensor, name, maxDataUrlSize);
        }
        if (object instanceof Integer) {
            final Int32Tensor tensor = new Int32Tensor(new int[] { (Integer)object }, new int[] {});
            return toValue(tensor, name, maxDataUrlSize);
        }
        if(object instanceof Long) {
            final Int64Tensor tensor = new Int64Tensor(new long[] { (Long)object }, new int[] {});
            return toValue(tensor, name, maxDataUrlSize);
        }
        if(object instanceof Boolean) {
            final BoolTensor tensor = new BoolTensor(new boolean[] { (Boolean)object }, new int[] {});
            return toValue(tensor, name, maxDataUrlSize);
        }
        // Array
        if(object instanceof float[]) {
            // Primitive arrays are treated as one-dimensional: `new int[]{1, 2, 3}` becomes an
            // `Int32Tensor` of shape `[3]`, so any multi-dimensional layout must be supplied as a
            // `Tensor` instead.
            final float[] array = (float[])object;
            final Float32Tensor tensor = new Float32Tensor(array, new int[] { array.length });
            return toValue(tensor, name, maxDataUrlSize);
        }
        if (object instanceof double[]) {
            final double[] array = (double[])object;
            final Float64Tensor tensor = new Float64Tensor(array, new int[] { array.length });
            return toValue(tensor, name, maxDataUrlSize);
        }
        if (object instanceof byte[]) {
            // Should be assumed to be int8 tensor
            final byte[] array = (byte[])object;
            // Raw file bytes therefore need to be passed as an `InputStream`; a `byte[]` always
            // travels as int8 numbers with a shape.
            final Int8Tensor tensor = new Int8Tensor(array, new int[] { array.length });
            return toValue(tensor, name, maxDataUrlSize);
        }
        if (object instanceof short[]) {
            final short[] array = (short[])object;
            final Int16Tensor tensor = new Int16Tensor(array, new int[] { array.length });
            return toValue(tensor, name, maxDataUrlSize);
        }
        if (object instanceof int[]) {
            final int[] array = (int[])object;
            final Int32Tensor tensor = new Int32Tensor(array, new int[] { array.length });
            return toValue(tensor, name, maxDataUrlSize);
        }
        if (object instanceof long[]) {
            final long[] array = (long[])object;
            final Int64Tensor tensor = new Int64Tensor(array, new int[] { array.length });
            return toValue(tensor, name, maxDataUrlSize);
        }
        if (object instanceof boolean[]) {
            final boolean[] array = (boolean[])object;
            final BoolTensor tensor = new BoolTensor(array, new int[] { array.length });
            return toValue(tensor, name, maxDataUrlSize);
        }
        // Tensor
        if(object instanceof Tensor) {
            final Tensor tensor = (Tensor)object;
            // The tensor's own `type` and `shape` go into the `Value`, and the upload has no MIME
            // type, so an inlined tensor's data URL header carries none either.
            final String url = upload(tensor.toStream(), name, null, maxDataUrlSize);
            return new Value(url, tensor.type, tensor.shape);
        }
        // String
        if(object instanceof String) {
            final String string = (String)object;
            // Strings are sent as UTF-8 text, and code 13 is the same code `toObject` maps back to
            // a `String`.
            final byte[] data = string.getBytes(StandardCharsets.UTF_8);
            final InputStream stream = new ByteArrayInputStream(data);
            final String url = upload(stream, name, "text/plain", maxDataUrlSize);
            return new Value(url, 13, null);
        }
        // List
        if(object instanceof List<?>) {
            final Type listType = Types.newParameterizedType(List.class, Object.class);
            // Lists are written as JSON with the client's Moshi instance, so every element must be
            // something that instance can serialize. Code 14 is read back as a `List` by
            // `toObject`.
            final JsonAdapter<List<?>> adapter = client.moshi.adapter(listType);
            final String string = adapter.toJson((List<?>)object);
            final byte[] data = string.getBytes(StandardCharsets.UTF_8);
            final InputStream stream = new ByteArrayInputStream(data);
            final String url = upload(stream, name, "application/json", maxDataUrlSize);
            return new Value(url, 14, null);
        }
        // Dict
        if(object instanceof Map<?,?>) {
            final Type mapType = Types.newParameterizedType(Map.class, String.class, Object.class);
            final JsonAdapter<Map<String,?>> adapter = client.moshi.adapter(mapType);
            // The map is cast without checking its key type and serialized as a JSON object; code
            // 15 comes back as a `Map<String, ?>`.
            final String string = adapter.toJson((Map<String,?>)object);
            final byte[] data = string.getBytes(StandardCharsets.UTF_8);
            final InputStream stream = new ByteArrayInputStream(data);
            final String url = upload(stream, name, "application/json", maxDataUrlSize);
            return new Value(url, 15, null);
        }
        // Image
        if(object instanceof Image) {
            final Image image = (Image)object;
            final Bitmap bitmap;
            // Only one-channel (`ALPHA_8`) and four-channel (`ARGB_8888`) images are accepted. A
            // three-channel image fails here, before anything is uploaded.
            if (image.channels == 1)
                bitmap = Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ALPHA_8);
            else if (image.channels == 4)
                bitmap = Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888);
            else
                throw new IllegalArgumentException("Failed to serialize image because format is not `A8` or `RGBA8888`");
            // The pixel buffer is copied straight into the bitmap, so it must hold at least width
            // × height × channels bytes from its current position. For example, a 2×2 RGBA image
            // needs 16 bytes.
            bitmap.copyPixelsFromBuffer(image.data);
            final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // Images travel as PNG, which is lossless, so the quality value of 100 has no effect
            // on the pixels.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            final InputStream stream = new ByteArrayInputStream(outputStream.toByteArray());
            final String url = upload(stream, name, "image/png", maxDataUrlSize);
            // The shape records the image as height, width, channels, for example `[480, 640, 4]`
            // for a 640×480 RGBA image.
            final int[] shape  = new int[] { image.height, image.width, image.channels };
            return new Value(url, 16, shape);
        }

        // Stream
        if(object instanceof InputStream) {
            final InputStream stream = (InputStream)object;
            // `upload` reads the stream to its end but does not close it, so the caller still owns
            // it. Code 17 is returned by `toObject` as an `InputStream`.
            final String url = upload(stream, name, null, maxDataUrlSize);
            return new Value(url, 17, null);
        }
        // Unknown
        throw new IllegalArgumentException("Failed to serialize value '" + object + "' of type `" +
                object.getClass().getName() + "` because it is not supported");
    }

    /**
     * Reverses `toValue` for one returned `Value`. It dispatches on the `type` code, and every
     * code except 0 requires `data` to be present.
     */
    @Nullable
    private Object toObject(@NonNull Value value) throws IOException {
        // Nothing
        if(value.type == 0) {
            // Code 0 means no value, so nothing is downloaded and the result element is null.
            return null;
        }
        // The bytes are fetched before the type is checked, so even codes that are then rejected
        // (1 and 8 to 11) cost a download.
        final InputStream stream = download(Objects.requireNonNull(value.data));
        // Float16
        if(value.type == 1) {
            throw new UnsupportedOperationException("Failed to deserialize value because Java does " +
                    "not support half-precision floating point numbers");
        }
        // Float32
        if(value.type == 2) {
            // Read
            final byte[] byteData = readStream(stream);
            // Bytes are read in the device's native byte order. The element count is the byte
            // length divided by 4, so trailing bytes are dropped: 10 bytes yield 2 floats.
            final ByteBuffer srcBuffer = ByteBuffer.wrap(byteData).order(ByteOrder.nativeOrder());
            final FloatBuffer dstBuffer = FloatBuffer.allocate(byteData.length / 4);
            dstBuffer.put(srcBuffer.asFloatBuffer());
            final float[] data = dstBuffer.array();
            // Create tensor
            final int[] shape = Objects.requireNonNull(value.shape);
            // An empty shape means a scalar, returned as a boxed `Float` taken from the first
            // element. Any non-empty shape yields a tensor.
            return shape.length > 0
                    ? new Float32Tensor(data, shape)
                    : data[0];
        }
        // Float64
        if(value.type == 3) {
            // Read
            final byte[] byteData = readStream(stream);
            final ByteBuffer srcBuffer = ByteBuffer.wrap(byteData).order(ByteOrder.nativeOrder());
            // Doubles use 8 bytes each, so a 24-byte payload yields 3 values.
            final DoubleBuffer dstBuffer = DoubleBuffer.allocate(byteData.length / 8);
            dstBuffer.put(srcBuffer.asDoubleBuffer());
            final double[] data = dstBuffer.array();
            // Create tensor
            final int[] shape = Objects.requireNonNull(value.shape);
            return shape.length > 0
                    ? new Float64Tensor(data, shape)
                    : data[0];
        }
        // Int8
        if(value.type == 4) {
            // Read
            final byte[] data = readStream(stream);
            // Create tensor
            final int[] shape = Objects.requireNonNull(value.shape);
            // Int8 needs no conversion; the downloaded bytes are the tensor data directly.
            return shape.length > 0
                    ? new Int8Tensor(data, shape)
                    : data[0];
        }
        // Int16
        if(value.type == 5) {
            // Read
            final byte[] byteData = readStream(stream);
            final ByteBuffer srcBuffer = ByteBuffer.wrap(byteData).order(ByteOrder.nativeOrder());
            // Shorts use 2 bytes each, read in native order like the other numeric types.
            final ShortBuffer dstBuffer = ShortBuffer.allocate(byteData.length / 2);
            dstBuffer.put(srcBuffer.asShortBuffer());
            final short[] data = dstBuffer.array();
            // Create tensor
            final int[] shape = Objects.requireNonNull(value.shape);
            return shape.length > 0
                    ? new Int16Tensor(data, shape)
                    : data[0];
        }
        // Int32
        if(value.type == 6) {
            // Read
            final byte[] byteData = readStream(stream);
            final ByteBuffer srcBuffer = ByteBuffer.wrap(byteData).order(ByteOrder.nativeOrder());
            // Ints use 4 bytes each, so a 16-byte payload yields 4 values.
            final IntBuffer dstBuffer = IntBuffer.allocate(byteData.length / 4);
            dstBuffer.put(srcBuffer.asIntBuffer());
            final int[] data = dstBuffer.array();
            // Create tensor
            final int[] shape = Objects.requireNonNull(value.shape);
            return shape.length > 0
                    ? new Int32Tensor(data, shape)
                    : data[0];
        }
        // Int64
        if(value.type == 7) {
            // Read
            final byte[] byteData = readStream(stream);
            final ByteBuffer srcBuffer = ByteBuffer.wrap(byteData).order(ByteOrder.nativeOrder());
            // Longs use 8 bytes each, read in native order.
            final LongBuffer dstBuffer = LongBuffer.allocate(byteData.length / 8);
            dstBuffer.put(srcBuffer.asLongBuffer());
            final long[] data = dstBuffer.array();
            // Create tensor
            final int[] shape = Objects.requireNonNull(value.shape);
            return shape.length > 0
                    ? new Int64Tensor(data, shape)
                    : data[0];
        }
        // Boolean
        if(value.type == 12) {
            // Read and cast
            final byte[] byteData = readStream(stream);
            // Each payload byte becomes one boolean: 0 gives false and any other value gives true,
            // so the bytes 0, 1, 2 give false, true, true.
            final boolean[] data = new boolean[byteData.length];
            for(int idx = 0; idx < data.length; ++idx)
                data[idx] = byteData[idx] != 0;
            // Create tensor
            final int[] shape = Objects.requireNonNull(value.shape);
            return shape.length > 0
                    ? new BoolTensor(data, shape)
                    : data[0];
        }
        // Unsigned
        if(value.type == 8 ||
           value.type == 9 ||
           value.type == 10 ||
           value.type == 11
        ) {
            // Codes 8 through 11 are refused, as the message says, because Java has no unsigned
            // integer types to hold them.
            throw new UnsupportedOperationException("Failed to deserialize value because " +
                    "Java does not support unsigned integers");
        }
        // String
        if(value.type == 13) {
            final byte[] data = readStream(stream);
            // String values are decoded as UTF-8, matching how `toValue` encodes them.
            return new String(data, StandardCharsets.UTF_8);
        }
        // List
        if(value.type == 14) {
            final String listStr = new String(readStream(stream), StandardCharsets.UTF_8);
            final Type listType = Types.newParameterizedType(List.class, Object.class);
            final JsonAdapter<List<Object>> adapter = client.moshi.adapter(listType);
            // Moshi reads untyped JSON numbers as `Double`, so a list sent as `[1, 2]` of
            // `Integer` comes back as `[1.0, 2.0]`. A JSON `null` payload returns null.
            return adapter.fromJson(listStr);
        }
        // Dict
        if(value.type == 15) {
            final String dictStr = new String(readStream(stream), StandardCharsets.UTF_8);
            final Type dictType = Types.newParameterizedType(Map.class, String.class, Object.class);
            final JsonAdapter<Map<String,?>> adapter = client.moshi.adapter(dictType);
            // Maps are decoded the same way as lists, so numeric map values also come back as
            // `Double`.
            return adapter.fromJson(dictStr);
        }
        // Image
        if(value.type == 16) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // The PNG is decoded into a 32-bit RGBA bitmap, whatever the channel count it was
            // encoded with.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            final Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
            // `decodeStream` returns null for bytes it cannot decode as an image, and that null is
            // turned into an `IllegalArgumentException` here.
            if(bitmap == null)
                throw new IllegalArgumentException("Failed to deserialize image value");
            return Image.fromBitmap(bitmap);
        }
        // File
        if(value.type == 17) {
            // The stream returned here is an in-memory `ByteArrayInputStream`, because `download`
            // has already read the whole body.
            return stream;
        }
        // invalid
        throw new IllegalArgumentException("Failed to deserialize value with type `" + value.type +
                "` because it is not supported");
    }

    /**
     * Returns the string that becomes `Value.data`: an inline data URL for small payloads, or a
     * server download URL for large ones.
     */
    private String upload(@NonNull InputStream stream,
                          @NonNull String name,
                          @Nullable String mime,
                          @Nullable Integer maxDataUrlSize) throws IOException {
        // Use max-inline-size of 4MB
        maxDataUrlSize = maxDataUrlSize != null ? maxDataUrlSize : 4 << 20;
        // Read data
        final byte[] data = readStream(stream);
        // Check if we can serialize as data URL
        if (data.length < maxDataUrlSize) {
            // 4 << 20 is 4,194,304 bytes. The comparison is strict, so a payload of exactly that
            // size is uploaded rather than inlined. The URL-safe, unwrapped base64 matches the
            // `URL_SAFE` decode in `download`.
            final String dataStr = Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP);
            return String.format("data:%s;base64,%s", mime, dataStr);
        }
        // Create value map
        final Map<String, Object> body = new HashMap<>();
        // The input name is the only field sent when creating the server-side value.
        body.put("name", name);
        // The reply supplies two URLs: one to PUT the bytes to, and one that is sent back as the
        // value's data.
        final CreateValueResponse value = client.request(
                "POST",
                "/values",
                body,
                null,
                CreateValueResponse.class
        );
        // Upload
        mime = mime != null ? mime : "application/octet-stream";
        // The octet-stream default applies only to this uploaded path. It is applied after the
        // data-URL branch has already returned.
        final RequestBody requestBody = RequestBody.create(data, MediaType.parse(mime));
        final Request request = new Request.Builder().url(value.uploadUrl).put(requestBody).build();
        // Try-with-resources closes the response, and a non-2xx status becomes an `IOException`
        // carrying the server's error body when there is one.
        try(final Response response = client.http.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                final ResponseBody responseBody = response.body();
                final String error = responseBody != null ? responseBody.string() : "unknown error";
                throw new IOException("Failed to upload prediction input value with error: " + error);
            }
        }
        // Return
        return value.downloadUrl;
    }

    /**
     * Resolves `Value.data` to its bytes: data URLs are decoded locally, and any other string is
     * fetched with a plain GET.
     */
    private InputStream download(String url) throws IOException {
        // Check if the string is a data URL
        if (url.startsWith("data:")) {
            // Everything after the first comma is taken as the payload and the header is ignored.
            // For example, `"data:text/plain;base64,QUJD"` yields `"QUJD"`.
            final int dataIdx = url.indexOf(",") + 1;
            final String b64Data = url.substring(dataIdx);
            final byte[] data = Base64.decode(b64Data, Base64.URL_SAFE);
            return new ByteArrayInputStream(data);
        }
        // Download
        final Request request = new Request.Builder().url(url).build();
        // The body is read into memory before the response is closed, because closing the response
        // ends access to its stream.
        try(final Response response = client.http.newCall(request).execute()) {
            if (!response.isSuccessful())
                throw new IOException("Failed to download resource: " + response);
            final ResponseBody body = response.body();
            if (body == null)
                throw new IOException("Failed to download resource: " + response);
            // Reading the full body here means callers get a stream that needs no network
            // connection and no closing.
            return new ByteArrayInputStream(body.bytes());
        }
    }


    /**
     * Reads the stream to its end in 4096-byte chunks and returns all the bytes. It does not close
     * the stream.
     */
    private static byte[] readStream(InputStream stream) throws IOException {
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        final byte[] data = new byte[4096];
        int nRead;
        // `read` returns -1 only at the end of the stream, so partial reads are appended until
        // then.
        while ((nRead = stream.read(data, 0, data.length)) != -1)
            buffer.write(data, 0, nRead);
        buffer.flush();
        return buffer.toByteArray();
    }


    // Models
    private static class RemotePrediction {
        /**
         * These fields are filled from the JSON reply of `/predictions/remote` through the
         * client's decoding.
         */
        public String id;
        public String tag;
        public Date created;
        /**
         * Each result arrives as an encoded `Value` and is only turned into a Java object by
         * `toObject`.
         */
        public Value[] results;
        public Float latency;
        public String error;
        public String logs;
    }

    private static class CreateValueResponse {
        /**
         * Returned by `/values`: the bytes are PUT to `uploadUrl`, and `downloadUrl` becomes the
         * input's data string.
         */
        public String uploadUrl;
        public String downloadUrl;
    }
}
