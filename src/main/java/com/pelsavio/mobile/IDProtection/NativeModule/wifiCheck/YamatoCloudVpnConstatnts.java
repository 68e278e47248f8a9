/*
 * Shared constants: intent action names and extra keys for VPN state, network state and WiFi
 * details. Int codes cover VPN states, protocols, error codes, network status and type, WiFi auth
 * types, service commands and connectivity, and long codes cover database operation results.
 * Values are distinct within each group, but groups reuse numbers: 17 is both VPN_CONNECTED and
 * CODE_SERVICE_CHARON_START_CLOUD. A code therefore has meaning only together with the key it
 * travels with.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.wifiCheck;

public class YamatoCloudVpnConstatnts {

    // VPN state intent
    public static final String CLOUD_SERVICE_VPN_COMMAND = "com.pelsavio.cloud.vpn.command.INTENT";
    public static final String CHARON_VPN_SERVICE_COMMAND = "CHARON_VPN_SERVICE_COMMAND";
    public static final String CHARON_VPN_PROXY_PORTS = "CHARON_VPN_PROXY_PORTS";

    public static final String VPN_STATE_ACTION = "com.pelsavio.vpn.cloud.VPN_STATE_ACTION";
    public static final String VPN_SMART_SWITCH = "com.pelsavio.vpn.cloud.VPN_SMART_SWITCH";

    public static final String VPN_STATE = "VPN_STATE";
    /**
     * The states are not in lifecycle order: CONNECTING is 20, between DISCONNECTING (19) and
     * REVOKE (21). Compare them by equality, not by range.
     */
    public static final int VPN_CONNECTING = 20;
    public static final int VPN_CONNECTED = 17;
    public static final int VPN_DISCONNECTED = 18;
    public static final int VPN_DISCONNECTING = 19;
    public static final int VPN_REVOKE = 21;

    public static final String VPN_PROTOCOL = "VPN_PROTOCOL";
    public static final int VPN_PROTOCOL_OVPN = 2;
    public static final int VPN_PROTOCOL_WG = 3;
    /**
     * -1 sits outside the positive protocol codes, so it cannot collide with them.
     */
    public static final int VPN_PROTOCOL_UNKNOWN = -1;

    public static final String VPN_DETAILS = "VPN_DETAILS";

    public static final String VPN_ERROR_CODE = "VPN_ERROR_CODE";
    /**
     * In this group, success is 1, not 0.
     */
    public static final int VPN_SERVER_NO_ERROR = 1;
    public static final int VPN_SERVER_UNREACHABLE_ERROR = 2;
    public static final int VPN_SERVER_DOWNLOAD_CERT_ERROR = 20;

    public static final String VPN_MSG = "VPN_MSG";

    public static final String VPN_REGION = "VPN_REGION";

    // Network state intent
    public static final String NETWORK_STATE_ACTION = "com.pelsavio.vpn.cloud.NETWORK_STATE_ACTION";

    public static final String NETWORK_STATUS = "com.pelsavio.vpn.cloud.NETWORK_STATUS";
    public static final int NETWORK_STATUS_CONNECTED = 4;
    public static final int NETWORK_STATUS_DISCONNECTED = 5;

    public static final String NETWORK_TYPE = "com.pelsavio.vpn.cloud.NETWORK_TYPE";
    public static final int NETWORK_TYPE_WIFI = 1;
    public static final int NETWORK_TYPE_MOBILE = 2;
    public static final int NETWORK_TYPE_NONE = 3;

    public static final String NETWORK_WIFI_CONNECTIVITY = "com.pelsavio.vpn.cloud.NETWORK_WIFI_CONNECTIVITY";
    public static final String NETWORK_MOBILE_CONNECTIVITY = "com.pelsavio.vpn.cloud.NETWORK_MOBILE_CONNECTIVITY";

    // IDP wifi auth type
    public static final int WIFI_AUTH_TYPE_UNKNOWN = 49;
    /**
     * Auth codes run from 49 (UNKNOWN) to 56. WiFiHelper.getWiFiAuthType has no branch that yields
     * WPA3 (55).
     */
    public static final int WIFI_AUTH_TYPE_NO_PASS = 50;
    public static final int WIFI_AUTH_TYPE_WEP = 51;
    public static final int WIFI_AUTH_TYPE_WPA = 52;
    public static final int WIFI_AUTH_TYPE_WPA2 = 53;
    public static final int WIFI_AUTH_TYPE_EAP = 54;
    public static final int WIFI_AUTH_TYPE_WPA3 = 55;
    public static final int WIFI_AUTH_TYPE_WPA_WPA2 = 56;

    // VPN service call command
    public static final int CODE_SERVICE_START_LOCAL = 1;
    public static final int CODE_SERVICE_START_CLOUD = 2;
    public static final int CODE_SERVICE_STOP = 3;
    public static final int CODE_SERVICE_CHARON_START_CLOUD = 17;
    public static final int CODE_SERVICE_CHARON_START_LOCAL = 18;
    public static final int CODE_SERVICE_CHARON_STOP = 19;

    // Network connectivity state
    public static final int NETWORK_CONNECTIVITY_ENABLED = 6;
    public static final int NETWORK_CONNECTIVITY_DISABLED = 7;

    // db query return result
    public static final long DB_OPERATION_SUCCESS = 0;
    /**
     * Success is 0 and each failure has its own nonzero code, so a zero test separates success
     * from every failure.
     */
    public static final long DB_INSERT_FAILS = 1;
    public static final long DB_INSERT_FAILS_RECORD_EXIST = 2;
    public static final long DB_DELETE_FAILS = 3;
    public static final long DB_INSERT_FAILS_EXCEED_QUOTA = 4;

    public static final String WIFI_DETAIL_LINK_SPEED = "WIFI_DETAIL_LINK_SPEED";
    public static final String WIFI_DETAIL_RSSI = "WIFI_DETAIL_RSSI";
    /**
     * The key strings for SSID and BSSID contain "STATE_" while the constant names do not, so
     * refer to the constant rather than retyping the string.
     */
    public static final String WIFI_DETAIL_SSID = "WIFI_DETAIL_STATE_SSID";
    public static final String WIFI_DETAIL_BSSID = "WIFI_DETAIL_STATE_BSSID";
    public static final String WIFI_DETAIL_AUTH_TYPE = "WIFI_DETAIL_AUTH_TYPE";
    public static final String WIFI_DETAIL_STATE = "WIFI_DETAIL_STATE";

    public static final String KEY_RESTART_COUNTER = "KEY_RESTART_COUNTER";

}
