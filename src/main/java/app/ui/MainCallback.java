/*
 * Routes one kind of MainActivity callback, fixed by mode at construction, so the parameter passed
 * to invoke must have that mode's type. Mode 0 takes an APK file, builds a content URI for it from
 * the configured FileProvider roots and asks the system to open it as a package. Mode 1 opens the
 * SSO login screen for a stage. Mode 2 maps a tab index to a page. Any other mode stores a
 * reminder lead time, then reschedules alarms and refreshes the activity.
 */
package app.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.solvizo.autologin.MainActivity;
import com.solvizo.autologin.SsoLoginActivity;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class MainCallback implements Function1 {
    /**
     * Selects the branch in invoke: 0, 1 and 2 have their own cases, and every other value goes to
     * the reminder lead-time branch.
     */
    public final int mode;
    public final MainActivity activity;

    public MainCallback(MainActivity activity, int mode) {
       this.mode = mode;
       this.activity = activity;
    }

    @Override
    public Object invoke(Object param) {

         switch (mode) {

            case 0: {
               File apk = (File)param;

               Intrinsics.checkNotNullParameter(apk, "apk");
               // Returns early when the activity is finishing or destroyed, so no installer screen
               // is launched from an activity that is going away.
               if (activity.isFinishing()) {
                  return Unit.INSTANCE;
               }

               if (activity.isDestroyed()) {
                  return Unit.INSTANCE;
               }

               String authority = activity.getPackageName() + ".fileprovider";
               // The content URI comes from the configured FileProvider roots: the root with the
               // longest path that contains the file gives the name, the rest of the path follows.
               Uri uri = FileProvider.getUriForFile(activity, authority, apk);
               Intent intent = (new Intent("android.intent.action.VIEW")).setDataAndType(uri, "application/vnd.android.package-archive").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
               Intrinsics.checkNotNullExpressionValue(intent, "addFlags(...)");

               // Any failure to start the installer is caught and shown as a toast instead of
               // crashing the activity.
               try {
                  activity.startActivity(intent);
               } catch (Throwable e) {
                  activity.showToast("没有安装权限，请在系统设置里允许扬小智安装应用");
               }

               return Unit.INSTANCE;
            }

         case 1: {
            int stage = (Integer)param;

            // The stage travels as the "extra_stage" extra, and request code 1001 is the code the
            // result comes back under.
            activity.startActivityForResult((new Intent(activity, SsoLoginActivity.class)).putExtra("extra_stage", stage), 1001);
            return Unit.INSTANCE;
         }

         case 2:
            int target = (Integer)param;

            int pageId;
            // Target 0 maps to page 0, 1 to 3 and 2 to 1; any other value, negative ones included,
            // shows page 2.
            switch (target) {
               case 0:
                  pageId = 0;
                  break;
               case 1:
                  pageId = 3;
                  break;
               case 2:
                  pageId = 1;
                  break;
               default:
                  pageId = 2;
            }

            activity.showPage(pageId, true);
            return Unit.INSTANCE;

         default:
            Integer minutes = (Integer)param;

            // A null parameter leaves the stored lead time and the schedule untouched.
            if (minutes != null) {
               SharedPreferences prefs = activity.getSharedPreferences("todo_reminders", 0);
               // Lead time is kept between 0 minutes and one week
               int value = Math.min(Math.max(minutes, 0), 10080);
               prefs.edit().putInt("default_lead_min", value).apply();
               CampusHelper.scheduleTodoAlarms(activity);
               activity.refreshTodoLead();
               MainActivity.reloadContent(activity);
            }

            return Unit.INSTANCE;
         }
    }
}
