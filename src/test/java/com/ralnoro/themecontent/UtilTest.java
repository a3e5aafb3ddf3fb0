/*
 * Unit checks of Util's theme id validation, its path traversal check on strings and zip entries,
 * and its stripping of script markup and line breaks.
 */
package com.ralnoro.themecontent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.zip.ZipEntry;

import org.junit.jupiter.api.Test;

class UtilTest {

    @Test
    void themeIdRejectsInvalidCharactersAndLengths() {
        assertTrue(Util.validateThemeId("sas_corporate"));
        assertFalse(Util.validateThemeId("a<b"));
        assertFalse(Util.validateThemeId("a b"));
        assertFalse(Util.validateThemeId(""));
        // The empty id fails, and so does one of 257 characters, so any length limit lies below
        // 257.
        assertFalse(Util.validateThemeId("x".repeat(257)));
    }

    @Test
    void pathTraversalIsRefused() {
        assertTrue(Util.validatePathTraversal("1120000/sap/m/themes/blue/library.css"));
        assertFalse(Util.validatePathTraversal("a/../../etc/passwd"));
        // A trailing .. with nothing after it is refused as well, not only ../ inside a path.
        assertFalse(Util.validatePathTraversal("a/.."));
        assertFalse(Util.validatePathTraversal(new ZipEntry("../evil.css")));
    }

    @Test
    void scriptsAndLineBreaksAreStripped() {
        assertEquals("/a/b", Util.sanitizeXSSExploits("/a<script>alert(1)</script>/b"));
        assertEquals("/a/b", Util.sanitizeXSSExploits("/a<a href=\"javascript:alert(1)\">x</a>/b"));
        assertEquals("/a/b", Util.sanitizeXSSExploits("/a<a onclick=\"alert(1)\">x</a>/b"));
        // Raw CR LF and its percent-encoded form %0D%0A are both removed, joining b and c.
        assertEquals("/a/bc", Util.sanitizeForCRLF("/a/b\r\n%0D%0Ac"));
    }
}
