/*
 * Robolectric tests that send values through predictions.remote.create to the "@muna/echo" tag on
 * a local HTTP server and check that each value comes back with the same Java type and contents.
 * Before each test, setUp starts a new MunaApiStandIn on a free port and builds the
 * PredictionService on a MunaClient aimed at that port, and tearDown stops the server afterwards.
 * The echo helper wraps a single value as the input "input" and returns the first result. The
 * tests also read api.values, the map where the server keeps the bodies uploaded to its slots.
 */
package ai.muna.muna.beta.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import ai.muna.muna.api.MunaClient;
import ai.muna.muna.stubs.MunaApiStandIn;
import ai.muna.muna.types.BoolTensor;
import ai.muna.muna.types.Float32Tensor;
import ai.muna.muna.types.Float64Tensor;
import ai.muna.muna.types.Image;
import ai.muna.muna.types.Int16Tensor;
import ai.muna.muna.types.Int32Tensor;
import ai.muna.muna.types.Int64Tensor;
import ai.muna.muna.types.Int8Tensor;
import ai.muna.muna.types.Prediction;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public final class RemotePredictionServiceTest {

    private MunaApiStandIn api;
    private PredictionService predictions;

    @Before
    public void setUp() throws IOException {
        api = new MunaApiStandIn();
        // MunaClient uses a non-null url in place of its default base URL, and the fixed access
        // key makes every request carry a Bearer Authorization header.
        predictions = new PredictionService(new MunaClient("test-access-key", api.url()));
    }

    @After
    public void tearDown() {
        // Stopping with a zero delay ends the server at once, so the next test starts on a fresh
        // server with an empty values map.
        api.close();
    }

    @Test
    public void createReturnsPredictionWithResults() throws IOException {
        final Map<String, Object> inputs = new HashMap<>();
        inputs.put("prompt", "a cat in a hat");
        inputs.put("temperature", 0.7f);
        final Prediction prediction = predictions.remote.create("@muna/echo", inputs);
        assertEquals("@muna/echo", prediction.tag);
        assertNotNull(prediction.id);
        assertNotNull(prediction.created);
        // The results are compared as sets because HashMap iteration order isn't fixed. Set
        // equality uses equals, so 0.7f has to come back as a Float; a Double 0.7 would not match.
        assertEquals(new HashSet<>(inputs.values()), new HashSet<>(Arrays.asList(prediction.results)));
    }

    @Test
    public void numbersAndBooleansComeBackAsTheirTypes() throws IOException {
        // assertEquals on boxed values also checks the class, so 1.5f has to come back as a Float,
        // not a Double, and (byte)-3 as a Byte.
        for (Object scalar : new Object[] { 1.5f, 2.25, (byte)-3, (short)-400, 70000, 1L << 40, true })
            assertEquals(scalar, echo(scalar));
        // Each primitive array comes back as the tensor class for its element type, so a float[]
        // becomes a Float32Tensor. A delta of 0f means the values must match exactly.
        assertArrayEquals(new float[] { 1f, -2f }, ((Float32Tensor)echo(new float[] { 1f, -2f })).data, 0f);
        // 1e300 is above the float32 maximum, so it would become infinity if it were ever narrowed
        // to float32 on the way.
        assertArrayEquals(new double[] { 1e300 }, ((Float64Tensor)echo(new double[] { 1e300 })).data, 0);
        assertArrayEquals(new byte[] { -1, 2 }, ((Int8Tensor)echo(new byte[] { -1, 2 })).data);
        assertArrayEquals(new short[] { -1, 300 }, ((Int16Tensor)echo(new short[] { -1, 300 })).data);
        assertArrayEquals(new int[] { -1, 1 << 20 }, ((Int32Tensor)echo(new int[] { -1, 1 << 20 })).data);
        assertArrayEquals(new long[] { -1, 1L << 50 }, ((Int64Tensor)echo(new long[] { -1, 1L << 50 })).data);
        assertArrayEquals(new boolean[] { true, false }, ((BoolTensor)echo(new boolean[] { true, false })).data);
        // Six elements in shape {2, 3} (2 × 3 = 6) check that the shape comes back with the data
        // and isn't flattened.
        final Float32Tensor matrix = (Float32Tensor)echo(new Float32Tensor(new float[] { 1, 2, 3, 4, 5, 6 }, new int[] { 2, 3 }));
        assertArrayEquals(new int[] { 2, 3 }, matrix.shape);
        assertArrayEquals(new float[] { 1, 2, 3, 4, 5, 6 }, matrix.data, 0f);
    }

    @Test
    public void stringsListsAndDictsComeBackEqual() throws IOException {
        final List<Object> list = Arrays.asList("a", 1.5, true);
        final Map<String, Object> dict = new HashMap<>();
        dict.put("name", "muna");
        dict.put("items", list);
        // The accented characters check that non-ASCII text keeps its encoding on the round trip.
        assertEquals("héllo, wörld", echo("héllo, wörld"));
        assertEquals(list, echo(list));
        assertEquals(dict, echo(dict));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageComesBackWithItsPixels() throws IOException {
        final Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, Color.RED);
        bitmap.setPixel(1, 0, Color.GREEN);
        bitmap.setPixel(2, 1, Color.argb(255, 10, 20, 30));
        final Image image = Image.fromBitmap(bitmap);
        final Image result = (Image)echo(image);
        assertEquals(3, result.width);
        assertEquals(2, result.height);
        // Image.fromBitmap gives 4 channels for ARGB_8888, so each array holds 3 × 2 × 4 = 24
        // bytes.
        assertEquals(4, result.channels);
        assertArrayEquals(image.data.array(), result.data.array());
    }

    @Test
    public void streamsAndNullComeBack() throws IOException {
        final byte[] data = { 0, 1, 2, (byte)255 };
        // The byte 255 checks that bytes with the top bit set survive when the value goes through
        // as a stream.
        assertArrayEquals(data, ((InputStream)echo(new ByteArrayInputStream(data))).readAllBytes());
        assertNull(echo(null));
    }

    @Test
    public void largeInputIsUploadedAndDownloaded() throws IOException {
        // 4 << 20 is 4,194,304 bytes. Only the first 100 are set to 7, and the rest stay 0.
        final byte[] data = new byte[4 << 20];
        Arrays.fill(data, 0, 100, (byte)7);
        assertArrayEquals(data, ((Int8Tensor)echo(data)).data);
        // The server stores each PUT body to a slot in api.values, so a size of exactly one shows
        // this array was uploaded once through a slot.
        assertEquals(1, api.values.size());
    }

    @Test
    public void accelerationIsCheckedByTheApi() throws IOException {
        final Map<String, Object> inputs = Map.of("prompt", "hi");
        assertEquals("hi", predictions.remote.create("@muna/echo", inputs, RemoteAcceleration.CPU).results[0]);
        // MunaClient.errorMessage returns the first message from the 400 error body, and the
        // server writes the unknown acceleration name into that message.
        final IOException error = assertThrows(IOException.class,
                () -> predictions.remote.create("@muna/echo", inputs, "remote_tpu"));
        assertTrue(error.getMessage(), error.getMessage().contains("remote_tpu"));
    }

    @Test
    public void unsupportedValuesAreRefused() {
        final IllegalArgumentException input = assertThrows(IllegalArgumentException.class, () -> echo(new Date()));
        assertTrue(input.getMessage(), input.getMessage().contains("java.util.Date"));
        // 12 bytes is 2 × 2 × 3, a 3-channel image, which the test expects to be refused.
        assertThrows(IllegalArgumentException.class, () -> echo(new Image(ByteBuffer.allocate(12), 2, 2, 3)));
        final Value half = new Value("data:null;base64,ADw=", 1, new int[] {});
        // This Value must end in UnsupportedOperationException, not the IllegalArgumentException
        // expected above.
        assertThrows(UnsupportedOperationException.class, () -> echo(half));
    }

    /**
     * A new map is built on every call, so each echo sends exactly one input and returns
     * results[0].
     */
    private Object echo(Object input) throws IOException {
        final Map<String, Object> inputs = new HashMap<>();
        inputs.put("input", input);
        return predictions.remote.create("@muna/echo", inputs).results[0];
    }
}
