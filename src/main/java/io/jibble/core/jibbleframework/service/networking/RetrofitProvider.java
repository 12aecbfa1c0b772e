package io.jibble.core.jibbleframework.service.networking;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds Retrofit instances for a base url. Plain-text bodies are read as String, everything else
 * as JSON.
 */
public class RetrofitProvider {

    public Retrofit provideRetrofit(String baseUrl) {
        // Converters are tried in the order added, and Gson would also claim String, so scalars
        // must stay first.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
