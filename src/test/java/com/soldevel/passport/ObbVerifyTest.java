/*
 * Drives the SDK's two checks of the game's main expansion file against the app's settings and
 * records each answer as "ok message". Each check gets its listener from answer(), which waits on
 * a latch for the callback and returns the last string recorded. @Before fixes the file path and
 * removes any existing file. Each test then reads the error answers with no file, writes the file,
 * and reads the success answers.
 */
package com.soldevel.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.CometUtility;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The game's checks of its main expansion file (main.<versionCode>.<package>.obb in the OBB
 * folder): its md5 and its size, each answering success or an error code.
 */
public class ObbVerifyTest extends TrackTestBase {

    private final List<String> answers = new ArrayList<>();
    private File obb;

    /** A shared storage the OBB folder is on (Robolectric has none by itself), with no file yet. */
    @Before
    public void noObbYet() {
        ShadowEnvironment.addExternalDir("sdcard");
        // The name is built from the version code and the package name inside the OBB folder, and
        // it is the one file both checks are expected to read.
        obb = new File(activity.getObbDir(), "main." + CometUtility.getVersionCode(activity) + "." + activity.getPackageName() + ".obb");
        // Removing the file makes the first checks of each test run with no file present.
        obb.delete();
    }

    /** Runs one check (the md5 one answers from its own thread) and gives its answer. */
    private String answer(Check check) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        check.run((ok, msg) -> {
            answers.add(ok + " " + msg);
            done.countDown();
        });
        // Fails the test if no answer comes within 10 seconds; the latch waited for this call's
        // answer, so the last entry of answers is that answer.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return answers.get(answers.size() - 1);
    }

    private interface Check {
        void run(SDKTxwyPassport.VerifyObbFileListener listener);
    }

    @Test
    public void verifyObbFileMd5() throws Exception {
        // With no md5 setting and an empty md5 argument the check answers 80001; once the setting
        // is there but the file is not, it answers 80002.
        assertEquals("false Error Code:80001", answer(l -> SDKTxwyPassport.verifyObbFileMd5(activity, "", l)));
        PassportTestBase.setSetting("txwy_obbfile_md5", "5eb63bbbe01eeed093cb22bb8f5acdc3");
        assertEquals("false Error Code:80002", answer(l -> SDKTxwyPassport.verifyObbFileMd5(activity, "", l)));

        Files.write(obb.toPath(), "hello world".getBytes("UTF-8"));
        // The written file matches the md5 setting above, so the check answers true.
        assertEquals("true Successful verification!", answer(l -> SDKTxwyPassport.verifyObbFileMd5(activity, "", l)));
        // With a non-empty md5 argument the same file no longer passes; only the prefix is
        // compared because more text may follow the code.
        assertTrue(answer(l -> SDKTxwyPassport.verifyObbFileMd5(activity, "00000000000000000000000000000000", l))
                .startsWith("false Error Code:80003"));
    }

    @Test
    public void verifyObbFileSize() throws Exception {
        PassportTestBase.setSetting("txwy_obbfile_size", "0");
        // Setting 0 with argument -1 answers 90001; an expected size of 3,000,000 with no file
        // answers 90002.
        assertEquals("false Error Code:90001", answer(l -> SDKTxwyPassport.verifyObbFileSize(activity, -1, l)));
        assertEquals("false Error Code:90002", answer(l -> SDKTxwyPassport.verifyObbFileSize(activity, 3000000, l)));

        Files.write(obb.toPath(), new byte[3000000]);
        PassportTestBase.setSetting("txwy_obbfile_size", "3000000");
        assertEquals("true Success, Consistent file size！", answer(l -> SDKTxwyPassport.verifyObbFileSize(activity, -1, l)));
        // The file now holds 3,000,000 bytes, so expecting 3,000,100 or 2,999,900 (100 off either
        // way) still answers true, with 90004 and 90005 telling the two directions apart;
        // expecting 9,000,000 answers 90006.
        assertEquals("true Success 90004", answer(l -> SDKTxwyPassport.verifyObbFileSize(activity, 3000100, l)));
        assertEquals("true Success 90005", answer(l -> SDKTxwyPassport.verifyObbFileSize(activity, 2999900, l)));
        assertTrue(answer(l -> SDKTxwyPassport.verifyObbFileSize(activity, 9000000, l)).startsWith("false Error Code:90006"));
    }
}
