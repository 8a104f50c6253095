package com.ralbeza.mxaudioplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ralbeza.mxaudioplayer.host.MediaStoreProvider;
import com.ralbeza.mxaudioplayer.util.AudioPlayerService;
import com.ralbeza.mxaudioplayer.util.DBHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * Does the device's part for the launcher and the tests under Robolectric: the media provider
 * and its files, the player's media info, granted permissions, the activity stack, started and
 * bound services, running services and tasks as ActivityManager reports them, and AsyncTask work.
 */
public final class Host {

	/** The service the screens bind (the SDK_INT > 19 branch); it must exist before a bind. */
	private static final Class<? extends Service> BOUND = AudioPlayerService.class;

	private static Application app;
	private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private static ActivityController<? extends Activity> resumed;
	private static final Map<Class<?>, ServiceController<? extends Service>> services = new LinkedHashMap<>();
	private static PausedExecutorService background;
	private static int startId;

	private Host() {
	}

	/**
	 * Fills the media provider from mediaTsv, grants the app's permissions, launches
	 * SplashActivity, lets its one-second delay pass and returns the screen in front then.
	 */
	public static Activity start(String mediaTsv) {
		media(mediaTsv);
		grantPermissions();
		build(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app(), SplashActivity.class));
		idle(1000);
		return front();
	}

	/**
	 * Registers the MediaStore stand-in and fills it from a media list (tab-separated: path,
	 * title, artist, album, genre, duration in ms; '#' starts a comment). The list's folder is
	 * copied to a fresh folder under the build dir, since the app renames and deletes files, and
	 * paths are resolved there. The player gets each song's duration from the provider.
	 * Returns the copied folder.
	 */
	public static File media(String mediaTsv) {
		try {
			Path from = new File(mediaTsv).getAbsoluteFile().getParentFile().toPath();
			Path to = Files.createTempDirectory(buildDir().toPath(), "media-");
			try (Stream<Path> files = Files.walk(from)) {
				for (Path f : (Iterable<Path>) files::iterator) {
					Files.copy(f, to.resolve(from.relativize(f).toString()), StandardCopyOption.REPLACE_EXISTING);
				}
			}
			Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
			for (String line : Files.readAllLines(to.resolve(new File(mediaTsv).getName()), StandardCharsets.UTF_8)) {
				if (line.trim().isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\t");
				ContentValues row = new ContentValues();
				row.put(MediaStore.Audio.Media.DATA, to.resolve(f[0]).toString());
				row.put(MediaStore.Audio.Media.TITLE, f[1]);
				row.put(MediaStore.Audio.Media.ARTIST, f[2]);
				row.put(MediaStore.Audio.Media.ALBUM, f[3]);
				row.put(MediaStore.Audio.Media.GENRE, f[4]);
				row.put(MediaStore.Audio.Media.DURATION, Long.parseLong(f[5]));
				app().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
			}
			ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
				@Override
				public ShadowMediaPlayer.MediaInfo get(DataSource source) {
					Cursor c = app().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
							new String[] { MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA }, null, null, null);
					try {
						while (c.moveToNext()) {
							if (source.equals(DataSource.toDataSource(c.getString(1)))) {
								return new ShadowMediaPlayer.MediaInfo(c.getInt(0), 0);
							}
						}
						return null;
					} finally {
						c.close();
					}
				}
			});
			return to.toFile();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Grants every permission the manifest asks for, as a user who allows them all. */
	public static void grantPermissions() {
		try {
			shadowOf(app()).grantPermissions(app().getPackageManager()
					.getPackageInfo(app().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Starts the activity the intent names on top of the stack (create, start, resume, visible),
	 * pausing and stopping the one below, and returns it. Call idle() to run what follows.
	 */
	public static <T extends Activity> T build(Intent intent) {
		service(BOUND);
		ActivityController<? extends Activity> below = resumed;
		if (below != null) {
			below.pause();
		}
		try {
			resumed = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		stack.add(resumed);
		resumed.setup();
		if (below != null) {
			below.stop();
		}
		tasks();
		@SuppressWarnings("unchecked")
		T activity = (T) resumed.get();
		return activity;
	}

	/** Builds the next activity the app started (startActivity), or returns null when there is none. */
	public static Activity follow() {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		return intent == null ? null : build(intent);
	}

	/**
	 * Lets ms of time pass on the main looper, then runs everything that became due until the
	 * app is quiet: main looper tasks, AsyncTask work, started services, started activities,
	 * finished activities (the one below resumes). Returns the screen in front. A screen that
	 * redraws itself on a timer keeps it busy while each frame steps the clock: such a test sets
	 * ShadowChoreographer.setFrameDelay(Duration.ZERO).
	 */
	public static Activity idle(long ms) {
		app();
		shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
		boolean busy = true;
		while (busy) {
			shadowOf(Looper.getMainLooper()).idle();
			busy = background.runAll() > 0;
			busy |= services();
			busy |= follow() != null;
			busy |= finishing();
		}
		return front();
	}

	/** Same as idle(0): runs what is due now, until the app is quiet. */
	public static Activity idle() {
		return idle(0);
	}

	/** The activity in front (top of the stack and not finishing), or null. */
	public static Activity front() {
		app();
		return resumed == null || resumed.get().isFinishing() ? null : resumed.get();
	}

	/**
	 * Delivers the intents the app passed to startService, in order, to onStartCommand of the real
	 * services (created on first use). Returns whether there were any.
	 */
	public static boolean services() {
		boolean any = false;
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			try {
				service(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class))
						.onStartCommand(intent, 0, ++startId);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			any = true;
		}
		return any;
	}

	/**
	 * The real service of this class, created (onCreate) on first use. Its binder answers
	 * bindService from then on, and ActivityManager lists it among the running services.
	 */
	public static <T extends Service> T service(Class<T> cls) {
		app();
		ServiceController<? extends Service> c = services.get(cls);
		if (c == null) {
			Intent intent = new Intent(app(), cls);
			c = Robolectric.buildService(cls, intent).create();
			services.put(cls, c);
			IBinder binder = c.get().onBind(intent);
			if (binder != null) {
				shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
			}
			List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
			for (Class<?> s : services.keySet()) {
				ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
				info.service = new ComponentName(app(), s);
				info.started = true;
				running.add(info);
			}
			shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
		}
		return cls.cast(c.get());
	}

	/** Taps row position of a list or grid (as a finger would, after the rows are laid out), then idles. */
	public static void tap(AdapterView<?> list, int position) {
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
		idle();
	}

	/** Long-presses row position of a list or grid, then idles. */
	public static void longPress(AdapterView<?> list, int position) {
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position,
				list.getItemIdAtPosition(position));
		idle();
	}

	/**
	 * The texts of the visible TextViews under root, in tree order; in a window, only those on
	 * screen (not in a pager's other pages). Works on a detached view too, e.g. an adapter's row.
	 */
	public static List<String> texts(View root) {
		List<String> texts = new ArrayList<>();
		if (root.getVisibility() != View.VISIBLE
				|| root.isAttachedToWindow() && !root.getGlobalVisibleRect(new Rect())) {
			return texts;
		}
		if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
			texts.add(((TextView) root).getText().toString());
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
			}
		}
		return texts;
	}

	/**
	 * Draws the activity's window into a PNG file (needs @GraphicsMode(NATIVE) for real pixels)
	 * and returns the file.
	 */
	public static File screenshot(Activity activity, File png) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		png.getAbsoluteFile().getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return png;
	}

	/** The build directory (the parent of the test classes' folder), e.g. target. */
	public static File buildDir() {
		String cls = Host.class.getName().replace('.', '/') + ".class";
		String path = new File(Host.class.getClassLoader().getResource(cls).getPath()).getPath();
		return new File(path.substring(0, path.length() - cls.length())).getParentFile();
	}

	/** The running application; a new one (a new test) starts the host afresh. */
	private static Application app() {
		if (app != RuntimeEnvironment.getApplication()) {
			app = RuntimeEnvironment.getApplication();
			stack.clear();
			resumed = null;
			services.clear();
			startId = 0;
			background = new PausedExecutorService();
			ShadowPausedAsyncTask.overrideExecutor(background);
			// The service's queue is static: a new process starts it empty.
			AudioPlayerService.trackIndex = -1;
			AudioPlayerService.tracks = new ArrayList<>();
			try {
				Field db = DBHelper.class.getDeclaredField("instance");
				db.setAccessible(true);
				db.set(null, null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		return app;
	}

	/**
	 * Destroys finished activities. When the one in front finished, it pauses, the one now in
	 * front resumes (restart, start, resume), then it stops and is destroyed, as on Android.
	 */
	private static boolean finishing() {
		List<ActivityController<? extends Activity>> done = new ArrayList<>();
		for (ActivityController<? extends Activity> c : stack) {
			if (c.get().isFinishing()) {
				done.add(c);
			}
		}
		stack.removeAll(done);
		if (done.contains(resumed)) {
			ActivityController<? extends Activity> old = resumed;
			old.pause();
			resumed = stack.isEmpty() ? null : stack.get(stack.size() - 1);
			if (resumed != null) {
				resumed.restart().resume();
			}
			old.stop();
		}
		for (ActivityController<? extends Activity> c : done) {
			c.destroy();
		}
		tasks();
		return !done.isEmpty();
	}

	/** Reports the stack as the one running task, for ActivityManager.getRunningTasks. */
	private static void tasks() {
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
		if (!stack.isEmpty()) {
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			task.baseActivity = stack.get(0).get().getComponentName();
			task.topActivity = resumed.get().getComponentName();
			task.numActivities = stack.size();
			tasks.add(task);
		}
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
	}

	/** Row position of the list as shown, or as its adapter builds it when it is off screen. */
	public static View row(AdapterView<?> list, int position) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		return row != null ? row : list.getAdapter().getView(position, null, list);
	}

	/** The places in these classes that opened a resource, such as a cursor, not closed since. */
	public static List<String> unclosed(Class<?>... classes) {
		List<String> places = new ArrayList<>();
		for (Throwable open : ShadowCloseGuard.getErrors()) {
			for (StackTraceElement frame : open.getStackTrace()) {
				for (Class<?> c : classes) {
					if (c.getName().equals(frame.getClassName())) {
						places.add(frame.toString());
					}
				}
			}
		}
		return places;
	}

	/** The texts of the list's rows, one string per row, its texts joined by spaces. */
	public static List<String> rows(AdapterView<?> list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			rows.add(String.join(" ", texts(list.getAdapter().getView(i, null, list))));
		}
		return rows;
	}
}
