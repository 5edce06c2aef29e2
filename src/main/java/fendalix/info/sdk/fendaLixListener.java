/*
 * Declares the status codes and the two callbacks through which the SDK reports status changes and
 * received location strings to the app.
 */
package fendalix.info.sdk;

public interface fendaLixListener {

    /**
     * Codes passed to fendaLixDidUpdateStatus; fendaLix stores -1 before any arrives.
     */
    public static final int X_BEACON_STATUS_ENABLE = 1;
    public static final int X_BEACON_STATUS_BLUETOOTH_UNABLE = 2;
    public static final int X_BEACON_STATUS_BEACON_NOT_SUPPORTED = 3;
    public static final int X_BEACON_STATUS_SERVER_ERROR = 4;


    void fendaLixDidUpdateStatus(int status);
    void fendaLixDidReciveLocation(String location);

}
