/*
 * Adds no code of its own: a second widget receiver with all behavior inherited from
 * CombinedWidgetProvider.
 */
package com.solvizo.autologin;

public final class CombinedWidgetProviderLine extends CombinedWidgetProvider {
}
