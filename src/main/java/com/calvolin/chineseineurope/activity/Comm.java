/*
 * Holds app-wide string constants: ad and analytics ids, the share subject and store link used
 * when sharing, and the language choices.
 */
package com.calvolin.chineseineurope.activity;

public class Comm {

    public static final String app_id="ca-app-pub-0000000000000000~0000000000";
    public static final String google_analytics="UA-00000000-0";
    public static final String send_subject="欧洲中文网";
    public static final String storeaddress="https://play.google.com/store/apps/details?id=com.calvolin.chineseineurope";
    public static final String default_language="普通话";
    /**
     * default_language is the first entry, so index 0 always names it.
     */
    public static final String[] languages = {default_language, "粵語", "English US","English UK"};
}
