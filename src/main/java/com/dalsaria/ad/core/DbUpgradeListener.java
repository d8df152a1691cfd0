package com.dalsaria.ad.core;

import android.database.sqlite.SQLiteDatabase;

/**
 * Told by DbHelper when the database version changes; the tables are created again afterwards.
 */
public interface DbUpgradeListener {
    void onUpgrade(SQLiteDatabase db);
}
