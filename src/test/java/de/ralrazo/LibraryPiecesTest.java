/*
 * Unit tests for helpers used outside the activity: editing an integer key in an ini file,
 * replacing text in a file, colouring a spinner's first item, and naming depth camera states. Each
 * file test writes a temporary file, runs the helper on it, and compares the whole text
 * afterwards, so line endings and untouched lines count too.
 */
package de.ralrazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {
    /**
     * Writes the content, asks for MaxDepth to become 4633, asserts that the returned flag says
     * whether a key line was found, and returns the whole file text so callers can compare it
     * exactly.
     */
    private static String editMaxDepth(String content, boolean expectedFound) throws Exception {
        File file = File.createTempFile("PS1080", ".ini");
        FileUtils.writeStringToFile(file, content, "UTF-8");
        assertEquals(expectedFound, OpenNI2ConfigFileEditor.modifyIntegerField(file.getPath(), "MaxDepth", 4633));
        return FileUtils.readFileToString(file, "UTF-8");
    }

    @Test
    public void configEditorKeepsLineEndingsAndSkipsComments() throws Exception {
        // CRLF endings survive the edit, and the line starting with ';' is left alone even though
        // it names the key.
        assertEquals("[Depth]\r\n;MaxDepth=1\r\nMaxDepth=4633\r\nGain=2\r\n", editMaxDepth("[Depth]\r\n;MaxDepth=1\r\nMaxDepth=10000\r\nGain=2\r\n", true));
        // "MaxDepth = 10000" with spaces is found as well and rewritten as "MaxDepth=4633".
        assertEquals("[Depth]\n;MaxDepth=1\nMaxDepth=4633\nGain=2\n", editMaxDepth("[Depth]\n;MaxDepth=1\nMaxDepth = 10000\nGain=2\n", true));
        // Without a live key line the result is false and the file stays exactly as written.
        assertEquals("[Depth]\n;MaxDepth=1\nGain=2\n", editMaxDepth("[Depth]\n;MaxDepth=1\nGain=2\n", false));

        File log = File.createTempFile("OpenNI", ".ini");
        FileUtils.writeStringToFile(log, "[Log]\nLogToFile=0\n", "UTF-8");
        // Source and target are the same path, so the file is rewritten in place. The expected
        // text shows the line LogToFile=0 matched by the second half of the '|' pattern and
        // replaced whole by Off.
        assertTrue(FileContentReplacer.replaceInFile(log.getPath(), log.getPath(), "Verbosity=3|LogToFile=0", "Off"));
        assertEquals("[Log]\nOff\n", FileUtils.readFileToString(log, "UTF-8"));
    }

    @Test
    public void spinnerHighlightsTheFirstItemOnly() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout parent = new FrameLayout(context);
        ColoredSpinnerAdapter<String> adapter = new ColoredSpinnerAdapter<>(context, android.R.layout.simple_spinner_item, new String[] {"Choose", "Scan"});
        // Item 0 gets the default highlight 0xFFFF8888.
        assertEquals(0xFFFF8888, ((TextView) adapter.getView(0, null, parent)).getCurrentTextColor());
        int layoutColor = ((TextView) new android.widget.ArrayAdapter<>(context, android.R.layout.simple_spinner_item, new String[] {"x"}).getView(0, null, parent)).getCurrentTextColor();
        // Item 1 keeps whatever colour the layout gives a plain ArrayAdapter. The assertNotEquals
        // below makes sure the two colours actually differ, so this check could fail.
        assertEquals(layoutColor, ((TextView) adapter.getView(1, null, parent)).getCurrentTextColor());
        assertNotEquals(layoutColor, 0xFFFF8888);

        // The list constructor takes the highlight colour as its last argument, and item 0 uses
        // that instead of the default.
        ColoredSpinnerAdapter<String> green = new ColoredSpinnerAdapter<>(context, android.R.layout.simple_spinner_item, Arrays.asList("Choose"), 0xFF00AA00);
        assertEquals(0xFF00AA00, ((TextView) green.getView(0, null, parent)).getCurrentTextColor());
    }

    @Test
    public void depthCameraStateNamesItsStates() {
        // A new state reads as disconnected, and a value with no name, here 7, reads as "NO
        // State".
        DepthCameraState state = new DepthCameraState();
        assertEquals("CAMERA_DISCONNECTED", state.toString());
        state.set(DepthCameraState.CAMERA_CONNECTED);
        assertEquals("CAMERA_CONNECTED", state.toString());
        state.set(DepthCameraState.CAMERA_STREAMING);
        assertEquals("CAMERA_STREAMING", state.toString());
        state.set(7);
        assertEquals("NO State", state.toString());
    }
}
