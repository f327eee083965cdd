/*
 * Callback that receives a response body, its status code and a service name.
 */
package com.fenvezo;

public interface ServiceResponseListener {

    void onServiceResponse(String result, int responseCode, String serviceName);
}
