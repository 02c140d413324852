// Stand-in for the Facebook SDK's GraphResponse (served only as an AAR).
package com.facebook;

public class GraphResponse {
    GraphResponse() {
    }
}
