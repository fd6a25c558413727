/*
 * Round-trips one file through ZipHelper: it zips a folder, unzips the archive into a separate
 * folder and compares the bytes.
 */
package com.alvitec.ltc.controller;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;

public class ZipHelperTest {
    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();

    @Test
    public void unzipGivesBackWhatZipWrote() throws Exception {
        File source = temporaryFolder.newFolder("source");
        // The 0 and 1 bytes check that content survives as raw bytes rather than as text.
        byte[] content = {'t', 'h', 'e', 'm', 'e', 0, 1};
        Files.write(new File(source, "themefile").toPath(), content);
        File target = temporaryFolder.newFolder("target");

        ZipHelper zipHelper = new ZipHelper();
        // The archive goes under a zips folder beside source and target, so it is not part of the
        // zipped folder.
        File zip = zipHelper.zip(source.getPath(), temporaryFolder.getRoot() + "/zips", "source");
        zipHelper.unzip(zip.getPath(), target.getPath());

        // zip names each entry by its absolute path, and unzip nests that path under the target.
        File unzipped = new File(target, new File(source, "themefile").getAbsolutePath());
        assertArrayEquals(content, Files.readAllBytes(unzipped.toPath()));
    }
}
