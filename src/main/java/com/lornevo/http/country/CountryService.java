/*
 * Declares region, token and IP lookups, each tagged with a url_name header that names which host
 * an interceptor should route it to.
 */
package com.lornevo.http.country;

import com.lornevo.http.Result;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface CountryService {

    String ACWEB = "https://accounts.server.example";
    String TAO_BAO_URL = "http://ip.taobao.com";//获取所在地区

    String TAO_SHOUHU_URL = "http://pv.sohu.com";//获取ip地址

    /**
     * Region check against the ac_web host, with the answer wrapped in Result<CountyInfo>.
     */
    @Headers("url_name:ac_web")
    @GET("/rest/acweb/geo/in/cn")
    Observable<Result<CountyInfo>> getCountry();

    /**
     * Sends TokenRequest as the request body, serialized by whatever converter the client was
     * built with.
     */
    @Headers("url_name:im_server")
    @POST("/rest/apis/user/token")
    Observable<Result<String>> updateToken2Server(@Body TokenRequest request);

    //根据IP 获取所在地区
    @Headers({"url_name:im_location",
            "Accept-Language:zh-CN,zh;q=0.9",
            "User-Agent:PostmanRuntime/7.15.0",
    })
    @GET("/service/getIpInfo.php")
    Observable<Result<CountryLocationResponse>> queryUserLocation(@Query("ip") String ip);

    //获取当前使用的网络IP
    @Headers("url_name:im_ip")
    @GET
    Observable<IPResponse> getNetIp(@Url String ipUrl);
}
