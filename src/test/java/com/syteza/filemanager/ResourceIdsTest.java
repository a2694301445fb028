package com.syteza.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The code passes raw resource numbers (findViewById(2131363740), getString(2132017...)): they hold
 * only while the generated R keeps the numbers of the tree's R fragments.
 */
public class ResourceIdsTest {
    private static final Pattern FIELD = Pattern.compile("int\\s+(\\w+)\\s*=\\s*(\\d+)\\s*;");

    @Test
    public void everyIdOfTheTreeKeepsItsNumber() throws Exception {
        int checked = compare(Paths.get("src/main/java/com/syteza/filemanager/R$id.java"), R.id.class, true);
        assertEquals(2240, checked);
    }

    @Test
    public void pinnedResourcesOfTheFragmentsKeepTheirNumbers() throws Exception {
        int checked = 0;
        try (DirectoryStream<Path> dirs = Files.newDirectoryStream(Paths.get("src/main/java/com/syteza/filemanager"))) {
            for (Path dir : dirs) {
                Path strings = dir.resolve("R$string.java");
                if (Files.exists(strings)) {
                    checked += compare(strings, R.string.class, false);
                }
            }
        }
        assertTrue("no pinned string was checked", checked > 0);
    }

    /** Compares each field of a tree fragment with the generated class; returns how many were compared. */
    private static int compare(Path fragment, Class<?> generated, boolean all) throws IOException, ReflectiveOperationException {
        Matcher m = FIELD.matcher(new String(Files.readAllBytes(fragment), "UTF-8"));
        int n = 0;
        while (m.find()) {
            int value;
            try {
                value = generated.getField(m.group(1)).getInt(null);
            } catch (NoSuchFieldException e) {
                if (all) throw e;
                continue;
            }
            assertEquals(fragment + ": " + m.group(1), Integer.parseInt(m.group(2)), value);
            n++;
        }
        return n;
    }
}
