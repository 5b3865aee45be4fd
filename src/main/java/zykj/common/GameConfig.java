/*
 * Public static, non-final fields hold app-wide settings: a flavor tag, three URLs and a debug
 * flag.
 */
package zykj.common;

//游戏配置类
public class GameConfig {

    public static String FLAVOR = "mi";
    public static String AppLoginUrl = "";
    public static String AppOrderUrl = "";

    public static String ApkUrl = "https://downloads.example/app/index_xiaomi.html";

    public static boolean DEBUG = false;
}
