/*
 * In this stub, collections become sets before comparing, and equality treats null as a value.
 * Ordering is false when either side is null, and numbers compare as doubles.
 */
package com.calroto.sdk.query;

import java.util.Collection;
import java.util.HashSet;

/**
 * Stand-in for the chat SDK's Predicate: a property compared with a value. Written for this app.
 * A list is compared as a set (participants in any order); objects are compared by id.
 */
public class Predicate {
    public enum Operator {
        EQUAL_TO,
        NOT_EQUAL_TO,
        LESS_THAN,
        LESS_THAN_OR_EQUAL_TO,
        GREATER_THAN,
        GREATER_THAN_OR_EQUAL_TO
    }

    private final Enum<?> mProperty;
    private final Operator mOperator;
    private final Object mValue;

    public Predicate(Enum<?> property, Operator operator, Object value) {
        mProperty = property;
        mOperator = operator;
        mValue = value;
    }

    /** Whether the object holds for this predicate. */
    public boolean matches(Queryable object) {
        Object actual = normalize(object.getPropertyValue(mProperty));
        Object expected = normalize(mValue);
        switch (mOperator) {
            case EQUAL_TO:
                return actual == null ? expected == null : actual.equals(expected);
            case NOT_EQUAL_TO:
                return actual == null ? expected != null : !actual.equals(expected);
            default:
                if (actual == null || expected == null) return false;
                int c = compare(actual, expected);
                switch (mOperator) {
                    case LESS_THAN:
                        return c < 0;
                    case LESS_THAN_OR_EQUAL_TO:
                        return c <= 0;
                    case GREATER_THAN:
                        return c > 0;
                    default:
                        return c >= 0;
                }
        }
    }

    private static Object normalize(Object value) {
        return value instanceof Collection && !(value instanceof HashSet) ? new HashSet<Object>((Collection<?>) value) : value;
    }

    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number && b instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Boolean && b instanceof Boolean) return Boolean.compare((Boolean) a, (Boolean) b);
        return ((Comparable<Object>) a).compareTo(b);
    }
}
