/*
 * Gathers compile-time constants for device discovery, connection and messaging: String key names
 * and their enumerated values, plus int ports, error codes and indexes. Because static final
 * primitives and String literals are inlined into the classes that read them, changing a value
 * takes effect only after those classes are recompiled. The private constructor leaves the static
 * fields as the only way to use the class.
 */
package com.syteza.filemanager.trans.util;

/**
 * CONSTANT utility class
 *    
 */
public class Constants {
    
    /**
     * Private, so no instance can be created from outside the class.
     */
    private Constants(){

    };
    
    /**
     * part1 of authentication key
     */
    public static final String AGREE_KEY_1 = "AGREE_KEY_1_PLACEHOLDER";
    /**
     * part2 of authentication key
     */
    public static final String AGREE_KEY_2 = "AGREE_KEY_2_PLACEHOLDER";
    /**
     * ID, _ID
     */
    public static final String ID = "_id";
    public static final String LENOVOID = "lenovo_id";
    /**
     * device info alias 
     */
    public static final String ALIAS = "device_alias";
    /**
     * APP broad message type: message, push, ping, pong. 
     */
    public static final String MESSAGE_TYPE = "message_type";
    /**
     * Same value as MESSAGE_TYPE, so the two names read and write one key.
     */
    public static final String MESSAGETYPE = "message_type";
    public static final String DEVICE_IP = "device_ip";
    public static final String DEVICE_PORT = "device_port";
    public static final String LONGITUDE = "device_longitude";
    public static final String LATITUDE = "device_tatitude";
    public static final String DEVICE_PUBLICIP = "device_publicip";
    public static final String LAN_PORT = "device_lanport";
    /**
     * These are key names; the port numbers themselves are the int FTP_COMMAND_PORT and
     * FTP_DATA_PORT below.
     */
    public static final String COMMAND_PORT = "command_port";
    public static final String DATA_PORT = "data_port";
    /**
     * Holds a port number as text, the same number as the int WEBSERVER_PORT, rather than a key
     * name.
     */
    public static final String WEB_PORT = "8223";
    public static final String MACS = "device_mac";
    public static final String FROMPID = "srcpid";
    public static final String GET_DEVICE_INFO = "get_device_info";
    public static final String LAUNCH_SERVICE = "launch_service";
    
    /** Web Server port. */
    public static final int WEBSERVER_PORT = 8223;
    
    /** MULTICAST port. */
    public static final int MULTICAST_PORT = 3880;
    /** FTP command port. */
    public static final int FTP_COMMAND_PORT = 2121;
    /** FTP data port. */
    public static final int FTP_DATA_PORT = 3131;
    /** single cast port. */
    public static final int SINGLECAST_PORT = 10000;
    
    /** lan server port. */
    public static final int LANSERVER_PORT = 20001;
    
    /** multicast address */
    public static final String MULTICAST_GROUP = "234.5.6.7";
    /**
     * IGRS response
     */
    public static final String IGRS_RESPONSE = "igrs_response";
    /**
     * LAN response
     */
    public static final String LAN_RESPONSE = "lan_response";
    /**
     * USB response
     */
    public static final String USB_RESPONSE = "usb_response";
    
    /**
     * MAC ADDRESS
     */
    public static final String MAC_ADDRESS = "mac";
    public static final String MAC_INTERFACE = "interface";
    public static final String DEVICEID = "device_id";
    public static final String PHONE_DEVICE_ID = "phone_device_id";
    /**
     * NET TYPE
     */
    public static final String NETTYPE = "nettype";
    /**
     * Values paired with the NETTYPE key; NETTYPE_ETHER's value is LAN.
     */
    public static final String NETTYPE_WIFI = "WIFI";
    public static final String NETTYPE_3G = "3G";
    public static final String NETTYPE_ETHER = "LAN";
    public static final String NETTYPE_OTHER = "UNKNOWN";

    /**
     * CONNECT TYPE
     */
    public static final String CONNTYPE="conntype";
	/**
	 * CONNECT TYPE USB
	 */
    public static final String CONNTYPE_USB="1";
	/**
	 * CONNECT TYPE P2P
	 */
    public static final String CONNTYPE_P2P="2";
	/**
	 * CONNECT TYPE INTERNET
	 */
    public static final String CONNTYPE_INTERNET="4";
    
    /**
     * DEVICE TYPE
     */
    public static final String DEVICETYPE = "device_type";
    /**
     * Values paired with the DEVICETYPE key.
     */
    public static final String DEVICETYPE_PC = "PC";
    public static final String DEVICETYPE_TV = "TV";
    public static final String DEVICETYPE_PAD = "PAD";
    public static final String DEVICETYPE_PHONE = "PHONE";
    public static final String DEVICETYPE_OTHER = "OTHER";
    public static final String CLIENT_NAME = "client_name";
    /**
     * DEVICE MODEL
     */
    public static final String DEVICEMODEL = "device_model";
    
    /**
     * Each version key is followed by its value, kept as a numeric string.
     */
    public static final String BUILD_VERSION="build_version";
    public static final String BUILD_VERSION_VALUE="0";
    public static final String TDC_PROTOCOL_VERSION = "tdc_protocol_version";
    public static final String TDC_PROTOCOL_VERSION_VALUE = "2";
    public static final String WIFI_PROTOCOL_VERSION = "wifi_protocol_version";
    public static final String WIFI_PROTOCOL_VERSION_VALUE = "1";
    public static final String PROTOCOL_VERSION = "protocol_version";
    public static final String PROTOCOL_VERSION_VALUE = "3";
    
    
    
