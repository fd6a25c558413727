/*
 * Lists the saved themes so the user can rename or delete them, with a banner ad that loads in
 * LITE mode and is hidden in PRO mode. The rows come from the shared LThemeController. Tapping a
 * row opens a rename dialog that writes the new name back through the controller. Each row's
 * delete button starts DeleteThemeTask, which disables the list, deletes the theme off the UI
 * thread, waits two seconds, then re-enables the list and reloads the adapter.
 */
package com.alvitec.ltc;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.hedoturkoglu5tb.ltc3.R;
import com.alvitec.ltc.controller.LThemeController;
import com.alvitec.ltc.gui.LineThemeChangerActivity;
import com.alvitec.ltc.model.LTCTheme;

import java.util.List;

public class EditActivity extends LineThemeChangerActivity {
	private static final String TAG = EditActivity.class.getSimpleName();

    private LThemeController themeController;
	private ListView listView;
	private ThemeEditAdapter adapter;
	/**
	 * Loaded once in onCreate and replayed on the name field each time OK is pressed with empty
	 * text.
	 */
	private Animation shakeAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		themeController = LThemeController.getInstance(getApplicationContext());
		shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
		
		setContentView(R.layout.activity_edit);

		// Must follow setContentView, because initListView looks up views in the activity_edit
		// layout.
		initListView();
		setupAdView();
	}

	private void initListView() {
		listView = (ListView) findViewById(R.id.themeEditListView);
		View emptyView = findViewById(R.id.emptyThemeEditTextView);
		listView.setEmptyView(emptyView);
		
		// refreshAdapter creates the adapter on its first call, so it has to run before setAdapter
		// is given the field.
		refreshAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v, int position, long id) {
                LTCTheme ltcTheme = (LTCTheme) parent.getItemAtPosition(position);
                showRenameDialog(ltcTheme);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning true consumes the long press, so it does not also trigger the rename
				// click.
				return true;
			}
		});
	}

	private void setupAdView() {
		// in PRO version, hide ad views.
		if (AppConfig.AppMode == AppConfig.AppMode.PRO) {
			AdView adView = (AdView) findViewById(R.id.adView);
			adView.setVisibility(View.GONE);
		} else {
            AdView adView = (AdView) findViewById(R.id.adView);
            // The emulator and the listed test device get test ads; other devices get normal ads.
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("TEST_DEVICE_ID").build();
            adView.loadAd(adRequest);
        }
	}

	private void refreshAdapter() {
		// Created lazily on the first call; later calls reuse it, so the ListView keeps the same
		// adapter instance.
		if(adapter == null) {
			adapter = new ThemeEditAdapter(this, themeController.getLTCThemes());
		}
		// Clearing and then refilling makes the rows match the controller's current list, e.g.
		// three rows become two after a delete.
		adapter.clear();
		List<LTCTheme> themeList = themeController.getLTCThemes();
		// ArrayAdapter.addAll exists only from API 11 (HONEYCOMB), so older devices add the items
		// one at a time.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			for (int i = 0; i < themeList.size(); i++) {
				adapter.add(themeList.get(i));
			}
		} else {
			adapter.addAll(themeList);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.edit, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up in the action bar goes to the parent activity instead of only finishing this one.
			NavUtils.navigateUpFromSameTask(this);
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	private void setListEnabled(boolean isEnabled) {
		listView.setEnabled(isEnabled);
	}
	
	private void showRenameDialog(final LTCTheme ltcTheme) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View dialog_view = LayoutInflater.from(this).inflate(R.layout.dialog_theme_name, null);
		final EditText nameEditText = (EditText)dialog_view.findViewById(R.id.themeNameEditText);
		builder.setView(dialog_view);
		String themeName = ltcTheme.getTheme().getManifest().getName();
		// Only a non-null name is copied in; otherwise the field keeps its layout default.
		if(themeName != null) {
			nameEditText.setText(themeName);
		}		
		// This empty listener is replaced in onShow, because AlertDialog's own handling would
		// dismiss the dialog on every OK press, even with an empty name.
		builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		final AlertDialog dialog = builder.create();
		dialog.setTitle(R.string.enter_theme_name);
		// getButton returns the button only once the dialog is shown, so the replacement listener
		// is attached in onShow.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dlg) {
				Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						String newName = nameEditText.getText().toString();
                        // Empty text shakes the field and leaves the dialog open for another try.
                        if(newName == null || newName.length() == 0) {
							nameEditText.startAnimation(shakeAnimation);
						} else {
							// The theme is renamed in place. The adapter holds this same object,
							// so notifyDataSetChanged redraws its row with the new name.
							ltcTheme.getTheme().getManifest().setName(newName);
							themeController.updateLTCTheme(ltcTheme);
							adapter.notifyDataSetChanged();
							Toast.makeText(EditActivity.this, R.string.saving, Toast.LENGTH_SHORT).show();
							dialog.dismiss();
						}
					}
				});
			}
		});
		dialog.show();
	}

    class ThemeEditAdapter extends ArrayAdapter<LTCTheme> {
        public ThemeEditAdapter(Context context, List<LTCTheme> themeList) {
            super(context, 0, themeList);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final LTCTheme ltcTheme = getItem(position);
            // convertView is not reused: a fresh row is inflated on every call, so every row's
            // delete button starts enabled.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_theme_edit, null);
            TextView nameText = (TextView)convertView.findViewById(R.id.nameTextView);
            nameText.setText(ltcTheme.getTheme().getManifest().getName());
            final Button deleteButton = (Button)convertView.findViewById(R.id.deleteButton);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Disabling the button first stops further taps on this row from queuing more
                    // deletes of the same theme.
                    deleteButton.setEnabled(false);
                    new DeleteThemeTask().execute(ltcTheme);
                }
            });
            return convertView;
        }
    }

    class DeleteThemeTask extends AsyncTask<LTCTheme, Void, Void> {
        private DeleteThemeTask() {
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setListEnabled(false);
            Toast.makeText(EditActivity.this, getString(R.string.deleting), Toast.LENGTH_SHORT).show();
        }
        @Override
        protected Void doInBackground(LTCTheme... themes) {
            // Only the first argument is read; the only call passes a single theme.
            themeController.deleteLTCTheme(themes[0]);
            // The pause runs on the worker thread, so the deleting toast and the disabled list
            // stay visible without blocking the UI.
            pauseBriefly();
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            // onPostExecute runs on the UI thread, where re-enabling and reloading the list are
            // allowed.
            onDeleteFinished(aVoid);
        }
        protected void onDeleteFinished(Void v) {
            setListEnabled(true);
            refreshAdapter();
        }
    }

    /**
     * Blocks the calling thread for 2000 ms, so it is called only from doInBackground. An
     * interrupt ends the wait early and is only printed.
     */
    private void pauseBriefly() {
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}
