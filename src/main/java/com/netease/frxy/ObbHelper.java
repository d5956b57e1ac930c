/*
 * Manages the app's expansion (OBB) files on external storage, meaning a main file and, when the
 * Launcher asks for it, a patch file. It either unpacks these files into a target folder or
 * downloads them through the expansion downloader service. Unpacking runs on a ZipHelperThread,
 * shows a progress dialog, writes version-named marker files when it finishes, and reports the
 * outcome to the caller through Message.what codes. Downloading builds a client stub, connects it
 * in onStart, gets a service proxy in onServiceConnected, and then updates one progress dialog
 * from state and progress callbacks until the game is launched. The launch happens at most once,
 * guarded by m_is_game_launched.
 */
package com.netease.frxy;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.view.WindowManager;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.File;
import java.io.IOException;
import java.util.Set;

public class ObbHelper implements IDownloaderClient {

    /**
     * Joined between the external storage root and the package name to form the OBB folder.
     */
    private static final String EXP_PATH = "/Android/obb/";
    private static final String TAG = "ObbHelper";

    /**
     * Supplies the package name, the resources, doesUseObbPatch (which decides whether a patch
     * file is checked at all) and launch().
     */
    private Launcher m_activity;

    /**
     * Stays null until initXAPKDownload runs; onStart and onStop do nothing while it is null.
     */
    public IStub m_downloaderClientStub;
    /**
     * Set only in onServiceConnected; the retry and cellular dialog buttons call it, so they
     * assume the service has already connected.
     */
    public IDownloaderService m_remoteService;

    /**
     * Created only when downloadIfNeed starts a download; while it is null, onDownloadStateChanged
     * ignores states and onDownloadProgress only logs.
     */
    private ProgressDialog m_obbDownloadProgress;

    /**
     * Stops onStart from connecting twice; onStop clears it so the next onStart connects again.
     */
    private boolean m_connected_to_downloader = false;
    private boolean m_is_game_launched = false;

    public ObbHelper(Launcher activity) {
        m_activity = activity;
    }

    /**
     * For package "com.a.b" this gives "<external storage root>/Android/obb/com.a.b", the folder
     * that holds both expansion files.
     */
    public String getXAPKFilePath() {
        String packageName = m_activity.getPackageName();
        return Environment.getExternalStorageDirectory().toString() + EXP_PATH
                + packageName;
    }

