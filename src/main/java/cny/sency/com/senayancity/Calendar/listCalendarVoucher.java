/*
 * Holds the strings that describe one calendar voucher row, filled once through the constructor
 * and read by MyCalendarAdapter when binding rows and handling clicks. Ten values are final; the
 * rest can be changed through setters.
 */
package cny.sency.com.senayancity.Calendar;

public class listCalendarVoucher {
    /**
     * Fixed after construction. Of these, the adapter reads nmvoucher, image, expdate, klasifikasi
     * and nilai.
     */
    private final String nmvoucher,image,point , expdate , klasifikasi , visible , qty, remarkqty , remarktotal,nilai;
    private String sttranfer ;
    /**
     * Mutable through setters. The adapter compares htu with "Y" and stsenable with "N", and
     * passes font_button and button_color to Color.parseColor, so these must not be null when a
     * row is bound.
     */
    private String htu, title,message, tgl,jam,stsreminder, stsenable, font_button, button_color, header_caption, st_function, button_caption;

    /**
     * All 23 arguments are Strings taken in position order, so swapped arguments still compile and
     * only show up as wrong data. The parameter order matches the field order of the declarations
     * above.
     */
    public listCalendarVoucher(String nmvoucherParam, String imageParam, String pointParam, String expdateParam, String klasifikasiParam
        , String visibleParam, String qtyParam, String remarkqtyParam, String remarktotalParam,String nilaiParam,String sttranferParam,String htuParam, String titleParam, String messageParam, String tglParam,String jamParam, String stsreminderParam, String stsenableParam, String font_buttonParam, String button_colorParam, String header_captionParam, String st_functionParam,String button_captionParam) {

        nmvoucher = nmvoucherParam;
        image = imageParam;
        point = pointParam;
        expdate = expdateParam;
        klasifikasi = klasifikasiParam;
        visible = visibleParam;
        qty = qtyParam;
        remarkqty = remarkqtyParam;
        remarktotal = remarktotalParam;
        nilai = nilaiParam;
        sttranfer = sttranferParam;
        htu = htuParam;
        title = titleParam;
        message = messageParam;
        tgl = tglParam;
        jam = jamParam;
        stsreminder = stsreminderParam;
        stsenable = stsenableParam;
        font_button = font_buttonParam;
        button_color = button_colorParam;
        header_caption = header_captionParam;
        st_function = st_functionParam;
        button_caption = button_captionParam;
    }

    public String getNmvoucher() {
        return nmvoucher;
    }

    public String getImage() {
        return image;
    }

    public String getPoint() {
        return point;
    }

    public String getExpdate() {
        return expdate;
    }

    public String getKlasifikasi() {
        return klasifikasi;
    }

    public String getVisible() {
        return visible;
    }

    public String getQty() {
        return qty;
    }

    public String getRemarkqty() {
        return remarkqty;
    }

    public String getRemarktotal() {
        return remarktotal;
    }

    /**
     * Copied into SessionMgr.cal_menit when a reminder is set.
     */
    public String getNilai() {
        return nilai;
    }

    public String getSttranfer() {
        return sttranfer;
    }

    public void setSttranfer(String sttranferParam) {
        this.sttranfer = sttranferParam;
    }

    public String getHtu() {
        return htu;
    }

    public void setHtu(String htu) {
        this.htu = htu;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * tgl and jam are copied to SessionMgr.cal_tgl and cal_jam for the reminder, together with
     * title and message.
     */
    public String getTgl() {
        return tgl;
    }

    public void setTgl(String tgl) {
        this.tgl = tgl;
    }

    public String getJam() {
        return jam;
    }

    public void setJam(String jam) {
        this.jam = jam;
    }

    public String getStsreminder() {
        return stsreminder;
    }

    public void setStsreminder(String stsreminder) {
        this.stsreminder = stsreminder;
    }

    public String getStsenable() {
        return stsenable;
    }

    public void setStsenable(String stsenable) {
        this.stsenable = stsenable;
    }

    public String getFont_button() {
        return font_button;
    }

    public void setFont_button(String font_button) {
        this.font_button = font_button;
    }

    public String getButton_color() {
        return button_color;
    }

    public void setButton_color(String button_color) {
        this.button_color = button_color;
    }

    public String getHeader_caption() {
        return header_caption;
    }

    public void setHeader_caption(String header_caption) {
        this.header_caption = header_caption;
    }

    /**
     * Any value other than exactly "REDEEM", including the same word in another case, makes the
     * row button set a reminder instead of redeeming.
     */
    public String getSt_function() {
        return st_function;
    }

    public void setSt_function(String st_function) {
        this.st_function = st_function;
    }

    public String getButton_caption() {
        return button_caption;
    }

    /**
     * button_caption is shown on the row button whether or not the button is enabled.
     */
    public void setButton_caption(String button_caption) {
        this.button_caption = button_caption;
    }

}
