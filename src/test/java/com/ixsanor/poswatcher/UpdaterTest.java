/*
 * Starts MainActivity2 under Robolectric and checks the download-and-install flow of the Updater
 * it creates. Each test waits for the updater's download thread, then acts as DownloadManager: it
 * copies a test APK resource to the requested destination and broadcasts completion. It then
 * checks PackageInstaller sessions, toasts and log lines tagged "DEBUG UPDATER". The cases are a
 * plain install, the merchant APK that must wait for its uninstall callback, completion of a
 * different download id, removal of a stale file and a refused URL.
 */
package com.ixsanor.poswatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class UpdaterTest {

    private MainActivity2 start() throws InterruptedException {
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
        // Joining makes the tests wait until the download thread ends, so downloadId and the
        // enqueued request are in place before they are read.
        activity.updater.downloadThread.join();
        return activity;
    }

    /** Does DownloadManager's part: puts the APK where the request says and reports download {@code id} complete. */
    private void download(MainActivity2 activity, String apk, long id) throws Exception {
        // The request is looked up by the updater's own downloadId, while the broadcast below
        // carries the caller's id, so a caller can report a different download finishing.
        DownloadManager.Request request = shadowOf(activity.getSystemService(DownloadManager.class))
                .getRequest(activity.updater.downloadId);
        assertEquals("http://localhost:8080/telpo530.apk", shadowOf(request).getUri().toString());
        String destination = shadowOf(request).getDestination().getPath();
        assertEquals(new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "telpo530.apk").getPath(), destination);
        // The leading slash resolves the APK from the test classpath root. REPLACE_EXISTING keeps
        // Files.copy from throwing if the destination file already exists.
        try (InputStream in = getClass().getResourceAsStream("/" + apk)) {
            Files.copy(in, Paths.get(destination), StandardCopyOption.REPLACE_EXISTING);
        }
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Idling the main looper delivers the broadcast, and runs the receiver's work, before this
        // method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag("DEBUG UPDATER").stream().anyMatch(item -> item.msg.equals(message));
    }

    /**
     * apkLength is the size in bytes of the copied resource, so the log must report exactly that
     * count, e.g. 451 for other.apk. Both log messages are matched verbatim.
     */
    private static void assertInstalled(long apkLength) {
        assertEquals("Preparando instalación", ShadowToast.getTextOfLatestToast());
        assertTrue(logged("Bytes writted to session: " + apkLength));
        assertTrue(logged("install complete onCompleteInstall onReceive"));
    }

    @Test
    public void installsTheDownloadedApk() throws Exception {
        MainActivity2 activity = start();
        download(activity, "other.apk", activity.updater.downloadId);
        // Exactly one install session proves the completion broadcast led to one install, with no
        // separate uninstall step for this APK.
        assertEquals(1, activity.getPackageManager().getPackageInstaller().getAllSessions().size());
        assertInstalled(451);
    }

    @Test
    public void replacesMerchantOnlyAfterItsUninstall() throws Exception {
        MainActivity2 activity = start();
        download(activity, "merchant.apk", activity.updater.downloadId);
        PackageInstaller installer = activity.getPackageManager().getPackageInstaller();
        // A non-null status receiver proves an uninstall of the merchant package was requested.
        // Zero toasts proves the install has not started yet.
        IntentSender uninstalled = shadowOf(installer).getLastUninstalledStatusReceiver("com.tdp.merchant");
        assertNotNull(uninstalled);
        assertEquals(0, ShadowToast.shownToastCount());

        // Firing the status receiver with code 0 stands for the uninstall finishing. Idling then
        // lets the install go on with the 449-byte merchant.apk.
        uninstalled.sendIntent(activity, 0, null, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertInstalled(449);
    }

    @Test
    public void anotherDownloadCompletingInstallsNothing() throws Exception {
        MainActivity2 activity = start();
        // downloadId + 1 never matches the updater's id, so the broadcast must be ignored: no
        // session and no toast.
        download(activity, "other.apk", activity.updater.downloadId + 1);
        assertTrue(activity.getPackageManager().getPackageInstaller().getAllSessions().isEmpty());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void deletesTheStaleDownloadBeforeEnqueueing() throws Exception {
        File downloads = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        File stale = new File(downloads, "telpo530.apk");
        // The file exists before the activity starts, so its absence afterwards shows the updater
        // deleted it. A request count of 1 shows it still enqueued once.
        assertTrue(stale.createNewFile());
        MainActivity2 activity = start();
        assertFalse(stale.exists());
        assertEquals(1, shadowOf(activity.getSystemService(DownloadManager.class)).getRequestCount());
    }

    @Test
    public void refusedUrlEnqueuesNothing() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Updater updater = new Updater(context, "ftp://localhost/telpo530.apk");
        updater.update();
        // The thread is still joined, so the zero count is read only after the updater finished
        // with the ftp URL.
        updater.downloadThread.join();
        assertEquals(0, shadowOf(context.getSystemService(DownloadManager.class)).getRequestCount());
    }
}
