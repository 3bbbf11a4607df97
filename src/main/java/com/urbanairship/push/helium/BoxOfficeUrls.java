package com.urbanairship.push.helium;

/**
 * A simple class containing BoxOffice URLs used by the helium connector
 *
 */
public class BoxOfficeUrls {

    /**
     * The base URL for BoxOffice; set from the properties key Glu-Push-URL when push is enabled
     */
    public static String url = "https://service.example";
}
