package com.syvevel.loadkaro.Common;

/**
 * The server's endpoints and the image host's account.
 */
public class Appconstants {
    public static final String NONSTOP_LOGIN = "http://api.example/api/loadcaro_login.php";
    public static final String TODAYCSC = "http://api.example/api/loadcaro_todaycsc.php";
    public static final String NONSTOP_STORE_LOCATION = "http://api.example/api/loadcaro_store_location.php";
    public static final String NONSTOP_TOKEN_STORE = "http://api.example/api/loadcaro_token_store.php";

    public static final String CLOUD_NAME = "loadkaro";
    public static final String CLOUD_API_KEY = "loadkaro-api-key";
    public static final String CLOUD_SECRET_KEY = "loadkaro-api-secret";
}
