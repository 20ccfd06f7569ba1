/*
 * Lists board sizes from 3 to 6, each with a digit code and a padded label, and turns them into
 * key-value maps for a spinner.
 */
package com.dradato.tzfe.cmon.constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum TileSize {
    THREE("3"," 3 X 3 ")
    , FOUR("4"," 4 X 4 ")
    , FIVE("5"," 5 X 5 ")
    , SIX("6"," 6 X 6 ");

    public static List<TileSize> tileSizeList = new ArrayList();

    private String code;
    /**
     * Display label read by getName; the enum's built-in name() still returns the constant name,
     * for example "FOUR".
     */
    private String name;

    TileSize(String code , String name){
        this.code = code;
        this.name = name;
    }

    public String getCode(){
        return this.code;
    }

    public String getName() {
        return this.name;
    }

    public static List<TileSize> getList(){
        if (tileSizeList.size() == 0){
            tileSizeList.add(THREE);
            tileSizeList.add(FOUR);
            tileSizeList.add(FIVE);
            tileSizeList.add(SIX);

        }
        return tileSizeList;
    }

    /**
     * Builds a new list of new maps on each call; FOUR becomes {code="4", name=" 4 X 4 "}.
     */
    public static List<Map<String, String>> getSpinnerList(){
        List<Map<String, String>> spinnerList = new ArrayList<>();
        for (TileSize size : getList()){
            Map<String, String> spinnerMap = new HashMap<>();
            spinnerMap.put("code",size.getCode());
            spinnerMap.put("name",size.getName());
            spinnerList.add(spinnerMap);
        }

        return spinnerList;
    }
}
