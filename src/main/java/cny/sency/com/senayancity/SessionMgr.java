/*
 * Holds app-wide mutable state in public static fields that screens read and write directly, plus
 * server base URLs and media URLs built from them. None of these values are stored on disk: each
 * returns to its initializer when the process restarts, unlike what SessionManager keeps. An
 * instance only keeps the context it is given.
 */
package cny.sency.com.senayancity;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class SessionMgr {

    /**
     * Static, so the flag is shared by every instance and screen for the life of the process.
     */
    public static boolean isViewShowndir = false;
    // Shared Preferences
    SharedPreferences pref;
    public SessionManager sesi;
    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    public  static  String namavoucher = "";
    public  static  String cardno = "";
    public  static  String securitycode = "";
    public  static  String barcodetext = "";
    public  static  String qtyvoucher = "";
    public  static  String nilaivoucher = "";
    /**
     * Starts null, unlike the string fields, which start as "".
     */
    public  static  byte[] tempsnap;
    public  static  String tncsnap = "";
    public  static  String tncsnapurl = "";

    public  static  String idktp = "";
    public  static  String snapstatus = "";
    public  static  String tenant = "";
    public  static  String amount = "";
    public  static  String remark = "";
    public  static  String urlcardid = "";
    public  static  String tempdigitalimage = "";
    /**
     * These lists are created once, when the class loads, and shared, so adding to or clearing
     * them affects every reader.
     */
    public static ArrayList<String> snapImages = new  ArrayList<>();
    public static ArrayList<byte[]> snapImages2 = new  ArrayList<>();
    public static int mapid = 10;


    public static  String statusreserve = "";
    public static  String qrmom = "";
    public static  String nmkategori = "";
    /**
     * A Boolean wrapper, so it can be set to null, and unboxing null throws NullPointerException.
     */
    public static  Boolean notifisopen = false;
    public static  String isreward = "";
    public static  String idservices = "";
    public static  String backshake = "";
    /**
     * Flags of this kind hold strings such as "N" rather than booleans, so checks must compare
     * strings.
     */
    public static String searchloc= "N";
    public static String searchresult = "";
    public static String searchimage = "";
    public static String qrcode = "";
    public static String idgames = "";
    public static String isDelivery = "N";
    public static String isMagazine = "N";
    public static String urldownloadfile = "";
    public static String cal_title = "";
    public static String cal_message = "";
    public static String cal_tgl = "";
    public static String cal_jam = "";
    public static String cal_menit = "";
    public static String cal_voucher = "";
    public static String cal_status = "";
    public static String cal_expdate = "";
    public static String id_scxcateg = "";
    public static String nohp = "";
    public static String kodeverify = "";
    public static String dataBaru = "";
    public static String bForgot = "N";


    public static String global_url =  "http://senayancity.com";
    public static String global_urlscx = "http://scx.senayancity.com"; // SCX server


    /**
     * These three URLs are joined once, at class initialisation, so assigning a new global_url
     * later leaves them unchanged.
     */
    public static String url_lucky_back = global_url +"/apps/media/background.png";
    public static String url_lucky_standby = global_url +"/apps/media/standby.gif";
    public static String url_lucky_open = global_url +"/apps/media/tap2.gif";
    public static String kdevent = "";


    public static  String kdtenat = "";
    public static  String kdkategori = "";
    public static  String namatenant = "";
    public static  Boolean isHome = true;
    public static int unread = 0;
    public static  String imageurl = "";
    public static  String title = "";
    public static  String message = "";
    public static  String urladdress = "";
    public static  int messagecount = 0;
    public static  String note = "";
    public static  String photo = "";
    public static  boolean isViewShownnotif = false;
    public  static  String sms = "";
    public  static  String idtrans = "";
    public  static  String photopath = "";


    public static  String versi = "2.6";

    // Context
    Context context;
    // Shared pref mode
    int PRIVATE_MODE = 0;

    // Constructor
    public SessionMgr(Context context){
        // Only context is assigned; pref, editor and sesi stay null.
        this.context = context;
    }

}
