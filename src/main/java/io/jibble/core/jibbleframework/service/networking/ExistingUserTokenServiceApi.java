package io.jibble.core.jibbleframework.service.networking;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Sends an invite token to the API; the reply body is plain text.
 */
public interface ExistingUserTokenServiceApi {

    /**
     * The token is sent as a form field, not JSON, and the String reply needs the scalars
     * converter.
     */
    @FormUrlEncoded
    @POST("existingUserToken")
    Call<String> postToken(@Field("token") String token);
}