    /**
     * The versionCode is built into both the expansion file names and the marker names, so a new
     * app version looks for new files and new markers. It returns 0 if the package lookup fails.
     */
    public int getXAPKVersion() {
        PackageManager pm = m_activity.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(m_activity.getPackageName(), PackageManager.GET_ACTIVITIES);
            return pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Passing true to getExpansionAPKFileName names the main file; getXAPKPatchFilename passes
     * false for the patch file, both with the current versionCode.
     */
    public String getXAPKFilename() {
        String filepath = getXAPKFilePath();
        return filepath + File.separator
                + Helpers.getExpansionAPKFileName(m_activity, true, getXAPKVersion());
    }

    public String getXAPKPatchFilename() {
        String filepath = getXAPKFilePath();
        return filepath + File.separator
                + Helpers.getExpansionAPKFileName(m_activity, false, getXAPKVersion());
    }

    /**
     * The patch file is checked only when the main file is present and the Launcher uses a patch,
     * so with the patch enabled both files must exist as regular files.
     */
    public boolean XAPKFilesDelivered() {
        boolean result;
        String filepath = getXAPKFilename();
        File file = new File(filepath);
        result = file.exists() && file.isFile();
        Log.d(TAG, "Obb file path is : " + file.getAbsolutePath());
        if(result && m_activity.doesUseObbPatch()){
        	filepath = getXAPKPatchFilename();
            file = new File(filepath);
            result = result && file.exists() && file.isFile();
            Log.d(TAG, "ObbPatch file path is : " + file.getAbsolutePath());
        }
        return result;
    }
    
    /**
     * Marker kept in the app's external files folder, not beside the OBB: with versionCode 12 it
     * is "unzipped_12.data", and the patch marker is "unzipped_patch_12.data".
     */
    public String getXAPKUnzippedMark() {
    	return m_activity.getExternalFilesDir(null).getAbsolutePath() + File.separator
                + String.format("unzipped_%d.data",getXAPKVersion());
    }
    
    public String  getXAPKPatchUnzippedMark() {
    	return m_activity.getExternalFilesDir(null).getAbsolutePath() + File.separator
                + String.format("unzipped_patch_%d.data",getXAPKVersion());
    }

    /**
     * Same rule as XAPKFilesDelivered, applied to the marker files: the main marker must exist,
     * and the patch marker too when a patch is used.
     */
    public boolean isXAPKUnzipped() {
    	String mark_filepath = getXAPKUnzippedMark();
        File file = new File(mark_filepath);
        Log.d(TAG, "obb mark file path is : " + file.getAbsolutePath());
        boolean result = file.exists() && file.isFile();
        if(result && m_activity.doesUseObbPatch()){
        	mark_filepath = getXAPKPatchUnzippedMark();
            file = new File(mark_filepath);
            result = result && file.exists() && file.isFile();
            Log.d(TAG, "ObbPatch mark file path is : " + file.getAbsolutePath());
        }
        return result;
    }

    /**
     * Returns 0 when the files are not delivered; otherwise the byte lengths are summed and
     * truncated to whole binary megabytes.
     */
    private long getXAPKSize() {
    	long filesize = 0;
        if (XAPKFilesDelivered()) {
        	File file = new File(getXAPKFilename());
    		double size = file.length();
    		if(m_activity.doesUseObbPatch()){
    			file = new File(getXAPKPatchFilename());
    			size += file.length();
    		}
    		// For example, 1,048,576,000 bytes of main plus 524,288,000 bytes of patch gives 1500.
    		filesize = (long)(size * 1.0 / 1024.0 / 1024.0);
        }
        return filesize;
    }

    /**
     * Needs strictly more free space than 1.25 times the OBB size, both in binary megabytes, in
     * the folder the files will be unpacked into.
     */
    private boolean checkSpace(String baseFolder) {
        File checkFilePath = new File(baseFolder);
        Log.d(TAG, "path is" + baseFolder);
        Log.d(TAG, "usable space is" + checkFilePath.getUsableSpace());
        // usable space in megabytes
        long avaliableSpaceInMB = (long) (checkFilePath.getUsableSpace() * 1.0f / 1024.0f / 1024.0f);
        // An 800 MB OBB needs 1000, so the check passes only with at least 1001 MB usable; if the
        // files are absent the size is 0 and any free megabyte passes.
        long needSpaceInMB = (long) (getXAPKSize() * 1.25f);
        Log.d(TAG, "available size" + avaliableSpaceInMB + ", need size is" + needSpaceInMB);
        return avaliableSpaceInMB > needSpaceInMB;
    }

    /**
     * Results reach callBack through message.what: UNZIP_ERROR_SPACE_INSUFFICIENT, UNZIP_ERROR or
     * UNZIP_SUCCESS. The space error is sent directly from this call, while success and later
     * errors arrive through the Handler built below.
     */
    public void unzipXAPKFile(final Handler.Callback callBack, final String basePath,
            final Set<String> exclude) {
        try {
        	Log.d(TAG, "on enter unzip obb file");
        	// Space is checked before any file is opened or any dialog is shown, so this path
        	// reports its error and returns without starting a thread.
        	if (!checkSpace(basePath)) {
                Message message = new Message();
                message.what = ZipHelperThread.UNZIP_ERROR_SPACE_INSUFFICIENT;
                callBack.handleMessage(message);
                return;
            } 
        	
        	String mainZipFileName = "", patchZipFileName = "";
        	String filepath = getXAPKFilename();
            ZipResourceFile expansionFile = new ZipResourceFile(filepath);
            // Only the first entry's mZipFileName is handed to the worker. An exception in this
            // block (an unreadable file, or one with no entries) is reported as an unzip failure.
            mainZipFileName = expansionFile.getAllEntries()[0].mZipFileName;
            Log.i("unzipApkExFile", "mZipFileName : "+mainZipFileName);
            // Without a patch, patchZipFileName stays empty and the worker is told through the
            // flag passed beside it that no patch is in use.
            if(m_activity.doesUseObbPatch()){
            	filepath = getXAPKPatchFilename();
            	expansionFile = new ZipResourceFile(filepath);
                patchZipFileName = expansionFile.getAllEntries()[0].mZipFileName;
                Log.i("unzipApkExFile", "mZipPatchFileName : "+patchZipFileName);
            }

            final File file = new File(basePath);
            Log.d(TAG, "start unzip to folder: " + file.getAbsolutePath());
            final ProgressDialog pd =
                    createCommonProgressDialog(m_activity.getString(ResourceTool.getStringId(
                            m_activity, "unzip_obb_title")), m_activity.getString(ResourceTool
                            .getStringId(m_activity, "neox_launcher_copying")));
            // The dialog is shown before the worker starts, and only the FINISH or ERROR messages
            // below dismiss it.
            pd.show();
            // The no-argument Handler binds to the Looper of the calling thread, so this method
            // must run on a thread that has one; if it does not, the exception lands in the outer
            // catch as UNZIP_ERROR.
            final ZipHelperThread zipHelperThread = new ZipHelperThread(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // The worker puts its message kind in arg1 and the value (maximum or current
                    // progress) in arg2, which is different from the what field used for callBack.
                    switch (msg.arg1) {
                        case ZipHelperThread.SET_MAX: {
                        	// set max size
                            pd.setMax(msg.arg2);
                            Log.d(TAG, "set max now" + msg.arg2);
                            break;
                        }
                        case ZipHelperThread.UPDATE_PROGRESS: {
                            // update progress
                            pd.setProgress(msg.arg2);
                            Log.d(TAG, "update progress now" + msg.arg2);
                            break;
                        }
                        case ZipHelperThread.FINISH: {
                            // unzip finished
                            pd.dismiss();
                            Log.d(TAG, "unzip finished ..." + file.getAbsolutePath());
                            File mark_obb_file = new File(getXAPKUnzippedMark());
                            File mark_obbpatch_file = new File(getXAPKPatchUnzippedMark());
                            try {
                            	// mark obb file unzipped
                            	if (!mark_obb_file.createNewFile()) {
                                    Log.e("unzipApkExFile",
                                            "mark file already exist "
                                                    + mark_obb_file.getAbsolutePath());
                                } else {
                                	Log.d(TAG, "create apk ex file success" + mark_obb_file.getAbsolutePath());
                                }
                            	// mark obbpatch file unzipped
                            	if (!mark_obbpatch_file.createNewFile()) {
                                    Log.e("unzipApkExFile",
                                            "mark file already exist "
                                                    + mark_obbpatch_file.getAbsolutePath());
                                } else {
                                	Log.d(TAG, "create apk ex file success" + mark_obbpatch_file.getAbsolutePath());
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Success is reported even if creating a marker threw IOException, so
                            // the callback does not prove that isXAPKUnzipped will now return
                            // true.
                            Message message = new Message();
                            message.what = ZipHelperThread.UNZIP_SUCCESS;
                            callBack.handleMessage(message);
                            break;
                        }
                        case ZipHelperThread.ERROR: {
                            // unzip failed
                            pd.dismiss();
                            Log.d(TAG, "zip error");
                            Message message = new Message();
                            message.what = ZipHelperThread.UNZIP_ERROR;
                            callBack.handleMessage(message);
                            break;
                        }
                        default:
                            break;
                    }
                }
            }, mainZipFileName, file, patchZipFileName ,m_activity.doesUseObbPatch(), exclude);
            new Thread(zipHelperThread).start();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "error occured when unzipXAPKFile ....");
            Message message = new Message();
            message.what = ZipHelperThread.UNZIP_ERROR;
            callBack.handleMessage(message);
        }
    }

