/*
 * Writes hidden log messages to numbered files named adsLog_N.log in logDir, appending each
 * message as a UTF-8 line on the executor. The synchronized openChannel owns the current
 * FileChannel. It opens the next numbered file when none is open, and once the file passes
 * MAX_LOG_SIZE it queues the old channel's close on the executor and opens a new file.
 * cleanOldFiles scans existing log files, uploads those that are full or all of them when forced,
 * and resets fileIndex so numbering continues from the highest file on disk. logDir and executor
 * must be set before logging.
 */
package com.yd.saas.sa.stu.runtimelog;

import android.util.Log;

import com.yd.saas.core.logging.Timber;
import com.yd.saas.sa.stu.appinfo.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;

/**
 * 将运行时日志写入本地文件
 */
public class RuntimeLogTree extends LogTrees.DebugTree {
    
    /**
     * 50 KiB, or 51200 bytes: openChannel rotates once a file is larger than this, and
     * cleanOldFiles uploads files at or above it.
     */
    public static int MAX_LOG_SIZE = 50 * 1024;
    
    public File logDir;
    public FileChannel channel = null;
    /**
     * Number of the last opened file; openChannel increments it before opening, so starting from 0
     * the first file is adsLog_1.log.
     */
    public int fileIndex = 0;
    public ExecutorService executor;
    
    
    public final synchronized FileChannel openChannel() {
        
        if (channel == null) {
            if (logDir == null) {
                Log.w("Timber", "未调用 WriteRuntimeLogTree setLogConfig,请检查方法调用");
                return null;
            }
            if (!logDir.exists()) {
                logDir.mkdirs();
            }
            fileIndex++;
            RandomAccessFile logFile = null;
            try {
                // Mode "rw" creates the file if it is missing and keeps existing content, so
                // reopening an existing index appends to it.
                logFile = new RandomAccessFile(new File(logDir, "adsLog_" + fileIndex + ".log"), "rw");
            } catch (FileNotFoundException e) {
                Log.e("Timber", e.toString());
            }
            if (logFile == null) {
                return null;
            }
            channel = logFile.getChannel();
            
        } else {
            //判断文件大小
            try {
                if (channel.size() > MAX_LOG_SIZE) {
                    // The full file's channel closes on the executor, after the writes already
                    // queued for it. Clearing the field sends the recursive call into the open
                    // branch, which moves on to the next index.
                    FileChannel full = channel;
                    executor.execute(() -> {
                        try {
                            full.close();
                        } catch (Exception e) {
                            Log.e("Timber", e.toString());
                        }
                    });
                    channel = null;
                    return openChannel();
                }
            } catch (Exception e) {
                Log.e("Timber", e.toString());
            }
        }
        return channel;
    }
    
    /**
     * Example: with adsLog_3.log and adsLog_5.log present the highest index is 5, so fileIndex
     * becomes 4 and the next open reopens adsLog_5.log. A name whose number cannot be parsed
     * counts as 0.
     */
    private void cleanOldFiles(boolean force) {
        //找出日志文件的最大序号，强制或文件过大时上传该文件
        try {
            File[] files = logDir.listFiles();
            if (files == null) return;
            int index = 0;
            for (File file : files) {
                if (file.getName().startsWith("adsLog_")) {
                    // "adsLog_12.log" becomes "adsLog_12" and then splits into "adsLog" and "12".
                    String[] tempName = file.getName().replaceAll("\\.log", "").split("_");
                    if (tempName.length > 1) {
                        int i = 0;
                        try {
                            i = Integer.parseInt(tempName[1]);
                        } catch (Exception e) {
                            Log.e("Timber", e.toString());
                        }
                        index = Math.max(index, i);
                    }
                    if (force || file.length() >= MAX_LOG_SIZE) {
                        LogUtils.uploadLogFile(file, Timber.RUNTIME);
                    }
                }
            }
            // Locks the same monitor as the synchronized openChannel, so this reset cannot
            // interleave with a file being opened.
            synchronized (this) {
                // With no log files, index 0 sets fileIndex to -1, so the next open uses
                // adsLog_0.log.
                fileIndex = index - 1;
            }
        } catch (Throwable e) {
            Log.e("Timber", e.toString());
        }
    }
    
    public final void cleanOldFilesAsync(boolean force) {
        executor.execute(() -> cleanOldFiles(force));
    }
    
    /**
     * Only messages with hidden set to true are written. openChannel runs on the calling thread,
     * so rotation is decided when the message is submitted, and a null channel turns the task into
     * a no-op.
     */
    @Override
    public void log(int priority, String tag, Boolean hidden, String message, Throwable t) {
        try {
            if (hidden != null && hidden) {
                executor.execute(new LogWriteTask(openChannel(), message));
            }
        } catch (Throwable e) {
            Log.e("Timber", e.toString());
        }
    }
    
    /**
     * Holds the channel that was current at submission, so the message goes to that file even if
     * rotation happens before the task runs.
     */
    public static class LogWriteTask implements Runnable {
        public final String text;
        public final FileChannel channel;
        
        public LogWriteTask(FileChannel channel, String message) {
            this.channel = channel;
            this.text = message;
        }
        
        @Override
        public void run() {
            try {
                if (channel != null) {
                    CharBuffer buffer = CharBuffer.wrap(text + "\n");
                    ByteBuffer byteBuffer = StandardCharsets.UTF_8.newEncoder().encode(buffer);
                    // Moves to the end of the file before each write so lines always append, and
                    // force(false) flushes file content without metadata.
                    channel.position(channel.size());
                    channel.write(byteBuffer);
                    channel.force(false);
                }
            } catch (Throwable e) {
                Log.e("Timber", e.toString());
            }
            
        }
    }
}
