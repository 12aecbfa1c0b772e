package io.jibble.core.jibbleframework.service;

import com.parse.ParseException;

import io.jibble.core.jibbleframework.service.networking.RetrofitProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

/**
 * Creating a team member from the kiosk and giving them a face-recognition reference photo. All
 * methods block, so callers run them off the main thread.
 *
 * The photo goes up as a presigned POST: getUploadPost asks for the upload url and form fields,
 * uploadMultipartImage posts the fields and the file there, and the upload's Location header is the
 * address then saved with saveFaceRecognitionReferenceImage.
 */
public class OnboardNewMemberService {

    private static final String CREATE_TEAM_MEMBER_METHOD = "createTeamMember";
    private static final String SAVE_FACE_RECOGNITION_REFERENCE_IMAGE_METHOD = "saveFaceRecognitionReferenceImage";
    private static final String GET_UPLOAD_POST_METHOD = "getUploadPost";
    private static final String UPLOAD_URL = "url";
    private static final String UPLOAD_FIELDS = "fields";
    private static final String UPLOAD_FILE_FIELD = "file";
    private static final String FACE_RECOGNITION = "faceRecognition";
    private static final String REFERENCE_IMAGE_URL = "referenceImageUrl";

    interface UploadApi {
        @Multipart
        @POST
        Call<Unit> upload(@Url String url, @Part List<MultipartBody.Part> parts);
    }

    private ParseCloudCallWrapper parseCloudCallWrapper = new ParseCloudCallWrapper();
    private RetrofitProvider retrofitProvider = new RetrofitProvider();

    /**
     * Adds a member to the team. The reply is a list whose first entry is a map with "result"
     * ("created", "exists" or "invited"), "teamMemberId" and "email", or with "error".
     */
    public List<?> createNewMember(String teamId, String firstName, String lastName, String email, String mobilePhone) throws ParseException {
        // Keys must match the names the cloud function reads.
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("teamId", teamId);
        parameters.put("firstName", firstName);
        parameters.put("lastName", lastName);
        parameters.put("email", email);
        parameters.put("mobilePhone", mobilePhone);

        // callFunction's result type is inferred from each caller, so a reply of another shape
        // fails with ClassCastException here.
        return parseCloudCallWrapper.callFunction(CREATE_TEAM_MEMBER_METHOD, parameters);
    }

    /**
     * Sets the member's reference photo; an empty url removes it. The reply holds "success".
     */
    public HashMap<?, ?> saveFaceRecognitionReferenceImage(String imageUrl, String teamMemberId) throws ParseException {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("imageUrl", imageUrl);
        parameters.put("teamMemberId", teamMemberId);

        return parseCloudCallWrapper.callFunction(SAVE_FACE_RECOGNITION_REFERENCE_IMAGE_METHOD, parameters);
    }

    /**
     * Asks for a presigned POST for the file name; the reply holds "url" and "fields".
     */
    public Object getUploadPost(String fileName) throws ParseException {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("fileName", fileName);

        return parseCloudCallWrapper.callFunction(GET_UPLOAD_POST_METHOD, parameters);
    }

    /**
     * Flattens the getUploadPost reply into "url" followed by the form fields in their order. Empty
     * when the reply has no url or no fields.
     */
    public Map<String, String> parseGetUploadPostResult(Object result) {
        // Insertion order is kept: "url" first, then the fields as the reply lists them, which is
        // the order uploadMultipartImage posts them in.
        Map<String, String> params = new LinkedHashMap<>();
        if (!(result instanceof Map)) {
            return params;
        }
        Object url = ((Map<?, ?>) result).get(UPLOAD_URL);
        Object fields = ((Map<?, ?>) result).get(UPLOAD_FIELDS);
        if (url == null || !(fields instanceof Map)) {
            return params;
        }

        params.put(UPLOAD_URL, url.toString());
        for (Map.Entry<?, ?> field : ((Map<?, ?>) fields).entrySet()) {
            // String.valueOf turns a null key or value into "null".
            params.put(String.valueOf(field.getKey()), String.valueOf(field.getValue()));
        }
        return params;
    }

    /**
     * Posts the form fields of params, then the file (the storage service wants the file last), to
     * params' "url".
     */
    public Response<Unit> uploadMultipartImage(File file, Map<String, String> params) throws IOException {
        // params must hold "url". The empty map that parseGetUploadPostResult returns on a bad
        // reply fails at HttpUrl.get below.
        String url = params.get(UPLOAD_URL);

        List<MultipartBody.Part> parts = new ArrayList<>();
        for (Map.Entry<String, String> field : params.entrySet()) {
            if (!field.getKey().equals(UPLOAD_URL)) {
                parts.add(MultipartBody.Part.createFormData(field.getKey(), field.getValue()));
            }
        }
        // Always sent as image/jpeg, whatever the file holds.
        RequestBody fileBody = RequestBody.create(file, MediaType.parse("image/jpeg"));
        parts.add(MultipartBody.Part.createFormData(UPLOAD_FILE_FIELD, file.getName(), fileBody));

        // The url is used whole; the base only has to be a valid root.
        String baseUrl = HttpUrl.get(url).resolve("/").toString();
        // Built per upload because Retrofit needs a base url ending in "/", here the upload host's
        // root.
        UploadApi api = retrofitProvider.provideRetrofit(baseUrl).create(UploadApi.class);
        // Blocks until the reply. An error status comes back in the Response rather than as an
        // exception, and network failures throw IOException.
        return api.upload(url, parts).execute();
    }

    /**
     * The member's reference photo address, providerData.faceRecognition.referenceImageUrl, or ""
     * when there is none.
     */
    public String parseBaselinePhotoUrl(Object providerData) {
        // valueOf gives null for anything but a map, so a missing level at either step falls
        // through to "".
        Object faceRecognition = valueOf(providerData, FACE_RECOGNITION);
        Object url = valueOf(faceRecognition, REFERENCE_IMAGE_URL);
        // A url of any other type also gives "".
        if (!(url instanceof String)) {
            return "";
        }
        return (String) url;
    }

    private Object valueOf(Object object, String key) {
        if (object instanceof Map) {
            return ((Map<?, ?>) object).get(key);
        }
        return null;
    }
}
