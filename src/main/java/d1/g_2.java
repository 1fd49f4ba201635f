package d1;

import androidx.room.RoomDatabase;

/**
 * Runs a shared insert statement for an entity.
 *
 * @param <T> The entity type bound into the statement.
 */
public abstract class g_2<T> extends androidx.room.SharedSQLiteStatement {
    public g_2(RoomDatabase db) {
        super(db);
    }

    /**
     * Binds the entity object into the provided statement.
     *
     * @param statement The statement that should be bound.
     * @param entity     The object from which the bind values are extracted.
     */
    protected abstract void g(androidx.sqlite.db.SupportSQLiteStatement statement, T entity);

    /**
     * Inserts the single given value.
     *
     * @param entity The entity to insert in the database.
     */
    public final void h(T entity) {
        // The statement is released in finally, whether or not the insert succeeds.
        androidx.sqlite.db.SupportSQLiteStatement stmt = acquire();
        try {
            g(stmt, entity);
            // Whatever j0 reports is discarded here. Use i when the value is needed.
            stmt.executeInsert();
        } finally {
            release(stmt);
        }
    }

    /**
     * Inserts the given value and returns the value reported by the statement.
     *
     * @param entity The value to insert into the database.
     * @return The value returned by the statement.
     */
    public final long i(T entity) {
        androidx.sqlite.db.SupportSQLiteStatement stmt = acquire();
        try {
            g(stmt, entity);
            // This returns exactly what j0 reports for this entity.
            return stmt.executeInsert();
        } finally {
            release(stmt);
        }
    }

}
