/*
 * Holds the game back until its expansion data is ready, then starts Client and finishes. onCreate
 * asks ObbHelper whether the expansion files are delivered and unzipped. It launches at once when
 * both hold, unzips when only delivery holds, and launches without them when downloadIfNeed
 * reports nothing to do. The unzip answers through a Handler.Callback. On failure a dialog that
 * cannot be dismissed offers to start the unzip over or close the launcher. ObbHelper is told of
 * start, stop and destroy.
 */
package com.netease.frxy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's start: makes sure the expansion files are delivered and unzipped, then starts the
 * game activity.
 */
public class Launcher extends Activity {
    private static final String TAG = "Launcher";
    // The entries of the expansion files to unzip, one a line ('#' starts a comment line)
    private static final String UNZIP_LIST = "obb_unzip_list.txt";

    private ObbHelper m_obbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_obbHelper = new ObbHelper(this);
        if (m_obbHelper.XAPKFilesDelivered()) {
            if (m_obbHelper.isXAPKUnzipped()) {
                launch();
            } else {
                unzip();
            }
        } else if (!m_obbHelper.downloadIfNeed()) {
            launch();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        m_obbHelper.onStart();
    }

    @Override
    protected void onStop() {
        // ObbHelper's stop and destroy run before super, the reverse of the order in onStart.
        m_obbHelper.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        m_obbHelper.onDestroy();
        super.onDestroy();
    }

    /** The game ships its expansion data in the main file only. */
    public boolean doesUseObbPatch() {
        return false;
    }

    public void launch() {
        Log.d(TAG, "launch the game");
        startActivity(new Intent(this, Client.class));
        // finish takes the launcher off the back stack, so back from the game does not return to
        // it.
        finish();
    }

    // Unzips the listed entries next to the unzip markers; 0 launches, 1 and 2 ask the user
    private void unzip() {
        m_obbHelper.unzipXAPKFile(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Any code other than success shows the dialog. Only the space error gets its own
                // message; every other code gets the general one.
                if (msg.what == ZipHelperThread.UNZIP_SUCCESS) {
                    launch();
                } else {
                    showUnzipError(msg.what == ZipHelperThread.UNZIP_ERROR_SPACE_INSUFFICIENT
                            ? R.string.unzip_obb_no_space : R.string.unzip_obb_failed);
                }
                return true;
            }
        }, getExternalFilesDir(null).getAbsolutePath(), readUnzipList());
    }

    private void showUnzipError(int messageId) {
        new AlertDialog.Builder(this).setTitle(R.string.unzip_obb_title).setMessage(messageId)
                .setIcon(R.drawable.ic_launcher).setCancelable(false)
                .setPositiveButton(R.string.neox_retry, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        unzip();
                    }
                })
                .setNegativeButton(R.string.neox_abort, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                })
                .show();
    }

    private Set<String> readUnzipList() {
        // A set, so a line listed twice is unzipped once, and the file's order is not kept.
        Set<String> entries = new HashSet<String>();
        try (BufferedReader reader =
                new BufferedReader(new InputStreamReader(getAssets().open(UNZIP_LIST), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Lines are trimmed first, so blank lines and lines whose first non-space
                // character is '#' are skipped.
                if (line.length() > 0 && !line.startsWith("#")) {
                    entries.add(line);
                }
            }
        } catch (IOException e) {
            // A missing or unreadable list is logged and returns the entries read so far, possibly
            // none. Those still go to unzipXAPKFile.
            Log.e(TAG, "cannot read " + UNZIP_LIST, e);
        }
        return entries;
    }
}
