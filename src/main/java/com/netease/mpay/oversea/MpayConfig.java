/*
 * Defines a fixed set of game languages, each pairing a numeric index with an uppercase language
 * code and region code.
 */
package com.netease.mpay.oversea;

public class MpayConfig {

    public enum GameLanguage {
        ZH_CN(0, "ZH", "CN"),
        ZH_HK(1, "ZH", "HK"),
        ZH_TW(2, "ZH", "TW"),

        EN(3, "EN", "US"),

        JA(4, "JA", "JP"),

        KO(5, "KO", "KR"),

        PT(6, "PT", "PT"),

        RU(7, "RU", "RU"),

        DE(8, "DE", "DE"),

        ES(9, "ES", "ES");

        private String regionCode;
        private String languageCode;
        private int indexValue;
        /**
         * Indexes run 0 to 9 in declaration order, so they match ordinal(); for example, JA stores
         * index 4, language "JA" and region "JP".
         */
        private GameLanguage(int index, String language, String region){
            regionCode = region;
            languageCode = language;
            indexValue = index;
        }

        public String getLanguage(){
            return languageCode;
        }

        public String getRegion(){
            return regionCode;
        }

        /**
         * Returns the stored index, not ordinal().
         */
        public int index(){
            return indexValue;
        }
    }
}
