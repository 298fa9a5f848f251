package com.sydato.android.rest.api;

import com.sydato.android.rest.model.Photo;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface PhotoApi {

    /**
     * Adds the image imgFile with its caption to the guide's album; the answer is the new photo.
     */
    @Multipart
    @POST("photos")
    Call<Photo> uploadPhoto(@Header("Session") String session,
                            @Query("guide") String productIdentifier,
                            @Part("album") RequestBody album,
                            @Part MultipartBody.Part imgFile,
                            @Part("caption") RequestBody caption);
}
