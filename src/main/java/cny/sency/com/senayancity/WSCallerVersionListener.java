/*
 * Callback reporting through a single flag whether a web service call succeeded.
 */
package cny.sency.com.senayancity;

public interface WSCallerVersionListener {
    void onGetResponse(boolean success);
}
