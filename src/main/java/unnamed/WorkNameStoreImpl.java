/*
 * Stores WorkNameEntry rows in the WorkName table. The anonymous MessageWriter binds name and
 * workSpecId into an INSERT OR IGNORE statement, and insert runs it inside one transaction.
 */
package unnamed;

public final class WorkNameStoreImpl implements WorkNameStore {
    public final DatabaseAccess database;
    public final MessageWriter<WorkNameEntry> insertAdapter;

    public WorkNameStoreImpl(DatabaseAccess database) {
        this.database = database;
        this.insertAdapter = new MessageWriter<WorkNameEntry>(database) {
            @Override
            public void writeContent(BoundStatement statement, WorkNameEntry value) {
                String str = value.name;
                // Placeholders are 1-based and follow column order; a null field is bound as SQL
                // NULL rather than passed to bindString.
                if (str == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, str);
                }
                String str2 = value.workSpecId;
                if (str2 == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, str2);
                }
            }

            @Override
            public String createQuery() {
                // OR IGNORE makes SQLite skip a row that would break a uniqueness or NOT NULL
                // constraint instead of failing the statement.
                return "INSERT OR IGNORE INTO `WorkName`(`name`,`work_spec_id`) VALUES (?,?)";
            }
        };
    }

    @Override
    public void insert(WorkNameEntry workName) {
        this.database.checkAccess();
        this.database.beginTransaction();
        try {
            this.insertAdapter.write(workName);
            // Reached only if write returns normally; if it throws, the transaction is not marked
            // successful, and the finally block still ends it.
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }
}
