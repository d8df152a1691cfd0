/*
 * When the database version changes, drops the table that holds AdInfoEntity records, so the
 * stored ad records are discarded.
 */
package com.dalsaria.ad;

import android.database.sqlite.SQLiteDatabase;

import com.dalsaria.ad.base.table.TableNameResolver;
import com.dalsaria.ad.core.DbUpgradeListener;
import com.dalsaria.ad.entity.AdInfoEntity;

final class DatabaseUpgradeCallback implements DbUpgradeListener {
    @Override
    public final void onUpgrade(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TableNameResolver.getTableName(AdInfoEntity.class));//执行 DROP TABLE 语句
    }
}
