/*
 * Packs four deferred actions into one zero-argument task selected by kind, with the payload cast
 * to whatever that kind needs. Kind 0 runs a wrapped task and returns Unit, and kind 1 allocates
 * an empty ConstraintEvent array the size of a FlowChannel array. Kind 2 builds a work request.
 * Any other kind opens a SqliteHelper from a DatabaseConfig.
 */
package app.network;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

import core.Unit;
import flow.FlowChannel;
import functions.Task;
import requests.WorkRequestBuilder;
import runtime.Intrinsics;
import runtime.Lambda;
import sqlite.DatabaseConfig;
import sqlite.DefaultErrorHandler;
import sqlite.SqliteHelper;

public final class WrappedFunction extends Lambda implements Task {
    public final int kind;
    public final Object payload;

    public WrappedFunction(int i, Object obj) {
        super(0);
        this.kind = i;
        this.payload = obj;
    }

    @Override
    public final Object invoke() {
        SQLiteOpenHelper sqliteHelper;
        switch (this.kind) {
            case 0:
                ((Task) ((Lambda) this.payload)).invoke();
                return Unit.INSTANCE;
            case 1:
                // The array only fixes the size; every slot starts null.
                return new ConstraintEvent[((FlowChannel[]) this.payload).length];
            case 2:
                return ((WorkRequestBuilder) this.payload).build();
            default:
                DatabaseConfig databaseConfig = (DatabaseConfig) this.payload;
                Context context = databaseConfig.context;
                String str = databaseConfig.name;
                // A null name or a config without the no-backup flag passes the name through
                // unchanged; only a named database with the flag gets an absolute path under the
                // no-backup directory.
                if (str == null || !databaseConfig.useNoBackupDir) {
                    SqliteHelper sqliteHelper2 = new SqliteHelper(context, databaseConfig.name, new DefaultErrorHandler(), databaseConfig.client, databaseConfig.useFallback);
                    // The WAL setting from the config is applied in both branches before the
                    // helper is returned.
                    sqliteHelper2.setWriteAheadLoggingEnabled(databaseConfig.walEnabled);
                    return sqliteHelper2;
                }
                File noBackupFilesDir = context.getNoBackupFilesDir();
                Intrinsics.checkNotNullExpressionValue(noBackupFilesDir, "context.noBackupFilesDir");
                sqliteHelper = new SqliteHelper(context, new File(noBackupFilesDir, str).getAbsolutePath(), new DefaultErrorHandler(), databaseConfig.client, databaseConfig.useFallback);
                SQLiteOpenHelper sQLiteOpenHelper = sqliteHelper;
                sQLiteOpenHelper.setWriteAheadLoggingEnabled(databaseConfig.walEnabled);
                return sqliteHelper;
        }
    }

    public WrappedFunction(Task task) {
        super(0);
        this.kind = 0;
        this.payload = (Lambda) task;
    }
}
