package com.meltetra.qmad.adutil;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.codec.binary.Hex;

/*
 * adUtil
 * This class define a lot of little, independent and very very useful (maybe)
 * utils methods
 */

public class adUtil {
	//this define the main banner available for the house ad
	final public static int AD_HOUSE_BANNER = 101;
	//this define the square banner available for the house ad 
	final public static int AD_HOUSE_SQUARE = 100;
	//this define the main banner for the admob ad
	final public static int AD_BANNER = 104;
	//this define the smallest banner for the admob ad
	final public static int AD_BANNER_SMALL = 105;
	//this define the square banner for the admob ad
	final public static int AD_SQUARE = 103;
	//this define the square fullscreen banner for the admob ad
	final public static int AD_INTERSTITIAL = 102;
    /**
     * Accepts "0", "-0", "12", "12.5" and "3E10"; rejects "01", "+1", "1.", ".5" and a lowercase
     * "1e5", since only an uppercase E with an unsigned exponent is allowed.
     */
    static Pattern PATTERN = Pattern.compile("^(-?0|-?[1-9]\\d*)(\\.\\d+)?(E\\d+)?$");

    /*
     * Check and return true if a file exists
    * @PARAM full path to the current file;
    */
	public static boolean auFileExistis(String fileWithPath) {
		File file = new File(fileWithPath);
    	// Also true for directories, which is how the save and copy methods use it to check parent
    	// folders.
    	if(file.exists()) {
    		return true;
    	}
    	return false;
	}
	
    /*
     * Creates the folders for the given full directory path;
     * @PARAM path to the directory that I want to create
    */
	public static boolean auCreateDiretory(String dirWithPath) {
		File file = new File(dirWithPath);
		if(file.mkdirs()) {
			return true;
		}
		return false;
	}
	
    /*
     * Save a local file to write that data;
     * @PARAM path to a file where i want to save the incoming Stream Data;
     * @PARAM the data to be saved in that file;
    */
	public static boolean auSaveFile(String fileWithPath, InputStream data) {
		boolean ret = false;
    	
        String mPath     = auPath(fileWithPath);
        // mkdirs returns false when the folder already exists, so the exists check has to come
        // first or an existing folder would count as a failure.
        if(auFileExistis(mPath) || auCreateDiretory(mPath)) {
        	ret = false;
            // Opening the output truncates any existing file at that path; it is closed on every
            // path.
            try (OutputStream mOutput = new FileOutputStream(fileWithPath)) {
                byte[] mBuffer = new byte[1024];
                int    mLength = 0;
            	
                while ((mLength = data.read(mBuffer))>0) {
                    mOutput.write(mBuffer, 0, mLength);
                }
            	
                mOutput.flush();
                // The caller's stream is closed here only on success; on failure it is left open.
                data.close();
            	
        	    ret = true;
            }
            catch (FileNotFoundException e) { e.printStackTrace(); } 
            catch (IOException e) { e.printStackTrace(); }
            
            if(!ret) Log.d("adUtil", "[adUtil auSaveFile] - can't save data to a file:" + fileWithPath);
        }
        
        return ret;
	}
	
	/*
     * Copy a local file to other file;
     * @PARAM path to a file where i want to save the incoming Stream Data;
     * @PARAM path to a file where i will copy the data for new file;
    */
	public static boolean auCopyToFile(String toFileWithPath, String fromFileWithPath) {
		boolean copied = false;
		if(!auFileExistis(fromFileWithPath)) {
			Log.d("adUtil", "[adUtil auCopyToFile] - from file not existis:" + fromFileWithPath);
			return copied;
		}
		
        String mPath     = auPath(toFileWithPath);
        // Same folder rule as auSaveFile: an existing parent folder or a successful mkdirs is
        // required before copying.
        if(auFileExistis(mPath) || auCreateDiretory(mPath)) {
        	copied = false;
            try {
                InputStream mInput = new FileInputStream(fromFileWithPath);
                OutputStream mOutput = new FileOutputStream(toFileWithPath);
            	
                byte[] mBuffer = new byte[1024];
                int    mLength = 0;
            	
                while ((mLength = mInput.read(mBuffer))>0) {
                    mOutput.write(mBuffer, 0, mLength);
                }
            	
                mOutput.flush();
                mOutput.close();
                mInput.close();
            	
        	    copied = true;
            } catch (IOException e) {
            	e.printStackTrace();
            	Log.d("adUtil", "[adUtil auCopyToFile] - can't copy data from:" + fromFileWithPath + " to:" +toFileWithPath);
            }
        }
        
        return copied;
	}
	
