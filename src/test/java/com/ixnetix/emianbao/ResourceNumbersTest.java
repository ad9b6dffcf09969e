/*
 * Checks that each int resource number aapt wrote to target/aapt/R.txt equals the value of the
 * matching static field on the R class compiled into the tests, which is looked up by reflection.
 */
package com.ixnetix.emianbao;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Every resource aapt packaged keeps the number the committed R.java gives it. */
public class ResourceNumbersTest {

    @Test
    public void packagedResourcesHaveTheirRJavaNumbers() throws Exception {
        int checked = 0;
        for (String line : Files.readAllLines(Paths.get("target/aapt/R.txt"), StandardCharsets.UTF_8)) {
            // A line splits into kind, type, name and value, so p[1] names the R inner class, p[2]
            // its field and p[3] the packaged number.
            String[] p = line.split(" ");
            // The "int[]" kind and the int styleable indexes are skipped, so only single resource
            // numbers are compared.
            if (!p[0].equals("int") || p[1].equals("styleable")) {
                continue;
            }
            // getInt(null) reads a static field; a missing inner class or field throws, which
            // fails the test.
            int committed = Class.forName("com.ixnetix.emianbao.R$" + p[1]).getField(p[2]).getInt(null);
            // Integer.decode reads the 0x-prefixed hex text; the failure message names the
            // resource as type/name.
            assertEquals(p[1] + "/" + p[2], committed, Integer.decode(p[3]).intValue());
            checked++;
        }
        // The floor stops an empty or cut-short R.txt from passing with almost nothing compared.
        assertEquals(true, checked > 300);
    }
}
