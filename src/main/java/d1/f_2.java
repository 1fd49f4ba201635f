package d1;

import androidx.room.RoomDatabase;

/**
 * Runs a shared statement once per entity and returns the count reported by the statement.
 *
 * @param <T> The entity type bound into the statement.
 */
public abstract class f_2<T> extends androidx.room.SharedSQLiteStatement {
    public f_2(RoomDatabase db) {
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
     * Binds and executes the statement for a single entity.
     *
     * @param entity The entity to bind.
     * @return The count returned by the statement.
     */
    public final int h(T entity) {
        // One statement is acquired for the call. The finally block releases it even if binding or
        // execution throws.
        androidx.sqlite.db.SupportSQLiteStatement stmt = acquire();
        try {
            g(stmt, entity);
            return stmt.executeUpdateDelete();
        } finally {
            release(stmt);
        }
    }

    /**
     * Binds and executes the statement for each entity.
     *
     * @param entities The entities to bind.
     * @return The sum of the counts returned by the statement.
     */
    public final int i(Iterable<? extends T> entities) {
        // A single statement is reused for every entity, and each bind overwrites the previous
        // entity's values.
        androidx.sqlite.db.SupportSQLiteStatement stmt = acquire();
        try {
            int total = 0;
            // An empty iterable executes nothing and returns 0.
            for (T entity : entities) {
                g(stmt, entity);
                // The per-entity counts are summed in an int.
                total += stmt.executeUpdateDelete();
            }
            return total;
        } finally {
            release(stmt);
        }
    }

}
