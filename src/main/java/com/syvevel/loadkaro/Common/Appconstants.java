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
    // Uploads go through this unsigned preset of the image host's account, so the app holds no
    // API key or secret.
    public static final String CLOUD_UPLOAD_PRESET = "loadkaro-trip-photos";
}
