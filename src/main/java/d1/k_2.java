package d1;

import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * A query that records its bound arguments so they can be replayed onto a program.
 * Released instances are pooled by capacity.
 */
public class k_2 implements SupportSQLiteQuery, SupportSQLiteProgram {
    /**
     * Trimming starts only above POOL_LIMIT and cuts back to this size. For example, 16 entries
     * lose their 6 largest.
     */
    private static final int DESIRED_POOL_SIZE = 10;
    private static final int POOL_LIMIT = 15;
    /**
     * Released queries keyed by capacity; all pool access is locked against this map.
     */
    static final TreeMap<Integer, k_2> m2 = new TreeMap<>();

    private volatile String c;
    /**
     * The capacity is fixed at construction. l2 can be smaller when a larger pooled query is
     * reused.
     */
    final int k2;
    /**
     * Kind of value bound at each index: 1 no value, 2 long, 3 double, 4 string, 5 blob.
     */
    private final int[] j2;
    final long[] d;
    final double[] q;
    final String[] x;
    final byte[][] y;
    /**
     * How many of the bindings of this query are in use.
     */
    int l2;

    private k_2(int k2) {
        this.k2 = k2;
        // Index 0 is left unused so that binding indices map directly onto the arrays.
        j2 = new int[k2 + 1];
        d = new long[k2 + 1];
        q = new double[k2 + 1];
        x = new String[k2 + 1];
        y = new byte[k2 + 1][];
    }

    /**
     * Takes the smallest pooled query that can hold the arguments, or creates a new one.
     * @param query the query text
     * @param argCount number of arguments
     * @return a query ready for binding
     */
    public static k_2 J(String query, int argCount) {
        k_2 statement;
        synchronized (m2) {
            // The smallest capacity of at least argCount is chosen. With pooled capacities 3 and 8
            // and argCount 5, the 8-slot query is taken and l2 becomes 5.
            Map.Entry<Integer, k_2> candidate = m2.ceilingEntry(argCount);
            if (candidate != null) {
                m2.remove(candidate.getKey());
                statement = candidate.getValue();
                statement.M(query, argCount);
                return statement;
            }
        }

        // A new query is created outside the lock, and its capacity equals argCount exactly.
        statement = new k_2(argCount);
        statement.M(query, argCount);
        return statement;
    }

    /**
     * Old bindings are not cleared, so an index that is not bound again replays the value from the
     * earlier use.
     */
    void M(String query, int argCount) {
        this.c = query;
        this.l2 = argCount;
    }

    @Override
    public void bindNull(int index) {
        // Valid indices run from 1 to k2. Index 0 is never replayed, and anything above k2 throws
        // ArrayIndexOutOfBoundsException.
        j2[index] = 1;
    }

    @Override
    public void bindLong(int index, long value) {
        j2[index] = 2;
        d[index] = value;
    }

    @Override
    public void bindDouble(int index, double value) {
        j2[index] = 3;
        q[index] = value;
    }

    @Override
    public void bindString(int index, String value) {
        j2[index] = 4;
        x[index] = value;
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        j2[index] = 5;
        y[index] = value;
    }

    @Override
    public int getArgCount() {
        return l2;
    }

    @Override
    public void clearBindings() {
        java.util.Arrays.fill(j2, 1);
    }

    @Override
    public void close() {
        // Nothing to release.
    }

    @Override
    public String getSql() {
        return c;
    }

    @Override
    public void bindTo(SupportSQLiteProgram program) {
        // Replays indices 1 through l2 inclusive. An index never bound keeps kind 0 and falls to
        // the default branch.
        for (int index = 1; index <= l2; index++) {
            switch (j2[index]) {
                case 1:
                    program.bindNull(index);
                    break;
                case 4:
                    program.bindString(index, x[index]);
                    break;
                case 5:
                    program.bindBlob(index, y[index]);
                    break;
                case 2:
                    program.bindLong(index, d[index]);
                    break;
                case 3:
                    program.bindDouble(index, q[index]);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns this statement back into the pool.
     */
    public void a0() {
        synchronized (m2) {
            m2.put(k2, this);
            // O runs while the lock on m2 is still held, as it requires.
            O();
        }
    }

    /**
     * Shrinks the pool, dropping the largest entries; the caller holds the lock on m2.
     */
    private static void O() {
        TreeMap<Integer, k_2> queries = m2;
        if (queries.size() > POOL_LIMIT) {
            int toBeRemoved = queries.size() - DESIRED_POOL_SIZE;
            Iterator<Integer> iterator = queries.descendingKeySet().iterator();
            // Keys are removed from the largest capacity down, so the smaller queries stay pooled.
            while (toBeRemoved-- > 0) {
                iterator.next();
                iterator.remove();
            }
        }
    }
}
