/*
 * Retrofit 1 contract for the backend: each void method with a trailing Callback runs
 * asynchronously and delivers the parsed body or an error to that callback. @GET methods send
 * their arguments as URL query parameters, while @FormUrlEncoded @POST methods send them as a form
 * body. Paths are relative to the endpoint RequestApi picks. Several calls repeat the same user,
 * pass, version, mac, boxid and userid set.
 */
package com.lanmetix.service;

import com.lanmetix.model.CategoryModel;
import com.lanmetix.model.ChanelModel;
import com.lanmetix.model.SettingModel;
import com.lanmetix.model.UserModel;

import dev.obsalix.iptv.BuildConfig;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface Request {

    @GET("/v2/getAgent.php")
    void getAgent(@Query("user") String user,
                  @Query("pass") String pass,
                  Callback<SettingModel> model);

    /**
     * A form POST, so credentials travel in the request body rather than the URL; there is no
     * version field here.
     */
    @FormUrlEncoded
    @POST("/v3/getAuthenUser.php")
    void authenUser(@Field("user") String user,
                    @Field("pass") String pass,
                    @Field("mac") String mac,
                    @Field("boxid") String boxId,
                    @Field("userid") String userId,
                    Callback<UserModel> userCallBack);

    /**
     * Older overload on a different path; Java picks between the two getSetting methods by
     * argument count.
     */
    @GET("/getSetting.php")
    void getSetting(@Query("type") int type,
                    @Query("sv") String sv,
                    Callback<List<SettingModel>> settingCallback);

    /**
     * Same name but a separate path with extra flags and credentials; showtvthailand is sent as
     * the text of the boolean.
     */
    @GET("/v2/getSetting.php")
    void getSetting(@Query("type") int type,
                    @Query("sv") String sv,
                    @Query("showtvthailand") boolean showTVThailand,
                    @Query("user") String user,
                    @Query("pass") String pass,
                    @Query("version") int version,
                    @Query("mac") String mac,
                    @Query("boxid") String boxId,
                    @Query("userid") String userId,
                    Callback<List<SettingModel>> settingCallback);

    /**
     * LatestSeenService calls this with encoded user, pass and boxid and stores the returned
     * string as the IP address.
     */
    @FormUrlEncoded
    @POST("/v2/getIPAddress.php")
    void getIPAddress(@Field("user") String user,
                      @Field("pass") String pass,
                      @Field("version") int version,
                      @Field("mac") String mac,
                      @Field("boxid") String boxId,
                      @Field("userid") String userId,
                      Callback<String> callback);

    @GET("/getHomeData.php")
    void getHomeData(@Query("user") String user,
                     @Query("pass") String pass,
                     Callback<SettingModel> model);

    @GET("/v2/getVersion.php")
    void getVersion(@Query("platform") String platform,
                    @Query("sv") String sv,
                    Callback<SettingModel> settingCallback);

    @FormUrlEncoded
    @POST("/v3/getToken.php")
    void getToken(@Field("user") String user,
                  @Field("pass") String pass,
                  @Field("mac") String mac,
                  @Field("boxid") String boxId,
                  Callback<String> tokenCallback);

    /**
     * Takes only a group value, with no credentials.
     */
    @GET("/v5/getGroupChanelList330.php")
    void getCategory(@Query("group") String group,
                     Callback<List<CategoryModel>> categoryCallback);


    /**
     * The path comes from the compile-time constant BuildConfig.CHANAL_URL, since annotation
     * values must be constants; page and xml select the listing, and token is sent alongside the
     * usual credentials.
     */
    @GET(BuildConfig.CHANAL_URL)
    void getChanel(@Query("page") int page,
                   @Query("xml") String category,
                   @Query("user") String user,
                   @Query("pass") String pass,
                   @Query("version") int version,
                   @Query("mac") String mac,
                   @Query("boxid") String boxId,
                   @Query("userid") String userId,
                   @Query("token") String token,
                   Callback<List<ChanelModel>> chanelListCallback);

    /**
     * Keyword search returning the same channel type as getChanel, but without a token.
     */
    @GET("/v2/search.php")
    void search(@Query("keyword") String keyword,
                @Query("user") String user,
                @Query("pass") String pass,
                @Query("version") int version,
                @Query("mac") String mac,
                @Query("boxid") String boxId,
                @Query("userid") String userId,
                Callback<List<ChanelModel>> chanelListCallback);

    /**
     * A GET, so the serial and credentials appear in the query string.
     */
    @GET("/setTopup.php")
    void setTopup(@Query("user") String user,
                  @Query("pass") String pass,
                  @Query("mac") String mac,
                  @Query("boxid") String boxId,
                  @Query("serial") String serial,
                  Callback<String> stringCallback);

    @GET("/setLogout.php")
    void setLogout(@Query("user") String user,
                   @Query("pass") String pass,
                   @Query("boxid") String boxId,
                   Callback<String> stringCallback);

    /**
     * Besides the shared credential set, carries an int iconType, the steamId and steam pair and a
     * token, and replies with a plain string.
     */
    @FormUrlEncoded
    @POST("/v5/getSignature329.php")
    void getSignature(@Field("iconType") int iconType,
                      @Field("steamId") String steamId,
                      @Field("steam") String steam,
                      @Field("token") String token,
                      @Field("user") String user,
                      @Field("pass") String pass,
                      @Field("version") int version,
                      @Field("mac") String mac,
                      @Field("boxid") String boxId,
                      @Field("userid") String userId,
                      Callback<String> stringCallback);
}
