/*
 * Lists the supported UI languages, each pairing a two-letter code with its name written in that
 * language. getDisplayName maps a code to that name, and getList lazily builds a shared ordered
 * list with English first.
 */
package com.dradato.tzfe.cmon.constants;

import java.util.ArrayList;
import java.util.List;

public enum Language {
    ENGLISH("en","English"),
    KOREAN("ko","한국어"),
    JAPANESE("ja","日本語"),
    CHINESE("zh","中文"),
    FRENCH("fr","Français"),
    GERMANY("de","Deutsch"),
    SPANISH("es","Español");

    private static List<Language> list = new ArrayList<Language>();
    private String languageCode;
    private String displayName;
    Language(String languageCode, String displayName){
        this.languageCode = languageCode;
        this.displayName = displayName;
    }

    public String getLanguageCode(){
        return this.languageCode;
    }

    public String getDisplayName(){return this.displayName;}

    /**
     * Calls equals on each constant's code, so a null argument matches nothing and returns ""
     * rather than throwing; "ja" returns "日本語", and an unknown code such as "it" returns "".
     */
    public static String getDisplayName(String languageCode){
        if (ENGLISH.getLanguageCode().equals(languageCode)){
            return ENGLISH.getDisplayName();

        }else if (KOREAN.getLanguageCode().equals(languageCode)){
            return KOREAN.getDisplayName();

        }else if (JAPANESE.getLanguageCode().equals(languageCode)){
            return JAPANESE.getDisplayName();

        }else if (CHINESE.getLanguageCode().equals(languageCode)){
            return CHINESE.getDisplayName();

        }else if (FRENCH.getLanguageCode().equals(languageCode)){
            return FRENCH.getDisplayName();

        }else if (GERMANY.getLanguageCode().equals(languageCode)){
            return GERMANY.getDisplayName();

        }else if (SPANISH.getLanguageCode().equals(languageCode)){
            return SPANISH.getDisplayName();

        }else{
            return "";
        }

    }

    /**
     * Uses the raw List type; the entries are Language values added once while the list is empty,
     * and the same instance is returned on each call.
     */
    public static List getList(){
        if (list.size() == 0){
            list.add(ENGLISH);
            list.add(KOREAN);
            list.add(JAPANESE);
            list.add(CHINESE);
            list.add(FRENCH);
            list.add(GERMANY);
            list.add(SPANISH);
        }
        return list;
    }
}
