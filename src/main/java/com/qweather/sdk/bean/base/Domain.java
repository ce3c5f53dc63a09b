/*
 * Holds a group of endpoint strings plus a timeout as plain mutable fields with getters and
 * setters; there are no defaults or checks, so each field reads back as null until its setter is
 * called.
 */
package com.qweather.sdk.bean.base;

public class Domain {
    private String domainApi;
    private String domainDevApi;
    //地理
    private String domainGeoApi;
    private String domainDatasetApi;
    /**
     * Boxed Integer, so an unset timeout is null rather than zero, and a caller that unboxes it
     * must test for null first.
     */
    private Integer domainTimeout;

    public String getDomainApi() {
        return domainApi;
    }

    public void setDomainApi(String domainApi) {
        this.domainApi = domainApi;
    }

    public String getDomainDevApi() {
        return domainDevApi;
    }

    public void setDomainDevApi(String domainDevApi) {
        this.domainDevApi = domainDevApi;
    }

    public String getDomainGeoApi() {
        return domainGeoApi;
    }

    public void setDomainGeoApi(String domainGeoApi) {
        this.domainGeoApi = domainGeoApi;
    }

    public String getDomainDatasetApi() {
        return domainDatasetApi;
    }

    public void setDomainDatasetApi(String domainDatasetApi) {
        this.domainDatasetApi = domainDatasetApi;
    }

    public Integer getDomainTimeout() {
        return domainTimeout;
    }

    public void setDomainTimeout(Integer domainTimeout) {
        this.domainTimeout = domainTimeout;
    }
}
