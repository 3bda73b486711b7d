/*
 * Declares an empty class in the handler package, with no fields, methods or supertype.
 */
package cny.sency.com.senayancity.handler;

public class BarcodeReaderActivity {
}
