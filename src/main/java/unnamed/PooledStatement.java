/*
 * Records SQL bindings in plain arrays and replays them onto another SqlProgram, while a static
 * TreeMap keyed by capacity recycles instances. obtain takes the smallest large-enough statement
 * out of the pool or makes a new one. The bind calls fill the slot arrays, copyBindingsTo pushes
 * them onward, and release puts the statement back and prunes the pool. obtain and release
 * synchronize on POOL, and release prunes while still holding that lock.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class PooledStatement implements SqlQuery, SqlProgram {
    public static final TreeMap<Integer, PooledStatement> POOL = new TreeMap<>();
    public final int capacity;
    public final int[] bindTypes;
    public final long[] longBindings;
    public final double[] doubleBindings;
    public final String[] stringBindings;
    public final byte[][] blobBindings;
    public volatile String sql;
    public int bindCount;

    public PooledStatement(int capacity) {
        this.capacity = capacity;
        // Slots are 1-based because copyBindingsTo walks 1 to bindCount and never reads index 0,
        // so each array gets one extra entry.
        int size = capacity + 1;
        this.bindTypes = new int[size];
        this.longBindings = new long[size];
        this.doubleBindings = new double[size];
        this.stringBindings = new String[size];
        this.blobBindings = new byte[size][];
    }

    // Reuses the smallest pooled statement that can hold the requested number of bindings.
    public static PooledStatement obtain(String sql, int bindCount) {
        PooledStatement statement;
        synchronized (POOL) {
            // ceilingEntry picks the smallest capacity at or above bindCount. With pooled
            // capacities 2, 5 and 9, a request for 4 gets the capacity-5 statement, while a
            // request for 10 finds nothing and falls through to a new statement.
            Map.Entry<Integer, PooledStatement> entry = POOL.ceilingEntry(bindCount);
            if (entry != null) {
                // Removing the entry hands the statement to this caller alone until release puts
                // it back.
                POOL.remove(entry.getKey());
                statement = entry.getValue();
                statement.initialize(sql, bindCount);
                return statement;
            }
        }
        statement = new PooledStatement(bindCount);
        statement.initialize(sql, bindCount);
        return statement;
    }

    public void initialize(String sql, int bindCount) {
        this.sql = sql;
        this.bindCount = bindCount;
    }

    @Override
    public String getSql() {
        return this.sql;
    }

    @Override
    public void bindNull(int index) {
        // Type codes kept in bindTypes are 1 null, 2 long, 3 double, 4 string and 5 blob.
        this.bindTypes[index] = 1;
    }

    @Override
    public void bindLong(int index, long value) {
        this.bindTypes[index] = 2;
        this.longBindings[index] = value;
    }

    @Override
    public void bindDouble(int index, double value) {
        this.bindTypes[index] = 3;
        this.doubleBindings[index] = value;
    }

    @Override
    public void bindString(int index, String value) {
        this.bindTypes[index] = 4;
        this.stringBindings[index] = value;
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        this.bindTypes[index] = 5;
        this.blobBindings[index] = value;
    }

    @Override
    public void close() {
    }

    @Override
    public void copyBindingsTo(SqlProgram other) {
        for (int index = 1; index <= this.bindCount; index++) {
            int i = this.bindTypes[index];
            // A slot with code 0, never bound in a fresh statement, hits the default case and
            // binds nothing.
            if (i != 1) {
                switch (i) {
                    case 2:
                        other.bindLong(index, this.longBindings[index]);
                        break;
                    case 3:
                        other.bindDouble(index, this.doubleBindings[index]);
                        break;
                    case 4:
                        other.bindString(index, this.stringBindings[index]);
                        break;
                    case 5:
                        other.bindBlob(index, this.blobBindings[index]);
                        break;
                    default:
                        break;
                }
            } else {
                other.bindNull(index);
            }
        }
    }

    public void release() {
        synchronized (POOL) {
            // Keyed by capacity, so releasing a second statement of the same capacity replaces the
            // one already pooled.
            POOL.put(Integer.valueOf(this.capacity), this);
            prunePool();
        }
    }

    // Once the pool holds more than 15 statements, drop the largest ones until 10 remain.
    public static void prunePool() {
        if (POOL.size() > 15) {
            Iterator<Integer> iterator = POOL.descendingKeySet().iterator();
            // For example, 16 pooled entries give 6 removals, taken from the largest capacity
            // downward.
            int remainingToRemove = POOL.size() - 10;
            while (remainingToRemove > 0) {
                iterator.next();
                iterator.remove();
                remainingToRemove--;
            }
        }
    }
}
