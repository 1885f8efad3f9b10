/*
 * Persists Serializable objects as Java-serialized files in a cache directory and reads them back.
 * The singleton's constructor calls Engine.initialize, which fills the static DataFolder fields,
 * so getInstance must run before anything reads those fields. save and load build the file name
 * the same way. load returns null when the file is absent, expired or unreadable. Engine uses the
 * external cache when that storage is mounted or not removable, and the internal cache otherwise,
 * and it recreates folders and files on demand.
 */
package galreTix.Main.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import galreTix.Main.App;

public class CachingManager {

    /**
     * Field initializers run before the constructor body, so context is already set when
     * Engine.initialize receives it.
     */
    private Context context = App.getContext() ;

    private CachingManager() {
        Engine.initialize(context);
    }

    /**
     * The holder class is loaded on the first getInstance call, so the instance, together with the
     * folder setup done in its constructor, is created lazily and only once through class
     * initialization.
     */
    static private class SingletonHolder {
        static private CachingManager instance = new CachingManager();
    }

    static public CachingManager getInstance() {
        return SingletonHolder.instance;
    }

    public Serializable getCachedObject(String objName) {
            // NO_EXPIRY skips the age check, so a stored object is returned no matter how old it
            // is.
            return load(objName, DataFolder.APP_DATA, ExpiryInfo.NO_EXPIRY);
    }

    public void setCachedObject(String objName, Serializable obj) {
            save(objName, DataFolder.APP_DATA, obj);
    }

    public static class DataFolder {
        public static File USER_DATA;
        public static File APP_DATA;
    }

    public static class FileName {
        public static final String APP_CONFIGURATION = "app_config.dat";
        public static final String APP_USER = "app_user.dat";
        public static final String FILE_HOME_NEWS = "home_news";
        public static final String FILE_NEW_DETAILS = "news_item_";
        /**
         * This field is not final and is empty, so file names end with the language suffix unless
         * something assigns it a value.
         */
        public static String APP_FILES_EXT = "";
    }

    static public class ExpiryInfo {
        /**
         * in hours
         */
        public static final int EXPIRING_APP = 48;

        /**
         * Zero is a sentinel: load treats it as never expiring, not as a limit of zero hours.
         */
        public static final int NO_EXPIRY = 0;

    }

    private void save(String fileName, File dataFolder,
                      Serializable obj) {
        // For example, 'home_news' becomes 'home_news_AR' followed by APP_FILES_EXT; load builds
        // the same name, so the two must stay in step.
        String fname = fileName ;
            fname += "_" + "ar".toUpperCase();
        fname += FileName.APP_FILES_EXT;

        // getCacheFile recreates a missing folder and creates an empty file before the write.
        File file = Engine.getCacheFile(dataFolder, fname, context) ;

        try {
            saveObject(obj, file);

        } catch (Exception e) {
            // Failures are printed and dropped, so the caller gets no signal that nothing was
            // stored.
            e.printStackTrace();
        }
    }

