package com.calroto.sdk.query;

/**
 * Stand-in for the chat SDK's CompoundPredicate: predicates joined by AND or OR, or negated by NOT.
 * Written for this app.
 */
public class CompoundPredicate extends Predicate {
    public enum Type {
        AND,
        OR,
        NOT
    }

    private final Type mType;
    private final Predicate[] mPredicates;

    public CompoundPredicate(Type type, Predicate... predicates) {
        super(null, null, null);
        mType = type;
        mPredicates = predicates;
    }

    @Override
    public boolean matches(Queryable object) {
        switch (mType) {
            case AND:
                for (Predicate predicate : mPredicates) if (!predicate.matches(object)) return false;
                return true;
            case OR:
                for (Predicate predicate : mPredicates) if (predicate.matches(object)) return true;
                return false;
            default:
                for (Predicate predicate : mPredicates) if (predicate.matches(object)) return false;
                return true;
        }
    }
}
