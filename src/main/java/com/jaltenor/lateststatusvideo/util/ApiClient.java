package com.jaltenor.lateststatusvideo.util;

import com.jaltenor.lateststatusvideo.AppController;
import com.jaltenor.lateststatusvideo.interfaces.ApiDataInterface;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

// This class is responsible for providing API client instances
public class ApiClient {

    // Encrypted base URLs, decrypted when the class is loaded
    public static final String primaryUrl = SecureConfig.getInstance().decryptString("555AF89FF387591FEB263EEDABB20F0E3EF73976C033B970F64AFAF9C84F46D0D826EBBA0A0F0C0FAA0F3B20CE0BB99B");
    /**
     * Decrypted when the class loads, so SecureConfig must be initialised and keyed before
     * ApiClient is first touched.
     */
    private static String secondaryUrl = SecureConfig.getInstance().decryptString("4FDD8CAFEAF01D3E1ECF7B3370CBDC0C5BFE17081B253DF781AB260D592D2CE9");
    // The primary and secondary Retrofit clients
    private static Retrofit primaryRetrofit = null;
    /**
     * Null checks keep each client to a single build, even if the constructor runs again.
     */
    private static Retrofit secondaryRetrofit = null;

    // The instance of the class
    private static ApiClient instance;

    // The primary and secondary API interfaces
    private static ApiDataInterface primaryApi;
    private static ApiDataInterface secondaryApi;

    // Private constructor for the class
    private ApiClient() {

        // Creating a Gson builder
        com.google.gson.GsonBuilder gsonBuilder = new com.google.gson.GsonBuilder();
        // The built Gson instance is shared by both converters.
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        com.google.gson.Gson gson = gsonBuilder.create();

        // Creating an OkHttpClient builder and adding an interceptor to it
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // The interceptor runs on every request from both clients.
        httpClient.addInterceptor(chain -> {
            // Fetching the token from the SecureConfig class
            String token = SecureConfig.getSecret();
            // Building the request with the updated headers
            Request.Builder original = chain.request().newBuilder();

            // The token is fetched per request, so rotated values from SecureConfig take effect
            // without rebuilding the clients.
            original.addHeader("token", token);
            original.addHeader("access", AppController.packageName);
            Request request = original.build();
            Logger.log(request.url().toString());
            // Sends the request with the added headers.
            return chain.proceed(request);
        });

        // Creating the primary Retrofit client and setting the API interface
        if (primaryRetrofit == null) {
            primaryRetrofit = new Retrofit.Builder()
                    .baseUrl(primaryUrl.isEmpty() ? AppController.apiBaseUrl : primaryUrl)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(httpClient.build())
                    .build();

            primaryApi = primaryRetrofit.create(ApiDataInterface.class);
        }

        // Creating the secondary Retrofit client and setting the API interface
        if (secondaryRetrofit == null) {
            secondaryRetrofit = new Retrofit.Builder()
                    .baseUrl(secondaryUrl.isEmpty() ? AppController.uploadBaseUrl : secondaryUrl)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(httpClient.build())
                    .build();

            secondaryApi = secondaryRetrofit.create(ApiDataInterface.class);
        }
    }

    // Returns the instance of the primary API interface
    public static ApiDataInterface getPrimaryApi() {
        // Null until init has been called.
        return primaryApi;
    }

    // Returns the instance of the secondary API interface
    public static ApiDataInterface getSecondaryApi() {
        return secondaryApi;
    }

    // Initializes the ApiClient instance
    public static void init() {

        // If the instance of the ApiClient is null, creates a new instance
        if (instance == null) {
            // Later calls reuse the first instance.
            instance = new ApiClient();
        }
    }
}
