/*
 * Checks small helpers the screens use: the ID number validator and parser, PrefCipher's encrypt
 * and decrypt pair, FileUtils' type detection and FileSize formatting, ToastUtils called from a
 * worker thread, and TaskLoader's queue when queued tasks are cancelled. Each test builds its own
 * objects. The toast case first resets the static toastRef of ToastUtils, and the loader case
 * locks the loader's private queue through reflection.
 */
package com.oblerio.yixin.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.oblerio.yixin.TestWaits;
import com.oblerio.yixin.common.idcard.IdCardInfo;
import com.oblerio.yixin.common.idcard.IdCardValidator;
import com.oblerio.yixin.common.task.Task;
import com.oblerio.yixin.common.task.TaskLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The rules the screens rest on: ID numbers, stored-preference encryption, file types, toasts, the
 * task loader of the list screens.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void idNumbersAreCheckedByTheirCheckDigitAndParsed() {
        IdCardValidator validator = new IdCardValidator();
        // The second number differs from the valid one only in its last character. The third names
        // month 13, so a date outside the calendar is rejected. A 5-character string parses to
        // null rather than failing.
        assertTrue(validator.isValid("11010519491231002X"));
        assertFalse(validator.isValid("110105194912310021"));
        assertFalse(validator.isValid("110105194913310028"));
        assertNull(validator.parse("12345"));
        IdCardInfo info = validator.parse("11010519491231002X");
        // The birthday comes from characters 7 to 14 of "11010519491231002X" and the region code
        // from its first 6.
        assertEquals("19491231", info.getBirthday());
        assertEquals(0, info.getGender());
        assertEquals("110105", info.getRegionCode());
        assertEquals("女", validator.getGenderName(2));
    }

    @Test
    public void preferencesEncryptTheSameTextTheSameWayAndRejectForeignText() {
        String encrypted = PrefCipher.encrypt("account_id");
        // Encryption is deterministic: the same text gives the same output twice, and it decrypts
        // back. Text that did not come from encrypt decrypts to the empty string instead of
        // throwing.
        assertEquals(encrypted, PrefCipher.encrypt("account_id"));
        assertEquals("account_id", PrefCipher.decrypt(encrypted));
        assertEquals("", PrefCipher.decrypt("not encrypted"));
    }

    @Test
    public void fileTypesComeFromTheExtensionOfAPathUrlOrSuffix() {
        // Extension matching ignores case (JPG), strips a URL's query (pdf?v=2), accepts a bare
        // suffix such as docx, and maps a path without a dot to UNKNOWN.
        assertEquals(FileUtils.FileType.IMAGE, FileUtils.getFileType("/sdcard/a.JPG"));
        assertEquals(FileUtils.FileType.PDF, FileUtils.getFileType("https://h/x/report.pdf?v=2"));
        assertEquals(FileUtils.FileType.WORD, FileUtils.getFileType("docx"));
        assertEquals(FileUtils.FileType.UNKNOWN, FileUtils.getFileType("/sdcard/noext"));
        assertEquals("menu_Android", FileUtils.removeExtension("menu.png") + "_Android");
        // 1536 bytes divided by 1024 gives 1.5 in unit K. format2 returns the number and getUnit
        // returns the unit separately.
        assertEquals("1.5", new FileSize(1536).format2());
        assertEquals("K", new FileSize(1536).getUnit());
    }

    @Test
    public void theFirstToastAskedForFromAWorkerThreadShowsOnTheMainThread() throws Exception {
        // no toast has been built yet, as at the first call
        ReflectionHelpers.setStaticField(ToastUtils.class, "toastRef", null);
        AtomicReference<Throwable> failure = new AtomicReference<>();
        // The call runs on a thread that has no looper, and the first toast has to be built from
        // there without throwing. Any Throwable is caught and kept for the main thread to assert,
        // since an exception on the worker would not fail the test by itself.
        Thread worker = new Thread(() -> {
            try {
                ToastUtils.showBottom(RuntimeEnvironment.getApplication(), "已保存");
            } catch (Throwable e) {
                failure.set(e);
            }
        });
        worker.start();
        worker.join();
        assertNull(failure.get());
        // TestWaits.latestToast reads the toast that ended up shown, which must carry the text.
        assertEquals("已保存", TestWaits.latestToast());
    }

    @Test
    public void aTaskWaitingBehindCancelledQueuedOnesStillRuns() {
        TaskLoader loader = new TaskLoader(new Handler(Looper.getMainLooper()));
        // A thread-safe list, because onResult may run on a thread other than the test's.
        List<String> results = new CopyOnWriteArrayList<>();
        Task<String, String> a = task("a", results), b = task("b", results), c = task("c", results);
        Task<String, String> d = task("d", results);
        // the worker has not yet woken for a, b and c when their cells are recycled; d waits
        synchronized (ReflectionHelpers.<Object>getField(loader, "queue")) {
            loader.submit(a);
            loader.submit(b);
            loader.submit(c);
            loader.submit(d);
            loader.cancel(a);
            loader.cancel(b);
            loader.cancel(c);
        }
        TestWaits.waitFor(() -> !results.isEmpty());
        // stop is called after d's result arrived. The list must hold d alone, so none of the
        // cancelled tasks produced output.
        loader.stop();
        assertEquals(Arrays.asList("d"), results);
    }

    /**
     * Each task echoes its name: execute2 returns the input unchanged, and onResult appends it to
     * the shared list.
     */
    private static Task<String, String> task(final String name, final List<String> results) {
        return new Task<String, String>() {
            @Override
            public void onResult(String output) {
                results.add(output);
            }

            @Override
            public String getInput() {
                return name;
            }

            @Override
            public String execute2(String input) {
                return input;
            }
        };
    }
}
