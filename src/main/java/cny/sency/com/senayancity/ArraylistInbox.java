/*
 * Plain holder for one inbox row. All eight values arrive as Strings through a single positional
 * constructor. Notification reads idtrans, title, message and image from a tapped row and copies
 * them into SessionMgr for the detail screen. The setters replace a value unchecked and the
 * getters return it as stored, null included.
 */
package cny.sency.com.senayancity;

/**
 * One inbox message, in the column order of the INBOX table.
 */
public class ArraylistInbox {
    private String idtrans;
    private String title;
    private String message;
    private String image;
    private String nmpengirim;
    private String urladress;
    private String waktu;
    private String status;

    /**
     * Eight String parameters in a fixed order: a swapped argument compiles and silently fills the
     * wrong field.
     */
    public ArraylistInbox(String idtrans, String title, String message, String image,
                          String nmpengirim, String urladress, String waktu, String status) {
        this.idtrans = idtrans;
        this.title = title;
        this.message = message;
        this.image = image;
        this.nmpengirim = nmpengirim;
        this.urladress = urladress;
        this.waktu = waktu;
        this.status = status;
    }

    public String getIdtrans() {
        return idtrans;
    }

    public void setIdtrans(String idtrans) {
        this.idtrans = idtrans;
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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getNmpengirim() {
        return nmpengirim;
    }

    public void setNmpengirim(String nmpengirim) {
        this.nmpengirim = nmpengirim;
    }

    public void setUrladress(String urladress) {
        this.urladress = urladress;
    }

    public String getWaktu() {
        return waktu;
    }

    public void setWaktu(String waktu) {
        this.waktu = waktu;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
