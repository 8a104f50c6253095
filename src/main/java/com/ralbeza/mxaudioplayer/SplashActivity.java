/*
 * Launch screen that checks a saved login flag and the runtime permissions, scans the audio
 * library into folder lists, and after one second starts MyService and opens
 * PlayerLibraryMainActivity with those lists. onCreate either finds all twelve permissions
 * granted, sets the flag and goes on, or requests them. onRequestPermissionsResult then requires
 * network state and internet on its first result; on later results it goes on directly.
 * initialisecontrols is the one path forward: it fills folder_name, folder_path and map through
 * getFolderList, then posts the delayed hand-off that reads those same instance lists.
 */
package com.ralbeza.mxaudioplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.ralbeza.mxaudioplayer.util.MyService;
import com.ralbeza.mxaudioplayer.util.UserPref;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class SplashActivity extends Activity
{
	/**
	 * One flag per requested permission, set from grantResults in onRequestPermissionsResult; of
	 * these, only networkState and internet are read afterwards.
	 */
	boolean getTask,readExternalStorage,readPhoneState,internet,useFingerPrint,killBackProcess,networkState,bootComplet,package_usage_state,writeExternal,writeSettings;
	/**
	 * The order matters: onRequestPermissionsResult reads grantResults by position, so entry i
	 * here must match the flag assigned from grantResults[i], for indices 0 to 11.
	 */
	String[] perms={"android.permission.GET_TASKS","android.permission.KILL_BACKGROUND_PROCESSES","android.permission.USE_FINGERPRINT","android.permission.ACCESS_NETWORK_STATE","android.permission.READ_EXTERNAL_STORAGE","android.permission.READ_PHONE_STATE","android.permission.INTERNET","android.permission.RECEIVE_BOOT_COMPLETED",Manifest.permission.PACKAGE_USAGE_STATS,"android.permission.SYSTEM_ALERT_WINDOW","android.permission.WRITE_SETTINGS","android.permission.WRITE_EXTERNAL_STORAGE"};
	/**
	 * Matched by case 200 in onRequestPermissionsResult; any other value would fall through to the
	 * default branch.
	 */
	int permsRequestCode = 200;
	/**
	 * Gets the running count for every .mp3 found; getFolderList reads its element 0 when deciding
	 * whether to write map.
	 */
	private ArrayList<String> folder_count;
	/**
	 * folder_name and folder_path run in parallel: index i of both describes the same directory,
	 * because the two are appended together.
	 */
	private ArrayList<String> folder_name;
	private ArrayList<String> folder_path;
	/**
	 * Maps a directory name to a count string; it is sent as the only element of the
	 * "folder_count" extra.
	 */
	private HashMap<String, String> map;
	private ArrayList<String> total_count;
	/**
	 * Listing of the directory for the cursor row being processed; it is overwritten on every row.
	 */
	public File list[];
	/**
	 * Stores the getisLogin and getOnRequestPerm flags that decide whether permissions are checked
	 * again.
	 */
	UserPref userPref;
	TelephonyManager telephonyManager;
	boolean alertw;

	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, which is why the window is
		// configured first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_splash);
		folder_count=new ArrayList<>();
		total_count=new ArrayList<>();
		folder_name=new ArrayList<>();
		folder_path=new ArrayList<>();
		map = new HashMap<>();
		userPref = new UserPref(this);
			// getisLogin is set to 1 only once the all-granted check passes; any value other than
			// 0 goes straight to initialisecontrols.
			if (userPref.getisLogin() == 0) {
				// Permissions are checked at runtime only above API 22; older versions grant them
				// at install, so the else branch goes on without asking.
				if (shouldAskPermission())
				{
					int permissionGetTask = ContextCompat.checkSelfPermission(this, "android.permission.GET_TASKS");
					int permissionKillBack = ContextCompat.checkSelfPermission(this, "android.permission.KILL_BACKGROUND_PROCESSES");
					int permissionUseFingerPrints = ContextCompat.checkSelfPermission(this, "android.permission.USE_FINGERPRINT");
					int permissionACCESS_NETWORK_STATE = ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_NETWORK_STATE");
					int permissionReadExt = ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE");
					int permissionPhoneState = ContextCompat.checkSelfPermission(this,"android.permission.READ_PHONE_STATE");
					int permissionInternet = ContextCompat.checkSelfPermission(this, "android.permission.INTERNET");
					int permissionRECEIVE_BOOT_COMPLETED = ContextCompat.checkSelfPermission(this, "android.permission.RECEIVE_BOOT_COMPLETED");
					int permissionPACKAGE_USAGE_STATS = ContextCompat.checkSelfPermission(this, Manifest.permission.PACKAGE_USAGE_STATS);
					int permAlert_w = ContextCompat.checkSelfPermission(this, "android.permission.SYSTEM_ALERT_WINDOW");
					int permissionWriteSetting = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_SETTINGS");
					int permissionWRITE_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(this,"android.permission.WRITE_EXTERNAL_STORAGE");

					// All twelve must be granted; if even one is missing, all twelve are requested
					// again, including those already granted.
					if(permissionGetTask==PackageManager.PERMISSION_GRANTED && permissionKillBack==PackageManager.PERMISSION_GRANTED && permissionUseFingerPrints == PackageManager.PERMISSION_GRANTED
							&& permissionACCESS_NETWORK_STATE == PackageManager.PERMISSION_GRANTED && permissionReadExt == PackageManager.PERMISSION_GRANTED
							&& permissionPhoneState == PackageManager.PERMISSION_GRANTED && permissionInternet == PackageManager.PERMISSION_GRANTED
							&& permissionRECEIVE_BOOT_COMPLETED == PackageManager.PERMISSION_GRANTED && permissionPACKAGE_USAGE_STATS == PackageManager.PERMISSION_GRANTED
							&& permAlert_w == PackageManager.PERMISSION_GRANTED && permissionWriteSetting ==PackageManager.PERMISSION_GRANTED
							&& permissionWRITE_EXTERNAL_STORAGE == PackageManager.PERMISSION_GRANTED ) {
						// With the flag stored here, later launches skip the whole check.
						userPref.setisLogin(1);
						initialisecontrols();
					}
					else
					{
						// The answer arrives later in onRequestPermissionsResult; until then the
						// splash stays on screen.
						requestPermissions( perms ,permsRequestCode);

					}
				}
				else
				{
					telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
					initialisecontrols();
				}
			}
			else
			{
				initialisecontrols();

			}

	}

	/**
	 * For each audio row in MediaStore, takes the file's parent directory, lists that directory on
	 * disk and counts its .mp3 entries, filling the folder lists.
	 */
	public void getFolderList()
	{
		try {

			Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			String[] projection = {MediaStore.Audio.Media.DATA};
			Cursor c = getContentResolver().query(uri, projection, null, null, null);
			if (c != null) {
				while (c.moveToNext()) {
				
					String path = c.getString(0);
					// Example: "/a/Music/x.mp3" gives name1 "/a/Music" and fname "Music". A path
					// with no '/' makes substring(0, -1) throw, and the catch below ends the scan
					// with whatever lists were filled so far.
					String name1 = path.substring(0, path.lastIndexOf('/'));
					String fname = name1.substring(name1.lastIndexOf('/') + 1, name1.length());
					// count restarts at 1 for each cursor row, so a directory with three .mp3
					// files yields 1, 2, 3, and every row from the same directory lists it again.
					int count = 1;
					File file = new File(name1);
					list = file.listFiles();
						if (list != null) {
							for (File f : list) {
								if (f.getName().endsWith(".mp3")) {
									folder_count.add(String.valueOf(count));
									if (!map.containsKey(folder_count.get(0))) {
										map.put(fname, String.valueOf(count));
									}
									// Duplicates are decided by name alone: the first directory
									// seen with a given last segment supplies folder_path, and a
									// later one with the same name is not added.
									if (!folder_name.contains(fname)) {
										folder_name.add(fname);
										folder_path.add(name1);
										total_count.add(String.valueOf(count));
									}
									count++;
								}
							}
						}
				}
			}
			c.close();
		}
		catch (Exception e)
		{
			// A failure is printed, and the lists keep what was added before it;
			// initialisecontrols still hands them on.
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * True from API 23 on, where runtime permissions apply.
	 */
	private boolean shouldAskPermission() {
		return(Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP_MR1);
	}


	@SuppressLint("LongLogTag")
	@Override
	public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
		try {
			switch(permsRequestCode){
				case 200:
					// Index i refers to perms[i]. If the request is interrupted, grantResults can
					// be empty; the index then throws and is caught below, so nothing starts.
					getTask=grantResults[0] == PackageManager.PERMISSION_GRANTED;
					killBackProcess=grantResults[1] == PackageManager.PERMISSION_GRANTED;
					useFingerPrint=grantResults[2] == PackageManager.PERMISSION_GRANTED;
					networkState=grantResults[3] == PackageManager.PERMISSION_GRANTED;
					readExternalStorage=grantResults[4] == PackageManager.PERMISSION_GRANTED;
					readPhoneState=grantResults[5] == PackageManager.PERMISSION_GRANTED;
					internet=grantResults[6] == PackageManager.PERMISSION_GRANTED;
					bootComplet=grantResults[7] == PackageManager.PERMISSION_GRANTED;
					package_usage_state=grantResults[8] == PackageManager.PERMISSION_GRANTED;
					alertw=grantResults[9] == PackageManager.PERMISSION_GRANTED;
					writeSettings=grantResults[10] == PackageManager.PERMISSION_GRANTED;
					writeExternal=grantResults[11] == PackageManager.PERMISSION_GRANTED;
					// A value of 0 means this is the first result: only networkState and internet
					// are required, and success stores 1 so later results go on whatever was
					// granted. If either is denied, only a toast appears and the splash stays.
					if(userPref.getOnRequestPerm()==0) {
						if (networkState && internet) {
							telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
							userPref.setOnRequestPerm(1);
							initialisecontrols();
						}
						else
						Toast.makeText(this, "permission Denied please give the permission", Toast.LENGTH_LONG).show();
					}
					else
					{
						initialisecontrols();
					}
					break;
				default:
					// Request codes other than 200 go to the platform's default handling.
					super.onRequestPermissionsResult(permsRequestCode,permissions,grantResults);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}



	}

	/**
	 * Runs the folder scan on the calling thread, then hands off to the library screen one second
	 * later; it is called from onCreate and onRequestPermissionsResult.
	 */
	public void initialisecontrols()
	{
		try {
			getFolderList();


			// Handler() binds to the calling thread's looper; the 1000 ms delay keeps the splash
			// visible.
			new Handler().postDelayed(new Runnable() {

				public void run() {
					Intent service = new Intent(SplashActivity.this,MyService.class);
					startService(service);
					Intent intent1 = new Intent(SplashActivity.this, PlayerLibraryMainActivity.class);
					intent1.putStringArrayListExtra("folder_name", folder_name);
					Log.e("Splash", "Folder name" + String.valueOf(folder_name));
					intent1.putStringArrayListExtra("folder_path", folder_path);
					Log.e("Splash", "Folder path==" + String.valueOf(folder_path));
					// map is wrapped in a one-element list under "folder_count"; ArrayList and
					// HashMap are Serializable, so the extra is stored that way.
					ArrayList<HashMap> list = new ArrayList<HashMap>();
					list.add(map);
					intent1.putExtra("folder_count", list);
					Log.e("Splash", "list " + list);

					startActivity(intent1);
					// finish removes the splash, so pressing back in the library does not return
					// here.
					finish();
				}
			}, 1000);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
}
