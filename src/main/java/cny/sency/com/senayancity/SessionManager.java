/*
 * Wraps one SharedPreferences file, named by PREF_NAME and opened in private mode, as a key-value
 * store for strings the app keeps: URLs, JSON text, profile fields, inbox data and login state.
 * Each setter puts its value through the single shared editor and commits at once, so the write is
 * done before the setter returns. Each getter reads straight from pref and yields an empty string
 * when its key is absent. Several accessor pairs share one key, so they read and overwrite the
 * same value. logout wipes the whole file, and getArrayHome parses a stored JSON list with Gson.
 */
package cny.sency.com.senayancity;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every instance asks the context for the same named file, and SharedPreferences hands out one
 * shared object per name within a process, so separate SessionManager instances see each other's
 * writes.
 */
public class SessionManager {
    /**
     * The preferences object every getter reads from; it is opened once, in the constructor.
     */
    SharedPreferences pref;

    /**
     * One editor obtained in the constructor and reused by every setter; because each setter
     * commits right after its put, no change stays pending on it between calls.
     */
    SharedPreferences.Editor editor;
    Context context;

    // Sharedpref file name
    String PREF_NAME = "sency";
    /**
     * KEY_TOKEN and KEY_LOGIN are written only by cerateLoginSession, and no getter in this class
     * reads either key.
     */
    private static final String KEY_TOKEN = "tokenLogin";
    private static final String KEY_LOGIN = "isLogin";
    /**
     * 0 is the value of Context.MODE_PRIVATE, so the file belongs to this app alone.
     */
    int PRIVATE_MODE = 0;

