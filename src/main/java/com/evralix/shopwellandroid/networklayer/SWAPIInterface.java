/*
 * Declares the app's HTTP calls as Retrofit methods. Each returns an unparsed Call<ResponseBody>,
 * so callers read and parse the JSON body themselves. Most resources come in pairs: a signed-in
 * method takes the Authorization header value, and a guest method takes the device identifier.
 * When SWHttpRequestInterceptor is installed on the OkHttp client, it sets the User-Agent on every
 * request and replaces the Authorization header whenever it refreshes the token, so the header a
 * caller passes is only used until a refresh happens.
 */
package com.evralix.shopwellandroid.networklayer;

import com.evralix.shopwellandroid.util.SWApplication;
import com.evralix.shopwellandroid.util.SWPrefereneces;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Retrofit endpoint definitions. Paths are built as hostVersion + "/evralix/" + apiVersion +
 * resource, so "/product" resolves to "/v1/evralix/v2/product". Authenticated calls take an
 * "Authorization" header and guest variants take "Device-Id" plus the static "Anonymous: true"
 * header.
 */
public interface SWAPIInterface {
    /**
     * Both values are compile-time constants, which is what lets them be concatenated inside the
     * annotation strings below. Changing either one moves every path built from it; for example,
     * apiVersion "v3" would turn "/product" into "/v1/evralix/v3/product".
     */
    String hostVersion = "/v1";
    String apiVersion = "v2";
    /**
     * Interface fields are implicitly public static final. This single instance is created when
     * the interface is initialized, using whatever SWApplication.getAppContext() returns at that
     * moment.
     */
    SWPrefereneces preferences = new SWPrefereneces(SWApplication.getAppContext());
    /*--------------------------------- User Authentication --------------------------------------*/
    @FormUrlEncoded
    @POST(hostVersion + "/evralix/migration/forgot_password")
    Call<ResponseBody> forgotPassword(@Header ("X-Evralix-Migration-Token") String migrationToken,
                                      @Field("userEmail") String email);


    /**
     * "/v1/account" has an "account" path segment. When this call or getAccount gets a 401,
     * SWHttpRequestInterceptor returns that response as it is and does not try a token refresh.
     */
    @POST(hostVersion + "/account")
    Call<ResponseBody> createAccount(@Header("Authorization")String authToken);

    @GET(hostVersion + "/account")
    Call<ResponseBody> getAccount(@Header("Authorization")String authToken);
    /*--------------------------------- Migrate User ---------------------------------------------*/
    @GET(hostVersion + "/evralix/migration/allowed_to_sign_up")
    Call<ResponseBody> allowedToSignUp(@Header("X-Evralix-Migration-Token")String migrationToken, @Query("userEmail")String email);

    /**
     * In a form-encoded POST, userEmail and userPassword go into a url-encoded body rather than
     * the query string. The interceptor recognizes this call, allowedToSignUp and forgotPassword
     * by a path segment and skips its pre-send token refresh for them.
     */
    @FormUrlEncoded
    @POST(hostVersion + "/evralix/migration/migrate_user_to_auth0")
    Call<ResponseBody> migrateUserToAuth0(@Header("X-Evralix-Migration-Token")String migrationToken, @Field("userEmail")String email, @Field("userPassword")String password);

    /*-------------------------------------------------------------------------------------------*/
    @GET(hostVersion + "/evralix/" + apiVersion + "/product")
    Call<ResponseBody> getProductDetailForUPC(@Header("Authorization")String authToken, @QueryMap Map<String, String> queryParams);

    /**
     * This hits the same endpoint as getProductDetailForUPC. Each QueryMap entry becomes one query
     * parameter, so a map {"upc": "0123"} produces "?upc=0123".
     */
    @GET(hostVersion + "/evralix/" + apiVersion + "/product")
    @Headers("Anonymous: true")
    Call<ResponseBody> getGuestProductDetailForUPC(@Header("Device-Id")String deviceId, @QueryMap Map<String, String> queryParams);

