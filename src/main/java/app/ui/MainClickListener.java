/*
 * Routes clicks on the main screen by a fixed action code given at construction.
 */
package app.ui;

import android.view.View;
import android.widget.EditText;

import com.solvizo.autologin.MainActivity;
import kotlin.jvm.internal.Intrinsics;

/**
 * 主界面点击监听
 */
public final class MainClickListener implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;

    public MainClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Codes 0, 1, 2, 4 and 5 all open page 1 with true as the second argument, code 3 calls
        // onActionClicked, and any other code forgets the saved password.
        switch (action) {
            case 0: {
                activity.showPage(1, true);
                return;
            }
            case 1: {
                activity.showPage(1, true);
                return;
            }
            case 2: {
                activity.showPage(1, true);
                return;
            }
            case 3: {
                activity.onActionClicked();
                return;
            }
            case 4: {
                activity.showPage(1, true);
                return;
            }
            case 5: {
                activity.showPage(1, true);
                return;
            }
            default: {
                // The flag and the password field are cleared before saveCredentials and
                // refreshStatus run, so both calls see the emptied state.
                activity.credentialsSaved = false;
                EditText editText = activity.passwordInput;
                // A password field that was never bound stops the click here, before anything is
                // saved.
                if (editText == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("password");
                    throw null;
                }
                editText.getText().clear();
                activity.saveCredentials();
                activity.refreshStatus();
                return;
            }
        }
    }
}
