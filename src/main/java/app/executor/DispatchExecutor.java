/*
 * Executor whose mode picks the thread: 0 hands tasks to the shared four-thread pool, and any
 * other value runs them inline on the caller's thread.
 */
package app.executor;

import java.util.concurrent.Executor;

/**
 * 按 mode 将任务交给共享线程池，或在当前线程直接执行
 */
public final class DispatchExecutor implements Executor {
    public final int mode;

    public DispatchExecutor(int mode) {
        this.mode = mode;
    }

    @Override
    public final void execute(Runnable runnable) {
        switch (this.mode) {
            case 0:
                SharedExecutor.getInstance().executors.executor.execute(runnable);
                return;
            default:
                runnable.run();
                return;
        }
    }
}
