/*
 * Receives each constraint event for the work spec it belongs to.
 */
package app.network;

import model.RequestBuilder;

public interface ConstraintListener {
    void onStateChanged(RequestBuilder requestBuilder, ConstraintEvent constraintEvent);
}