	/*
     * Copy a local asset file to other file;
     * @PARAM path to a file where i want to save the incoming Stream Data;
     * @PARAM path to a file (inside assets folder) where i will copy the data for new file;
    */
	public static boolean auCopyToFile(String toFileWithPath, String fromFileWithPath, Context ctx) {
		boolean copied = false;
		
        String mPath     = auPath(toFileWithPath);
        if(auFileExistis(mPath) || auCreateDiretory(mPath)) {
        	copied = false;
            try {
            	// A missing asset makes open throw, which is caught below, so the method returns
            	// false.
            	InputStream mInput = ctx.getAssets().open(fromFileWithPath);
            	if(mInput != null) {
            		OutputStream mOutput = new FileOutputStream(toFileWithPath);
                	
                    byte[] mBuffer = new byte[1024];
                    int    mLength = 0;
                	
                    while ((mLength = mInput.read(mBuffer))>0) {
                        mOutput.write(mBuffer, 0, mLength);
                    }
                	
                    mOutput.flush();
                    mOutput.close();
                    mInput.close();
            	
            	    copied = true;
            	}
            	else {
            		copied = auCopyToFile(toFileWithPath, fromFileWithPath);
            	}
            	
            } catch (IOException e) {
            	e.printStackTrace();
            	Log.d("adUtil", "[adUtil auCopyToFile] - can't copy data from:" + fromFileWithPath + " to:" +toFileWithPath);
            }
        }
        
        return copied;
	}
	
	/*
	 * Deletes a file if it exists;
	 * @PARAM full acess path to the file (path + filename);
	*/
	public static void auDeleteFile(String fileWithPath) {
		if(!auFileExistis(fileWithPath)) {
			Log.d("adUtil", "[adUtil auDeleteFile] - file not existis:" + fileWithPath);
			return;
		}
		
		File file = new File(fileWithPath);
		// The result of delete is ignored, so callers get no sign of failure.
		file.delete();
	}
	
	public static void auDeleteAllFileWithPath(String path) {
	    File f = new File(path);
	    if (f != null) {
	    	if (f.isDirectory()) {
		    	String[] children = f.list();
		    	// Deletes only the direct children; a non-empty subfolder stays because
		    	// File.delete does not remove a folder with content.
		    	for (int i = 0; i < children.length; i++) {
		    		new File(f, children[i]).delete();
		    	}
	    	}
	    }
	}
	
    /*
     * Extracts a zip file into the given directory;
     * @PARAM path to the directory where the zip content will be extracted;
     * @PARAM path to the zip file;
    */
	public static boolean auDiscompatZipFileToDir(String dirWithPath, String fromZipFileWithPath) {
		boolean unzipped = false;
		if(!auFileExistis(fromZipFileWithPath)) {
			Log.d("adUtil", "[adUtil auDiscompatZipFileToDir] - file not existis:" + fromZipFileWithPath);
			return unzipped;
		}
		
		if(auFileExistis(dirWithPath)|| auCreateDiretory(dirWithPath)) {
			File fldr = new File(dirWithPath);
			unzipped = false;
			try (ZipInputStream zin = new ZipInputStream(new FileInputStream(fromZipFileWithPath))) {
		    String path = fldr.getAbsolutePath()+"/";
	        ZipEntry zipEntry = null;
	        byte[] buffer = new byte[4096];
			while((zipEntry = zin.getNextEntry()) != null) {
				// Every entry goes through auZipEntryFile, so nothing is written outside
				// dirWithPath.
				File fileOrDirectory = auZipEntryFile(fldr, zipEntry.getName());
				if(zipEntry.isDirectory()) {
					if(!fileOrDirectory.exists()) {
						// mkdirs also creates parent folders that have no entry of their own.
						fileOrDirectory.mkdirs();
			        }
				}
				else {
					// A zip need not hold an entry for each folder, so the file's folder is made here.
					fileOrDirectory.getParentFile().mkdirs();
					try (FileOutputStream fout = new FileOutputStream(fileOrDirectory)) {
		            int read = 0;
		            while ((read=zin.read(buffer))!=-1) {
		                fout.write(buffer, 0, read);
		            }
					}
				}
			}
			
			// Set only after every entry was read without an exception; any failing entry leaves
			// the result false, though files extracted before it stay on disk.
			unzipped = true;
			
			}
			catch(Exception e) {
				Log.d("adUtil", "[adUtil auDiscompatZipFileToDir] - can't unzip file:" + fromZipFileWithPath);
			}
		}
		
		return unzipped;
	}
	