    /**
     * Synchronized with onStop so that the connect flag and the stub calls cannot interleave when
     * called from different threads.
     */
    public synchronized void onStart() {
    	if (m_downloaderClientStub == null) {
    		Log.d(TAG, "no downloader stub, skip onStart");
    		return;
    	}
        if (m_connected_to_downloader) {
            Log.d(TAG, "m_connected_to_downloader, skip");
            return;
        } else {
        	Log.d(TAG, "connect downloader");
            m_connected_to_downloader = true;
            m_downloaderClientStub.connect(m_activity);
        }
    }

    /**
     * Disconnects without checking the flag, so a call with no earlier connect still calls
     * disconnect on the stub.
     */
    public synchronized void onStop() {
        if (m_downloaderClientStub == null) {
    		Log.d(TAG, "no downloader stub, skip onStop");
            return;
        }
        Log.d(TAG, "disconnect downloader");
        m_connected_to_downloader = false;
        m_downloaderClientStub.disconnect(m_activity);
    }

    /**
     * Only the download dialog is dismissed; the unpack dialog is a local variable and is closed
     * by its own handler.
     */
    public void onDestroy() {
        if (null != m_obbDownloadProgress) {
            m_obbDownloadProgress.dismiss();
        }
    }

    /**
     * The service proxy is told the stub's Messenger so that state and progress updates come back
     * to this object's callbacks.
     */
    @Override
    public void onServiceConnected(Messenger serviceMessenger) {
        Log.d(TAG, "on service connected may be now download obb .....");
        m_remoteService = DownloaderServiceMarshaller.CreateProxy(serviceMessenger);
        m_remoteService.onClientUpdated(m_downloaderClientStub.getMessenger());
    }
    
