/*
 * Reads and writes the flag-waver data under the app's external files directory: a
 * per-wallpaper-type waver.dat holding key=value lines, and a flag_waver.mp4 video. Text is read
 * line by line and joined with "\n", and settings are written by replacing the whole file. The
 * HTML page is read from the app's assets instead.
 */
package app.ads.helper;

import android.content.Context;

import com.pelrolix.iran_free.App;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;

public abstract class WaverFiles {

    private static Context getAppContext() {
        return App.getAppContext();
    }

    public static void deleteWaver(String wallpaperType) {
        // The result of delete is ignored, so a missing file is not an error.
        resolveFile(waverDir(wallpaperType) + "waver" + ".dat").delete();
    }

    public static void copyFlagVideo(OutputStream output) throws IOException {
        // Closes the caller's output stream as well as the input when copying ends.
        File file = resolveFile("flag_waver.mp4");
        // Stops on a read count of 0 or -1; both streams are closed, also when an exception occurs.
        try (output; FileInputStream input = new FileInputStream(file)) {
            byte[] buffer = new byte[1024];
            int count;
            while ((count = input.read(buffer)) > 0) {
                output.write(buffer, 0, count);
            }
        }
    }

    private static File externalDir() {
        return getAppContext().getExternalFilesDir(null);
    }

    private static File resolveFile(String name) {
        return new File(externalDir(), name);
    }

    /**
     * Maps a type to a relative folder; example: "lwp" gives "lwp/", and "x" gives "saved/x/", so
     * its file is saved/x/waver.dat.
     */
    private static String waverDir(String wallpaperType) {
        if ("lwp".equals(wallpaperType)) {
            return "lwp" + "/";
        }
        return "saved/" + wallpaperType + "/";
    }

    public static String readIndexHtml() throws IOException {
        return readAsset("waver/index.html");
    }

    public static Properties loadWaverProperties(String wallpaperType) {
        return parseProperties(waverDir(wallpaperType) + "waver" + ".dat");
    }

    public static void saveWaverProperties(String wallpaperType, Properties properties) throws IOException {
        writeProperties(waverDir(wallpaperType) + "waver" + ".dat", properties);
    }

    /**
     * Returns the video path whether or not the file exists; with delete true the old file is
     * removed first.
     */
    public static File getFlagVideo(boolean delete) {
        File videoFile = resolveFile("flag_waver.mp4");

        if (delete) {
            videoFile.delete();
        }
        return videoFile;
    }

    private static String readAsset(String assetPath) throws IOException {
        try (InputStream is = getAppContext().getAssets().open(assetPath)) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            return readLines(reader);
        }
    }

    /**
     * Joins lines with "\n" and drops the final newline. Because a separator is added only once
     * the builder holds text, leading empty lines vanish; example: "\n\na" reads back as "a". The
     * reader is closed here too.
     */
    private static String readLines(BufferedReader bufferedReader) throws IOException {
        StringBuilder builder = new StringBuilder();
        for (String line; (line = bufferedReader.readLine()) != null; ) {
            if (!builder.toString().isEmpty()) {
                builder.append("\n");
            }
            builder.append(line);
        }
        bufferedReader.close();
        return builder.toString();
    }

    private static String readFileText(String path) throws IOException {
        File file = new File(externalDir(), path);
        try (FileReader reader = new FileReader(file)) {
            BufferedReader bufferedReader = new BufferedReader(reader);
            return readLines(bufferedReader);
        }
    }

    /**
     * Returns null when the file can't be read, for example when it does not exist.
     */
    private static Properties parseProperties(String path) {
        try {
            String[] lines = readFileText(path).split("\n");
            Properties properties = new Properties();
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i];
                // Lines with no "=" or starting with "=" are skipped.
                if (line.indexOf("=") > 0) {
                    // a line like "key=" splits into one part and gets an empty value
                    String[] prop = line.split("=");
                    if (prop.length == 1) {
                        properties.setProperty(prop[0], "");
                    } else if (prop.length == 2) {
                        properties.setProperty(prop[0], prop[1]);
                    }
                }
            }
            return properties;
        } catch (IOException ex) {
            return null;
        }
    }

    /**
     * Creates missing parent folders and removes any old file, so the write starts from an empty
     * file.
     */
    private static void prepareFile(File file) {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        if (file.exists()) {
            file.delete();
        }
    }

    private static void writeText(String path, String data) throws IOException {
        File file = new File(externalDir(), path);
        prepareFile(file);
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(data);
            writer.flush();
        }
    }

    /**
     * Writes one key=value line per property, in whatever order propertyNames returns; values
     * containing "=" won't read back through parseProperties.
     */
    private static void writeProperties(String path, Properties properties) throws IOException {
        StringBuilder output = new StringBuilder();
        for (Enumeration<?> enumeration = properties.propertyNames(); enumeration.hasMoreElements(); ) {
            String propertyName = (String) enumeration.nextElement();
            String propertyValue = properties.getProperty(propertyName);
            output.append(propertyName);
            output.append("=");
            output.append(propertyValue);
            output.append("\n");
        }
        writeText(path, output.toString());
    }
}