    private Serializable load(String fileName, File dataFolder,
                              int expiryTime) {

        String filename = fileName ;
            filename += "_" + "ar".toUpperCase();
        filename += FileName.APP_FILES_EXT;

        // This check runs before getCacheFile, which would otherwise create an empty file for a
        // missing name.
        if (!Engine.isExistingFile(dataFolder, filename)) {
            return null;
        }

        File file = null;
        Serializable obj = null;

        file = Engine.getCacheFile(dataFolder, filename, context) ;

        try {
            boolean permission = false;
            if (expiryTime == ExpiryInfo.NO_EXPIRY) {
                permission = true;

            } else {
                // Any other value is an age limit in hours, measured from the file's last
                // modification time.
                permission = isObjectCachedAndNotExpired(expiryTime, file);
            }

            if (permission) {
                obj = loadObject(file);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * The object expires keepingDuration hours after the file's lastModified time. keepingDuration
     * is a long, so the product is computed in long arithmetic; for EXPIRING_APP, 48 * 60 * 60 *
     * 1000 = 172,800,000 ms. A missing file counts as expired.
     */
    private boolean isObjectCachedAndNotExpired(long keepingDuration,
                                                File file) {

        boolean expired = true;
        if (file.exists()) {
            Date expiryDate = new Date(file.lastModified() + keepingDuration
                    * 60 * 60 * 1000);
            Date now = new Date();

            if (now.after(expiryDate)) {
                expired = true;
            } else {
                expired = false;
            }
        }

        return file.exists() && !expired;
    }

    private static void saveObject(Serializable obj, File file)
            throws IOException {

        // FileOutputStream truncates an existing file, so the old content is replaced rather than
        // appended to.
        if (!file.exists()) {
            file.createNewFile();
        }

        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(
                file));
        try {
            out.writeObject(obj);
            // Stamping the time after the write starts the expiry window at the moment of the
            // save.
            file.setLastModified((new Date()).getTime());
        } finally {
            out.close();
        }

        file.setLastModified((new Date()).getTime());
    }

    private static Serializable loadObject(File file) throws Exception {

        Serializable obj = null;
        if (file.exists()) {
            FileInputStream fileIn = new FileInputStream(file);
            try {
                // An empty file already fails in the ObjectInputStream constructor. Read or cast
                // errors propagate to load, which prints them and returns null.
                ObjectInputStream in = new ObjectInputStream(fileIn);
                obj = (Serializable) in.readObject();
            } finally {
                fileIn.close();
            }

            // Reading also refreshes lastModified, so under an expiry limit each successful load
            // pushes the expiry time further out.
            file.setLastModified((new Date()).getTime());
        }

        return obj;
    }

    public static class Engine {

        /**
         * Fills the static folders that save and load receive; until this runs, those folders are
         * null.
         */
        public static void initialize(Context context) {
            DataFolder.APP_DATA = getCacheDir(context, "app_data");
            DataFolder.USER_DATA = getCacheDir(context, "user_data");
        }

        private static File getCacheDir(Context context, String uniqueName) {

            final String cachePath = getDiskCacheDir(context);
            File mediaStorageDir = new File(cachePath + File.separator
                    + uniqueName);
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }
            return mediaStorageDir;
        }

        private static String getDiskCacheDir(Context context) {
            final String cachePath = context.getCacheDir().getPath();

            // The external cache is used when storage is mounted or built in; otherwise the
            // internal cache path is used.
            return (Environment.MEDIA_MOUNTED.equals(Environment
                    .getExternalStorageState()) || !isExternalStorageRemovable()) ? getExternalCacheDir(
                    context).getPath() : cachePath;

        }

        private static File getCacheFile(File cacheFolder, String filename, Context context) {
            if (!cacheFolder.exists()) {
                try {
                    // Recreates a deleted folder by its name under the current disk cache root.
                    getCacheDir(context, cacheFolder.getName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            File f = new File(cacheFolder + File.separator + filename);
            if (!f.exists()) {
                try {
                    f.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return f;
        }

        /**
         * Keeps only the children of parent that are directories; a null parent gives null.
         */
        private static File[] getSubFolders(File parent) {
            if (parent != null) {

                File[] children = parent.listFiles();
                List<File> dirs = new ArrayList<File>(
                        Arrays.asList(children));

                Iterator<File> i = dirs.iterator();

                while (i.hasNext()) {
                    File file = i.next();

                    if (!file.isDirectory()) {

                        i.remove();
                    }
                }

                return dirs.toArray(new File[dirs.size()]);

            } else {
                return null;
            }
        }

        private static boolean isExistingFile(File parent, String filename) {
            return new File(parent + File.separator + filename).exists();
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        private static boolean isExternalStorageRemovable() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                return Environment.isExternalStorageRemovable();
            }
            // Before Gingerbread this API is not available, so storage is assumed to be removable.
            return true;
        }

        @TargetApi(Build.VERSION_CODES.FROYO)
        private static File getExternalCacheDir(Context context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                File f = context.getExternalCacheDir();
                // getExternalCacheDir returns null when external storage is unavailable, and in
                // that case the internal cache is used instead.
                return f == null ? context.getCacheDir() : f;
            }

            final String cacheDir = "/Android/data/" + context.getPackageName()
                    + "/cache/";
            return new File(Environment.getExternalStorageDirectory().getPath()
                    + cacheDir);
        }
    }
}
