/*
 * Plain holder for one category row. The constructor takes picture, name and code in that order,
 * all as Strings, and each has a getter and setter that store or return the value unchecked, so
 * any of them may be null.
 */
package cny.sency.com.senayancity;

/**
 * One tenant category: its picture, its name and its code.
 */
public class ArraylistCategory {
    private String image;
    private String kategory;
    private String kdkategory;

    /**
     * All three parameters are Strings, so passing them in the wrong order still compiles.
     */
    public ArraylistCategory(String image, String kategory, String kdkategory) {
        this.image = image;
        this.kategory = kategory;
        this.kdkategory = kdkategory;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getKategory() {
        return kategory;
    }

    public void setKategory(String kategory) {
        this.kategory = kategory;
    }

    public String getKdkategory() {
        return kdkategory;
    }

    public void setKdkategory(String kdkategory) {
        this.kdkategory = kdkategory;
    }
}
