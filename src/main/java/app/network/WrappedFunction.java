/*
 * Packs four deferred actions into one zero-argument task selected by kind, with the payload cast
 * to whatever that kind needs. Kind 0 runs a wrapped task and returns Unit, and kind 1 allocates
 * an empty ConstraintsState array the size of a Flow array. Kind 2 builds a work request.
 * Any other kind makes a framework SQLite open helper from a SupportSQLiteOpenHelper.Configuration.
 */
package app.network;

import android.content.Context;

import java.io.File;

import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;
import androidx.work.WorkRequest;
import androidx.work.impl.constraints.ConstraintsState;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.flow.Flow;

public final class WrappedFunction extends Lambda implements Function0 {
    public final int kind;
    public final Object payload;

    public WrappedFunction(int kind, Object payload) {
        super(0);
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                ((Function0) this.payload).invoke();
                return Unit.INSTANCE;
            case 1:
                // The array only fixes the size; every slot starts null.
                return new ConstraintsState[((Flow[]) this.payload).length];
            case 2:
                return ((WorkRequest.Builder) this.payload).build();
            default:
                SupportSQLiteOpenHelper.Configuration databaseConfig = (SupportSQLiteOpenHelper.Configuration) this.payload;
                Context context = databaseConfig.context;
                String name = databaseConfig.name;
                // A null name or a config without the no-backup flag passes the name through
                // unchanged; only a named database with the flag gets an absolute path under the
                // no-backup directory.
                if (name == null || !databaseConfig.useNoBackupDirectory) {
                    // The configuration carries no WAL setting: the caller sets it on the returned
                    // helper, in both branches, before the database is first opened.
                    return new FrameworkSQLiteOpenHelperFactory().create(databaseConfig);
                }
                File noBackupFilesDir = context.getNoBackupFilesDir();
                Intrinsics.checkNotNullExpressionValue(noBackupFilesDir, "context.noBackupFilesDir");
                return new FrameworkSQLiteOpenHelperFactory().create(new SupportSQLiteOpenHelper.Configuration(context, new File(noBackupFilesDir, name).getAbsolutePath(), databaseConfig.callback, false, databaseConfig.allowDataLossOnRecovery));
        }
    }

    public WrappedFunction(Function0 task) {
        super(0);
        this.kind = 0;
        this.payload = (Lambda) task;
    }
}