    @GET(hostVersion + "/evralix/" + apiVersion + "/product/ingredients")
    Call<ResponseBody> getProductIngredientsForUPC(@Header("Authorization")String authToken, @QueryMap Map<String, String> queryParams);

    /**
     * Unlike the signed-in variant, this guest call takes one upc query parameter instead of a
     * map.
     */
    @GET(hostVersion + "/evralix/" + apiVersion + "/product/ingredients")
    @Headers("Anonymous: true")
    Call<ResponseBody> getGuestProductIngredientsForUPC(@Header("Device-Id")String deviceId, @Query("upc") String upc);

    @GET(hostVersion + "/evralix/" + apiVersion + "/product/search/suggest")
    Call<ResponseBody> getSuggestedSearchResults(@Header("Authorization")String authToken, @QueryMap Map<String, String> queryParams);

    @GET(hostVersion + "/evralix/" + apiVersion + "/product/search")
    Call<ResponseBody> searchProduct(@Header("Authorization")String authToken, @QueryMap Map<String, String> queryParams);

    /**
     * Retrofit URL-encodes the id value by default before substituting it for {id}. The map
     * entries are appended as query parameters after the path.
     */
    @GET(hostVersion + "/evralix/" + apiVersion + "/product/search/category/{id}")
    Call<ResponseBody> searchByCategory(@Header("Authorization")String authToken, @Path("id") String id, @QueryMap Map<String, String> queryParams);

    @GET(hostVersion + "/evralix/" + apiVersion + "/product/search/category/{id}")
    @Headers("Anonymous: true")
    Call<ResponseBody> guestSearchByCategory(@Header("Device-Id")String deviceId, @Path("id") String id, @QueryMap Map<String, String> queryParams);

    @GET(hostVersion + "/evralix/" + apiVersion + "/category/getSpecificCategory")
    Call<ResponseBody> getSearchCategories(@Header("Authorization") String authToken);

    @GET(hostVersion + "/evralix/" + apiVersion + "/category/getSpecificCategory")
    @Headers("Anonymous: true")
    Call<ResponseBody> getGuestSearchCategories(@Header("Device-Id") String deviceId);

    @GET(hostVersion + "/evralix/" + apiVersion + "/product/thrive")
    Call<ResponseBody> getThriveProducts(@Header("Authorization")String authToken, @QueryMap Map<String, String> queryParams);

    @GET(hostVersion + "/evralix/" + apiVersion + "/product/thriveFilters")
    Call<ResponseBody> getThriveFilters(@Header("Authorization")String authToken);

    @GET(hostVersion + "/evralix/" + apiVersion + "/product/thriveFilters")
    @Headers("Anonymous: true")
    Call<ResponseBody> getGuestThriveFilters(@Header("Device-Id")String deviceId);

    @GET(hostVersion + "/evralix/" + apiVersion + "/product/thrive")
    @Headers("Anonymous: true")
    Call<ResponseBody> getGuestThriveProducts(@Header("Device-Id")String deviceId, @QueryMap Map<String, String> queryParams);

    /**
     * This sends both a Device-Id and an Authorization header. The guest variant below sends only
     * Device-Id plus the Anonymous flag.
     */
    @GET(hostVersion + "/evralix/" + apiVersion + "/product/scan/list")
    Call<ResponseBody> getRecentScans(@Header("Device-Id")String deviceId, @Header("Authorization")String authToken, @QueryMap Map<String, String> queryParams);

    @GET(hostVersion + "/evralix/" + apiVersion + "/product/scan/list")
    @Headers("Anonymous: true")
    Call<ResponseBody> getGuestRecentScans(@Header("Device-Id")String deviceId, @QueryMap Map<String, String> queryParams);

    @GET(hostVersion + "/evralix/" + apiVersion + "/product/scan/nearLocation")
    Call<ResponseBody> getLocationBasedScans(@Header("Authorization")String authToken, @QueryMap Map<String, String> queryParams);

    @GET(hostVersion + "/evralix/" + apiVersion + "/product/scan/recentAllScans")
    Call<ResponseBody> getAllUsersRecentScans(@Header("Authorization")String authToken, @QueryMap Map<String, String> queryParams);