    /**
     * pid of device
     */
    public static final String PID = "pid";
    
    
    /**
     * service info
     */
    public static final String SERVICEINFO = "services";
    
	/**
	 * Consecutive error codes 30001 to 30003.
	 */
	public static final int ERROR_CONFIG = 30001;
    public static final int ERROR_AUTH = 30002;
    public static final int ERROR_CONNECT = 30003;
    
	/**
	 * ERRLIST_MAX equals the number of ERR_ indexes below, 0 to 3, so an array sized ERRLIST_MAX
	 * has one slot each and ERR_LAN = 3 is its last valid index; adding an index means raising
	 * ERRLIST_MAX to stay in range.
	 */
	public static final int ERRLIST_MAX = 4;
    public static final int ERR_USB = 0;
    public static final int ERR_IGRS = 1;
    public static final int ERR_XMPP = 2;
    public static final int ERR_LAN = 3;
    
    
    /**
     * serviceId
     */
    public static final String SERVICE_ID = "service_id";
    public static final String IS_READY = "is_ready";
    public static final String READY_OK = "ready_ok";
    /**
     * service name
     */
    public static final String SERVICE_NAME = "service_name";
    /**
     * service type
     */
    public static final String SERVICE_TYPE = "service_type";
    public static final String SERVICE_CHANGE = "service_change";
    /**
     * service status
     */
    public static final String SERVICE_STATUS = "service_status";
    /**
     * service appid
     */
    public static final String SERVICE_APPID = "appid";
    /**
     * service url
     */
    public static final String SERVICE_URL = "url";
    
    /**
     * Message settings
     */
    public static final String MESSAGE = "message";
    public static final String SERVICE = "service";
    public static final String MESSAGE_SERVICE = "message_service";
    public static final String MESSAGETYPE_IQ = "iq";
    public static final String MESSAGETYPE_NORMAL = "bald";
    public static final String MESSAGETYPE_ONLINE = "online";
    public static final String MESSAGETYPE_OFFLINE = "offline";
    public static final String STATUS = "status";
    /**
     * Several names share a value: MESSAGETYPE_PING and PING are both ping, MESSAGETYPE_PUSH and
     * PUSH both push, and likewise for pong, request and response, so an equals check cannot tell
     * which constant produced a string.
     */
    public static final String MESSAGETYPE_USB_PING = "usb_ping";
    public static final String MESSAGETYPE_USB_PONG = "usb_pong";
    public static final String MESSAGETYPE_PING = "ping";
    public static final String MESSAGETYPE_PONG = "pong";
    public static final String MESSAGETYPE_REQUEST = "request";
    public static final String MESSAGETYPE_RESPONSE = "response";
    public static final String MESSAGETYPE_PUSH = "push";
    public static final String MESSAGETYPE_UPDATE = "update";
    
    /**
     * These are text; they share values with CONNTYPE_USB and CONNTYPE_P2P, so only the key they
     * are stored under gives them meaning.
     */
    public static final String MODULE_ID_1 = "1";
    public static final String MODULE_ID_2 = "2";
    /**
     * STATUS_ONLINE and STATUS_OFFLINE equal MESSAGETYPE_ONLINE and MESSAGETYPE_OFFLINE.
     */
    public static final String STATUS_ONLINE = "online";
    public static final String STATUS_OFFLINE = "offline";
    public static final String STATUS_CONNECT_FAIL = "connect_fail";
    public static final String ACTION = "action";
    public static final String SESSIONID = "session_id";
    public static final String BODY = "body";
    public static final String DEVICEINFO = "deviceinfo";
    public static final String STOP = "stop";
    public static final String PUSH = "push";
    public static final String REQUEST = "request";
    public static final String RESPONSE = "response";
    public static final String PING = "ping";
    public static final String PONG = "pong";
    /**
     * LAN_PING and LAN_PONG differ from the plain PING and PONG values, as do MESSAGETYPE_USB_PING
     * and MESSAGETYPE_USB_PONG.
     */
    public static final String LAN_PING = "lan_ping";
    public static final String LAN_PONG = "lan_pong";
    public static final String UPLOAD = "upload";
    public static final String CONTENTS = "contents";
    public static final String DOWNLOAD = "download";
    public static final String TO_DEVICE = "to_device";
    public static final String FROM_DEVICE = "from_device";
    
    public static final String STATUS_VERSION_MISMATCH_PHONE = "version_mismatch_phone_higher";
    public static final String STATUS_VERSION_MISMATCH_PC = "version_mismatch_pc_higher";
    public static final String STATUS_DIFFERENT_NETWORK = "different_network";
    /**
     * A readable phrase with spaces and capitals, unlike the lowercase underscore values around
     * it, so it must be matched exactly as written.
     */
    public static final String EXCEPTION_IGNORE_SAME_CONNECTION = "Ignore same connected";
    
    /**
     * Int states 0 and 1, separate from the String constants.
     */
    public static final int AUTHENED = 0;
    public static final int CONNECTED = 1;
    
    /**
     * A key name, not a length value.
     */
    public static final String PACKET_LENGTH = "packet_length";
    
    public static final int USBBUS_PORT = 10005;
    /**
     * Ints 1 and 2; the String CONNTYPE_USB and CONNTYPE_P2P hold "1" and "2", but an int never
     * equals a String, so compare each within its own type.
     */
    public static final int CONNTYPE_WIFI_VFC = 1;
    public static final int CONNTYPE_WIFI_TDC = 2;

}
