// Stand-in for the Facebook SDK's HttpMethod (served only as an AAR).
package com.facebook;

public enum HttpMethod {
    GET
}
