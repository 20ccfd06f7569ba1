package com.dradato.tzfe.cmon.vo;

/**
 * One column of a CommonVO, as CmonDAO reads it: name, Java type and value.
 */
public class ColumnInfoVO {
    private String columnName;
    private Class<?> dataType;
    private Object value;

    public String getColumnName() {
        return columnName;
    }
    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public void setDataType(Class<?> dataType) {
        this.dataType = dataType;
    }

    public Object getValue() {
        return value;
    }
    public void setValue(Object value) {
        this.value = value;
    }
}
