/*
 * A record for one voucher entry holding twelve String values given to the constructor and read
 * back through getters; only sttranfer and htu can change after construction.
 */
package cny.sency.com.senayancity.voucherProcess;

public class voucherredeemlist {

    private final String nmvoucher;
    private final String image;
    private final String point;
    private final String expdate;
    private final String klasifikasi;
    private final String visible;
    private final String qty;
    private final String remarkqty;
    private final String remarktotal;
    private final String nilai;
    /**
     * These are the only non-final fields, and their setters let a caller replace them after
     * construction.
     */
    private String sttranfer,htu;


    /**
     * Arguments are stored in the order given, with no parsing, checking or defaults, so null or
     * malformed values reach whoever reads the getters unchanged.
     */
    public voucherredeemlist(String nmvoucher, String image, String point, String expdate, String klasifikasi, String visible, String qty, String remarkqty, String remarktotal, String nilai, String sttranfer,String htu) {
        this.nmvoucher = nmvoucher;
        this.image = image;
        this.point = point;
        this.expdate = expdate;
        this.klasifikasi = klasifikasi;
        this.visible = visible;
        this.qty = qty;
        this.remarkqty = remarkqty;
        this.remarktotal = remarktotal;
        this.nilai = nilai;
        this.sttranfer = sttranfer;
        this.htu = htu;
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

    public String getNilai() {
        return nilai;
    }

    public String getSttranfer() {
        return sttranfer;
    }
    public void setSttranfer(String sttranfer) {
        this.sttranfer = sttranfer;
    }

    public String getHtu() {
        return htu;
    }
    public void setHtu(String htu) {
        this.htu = htu;
    }
}