	/*
	 * Resolves a zip entry name inside the given directory;
	 * @PARAM directory where the zip content is extracted;
	 * @PARAM name of the zip entry;
	*/
	private static File auZipEntryFile(File dir, String entryName) throws IOException {
		// A name that resolves to dir itself is accepted, so an entry that is only "./" maps to
		// the extraction folder.
		File target = new File(dir, entryName);
		String dirPath = dir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		// Canonical paths resolve "..", so an entry such as "../x" lands outside dir and is
		// refused here; the thrown IOException ends the whole extraction in the caller's catch,
		// which then returns false.
		if(!targetPath.equals(dirPath) && !targetPath.startsWith(dirPath + File.separator)) {
			throw new IOException("Zip entry outside of target directory: " + entryName);
		}
		return target;
	}
    
    /*
     * return the path to the Document Folder;
    */
	public static String auGetPathToDocumentsFolder(Context ctx) {
		String path = "";
		if(auExternalMemoryAvailable()) {
			// Both paths end with "/" so a file name can be appended directly.
			path = Environment.getExternalStorageDirectory() + "/Android/data/" + ctx.getPackageName() + "/databases/";
		}
		else {
    	    path = Environment.getDataDirectory() + "/data/" + ctx.getPackageName() + "/databases/";
		}
		
		return path;
	}
	
	/*
     * return the value of the qmAdAppName string, or null if it doesn't exist;
    */
	public static String auGetQmAdAppName(Context ctx) {
		String tmp = null;
		try {
			// Null when the string resource is not defined in the app.
			tmp = ctx.getString(ctx.getResources().getIdentifier("qmAdAppName", "string", ctx.getPackageName()));
		}
		catch (Exception e) {
		}
		
		return tmp;
	}
	
	/*
     * return the zip name of the ad default for this device
     * check if is a tablet and if the zip for the tablet exist;
    */
	public static String auGetQmAdDefaultZipName(Context ctx) {
		String tmp = "";
		
		if(auIsTablet(ctx)) {
			try {
				// On tablets the HD zip name wins when the string exists; otherwise the regular
				// name is tried.
				return ctx.getString(ctx.getResources().getIdentifier("qmAdDefaultHdZipName", "string", ctx.getPackageName()));
			}
			catch (Exception e) {
				Log.i("qmAdLib", "Caso queira colocar um ad default para tablet insira o nome do .zip na string qmAdDefaultHdZipName.");
			}
		}
		
		try {
			// getIdentifier returns 0 for a missing string and getString(0) throws, so a missing
			// resource falls back to "banner.zip".
			tmp = ctx.getString(ctx.getResources().getIdentifier("qmAdDefaultZipName", "string", ctx.getPackageName()));
		}
		catch (Exception e) {
			Log.i("qmAdLib", "Caso queira colocar um ad default insira o nome do .zip na string qmAdDefaultZipName.");
			tmp = "banner.zip";
		}
		
		return tmp;
	}
	
	/*
     * return the initial house ad version, or -1 if it isn't defined;
    */
	public static float auGetQmAdDefaultHouseAdVersion(Context ctx) {
		float tmp = -1f;
		try {
			String tmpHouseAdVersion = ctx.getString(ctx.getResources().getIdentifier("qmAdDefaultHouseAdVersion", "string", ctx.getPackageName()));
			// A value that is not a valid float throws, is caught, and leaves the result at -1.
			tmp = Float.valueOf(tmpHouseAdVersion);
		}
		catch (Exception e) {
			Log.i("qmAdLib", "Caso queira colocar uma versao inicial do ad house insira o valor na string qmAdDefaultHouseAdVersion(float).");
		}
		
		return tmp;
	}
	
	/*
     * check if a string exist;
    */
	public static boolean auHasString(String name, Context ctx) {
		boolean tmp = false;
		try {
			// 0 is the identifier returned for a name that does not exist.
			if(ctx.getResources().getIdentifier(name, "string", ctx.getPackageName()) != 0) {
				tmp = true;
			}
		}
		catch (Exception e) {
			
		}
		
		return tmp;
	}
	
