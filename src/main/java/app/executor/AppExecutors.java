/*
 * Owns a fixed pool of four worker threads from the default thread factory, built with the instance. It
 * also builds asynchronous Handlers, whose messages are not held back by synchronization barriers.
 */
package app.executor;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import androidx.arch.core.executor.TaskExecutor;

/**
 * 默认任务执行器：持有 4 个线程的后台线程池，并可为指定 Looper 创建异步 Handler。
 */
public final class AppExecutors extends TaskExecutor {
    /**
     * 用于同步的锁对象
     */
    public final Object lock = new Object();
    /**
     * 用于在线程之间发送消息的处理程序
     */
    public volatile Handler mainHandler;
    /**
     * 4 个线程的后台线程池
     */
    public final ExecutorService executor;

    {
        // 初始化线程池

        executor = Executors.newFixedThreadPool(4, Executors.defaultThreadFactory());
    }

    /**
     * API 28 and above use the public factory; older versions reach the hidden (Looper, Callback,
     * boolean) constructor by reflection and pass true for async.
     */
    public static Handler createHandler(Looper looper) {
        if (Build.VERSION.SDK_INT >= 28) {
            return Handler.createAsync(looper);
        }

        // If that constructor is missing, inaccessible or throws, a plain Handler on the same
        // looper is returned, so a Handler always comes back but its messages may be synchronous.
        try {
            // 通过反射调用隐藏的构造器创建异步 Handler。
            Constructor<Handler> ctor = Handler.class.getDeclaredConstructor(
                    Looper.class,
                    Handler.Callback.class,
                    boolean.class
            );
            return ctor.newInstance(looper, null, true);
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException ignored) {
            // 如果反射失败（兼容性），回退到普通 Handler。
            return new Handler(looper);
        } catch (InvocationTargetException ie) {
            return new Handler(looper);
        }
    }

    @Override
    public void executeOnDiskIO(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * The main-thread Handler is made on first use, under the lock so only one is ever created.
     */
    @Override
    public void postToMainThread(Runnable runnable) {
        if (mainHandler == null) {
            synchronized (lock) {
                if (mainHandler == null) {
                    mainHandler = createHandler(Looper.getMainLooper());
                }
            }
        }
        mainHandler.post(runnable);
    }

    @Override
    public boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

}
