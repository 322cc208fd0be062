/*
 * A Runnable posted on behalf of a screen, picked by the kind given last: kind 5 for a todo row
 * (LinearLayout, MainActivity, UserTodo), kind 9 for a page of the SSO screen
 * (SsoLoginActivity, url, WebView).
 */
package tasks;

import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import app.ui.CampusHelper;
import app.ui.TodoStore;
import app.ui.UserTodo;
import com.solvizo.autologin.MainActivity;
import com.solvizo.autologin.SsoLoginActivity;

public final class ActivityTask implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public ActivityTask(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 5: // (LinearLayout, MainActivity, UserTodo): ScheduleClickListener 
            {
                // The ticked todo of a row outside the todo page: it is marked done, its reminder
                // is cancelled, the row goes and the todo page and widgets follow.
                LinearLayout row = (LinearLayout) first;
                MainActivity activity = (MainActivity) second;
                UserTodo todo = (UserTodo) third;
                new TodoStore(activity, 0).setTodoDone(todo.id, true);
                CampusHelper.cancelTodoAlarm(activity, todo);
                ViewParent parent = row.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(row);
                }
                if (activity.pageTodo != null) {
                    activity.pageTodo.render();
                }
                CampusHelper.refreshAllWidgets(activity);
                break;
            }

            case 9: // (SsoLoginActivity, String url, WebView): SsoWebViewClient 
                {
                    // A navigation seen only in the history goes through the stage's URL check too.
                    SsoLoginActivity activity = (SsoLoginActivity) first;
                    String url = (String) second;
                    if (activity.finished || activity.isFinishing() || !url.equals(activity.currentUrl)) {
                        break;
                    }
                    if (activity.stage == 1) {
                        SsoLoginActivity.checkUrlStageOne(activity, url);
                    } else {
                        SsoLoginActivity.checkUrlStageTwo(activity, url);
                    }
                }
                break;

            default:
                break;
        }
    }
}
