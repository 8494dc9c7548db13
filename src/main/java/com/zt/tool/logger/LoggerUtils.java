/*
 * Process-wide logger. While debug is on, each call sends text to Logcat under the calling
 * thread's current tag. Once setLocalCache has set a file, each entry whose level passes is also
 * appended to that file. setTag returns the instance so a tag and a call chain in one expression,
 * and the tag stays on that thread until it is changed.
 */
package com.zt.tool.logger;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Level;

/**
 * 日志工具：按 tag 输出到 Logcat（debug 开启时），可选同时写入本地文件。
 * tag 按线程保存，setTag(..).log(..) 在多线程下互不干扰。
 */
public class LoggerUtils {
    private static LoggerUtils instance;

    public static synchronized LoggerUtils getInstance() {
        if (instance == null) {
            instance = new LoggerUtils();
        }
        return instance;
    }

    private static final String DEFAULT_TAG = "LoggerUtils";

    /**
     * Per-thread, so two threads tagging and logging at once do not overwrite each other's tag; a
     * new thread starts with DEFAULT_TAG.
     */
    private final ThreadLocal<String> tag = new ThreadLocal<String>() {
        @Override
        protected String initialValue() {
            return DEFAULT_TAG;
        }
    };
    /**
     * Logcat output is on by default; file writing does not depend on this flag.
     */
    private volatile boolean debug = true;
    //本地日志文件及级别，未设置时不写文件
    private volatile File localFile;
    private volatile Level localLevel = Level.OFF;

    private LoggerUtils() {
    }

    public LoggerUtils setTag(String tag) {
        this.tag.set(tag != null ? tag : DEFAULT_TAG);
        return this;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * 之后 level 及以上的日志同时写入 filesDir/name.log
     */
    public void setLocalCache(Context context, String name, Level level) {
        try {
            localFile = new File(context.getFilesDir(), name + ".log");
            // A null level means ALL, so every entry is written.
            localLevel = level != null ? level : Level.ALL;
        } catch (Exception e) {
            error(e, "setLocalCache");
        }
    }

    public void log(String method, Object msg) {
        String text = method + ": " + msg;
        if (debug) {
            Log.i(tag.get(), text);
        }
        writeLocal(Level.INFO, text);
    }

    public void warn(String method, String msg) {
        String text = method + ": " + msg;
        if (debug) {
            Log.w(tag.get(), text);
        }
        writeLocal(Level.WARNING, text);
    }

    public void error(Throwable e, String method) {
        if (debug) {
            Log.e(tag.get(), String.valueOf(method), e);
        }
        // The file gets the whole stack trace as text, since writeLocal takes only a string.
        writeLocal(Level.SEVERE, method + ": " + Log.getStackTraceString(e));
    }

    //写入本地日志文件
    private synchronized void writeLocal(Level level, String text) {
        File file = localFile;
        // Levels compare by intValue: with WARNING (900) set, INFO (800) is skipped and SEVERE
        // (1000) is written.
        if (file == null || level.intValue() < localLevel.intValue()) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        // tag.get() reads the tag of the thread that logged, since this runs on that thread.
        String line = time + " " + level.getName() + " " + tag.get() + " " + text + "\n";
        // Opens the file in append mode for each line and closes it afterwards, so nothing stays
        // open between calls.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            writer.write(line);
        } catch (Exception e) {
            if (debug) {
                // Failures go straight to Logcat rather than through error, which would call
                // writeLocal again.
                Log.e(DEFAULT_TAG, "writeLocal", e);
            }
        }
    }
}
