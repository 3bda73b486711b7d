/*
 * Immutable holder for one posted receipt, with every value kept as the String it was given.
 */
package cny.sency.com.senayancity.Snap;

/**
 * One receipt posting: its record, amount, up to five receipt pictures, the review's reason,
 * the tenant and the time it was sent.
 */
public class Arraylistdetailsnap {
    private final String record_id;
    private final String amount;
    /**
     * img1 to img5 are the five picture slots in order; how many are filled depends on what the
     * caller passes.
     */
    private final String img1;
    private final String img2;
    private final String img3;
    private final String img4;
    private final String img5;
    private final String app_reason;
    private final String trade;
    private final String createtime;

    /**
     * Arguments are positional: record, amount, the five pictures, the reason, the tenant and the
     * creation time. Swapping two of them still compiles but mislabels the data.
     */
    public Arraylistdetailsnap(String record_id, String amount, String img1, String img2, String img3,
                               String img4, String img5, String app_reason, String trade, String createtime) {
        this.record_id = record_id;
        this.amount = amount;
        this.img1 = img1;
        this.img2 = img2;
        this.img3 = img3;
        this.img4 = img4;
        this.img5 = img5;
        this.app_reason = app_reason;
        this.trade = trade;
        this.createtime = createtime;
    }

    public String getAmount() {
        return amount;
    }

    public String getImg1() {
        return img1;
    }

    public String getImg2() {
        return img2;
    }

    public String getImg3() {
        return img3;
    }

    public String getImg4() {
        return img4;
    }

    public String getImg5() {
        return img5;
    }

    public String getApp_reason() {
        return app_reason;
    }

    public String getTrade() {
        return trade;
    }

    public String getCreatetime() {
        return createtime;
    }
}
