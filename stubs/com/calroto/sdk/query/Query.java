/*
 * In this stub, select keeps candidates whose class is exactly the query class and that match the
 * predicate, then sorts them by each descriptor in turn. It returns the objects, their ids, or a
 * one-element list holding the count as a long.
 */
package com.calroto.sdk.query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the chat SDK's Query: a class of objects, a predicate and a sort order. Written for this app.
 */
public class Query<T extends Queryable> {
    public enum ResultType {
        OBJECTS,
        IDENTIFIERS,
        COUNT
    }

    private final Class<T> mQueryClass;
    private final Predicate mPredicate;
    private final SortDescriptor[] mSortDescriptors;

    private Query(Class<T> queryClass, Predicate predicate, SortDescriptor[] sortDescriptors) {
        mQueryClass = queryClass;
        mPredicate = predicate;
        mSortDescriptors = sortDescriptors;
    }

    public static <T extends Queryable> Builder<T> builder(Class<T> queryClass) {
        return new Builder<>(queryClass);
    }

    public Class<T> getQueryClass() {
        return mQueryClass;
    }

    /** Selects and sorts, in the result form asked for, from the objects a client can see. */
    public List select(List<? extends Queryable> candidates, ResultType resultType) {
        List<T> selected = new ArrayList<>();
        for (Queryable candidate : candidates) {
            if (candidate.getClass() == mQueryClass && (mPredicate == null || mPredicate.matches(candidate))) {
                selected.add(mQueryClass.cast(candidate));
            }
        }
        Collections.sort(selected, new Comparator<T>() {
            @Override
            public int compare(T a, T b) {
                for (SortDescriptor sortDescriptor : mSortDescriptors) {
                    int c = sortDescriptor.compare(a, b);
                    if (c != 0) return c;
                }
                return 0;
            }
        });
        if (resultType == ResultType.COUNT) return Collections.singletonList((long) selected.size());
        if (resultType == ResultType.OBJECTS) return selected;
        List<Object> ids = new ArrayList<>();
        for (T object : selected) ids.add(object.getId());
        return ids;
    }

    public static class Builder<T extends Queryable> {
        private final Class<T> mQueryClass;
        private Predicate mPredicate;
        private SortDescriptor[] mSortDescriptors = new SortDescriptor[0];

        Builder(Class<T> queryClass) {
            mQueryClass = queryClass;
        }

        public Builder<T> predicate(Predicate predicate) {
            mPredicate = predicate;
            return this;
        }

        public Builder<T> sortDescriptor(SortDescriptor... sortDescriptors) {
            mSortDescriptors = sortDescriptors == null ? new SortDescriptor[0] : sortDescriptors;
            return this;
        }

        public Query<T> build() {
            return new Query<>(mQueryClass, mPredicate, mSortDescriptors);
        }
    }
}
