/*
 * Robolectric tests of Launcher, which readies the expansion (obb) file before starting Client.
 * When the unzipped_278.data marker is present, the game starts at once. Otherwise the listed
 * entries are unzipped behind a progress dialog, and the user is asked when space runs short or
 * the zip has no entries. With no obb at all, Launcher works with SampleDownloaderService through
 * its ObbHelper and maps each download state to a text and choices. Tests plant files in the
 * emulated storage, build a launcher, then check the dialogs, the files and the next started
 * activity.
 */
package com.netease.frxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private File obbFile() {
        File obb = new File(Environment.getExternalStorageDirectory(),
                "Android/obb/com.netease.frxy/main.278.com.netease.frxy.obb");
        obb.getParentFile().mkdirs();
        return obb;
    }

    private File filesDir() {
        // Unzipped files and the marker both go here.
        return app.getExternalFilesDir(null);
    }

    private static void assertClientStarted(Launcher launcher) {
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Client.class.getName(), next.getComponent().getClassName());
        // Exactly one activity was started.
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    // Runs the main looper until the game is started or the worker threads are long done
    private static void idleUntilStarted(Launcher launcher) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 s. Every looper is idled, so work the worker threads
        // posted gets to run.
        for (int i = 0; i < 500 && shadowOf(launcher).peekNextStartedActivity() == null; i++) {
            Thread.sleep(10);
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
        }
    }

    @Test
    public void startsTheGameWhenTheFilesAreUnzipped() throws Exception {
        obbFile().createNewFile();
        // With both the obb and the marker present, nothing is unzipped.
        new File(filesDir(), "unzipped_278.data").createNewFile();

        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();

        assertClientStarted(launcher);
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void unzipsTheListedEntriesThenStarts() throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obbFile()))) {
            // Of these three entries the progress counts two, and video.mp4 is not written, as the
            // assertions below show.
            zip.putNextEntry(new ZipEntry("res/"));
            zip.putNextEntry(new ZipEntry("res/config.json"));
            zip.write("{}".getBytes("UTF-8"));
            zip.putNextEntry(new ZipEntry("video.mp4"));
            zip.write(1);
        }

        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // The progress dialog is already showing right after setup, before the unzip ends.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        idleUntilStarted(launcher);

        assertEquals(2, progress.getMax());
        assertEquals(2, progress.getProgress());
        assertFalse(progress.isShowing());
        assertEquals("{}", new String(java.nio.file.Files.readAllBytes(
                new File(filesDir(), "res/config.json").toPath()), "UTF-8"));
        assertFalse(new File(filesDir(), "video.mp4").exists());
        // The marker is written once the unzip is done, so the next start skips it.
        assertTrue(new File(filesDir(), "unzipped_278.data").isFile());
        assertClientStarted(launcher);
    }

    @Test
    public void notEnoughSpaceAsksTheUser() throws Exception {
        // a sparse file: 25% more than the free space is needed to unzip it
        try (RandomAccessFile obb = new RandomAccessFile(obbFile(), "rw")) {
            // Example: with 4 GiB free, the file is 5 GiB, and 25% more is 6.25 GiB, which is
            // above the free space. setLength writes no data.
            obb.setLength(filesDir().getUsableSpace() + (1L << 30));
        }

        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.unzip_obb_no_space),
                shadowOf(dialog).getMessage().toString());
        // While the user is being asked, the game is not started.
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void anExpansionFileWithNoEntriesAsksTheUser() throws Exception {
        // A valid zip with no entries counts as a failed unzip.
        new ZipOutputStream(new FileOutputStream(obbFile())).close();

        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.unzip_obb_failed),
                shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    /**
     * Registers the service's binder with the application, so the launcher's bindService connects
     * to it. The controller is returned so a test can also deliver a start command.
     */
    private ServiceController<SampleDownloaderService> bindDownloaderService() {
        ServiceController<SampleDownloaderService> service =
                Robolectric.buildService(SampleDownloaderService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SampleDownloaderService.class), service.get().onBind(null));
        return service;
    }

    // Tells the launcher's download client of a state as the service would; returns the text shown
    private static String downloadState(Launcher launcher, int state) throws Exception {
        // Reads the private field m_obbHelper through reflection, so renaming that field breaks
        // these tests.
        Field helper = Launcher.class.getDeclaredField("m_obbHelper");
        helper.setAccessible(true);
        ((ObbHelper) helper.get(launcher)).onDownloadStateChanged(state);
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog may be the progress dialog or an alert; the message is returned either
        // way.
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String lastServiceLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("DownloaderService");
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void downloadStatesShowTheirTextAndChoices() throws Exception {
        bindDownloaderService();
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.downloader_state_6), downloadState(launcher, 6));
        click(AlertDialog.BUTTON_POSITIVE);
        // State 6 offers a choice, and its positive button continues the download with flags 0.
        assertEquals("continue download, flags 0", lastServiceLog());
        // States 8 and 9 both ask about cellular data, and the positive button continues with
        // flags 1. State 8 also sets the progress dialog's text.
        assertEquals(app.getString(R.string.download_with_cellular), downloadState(launcher, 8));
        assertEquals(app.getString(R.string.downloader_state_8), shadowOf(progress).getMessage().toString());
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("continue download, flags 1", lastServiceLog());
        assertEquals(app.getString(R.string.download_with_cellular), downloadState(launcher, 9));
        assertEquals(app.getString(R.string.downloader_state_7), downloadState(launcher, 7));
        // The negative button on state 7 finishes the launcher.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(launcher.isFinishing());
        downloadState(launcher, 16);
        // State 16 sets its text, hides the progress and still starts the game.
        assertEquals(app.getString(R.string.downloader_state_16), shadowOf(progress).getMessage().toString());
        assertFalse(progress.isShowing());
        assertClientStarted(launcher);

        // A second launcher that is told state 5 starts the game too.
        Launcher completed = Robolectric.buildActivity(Launcher.class).setup().get();
        assertEquals(app.getString(R.string.downloader_state_5), downloadState(completed, 5));
        assertClientStarted(completed);
    }

    @Test
    public void refusedDownloadStartsTheGameWithoutTheFiles() throws Exception {
        ServiceController<SampleDownloaderService> service = bindDownloaderService();

        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SampleDownloaderService.class.getName(), started.getComponent().getClassName());
        // Delivers the launcher's own start intent, with flags 0 and start id 1.
        service.withIntent(started).startCommand(0, 1);
        idleUntilStarted(launcher);

        // What the service reports here ends in state 15's text, and the game starts without the
        // files.
        assertEquals(app.getString(R.string.downloader_state_15),
                shadowOf(progress).getMessage().toString());
        assertFalse(progress.isShowing());
        assertClientStarted(launcher);
    }
}
