/*
 * Holds the key names, command names, error names, server paths and sentinel numbers shared by the
 * code that builds and reads messages for the device's CGI interface. All members are strings
 * except COURSE_DISABLE and SPEED_DISABLE (float) and ALTITUDE_DISABLE (int). As interface fields
 * they are implicitly public static final constants, so the compiler copies their values into each
 * class that uses them, and a changed value takes effect only after those classes are recompiled.
 * Some names share a value: COMMAND and CMD both hold "Command", so either name produces the same
 * key.
 */
package com.renvetro.everio_sync_v4.middle.webapi;

/**
 * Everio標準[CGIインターフェース]定数.
 */
public interface WebApi {

    /**
     * リクエスト種別
     */
    public final static String REQ_TYPE = "RequestType";

    public final static String REQ_COUNT = "ReqCount";

    public final static String CTRL = "Ctrl";

    public final static String RES_COUNT = "ResCount";

    /**
     * These two command values take the capability keys declared below as parameters, as listed in
     * the parameter block further down.
     */
    public final static String GET_STATUS = "GetCamStatus";
    public final static String GET_FEATURE = "GetCamFeature";

    // Params key
    public final static String PARAMS = "Params";

    // Format key
    public final static String FORMAT = "Format";

    // Command key
    public final static String COMMAND = "Command";

    // Request info key
    public final static String REQ = "Requested";
    /**
     * HOST, PORT, SCHEME and PATH are key names, not the values themselves. The actual paths are
     * the PATH_ constants below, which begin with "/" and carry no scheme, host or port.
     */
    public final static String HOST = "Host";
    public final static String PORT = "Port";
    public final static String SCHEME = "Scheme";
    public final static String PATH = "Path";

    // Results values
    public final static String RES = "Result";

    // ERROR
    public final static String E_SIZE = "SizeError";
    /**
     * Every E_ value except E_SUCCESS ends in "Error". E_SUCCESS sits in the same group with the
     * value "Success", so matching on the "Error" suffix alone would not catch it.
     */
    public final static String E_DISABLE = "DisableError";
    public final static String E_IMPOSSIBLE = "ImpossibleError";
    public final static String E_SEQUENCE = "SequenceError";
    public final static String E_SUCCESS = "Success";
    public final static String E_REQUEST = "RequestError";
    public final static String E_ILLEGAL = "IllegalError";
    public final static String E_SESSION = "SessionError";

    // Capability keys
    public final static String SESSION_PATH = "SessionPath";
    public final static String SESSION_INTERVAL = "SessionInterval";
    public final static String WIFI_DIRECT = "WiFiDirect";
    public final static String VIDEO_FORMATS = "IndexVideoFormat";

    // Capability values keys
    public final static String MODE = "CamMode";
    public final static String MODE_INDEX_PHOTO = "StillImageIndex";
    public final static String MODE_INDEX_VIDEO = "VideoIndex";
    public final static String MODE_INDEX_VIDEO_IFRAME = "VideoIndexIframe";
    public final static String MODE_INDEX_VIDEO_MP4 = "VideoIndexMP4";
    public final static String MODE_MONITOR = "Monitor";
    /**
     * The value "MonitorMP4Rec" is not a spelling of the name MODE_MP4_MONITOR, so look mode
     * values up through these constants rather than building them from the names.
     */
    public final static String MODE_MP4_MONITOR = "MonitorMP4Rec";
    public final static String INDEX_FORMAT = "CamIndexVideoFormat";
    public final static String DURATION = "Duration";
    public final static String MEDIA_REMAINS = "MediaRemains";
    public final static String FREE_SPACE = "FreeSpace";
    public final static String CAMERA_NAME = "CamName";
    public final static String CAMERA_VERSION = "CamVer";
    public final static String MAC_ADDRESS = "MacAddress";

    // PT Data keys
    public final static String PAN_POSITION = "PanPosition";
    /**
     * TILT_POSITION holds the same "TiltPosition" string as TILTPOSITION further down;
     * PAN_POSITION has no such twin.
     */
    public final static String TILT_POSITION = "TiltPosition";

    // Digest info
    public final static String GET_DIGEST_INFO = "GetDigestInfo";
    public final static String PATH_THUMBNAIL = "ThumbnailPath";
    public final static String PATH_STATUS = "StatusPath";