    @GET(hostVersion + "/evralix/" + apiVersion + "/product/scan/recentAllScans")
    @Headers("Anonymous: true")
    Call<ResponseBody> getAllUsersRecentScansForGuest(@Header("Device-Id")String deviceId, @QueryMap Map<String, String> queryParams);

    @GET(hostVersion + "/evralix/" + apiVersion + "/preference/listPreferences")
    Call<ResponseBody> getPreferencesList(@Header("Authorization") String authToken, @QueryMap Map<String, String> queryParams);

    @GET(hostVersion + "/evralix/" + apiVersion + "/preferenceSet/listGoals")
    Call<ResponseBody> getGoalsList(@Header("Authorization") String authToken, @QueryMap Map<String, String> queryParams);

    /**
     * urlCount is sent as a string query parameter; upc "0123" with urlCount "3" produces
     * "?upc=0123&urlCount=3".
     */
    @GET(hostVersion + "/evralix/" + apiVersion + "/aws/signedUrl")
    Call<ResponseBody> getAwsSignedUrls(@Header("Authorization") String authToken, @Query("upc") String upc, @Query("urlCount") String urlCount);

    @GET(hostVersion + "/evralix/" + apiVersion + "/aws/signedUrl")
    @Headers("Anonymous: true")
    Call<ResponseBody> getGuestAwsSignedUrls(@Header("Device-Id") String deviceId, @Query("upc") String upc, @Query("urlCount") String urlCount);

    /**
     * This reads from the same family-members path that createFamilyProfile posts to; the two are
     * told apart only by HTTP method.
     */
    @GET(hostVersion + "/evralix/" + apiVersion + "/user/profile/family-members")
    Call<ResponseBody> getUserProfile(@Header("Authorization") String authToken);

    /*--------------------------------------- Product List ---------------------------------------*/
    @GET(hostVersion + "/evralix/" + apiVersion + "/list")
    Call<ResponseBody> getLists(@Header("Authorization")String authToken);

    /**
     * deleteList, getList and updateList share the "/list/{id}" path, and the HTTP method picks
     * the operation.
     */
    @DELETE(hostVersion + "/evralix/" + apiVersion + "/list/{id}")
    Call<ResponseBody> deleteList(@Header("Authorization")String authToken, @Path("id")String id);

    @GET(hostVersion + "/evralix/" + apiVersion + "/list/{id}")
    Call<ResponseBody> getList(@Header("Authorization")String authToken, @Path("id")String id);

    /**
     * The map is written as the request body by the converter configured on the Retrofit instance.
     * The same applies to every HashMap body in this interface.
     */
    @PUT(hostVersion + "/evralix/" + apiVersion + "/list/{id}")
    Call<ResponseBody> updateList(@Header("Authorization") String authToken, @Path("id")String id, @Body HashMap<String, String> productListFields);

    @DELETE(hostVersion + "/evralix/" + apiVersion + "/list/item/{id}")
    Call<ResponseBody> deleteListItem(@Header("Authorization")String authToken, @Path("id")String id);

    @POST(hostVersion + "/evralix/" + apiVersion + "/list")
    Call<ResponseBody> createList(@Header("Authorization") String authToken, @Body HashMap<String, String> productListFields);

    /**
     * The id picks the list to add to, and the product fields travel in the body.
     */
    @POST(hostVersion + "/evralix/" + apiVersion + "/list/{id}/item")
    Call<ResponseBody> addProductToList(@Header("Authorization") String authToken, @Path("id")String id, @Body HashMap<String, String> productDetail);

    @Multipart
    @POST(hostVersion + "/evralix/" + apiVersion + "/list/{id}/image")
    Call<ResponseBody> updateListImage(@Header("Authorization")String authToken, @Path("id")String id, @Part MultipartBody.Part file);

    @POST(hostVersion + "/evralix/" + apiVersion + "/list/{id}/follow")
    Call<ResponseBody> followList(@Header("Authorization")String authToken, @Path("id")String id);

