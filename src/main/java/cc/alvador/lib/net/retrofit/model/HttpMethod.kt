package cc.alvador.lib.net.retrofit.model

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.HeaderMap
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * 网络请求接口
 */
interface HttpMethod {
    /**
     * 获取数据
     * @param url String
     * @param headers Map<String, String>
     * @param query Map<String, String>
     * @return Observable<Response<ResponseBody>>
     */
    @Streaming
    @GET
    fun get(@Url url: String, @HeaderMap headers: Map<String, String>, @QueryMap query: Map<String, String>): Observable<Response<ResponseBody>>

    /**
     * 提交表单数据
     * @param url String
     * @param headers Map<String, String>
     * @param fields Map<String, String>
     * @return Observable<Response<ResponseBody>>
     */
    @FormUrlEncoded
    @PATCH
    fun patch(@Url url: String, @HeaderMap headers: Map<String, String>, @FieldMap fields: Map<String, String>): Observable<Response<ResponseBody>>

    /**
     * 获取的HTTP响应头，但是没有响应体
     * @param url String
     * @param headers Map<String, String>
     * @param query Map<String, String>
     * @return Observable<Response<ResponseBody>>
     */
    @HTTP(hasBody = false, method = "HEAD")
    fun head(@Url url: String, @HeaderMap headers: Map<String, String>, @QueryMap query: Map<String, String>): Observable<Response<ResponseBody>>

    /**
     * 删除数据
     * @param url String
     * @param headers Map<String, String>
     * @param fields Map<String, String>
     * @return Observable<Response<ResponseBody>>
     */
    @FormUrlEncoded
    @HTTP(method = "DELETE", hasBody = true)
    fun delete(@Url url: String, @HeaderMap headers: Map<String, String>, @FieldMap fields: Map<String, String>): Observable<Response<ResponseBody>>

    /**
     * HTTP请求有并没有效果单,类似POST
     * @param url String
     * @param headers Map<String, String>
     * @param fields Map<String, String>
     * @return Observable<Response<ResponseBody>>
     */
    @FormUrlEncoded
    @HTTP(method = "OPTIONS", hasBody = true)
    fun options(@Url url: String, @HeaderMap headers: Map<String, String>, @FieldMap fields: Map<String, String>): Observable<Response<ResponseBody>>

    /**
     * 传递数据
     * @param url String
     * @param headers Map<String, String>
     * @param fields Map<String, String>
     * @return Observable<Response<ResponseBody>>
     */
    @FormUrlEncoded
    @PUT
    fun put(@Url url: String, @HeaderMap headers: Map<String, String>, @FieldMap fields: Map<String, String>): Observable<Response<ResponseBody>>

    /**
     * 传递数据
     * @param url String
     * @param headers Map<String, String>
     * @param body ProgressRequestBody
     * @return Observable<Response<ResponseBody>>
     */
    @Streaming
    @POST
    fun post(@Url url: String, @HeaderMap headers: Map<String, String>, @Body body: ProgressRequestBody): Observable<Response<ResponseBody>>
}
