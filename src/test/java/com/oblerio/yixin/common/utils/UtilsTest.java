package com.oblerio.yixin.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.oblerio.yixin.common.idcard.IdCardInfo;
import com.oblerio.yixin.common.idcard.IdCardValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the screens rest on: ID numbers, stored-preference encryption, file types.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void idNumbersAreCheckedByTheirCheckDigitAndParsed() {
        IdCardValidator validator = new IdCardValidator();
        assertTrue(validator.isValid("11010519491231002X"));
        assertFalse(validator.isValid("110105194912310021"));
        assertFalse(validator.isValid("110105194913310028"));
        assertNull(validator.parse("12345"));
        IdCardInfo info = validator.parse("11010519491231002X");
        assertEquals("19491231", info.getBirthday());
        assertEquals(0, info.getGender());
        assertEquals("110105", info.getRegionCode());
        assertEquals("女", validator.getGenderName(2));
    }

    @Test
    public void preferencesEncryptTheSameTextTheSameWayAndRejectForeignText() {
        String encrypted = PrefCipher.encrypt("account_id");
        assertEquals(encrypted, PrefCipher.encrypt("account_id"));
        assertEquals("account_id", PrefCipher.decrypt(encrypted));
        assertEquals("", PrefCipher.decrypt("not encrypted"));
    }

    @Test
    public void fileTypesComeFromTheExtensionOfAPathUrlOrSuffix() {
        assertEquals(FileUtils.FileType.IMAGE, FileUtils.getFileType("/sdcard/a.JPG"));
        assertEquals(FileUtils.FileType.PDF, FileUtils.getFileType("https://h/x/report.pdf?v=2"));
        assertEquals(FileUtils.FileType.WORD, FileUtils.getFileType("docx"));
        assertEquals(FileUtils.FileType.UNKNOWN, FileUtils.getFileType("/sdcard/noext"));
        assertEquals("menu_Android", FileUtils.removeExtension("menu.png") + "_Android");
        assertEquals("1.5", new FileSize(1536).format2());
        assertEquals("K", new FileSize(1536).getUnit());
    }
}
