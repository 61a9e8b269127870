/*
 * Shows five notification-topic switches plus a master switch, each topic switch loaded from the
 * "settings" SharedPreferences. Toggling a topic switch stores its key and recomputes the master
 * switch through updateSettings. It then subscribes to or unsubscribes from the Firebase Messaging
 * topic with the same name and logs the outcome. The master switch pushes its state to the five
 * only while needAllRefresh is true, and updateSettings clears that flag while it sets the master
 * itself, so a programmatic sync never cascades. onCreate must run before onCreateView because
 * every handler and helper dereferences mainActivity.
 */
package com.symetra.esrb;

import android.Manifest;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

public class SettingsFragment extends Fragment {
	/**
	 * Assigned in onCreate only when the host is a LandingActivity. Every later method uses it
	 * without a check.
	 */
	private LandingActivity mainActivity;
	public View rootView;
	/**
	 * Is false only while updateSettings writes switch1 from stored values. So only a user toggle
	 * of switch1, or its final re-check, reaches the fan-out branch.
	 */
	private boolean needAllRefresh = false;

	public static SettingsFragment newInstance() {
		SettingsFragment fragment = new SettingsFragment();
		return fragment;
	}

	public void refreshTitle() {
		mainActivity.setTitle("Notifications Settings");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (getActivity() instanceof LandingActivity) {
			mainActivity = (LandingActivity) getActivity();
		}

		// Turns on the up arrow and clears the host's needPermissionOnStart flag each time this
		// fragment is created.
		mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mainActivity.needPermissionOnStart=false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_settings, container, false);

		// All five keys default to false, so with nothing stored every topic shows off. The
		// switches are restored before any listener is attached, so restoring state triggers no
		// writes and no subscription calls.
		SharedPreferences settings = mainActivity.getSharedPreferences("settings", Context.MODE_PRIVATE);

		((Switch) rootView.findViewById(R.id.switch2)).setChecked(settings.getBoolean("wpnk", false));
		((Switch) rootView.findViewById(R.id.switch3)).setChecked(settings.getBoolean("mvg", false));
		((Switch) rootView.findViewById(R.id.switch4)).setChecked(settings.getBoolean("rrg", false));
		((Switch) rootView.findViewById(R.id.switch5)).setChecked(settings.getBoolean("en", false));
		((Switch) rootView.findViewById(R.id.switch6)).setChecked(settings.getBoolean("tpu", false));

		// Syncs switch1 to the AND of the five stored values before its listener exists. For
		// example, all five true checks it, and any single false unchecks it.
		updateSettings();

