package lib.downloader.common.language;

/**
 * The languages the settings screen offers. SY follows the system language; the others carry
 * the language and country of their locale. The value is what is saved as "change_language".
 */
public enum Language {
    /**
     * value is what gets saved, so existing values must keep their meaning; SY's empty language
     * and country give no locale of its own.
     */
    SY(0, "", "", null),
    EN(1, "en", "", "English"),
    /**
     * The country picks the regional variant, e.g. zh_CN or pt_BR.
     */
    ZH(2, "zh", "CN", "简体中文"),
    ES(3, "es", "", "Español"),
    PT(4, "pt", "BR", "Português"),
    /**
     * "in" is the older ISO code for Indonesian that Java's Locale uses.
     */
    IN(5, "in", "ID", "Bahasa Indonesia"),
    HI(6, "hi", "IN", "हिन्दी");

    private final int value;
    private final String language;
    private final String country;
    private final String displayName;

    Language(int value, String language, String country, String displayName) {
        this.value = value;
        this.language = language;
        this.country = country;
        this.displayName = displayName;
    }

    public int getValue() {
        return value;
    }

    public String getLanguage() {
        return language;
    }

    public String getCountry() {
        return country;
    }

    /**
     * The language's own name; null for SY, whose label is a string resource.
     */
    public String getDisplayName() {
        return displayName;
    }
}
