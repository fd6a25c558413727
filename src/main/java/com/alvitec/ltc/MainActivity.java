/*
 * Main screen that lists the saved themes and opens a tapped theme in ViewActivity. Its menu
 * offers importing a theme file, editing themes in EditActivity, resetting default themes, and
 * opening web pages. Themes come from the shared LThemeController, and the list reloads on every
 * onStart and after a successful import. An import starts with the file chooser, whose result
 * comes back to onActivityResult under request code 6384. ImportThemeTask then runs the import off
 * the UI thread while the list and the import, edit and reset menu items are disabled. A reset
 * runs in ResetThemeTask and ends with a toast naming the chosen theme.
 */
package com.alvitec.ltc;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.hedoturkoglu5tb.ltc3.R;
import com.ipaulpro.afilechooser.utils.FileUtils;
import com.alvitec.ltc.controller.LThemeController;
import com.alvitec.ltc.ecxeption.IllegalThemefileException;
import com.alvitec.ltc.ecxeption.ThemefileParseException;
import com.alvitec.ltc.gui.LTCThemeListAdapter;
import com.alvitec.ltc.gui.LineThemeChangerActivity;
import com.alvitec.ltc.gui.MyFileChooserActivity;
import com.alvitec.ltc.model.DefaultTheme;
import com.alvitec.ltc.model.LTCTheme;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends LineThemeChangerActivity {
	private static final String TAG = MainActivity.class.getSimpleName();

    // Menu items
	private MenuItem importMenuItem;
	private MenuItem editMenuItem;
    private MenuItem resetMenuItem;
    private MenuItem privacyPolicyMenuItem;
    private MenuItem facebookMenuItem;
    private MenuItem googlePlayMenuItem;

	// Controller used to manage LTC themes which handles importing, managing,
	// and modifying LTC Themes as well as converting them for LINE use.
    private LThemeController themeController;

	// Generic list view to display saved themes. List items are laid out using
	// list_theme_simple and data is displayed using LTCThemeListAdapter.
	private ListView listView;
	private LTCThemeListAdapter adapter;

    /**
     * setupRateMeButton hides this button in PRO mode or when isRateMeHidden returns true.
     */
    private Button rateMeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The controller gets the application context, which outlives this activity.
		themeController = LThemeController.getInstance(getApplicationContext());

		setContentView(R.layout.activity_main);

		// Must follow setContentView, because initListView looks up views in the activity_main
		// layout.
		initListView();
		setupAdView();
		setupRateMeButton();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloading here picks up renames and deletions made in EditActivity when the user
		// returns. On first launch it runs right after the load done in onCreate.
		this.refreshAdapter();
	}
	
	private void initListView() {
		listView = (ListView) findViewById(R.id.themeListView);
		View emptyView = findViewById(R.id.emptyThemeTextView);
		listView.setEmptyView(emptyView);
		
		// refreshAdapter creates the adapter on its first call, so it has to run before
		// setAdapter.
		refreshAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				LTCTheme ltcTheme = (LTCTheme) parent.getItemAtPosition(position);

				Intent intent = new Intent(MainActivity.this, ViewActivity.class);
                // The whole theme goes in as an extra under the key LTCTheme, so LTCTheme has to
                // be Parcelable or Serializable for putExtra to accept it.
                intent.putExtra("LTCTheme", ltcTheme);
				startActivity(intent);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning true consumes the long press, so no click and no ViewActivity launch
				// follow.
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

	private void setupRateMeButton() {
		rateMeButton = (Button)findViewById(R.id.rateMeButton);
		rateMeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the store page for the controller's app id, records that the user chose to
				// rate, then closes this screen.
				openMarket(themeController.getAppFullName());
				saveRateFlag(true);
				finish();
			}
		});

        // in PRO version or isRateMeHidden is true, hide rateMeButton.
		// isRateMeHidden is currently always true.
		if (AppConfig.AppMode == AppConfig.AppMode.PRO || isRateMeHidden()) {
			rateMeButton.setVisibility(View.GONE);
		}
	}

	private void openMarket(String appName) {
        // Open Market
        try {
            // The market scheme needs an installed store app. Without one, startActivity throws
            // ActivityNotFoundException and the https store page is opened instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            // open web site
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appName)));
        }
	}

	private boolean isRateMeHidden() {
		// currently rate me mark is always hide.
		return true;
	}

	private void saveRateFlag(boolean flag) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPref.edit();
        // Stored under the key rateApp in the default shared preferences. commit writes
        // synchronously, so the flag is saved before finish runs.
        editor.putBoolean("rateApp", flag);
        editor.commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		// The menu items are kept in fields because setControlsEnabled toggles them while an
		// import runs.
		importMenuItem = menu.findItem(R.id.action_import_theme);
		importMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(final MenuItem item) {
				// Launch file chooser when file import option is dialog is selected.
				openFileChooser();
				return true;
			}
		});

		editMenuItem = menu.findItem(R.id.action_edit_theme);
		editMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				Intent intent = new Intent(MainActivity.this, EditActivity.class);
				startActivity(intent);
				return true;
			}
		});

        resetMenuItem = menu.findItem(R.id.action_reset_default_theme);
        resetMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                showResetThemeDialog();
                return true;
            }
        });

        // privacy policy
        privacyPolicyMenuItem = menu.findItem(R.id.action_open_privacy_policy);
        privacyPolicyMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Web Open
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_privacy_policy)));
                startActivity(intent);
                return true;
            }
        });

        // go to facebook
        facebookMenuItem = menu.findItem(R.id.action_open_facebook);
        facebookMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Web Open
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_facebook)));
                startActivity(intent);
                return true;
            }
        });

        // jump to google play page
        googlePlayMenuItem = menu.findItem(R.id.action_open_google_play);
        googlePlayMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Web Open
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_google_play)));
                startActivity(intent);
                return true;
            }
        });

        // Returning true lets the inflated menu be displayed.
        return true;
	}

    private void showResetThemeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The order here must match the switch below: index 0 resets all four default themes, and
        // indexes 1 to 4 reset one theme each.
        final String[] themeNames = {
                getApplicationContext().getString(R.string.theme_all),
                getApplicationContext().getString(R.string.theme_pony),
                getApplicationContext().getString(R.string.theme_brown),
                getApplicationContext().getString(R.string.theme_black),
                getApplicationContext().getString(R.string.theme_white),
        };
        builder.setTitle(R.string.select_theme);
        builder.setItems(themeNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                // Each choice builds its own path list and task. For example, index 2 resets only
                // BROWN_PATH, and themeNames[2] goes into the closing toast.
                List<String> themePaths = new ArrayList<String>();
                switch (i) {
                    case 0: // all theme
                        themePaths.add(DefaultTheme.PONY_PATH);
                        themePaths.add(DefaultTheme.BROWN_PATH);
                        themePaths.add(DefaultTheme.BLACK_PATH);
                        themePaths.add(DefaultTheme.WHITE_PATH);
                        new ResetThemeTask(themeNames[i], themePaths).execute();
                        break;
                    case 1: // pony
                        themePaths.add(DefaultTheme.PONY_PATH);
                        new ResetThemeTask(themeNames[i], themePaths).execute();
                        break;
                    case 2: // brown ver
                        themePaths.add(DefaultTheme.BROWN_PATH);
                        new ResetThemeTask(themeNames[i], themePaths).execute();
                        break;
                    case 3: // black ver
                        themePaths.add(DefaultTheme.BLACK_PATH);
                        new ResetThemeTask(themeNames[i], themePaths).execute();
                        break;
                    case 4: // white ver
                        themePaths.add(DefaultTheme.WHITE_PATH);
                        new ResetThemeTask(themeNames[i], themePaths).execute();
                        break;
                    default:
                        break;
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

	/** Open the file chooser. */
	private void openFileChooser() {
        Intent intent = new Intent(MainActivity.this, MyFileChooserActivity.class);
		try {
			// 6384 links this request to the matching case in onActivityResult, so both places
			// must use the same number.
			startActivityForResult(intent, 6384);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/** Clear adapter and reload from ThemeController. */
	private void refreshAdapter() {
		// Created lazily on the first call and reused afterwards, so the ListView keeps the same
		// adapter.
		if(adapter == null) {
			adapter = new LTCThemeListAdapter(this, themeController.getLTCThemes());
		}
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

	/**
	 * Reads the three menu item fields, so it needs onCreateOptionsMenu to have run. Imports reach
	 * it only after the chooser was opened from that menu.
	 */
	private void setControlsEnabled(boolean enabled) {
		// Enable/disable everything interactive. Useful for when showing loading
		// dialogs when a triggered action could lead to a much later crash or 
		// unexpected behavior if an item in the list was somehow deleted or 
		// clicked before the action completed. 
		listView.setEnabled(enabled);
		
		importMenuItem.setEnabled(enabled);
        editMenuItem.setEnabled(enabled);
        resetMenuItem.setEnabled(enabled);
	}

	/** Handle the result of an Activity when finished. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		case 6384: // file chooser dialog
			// A cancelled chooser or a null intent ends here without any import or toast.
			if(resultCode == RESULT_OK && data != null) {
				Uri uri = data.getData();
				Log.i(TAG, "Uri = " + uri.toString());
				try {
					// If resolving the path throws, no import task starts and the failure toast
					// shows.
					String path = FileUtils.getPath(this, uri);
					// The import starts on a worker thread before the toast is shown. Archive
					// paths get a long toast and other files a short one.
					new ImportThemeTask().execute(path);
					if(themeController.isArchiveFile(path)) {
						Toast.makeText(this, getString(R.string.importing), Toast.LENGTH_LONG).show();

					} else {
						Toast.makeText(this, getString(R.string.importing), Toast.LENGTH_SHORT).show();						
					}
				} catch (Exception e) {
					Log.e(TAG, "File select error", e);
					Toast.makeText(this, getString(R.string.import_fail), Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
		// Every request code is passed on to super, including the chooser's.
		super.onActivityResult(requestCode, resultCode, data);
	}

    /**
     * Resets the given default theme paths through the controller off the UI thread. Back on the
     * UI thread, it shows a toast built from the chosen name, then opens LINE's theme settings.
     */
    class ResetThemeTask extends AsyncTask<Void, Void, Void> {
        private String themeName;
        private List<String> themePaths;
        public ResetThemeTask(String themeName, List<String> themePaths) {
            this.themeName = themeName;
            this.themePaths = themePaths;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... voids) {
            themeController.resetTheme(themePaths);
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            onResetFinished(aVoid);
        }
        protected void onResetFinished(Void v) {
            // reset_theme_description is formatted with themeName; for index 0 that is the label
            // of the all-themes entry.
            Toast.makeText(MainActivity.this, getString(R.string.reset_theme_description, themeName), Toast.LENGTH_LONG).show();
            // open LINE's theme settings
            openLineThemeSettings();
        }
    }

    /**
     * Imports one file path off the UI thread and reports the result with toasts; controls stay
     * disabled from onPreExecute until onImportFinished.
     */
    class ImportThemeTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Stays empty unless a caught import exception sets it. An archive refused by the mode
         * check leaves it empty, so only the generic failure toast appears.
         */
        private String errorMessage = "";

        private ImportThemeTask() {
        }

        @Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Disabling the list and menu stops other actions from starting while the import runs.
			setControlsEnabled(false);
		}

		@Override
		protected Boolean doInBackground(String... filepaths) {
			String filepath = filepaths[0];
			boolean successFlag = true;
			
			if(themeController.isArchiveFile(filepath)) {

                // isRateMeHidden returns true, so archive files are imported in both LITE and PRO
                // modes.
                if (AppConfig.AppMode == AppConfig.AppMode.PRO || isRateMeHidden()) {
                    try {
                        themeController.importTheme(new File(filepath));

                    } catch (FileNotFoundException e) {
                        successFlag = false;
                        // Archive failures use the message about the themefile missing inside the
                        // archive; plain files get the plain not-found message below.
                        errorMessage = getString(R.string.import_fail_can_not_find_themefile_in_archive_file);
                        e.printStackTrace();
                    } catch (IllegalThemefileException e) {
                        successFlag = false;
                        errorMessage = getString(R.string.import_fail_illegal_themefile);
                        e.printStackTrace();
                    } catch (ThemefileParseException e) {
                        successFlag = false;
                        errorMessage = getString(R.string.import_fail_themefile_parse_error);
                        e.printStackTrace();
                    }
                } else {
                    // archive import is not allowed here
                    successFlag = false;
                }
				
			} else {
				try {
					themeController.importTheme(new File(filepath));

				} catch (FileNotFoundException e) {
					successFlag = false;
					errorMessage = getString(R.string.import_fail_can_not_find_themefile);
					e.printStackTrace();
				} catch (IllegalThemefileException e) {
					successFlag = false;
					errorMessage = getString(R.string.import_fail_illegal_themefile);
					e.printStackTrace();
				} catch (ThemefileParseException e) {
					successFlag = false;
					errorMessage = getString(R.string.import_fail_themefile_parse_error);
					e.printStackTrace();
				}

                // Only non-archive imports pause two seconds on the worker thread before
                // reporting.
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

			}

			// true only when no import exception was caught and the archive check passed; handed
			// to onPostExecute on the UI thread.
			return successFlag;
		}

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            onImportFinished(aBoolean);
        }

        protected void onImportFinished(Boolean successFlag) {
            setControlsEnabled(true);
            // On success the list reloads to show the imported theme. On failure it stays
            // unchanged, and a specific message follows the generic toast when one was set.
            if (successFlag) {
                Toast.makeText(MainActivity.this, getString(R.string.import_success), Toast.LENGTH_SHORT).show();
                refreshAdapter();
            } else {
                Toast.makeText(MainActivity.this, getString(R.string.import_fail), Toast.LENGTH_SHORT).show();
                if (errorMessage.length() > 0) {
                    Toast.makeText(MainActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        }

    }

}
