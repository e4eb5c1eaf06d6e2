/*
 * Tests MagicMedXmlParser.parseReportFile on report files written into a JUnit temporary folder.
 * The helper writes "<base>.xml" but returns the base path without the extension, which is the
 * form the parser takes. A well-formed MAGICMED file gives a map of its sections, a file with
 * another root gives an empty map, and a truncated or missing file gives null.
 */
package com.oblerio.yixin.iot.magitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.oblerio.yixin.iot.magitor.bean.RhyBlockBean;
import com.oblerio.yixin.iot.magitor.util.MagicMedXmlParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

/**
 * The Magitor report file that the result screen reads: rhythm events come as one element or as
 * repeated ones, and a broken or foreign file gives no report.
 */
@RunWith(RobolectricTestRunner.class)
public class MagicMedXmlParserTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String write(String xml) throws Exception {
        // System.nanoTime keeps names apart when one test writes several files into the same
        // folder.
        File base = new File(folder.getRoot(), "record" + System.nanoTime());
        FileOutputStream out = new FileOutputStream(base.getPath() + ".xml");
        out.write(xml.getBytes("UTF-8"));
        out.close();
        // The returned path lacks ".xml"; the parser adds it.
        return base.getPath();
    }

    @Test
    public void rhythmEventsOfBothShapesAreMerged() throws Exception {
        String path = write("<MAGICMED><HeartRate><HR>4A4B</HR><DataLen>2</DataLen></HeartRate>"
                + "<RhythmEvent>"
                + "<Tachy><Type>心动过速</Type><EVENT><Time>10000</Time><Duration>5000</Duration></EVENT></Tachy>"
                + "<Pause><Type>停搏</Type><EVENT><Time>2500</Time><Duration>2500</Duration></EVENT></Pause>"
                + "<Pause><Type>停搏</Type><EVENT><Time>7500</Time><Duration>2500</Duration></EVENT></Pause>"
                + "</RhythmEvent></MAGICMED>");
        // The raw Map is cast per key below, since values differ in type: a map for HeartRate,
        // lists for RhythmEvent and UserTrig.
        Map report = MagicMedXmlParser.parseReportFile(path);

        // HR comes back as the text of its element, not decoded.
        assertEquals("4A4B", ((Map) report.get("HeartRate")).get("HR"));
        List<RhyBlockBean> events = (List<RhyBlockBean>) report.get("RhythmEvent");
        // One Tachy element and two repeated Pause elements give three blocks, one for each
        // element, not one for each tag name.
        assertEquals(3, events.size());
        int pauses = 0;
        for (RhyBlockBean block : events) {
            assertEquals(1, block.getEventList().size());
            if ("停搏".equals(block.getType())) {
                pauses++;
            } else {
                assertEquals("心动过速", block.getType());
                assertEquals("10000", block.getEventList().get(0).getTime());
                assertEquals("5000", block.getEventList().get(0).getDuration());
            }
        }
        // Both Pause blocks are counted, so the repeated shape loses neither element.
        assertEquals(2, pauses);
        // UserTrig is absent from the file yet is present as an empty list.
        assertTrue(((List) report.get("UserTrig")).isEmpty());
    }

    @Test
    public void foreignOrMissingFilesGiveNoReport() throws Exception {
        // A file whose root is not MAGICMED parses but yields an empty map.
        assertTrue(MagicMedXmlParser.parseReportFile(write("<ECG><Version>3</Version></ECG>")).isEmpty());
        // Unclosed tags make parsing fail, and the result is null rather than a partial map.
        assertNull(MagicMedXmlParser.parseReportFile(write("<MAGICMED><HeartRate>")));
        // No "none.xml" exists, which also gives null.
        assertNull(MagicMedXmlParser.parseReportFile(new File(folder.getRoot(), "none").getPath()));
    }
}
