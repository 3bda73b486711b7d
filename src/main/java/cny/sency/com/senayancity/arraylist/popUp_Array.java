package cny.sency.com.senayancity.arraylist;

/**
 * One pop-up promotion: picture, title, description, the module it opens and its link.
 */
public class popUp_Array {
    private final String imageurl;
    private final String title;
    private final String descs;
    private final String nmmodul;
    private final String linkmodul;

    public popUp_Array(String imageurl, String title, String descs, String nmmodul, String linkmodul) {
        this.imageurl = imageurl;
        this.title = title;
        this.descs = descs;
        this.nmmodul = nmmodul;
        this.linkmodul = linkmodul;
    }

    public String getImageurl() {
        return imageurl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescs() {
        return descs;
    }

    public String getNmmodul() {
        return nmmodul;
    }

    public String getLinkmodul() {
        return linkmodul;
    }
}
