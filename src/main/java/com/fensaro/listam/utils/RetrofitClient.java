/*
 * Builds Retrofit clients for two HTTP hosts and declares, in one interface, the remote calls for
 * users, login codes, price lists, items, uploads and search. getClient and getClientMessage each
 * build a fresh Retrofit with its own OkHttpClient and a Gson converter, and ApiUtils turns one of
 * them into a UserService proxy. Both proxies implement the whole interface, yet each resolves
 * paths against its own base URL, so the caller must pick the proxy whose host serves the method.
 * The PHP endpoints each bundle many actions, which the server tells apart by the integer operator
 * parameter the caller passes.
 */
package com.fensaro.listam.utils;

import com.google.gson.JsonElement;

import java.io.Serializable;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

/**
 * Holds only static builders and nested types, with no instance state.
 */
public class RetrofitClient {
    /**
     * Nothing is cached: every call builds a new Retrofit and a new OkHttpClient, each with its
     * own connection pool and dispatcher, so repeated service lookups do not share connections.
     * The listam.server system property overrides the base URL when it is set; otherwise BASE_URL
     * applies.
     */
    private static Retrofit getClient(){
        // Retrofit resolves each method's relative path against this base, so a base ending in
        // /api/ plus UserManager.php yields /api/UserManager.php. Retrofit rejects a base URL that
        // does not end in a slash.
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("listam.server", ApiUtils.BASE_URL))
                .client(new OkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Same construction as getClient, but the base comes from the listam.message property or, when
     * that is unset, from BASE_URL_MESSAGE.
     */
    private static Retrofit getClientMessage(){
        // The default Gson converter parses each response body into a JsonElement tree, which is
        // the declared return type of every call.
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("listam.message", ApiUtils.BASE_URL_MESSAGE))
                .client(new OkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Entry points for callers: each getter builds a new client and returns a dynamic proxy of
     * UserService bound to one base URL.
     */
    public static class ApiUtils {

        /**
         * Defaults used only when the matching system property is absent; both end in a slash, as
         * Retrofit requires.
         */
        static final String BASE_URL = "https://app-server.example/api/";
        static final String BASE_URL_MESSAGE = "https://raygansms.com/";

        /**
         * Each call returns a proxy with its own freshly built client, so keeping one instance
         * avoids rebuilding the client on every request.
         */
        public static UserService getUserService(){
            return getClient().create(UserService.class);
        }
        /**
         * Same interface, bound to the message base URL instead, so every relative path, such as
         * AutoSendCode.ashx, is resolved against that host.
         */
        public static UserService getUserServiceMessage(){
            return getClientMessage().create(UserService.class);
        }

    }

    /**
     * Serializable, so instances can go through Java serialization; all six fields are public
     * strings that are set directly, with no constructor or checks.
     */
    public static class Info implements Serializable {
        public String id;
        public String name;
        public String email;
        public String phone;
        public String type;
        public String teacher;
    }

    public interface UserService{

        //send request with api key, amount and redirect
        @Headers({"Content-Type: application/json"})
        @POST("send")
        Call<JsonElement> send(@Query("api") String api, @Query("amount") String amount, @Query("redirect") String redirect);


        // login requests for sending sms login
        @GET("AutoSendCode.ashx")
        Call<JsonElement> login(@Query("UserName") String username,
                                @Query("Password") String password,
                                @Query("Mobile") String mobile,
                                @Query("Footer") String footer);


        // login requests for checking login code
        @GET("CheckSendCode.ashx")
        Call<JsonElement> codeCheck(@Query("UserName") String username,
                                    @Query("Password") String password,
                                    @Query("Mobile") String mobile,
                                    @Query("Code") String code);

        /*
        * User Manager Region
        * */

        //user existence check
        @POST("UserManager.php")
        Call<JsonElement> existCheck(@Query("phone") String phone, @Query("operator") int operator);

        //user add
        @POST("UserManager.php")
        Call<JsonElement> register(@Query("name") String name,
                                   @Query("username") String username,
                                   @Query("phone") String phone,
                                   @Query("type") String type,
                                   @Query("operator") int operator);

        /**
         * Like every UserManager.php call, including searchStore further down, this one differs
         * from its neighbours only in its query parameters and the operator value the server uses
         * to choose the action. The caller must pass the number that script expects for recovery.
         */
        @POST("UserManager.php")
        Call<JsonElement> passwordRecovery(@Query("email") String email,
                                           @Query("operator") int operator);

        //get user
        @POST("UserManager.php")
        Call<JsonElement> fetchData(@Query("phone") String phone,
                                    @Query("operator") int operator);

        //change user password (the passwords go in the form body, not the URL)
        @FormUrlEncoded
        @POST("UserManager.php")
        Call<JsonElement> passwordChange(@Query("id") String id,
                                         @Field("OldPassword") String OldPassword,
                                         @Field("NewPassword") String NewPassword,
                                         @Query("operator") int operator);

        //change user listprivate
        @POST("UserManager.php")
        Call<JsonElement> changeListPrivate(@Query("id") String id,
                                            @Query("ListPrivate") String ListPrivate,
                                            @Query("operator") int operator);

        //change user listpass
        @POST("UserManager.php")
        Call<JsonElement> changeListPass(@Query("id") String id,
                                         @Query("ListPass") String ListPass,
                                         @Query("operator") int operator);

        //change user name and about
        @POST("UserManager.php")
        Call<JsonElement> changeName(@Query("id") String id,
                                     @Query("Name") String Name,
                                     @Query("about") String about,
                                     @Query("operator") int operator);

        //upload profile photo
        @Multipart
        @POST("UserManager.php")
        Call<JsonElement> profilePhotoUpload(@PartMap() Map<String, RequestBody> partMap,
                                             @Query("operator") int operator);

        //get Version Code
        @POST("UserManager.php")
        Call<JsonElement> versionCode(@Query("operator") int operator);

        //delete account
        @POST("UserManager.php")
        Call<JsonElement> deleteProfile(@Query("id") String id,
                                        @Query("operator") int operator);

        /*
        * PriceList Manager Region
        * */

        //price list add
        @POST("PriceListManager.php")
        Call<JsonElement> priceListAdd(@Query("Name") String listName,
                                       @Query("PriceCount") String listPriceCount,
                                       @Query("UserID") String listUserID,
                                       @Query("PriceNames1") String priceNames1,
                                       @Query("PriceNames2") String priceNames2,
                                       @Query("PriceNames3") String priceNames3,
                                       @Query("PriceNames4") String priceNames4,
                                       @Query("PriceNames5") String priceNames5,
                                       @Query("PriceNames6") String priceNames6,
                                       @Query("about") String about,
                                       @Query("operator") int operator);

        //price list edit
        @POST("PriceListManager.php")
        Call<JsonElement> priceListEdit(@Query("Name") String listName,
                                        @Query("PriceCount") String listPriceCount,
                                        @Query("UserID") String listUserID,
                                        @Query("PriceNames1") String priceNames1,
                                        @Query("PriceNames2") String priceNames2,
                                        @Query("PriceNames3") String priceNames3,
                                        @Query("PriceNames4") String priceNames4,
                                        @Query("PriceNames5") String priceNames5,
                                        @Query("PriceNames6") String priceNames6,
                                        @Query("about") String about,
                                        @Query("id") String id,
                                        @Query("operator") int operator);

        //price list remove price
        @POST("PriceListManager.php")
        Call<JsonElement> priceListRemovePrice(@Query("id") String id,
                                               @Query("column") String column,
                                               @Query("cost") String cost,
                                               @Query("operator") int operator);


        //price list delete
        @POST("PriceListManager.php")
        Call<JsonElement> priceListDelete(@Query("id") String id,
                                          @Query("operator") int operator);

        //price list get all
        @POST("PriceListManager.php")
        Call<JsonElement> priceListGetAll(@Query("userId") String userId,
                                          @Query("operator") int operator);



        /**
         * Shares PriceListManager.php with the add, edit, delete and upload calls; only the id and
         * the caller's operator value tell the server that this is a gallery request.
         */
        @POST("PriceListManager.php")
        Call<JsonElement> getGalleryList(@Query("id") String id,
                                         @Query("operator") int operator);

        //deletes a file
        @POST("PriceListManager.php")
        Call<JsonElement> deleteUpload(@Query("id") String id,
                                       @Query("operator") int operator);

        //upload list photo
        @Multipart
        @POST("PriceListManager.php")
        Call<JsonElement> listUpload(@PartMap() Map<String, RequestBody> partMap,
                                     @Query("operator") int operator);


        /*
        * Items Manager Region
        * */

        //item adding
        @POST("ItemsManager.php")
        Call<JsonElement> itemsAdd(@Query("Name") String name,
                                   @Query("Code") String code,
                                   @Query("PriceList") String listID,
                                   @Query("cost1") String cost1,
                                   @Query("cost2") String cost2,
                                   @Query("cost3") String cost3,
                                   @Query("cost4") String cost4,
                                   @Query("cost5") String cost5,
                                   @Query("cost6") String cost6,
                                   @Query("about") String about,
                                   @Query("available") String available,
                                   @Query("operator") int operator);


        //item get all
        @POST("ItemsManager.php")
        Call<JsonElement> itemsAllGet(@Query("PriceList") String listID,
                                      @Query("operator") int operator);

        //item edit
        @POST("ItemsManager.php")
        Call<JsonElement> itemsEdit(@Query("Name") String name,
                                    @Query("Code") String code,
                                    @Query("PriceList") String listID,
                                    @Query("cost1") String cost1,
                                    @Query("cost2") String cost2,
                                    @Query("cost3") String cost3,
                                    @Query("cost4") String cost4,
                                    @Query("cost5") String cost5,
                                    @Query("cost6") String cost6,
                                    @Query("about") String about,
                                    @Query("id") String id,
                                    @Query("available") String available,
                                    @Query("operator") int operator);

        //item delete
        @POST("ItemsManager.php")
        Call<JsonElement> itemsDelete(@Query("id") String id,
                                      @Query("operator") int operator);


        //item delete all
        @POST("ItemsManager.php")
        Call<JsonElement> itemsDeleteAll(@Query("id") String id,
                                         @Query("operator") int operator);

        /**
         * Mirrors getGalleryList on ItemsManager.php, so the same pair of id and operator goes to
         * the items script instead of the price-list one, and the JSON reply comes back unparsed.
         */
        @POST("ItemsManager.php")
        Call<JsonElement> getGalleryItem(@Query("id") String id,
                                         @Query("operator") int operator);

        //upload item photo
        @Multipart
        @POST("ItemsManager.php")
        Call<JsonElement> itemUpload(@PartMap() Map<String, RequestBody> partMap,
                                         @Query("operator") int operator);


        /*
        * Search Manager Region
        * */

        //search store by username
        @POST("UserManager.php")
        Call<JsonElement> searchStore(@Query("username") String username,
                                         @Query("operator") int operator);

        //change item display state
        @POST("ItemsManager.php")
        Call<JsonElement> displayChange(@Query("id") String id,
                                        @Query("display") String display,
                                         @Query("operator") int operator);


        //get premium cost
        @POST("PremiumCost.php")
        Call<JsonElement> premiumCost();

    }

}