    // Path
    public final static String PATH_MJPEG = "/cgi-bin/mjpeg.cgi";
    /**
     * Three paths sit under /php and end in .php (PATH_SETTING_MENU, PATH_SESSION_FINISH and
     * PATH_USER_KICK). Every other PATH_ value is a .cgi under /cgi-bin.
     */
    public final static String PATH_SETTING_MENU = "/php/send_setting.php";
    public final static String PATH_COMMAND = "/cgi-bin/cmd.cgi";
    public final static String PATH_GET_JPG = "/cgi-bin/get_jpg.cgi";
    public final static String PATH_SESSION_FINISH = "/php/session_finish.php";
    public final static String PATH_USER_KICK = "/php/session_user_force_end.php";
    public final static String PATH_AUTO_STATUS = "/cgi-bin/auto_status.cgi";
    public final static String PATH_MPEG2TS = "/cgi-bin/mpeg2ts.cgi";
    public final static String PATH_LPCM = "/cgi-bin/lpcm.cgi";
    public final static String PATH_HELLO = "/cgi-bin/hello.cgi";
    public final static String PATH_ERROR_CODE = "/cgi-bin/error_code.cgi";
    public final static String PATH_RESOURCE_RELEASE = "/cgi-bin/resource_release.cgi";
    public final static String PATH_CAMERA_STATUS = "/cgi-bin/camera_status.cgi";
    public final static String PATH_DIGITAL_PTZ_POSITION = "/cgi-bin/digital_ptz_position.cgi";
    public final static String PATH_PTZ_POSITION = "/cgi-bin/ptz_position.cgi";
    public final static String PATH_PT_POSITION = "/cgi-bin/pt_position.cgi";


    /**
     * 以下APIパラメータ.
     * "Param" : ["Param,"]
     * @param GetCamStatus, GetCamFeature
     *      "MacAddress" :
     *      "CamVer" :
     *      "CamName" :
     *      "IndexVideoFormat" :
     *      "MediaRemains" :
     *      "FreeSpace" :
     *      "Duration" :
     *      "CamMode" [
     *      "StillImageIndex",
     *      "VideoIndex",
     *      "VideoIndexIframe",
     *      "Monitor",
     *      "MonitorMP4Rec",
     *      "VideoIndexMP4"]
     * @param GetDigestInfo
     *      "StatusPath"
     *      "ThumbnailPath"
     */

    // 動画ファイル種別
    public final static String MIME_TYPE_VIDEO = "video/mp4";
    /**
     * Unlike MIME_TYPE_VIDEO, this value includes the surrounding double quotes and a backslash
     * before the slash, which is how the token appears inside raw JSON text, where "\/" is a
     * permitted escape. A comparison against a decoded string sees neither the quotes nor the
     * backslash.
     */
    public final static String MIME_TYPE_IFRAME = "\"video\\/mp4_iframe\"";
    // 静止画ファイル種別
    public final static String MIME_TYPE_IMAGE = "image/jpeg";

    // Command value

    // 検索
    public final static String SEARCH = "Search_Everio2012Regular";

    public final static String GET_MEDIA_INFO = "GetMediaInfo";

    public final static String GET_MEDIA_TOTAL = "GetMediaTotal";

    // TODO メディア情報検索関連
    public final static String HIGH_DEF = "HiDefinition";
    public final static String REDUCED = "ReducedSize";

    // 再生終端コマンド
    public final static String CTRL_CMD_END = "End";

    // 映像送出開始/終了
    public final static String SET_AV_START = "StartAvTransfer";
    public final static String SET_AV_CANCEL = "CancelAvTransfer";
    public final static String GET_AV_STATUS = "GetAvTransferStatus";

    // モニタリング
    public final static String SET_MONI_START = "MonitorStart";
    public final static String SET_MONI_STOP = "MonitorStop";

    // PT
    public final static String SET_PT_CTRL = "SetPTCtrl";
    public final static String SET_PT_ACTION = "SetPTAction";
    public final static String SET_PT_POSITION = "SetPTPosition";
    public final static String GET_PT_POSITION = "GetPTPosition";

    // モード
    public final static String SET_AUTO_CTRL = "SetCamAutoCtrl";

    // TODO 映像シーク
    public final static String START_SEC = "StartTime";

