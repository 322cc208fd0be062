/*
 * Ten states; declaration order fixes each constant's ordinal() and its position in values().
 */
package app.ui;

public enum LoginStatus{
    NOT_CONFIGURED,
      CHECKING,
      WIFI_OFF,
      NO_WIFI,
      AUTHED,
      NON_CAMPUS,
      DEVICE_FULL,
      FAILED,
      ABNORMAL,
      STALE_OK
}
