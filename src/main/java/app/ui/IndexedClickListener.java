/*
 * Turns a stored action into a click listener: the constructor captures the action and an integer
 * index, and each click calls invoke() on that action once. The index only picks a branch of the
 * switch, but every branch, including the default, ends in the same call, so a click behaves the
 * same for any index.
 */
package app.ui;

import android.view.View;

import kotlin.jvm.functions.Function0;

public final class IndexedClickListener implements View.OnClickListener {
    /**
     * Branch selector fixed at construction; any int is accepted, since values without their own
     * case fall to the default branch.
     */
    public final int index;
    /**
     * Action run on every click; branch 7 checks it for null, while every other branch calls invoke()
     * on it directly.
     */
    public final Function0 action;

    /**
     * Arguments arrive as action then index, the reverse of the order the fields are assigned;
     * both are stored unchanged.
     */
    public IndexedClickListener(Function0 action, int index) {
        this.index = index;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        // The fields are copied into locals before the switch; the clicked view is never read.
        int index = this.index;
        Function0 action = this.action;
        switch (index) {
            case 0:
            {
                action.invoke();
                return;
            }
            case 1:
            {
                action.invoke();
                return;
            }
            case 2:
            {
                action.invoke();
                return;
            }
            case 3:
            {
                action.invoke();
                return;
            }
            case 4:
            {
                action.invoke();
                return;
            }
            case 5:
            {
                action.invoke();
                return;
            }
            case 6:
            {
                action.invoke();
                return;
            }
            case 7:
            {
                // This is the one branch where a null action makes the click do nothing.
                if (action != null) action.invoke();
                return;
            }
            case 8:
            {
                action.invoke();
                return;
            }
            case 9:
            {
                action.invoke();
                return;
            }
            case 10:
            {
                action.invoke();
                return;
            }
            case 11:
            {
                action.invoke();
                return;
            }
            case 12:
            {
                action.invoke();
                return;
            }
            case 13:
            {
                action.invoke();
                return;
            }
            case 14:
            {
                action.invoke();
                return;
            }
            case 15:
            {
                action.invoke();
                return;
            }
            case 16:
            {
                action.invoke();
                return;
            }
            case 17:
            {
                action.invoke();
                return;
            }
            case 18:
            {
                action.invoke();
                return;
            }
            // Negative indices and indices above 18 land here and do the same as the numbered
            // cases.
            default:
            {
                action.invoke();
                return;
            }
        }
    }
}