    /**
     * Binds this object as the downloader client for SampleDownloaderService; it must run before
     * onStart, which skips its work while the stub is null.
     */
    private void initXAPKDownload() {
    	Log.d(TAG, "init x apk download now heheda");
        m_downloaderClientStub = DownloaderClientMarshaller.CreateStub(this,
                SampleDownloaderService.class);
    }
    
    /**
     * Clears out old expansion files before a new download, which leaves the folder untouched when
     * it is absent or is not a directory.
     */
    private void removeAllXAPKFiles() 
    {
    	String folder = getXAPKFilePath();
    	File fileFolder = new File(folder);
        if( !fileFolder.exists() || !fileFolder.isDirectory() ) return;
        
        // With the standard expansion naming, "main.12.com.a.b.obb" and "patch.11.com.a.b.obb"
        // both end in "com.a.b.obb", so files of every version are removed, main and patch alike.
        String filter = String.format("%s.obb", m_activity.getPackageName());
        File[] files = fileFolder.listFiles();
        for (File file : files) {
        	
        	if(  file.isFile() && file.getName().endsWith(filter) )
        	{
        		try {
					file.delete();
				} catch (Exception e) {
					Log.e(TAG, "error when try to delete obb" + file.getPath());
					e.printStackTrace();
				}
        	}
        }
    	
    }

