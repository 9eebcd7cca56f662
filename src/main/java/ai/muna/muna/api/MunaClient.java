package ai.muna.muna.api;

import ai.muna.muna.api.qualifiers.DtypeEnum;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter;

import java.io.IOException;
import java.util.Date;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Client for the Muna API.
 */
public final class MunaClient {

    // Properties
    /**
     * JSON serializer for API bodies and values.
     */
    @NonNull
    public final Moshi moshi;

    /**
     * HTTP client.
     */
    @NonNull
    public final OkHttpClient http;

    private final String accessKey;
    private final String url;
    private static final String URL = "https://api.muna.ai/v1";
    private static final MediaType JSON = MediaType.get("application/json");

    // Initializers
    /**
     * Create a Muna API client.
     * @param accessKey Muna access key.
     * @param url Muna API URL. Defaults to the Muna API.
     */
    public MunaClient(@Nullable String accessKey, @Nullable String url) {
        this.accessKey = accessKey;
        // A null url falls back to the public API URL; paths are appended to it as plain text, so
        // neither side should add a second slash.
        this.url = url != null ? url : URL;
        // Dates go over the wire as RFC 3339 strings, and nullSafe lets a JSON null date read as
        // null instead of throwing. The DtypeEnum adapter writes ints marked @DtypeEnum as dtype
        // names.
        this.moshi = new Moshi.Builder()
                .add(Date.class, new Rfc3339DateJsonAdapter().nullSafe())
                .add(new DtypeEnum.Adapter())
                .build();
        this.http = new OkHttpClient();
    }

    // APIs
    /**
     * Make a request to the Muna API.
     * @param method HTTP method.
     * @param path Path relative to the API URL.
     * @param body Request body, sent as JSON.
     * @param headers Additional request headers.
     * @param type Response type.
     * @return Response body read as the given type.
     * @throws IOException if the request fails or the API answers with an error.
     */
    @Nullable
    public <T> T request(@NonNull String method,
                         @NonNull String path,
                         @Nullable Map<String, Object> body,
                         @Nullable Map<String, String> headers,
                         @NonNull Class<T> type) throws IOException {
        // A null body sends no body at all. OkHttp's method() throws if POST or PUT has no body,
        // or if GET has one.
        final RequestBody requestBody = body != null
                ? RequestBody.create(moshi.adapter(Map.class).toJson(body), JSON)
                : null;
        final Request.Builder builder = new Request.Builder().url(url + path).method(method, requestBody);
        if (accessKey != null)
            builder.header("Authorization", "Bearer " + accessKey);
        // These go after Authorization, and header() replaces earlier values, so a caller can
        // override the access key.
        if (headers != null)
            headers.forEach(builder::header);
        // Closing the response releases its connection. The whole body is read as text so that an
        // error body can be turned into a message.
        try (final Response response = http.newCall(builder.build()).execute()) {
            final String text = response.body().string();
            if (!response.isSuccessful())
                throw new IOException(errorMessage(text));
            // Gives null when the body is JSON null.
            return moshi.adapter(type).fromJson(text);
        }
    }

    // Helpers
    @NonNull
    private String errorMessage(@NonNull String text) {
        // Uses the first error's message from an {"errors":[{"message":...}]} body. Malformed JSON
        // or another shape fails here, and the raw text is returned instead.
        try {
            final ErrorResponse response = moshi.adapter(ErrorResponse.class).fromJson(text);
            if (response != null && response.errors != null && response.errors.length > 0)
                return response.errors[0].message;
        } catch (IOException | JsonDataException ex) {
            // Not an API error body
        }
        return text;
    }

    // Models
    private static final class ErrorResponse {
        public Error[] errors;
    }

    private static final class Error {
        public String message;
    }
}
