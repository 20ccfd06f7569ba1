package com.dradato.tzfe.cmon.vo;

// Marker interface for value objects stored in FireBase
public interface FireBaseVO {
}
