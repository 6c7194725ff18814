/*
 * Declares the backend's HTTP endpoints as a Retrofit service, and Retrofit turns each annotated
 * method into a Call that callers run with execute or enqueue. Placeholders in braces are filled
 * from the matching @Path arguments, and @Query arguments become URL query parameters. The models,
 * annotated for Gson, describe the response bodies. Paged listings share the page, rand and sort
 * parameters, all passed as strings.
 */
package com.jaltenor.lateststatusvideo.interfaces;

import com.jaltenor.lateststatusvideo.models.Category;
import com.jaltenor.lateststatusvideo.models.Explore;
import com.jaltenor.lateststatusvideo.models.Language;
import com.jaltenor.lateststatusvideo.models.StatusList;
import com.jaltenor.lateststatusvideo.models.Video;
import com.jaltenor.lateststatusvideo.models.VideoList;
import com.jaltenor.lateststatusvideo.models.video.User;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiDataInterface {
    /**
     * Example: id "2", cat "7", page "3" builds language/2/category/7?page=3 plus rand and sort;
     * Retrofit leaves out any query parameter whose argument is null.
     */
    @GET("language/{id}/category/{cat}")
    Call<VideoList> getByCategory(@Path("id") String id, @Path("cat") String category, @Query("page") String page, @Query("rand") String randomKey, @Query("sort") String sort);

    /**
     * The event argument fills the second path segment as given, so its value alone decides which
     * listing under language/{id} is requested.
     */
    @GET("language/{id}/{event}")
    Call<VideoList> getByEvent(@Path("id") String id, @Path("event") String event, @Query("page") String page, @Query("rand") String randomKey, @Query("sort") String sort);

    @GET("language/{id}/dp")
    Call<VideoList> getDPs(@Path("id") String id, @Query("page") String page, @Query("rand") String randomKey);

    @GET("language/{id}")
    Call<Explore> getExplore(@Path("id") String id);

    @GET
    Call<ResponseBody> getImage(@Url String url);

    @GET("search/{id}/")
    Call<VideoList> getKeywords(@Path("id") String id);

    @GET("language/")
    Call<List<Language>> getLanguages();

    @GET("user/{uid}/post")
    Call<VideoList> getUserPost(@Path("uid") String uid, @Query("page") String page, @Query("rand") String randomKey, @Query("sort") String sort);

    /**
     * All four segments come from the caller, so one method serves any type and action pair and
     * returns the server's Video reply.
     */
    @GET("language/{id}/{type}/{cid}/{action}")
    Call<Video> performAction(@Path("id") String id, @Path("type") String type, @Path("cid") String cid, @Path("action") String action);

    /**
     * Form-encoded POST, so username and password travel in the request body, not the URL.
     */
    @POST("user/login")
    @FormUrlEncoded
    Call<User> login(@Field("username") String username, @Field("password") String password);

    @GET("language/{id}/search")
    Call<VideoList> getSearches(@Path("id") String id, @Query("q") String q);

    @GET("language/{id}/category/{cat}/search")
    Call<VideoList> getSearchesByCategory(@Path("id") String id, @Path("cat") String category, @Query("q") String q);

    @GET("language/{id}/status")
    Call<StatusList> getStatuses(@Path("id") String id, @Query("page") String page, @Query("rand") String randomKey);

    @GET("language/{id}/category/{cat}/{vid}")
    Call<List<Video>> getRelated(@Path("id") String id, @Path("cat") String category, @Path("vid") String videoId);

    @POST("videos/{id}/report")
    @FormUrlEncoded
    Call<Video> reportVideo(@Path("id") String id, @Field("type") String type, @Field("reason") String reason);

    @GET("ask")
    Call<VideoList> getToken(@Query("token") String token);


    @GET("language/{id}/category")
    Call<List<Category>> getCategory(@Path("id") String id);


    /**
     * Form-field overload of user/register; the multipart overload below posts to the same path
     * with a caller-built map of parts.
     */
    @POST("user/register")
    @FormUrlEncoded
    Call<User> register(@Field("name") String name, @Field("username") String username, @Field("password") String password, @Field("type") String type, @Field("image") String image, @Field("yt_link") String yt_link, @Field("insta_link") String insta_link, @Field("sc_link") String sc_link);

    /**
     * Each map key becomes a part name and each RequestBody its content, so file parts such as
     * ProgressRequestBody can go along.
     */
    @Multipart
    @POST("user/register")
    Call<User> register(@PartMap Map<String, RequestBody> partMap);

    @POST("request")
    @FormUrlEncoded
    Call<User> sendRequest(@Field("username") String id, @Field("name") String name, @Field("category") String category);

    /**
     * The uid fills the path, while the part map carries the changed fields and any files.
     */
    @Multipart
    @POST("user/{uid}")
    Call<User> updateProfile(@Path("uid") String uid, @PartMap Map<String, RequestBody> partMap);


    /**
     * Wrapping the file part in ProgressRequestBody reports the upload percentage while Retrofit
     * writes the body.
     */
    @Multipart
    @POST("video")
    Call<Video> uploadVideo(@PartMap Map<String, RequestBody> partMap);

}
