/*
 * Plain holder of six private string fields, with no behaviour of its own.
 */
package cny.sency.com.senayancity.arraylist;

public class Content
{
    private String banner;
    private String keyid;
    private String menus;
    private String mobile;
    private String sort;
    private String url;
}