    /**
     * Returns true only when a download has been started; the game is then launched later from
     * onDownloadStateChanged. It returns false when the files are present, when no download is
     * required, or when starting one fails.
     */
    public boolean downloadIfNeed() {
    	
        if( XAPKFilesDelivered() ) return false;
        
        Intent launchIntent = m_activity.getIntent();
        // Reopens this same activity class with SINGLE_TOP and the launch intent's action and
        // categories, so that tapping the download notification returns to the running instance.
        Intent notifierIntent = new Intent(m_activity,
                m_activity.getClass());
        notifierIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notifierIntent.setAction(launchIntent.getAction());

        if (launchIntent.getCategories() != null) {
            for (String category : launchIntent.getCategories()) {
                notifierIntent.addCategory(category);
            }
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras each time this runs.
        PendingIntent pendingIntent = PendingIntent.getActivity(m_activity, 0,
                notifierIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        try {
        	Log.d(TAG, "try to download");
        	int result = DownloaderClientMarshaller.startDownloadServiceIfRequired(m_activity,
                    pendingIntent, SampleDownloaderService.class);
            // 0 means no download is required
            if ( 0 != result )
            {
            	// Old files are deleted only once the service has said a download is needed, so
            	// delivered files are never touched on the false path.
            	removeAllXAPKFiles();
            	Log.d(TAG, "need to download heheda");
                // 当前需要下载.显示进度
                m_obbDownloadProgress =
                        createCommonProgressDialog(m_activity.getString(ResourceTool
                                .getStringId(m_activity, "downlaod_obb_title")), ""); 
                m_obbDownloadProgress.show();
                // The stub must be created before onStart, because onStart does nothing while it
                // is null.
                initXAPKDownload();
                onStart();
                return true;
            } else {
            	Log.d(TAG, "不需要下载,或者玩家无权下载, result code = " + result);
            }
        } catch (Exception e) {
        	Log.e(TAG, "error when try to download obb"+e.toString());
            e.printStackTrace();
        }
        
        return false;
    }

    /**
     * 进度框
     * @param title
     * @param message
     */
    private ProgressDialog createCommonProgressDialog(String title, String message) {
        ProgressDialog pd = new ProgressDialog(m_activity);

        pd.setIndeterminate(false);
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        Resources resources = m_activity.getResources();
        // getIdentifier returns 0 when no ic_launcher drawable exists, and that 0 is passed on
        // unchanged as the icon.
        int icon =
                resources.getIdentifier("ic_launcher", "drawable", m_activity.getPackageName());
        pd.setIcon(icon);
        // FLAG_NOT_FOCUSABLE keeps the dialog from taking input focus, and the screen stays on
        // during long downloads or unpacks; the dialog cannot be cancelled by the user.
        pd.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        pd.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        pd.setTitle(title);
        pd.setMessage(message);
        pd.setProgress(0);
        return pd;
    }

    /**
     * The check and the set happen under one lock, so when completion and error states arrive
     * together only the first call launches the game.
     */
    private void doLaunchGame() {
    	synchronized (this) {
    		if (m_is_game_launched) {
    			Log.e(TAG, "call launch again while already launched ");
    			return;
    		}		
    		m_is_game_launched = true;
    	}
    	Log.d(TAG, "launch from obbHelper ");
    	// launch() runs outside the lock, so it does not block other synchronized methods on this
    	// object.
    	m_activity.launch();
    }

    @Override
    public void onDownloadStateChanged(final int newState) {
        // All state handling, including the launch, depends on the download dialog; a state that
        // arrives while it is null is only logged.
        if (m_obbDownloadProgress != null) {
            String stateText = m_activity.getString(Helpers.getDownloaderStringResourceIDFromState(
                    m_activity, newState));
            m_obbDownloadProgress.setMessage(stateText);
            Log.d(TAG, "state change: " + stateText);
            switch (newState) {
                // download completed
                case 5: {                	
                    m_obbDownloadProgress.dismiss();
                    // The game is launched only after the dialog is dismissed; doLaunchGame turns
                    // any later launch request into a logged no-op.
                    doLaunchGame();
                }
                    break;
                // paused or failed: offer retry
                case 6:
                case 7:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 17:
                case 18: {
                	Log.e(TAG, "download paused");
                    AlertDialog.Builder builder =
                            new AlertDialog.Builder(m_activity).setMessage(stateText).setIcon(
                                    ResourceTool.getDrawableId(m_activity, "ic_launcher"));
                    builder.setPositiveButton(
                            ResourceTool.getStringId(m_activity, "neox_retry"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Retry asks the connected service to continue; the progress
                                    // dialog stays open behind it and the following states keep
                                    // updating it.
                                    m_remoteService.requestContinueDownload();
                                }
                            });
                    builder.setNegativeButton(
                            ResourceTool.getStringId(m_activity, "neox_abort"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Abort finishes the activity without launching the game.
                                    m_activity.finish();
                                }
                            });
                    builder.create().show();
                }
                    break;
                // paused waiting for permission to use cellular data
                case 8:
                case 9: {
                    String warningText =
                            m_activity.getString(ResourceTool.getStringId(m_activity,
                                    "download_with_cellular"));
                    AlertDialog.Builder downloadWithCellularBuilder =
                            new AlertDialog.Builder(m_activity).setMessage(warningText).setIcon(
                                    ResourceTool.getDrawableId(m_activity, "ic_launcher"));
                    downloadWithCellularBuilder.setPositiveButton(
                            ResourceTool.getStringId(m_activity, "neox_confirm"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The download flag is set before continuing, so the resumed
                                    // download already uses the new setting.
                                    m_remoteService.setDownloadFlags(1);
                                    m_remoteService.requestContinueDownload();
                                }
                            });
                    downloadWithCellularBuilder.setNegativeButton(
                            ResourceTool.getStringId(m_activity, "neox_cancel"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    m_activity.finish();
                                }
                            });
                    downloadWithCellularBuilder.create().show();
                }
                    break;
                // Download error
                case 15:
                case 16:
                case 19:
                	Log.d(TAG, "download error");
                    // In these error states the game is still launched, with the expansion files
                    // not delivered.
                    m_obbDownloadProgress.dismiss();
                    doLaunchGame();
                    break;
                // Any other state only replaces the dialog message with its text.
                default:
                    break;
            }
        } else {
            Log.e(TAG, "mObbDownloadProgress is missing");
        }
    }

    /**
     * Sizes are converted to decimal megabytes (divided by 1,000,000), unlike the binary megabytes
     * used in getXAPKSize, and cast to int for the dialog.
     */
    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
    	Log.d(TAG, "enter onDownloadProgress itis new code heheda");
        long totalSize = progress.mOverallTotal;
        long currentSize = progress.mOverallProgress;
        int speed = (int) progress.mCurrentSpeed;
        long timeRemaining = progress.mTimeRemaining;
        // For example, 2,500,000,000 bytes total and 1,234,567,890 done gives a maximum of 2500
        // and a progress of 1234.
        long totalSizeMB = totalSize / (1000 * 1000);
        long currentSizeMB = currentSize / (1000 * 1000);
        String info =
                String.format("%s %s %s %s", speed, timeRemaining, totalSize, currentSize);
        Log.d("onDownloadProgress mid", info);
        Log.d("onDownloadProgress end", info);
        if (m_obbDownloadProgress != null) {
            m_obbDownloadProgress.setMax((int) totalSizeMB);
            m_obbDownloadProgress.setProgress((int) currentSizeMB);
            String time =
                    m_activity.getString(R.string.time_remaining,
                            Helpers.getTimeRemaining(timeRemaining));
            String speedText = m_activity.getString(R.string.kilobytes_per_second, speed);
            Log.d(TAG, "time is---->" + time);
            Log.d(TAG, "speed is ----->" + speedText);
            // Each progress update overwrites the state text set by onDownloadStateChanged with
            // the speed and time remaining.
            m_obbDownloadProgress.setMessage(speedText + " " + time);
        }
    }
}
