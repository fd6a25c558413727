/*
 * Packs a directory's top level into a zip file and extracts zip archives into a directory, using
 * java.util.zip for writing and Commons Compress for reading. zip builds the archive path, creates
 * the target directory, gathers paths with collectPaths and writes each one through addEntry.
 * unzip walks the archive entry by entry and creates directories through ensureDirectory before
 * writing each file. Both public methods print I/O errors instead of throwing them, so callers get
 * no signal of failure.
 */
package com.alvitec.ltc.controller;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;

public class ZipHelper {

    private static final String TAG = ZipHelper.class.getSimpleName();

    /**
     * Writes targetPath/fileName.zip and returns a File for that path, even when an exception was
     * caught and printed. For a sourcePath of /data/x holding a.txt and a folder sub, the archive
     * gets directory entries /data/x/ and /data/x/sub/ and a file entry /data/x/a.txt.
     */
    public File zip(String sourcePath, String targetPath, String fileName) {
        String zipPath = targetPath + File.separator + fileName + ".zip";

        ensureDirectory(targetPath, "");

        ZipOutputStream zipOutputStream = null;
        FileOutputStream fileOutputStream = null;

        try {
            fileOutputStream = new FileOutputStream(zipPath);
            zipOutputStream = new ZipOutputStream(fileOutputStream);
            List<String> paths = collectPaths(sourcePath);
            for (int i = 0; i < paths.size(); ++i) {
                addEntry(paths.get(i), zipOutputStream);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the zip stream finishes the archive by writing its central directory, which
            // is needed before the file can be read as a zip.
            if (zipOutputStream != null) {
                try {
                    zipOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return new File(zipPath);
    }

    /**
     * Returns the given path followed by the absolute path of each direct child; contents of
     * subdirectories are not listed. If path cannot be listed, listFiles yields null and only path
     * itself is returned.
     */
    private List<String> collectPaths(String path) {
        List<String> paths = new ArrayList<>();
        paths.add(path);

        File dir = new File(path);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                paths.add(file.getAbsolutePath());
            }
        }

        return paths;
    }

    /**
     * Entry names are the full path strings passed in, not paths relative to the source directory.
     */
    private void addEntry(String path, ZipOutputStream zipOutputStream) throws IOException {
        File file = new File(path);

        if (!file.isDirectory()) {
            ZipEntry zipEntry = new ZipEntry(path);
            zipOutputStream.putNextEntry(zipEntry);

            FileInputStream fileInputStream = new FileInputStream(file);

            try {
                byte[] buffer = new byte[1024];
                int count;
                // Copies in 1024-byte chunks until read returns -1 at end of file.
                while ((count = fileInputStream.read(buffer)) >= 0) {
                    zipOutputStream.write(buffer, 0, count);
                }
            } finally {
                fileInputStream.close();
            }
        } else {
            // A trailing separator in the name is what marks a zip entry as a directory.
            if (!path.endsWith(File.separator)) {
                path += File.separator;
            }
            ZipEntry zipEntry = new ZipEntry(path);
            zipOutputStream.putNextEntry(zipEntry);
        }
        zipOutputStream.closeEntry();
    }

    /**
     * Extracts each entry of the archive at sourcePath under targetPath, replacing files of the
     * same name and skipping entries whose resolved path leaves targetPath.
     */
    public void unzip(String sourcePath, String targetPath) {
        FileOutputStream fileOutputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        ZipArchiveInputStream zipArchiveInputStream = null;

        ensureDirectory(targetPath, "");

        try {
            zipArchiveInputStream = new ZipArchiveInputStream(new FileInputStream(sourcePath));
            // The trailing separator keeps a sibling such as /out2 from passing the prefix check
            // for /out.
            String targetPrefix = new File(targetPath).getCanonicalPath() + File.separator;
            ArchiveEntry archiveEntry;
            while ((archiveEntry = zipArchiveInputStream.getNextEntry()) != null) {
                File file = new File(targetPath + File.separator + archiveEntry.getName());

                // Skip entries that would be written outside the target directory.
                if (!file.getCanonicalPath().startsWith(targetPrefix)) {
                    continue;
                }

                if (archiveEntry.isDirectory()) {
                    ensureDirectory(targetPath, archiveEntry.getName());
                } else {
                    // For an entry a/b/c.txt, the folder a/b is created under targetPath before
                    // the file is opened, because an archive need not list directory entries
                    // before the files inside them.
                    File parent = new File(archiveEntry.getName()).getParentFile();
                    if (parent != null) {
                        // The entry's own parent path, nested under targetPath.
                        ensureDirectory(targetPath, parent.getPath());
                    }

                    byte[] buffer = new byte[4096];
                    int readCount;

                    if (file.exists()) {
                        file.delete();
                    }

                    fileOutputStream = new FileOutputStream(file);
                    bufferedOutputStream = new BufferedOutputStream(fileOutputStream, buffer.length);
                    // The archive stream returns only the current entry's bytes, then -1 at that
                    // entry's end.
                    while ((readCount = zipArchiveInputStream.read(buffer, 0, buffer.length)) != -1) {
                        bufferedOutputStream.write(buffer, 0, readCount);
                    }
                    // Writes the buffered bytes and closes this file before the next entry opens a
                    // new stream.
                    bufferedOutputStream.close();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (zipArchiveInputStream != null) {
                try {
                    zipArchiveInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Creates the directory base/file, with any missing parents, when it does not already exist;
     * the result of mkdirs is ignored.
     */
    private void ensureDirectory(String base, String file) {
        File fileDir = new File(base, file);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
    }
}
