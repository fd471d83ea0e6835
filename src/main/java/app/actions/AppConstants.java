/*
 * Holds shared string constants and the ordered table of languages the app offers. The fields are
 * public static but not final, so any code can reassign them.
 */
package app.actions;

import java.util.LinkedHashMap;

public class AppConstants {
    public static String testTag = "ATT_TEST";
    public static String controlCenterPackage = "com.assistivetouch.controlcenter";
    public static String showIconKey = "is_show_icon";

    /**
     * Filled through an anonymous LinkedHashMap subclass, which keeps insertion order, so
     * iteration yields the entries exactly as listed, starting with the empty key. Keys are locale
     * codes, some with a region part such as zh-rTW, and the values are display names.
     */
    public static LinkedHashMap<String, String> languageNames = new LinkedHashMap<String, String>() {{
        put("", "Auto");
        put("ar", "العربية");
        put("bg", "Български");
        put("cs", "Čeština");
        put("da", "Dansk");
        put("de", "Deutsch");
        put("el", "Ελληνικά");
        put("en", "English");
        put("es", "Español (España)");
        put("fr", "Français");
        put("hi", "हिन्दी");
        put("hr", "Hrvatski");
        put("hu", "Magyar");
        put("id", "Bahasa Indonesia");
        put("it", "Italiano");
        put("iw", "עברית");
        put("ja", "日本語");
        put("ko", "한국어");
        put("ms", "Bahasa Melayu");
        put("nl", "Nederlands");
        put("pl", "Polski");
        put("pt", "Português");
        put("pt-rBr", "Português (Brasil)");
        put("ro", "Română");
        put("ru", "P\u0443\u0441\u0441\u043a\u0438\u0439");
        put("sk", "Slovenský");
        put("sl", "Slovenski");
        put("sr", "Српски");
        put("th", "ไทย");
        put("tr", "Türkçe");
        put("tl", "Pilipino");
        put("uk", "Українська");
        put("vi", "Tiếng Việt");
        put("zh", "中文 (简体)");
        put("zh-rTW", "中文 (繁體)");
    }};
}
