/*
 * Click listener of rows inside a bottom sheet whose Dialog is kept in a Ref holder (filled once the
 * sheet exists), picked by the kind given first. Kind 3 is the battery row of the
 * background-recovery sheet (AccountClearAction 17): it closes the sheet and opens the system list
 * of battery optimisations, or the app's settings where that page is missing.
 */
package app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.solvizo.autologin.MainActivity;

import kotlin.jvm.internal.Ref;

public final class MainActionClickListener implements View.OnClickListener {
    public final int kind;
    public final Ref.ObjectRef sheetRef;
    public final MainActivity activity;

    public MainActionClickListener(int kind, Ref.ObjectRef sheetRef, MainActivity activity) {
        this.kind = kind;
        this.sheetRef = sheetRef;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 3: {
                Dialog sheet = (Dialog) sheetRef.element;
                if (sheet != null) {
                    sheet.dismiss();
                }
                try {
                    activity.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
                } catch (Throwable e) {
                    activity.openAppSettings();
                }
                break;
            }
            default:
                break;
        }
    }
}
