/*
 * Builds Retrofit converters for the update service. Any request value is turned into a UTF-8 JSON
 * body by one shared Gson instance. Each response body is read whole as text, passed through
 * UpCipherUtilWithPHP.decrypt when the factory was created with isAes, and then parsed by Gson
 * into the declared return type.
 */
package apache.rio.kluas_update.retrofit;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * The update server's Gson converter: requests go as JSON; answers are JSON, or with isAes the
 * UpCipherUtilWithPHP envelope around it.
 */
public class UpMGsonConverterFactory extends Converter.Factory {

    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json;charset=UTF-8");
    private final Gson gson = new Gson();
    private final boolean isAes;

    public static UpMGsonConverterFactory create(boolean isAes) {
        return new UpMGsonConverterFactory(isAes);
    }

    private UpMGsonConverterFactory(boolean isAes) {
        this.isAes = isAes;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // The type and annotations are not looked at, so every body parameter that reaches this
        // factory becomes JSON, whatever its declared type.
        return value -> RequestBody.create(gson.toJson(value), MEDIA_TYPE);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return value -> {
            try {
                String response = value.string();
                if (isAes) {
                    // A new cipher object is made for each response, and the decrypted result
                    // becomes the text that Gson parses.
                    response = new String(new UpCipherUtilWithPHP().decrypt(response));
                }
                return gson.fromJson(response, type);
            } finally {
                // Closing in finally releases the body even when reading, decrypting or parsing
                // throws; the exception still goes on to Retrofit.
                value.close();
            }
        };
    }
}
