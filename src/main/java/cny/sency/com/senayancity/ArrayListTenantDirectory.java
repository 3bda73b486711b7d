/*
 * Holds one tenant record as eight strings: the same leading fields, in the same constructor
 * order, as ArrayListTenant, but without wa and catalog. Every field has a plain getter and
 * setter.
 */
package cny.sency.com.senayancity;

public class ArrayListTenantDirectory {
    private String kdtenant;
    private String kdkategori;
    private String floor;
    private String nama;
    private String storeno;
    private String phone;
    private String image;
    private String descs;

    /**
     * The arguments are all Strings and are matched by position only, so a reordered call compiles
     * and stores values in the wrong fields; nothing is checked.
     */
    public ArrayListTenantDirectory(String kdtenant, String kdkategori, String floor, String nama, String storeno, String phone, String image, String descs) {
        this.kdtenant = kdtenant;
        this.kdkategori = kdkategori;
        this.floor = floor;
        this.nama = nama;
        this.storeno = storeno;
        this.phone = phone;
        this.image = image;
        this.descs = descs;
    }

    public String getKdtenant() {
        return kdtenant;
    }

    public String getKdkategori() {
        return kdkategori;
    }

    public String getFloor() {
        return floor;
    }

    public String getNama() {
        return nama;
    }

    public String getStoreno() {
        return storeno;
    }

    public String getPhone() {
        return phone;
    }

    public String getImage() {
        return image;
    }

    public String getDescs() {
        return descs;
    }

    public void setKdtenant(String kdtenant) {
        this.kdtenant = kdtenant;
    }

    public void setKdkategori(String kdkategori) {
        this.kdkategori = kdkategori;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public void setNama(String nama) {
        this.nama = nama;
    }

    public void setStoreno(String storeno) {
        this.storeno = storeno;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setDescs(String descs) {
        this.descs = descs;
    }
}
