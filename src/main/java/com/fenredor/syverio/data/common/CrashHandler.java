package com.fenredor.syverio.data.common;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常处理：把崩溃堆栈交给监听者，再交给原来的默认处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * A single instance, so repeated init calls never chain several copies of this handler.
     */
    private static final CrashHandler INSTANCE = new CrashHandler();

    private CrashListener listener;

    /**
     * The default handler that was installed before this one.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Remembers the current default handler; when this handler is already the default (init runs
     * again for each CrashReportHandler), the one it replaced is kept.
     */
    public void init(CrashListener listener) {
        this.listener = listener;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Without this check, a second init would store this handler as its own default handler,
        // and uncaughtException would call itself forever.
        if (current != this) {
            defaultHandler = current;
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Throwable is caught, so a failing listener still lets the crash reach the previous
        // handler.
        try {
            if (listener != null) {
                StringWriter writer = new StringWriter();
                PrintWriter printWriter = new PrintWriter(writer);
                ex.printStackTrace(printWriter);
                printWriter.close();
                listener.afterSaveCrash(writer.toString());
            }
        } catch (Throwable e) {
            XGDataUtils.logE("save crash failed", e);
        }
        // With no previous handler, nothing more happens here after the listener has run.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
