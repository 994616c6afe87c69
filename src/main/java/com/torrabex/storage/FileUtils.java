/*
 * Storage helpers behind BundleLoader: finding data files in first-level asset folders, building
 * app directories per DirectoryType, writing bytes into them and deleting trees. Asset and
 * directory lookups read the static BundleLoader.context.
 */
package com.torrabex.storage;

import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import com.torrabex.bundle.BundleLoader;
import com.torrabex.bundle.DirectoryType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileUtils {

	/**
	 * Prefers name.txt over name.csv and returns an asset-relative path such as folder/name.txt,
	 * or null.
	 */
	public static String findDataFile(String dataFileName){

		String fileName = findAsset(dataFileName, "txt");
		if(fileName == null) {
			fileName = findAsset(dataFileName, "csv");
		}
		return fileName;
	}


	public static String ensureDirectory(String directoryname, DirectoryType destination) {
		String path;
		// HOME and DOCUMENTS both return the files dir itself and ignore directoryname, while the
		// other types append it; e.g. CACHES with "DEncryptFile/x" gives <cache>/DEncryptFile/x.
		switch (destination) {
			case DIRECTORY_TYPE_HOME:
				path = BundleLoader.context.getFilesDir().getPath();
				break;
			case DIRECTORY_TYPE_DOCUMENTS:
				path = BundleLoader.context.getFilesDir().getPath();
				break;
			case DIRECTORY_TYPE_CACHES:
				path =BundleLoader.context.getCacheDir() + "/"+ directoryname;
				break;
			case DIRECTORY_TYPE_TMP:
				path = BundleLoader.context.getFilesDir().getPath()  + "/tmp/" + directoryname;
				break;
			case DIRECTORY_TYPE_SDCARD:

				path =
						Environment.getExternalStorageDirectory().getPath() + "/"
								+ directoryname;
				break;
			default:
				Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Not found Directory\n"));
				return null;
		}

		File dir = new File(path);
		if (!dir.exists()) {
			// mkdir creates only the last level; writeFile later runs mkdirs, so nested names
			// still get all their folders.
			dir.mkdir();
		}
		return path;
	}

	// Searches the first-level asset folders for name.ext and returns its asset path.
	public static String findAsset( String name,  String ext ) {
		String result = null;

		AssetManager assets = BundleLoader.context.getResources().getAssets();

		// A null ext searches for name exactly as given.
		if ( ext != null )
			name += ( '.' + ext );
		try {
			// Only entries one level below the asset root are searched, so files at the root never
			// match, and the first match in listing order wins.
			String[] dir = assets.list( "" );
			for ( int i = 0; i < dir.length; i ++ ) {
				String[] files = assets.list( dir[ i ] );
				for ( int j = 0; j < files.length; j ++ ) {
					if ( name.equals( files[ j ] ) ) {
						return dir[ i ] + '/' + files[ j ];
					}
				}
			}
		}
		catch ( IOException e ) {
			// A listing error is logged and gives null.
			Log.e( new Throwable().getStackTrace()[0].getClassName(), e.getMessage() );
		}

		return result;
	}

	/**
	 * Returns the full path written, or null when the file can't be opened or written.
	 */
	public static String writeFile(byte[] contents, String directoryname, String filename, DirectoryType destination) {

		String fileFullPath = joinPath(ensureDirectory(directoryname, destination), filename);
		String result = null;

		File f = new File(fileFullPath);
		File dir = new File(f.getParent());
		dir.mkdirs();

		try (OutputStream out = new FileOutputStream(f)) {
			out.write(contents, 0, contents.length);
			out.close();
			result = fileFullPath;
		} catch (FileNotFoundException e) {
			Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Write Error File:%s\n", filename));
		} catch (IOException e) {
			Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Write Error File:%s\n", filename));
		}

		return result;
	}

	public static String joinPath(String basePath, String relativePath) {

		// A null relative part yields basePath itself.
		if (relativePath == null) {
			relativePath = "";
		}

		File file = new File(basePath, relativePath);
		return file.getPath();
	}

	/**
	 * Children are deleted before their folder, because File.delete cannot remove a non-empty
	 * directory; a missing path does nothing.
	 */
	public static void deleteRecursively(String targetPath) {

		File dir = new File(targetPath);
		if (dir.exists()) {
			if (dir.isFile()) {
				dir.delete();
			}

			if (dir.isDirectory()) {
				File files[] = dir.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteRecursively(files[i].getAbsolutePath());
				}
				dir.delete();
			}
		}

	}

	/**
	 * An empty pathFile checks pathDir itself, which is how checkData tests a branch folder.
	 */
	public static String findFile(String pathDir, String pathFile) {
		File file = new File(pathDir, pathFile);

		return (file.exists() ?  file.getPath() : null);
	}
}