    // GetDigestInfo, GetMediaInfo 汎用
    public final static String INDEX = "IndexNum";
    public final static String START_INDEX = "StartIndexNum";
    public final static String DISPTYPE = "DispType";
    public final static String TOTAL = "TotalCount";
    /**
     * Progress is split across two keys, numerator and denominator, so a fraction needs both; for
     * example, 3 and 12 give one quarter.
     */
    public final static String PROGRESS = "ProgressNumerator";
    public final static String PROGRESS_MAX = "ProgressDenominator";
    public final static String AUDIO = "Audio";
    public final static String VIDEO = "Video";

    public final static String MEDIA_LIST = "MediaList";
    public final static String MEDIA_TYPE = "MediaType";
    public final static String LAST_DATE = "LastDate";
    public final static String TIME_LIST = "TimeList";
    public final static String RESOLUTION = "Resolution";
    /**
     * Both values use the width x height form, and 640x360 is exactly half of 1280x720 in each
     * dimension, so both keep the same 16:9 ratio.
     */
    public final static String RESOLUTION1280 = "1280x720";
    public final static String RESOLUTION640 = "640x360";

    public final static String DATE_TIME = "DateTime";
    public final static String VALID = "Valid";
    public final static String LATITUDE = "Latitude";
    public final static String LONGITUDE = "Longitude";
    public final static String ALTITUDE = "Altitude";
    public final static String SPEED = "Speed";
    public final static String COURSE = "Course";
    public final static String WIDTH = "Width";
    public final static String HEIGHT = "Height";
    public final static String FRAME_RATE = "FrameRate";
    public final static String ASPECT_RATIO = "AspectRatio";


    /**
     * COURSE_DISABLE and SPEED_DISABLE are floats, but -1 is exactly representable as a float, so
     * an equality test against a parsed -1 holds.
     */
    public final static float COURSE_DISABLE = -1;
    public final static float SPEED_DISABLE = -1;
    /**
     * As a Java int, 0xffff8000 equals -32768, the smallest 16-bit signed value sign-extended to
     * 32 bits. Compare it against an int or long holding that number, not against the unsigned
     * reading of the hex.
     */
    public final static int ALTITUDE_DISABLE = 0xffff8000;

    // TODO 設定関連

    // POST送信・設定メッセージ
    public static final String CMD = "Command";

    public static final String CTRL_LOC = "LocationCtrl";

    public static final String SET_CTRL_LOC = "SetCamCtrlLocation";

    public static final String LOCATIONDISP = "LocationDisp";

    public static final String SET_LOC = "SetLocation";

    public static final String SET_FORMAT = "SetVideoIndexFormat";

    public static final String SET_CTRL = "SetCamCtrl";

    public static final String PAN = "Pan";
    public static final String TILT = "Tilt";
    public static final String BATT_LEVEL = "BatteryLevel";
    public static final String POWER_TYPE = "PowerType";
    public static final String AC_EXIST = "AcExist";
    public static final String LIGHT_EXIST = "LightExist";
    public static final String LIGHT_STATUS = "Light";
    public static final String PANMAX = "PanMax";
    public static final String TILTMAX = "TiltMax";
    public static final String PANMIN = "PanMin";
    public static final String TILTMIN = "TiltMin";
    public static final String PANEXIST = "PanExist";
    public static final String PANVALID = "PanValid";
    public static final String TILTVALID = "TiltValid";
    /**
     * Same string as TILT_POSITION above; both names yield the key "TiltPosition".
     */
    public static final String TILTPOSITION = "TiltPosition";
    public static final String IS_SLEEP_SENSOR = "IsSleepImageSensor";
    public static final String IS_MANNER_MODE = "IsMannerMode";
    public static final String PAN_SPEED = "PanSpeed";
    public static final String TILT_SPEED = "TiltSpeed";
    public static final String ZOOM_LEVEL = "ZoomLevel";
    public static final String DATA = "Data";

    public static final String UNKNOWN = "Unknown";

    // ステータス用
    public static final String MOTION = "CamMotion";
    /**
     * These two values are listed with MOTION ("CamMotion") under the status heading.
     */
    public static final String MOTION_NORMAL = "Normal";
    public static final String MOTION_RECORDING = "Recording";

    public static final String READY = "ReadyStatus";

    public static final String TOTAL_POINTS = "TotalPoints";
}
