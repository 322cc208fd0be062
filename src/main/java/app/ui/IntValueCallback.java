/*
 * Stores each integer it receives into holder.b; index only selects a branch, and both branches
 * write the same field.
 */
package app.ui;

import h1.l_2;
import i1.m_2;
import v0.i_2;

public final class IntValueCallback implements l_2 {
    public final m_2 holder;
    public final int index;

    public IntValueCallback(m_2 holder, int index) {
        this.index = index;
        this.holder = holder;
    }

    @Override
    public final Object j(Object value) {
        // A null value throws NullPointerException on unboxing, and a non-Integer throws
        // ClassCastException.
        int intValue = (Integer) value;
        switch (this.index) {
            case 0:
                holder.b = intValue;
                return i_2.a;
            default:
                holder.b = intValue;
                return i_2.a;
        }
    }
}
