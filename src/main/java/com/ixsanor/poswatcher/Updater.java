/*
 * Downloads an APK from the given URL into the app's external downloads directory through the
 * system DownloadManager, then installs it through a PackageInstaller session. update() starts a
 * background thread that deletes any earlier copy and enqueues the download, storing the download
 * id and destination path in shared fields, and then registers three broadcast receivers on the
 * stored context. When the download-complete broadcast carries the stored id, the APK's package
 * name is read. For one hardcoded package name an uninstall is requested first, and its completion
 * broadcast then triggers installPackage; for any other package installPackage runs at once.
 * installPackage streams the file into a session and commits it with a pending intent whose
 * broadcast the install receiver only logs.
 */
package com.ixsanor.poswatcher;

import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class Updater {

    /**
     * Set once in the constructor and used for the downloads directory, the download service,
     * receiver registration and the toast.
     */
    private Context mContext;
    private static final String LOG_TAG = "DEBUG UPDATER";

    Thread downloadThread;


    String url;

    /**
     * Written on the download thread by enqueue and read by the completion receiver, which ignores
     * broadcasts whose download id differs from this one.
     */
    long downloadId;
    /**
     * Absolute file path, built by the download thread before enqueueing; the receiver and
     * installPackage read it later to locate the downloaded APK.
     */
    String destination;

    public Updater(Context context, String url) {
        this.mContext = context;
        this.url = url;
    }

    /**
     * Runs the path setup, old-file removal and enqueue on a separate thread, so update() returns
     * without waiting for it.
     */
    private class DownloadThread extends Thread
    {
        @Override
        public void run()
        {
            // The trailing slash lets the file name be appended directly to the directory path.
            destination = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + "/";
            String fileName = "telpo530.apk";
            destination += fileName ;
            Uri uri = Uri.parse("file://" + destination);
            //Delete update file if exists
            File file = new File(destination);
            // Removes a previous download so the new one lands under the same name; if the file is
            // still there after the first delete, one more delete is tried.
            if (file.exists()) {
                Log.d(LOG_TAG, "1 existe archivo, delete...");
                file.delete();
                if (file.exists()) {
                    file.delete();
                    Log.d(LOG_TAG, "2 existe archivo, delete...");
                } else {
                    Log.d(LOG_TAG, "2 no existe archivo");
                }
            } else {
                Log.d(LOG_TAG, "1 no existe archivo");
            }

            // Any failure here, for example from a malformed url or from enqueue, is only logged,
            // and downloadId keeps its earlier value (0 the first time).
            try {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.setDescription("Notification for " + url + " uri:" + uri);
                request.setTitle(fileName);
                request.setDestinationUri(uri);
                Log.d(LOG_TAG, "url: " + Uri.parse(url));
                Log.d(LOG_TAG, "Uri: " + uri);

                Log.d(LOG_TAG, "Notification for " + url + " uri:" + uri);
                // get download service and enqueue file
                DownloadManager manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
                // enqueue returns at once with an id; the transfer runs in the system service, and
                // its end is reported by the ACTION_DOWNLOAD_COMPLETE broadcast.
                downloadId = manager.enqueue(request);
                Log.d(LOG_TAG, "downloadId: " + downloadId);
            } catch (Exception ex){
                Log.d(LOG_TAG, ex.toString());
            }
        }
    }

    /**
     * Called from the completion receiver or after an uninstall completes; it relies on
     * destination already being set by the download thread.
     */
    public void installPackage(Context ctxt){
        Log.d(LOG_TAG, "onReceive download complete: ");
        // INSTALAR LA NUEVA VERSION
        try {
            // Create PackageInstaller and session
            PackageInstaller packageInstaller = ctxt.getPackageManager().getPackageInstaller();
            // MODE_FULL_INSTALL makes the session replace the whole package instead of adding
            // splits to an installed one.
            PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            int sessionId = packageInstaller.createSession(params);
            PackageInstaller.Session session = packageInstaller.openSession(sessionId);
            Log.d(LOG_TAG, "PackageInstaller session id: " + sessionId);
            Log.d(LOG_TAG, "Preparando instalacion de: " + destination);

            long  len = 0;

            File f = new File(destination);
            long t1 = System.currentTimeMillis();
            // Espera hasta 10 seg q exista el archivo
            while (!f.isFile() && System.currentTimeMillis() - t1 < 10000) { }

            // If the file never appears, len stays 0 and opening the FileInputStream below throws
            // FileNotFoundException, which the outer catch only prints.
            if (f.isFile()) {
                len = f.length();
                System.out.println("Existe el archivo a actualizar " + destination + " de bytes:"+ len );
            }

            // Opens one session entry named "package" starting at offset 0, with len as the
            // expected total size.
            OutputStream os = session.openWrite("package", 0, len);
            try (InputStream apkStream = new FileInputStream(destination)) {
                // Copies in 64 KiB chunks; c sums the bytes written so the log can be compared
                // against len.
                byte[] buf = new byte[65536];

                int len1;
                int c=0;
                while ((len1 = apkStream.read(buf)) >= 0) {
                    os.write(buf, 0, len1);
                    c+=len1;
                }
                Log.d(LOG_TAG, "Bytes writted to session: " + c);
                // fsync flushes the written bytes to storage before the stream is closed and the
                // session committed.
                session.fsync(os);
                os.close();

                // commit returns before the install ends; the result is sent to the sender from
                // createIntentSender, whose INSTALL_COMPLETE broadcast onCompleteInstall receives.
                session.commit(createIntentSender(ctxt, sessionId));
                Log.d(LOG_TAG, "session commited");
                Toast.makeText(mContext,"Preparando instalación",Toast.LENGTH_SHORT).show();
            } // Close input stream

        } catch (Exception e) {
            System.out.println("Excepcion al actualizar el programa: " + e.toString());
        }
    }

    /**
     * Each call starts a new download thread and registers three more receivers on mContext.
     */
    public void update() {

        downloadThread = new DownloadThread();
        downloadThread.start();
        BroadcastReceiver onComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctxt, Intent intent) {
                Log.d(LOG_TAG, "onReceive download complete: " + intent.getDataString());
                // -1 is the fallback when the broadcast carries no download id; any id other than
                // the stored one ends the handler.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
                    return;
                }
                try {
                    File file = new File(destination);
                    // Reads the package name from the downloaded archive itself, not from the
                    // installed app.
                    String packageNameToBeInstalled = getPackageNameForAPK(file.getPath(),ctxt);
                    Log.d(LOG_TAG, "packageNameToBeInstalled: " + packageNameToBeInstalled);

                    boolean uninstall = false;

                    // Only this exact package name takes the uninstall-first path; every other
                    // name goes straight to installPackage.
                    if ("com.tdp.merchant".equals(packageNameToBeInstalled)) {
                        uninstall = true;
                    }

                    if (uninstall) {
                        PackageInstaller packageInstaller = ctxt.getPackageManager().getPackageInstaller();
                        // The session is created only for its id, which becomes the request code
                        // of the uninstall PendingIntent; it is never opened or written.
                        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
                        int sessionId = packageInstaller.createSession(params);
                        Log.d(LOG_TAG, "Package UnInstaller session id: " + sessionId);
                        Log.d(LOG_TAG, "Preparando uninstall de: " + packageNameToBeInstalled);

                        Intent intentUninstall = new Intent("com.android.intent.action.UNINSTALL_COMPLETE");
                        PendingIntent sender = PendingIntent.getBroadcast(ctxt, sessionId, intentUninstall, 0);
                        // The outcome is broadcast with the UNINSTALL_COMPLETE action, which
                        // onCompleteUninstall handles by starting the install.
                        packageInstaller.uninstall(packageNameToBeInstalled, sender.getIntentSender());
                    } else {
                        installPackage(ctxt);
                    }

                } catch (Exception e) {
                    System.out.println("Excepcion al actualizar el programa: " + e.toString());
                }

            }
        };

        // Broadcast listener
        BroadcastReceiver onCompleteInstall = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctxt, Intent intent) {
                Log.d(LOG_TAG, "install complete onCompleteInstall onReceive");

            }
        };

        BroadcastReceiver onCompleteUninstall = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctxt, Intent intent) {
                Log.d(LOG_TAG, "uninstall complete onCompleteUninstall onReceive");
                Log.d(LOG_TAG, "intent " + intent.toString());
                // Runs on every UNINSTALL_COMPLETE broadcast this receiver gets and installs
                // whatever file destination points to.
                installPackage(ctxt);
            }
        };

        // Without a context no receiver is registered, so nothing reacts when the download
        // completes.
        if(mContext != null) {
            mContext.registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            mContext.registerReceiver(onCompleteInstall, new IntentFilter("com.android.intent.action.INSTALL_COMPLETE"));
            mContext.registerReceiver(onCompleteUninstall, new IntentFilter("com.android.intent.action.UNINSTALL_COMPLETE"));
        } else {
            Log.w(LOG_TAG, "mContext  is null");
        }

    }

    /**
     * getPackageArchiveInfo returns null when the file cannot be parsed as a package, and then
     * reading packageName throws; the caller's catch handles that.
     */
    private static String getPackageNameForAPK(String apkPath, Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, 0);
        return packageInfo.packageName;
    }


    static final int REQUEST_INSTALL = 1;
    static final int REQUEST_UNINSTALL = 2;

    /**
     * The sessionId request code keeps the PendingIntents of different sessions apart; the
     * broadcast carries the INSTALL_COMPLETE action registered in update().
     */
    private IntentSender createIntentSender(Context context, int sessionId) {
        Intent intentInstall = new Intent("com.android.intent.action.INSTALL_COMPLETE");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, sessionId, intentInstall, 0);
        return pendingIntent.getIntentSender();
    }

}
