/*
 * Runs a database transaction asynchronously. DatabaseOpener.create(database) is submitted to the
 * scheduler, and a TransactionCallback wrapping the transaction is attached to the resulting
 * future, with the same scheduler passed as the callback's executor.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

public final class DatabaseTransactionRunner {
    public final DatabaseHelper database;

    public final ListeningExecutor scheduler;

    public DatabaseTransactionRunner(DatabaseHelper database, ListeningExecutor scheduler) {
        this.database = database;
        this.scheduler = scheduler;
    }

    public final void runInTransaction(Transformer<SQLiteDatabase, Void> transaction) {
        TransactionCallback callback = new TransactionCallback(this, transaction);
        FutureHelper.addCallback(scheduler.submit(DatabaseOpener.create(database)), callback, scheduler);
    }
}
