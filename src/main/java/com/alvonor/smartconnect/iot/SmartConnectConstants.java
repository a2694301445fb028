/*
 * Holds the fixed codes this IoT client library exchanges with its host service: intent action
 * names, an extra key, and integer tables for link transport, device kind, connection state and
 * launcher feature commands. The nested classes only group constants, and nothing here is computed
 * or stored at run time.
 */
package com.alvonor.smartconnect.iot;

public class SmartConnectConstants {
  /**
   * Both action strings sit in the same package namespace that the manager binds to as its host.
   */
  public static final String IOT_ADD_DEVICE_ACTION = "com.motorola.mobiledesktop.IOT_ADD";
  public static final String IOT_OPEN_SETTING_ACTION = "com.motorola.mobiledesktop.IOT_SETTING";

  /**
   * Intent extra key for a device MAC address; the format of the value is not fixed here.
   */
  public static final String EXTRA_MAC_ADDRESS = "mac_address";

  /**
   * Transport codes start at 0 for no link, so an int left at its default reads as having no
   * network.
   */
  public static class ConnectType {
    public static final int NETWORK_TYPE_NONE = 0;
    public static final int NETWORK_TYPE_WIFI = 1;
    public static final int NETWORK_TYPE_USB = 2;
    public static final int NETWORK_TYPE_WIFI_DIRECT = 3;
    public static final int NETWORK_TYPE_TUN = 4;
    public static final int NETWORK_TYPE_USB_PROXY = 5;
    public static final int NETWORK_TYPE_ETHERNET = 6;
    public static final int NETWORK_TYPE_AOA = 7;
  }

  /**
   * Device kinds start at 1; the value 0 has no name in this table.
   */
  public static class DeviceType {
    public static final int DEVICE_TYPE_PHONE = 1;
    public static final int DEVICE_TYPE_PAD = 2;
    public static final int DEVICE_TYPE_TV = 3;
    public static final int DEVICE_TYPE_DESKTOP = 4;
    public static final int DEVICE_TYPE_NOTEBOOK = 5;
  }

  /**
   * The connecting state is 2, so code that treats any nonzero value as online would count a link
   * still being set up.
   */
  public static class ConnectState {
    public static final int STATE_OFFLINE = 0;
    public static final int STATE_ONLINE = 1;
    public static final int STATE_CONNECTING = 2;
  }

  /**
   * SERVICE_TYPE_LAUNCH_FEATURE (1001 in decimal) is a service ID. The command IDs below it run
   * from 0x0001 to 0x0018 with 0x0012 unassigned, so a new command must not reuse a listed value.
   */
  public static class SmartConnectFeature {
    public static final int SERVICE_TYPE_LAUNCH_FEATURE = 0x000003E9;
    public static final int LAUNCHER_FEATURE_CMD_SHOW_QRCODE = 0x0001;
    public static final int LAUNCHER_FEATURE_CMD_SCAN_QRCODE = 0x0002;
    public static final int LAUNCHER_FEATURE_CMD_SHOW_DEVICES = 0x0003;
    public static final int LAUNCHER_FEATURE_CMD_GET_REMOTE_DEVICE_APP_LIST = 0x0004;
    public static final int LAUNCHER_FEATURE_CMD_START_REMOTE_APP = 0x0005;
    public static final int LAUNCHER_FEATURE_CMD_STOP_REMOTE_APPS = 0x0006;
    public static final int LAUNCHER_FEATURE_CMD_GET_REMOTE_RUNNING_APP_LIST = 0x0007;
    public static final int LAUNCHER_FEATURE_CMD_GET_APP_STREAMING_LIST = 0x0008;
    public static final int LAUNCHER_FEATURE_CMD_GET_QRCODE = 0x0009;
    public static final int LAUNCHER_FEATURE_CMD_MEDIA_CONTROL_KEY = 0x000A;
    public static final int LAUNCHER_FEATURE_CMD_CAST_PHONE = 0x000B;
    public static final int LAUNCHER_FEATURE_CMD_CONNECT_DEVICE = 0x000C;
    public static final int LAUNCHER_FEATURE_CMD_MOBILE_DESKTOP = 0x000D;
    public static final int LAUNCHER_FEATURE_CMD_MIRROR_PHONE = 0x000E;
    public static final int LAUNCHER_FEATURE_CMD_VIRTUAL_PHONE = 0x000F;
    public static final int LAUNCHER_FEATURE_CMD_WEB_CAM = 0x0010;
    public static final int LAUNCHER_FEATURE_CMD_APP_STREAM = 0x0011;
    public static final int LAUNCHER_FEATURE_CMD_APP_TO_TV = 0x0013;
    public static final int LAUNCHER_FEATURE_CMD_MOBILE_DESKTOP_TO_TV = 0x0014;
    public static final int LAUNCHER_FEATURE_CMD_MIRROR_TO_TV = 0x0015;
    public static final int LAUNCHER_FEATURE_CMD_SCREEN_SHARE = 0x0016;
    public static final int LAUNCHER_FEATURE_CMD_CROSS_CONTROL = 0x0017;
    public static final int LAUNCHER_FEATURE_CMD_EXPERIENCE_HUB_TO_TV = 0x0018;
  }
}
