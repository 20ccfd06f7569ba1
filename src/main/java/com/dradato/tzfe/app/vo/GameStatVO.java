/*
 * Carries a pair of strings through plain getters and setters, extending CommonVO; both fields
 * stay null until set.
 */
package com.dradato.tzfe.app.vo;

import com.dradato.tzfe.cmon.vo.CommonVO;

public class GameStatVO extends CommonVO {

    private String DIV; // 정보 구분
    private String VALUE; // 정보 값

    public String getDIV() {
        return DIV;
    }

    public void setDIV(String DIV) {
        this.DIV = DIV;
    }

    public String getVALUE() {
        return VALUE;
    }

    public void setVALUE(String VALUE) {
        this.VALUE = VALUE;
    }
}
