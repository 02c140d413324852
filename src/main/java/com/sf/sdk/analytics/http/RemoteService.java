/*
 * Declares the contract for sending a request with a parameter map and getting the reply text
 * back, plus the checked exception for an error reply.
 */
package com.sf.sdk.analytics.http;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;

import service.ServiceRequest;

/**
 * 内部使用接口，您没必要使用
 */
public interface RemoteService {

    class ServiceUnavailableException extends Exception {
        ServiceUnavailableException(String message){
            super(message);
        }
    }
    String request(ServiceRequest request, Map requestParams) throws ServiceUnavailableException, IOException, JSONException;

}
