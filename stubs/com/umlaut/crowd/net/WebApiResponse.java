// Stand-in for the insight Core SDK (com.umlaut.crowd): the status code and body of a web API answer.
package com.umlaut.crowd.net;

public class WebApiResponse {
    public int responseCode;
    public String content;

    public WebApiResponse(int responseCode, String content) {
        this.responseCode = responseCode;
        this.content = content;
    }
}
