package com.calroto.sdk.query;

/**
 * Stand-in for the chat SDK's SortDescriptor: order by one property. Written for this app.
 */
public class SortDescriptor {
    public enum Order {
        ASCENDING,
        DESCENDING
    }

    private final Enum<?> mProperty;
    private final Order mOrder;

    public SortDescriptor(Enum<?> property, Order order) {
        mProperty = property;
        mOrder = order;
    }

    public int compare(Queryable a, Queryable b) {
        int c = Predicate.compare(a.getPropertyValue(mProperty), b.getPropertyValue(mProperty));
        return mOrder == Order.ASCENDING ? c : -c;
    }
}
