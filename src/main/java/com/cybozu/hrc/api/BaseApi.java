/*
 * Gives each subclass instance one ApiLink, created in the constructor.
 */
package com.cybozu.hrc.api;

public class BaseApi {

    private ApiLink apiLink;

    public BaseApi() {
        apiLink = new ApiLink();
    }

    protected ApiLink getApiLink() {
        return apiLink;
    }

}
