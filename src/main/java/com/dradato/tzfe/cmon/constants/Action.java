/*
 * Enumerates game states, each pairing the lowercase state string returned by getState with a
 * Korean description, while the constant names stay uppercase.
 */
package com.dradato.tzfe.cmon.constants;

public enum Action {
    IDLE("idle","대기상태"),
    MOVE("move","스와이프하여 이동중인 상태"),
    ITEM("item","아이템 사용한 상태"),
    INIT("init","초기화 상태"),
    SAVE("save","저장된 게임을 가져온 상태");

    private String state;
    private String desc;

    Action(String state, String desc){
        this.state = state;
        this.desc = desc;
    }

    public String getState(){
        return this.state;
    }

    public String getDesc() {
        return desc;
    }
}
