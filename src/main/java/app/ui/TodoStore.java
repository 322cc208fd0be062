package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class TodoStore {
    public final TodoDbHelper dbHelper;

    public TodoStore(Context context, int variant) {
        switch (variant) {
            case 1:
                Intrinsics.checkNotNullParameter(context, "context");
                this.dbHelper = TodoDbHelper.services.getStateDatabase(context);
                break;
            case 2:
                Intrinsics.checkNotNullParameter(context, "context");
                this.dbHelper = TodoDbHelper.services.getStateDatabase(context);
                break;
            default:
                Intrinsics.checkNotNullParameter(context, "context");
                this.dbHelper = TodoDbHelper.services.getStateDatabase(context);
                break;
        }
    }

    public static String computeFingerprint(Credentials credentials) {
        String digest = Integer.toHexString((credentials.userId + "\u0000" + credentials.password + "\u0000" + credentials.service).hashCode());
        Intrinsics.checkNotNullExpressionValue(digest, "toHexString(...)");
        return digest;
    }

    public static void updateTodoFields(TodoStore todoStore, UserTodo todo, String title, long dueAt, Integer leadMinutes, String place, int mask) {
        todoStore.updateTodo(todo,
                (mask & 2) != 0 ? todo.title : title,
                (mask & 4) != 0 ? todo.dueAt : dueAt,
                (mask & 8) != 0 ? todo.leadMinutes : leadMinutes,
                (mask & 0x10) != 0 ? todo.place : place,
                todo.prepMin);
    }

    // Inserts the system todo or updates it when one with this id exists; errors are ignored
    public static void upsertTodo(TodoStore todoStore, String id, String title, String date) {
        Intrinsics.checkNotNullParameter(title, "title");

        long currentTimeMillis = System.currentTimeMillis();
        try {
            SQLiteDatabase db = todoStore.dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("kind", id);
            values.put("title", title);
            values.put("detail", date);
            values.put("resolved_at", 0L);
            boolean exists;
            try (Cursor cursor = db.rawQuery("SELECT created_at FROM todos WHERE id = ?", new String[]{id})) {
                exists = cursor.moveToFirst();
            }
            if (exists) {
                db.update("todos", values, "id = ?", new String[]{id});
                return;
            }
            values.put("id", id);
            values.put("created_at", Long.valueOf(currentTimeMillis));
            db.insertWithOnConflict("todos", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Throwable ignored) {
            // Storage errors are ignored
        }
    }

    public UserTodo addUserTodo(String title, long dueAt, Integer leadMinutes, String place, int prepMin) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(place, "place");
        String normalizedTitle = StringsKt.trim(title).toString();
        if (normalizedTitle.length() == 0) {
            return null;
        }
        long idTimestamp = System.currentTimeMillis();
        String id = "u" + Long.toString(idTimestamp, 36) + Integer.toHexString((normalizedTitle + dueAt).hashCode());
        long createdAt = System.currentTimeMillis();
        UserTodo todo = new UserTodo(
                id,
                normalizedTitle,
                dueAt,
                0L,
                createdAt,
                leadMinutes,
                StringsKt.trim(place).toString(),
                (prepMin < 0 ? 0 : prepMin));

        try {
            SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
            ContentValues contentValues     = new ContentValues();
            contentValues.put("id", id);
            contentValues.put("title", normalizedTitle);
            contentValues.put("due_at", dueAt);
            contentValues.put("done_at", 0L);
            contentValues.put("created_at", createdAt);
            contentValues.put("lead_min", leadMinutes != null ? leadMinutes : -1);
            contentValues.put("place", todo.place);
            contentValues.put("prep_min", todo.prepMin);
            writableDatabase.insertWithOnConflict("user_todos", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Throwable err) {
            return null;
        }
        return todo;
    }

    // Open todos first, undated ones after dated ones; empty list on error
    public List<UserTodo> getUserTodos() {
        try (Cursor cursor = dbHelper.getReadableDatabase().rawQuery("SELECT id, title, due_at, done_at, created_at, lead_min, place, prep_min FROM user_todos ORDER BY (done_at > 0), (due_at = 0), due_at ASC, created_at ASC", null)) {
            ArrayList<UserTodo> results = new ArrayList<>();
            while (cursor.moveToNext()) {
                int leadMin = cursor.getInt(5);
                String id = cursor.getString(0);
                Intrinsics.checkNotNullExpressionValue(id, "getString(...)");
                String title = cursor.getString(1);
                Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
                long dueAt = cursor.getLong(2);
                long doneAt = cursor.getLong(3);
                long createdAt = cursor.getLong(4);
                Integer leadMinutes = leadMin < 0 ? null : Integer.valueOf(leadMin);
                String place = cursor.getString(6);
                if (place == null) {
                    place = "";
                }
                int prepMin = cursor.getInt(7);
                results.add(new UserTodo(id, title, dueAt, doneAt, createdAt, leadMinutes, place, prepMin));
            }
            return Collections.unmodifiableList(results);
        } catch (Throwable e) {
            return Collections.emptyList();
        }
    }

    public void deleteUserTodo(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete("user_todos", "id = ?", new String[]{id});
        } catch (Throwable e) {
            // Storage errors are ignored
        }
    }

    public void resolveTodo(String id) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("resolved_at", System.currentTimeMillis());
            db.update("todos", values, "id = ? AND resolved_at = 0", new String[]{id});
        } catch (Throwable e) {
            // Storage errors are ignored
        }
    }

    public void insertTodo(UserTodo todo) {
        Intrinsics.checkNotNullParameter(todo, "todo");

        try {
            SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
            ContentValues contentValues     = new ContentValues();
            contentValues.put("id", todo.id);
            contentValues.put("title", todo.title);
            contentValues.put("due_at", todo.dueAt);
            contentValues.put("done_at", Long.valueOf(todo.doneAt));
            contentValues.put("created_at", todo.createdAt);
            Integer leadMinutes = todo.leadMinutes;
            contentValues.put("lead_min", leadMinutes != null ? leadMinutes : -1);
            contentValues.put("place", todo.place);
            contentValues.put("prep_min", todo.prepMin);
            writableDatabase.insertWithOnConflict("user_todos", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Throwable e) {
            // Storage errors are ignored
        }
    }

    public void setTodoDone(String id, boolean done) {
        Intrinsics.checkNotNullParameter(id, "id");
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("done_at", done ? System.currentTimeMillis() : 0L);
            db.update("user_todos", values, "id = ?", new String[]{id});
        } catch (Throwable e) {
            // Storage errors are ignored
        }
    }

    public void updateTodo(UserTodo todo, String title, long dueAt, Integer leadMinutes, String place, int prepMin) {
        Intrinsics.checkNotNullParameter(todo, "todo");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(place, "place");
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            String trimmed = StringsKt.trim(title).toString();
            values.put("title", trimmed.length() == 0 ? todo.title : trimmed);
            values.put("due_at", dueAt);
            values.put("lead_min", leadMinutes != null ? leadMinutes : -1);
            values.put("place", StringsKt.trim(place).toString());
            values.put("prep_min", prepMin < 0 ? 0 : prepMin);
            db.update("user_todos", values, "id = ?", new String[]{todo.id});
        } catch (Throwable e) {
            // Storage errors are ignored
        }
    }

    // Remaining pause in ms before another login attempt; grows with the number of failures
    public long getRetryDelay(Credentials credentials) {
        try {
            int failCount;
            long lastAt;
            try (Cursor cursor = dbHelper.getReadableDatabase().rawQuery("SELECT fail_count, last_at FROM retry_pause WHERE fingerprint = ?", new String[]{computeFingerprint(credentials)})) {
                if (cursor.moveToFirst()) {
                    failCount = cursor.getInt(0);
                    lastAt = cursor.getLong(1);
                } else {
                    failCount = 0;
                    lastAt = 0L;
                }
            }

            if (failCount <= 0) {
                return 0L;
            }
            long pause;
            if (failCount >= 5) {
                pause = 1800000L;
            } else if (failCount == 1) {
                pause = 15000L;
            } else if (failCount == 2) {
                pause = 30000L;
            } else if (failCount == 3) {
                pause = 60000L;
            } else {
                pause = 120000L;
            }
            long remaining = pause - (System.currentTimeMillis() - lastAt);
            return remaining >= 0L ? remaining : 0L;
        } catch (Throwable e) {
            return 0L;
        }
    }
}
