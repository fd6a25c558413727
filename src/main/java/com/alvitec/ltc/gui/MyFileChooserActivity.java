/*
 * Opens the file chooser superclass at the Downloads directory, or at a fallback location, instead
 * of at the storage root. It reaches the superclass's private mPath and mFragmentManager fields
 * and its addFragment method through reflection, so these helpers depend on those names existing
 * in FileChooserActivity. navigateToPath replays the chain of directories from the root down to
 * the start directory, one level at a time. onBackStackChanged sets the path back to the root once
 * that back stack is empty.
 */
package com.alvitec.ltc.gui;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;

import com.ipaulpro.afilechooser.FileChooserActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyFileChooserActivity extends FileChooserActivity {
    private final static String TAG = MyFileChooserActivity.class.getSimpleName();

    private String initialPath;

    /**
     * initialPath is fixed when the activity object is constructed, before onCreate runs.
     */
    public MyFileChooserActivity() {
        super();
        this.initialPath = defaultDirectory();
    }

    /**
     * Prefers the public Downloads directory, then the external storage root, and last the parent
     * of the system root directory.
     */
    private String defaultDirectory() {
        String path;
        if( Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) != null )
            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        else if( Environment.getExternalStorageDirectory() != null )
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
        else
            path = Environment.getRootDirectory().getParent();
        return path;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On a first start the superclass gets an empty Bundle, so only navigateToPath adds
        // fragments. A saved state goes to it whole, so its fragments come back; the path is
        // restored below from the "path" key.
        super.onCreate(savedInstanceState == null ? new Bundle() : savedInstanceState);

        if(savedInstanceState == null) {
            navigateToPath(initialPath);
        }
        else {
            String path = savedInstanceState.getString("path");
            setCurrentPath(path);
            setTitle(path);
        }
    }

    private void navigateToPath(String path) {
        // Reconstruct steps to the desired initial directory from the root.

        List<File> steps = new ArrayList<>();
        // For /storage/emulated/0/Download, the steps after reversal are /, /storage,
        // /storage/emulated, /storage/emulated/0 and /storage/emulated/0/Download.
        File startingDir = new File(path);
        while(startingDir != null) {
            steps.add(startingDir);
            startingDir = startingDir.getParentFile();
        }
        Collections.reverse(steps);

        boolean first = true;
        for(File nextDir : steps) {
            // The root gets its fragment directly, because there is no earlier directory to open
            // it from; each deeper directory is then passed to onFileSelected in order from the
            // root down.
            if(first) {
                setCurrentPath(nextDir.getAbsolutePath());
                callAddFragment();
                setTitle(nextDir.getAbsolutePath());
                first = false;
            }
            else {
                onFileSelected(nextDir);
            }
        }
    }

    @Override
    public void onBackStackChanged() {
        super.onBackStackChanged();

        // Reset the title and path once we reached the root.
        if(findFragmentManager().getBackStackEntryCount() == 0) {
            setTitle("/");
            setCurrentPath("/");
        }
    }

    /**
     * Invokes the superclass's private no-argument addFragment; setAccessible lets the call get
     * past its private access, and any reflection failure is only printed.
     */
    private void callAddFragment() {
        try {
            Method addFragment = FileChooserActivity.class.getDeclaredMethod("addFragment");
            addFragment.setAccessible(true);
            addFragment.invoke(this);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes path into the superclass's private mPath field; if the field is missing or cannot be
     * accessed, the error is printed and the value stays unchanged.
     */
    private void setCurrentPath(String path) {
        try {
            Field pathField = FileChooserActivity.class.getDeclaredField("mPath");
            pathField.setAccessible(true);
            pathField.set(this, path);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the superclass's private mFragmentManager field and returns null when the field cannot
     * be found or read.
     */
    private FragmentManager findFragmentManager() {
        FragmentManager fragmentManager = null;
        try {
            Field fragmentManagerField = FileChooserActivity.class.getDeclaredField("mFragmentManager");
            fragmentManagerField.setAccessible(true);
            fragmentManager = (FragmentManager) fragmentManagerField.get(this);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return fragmentManager;
    }
}
