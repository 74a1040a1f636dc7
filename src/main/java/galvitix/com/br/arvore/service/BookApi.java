/*
 * Retrofit interface built with AppSession.apiClient.create; each method returns a Call that
 * callers enqueue. The token goes as a query parameter, except in changePassword, where it is a
 * form field.
 */
package galvitix.com.br.arvore.service;

import galvitix.com.br.arvore.model.AuthResponse;
import galvitix.com.br.arvore.model.Book;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The book service's calls, over AppSession.apiClient. Every call but login and version sends the
 * stored token.
 */
public interface BookApi {

    /**
     * Form-encoded POST; the answer carries the token that the other calls need.
     */
    @FormUrlEncoded
    @POST("api/login")
    Call<AuthResponse> login(@Field("email") String email, @Field("password") String password);

    @FormUrlEncoded
    @POST("api/password")
    Call<ResponseBody> changePassword(@Field("token") String token, @Field("user") String user,
                                      @Field("password") String password, @Field("confirmation") String confirmation);

    /**
     * Paged by the page and size query parameters, as reading is.
     */
    @GET("api/books")
    Call<List<Book>> category(@Query("token") String token, @Query("category") String category,
                              @Query("page") int page, @Query("size") int size);

    @GET("api/search")
    Call<List<Book>> search(@Query("token") String token, @Query("q") String text);

    @GET("api/favorites")
    Call<List<Book>> favorites(@Query("token") String token);

    /**
     * The same path serves both: POST adds the slug to favourites and DELETE removes it.
     */
    @POST("api/favorites/{slug}")
    Call<ResponseBody> addFavorite(@Path("slug") String slug, @Query("token") String token);

    @DELETE("api/favorites/{slug}")
    Call<ResponseBody> removeFavorite(@Path("slug") String slug, @Query("token") String token);

    @GET("api/indicated")
    Call<List<Book>> indicated(@Query("token") String token);

    @GET("api/reading")
    Call<List<Book>> reading(@Query("token") String token, @Query("page") int page, @Query("size") int size);

    /**
     * Sends only the version code; the answer says whether it is outdated and where the store is.
     */
    @GET("api/version")
    Call<VersionChecker.Version> version(@Query("code") String versionCode);
}