		((Switch) rootView.findViewById(R.id.switch1)).setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// setChecked fires a topic listener only when that switch's state actually
				// changes, so topics already in the target state are not resubscribed. While
				// turning all on, each nested updateSettings sees the AND still false and unchecks
				// switch1 with the flag off, so this branch is skipped. The last call, with all
				// five true, checks switch1 again.
				if (needAllRefresh) {
					if (isChecked) {
						((Switch) rootView.findViewById(R.id.switch2)).setChecked(true);
						((Switch) rootView.findViewById(R.id.switch3)).setChecked(true);
						((Switch) rootView.findViewById(R.id.switch4)).setChecked(true);
						((Switch) rootView.findViewById(R.id.switch5)).setChecked(true);
						((Switch) rootView.findViewById(R.id.switch6)).setChecked(true);

					} else {

						((Switch) rootView.findViewById(R.id.switch2)).setChecked(false);
						((Switch) rootView.findViewById(R.id.switch3)).setChecked(false);
						((Switch) rootView.findViewById(R.id.switch4)).setChecked(false);
						((Switch) rootView.findViewById(R.id.switch5)).setChecked(false);
						((Switch) rootView.findViewById(R.id.switch6)).setChecked(false);

					}

				}

			}

		});

		((Switch) rootView.findViewById(R.id.switch2)).setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The key name doubles as the Firebase topic name. apply makes the new value
				// visible in memory at once, so the updateSettings call right after reads it even
				// before the disk write finishes.
				Editor editor = mainActivity.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
				editor.putBoolean("wpnk", isChecked);
				editor.apply();
				updateSettings();

				if (isChecked) {
					// The subscription completes asynchronously and its listener only logs. A
					// failed subscribe therefore leaves the stored preference and the switch
					// showing on.
					FirebaseMessaging.getInstance().subscribeToTopic("wpnk").addOnCompleteListener(new OnCompleteListener<Void>() {
						@Override
						public void onComplete(@NonNull Task<Void> task) {
							String msg = "";
							if (!task.isSuccessful()) {
								msg = "Subscribe failed wpnk";
							}
							else
								msg += "Subscribed wpnk 111";

							Log.d("TAG", msg);
						}
					});

				} else {
					// The unsubscribe mirrors the subscribe above. Failure is only logged, and the
					// preference stays false.
					FirebaseMessaging.getInstance().unsubscribeFromTopic("wpnk").addOnCompleteListener(new OnCompleteListener<Void>() {
						@Override
						public void onComplete(@NonNull Task<Void> task) {
							String msg ="";
							if (!task.isSuccessful()) {
								msg += "UnSubscribe failed wpnk";
							}
							else
								msg += "UnSubscribed wpnk";

							Log.d("TAG", msg);
						}
					});
				}

			}

		});

		((Switch) rootView.findViewById(R.id.switch3)).setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Same sequence as switch2 (store, resync master, then subscribe or unsubscribe),
				// for the mvg key and topic.
				Editor editor = mainActivity.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
				editor.putBoolean("mvg", isChecked);
				editor.apply();

				updateSettings();
				if (isChecked) {

					FirebaseMessaging.getInstance().subscribeToTopic("mvg").addOnCompleteListener(new OnCompleteListener<Void>() {
						@Override
						public void onComplete(@NonNull Task<Void> task) {
							String msg = "";
							if (!task.isSuccessful()) {
								msg += "Subscribe failed mvg";
							}
							else
								msg += "Subscribed mvg";

							Log.d("TAG", msg);
						}
					});


				} else {
					FirebaseMessaging.getInstance().unsubscribeFromTopic("mvg").addOnCompleteListener(new OnCompleteListener<Void>() {
						@Override
						public void onComplete(@NonNull Task<Void> task) {
							String msg = "";
							if (!task.isSuccessful()) {
								msg += "UnSubscribe failed mvg";
							}
							else
								msg += "UnSubscribed mvg";

							Log.d("TAG", msg);
						}
					});
				}

			}

		});

		((Switch) rootView.findViewById(R.id.switch4)).setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Same sequence for the rrg key and topic.
				Editor editor = mainActivity.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
				editor.putBoolean("rrg", isChecked);
				editor.apply();
				updateSettings();

				if (isChecked) {

					FirebaseMessaging.getInstance().subscribeToTopic("rrg").addOnCompleteListener(new OnCompleteListener<Void>() {
						@Override
						public void onComplete(@NonNull Task<Void> task) {
							String msg = "";
							if (!task.isSuccessful()) {
								msg += "Subscribe failed rrg";
							}
							else
								msg += "Subscribed rrg";

							Log.d("TAG", msg);
						}
					});


				} else {
					FirebaseMessaging.getInstance().unsubscribeFromTopic("rrg").addOnCompleteListener(new OnCompleteListener<Void>() {
						@Override
						public void onComplete(@NonNull Task<Void> task) {
							String msg = "";
							if (!task.isSuccessful()) {
								msg += "UnSubscribe failed rrg";
							}
							else
								msg += "UnSubscribed rrg";

							Log.d("TAG", msg);
						}
					});
				}

			}

		});

		((Switch) rootView.findViewById(R.id.switch5)).setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// Same sequence for the en key and topic.
				Editor editor = mainActivity.getSharedPreferences("settings",
						Context.MODE_PRIVATE).edit();
				editor.putBoolean("en", isChecked);
				editor.apply();
				updateSettings();

				if (isChecked) {

					FirebaseMessaging.getInstance().subscribeToTopic("en").addOnCompleteListener(new OnCompleteListener<Void>() {
						@Override
						public void onComplete(@NonNull Task<Void> task) {
							String msg = "";
							if (!task.isSuccessful()) {
								msg += "Subscribe failed en";
							}
							else
								msg += "Subscribed en";

							Log.d("TAG", msg);
						}
					});


				} else {
					FirebaseMessaging.getInstance().unsubscribeFromTopic("en").addOnCompleteListener(new OnCompleteListener<Void>() {
						@Override
						public void onComplete(@NonNull Task<Void> task) {
							String msg = "";
							if (!task.isSuccessful()) {
								msg += "UnSubscribe failed en";
							}
							else
								msg += "UnSubscribed en";

							Log.d("TAG", msg);
						}
					});
				}

			}

		});

		((Switch) rootView.findViewById(R.id.switch6)).setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Same sequence for the tpu key and topic.
				Editor editor = mainActivity.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
				editor.putBoolean("tpu", isChecked);
				editor.apply();
				updateSettings();

				if (isChecked) {

					FirebaseMessaging.getInstance().subscribeToTopic("tpu").addOnCompleteListener(new OnCompleteListener<Void>() {
						@Override
						public void onComplete(@NonNull Task<Void> task) {
							String msg = "";
							if (!task.isSuccessful()) {
								msg += "Subscribe failed tpu";
							}
							else
								msg += "Subscribed tpu";

							Log.d("TAG", msg);
						}
					});


				} else {
					FirebaseMessaging.getInstance().unsubscribeFromTopic("tpu").addOnCompleteListener(new OnCompleteListener<Void>() {
						@Override
						public void onComplete(@NonNull Task<Void> task) {
							String msg = "";
							if (!task.isSuccessful()) {
								msg += "UnSubscribe failed tpu";
							}
							else
								msg += "UnSubscribed tpu";

							Log.d("TAG", msg);
						}
					});
				}

			}

		});

		// Runs after all listeners are attached and may place a system prompt or dialog over the
		// freshly built view.
		checkPermissions();

		return rootView;
	}

	/**
	 * Does nothing when POST_NOTIFICATIONS is granted. When it is denied and no rationale is
	 * called for, it asks the system directly with request code 1234. Otherwise it shows a dialog:
	 * OK pops this fragment and opens the app's details page in system settings, and Cancel only
	 * pops the fragment.
	 */
	private void checkPermissions(){
		boolean permissionDenied = (ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED);
		if (permissionDenied) {
			if (!ActivityCompat.shouldShowRequestPermissionRationale(mainActivity, Manifest.permission.POST_NOTIFICATIONS)) {
				ActivityCompat.requestPermissions(mainActivity, new String[]{Manifest.permission.POST_NOTIFICATIONS},
						1234);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						// The package name is spelled out literally, so it must equal the
						// installed package for the details page to match this app.
						Uri uri = Uri.fromParts("package", "com.symetra.esrb", null);
						intent.setData(uri);
						// Popping before startActivity removes this screen from the back stack, so
						// returning from system settings does not land back on it.
						mainActivity.getFragmentManager().popBackStack();
						mainActivity.startActivity(intent);
					}
				});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						mainActivity.getFragmentManager().popBackStack();
					}
				});

				//Build and show the dialog
				builder.setMessage("Allow Notifications in Settings to sign up for alerts and the latest news from ESRB ")
						.setTitle("Notifications Settings");
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
		}
	}

	/**
	 * Checks switch1 only when all five stored keys are true. The flag is lowered for the
	 * duration, so the resulting switch1 callback ignores this programmatic change.
	 */
	private void updateSettings() {
		SharedPreferences settings = mainActivity.getSharedPreferences("settings", Context.MODE_PRIVATE);

		needAllRefresh = false;
		((Switch) rootView.findViewById(R.id.switch1)).setChecked(settings.getBoolean("wpnk", false)
				&& settings.getBoolean("mvg", false) && settings.getBoolean("rrg", false)
				&& settings.getBoolean("en", false) && settings.getBoolean("tpu", false));
		needAllRefresh = true;

	}

}