    /**
     * The file and the editor are opened here, so any getter or setter works right after
     * construction; context must be non-null, since getSharedPreferences is called on it.
     */
    public SessionManager(Context context){
        this.context = context;
        pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    // Session Method
    //Banner
    public  void setBanner(String banner) {
        editor.putString("banner",banner);
        // commit writes synchronously and returns whether the write succeeded; this setter, like
        // every other one here, ignores that result.
        editor.commit();
    }
    public String getbanner() {
        // With "" as the default, a missing key and a stored empty string look the same to
        // callers; the same holds for every getter that passes "".
        return pref.getString("banner", "");
    }
    //url Banner
    public  void setUrl_banner(String banner) {
        editor.putString("urlbanner",banner);
        editor.commit();
    }
    public String getUrl_banner() {
        return pref.getString("urlbanner", "");
    }
    public  void setUrl_scx(String scx) {
        editor.putString("scx",scx);
        editor.commit();
    }
    public String getUrl_scx() {
        return pref.getString("scx", "");
    }
    //WhatsOn
    public  void setUrl_whatson(String whatson) {
        editor.putString("urlwhatson",whatson);
        editor.commit();
    }
    public String getUrl_whatson() {
        return pref.getString("urlwhatson", "");
    }
    public  void setUrl_event(String event) {
        editor.putString("urlevent",event);
        editor.commit();
    }
    public String getUrl_event() {
        return pref.getString("urlevent", "");
    }
    //About Senayan City
    public  void setUrl_about(String about) {
        editor.putString("urlabout",about);
        editor.commit();
    }
    public String getUrl_about() {
        return pref.getString("urlabout", "");
    }
    public  void setUrl_contact(String contact) {
        editor.putString("urlcontact",contact);
        editor.commit();
    }
    public String getUrl_contact() {
        return pref.getString("urlcontact", "");
    }
    //CATEG
    public  void setUrl_categ(String categ) {
        editor.putString("urlcateg",categ);
        editor.commit();
    }
    public String getUrl_categ() {
        return pref.getString("urlcateg", "");
    }
    //SCX CATEG
    public  void setUrl_SCXcateg(String categ) {
        editor.putString("urlscxcateg",categ);
        editor.commit();
    }
    public String getUrl_SCXcateg() {
        return pref.getString("urlscxcateg", "");
    }
    //Magazine
    public  void setUrl_Magazine(String mag) {
        editor.putString("urlmag",mag);
        editor.commit();
    }
    public String getUrl_Magazine() {
        return pref.getString("urlmag", "");
    }
    //PDF
    public  void setUrl_pdf(String pdf) {
        editor.putString("urlpdf",pdf);
        editor.commit();
    }
    //PDF
    public String getUrl_pdf() {
        return pref.getString("urlpdf", "");
    }
    //Dir
    public  void setUrl_dir(String dir) {
        editor.putString("urldir",dir);
        editor.commit();
    }
    //Dir
    public String getUrl_dir() {
        return pref.getString("urldir", "");
    }

    //Category json
    public  void setJsonCategory(String categs) {
        // The string is stored as given; nothing here checks that it is JSON, so getJsonCategory
        // returns exactly what was last set, and callers do any parsing.
        editor.putString("categ",categs);
        editor.commit();
    }
    //Category json
    public String getJsonCategory() {
        return pref.getString("categ", "");
    }
    //SCX Category json
    public  void setJsonSCXCategory(String categs) {
        editor.putString("scxcateg",categs);
        editor.commit();
    }
    //SCX Category json
    public String getJsonSCXCategory() {
        return pref.getString("scxcateg", "");
    }
    //Directory json
    public  void setJsonDirectory(String dir) {
        editor.putString("listdir",dir);
        editor.commit();
    }
    //Directory json
    public String getJsonDirectory() {
        return pref.getString("listdir", "");
    }
    //REWARD
    public  void setReward(String reward) {
        editor.putString("voucher",reward);
        editor.commit();
    }
    //REWARD
    public String getReward() {
        return pref.getString("voucher", "");
    }
    public  void setOthers(String others) {
        editor.putString("others",others);
        editor.commit();
    }
    public String getOthers() {
        return pref.getString("others", "");
    }
    //Services
    public  void setServices(String services) {
        editor.putString("services",services);
        editor.commit();
    }
    //Services
    public String getServices() {
        return pref.getString("services", "");
    }
    //PopUp Image
    public  void setPopUp(String popup) {
        editor.putString("popup",popup);
        editor.commit();
    }
    //PopUp Image
    public String getPopUp() {
        return pref.getString("popup", "");
    }


    /**
     * Create login session
     */
    //Login SessionManager
    public void cerateLoginSession(String token) {
        // Storing login value as TRUE
        editor.putString(KEY_TOKEN,token);
        // The token and the login flag go into one commit, and SharedPreferences applies the
        // changes of a commit together, so both are stored or neither is.
        editor.putBoolean(KEY_LOGIN, true);
        // commit changes
        editor.commit();
    }

    public void logout(){
        // Clearing all data from Shared Preferences
        editor.clear();
        // clear removes every key in the file, not only the login ones, so cached URLs, JSON,
        // profile fields, inbox data and the home array all read back empty afterwards.
        editor.commit();
    }

    /*getSecurityCode*/
    public String getSecurityCode() {
        return pref.getString("securitycode", "");
    }
    public void setSecurityCode(String securitycode){
        editor.putString("securitycode", securitycode);
        editor.commit();
    }

    /*getToken*/
    public String getToken() {
        // Reads "token", the key setToken writes; the token stored by cerateLoginSession sits
        // under KEY_TOKEN and is not returned here.
        return pref.getString("token", "");
    }
    public void setToken(String token){
        editor.putString("token", token);
        editor.commit();
    }

    /*Get USERNAME*/
    public void setUsername(String username){
        editor.putString("username", username);
        editor.commit();
    }
    public String getUsername() {
        return pref.getString("username", "");
    }
    /*Get NAME */
    public void setName(String name){
        editor.putString("name", name);
        editor.commit();
    }
    public String getName() {
        return pref.getString("name", "");
    }
    public void setVersiAnd(String version){
        editor.putString("lastversion_and", version);
        editor.commit();
    }
    public String getVersiAnd() {
        return pref.getString("lastversion_and", "");
    }
    public void setMobile(String mobile){
        editor.putString("mobile", mobile);
        editor.commit();
    }
    public String getMobile() {
        return pref.getString("mobile", "");
    }
    public void setEmail(String email){
        editor.putString("email", email);
        editor.commit();
    }
    public String getEmail() {
        return pref.getString("email", "");
    }
    public void setlinkXXI(String temp){
        editor.putString("link_XXI", temp);
        editor.commit();
    }
    public String getlinkXXI() {
        return pref.getString("link_XXI", "");
    }
    public void setlinkXXIPre(String temp){
        editor.putString("link_XXI_pre", temp);
        editor.commit();
    }
    public String getlinkXXIPre() {
        return pref.getString("link_XXI_pre", "");
    }
    public void setPassword(String password){
        editor.putString("password", password);
        editor.commit();
    }
    public String getPassword() {
        return pref.getString("password", "");
    }
    //Get parking
    public String getPARKING() {
        return pref.getString("parking", "");
    }
    public void setPARKING(String PARK){
        editor.putString("parking", PARK);
        editor.commit();
    }
    //Total Redeem
    public void setsumRedeem(String sumredeem){
        editor.putString("sumRedeem", sumredeem);
        editor.commit();
    }
    public String getsumRedeem() {
        // getsumRedeem and getRedeem read the same "sumRedeem" key, and setsumRedeem and setRedeem
        // both overwrite it.
        return pref.getString("sumRedeem", "");
    }


    public void setDeviceid(String deviceid){
        editor.putString("deviceid", deviceid);
        editor.commit();
    }
    public String getDeviceid() {
        return pref.getString("deviceid", "");
    }
    //Link LINK
    public String getLink() {
        return pref.getString("Link", "");
    }
    public void setLink(String link){
        editor.putString("Link", link);
        editor.commit();
    }
    //Page
    public String getPage() {
        return pref.getString("str_page", "");
    }
    public void setPage(String page){
        editor.putString("str_page", page);
        editor.commit();
    }
    //KEY ID
    public String getKeyid() {
        return pref.getString("key_id", "");
    }
    public void setKeyid(String keyid){
        editor.putString("key_id", keyid);
        editor.commit();
    }
    //TITTLE
    public String getTitle() {
        // "title" is shared with getAbouttitle and getTitleinbox, so setTitle, setAbouttitle and
        // setinbox replace each other's value; for example, after setAbouttitle("A") and then
        // setinbox("B", ...), getTitle returns "B".
        return pref.getString("title", "");
    }
    public void setTitle(String title){
        editor.putString("title", title);
        editor.commit();
    }

    //THUMBNAIL
    public String getThumbnail() {
        // "thumbnail" is shared with getAboutThumbnail, so setThumbnail and setAboutThumbnail
        // overwrite each other.
        return pref.getString("thumbnail", "");
    }
    public void setThumbnail(String thumbnail){
        editor.putString("thumbnail", thumbnail);
        editor.commit();
    }
    //CONTENT
    public String getKonten() {
        // "konten" is a different key from the "content" used by getAboutcontent, so these two
        // hold separate values.
        return pref.getString("konten", "");
    }
    public void setKonten(String konten){
        editor.putString("konten", konten);
        editor.commit();
    }
    //JSONSCX
    public String getJsonSCX() {
        return pref.getString("jsonSCX", "");
    }
    public void setJsonSCX(String jsonscx){
        editor.putString("jsonSCX", jsonscx);
        editor.commit();
    }
    //JSONWN
    public String getJsonWN() {
        return pref.getString("JsonWN", "");
    }
    public void setJsonWN(String jsonwn){
        editor.putString("JsonWN", jsonwn);
        editor.commit();
    }
    //jsonEP
    public String getJsonEP() {
        return pref.getString("JsonEP", "");
    }
    public void setJsonEP(String jsonep){
        editor.putString("JsonEP", jsonep);
        editor.commit();
    }
    //jsonMag
    public void setJsonMag(String magazine) {
        editor.putString("jsonMag", magazine);
        editor.commit();
    }
    //Get jsonmag
    public String getJsonMag() {
        return pref.getString("jsonMag", "");
    }

    //RANDOM NUMBER
    public String getRandomNumber() {
        return pref.getString("random_number", "");
    }
    public void setRandomNumber(String randomnumber){
        editor.putString("random_number", randomnumber);
        editor.commit();
    }
    //Link TNCSCX
    public String getTNCSCX() {
        return pref.getString("link_tncscx", "");
    }
    public void setTNCSCX(String scxtnc){
        editor.putString("link_tncscx", scxtnc);
        editor.commit();
    }
    //CardNo
    public String getCardno() {
        return pref.getString("cardno", "");
    }
    public void setCardno(String cardno){
        editor.putString("cardno", cardno);
        editor.commit();
    }
    //Link TNC
    public String getTNCmore() {
        return pref.getString("link_tnc", "");
    }
    public void setTNCmore(String tnc){
        editor.putString("link_tnc", tnc);
        editor.commit();
    }
    //Link FAQSCX
    public String getFAQSCX() {
        return pref.getString("link_faqscx", "");
    }
    public void setFAQSCX(String scxfaq){
        editor.putString("link_faqscx", scxfaq);
        editor.commit();
    }
    //Link FAQ
    public String getFAQmore() {
        return pref.getString("link_faq", "");
    }
    public void setFAQmore(String faq){
        editor.putString("link_faq", faq);
        editor.commit();
    }
    //HIGHEST SCORE
    public String getHightScore() {
        return pref.getString("highscore", "");
    }
    /**
     * The score is stored as text, so a caller comparing scores must parse it; "9" sorts after
     * "10" as a string.
     */
    public void  setHighScore(String score){
        editor.putString("highscore", score);
        editor.commit();
    }
    //GET Link PP
    public String getPP() {
        return pref.getString("link_pp", "");
    }
    public void setPP(String pp){
        editor.putString("link_pp", pp);
        editor.commit();
    }
    //GET ABOUT Title
    public String getAbouttitle() {
        return pref.getString("title", "");
    }
    public void setAbouttitle(String title){
        editor.putString("title", title);
        editor.commit();
    }
    //GET ABOUT Content
    public String getAboutcontent() {
        return pref.getString("content", "");
    }
    public void setAboutcontent(String content){
        editor.putString("content", content);
        editor.commit();
    }
    //GET ABOUT Thumbnail
    public String getAboutThumbnail() {
        return pref.getString("thumbnail", "");
    }
    public void setAboutThumbnail(String thumbnail){
        editor.putString("thumbnail", thumbnail);
        editor.commit();
    }

    //jsonAb
    public String getJsonAb() {
        return pref.getString("JsonAb", "");
    }
    public void setJsonAb(String jsonAb){
        editor.putString("JsonAb", jsonAb);
        editor.commit();
    }

    //Total Redeem
    public String getRedeem() {
        return pref.getString("sumRedeem", "");
    }
    public void setRedeem(String redeem){
        editor.putString("sumRedeem", redeem);
        editor.commit();
    }
    //Array tab menu
    public String getTab() {
        return pref.getString("tabs", "");
    }
    public void setTab(String tab){
        editor.putString("tabs", tab);
        editor.commit();
    }

    //Nama tenant
    public String getTenant() {
        return pref.getString("nmtenant", "");
    }
    public void setTenant(String tenant){
        editor.putString("nmtenant", tenant);
        editor.commit();
    }
   //Save Field Ke inbox
    public void setinbox(String title,String body,String message,String urlmsg,String idinbox){
        // All five inbox fields are committed together; writing "title" here also replaces the
        // value returned by getTitle and getAbouttitle.
        editor.putString("title", title);
        editor.putString("body", body);
        editor.putString("message", message);
        editor.putString("urlinbox", urlmsg);
        editor.putString("idmessage", idinbox);
        editor.commit();
    }
    //Title Inbox
    public String getTitleinbox() {
        return pref.getString("title", "");
    }
    //body Inbox
    public String getBodyinbox() {
        return pref.getString("body", "");
    }
    //Image Inbox
    public String getImageinbox() {
        // Returns what setinbox stored under "message", that is, its message argument.
        return pref.getString("message", "");
    }
    //Url Inbox
    public String getUrlinbox() {
        return pref.getString("urlinbox", "");
    }
    //ID Inbox
    public String getIDinbox() {
        return pref.getString("idmessage", "");
    }

    public void setParkingLoc(String parkingloc){
        editor.putString("parkingloc", parkingloc);
        editor.commit();
    }
    //PARKING LOCATION
    public String getParkingLoc() {
        return pref.getString("parkingloc", "");
    }

    //Array list home

    public void ClearArrayHome() {
        // Uses a fresh editor from pref rather than the shared field; the removal is committed on
        // its own.
        pref.edit().remove("array").commit();
    }

    public ArrayList<HashMap<String, String>> getArrayHome(){
        // The fallback here is null, and Gson.fromJson returns null for null input, so this yields
        // null, not an empty list, when "array" is absent, as after ClearArrayHome or logout. A
        // malformed stored string makes Gson throw JsonSyntaxException. The anonymous TypeToken
        // subclass keeps the generic type, so Gson builds HashMap<String, String> entries.
        return new Gson().fromJson(pref.getString("array", null), new TypeToken<ArrayList<HashMap<String, String>>>() {}.getType());
    }
}
