package com.tang.project.net.retrofit;

/**
 * 拦截器工具类: the interceptors of InterceptorUtil_image under the name the business calls use.
 */
public class InterceptorUtil extends InterceptorUtil_image {
}
