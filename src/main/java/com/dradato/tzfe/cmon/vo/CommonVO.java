package com.dradato.tzfe.cmon.vo;

/**
 * Base of the table VOs that CmonDAO reads by reflection. Only the subclass's own fields are
 * columns, so the table name and query kept here are never taken for one.
 */
public class CommonVO {
    private String tableName;
    private String query;

    public String getTableName() {
        return tableName;
    }
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getQuery() {
        return query;
    }
}
