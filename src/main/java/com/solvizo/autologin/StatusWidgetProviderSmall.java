/*
 * Adds nothing to WidgetProvider; only the class name differs from its parent.
 */
package com.solvizo.autologin;

import app.ui.WidgetProvider;

public final class StatusWidgetProviderSmall extends WidgetProvider {
}
