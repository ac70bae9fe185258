package com.garmerio.ukipmedia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garmerio.ukipmedia.models.AppDao;
import com.garmerio.ukipmedia.models.AppDatabase;
import com.garmerio.ukipmedia.models.Issue;

import magazineapi.MagazineApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/** Starts the magazine API stand-in on a copy of stubs/data and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    protected File data;
    protected MagazineApiServer server;

    @Before
    public void startServer() throws Exception {
        data = temp.newFolder("data");
        Path from = new File("stubs/data").toPath();
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = data.toPath().resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to);
                else Files.copy(p, to);
            }
        }
        // Robolectric's DownloadManager numbers downloads from 0, which the app reads as "none":
        // a real one never does, so the first id is used up here.
        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        downloads.remove(downloads.enqueue(new DownloadManager.Request(android.net.Uri.parse("http://127.0.0.1/"))));
        server = new MagazineApiServer(data);
        System.setProperty("magazine.api", server.apiUrl());
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        Field instance = AppDatabase.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Launches the app's launcher activity as Android would and waits for the feed to land. */
    protected ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        awaitFeed(controller.get());
        return controller;
    }

    /**
     * Waits until MAGAZINE_DOWNLOADED has closed the spinner and the list shows every stored issue
     * of its source, the child magazine's included.
     */
    protected static void awaitFeed(MainActivity activity) {
        IssueListAdapter adapter = (IssueListAdapter) list(activity).getAdapter();
        await(() -> !ShadowDialog.getLatestDialog().isShowing()
                && activity.findViewById(R.id.latestNewsButton).getVisibility() == View.VISIBLE
                && db(() -> dao().findIssuesForMagazine(15).size()) == 1
                && adapter.getItemCount() == db(() -> adapter.getSource() == IssueListAdapter.SOURCE_DOWNLOADS
                        ? dao().findIssuesToDownload() : dao().findIssuesInLibrary()).size());
    }

    protected static AppDao dao() {
        return AppDatabase.get().dao();
    }

    protected static Issue issue(int id) {
        return db(() -> dao().findIssueById(id));
    }

    protected static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.scrollView);
    }

    protected static Fragment detail(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.detailFragment);
    }

    protected static View detailView(Activity activity, int id) {
        return detail(activity).getView().findViewById(id);
    }

    /** The issue list, laid out so that its cards are bound. */
    protected static RecyclerView laidOutList(Activity activity) {
        RecyclerView list = list(activity);
        list.measure(0, 0);
        list.layout(0, 0, 2000, 400);
        return list;
    }

    /** Taps the card at this position of the issue list. */
    protected static void tapCard(Activity activity, int position) {
        laidOutList(activity).findViewHolderForAdapterPosition(position).itemView.performClick();
        await(() -> detail(activity) instanceof IssueFragment);
    }

    protected static File pdfFile(int id) {
        return new File(IssueDownloader.getPdfPath() + "/" + id + ".pdf");
    }

    /** Does the download service's part: fetches the request's URI into its destination. */
    protected static void completeDownload(long downloadId, boolean success) throws Exception {
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(downloadId));
        if (success) {
            try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                Files.copy(in, new File(request.getDestination().getPath()).toPath());
            }
        }
        request.setStatus(success ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_FAILED);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId));
    }

    /** Counts the app's broadcasts of this action, such as "MAGAZINE_DOWNLOADED". */
    protected static AtomicInteger broadcasts(String action) {
        AtomicInteger count = new AtomicInteger();
        Context app = RuntimeEnvironment.getApplication();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                count.incrementAndGet();
            }
        }, new IntentFilter(app.getPackageName() + "." + action));
        return count;
    }

    /** Presses a dialog's button, whose listener runs on the main looper. */
    protected static void press(android.app.Dialog dialog, int which) {
        View button = dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(which)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper and waits for background work until the condition holds. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static final ExecutorService DATABASE_THREAD = Executors.newSingleThreadExecutor();

    /** Runs a database call off the main thread, where Room allows it. */
    protected static <T> T db(Callable<T> call) {
        try {
            return DATABASE_THREAD.submit(call).get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
