/*
 * Static helpers for background work: one shared cached thread pool, a few buffer-size values, and
 * power-of-two arithmetic. submit hands tasks to the pool, whose threads come from a factory that
 * installs a handler printing stack traces. waitForAll then blocks on a batch of the returned
 * futures. poolSize is fixed once, when the class is loaded, as the largest power of two not above
 * the processor count.
 */
package util.audio;

import java.lang.Thread.UncaughtExceptionHandler;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

import pl.weldevo.guitarstuner.AppContextHolder;
import pl.weldevo.guitarstuner.StringIds;

class ThreadPoolUtils {

    /**
     * A cached pool creates threads on demand and reuses idle ones, with no upper bound on how
     * many run at once; poolSize plays no part in it.
     */
    private static final ExecutorService executor = Executors
            .newCachedThreadPool(new ExceptionHandlingThreadFactory(new StackTraceLoggingHandler()));

    private static int smallBufferSize  =    8 * 1024; //    8k
    private static int mediumBufferSize =   64 * 1024; //   64k
    private static int largeBufferSize  =   64 * 1024; //   64k
    private static int maxBufferSize    =   64 * 1024; //   64k

    /**
     * For example, 6 processors give floor(log2 6) = 2, so 2^2 = 4. One processor gives 1.
     */
    private static int poolSize = previousPowerOfTwo(getAvailableProcessorCount());


    private static int getAvailableProcessorCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    public static int getPoolSize() {
        return poolSize;
    }

    public static int getSmallBufferSize() {
        return smallBufferSize;
    }

    public static int getMediumBufferSize() {
        return mediumBufferSize;
    }

    public static boolean isPowerOfTwo(int x) {
        if (x <= 0)
            return false;

        // x - 1 flips the lowest set bit and the bits below it, so the AND is zero only when a
        // single bit is set: 8 & 7 = 0, but 6 & 5 = 4.
        return (x & (x - 1)) == 0;
    }

    public static int nextPowerOfTwo(int x) {

        if (x < 1)
            throw new IllegalArgumentException(AppContextHolder.getContext().getString(StringIds.argumentTooSmallMessage));

        if ((x & (x - 1)) == 0)
            return x;

        // Each OR copies the highest set bit into every lower position. For 5 (101) this gives 7
        // (111), and adding one returns 8.
        x |= (x >>> 1);
        x |= (x >>> 2);
        x |= (x >>> 4);
        x |= (x >>> 8);
        x |= (x >>> 16);
        x |= (x >>> 32);

        return x + 1;
    }

    private static int previousPowerOfTwo(int x) {

        if (x < 1)
            throw new IllegalArgumentException(AppContextHolder.getContext().getString(StringIds.argumentTooSmallMessage));

        return (int) Math.pow(2, Math.floor(Math.log(x) / Math.log(2)));
    }

    private static class ExceptionHandlingThreadFactory implements ThreadFactory {

        private static final ThreadFactory defaultFactory = Executors.defaultThreadFactory();
        private final UncaughtExceptionHandler uncaughtHandler;

        ExceptionHandlingThreadFactory(UncaughtExceptionHandler uncaughtHandler) {
            this.uncaughtHandler = uncaughtHandler;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            // The default factory still chooses the thread's name, group and priority; only the
            // handler is added.
            Thread thread = defaultFactory.newThread(runnable);
            thread.setUncaughtExceptionHandler(uncaughtHandler);
            return thread;
        }
    }

    private static class StackTraceLoggingHandler implements UncaughtExceptionHandler {
        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Exceptions thrown by a task given to submit are held in the returned Future and come out of
     * get(), not through the thread's handler.
     */
    public static Future<?> submit(Runnable runnable) {
        return executor.submit(runnable);
    }

    public static void waitForAll(Future<?>[] futures) {

        // Futures are awaited in array order. The first failed task or interrupt ends the loop,
        // and later futures are neither awaited nor cancelled. Errors are printed, not rethrown.
        for (Future<?> future : futures) {

            try {
                future.get();
            } catch (ExecutionException e) {
                e.printStackTrace();
                break;
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restored so the caller still sees the interrupt.
                Thread.currentThread().interrupt();
                break;
            }
        }
    }
}
