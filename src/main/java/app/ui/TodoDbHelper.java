/*
 * Creates and migrates one of two SQLite schemas, chosen per instance by schemaKind: the task
 * tables with a due-date index, or the single samples table. onCreate writes the newest layout in
 * one pass. onUpgrade applies numbered steps in ascending order, each guarded by oldVersion, so a
 * database several versions behind runs every later step in turn. The two branches handle columns
 * that may already exist in different ways: the task branch catches a failing ALTER, while the
 * samples branch reads the table's column list first and only alters when a name is absent.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedHashSet;

import kotlin.jvm.internal.Intrinsics;

/**
 * 待办相关的两套数据表，由 schemaKind 区分。
 *  schemaKind == 0：
 *   - todos
 *   - retry_pause: fingerprint -> 失败次数 / 最后失败时间
 *   - user_todos
 *
 *  schemaKind == 1：
 *   - todo_samples：id 自增主键
 */
public final class TodoDbHelper extends SQLiteOpenHelper {
    public static volatile TodoDbHelper instance;
    public static final AppServices services = AppServices.INSTANCE;
    public final int schemaKind;

    /**
     * name, factory and version go straight to SQLiteOpenHelper, which decides whether onCreate or
     * onUpgrade runs when the database is first opened.
     */
    public TodoDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, int schemaKind) {
        super(context, name, factory, version);
        this.schemaKind = schemaKind;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        switch (schemaKind) {
            case 0:
        Intrinsics.checkNotNullParameter(db, "db");
        // Rows inserted without them get resolved_at, due_at, done_at and prep_min as 0, lead_min
        // as -1 and detail and place as empty text.
        db.execSQL("CREATE TABLE todos(\n    id TEXT PRIMARY KEY,\n    kind TEXT NOT NULL,\n    title TEXT NOT NULL,\n    detail TEXT NOT NULL DEFAULT '',\n    created_at INTEGER NOT NULL,\n    resolved_at INTEGER NOT NULL DEFAULT 0\n)");
        db.execSQL("CREATE TABLE retry_pause(\n    fingerprint TEXT PRIMARY KEY,\n    fail_count INTEGER NOT NULL,\n    last_at INTEGER NOT NULL\n)");
        db.execSQL("CREATE TABLE user_todos(\n    id TEXT PRIMARY KEY,\n    title TEXT NOT NULL,\n    due_at INTEGER NOT NULL DEFAULT 0,\n    done_at INTEGER NOT NULL DEFAULT 0,\n    created_at INTEGER NOT NULL,\n    lead_min INTEGER NOT NULL DEFAULT -1,\n    place TEXT NOT NULL DEFAULT '',\n    prep_min INTEGER NOT NULL DEFAULT 0\n)");
        // IF NOT EXISTS lets the same statement run again from onUpgrade's version-2 step without
        // failing when the index is already there.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_user_todos_due ON user_todos(due_at)");
        return;
            default:
                Intrinsics.checkNotNullParameter(db, "db");
                db.execSQL("CREATE TABLE IF NOT EXISTS todo_samples (id INTEGER PRIMARY KEY AUTOINCREMENT,sid TEXT NOT NULL DEFAULT '',todo_id TEXT NOT NULL DEFAULT '',raw TEXT NOT NULL DEFAULT '',engine_title TEXT NOT NULL DEFAULT '',engine_due INTEGER NOT NULL DEFAULT 0,final_title TEXT NOT NULL DEFAULT '',final_due INTEGER NOT NULL DEFAULT 0,at INTEGER NOT NULL DEFAULT 0,editing INTEGER NOT NULL DEFAULT 0,fixed INTEGER NOT NULL DEFAULT 0,uploaded INTEGER NOT NULL DEFAULT 0,created_at INTEGER NOT NULL DEFAULT 0)");
                return;
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        switch (schemaKind) {
            case 0:
        Intrinsics.checkNotNullParameter(db, "db");
        // Each step is a separate if, not else-if, so an upgrade from version 1 to 4 runs the
        // version 2, 3 and 4 steps in that order.
        if (oldVersion < 1) {
            onCreate(db);
        }
        if (oldVersion < 2) {
            db.execSQL("CREATE TABLE user_todos(\n    id TEXT PRIMARY KEY,\n    title TEXT NOT NULL,\n    due_at INTEGER NOT NULL DEFAULT 0,\n    done_at INTEGER NOT NULL DEFAULT 0,\n    created_at INTEGER NOT NULL,\n    lead_min INTEGER NOT NULL DEFAULT -1,\n    place TEXT NOT NULL DEFAULT '',\n    prep_min INTEGER NOT NULL DEFAULT 0\n)");
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_user_todos_due ON user_todos(due_at)");
        }
        // The version-2 CREATE already includes lead_min, place and prep_min, so on a database
        // that went through it these ALTERs hit an existing column. The catch passes that
        // throwable to ResultKt.createFailure instead of letting it propagate out of onUpgrade.
        if (oldVersion < 3) {
            try {
                db.execSQL("ALTER TABLE user_todos ADD COLUMN lead_min INTEGER NOT NULL DEFAULT -1");
            } catch (Throwable e) {
                kotlin.ResultKt.createFailure(e);
            }
        }
        if (oldVersion < 4) {
            try {
                db.execSQL("ALTER TABLE user_todos ADD COLUMN place TEXT NOT NULL DEFAULT ''");
            } catch (Throwable e) {
                kotlin.ResultKt.createFailure(e);
            }
            // Each column has its own try, so a failure adding place does not skip the attempt to
            // add prep_min.
            try {
                db.execSQL("ALTER TABLE user_todos ADD COLUMN prep_min INTEGER NOT NULL DEFAULT 0");
            } catch (Throwable e) {
                kotlin.ResultKt.createFailure(e);
            }
        }
        return;
            default:
                Intrinsics.checkNotNullParameter(db, "db");
                // The samples table may already hold these columns, because onCreate's statement
                // includes them all, so each step checks the live column list before it alters.
                if (oldVersion < 2) {
                    // 读取现有列名，只补缺失的列
                    java.util.Set columns = new LinkedHashSet();
                    Cursor cursor = db.rawQuery("PRAGMA table_info(todo_samples)", null);
                    try {
                        while (cursor.moveToNext()) {
                            columns.add(cursor.getString(1));
                        }
                    } catch (Throwable e) {
                        // On a read failure, the cursor and the error are passed to CloseableKt.closeFinally and
                        // the error is then rethrown to the caller. On success, CloseableKt.closeFinally receives
                        // the cursor with null.
                        try {
                            throw e;
                        } finally {
                            kotlin.io.CloseableKt.closeFinally(cursor, e);
                        }
                    }
                    kotlin.io.CloseableKt.closeFinally(cursor, null);
                    if (!columns.contains("sid")) {
                        db.execSQL("ALTER TABLE todo_samples ADD COLUMN sid TEXT NOT NULL DEFAULT ''");
                    }
                    if (!columns.contains("uploaded")) {
                        db.execSQL("ALTER TABLE todo_samples ADD COLUMN uploaded INTEGER NOT NULL DEFAULT 0");
                    }
                }
                if (oldVersion < 3) {
                    java.util.Set columns = new LinkedHashSet();
                    Cursor cursor = db.rawQuery("PRAGMA table_info(todo_samples)", null);
                    try {
                        while (cursor.moveToNext()) {
                            columns.add(cursor.getString(1));
                        }
                    } catch (Throwable e) {
                        try {
                            throw e;
                        } finally {
                            kotlin.io.CloseableKt.closeFinally(cursor, e);
                        }
                    }
                    kotlin.io.CloseableKt.closeFinally(cursor, null);
                    if (!columns.contains("todo_id")) {
                        db.execSQL("ALTER TABLE todo_samples ADD COLUMN todo_id TEXT NOT NULL DEFAULT ''");
                    }
                }
                return;
        }
    }
}
