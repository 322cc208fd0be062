/*
 * A Runnable posted on behalf of a screen, picked by the kind given last: kind 5 for a todo row
 * (LinearLayout, MainActivity, UserTodo), kind 9 for a page of the SSO screen
 * (SsoLoginActivity, url, WebView).
 */
package tasks;

public final class ActivityTask implements Runnable {
    public final Object a;
    public final Object b;
    public final Object c;
    public final int kind;

    public ActivityTask(Object a, Object b, Object c, int kind) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 5: // (LinearLayout, MainActivity, UserTodo): ScheduleClickListener 
            {
                // The ticked todo of a row outside the todo page: it is marked done, its reminder
                // is cancelled, the row goes and the todo page and widgets follow.
                android.widget.LinearLayout row = (android.widget.LinearLayout) a;
                com.solvizo.autologin.MainActivity activity = (com.solvizo.autologin.MainActivity) b;
                app.ui.UserTodo todo = (app.ui.UserTodo) c;
                new app.ui.TodoStore(activity, 0).setTodoDone(todo.id, true);
                app.ui.CampusHelper.cancelTodoAlarm(activity, todo);
                android.view.ViewParent parent = row.getParent();
                if (parent instanceof android.view.ViewGroup) {
                    ((android.view.ViewGroup) parent).removeView(row);
                }
                if (activity.pageTodo != null) {
                    activity.pageTodo.render();
                }
                app.ui.CampusHelper.refreshAllWidgets(activity);
                break;
            }

            case 9: // (SsoLoginActivity, String url, WebView): SsoWebViewClient 
                {
                    // A navigation seen only in the history goes through the stage's URL check too.
                    com.solvizo.autologin.SsoLoginActivity activity = (com.solvizo.autologin.SsoLoginActivity) a;
                    String url = (String) b;
                    if (activity.finished || activity.isFinishing() || !url.equals(activity.currentUrl)) {
                        break;
                    }
                    if (activity.stage == 1) {
                        com.solvizo.autologin.SsoLoginActivity.checkUrlStageOne(activity, url);
                    } else {
                        com.solvizo.autologin.SsoLoginActivity.checkUrlStageTwo(activity, url);
                    }
                }
                break;

            default:
                break;
        }
    }
}
