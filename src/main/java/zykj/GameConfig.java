/*
 * Holds mutable static settings read across the app: the network check switch, the app version,
 * server addresses and the update download details.
 */
package zykj;

public class GameConfig {
    public static boolean CheckNetwork = true;
    public static  String AppVersion = "10.0.32";
    /**
     * Stays empty until JSBridge.onlogin copies login_url into it; AppOrderUrl is filled the same
     * way from query_order_url.
     */
    public static  String AppLoginUrl = "";
    public static  String AppOrderUrl = ""; //支付结果查询地址
    public static  String ApkUpdateUrl = "https://cdn.game.example/package/version_xiaomi.xml"; //apk文件更新地址
    public static  String UpdateDownloadPath =  "mnt/sdcard";
    public static  String UpdateAPKFileName = "zykj_wujing_mi.apk"; //apk文件名称
    public static  String IsHandleUpdateAPK = "1";                                   //是否自己处理apk更新
}
