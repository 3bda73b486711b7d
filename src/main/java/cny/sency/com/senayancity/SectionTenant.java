/*
 * Plain mutable holder of a name, a section flag, a category and a kode value, all set by the
 * constructor and public for direct access.
 */
package cny.sency.com.senayancity;

public class SectionTenant {

    public String name;
    public boolean isSection;
    public String category;
    public String kode;

    public SectionTenant(String name, boolean isSection, String category, String kode) {
        this.name = name;
        this.isSection = isSection;
        this.category = category;
        this.kode = kode;
    }
}
