/*
 * Stores imported themes in a "themes" folder under the app's files directory. Each theme gets its
 * own folder, named by a millisecond counter, holding a copy of the themefile and a manifest.json
 * with just the name. An import checks the themefile's inner manifest before writing anything; a
 * .zip archive is unpacked first, and the first themefile inside is imported. Applying copies a
 * stored themefile over the one in a default theme folder on external storage, and keeps that
 * folder's first themefile as a ".bk" backup that resetTheme copies back. All file writes go
 * through the stream copy helper, which closes both streams it is given.
 */
package com.alvitec.ltc.controller;

import android.content.Context;
import android.os.Environment;

import com.alvitec.ltc.ecxeption.IllegalThemefileException;
import com.alvitec.ltc.ecxeption.ThemefileParseException;
import com.alvitec.ltc.model.DefaultTheme;
import com.alvitec.ltc.model.LTCTheme;
import com.alvitec.ltc.model.Manifest;
import com.alvitec.ltc.model.Theme;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Keeps the imported themes in the app's private storage, one folder each holding the themefile
 * and its manifest.json (where a rename is stored), and writes them over LINE's default themes.
 */
public class LThemeController {
    private static final String THEMEFILE = "themefile";
    /**
     * Sits beside the themefile in each default theme folder; its presence alone marks a folder as
     * already backed up.
     */
    private static final String BACKUP = THEMEFILE + ".bk";
    private static final String MANIFEST = "manifest.json";

    private static LThemeController instance;

    private final Context context;
    private final ZipHelper zipHelper = new ZipHelper();

    private LThemeController(Context context) {
        this.context = context;
    }