	/*
     * return the packageName;
    */
	public static String auGetBundleAppName(Context ctx) {
		PackageManager pm = ctx.getPackageManager();  
		PackageInfo packageInfo;
		String packName = "com.sem_nome";
		try {
			packageInfo = pm.getPackageInfo(ctx.getPackageName(),0);
		    packName = packageInfo.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Keeps only the text after the last dot, so "com.example.game" gives "game", and the
		// fallback gives "sem_nome".
		String[] packData = packName.split("[.]");
		return packData[packData.length - 1];
	}
	
	/*
     * return the packageVersion;
    */
	public static String auGetBundleAppVersion(Context ctx) {
		PackageManager pm = ctx.getPackageManager();  
		PackageInfo packageInfo;
		int packVersion = -1;
		try {
			packageInfo = pm.getPackageInfo(ctx.getPackageName(),0);
		    packVersion = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Returns "-1" when the package info could not be read.
		return ""+packVersion;
	}
	
	/*
	 * Get the MD5 verification code from a data;
	 * @PARAM bytes from data
	 * @PARAM numByts from the buffer object
	*/
    private static String auMd5FromData(byte[] bytes, int numBytes) {
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        md5.reset();
        md5.update(bytes, 0, numBytes);
        byte[] digest = md5.digest();
        String result = new String(Hex.encodeHex(digest));
        // 16 digest bytes become 32 uppercase hex characters.
        return result.toUpperCase();
    }
    
	/*
	 * Get the MD5 verification code from a data;
	 * @PARAM full acess path to the file (path + filename);
	*/
    public static String auMd5FromFile(String fileWithPath) {
        String md5;
        if(!auFileExistis(fileWithPath)) {
			Log.d("adUtil", "[adUtil auMd5FromFile] - file not existis:" + fileWithPath);
			return md5 = null;
		}
		
        try {
            RandomAccessFile file = new RandomAccessFile(fileWithPath, "r");
            // Get and check length
            long longlength = file.length();
            // The cast keeps only the low 32 bits, so a differing value means the file is 2 GB or
            // larger; such files return null instead of being hashed.
            int length = (int) longlength;
            if (length != longlength)
                throw new IOException("File size >= 2 GB");
            // Read file and return data
            byte[] data = new byte[length];
            // The whole file is held in memory while hashing.
            file.readFully(data);
            file.close();
            
            md5 = auMd5FromData(data, length);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch(IOException e) {
            e.printStackTrace();
            return null;
        }
        
        return md5;
    }
	
	/*
	 * Faz o parsing do nome do arquivo a partir de um absolute path;
	 * @PARAM full acess path to the file (path + filename);
	*/
	private static String auFilename(String fullPath) {
        // Splits on the last "/": "/a/b/c.zip" gives "c.zip" here and "/a/b" in auPath.
        int sep = fullPath.lastIndexOf("/");
        return fullPath.substring(sep + 1);
    }
	
    /*
     * Faz o parsing do path do arquivo a partir de um absolute path;
     * @PARAM full acess path to the file (path + filename);
    */
    private static String auPath(String fullPath) {
        // The returned folder has no trailing slash.
        int sep = fullPath.lastIndexOf("/");
        return fullPath.substring(0, sep);
    }

    /*
     * Get the file size with full path;
     * @PARAM full acess path to the file (path + filename);
    */
	public static long auGetFileSize(String fileWithPath) {
        File file = new File(fileWithPath);
        return file.length();
    }
	
	/**
	* Verifica se o external Memory está disponivel;
	* returns: true se disponivel e false caso contrario;
	* It's better to always check if external storage is available before writing to it.
	*/
	public static boolean auExternalMemoryAvailable() {
		return(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED));
	}
		
	public static long auGetAvailableInternalMemorySize() {
	    File path = Environment.getDataDirectory();
	    StatFs stat = new StatFs(path.getPath());
	    long blockSize = stat.getBlockSize();
	    long availableBlocks = stat.getAvailableBlocks();
	    // The product of block count and block size is a byte count in a long.
	    return availableBlocks * blockSize;
	}
	
	public static long auGetTotalInternalMemorySize() {
	    File path = Environment.getDataDirectory();
	    StatFs stat = new StatFs(path.getPath());
	    long blockSize = stat.getBlockSize();
	    long totalBlocks = stat.getBlockCount();
	    return totalBlocks * blockSize;
	}
	
	public static long auGetAvailableExternalMemorySize() {
	    if(auExternalMemoryAvailable()) {
	        File path = Environment.getExternalStorageDirectory();
	        StatFs stat = new StatFs(path.getPath());
	        long blockSize = stat.getBlockSize();
	        long availableBlocks = stat.getAvailableBlocks();
	        return availableBlocks * blockSize;
		} else {
			// -1 signals that external storage is not mounted, not an empty volume.
			return -1;
		}
	}
	
	public static long auGetTotalExternalMemorySize() {
	    if(auExternalMemoryAvailable()){
	        File path = Environment.getExternalStorageDirectory();
	        StatFs stat = new StatFs(path.getPath());
	        long blockSize = stat.getBlockSize();
	        long totalBlocks = stat.getBlockCount();
	        return totalBlocks * blockSize;
		}else{
			// -1 means external storage is not mounted.
			return -1;
		}
	}
	
	public static String auFormatSize(long size) {
	    String suffix = null;

	    // Integer division truncates: 1500 bytes gives "1KiB", and anything below 1024 keeps no
	    // suffix.
	    if (size >= 1024) {
	        suffix = "KiB";
	        size /= 1024;
	        if (size >= 1024) {
	            suffix = "MiB";
	            size /= 1024;
	        }
	    }

	    StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

	    // Groups digits in threes from the right, so 2147483648 bytes becomes 2048 MiB and prints
	    // "2,048MiB".
	    int commaOffset = resultBuffer.length() - 3;
	    while (commaOffset > 0) {
	        resultBuffer.insert(commaOffset, ',');
	        commaOffset -= 3;
	    }

	    if (suffix != null) resultBuffer.append(suffix);
	    return resultBuffer.toString();
	}
    
	/*
		Verifica a disponibilidade de rede
	*/
	public static boolean auIsNetworkAvailable(Context ctx) {
		ConnectivityManager connectivity = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
	        Log.d("tag", "Connectivity Manager failed to retrieve.");
	    }
	    else {
	        NetworkInfo[] info = connectivity.getAllNetworkInfo();
	        int i;
	        if (info != null) {
	            for (i = 0; i < info.length; i++) {
	                // True as soon as any network reports CONNECTED, whatever its type.
	                if (info[i].getState() == NetworkInfo.State.CONNECTED) {
	                    return true;
	                }
	            }
	        }
	    }
		
		return false;
	}
	
	/*
	 * Transform some dpi value to pixels;
	*/
	public static float auDpiToPx(float dpi, Context ctx) {
		// Converts density-independent pixels using the current display density.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpi, ctx.getResources().getDisplayMetrics());
	}
	
	/*
	 * Verifica se o ouvinte de debug esta ligado;
	*/
	public static boolean DEBUG(Context ctx) {
		return Debug.isDebuggerConnected();
	}
	
	/**
     * Get the Display Metrics for the current window.
     * <p/>
     * @param context the application context
     */
     public static DisplayMetrics auDisplayMetrics(Context context) {
           DisplayMetrics displayMetrics = new DisplayMetrics();
           WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
           wm.getDefaultDisplay().getMetrics(displayMetrics);
           return displayMetrics;
     }
	
	/**
     * A device is a tablet when its screen is at least large and it has no phone radio.
     */
    public static boolean auIsTablet(Context context) {
	    TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Both conditions are required: a large or xlarge screen layout and no phone radio, so a
		// large device with telephony counts as a phone.
		return ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) && 
		manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE;
    }
    
