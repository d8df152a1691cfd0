package com.dalsaria.ad.base.table;

/**
 * Table name of an entity class, the same for DbHelper and for the upgrade callback.
 */
public final class TableNameResolver {

    public static String getTableName(Class<?> clazz) {
        return clazz.getName().replace('.', '_');
    }
}
