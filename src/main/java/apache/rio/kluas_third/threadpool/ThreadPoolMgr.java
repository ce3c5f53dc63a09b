/*
 * Lazily builds one shared ThreadPoolExecutor that callers reach through get() and getThreadPool()
 * and stop with close(); the discard policy drops rejected tasks without any error.
 */
package apache.rio.kluas_third.threadpool;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolMgr {

    /**
     * The deque's capacity is Integer.MAX_VALUE, so new tasks queue behind the three core threads
     * instead of starting extra threads up to ten.
     */
    private ThreadPoolExecutor mThreadPool = new ThreadPoolExecutor(3, 10, 30, TimeUnit.SECONDS, new LinkedBlockingDeque(), new ExcutorThreadFactory(), new ThreadPoolExecutor.DiscardPolicy());
    /**
     * Volatile lets the double-checked lock in get() publish a fully built instance to other
     * threads.
     */
    private static volatile ThreadPoolMgr instance = null;

    public static ThreadPoolMgr get() {
        if (instance == null) {
            synchronized (ThreadPoolMgr.class) {
                if (instance == null) {
                    instance = new ThreadPoolMgr();
                }
            }
        }
        return instance;
    }

    public ThreadPoolExecutor getThreadPool() {
        return mThreadPool;
    }

    public void close() {
        if (!mThreadPool.isShutdown()) {
            mThreadPool.shutdown();
        }
    }


    public static class ExcutorThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r);
        }
    }

}
