// Stand-in for the Appsee analytics SDK (an analytics service, not served by any registry): records nothing.
package com.appsee;

public class Appsee {

    public static void start(String apiKey) {
    }
}
