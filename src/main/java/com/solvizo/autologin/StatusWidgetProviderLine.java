/*
 * Inherits everything from WidgetProvider unchanged, under its own class name.
 */
package com.solvizo.autologin;

import app.ui.WidgetProvider;

public final class StatusWidgetProviderLine extends WidgetProvider {
}
