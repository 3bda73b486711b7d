/*
 * Endpoint strings built from SessionMgr.global_urlscx once, when the class initializes; later
 * changes to it are not seen.
 */
package cny.sency.com.senayancity;

public class URLs {
    private static final String ROOT_URL = SessionMgr.global_urlscx+"/ws_scx/sc_scx.asmx/";

    public static final String URL_REGISTER = ROOT_URL + "profile_insert_lite_json?";
    public static final String URL_LOGIN = ROOT_URL + "profile_get_data_password_json?";
}