    /**
     * Follow is a POST on "/follow", while unfollow is a DELETE on a separate "/unfollow" path.
     */
    @DELETE(hostVersion + "/evralix/" + apiVersion + "/list/{id}/unfollow")
    Call<ResponseBody> unfollowList(@Header("Authorization")String authToken, @Path("id")String id);
    /*--------------------------------------------------------------------------------------------*/

    /*--------------------------------- Product List Link ----------------------------------------*/
    @GET(hostVersion + "/evralix/" + apiVersion + "/list/share")
    Call<ResponseBody> getSharedList(@Header("Authorization")String authToken, @Query("share_id") String sharedId);

    /**
     * getSharedList takes a single share_id, but this call takes its parameters as a map.
     */
    @GET(hostVersion + "/evralix/" + apiVersion + "/list/share/items")
    Call<ResponseBody> getSharedListItems(@Header("Authorization")String authToken, @QueryMap Map<String, String> queryParams);

    @GET(hostVersion + "/evralix/" + apiVersion + "/list/{id}/items")
    Call<ResponseBody> getListItems(@Header("Authorization")String authToken, @Path("id")String id, @QueryMap Map<String, String> queryParams);

    /*--------------------------------------------------------------------------------------------*/

    /*- ------------------------------------ Family Members -----------------------------------------*/
    @POST(hostVersion + "/evralix/" + apiVersion + "/user/profile")
    Call<ResponseBody> updateUserProfile(@Header("Authorization")String authToken, @QueryMap Map<String, String> userProfileFields);

    /**
     * This takes a raw RequestBody, so the caller chooses the content type and encoding instead of
     * relying on the converter.
     */
    @POST(hostVersion + "/evralix/" + apiVersion + "/user/profile/family-members")
    Call<ResponseBody> createFamilyProfile(@Header("Authorization")String authToken, @Body RequestBody memberProfileFields);

    /**
     * The name is URL-encoded into the path, so a member named "Ann Lee" becomes
     * "family-members/Ann%20Lee".
     */
    @DELETE(hostVersion + "/evralix/" + apiVersion + "/user/profile/family-members/{name}")
    Call<ResponseBody> deleteFamilyProfile(@Header("Authorization")String authToken, @Path("name")String name);

    @Multipart
    @POST(hostVersion + "/evralix/" + apiVersion + "/user/profile/family-members/{name}/image")
    Call<ResponseBody> updateFamliyMemberImage(@Header("Authorization")String authToken, @Path("name")String name, @Part MultipartBody.Part file);

    @Multipart
    @POST(hostVersion + "/evralix/" + apiVersion + "/user/profile/image")
    Call<ResponseBody> updateUserImage(@Header("Authorization")String authToken, @Part MultipartBody.Part file);

    /*--------------------------------------------------------------------------------------------*/

    /*--------------------------------------- User Product ---------------------------------------*/
    @POST(hostVersion + "/evralix/" + apiVersion + "/userProduct")
    Call<ResponseBody> addUserProductImage(@Header("Authorization")String authToken, @Body HashMap<String, String> map);

    /**
     * Retrofit ignores annotation order. The static Anonymous header is sent together with the
     * Device-Id parameter header.
     */
    @Headers("Anonymous: true")
    @POST(hostVersion + "/evralix/" + apiVersion + "/userProduct")
    Call<ResponseBody> addGuestUserProductImage(@Header("Device-Id")String deviceId, @Body HashMap<String, String> map);
    /*--------------------------------------------------------------------------------------------*/

    @POST(hostVersion + "/evralix/" + apiVersion + "/product/vote")
    Call<ResponseBody> votePartialProduct(@Header("Authorization")String authToken, @Body HashMap<String, String> map);

    /**
     * The parameter named authToken is sent as the Device-Id header, so callers must pass the
     * device identifier here.
     */
    @Headers("Anonymous: true")
    @POST(hostVersion + "/evralix/" + apiVersion + "/product/vote")
    Call<ResponseBody> voteGuestPartialProduct(@Header("Device-Id")String authToken, @Body HashMap<String, String> map);
}
