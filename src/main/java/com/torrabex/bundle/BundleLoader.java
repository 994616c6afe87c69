/*
 * Decrypts bundles into readable files in app storage. Each bundle has an encrypted index, decoded
 * as UTF-8 and parsed into rows whose first column names a data file. Every named file is checked
 * to exist first, then each is decrypted with the master key and written under
 * DEncryptFile/<bundle>. checkData picks the source: with no branch, the index and files come from
 * the app's assets; otherwise they come from the branch/title folder on disk. Each failure logs a
 * numbered code and returns false through abortProcess, and context must be set before any call,
 * since FileUtils reads it.
 */
package com.torrabex.bundle;

import android.content.Context;
import android.util.Log;

import com.torrabex.storage.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class BundleLoader {
    /**
     * Read by FileUtils for asset and directory lookups, so it must be assigned before anything
     * reaches findAsset or ensureDirectory.
     */
    public static Context context;

    /**
     * Passes straight through to FileUtils.ensureDirectory and returns the created or existing
     * path, or null for an unhandled type.
     */
    public static String ensureDirectory(String directoryName, DirectoryType type) {
        return FileUtils.ensureDirectory(directoryName, type);
    }

    public static void logError(String message, int code) {
        // The tag is the enclosing class name, taken from the first stack frame; e.g.
        // logError("x", 3) logs "ERROR:x code:3".
        Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("ERROR:%s code:%d\n", message, Integer.valueOf(code)));
    }

    public static boolean abortProcess()
    {
        Log.e(new Throwable().getStackTrace()[0].getClassName(), "ERROR: PROCESS END\n");

        // Always false, so callers can write result = abortProcess() or return abortProcess() to
        // log the end and fail in one step.
        return false;
    }

    // Decrypts every file listed in the bundle's index into the cache directory.
    public static boolean decryptBundle(String bundleName) {
        boolean result;
        Decryptor dC = new Decryptor();
        // Fetched once and reused for the index and for every data file.
        String key = getMasterKey();

        if (key == null) {
            logError("DEncrypt Bundle File:", 1);
            result = abortProcess();
        } else {
            // The index is an asset named <bundle>_FN plus .txt or .csv; e.g. bundle "ab" looks
            // for ab_FN.txt, then ab_FN.csv, in the first-level asset folders.
            String pathS = FileUtils.findDataFile(String.format("%s_%s", bundleName, "FN"));
            if (pathS == null) {
                logError("DEncrypt Bundle File:", 2);
                result = abortProcess();
            } else {
                byte[] indexBuf = AssetReader.readBytes(pathS);
                if (indexBuf == null) {
                    logError("DEncrypt Bundle File:", 3);
                    result = abortProcess();
                } else {
                    // 復号
                    indexBuf = dC.decrypt(indexBuf, key);
                    if (indexBuf == null)
                    {
                        logError("DEncrypt Bundle File:", 4);
                        result = abortProcess();
                    } else {
                        // index作成;
                        BundleIndex dIndex = new BundleIndex("");
                        if (dIndex == null) {
                            logError("DEncrypt Bundle File:", 5);
                            result = abortProcess();
                        } else {
                            String tmp;
                            try {
                                tmp = new String(indexBuf, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                Log.e(new Throwable().getStackTrace()[0].getClassName(), e.getMessage());
                                logError("DEncrypt Bundle File:", 6);
                                return abortProcess();
                            }
                            // Rows are lists of columns, and only column 0, the data file name, is
                            // used below.
                            dIndex.parse(tmp);
                            // An index with no rows falls through to code 6.
                            if (dIndex.getRows().size() != 0) {
                                int max = dIndex.getRows().size();
                                int i;
                                // All files are checked before any is written, so a missing file
                                // fails with no partial output; the code is i + 18, e.g. a missing
                                // third row (i = 2) logs 20.
                                for (i = 0; i < max; i++)
                                {
                                    String fn = dIndex.getRows().get(i).get(0);
                                    if (FileUtils.findDataFile(fn) == null)
                                    {
                                        logError("DEncrypt Bundle File:", i + 18);
                                        Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Not found Data File:%s\n", fn));
                                        return abortProcess();
                                    }
                                }

                                for (i = 0; i < max; i++)
                                {
                                    pathS = FileUtils.findDataFile(dIndex.getRows().get(i).get(0));
                                    // Only the last name of the asset path is kept, so
                                    // folder/data.csv is written as data.csv with its extension.
                                    String fName = new File(pathS).getName();
                                    // 復号してファイル書き出し
                                    if (FileUtils.writeFile(dC.decrypt(AssetReader.readBytes(pathS), key),
                                            String.format("%s/%s", "DEncryptFile", bundleName),
                                            fName,
                                            DirectoryType.DIRECTORY_TYPE_CACHES) == null)
                                    {
                                        // A write failure removes the whole DEncryptFile cache
                                        // tree, including other bundles' output, then fails with
                                        // code max + 19 + i; e.g. max = 3 and i = 1 give 23, above
                                        // the highest missing-file code, max + 17.
                                        FileUtils.deleteRecursively(FileUtils.ensureDirectory("DEncryptFile",
                                                DirectoryType.DIRECTORY_TYPE_CACHES));
                                        logError("DEncrypt Bundle File:", max + 19 + i);
                                        return abortProcess();
                                    }
                                }
                                return true;
                            }
                            logError("DEncrypt Bundle File:", 6);
                            result = abortProcess();
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * A null title returns false without checking anything. A null branch decrypts the asset
     * bundle named title into the caches. Otherwise branch must exist and hold a title entry
     * before checkAnyPathData runs, and type is used only there. Branch failures log codes 1 to 3.
     */
    public static boolean checkData(String branch, String title, DirectoryType type) {
        boolean result = false;

        if (title == null) {
            abortProcess();
        } else {
            if (branch == null) {
                if (decryptBundle(title) == false)
                {
                    Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Not found %s Data\n", title));
                    result = abortProcess();
                } else {
                    result = true;
                }
            } else {
                // With an empty file name, findFile tests whether the branch path itself exists.
                if (FileUtils.findFile(branch, "") == null) {
                    Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Not found %s Data AnyPath code:1\n", title));
                    result = abortProcess();
                } else if (FileUtils.findFile(branch, title) == null) {
                    Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Not found %s Data AnyPath code:2\n", title));
                    result = abortProcess();
                } else if (!checkAnyPathData(branch, title, type)) {
                    Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Not found %s Data AnyPath code:3\n", title));
                    result = abortProcess();
                } else {
                    result = true;
                }
            }
        }
            return result;
    }

    // Reads the master key from MasterKey.txt, falling back to the built-in key.
    public static String getMasterKey() {
        // Read as text from the assets; when it is missing, the fixed literal below is used, and
        // an info line is logged unless that literal equals NO.
        String key = AssetReader.readText("MasterKey.txt");
        if (key == null) {
            key = "MASTER_KEY_PLACEHOLDER";
            if (!"NO".equals(key)) {
                Log.i(new Throwable().getStackTrace()[0].getClassName(), "use input MasterKey\n");
            }
        }
        return key;
    }

    public static void deleteRecursively(String targetPath) {
        FileUtils.deleteRecursively(targetPath);
    }

    /**
     * Follows the same flow as decryptBundle, but the index and the encrypted files are read from
     * the branch/title folder on disk through readBytes, and output goes to DEncryptFile/<title>
     * under dirType. Each listed name must also exist as a .txt or .csv asset data file. Index
     * failures use codes 12 to 16, and per-file failures start at 18.
     */
    public static boolean checkAnyPathData(String branch, String title, DirectoryType dirType) {
        boolean result;

        String fPath = String.format("%s/%s", branch, title);
        Decryptor dC = new Decryptor();
        String master = getMasterKey();

        // E.g. branch /x/b and title t look only for /x/b/t/t_FN.txt, with no .csv fallback for
        // the index.
        String pathS = FileUtils.findFile(fPath, String.format("%s_%s.%s", title, "FN", "txt"));
        if (pathS == null)
        {
            logError("DEncrypt AnyPath File:", 12);
            result = abortProcess();
        }
        else {
            byte[] indexBuf = readBytes(pathS);
            if (indexBuf == null) {
                logError("DEncrypt AnyPath File:", 13);
                result = abortProcess();
            } else {
                // 復号
                indexBuf = dC.decrypt(indexBuf, master);
                if (indexBuf == null)
                {
                    logError("DEncrypt AnyPath File:", 14);
                    result = abortProcess();
                } else {
                    // index作成;
                    BundleIndex dIndex = new BundleIndex("");
                    if (dIndex == null)
                    {
                        logError("DEncrypt AnyPath File:", 15);
                        result = abortProcess();
                    } else {
                        String tmp;
                        try {
                            tmp = new String(indexBuf, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            Log.e(new Throwable().getStackTrace()[0].getClassName(), e.getMessage());
                            tmp = null;
                        }
                        dIndex.parse(tmp);
                        if (dIndex.getRows().size() != 0)
                        {
                            int max = dIndex.getRows().size();
                            int i;
                            String fn;

                            /*********************************************************************/
                            /* index ファイルに名前があるか否か                       		     */
                            /*********************************************************************/
                            for (i = 0; i < max; i++) {
                                String fName = dIndex.getRows().get(i).get(0);
                                Log.i(new Throwable().getStackTrace()[0].getClassName(), String.format("fileCheck %s....\n", fName));
                                // A name missing from the assets logs i + 18, and one missing on
                                // disk logs i + 19; e.g. row i = 0 gives 18 or 19.
                                if (FileUtils.findDataFile(fName) == null) {
                                    logError("DEncrypt AnyPath File:", i + 18);
                                    Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Not found Bundle Data File:%s\n", fName));
                                    return abortProcess();
                                }
                                // The on-disk copy is sought as <name>.txt first, then <name>.csv,
                                // the same order findDataFile uses.
                                fn = FileUtils.findFile(fPath, String.format("%s.%s", fName, "txt"));
                                if (fn == null) {
                                    fn = FileUtils.findFile(fPath, String.format("%s.%s", fName, "csv"));
                                }
                                if (fn == null) {
                                    logError("DEncrypt AnyPath File:", i + 18 + 1);
                                    Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Not found AnyPath Data File:%s\n", fName));
                                    return abortProcess();
                                }
                                Log.i(new Throwable().getStackTrace()[0].getClassName(), String.format("SUCESS!!!\n"));
                            }
                            /*********************************************************************/
                            /* ファイル複合                                                		 */
                            /*********************************************************************/
                            for (i = 0; i < max; i++) {
                                String fName = dIndex.getRows().get(i).get(0);
                                // Repeats the check loop's lookup; fn is non-null here because
                                // every row passed that loop.
                                fn = FileUtils.findFile(fPath, String.format("%s.%s", fName, "txt"));
                                if (fn == null) {
                                    fn = FileUtils.findFile(fPath, String.format("%s.%s", fName, "csv"));
                                }
                                File file = new File(fn);
                                fName = file.getName();
                                // 復号してファイル書き出し
                                if (FileUtils.writeFile(dC.decrypt(readBytes(fn), master),
                                        String.format("%s/%s", "DEncryptFile", title),
                                        fName,
                                        dirType) == null) {
                                    // Cleanup targets the caches copy of DEncryptFile whatever
                                    // dirType the files went to, then fails with code max + 19 +
                                    // i.
                                    FileUtils.deleteRecursively(FileUtils.ensureDirectory("DEncryptFile",
                                            DirectoryType.DIRECTORY_TYPE_CACHES));
                                    logError("DEncrypt AnyPath File:", max + 19 + i);
                                    return abortProcess();
                                }
                            }
                            return true;
                        }
                        logError("DEncrypt AnyPath File:", 16);
                        result = abortProcess();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Reads a whole file from disk. A null path, a missing file or an I/O error gives null, and
     * the buffer is sized from file.length(), so an empty file yields an empty array.
     */
    public static byte[] readBytes(String path) {
        byte[] result = null;
        if (path != null) {
            File file = new File(path);
            byte[] buf = new byte[(int) file.length()];
            try {
                FileInputStream stream = new FileInputStream(file);
                stream.read(buf, 0, (int) file.length());
                stream.close();
                result = buf;
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            }
        }
        return result;
    }
}
