/*
 * Wraps one fixed, possibly null value and returns it from a(). Equality, hashing and toString all
 * depend on that value alone.
 */
package unnamed;

import java.io.Serializable;
import java.util.Arrays;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

/**
 * A supplier of an instance specified directly.
 */
public final class InstanceSupplier<T> implements cd3<T>, Serializable {
    @NullableDecl
    public final T instance;

    public InstanceSupplier(@NullableDecl T instance) {
        this.instance = instance;
    }

    @Override
    public final T a() {
        return instance;
    }

    @Override
    public final boolean equals(@NullableDecl Object obj) {
        if (obj instanceof InstanceSupplier) {
            InstanceSupplier<?> that = (InstanceSupplier<?>) obj;
            // Two suppliers are equal when both hold the same reference, which covers both null,
            // or when the values are equal.
            return this.instance == that.instance
                    || this.instance != null && this.instance.equals(that.instance);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Arrays.hashCode on a one-element array gives 31 + the value's hashCode, so a null
        // instance hashes to 31.
        return Arrays.hashCode(new Object[]{instance});
    }

    @Override
    public final String toString() {
        return "Suppliers.ofInstance(" + instance + ")";
    }
}
