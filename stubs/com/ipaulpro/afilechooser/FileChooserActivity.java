/*
 * Stand-in for the aFileChooser library's FileChooserActivity, which no registry reached here
 * serves: a small working file chooser written from this project's callers. It lists one folder at
 * a time, opens a tapped folder as a new back-stack entry and returns a tapped file's Uri.
 */
package com.ipaulpro.afilechooser;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

/**
 * Lists one folder at a time, starting at external storage, opens a tapped folder as a new
 * back-stack entry and returns a tapped file's Uri; unlike aFileChooser, which leaves out names
 * starting with a dot, this stub lists hidden files and folders too.
 */
public class FileChooserActivity extends FragmentActivity implements FragmentManager.OnBackStackChangedListener {
    private static final String PATH = "path";

    private String mPath;
    private FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragmentManager = getSupportFragmentManager();
        mFragmentManager.addOnBackStackChangedListener(this);
        if (savedInstanceState == null) {
            mPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            addFragment();
        } else {
            mPath = savedInstanceState.getString(PATH);
        }
        setTitle(mPath);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(PATH, mPath);
    }

    @Override
    public void onBackStackChanged() {
        int count = mFragmentManager.getBackStackEntryCount();
        if (count > 0) {
            mPath = mFragmentManager.getBackStackEntryAt(count - 1).getName();
        }
        setTitle(mPath);
    }

    /** A folder opens as a new back-stack entry; a file ends the chooser with its Uri. */
    public void onFileSelected(File file) {
        if (file.isFile()) {
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            finish();
        } else {
            mPath = file.getAbsolutePath();
            mFragmentManager.beginTransaction()
                    .replace(android.R.id.content, FileListFragment.newInstance(mPath))
                    .addToBackStack(mPath).commit();
        }
    }

    private void addFragment() {
        mFragmentManager.beginTransaction()
                .add(android.R.id.content, FileListFragment.newInstance(mPath)).commit();
    }

    /** One folder's entries, folders first, each by name. */
    public static class FileListFragment extends ListFragment {
        private File[] files;

        static FileListFragment newInstance(String path) {
            FileListFragment fragment = new FileListFragment();
            Bundle arguments = new Bundle();
            arguments.putString(PATH, path);
            fragment.setArguments(arguments);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            files = new File(getArguments().getString(PATH)).listFiles();
            if (files == null) {
                files = new File[0];
            }
            Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory()
                    ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
            String[] names = new String[files.length];
            for (int i = 0; i < files.length; i++) {
                names[i] = files[i].getName();
            }
            setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        }

        @Override
        public void onListItemClick(ListView listView, View view, int position, long id) {
            ((FileChooserActivity) getActivity()).onFileSelected(files[position]);
        }
    }
}
