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
                break;

            case 9: // (SsoLoginActivity, String url, WebView): SsoWebViewClient 
                break;

            default:
                break;
        }
    }
}