    /** One controller per application context, and so one per process. */
    public static synchronized LThemeController getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        // Replaced whenever a different application context comes in, so paths are built from the
        // current context's directories.
        if (instance == null || instance.context != applicationContext) {
            instance = new LThemeController(applicationContext);
        }
        return instance;
    }

    public String getAppFullName() {
        return context.getPackageName();
    }

    public boolean isArchiveFile(String path) {
        // Case-insensitive, e.g. PACK.ZIP matches; Locale.ROOT keeps the lowercasing from
        // following locale rules such as the Turkish dotless i.
        return path.toLowerCase(Locale.ROOT).endsWith(".zip");
    }

    /** A new list on every call, read from storage in import order. */
    public List<LTCTheme> getLTCThemes() {
        List<LTCTheme> themes = new ArrayList<>();
        File[] dirs = themesDirectory().listFiles();
        // Null when the themes folder doesn't exist yet or can't be listed; that reads as an empty
        // list.
        if (dirs == null) {
            return themes;
        }
        // Folder names are millisecond counters, so for names of equal length the lexicographic
        // sort is numeric, e.g. 1000 before 1001.
        Arrays.sort(dirs);
        for (File dir : dirs) {
            try {
                Manifest manifest = parseManifest(read(new FileInputStream(new File(dir, MANIFEST))));
                themes.add(new LTCTheme(dir.getPath(), new Theme(manifest)));
            } catch (IOException | ThemefileParseException e) {
                e.printStackTrace();
            }
        }
        return themes;
    }

    /**
     * Stores a themefile, or the themefile found in a .zip archive, as a new theme.
     */
    public void importTheme(File file) throws FileNotFoundException, IllegalThemefileException, ThemefileParseException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        if (isArchiveFile(file.getPath())) {
            File extracted = new File(context.getCacheDir(), "archive");
            // Clears the previous extraction first, so a themefile left from an earlier archive
            // can't be found instead.
            delete(extracted);
            zipHelper.unzip(file.getPath(), extracted.getPath());
            // Searches the unpacked tree depth first, so a nested pack/themefile is found.
            File themefile = findThemefile(extracted);
            if (themefile == null) {
                throw new FileNotFoundException("no " + THEMEFILE + " in " + file.getPath());
            }
            // The found file is named exactly themefile, with no .zip ending, so this recursion
            // goes one level only.
            importTheme(themefile);
            return;
        }

        // Checked before any folder is made, so an illegal themefile leaves storage untouched.
        Manifest manifest = readManifest(file);
        long id = System.currentTimeMillis();
        File dir;
        // Steps past taken names: two imports in the same millisecond 1000 get folders 1000 and
        // 1001.
        while ((dir = new File(themesDirectory(), String.valueOf(id))).exists()) {
            id++;
        }
        dir.mkdirs();
        try {
            copy(file, new File(dir, THEMEFILE));
            writeManifest(dir, manifest);
        } catch (IOException e) {
            // Removes the half-written folder so that no folder without a manifest is left to
            // list, and reports the failure as not found.
            delete(dir);
            throw new FileNotFoundException(e.getMessage());
        }
    }

    /** Stores the theme's new name. */
    public void updateLTCTheme(LTCTheme ltcTheme) {
        try {
            writeManifest(new File(ltcTheme.getPath()), ltcTheme.getTheme().getManifest());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void deleteLTCTheme(LTCTheme ltcTheme) {
        delete(new File(ltcTheme.getPath()));
    }

    /**
     * Writes the theme's themefile over LINE's at the default theme folder themePath, after
     * backing LINE's own themefile up, once.
     */
    public void applyTheme(LTCTheme ltcTheme, String themePath) {
        File themefile = new File(lineDirectory(themePath), THEMEFILE);
        File backup = new File(lineDirectory(themePath), BACKUP);
        try {
            // Backed up once only: apply A, then B, and the .bk still holds the folder's first
            // themefile rather than A, so a reset returns to that file.
            if (!backup.exists()) {
                copy(themefile, backup);
            }
            copy(new File(ltcTheme.getPath(), THEMEFILE), themefile);
        } catch (IOException e) {
            // If the backup copy fails, the theme copy is never attempted; errors are printed, not
            // thrown.
            e.printStackTrace();
        }
    }

    /** Restores each default theme folder's themefile from its backup, where there is one. */
    public void resetTheme(List<String> themePaths) {
        for (String themePath : themePaths) {
            File backup = new File(lineDirectory(themePath), BACKUP);
            // Folders never applied to have no backup and are left alone; the backup stays, so
            // later applies keep it as it is.
            if (backup.isFile()) {
                try {
                    copy(backup, new File(lineDirectory(themePath), THEMEFILE));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void overwriteThemefileByThemefileBk() {
        resetTheme(DefaultTheme.PATHS);
    }

    private File themesDirectory() {
        return new File(context.getFilesDir(), "themes");
    }

    private File lineDirectory(String themePath) {
        return new File(Environment.getExternalStorageDirectory(), themePath);
    }

    private File findThemefile(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Returns the first match in listFiles order, which the platform leaves
                // unspecified, when several themefiles exist.
                File found = file.isDirectory() ? findThemefile(file) : (file.getName().equals(THEMEFILE) ? file : null);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A themefile is a zip archive whose root holds manifest.json. */
    private Manifest readManifest(File themefile) throws IllegalThemefileException, ThemefileParseException {
        // Opening fails for a file that isn't a zip; that IOException becomes
        // IllegalThemefileException below.
        try (ZipFile zipFile = new ZipFile(themefile)) {
            ZipEntry entry = zipFile.getEntry(MANIFEST);
            if (entry == null) {
                throw new IllegalThemefileException("no " + MANIFEST + " in " + themefile.getPath());
            }
            return parseManifest(read(zipFile.getInputStream(entry)));
        } catch (IOException e) {
            throw new IllegalThemefileException(themefile.getPath() + ": " + e.getMessage());
        }
    }

    private Manifest parseManifest(String json) throws ThemefileParseException {
        try {
            // JSONObject rejects an array such as ["name"], and get throws when name is absent;
            // both end as ThemefileParseException.
            Object name = new JSONObject(json).get("name");
            // Catches names of other JSON types, e.g. the number in {"name":5}.
            if (!(name instanceof String)) {
                throw new ThemefileParseException("the name is not a string");
            }
            Manifest manifest = new Manifest();
            manifest.setName((String) name);
            return manifest;
        } catch (JSONException e) {
            throw new ThemefileParseException(e.getMessage());
        }
    }

    private void writeManifest(File dir, Manifest manifest) throws IOException {
        try {
            // Only the name is written; a JSONException is wrapped in IOException so callers
            // handle a single type.
            byte[] json = new JSONObject().put("name", manifest.getName()).toString().getBytes("UTF-8");
            copy(new ByteArrayInputStream(json), new FileOutputStream(new File(dir, MANIFEST)));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private String read(InputStream inputStream) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        copy(inputStream, bytes);
        // Decoded as UTF-8 only after the whole stream is read, so multibyte characters aren't
        // split at buffer edges.
        return bytes.toString("UTF-8");
    }

    private void copy(File source, File target) throws IOException {
        InputStream inputStream = new FileInputStream(source);
        try {
            copy(inputStream, new FileOutputStream(target));
        } finally {
            inputStream.close();
        }
    }

    /**
     * Takes ownership of both streams: they are closed in every case, so callers hand over fresh
     * ones and don't reuse them.
     */
    private void copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        try {
            byte[] buffer = new byte[4096];
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, count);
            }
        } finally {
            inputStream.close();
            outputStream.close();
        }
    }

    private void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children go first because File.delete fails on a non-empty directory; a plain or
                // absent file has no children and skips the loop.
                delete(child);
            }
        }
        file.delete();
    }
}
