package cny.sency.com.senayancity.Model;

/**
 * Element type of Home's list field; Home keeps no data in it.
 */
public class model {
}
