/*
 * Holds one tenant record as ten strings set in the constructor. Each has a getter and setter with
 * no checks, so nulls and empty values are kept as passed.
 */
package cny.sency.com.senayancity;

public class ArrayListTenant {
    private String kdtenant;
    private String kdkategori;
    private String floor;
    private String nama;
    private String storeno;
    private String phone;
    private String image;
    private String descs;
    private String wa;
    private String catalog;

    /**
     * All parameters are Strings, so callers must keep this exact order; swapping two of them,
     * such as floor and storeno, still compiles and silently stores each value in the other's
     * field.
     */
    public ArrayListTenant(String kdtenant, String kdkategori, String floor, String nama, String storeno, String phone, String image, String descs, String wa, String catalog) {
        this.kdtenant = kdtenant;
        this.kdkategori = kdkategori;
        this.floor = floor;
        this.nama = nama;
        this.storeno = storeno;
        this.phone = phone;
        this.image = image;
        this.descs = descs;
        this.wa = wa;
        this.catalog = catalog;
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

    /**
     * wa and catalog are the two fields this class has beyond ArrayListTenantDirectory, which
     * otherwise holds the same eight values in the same constructor order.
     */
    public String getWa() {
        return wa;
    }

    public void setWa(String wa) {
        this.wa = wa;
    }

    public String getCatalog() {
        return catalog;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }
}