    /*
     * Check if a string is a number;
    */
    public static boolean auIsNumeric(String value) {
    	return value != null && PATTERN.matcher(value).matches();
    }
    
    public static String auSystemLangage() {
    	return Locale.getDefault().getLanguage();
    }
    
	/*
     * check if a asset exist;
    */
	public static boolean auAssetExistis(Context ctx, String fileWithPath) {
		Resources resources = ctx.getResources();
		AssetManager assetManager = resources.getAssets();		
		InputStream is = null;
		boolean exists = true;
		
		// The stream is opened only to test that the asset exists and is closed right away.
		try {
			is = assetManager.open(fileWithPath);
		} catch (IOException e) {
			exists = false;
		}
		finally {
			if (is != null) {
				try{
					is.close();
				} catch (IOException e) {e.printStackTrace();}
			}
		}
		
		return exists;
	}
	
	/*
	 *  code to test pre-conditions:
    */
	public static void auAssert(boolean comp, String str) {
		if(!comp) {
			System.err.println(str);
			
			try {
				// The pause lets the message reach stderr before the process ends.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			// Ends the whole process, not just the calling thread.
			System.exit(1);
		}
	}
	
	/*
	 *  Logs only when a debugger is connected;
    */
	public static void auLog(Context ctx, String tag, String log) {
		// Messages are dropped unless a debugger is attached.
		if(DEBUG(ctx)) {
			Log.d(tag, log);
		}
	}
	
	
	public static String auDeviceUniqueIdentifier(Context ctx){
	    String android_id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
	    byte[] android_id_bty = android_id.getBytes();
	    // The MD5 of ANDROID_ID, which stays the same for this device and app signing key until a
	    // factory reset.
	    return auMd5FromData(android_id_bty, android_id_bty.length);
	}	
	
	
}
