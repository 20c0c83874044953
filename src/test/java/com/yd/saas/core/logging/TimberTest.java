/*
 * Checks how Timber routes messages between logcat and a RuntimeLogTree that writes size-limited
 * files. The test lowers the static MAX_LOG_SIZE to 100 bytes. tearDown restores that limit and
 * uproots all trees, since both are static and would leak into other tests. After each logged line
 * the test waits on an empty task in the tree's single-thread executor, so that line's file write
 * finishes before the next message decides which file to use.
 */
package com.yd.saas.core.logging;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.yd.saas.sa.stu.runtimelog.LogTrees;
import com.yd.saas.sa.stu.runtimelog.RuntimeLogTree;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;

/**
 * Timber sends hidden messages (hiddenInPrint, or errors) to the runtime log files and the rest
 * to logcat only; a full log file rolls over to the next.
 */
@RunWith(RobolectricTestRunner.class)
public class TimberTest {
    /**
     * Captured when the test instance is built so that tearDown can restore the default after the
     * test changes it.
     */
    private final int maxSize = RuntimeLogTree.MAX_LOG_SIZE;

    @After
    public void tearDown() {
        RuntimeLogTree.MAX_LOG_SIZE = maxSize;
        Timber.uprootAll();
    }

    private static String read(File file) throws Exception {
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    @Test
    public void hiddenMessagesGoToRollingFiles() throws Exception {
        RuntimeLogTree.MAX_LOG_SIZE = 100;
        RuntimeLogTree tree = new RuntimeLogTree();
        tree.logDir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "logs");
        tree.executor = Executors.newSingleThreadExecutor();
        Timber.plant(tree);
        Timber.plant(new LogTrees.DebugTree());

        // isWriteFile(false) keeps this line out of the file, so it reaches logcat only.
        Timber.isWriteFile(false).d("plain %s", "line");
        Timber.hiddenInPrint().d("hidden line number %d, sixty bytes long or so....", 1);
        // Waiting on an empty task acts as a barrier because a single-thread executor runs its
        // tasks in submission order.
        tree.executor.submit(() -> { }).get();
        // Errors go to the file without any flag. Together with the hidden line, this pushes
        // adsLog_1 past 100 bytes, so the next hidden line starts adsLog_2.
        Timber.e("error line, written to the file even without the flag ......");
        tree.executor.submit(() -> { }).get();
        Timber.isWriteFile(false);
        Timber.hiddenInPrint().i("third line goes to the next file, the first is full");
        tree.executor.submit(() -> { }).get();

        File first = new File(tree.logDir, "adsLog_1.log");
        String firstText = read(first);
        assertTrue(firstText, firstText.startsWith("hidden line number 1,"));
        assertTrue(firstText.contains("error line"));
        assertFalse(firstText.contains("plain line"));
        assertTrue(read(new File(tree.logDir, "adsLog_2.log")).startsWith("third line"));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("plain line")));
        assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("hidden line")));
    }
}
