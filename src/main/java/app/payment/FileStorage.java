/*
 * Saves and loads string content as files in a subfolder named by the caller inside the
 * application's internal files directory. Content passes through FileCodec on write and read.
 * BasePaymentManager uses the app id as the folder and "orders" or "purchases" as the file name.
 */
package app.payment;

import android.text.TextUtils;

import app.device.FileCodec;
import app.sdk.SdkInitializer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FileStorage {

    /**
     * Creates the folder on first use, so callers never need to prepare it.
     */
    private static File getFile(String dirType, String fileName) {
        File dir = new File(SdkInitializer.getApplication().getFilesDir(), dirType);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return new File(dir, fileName);
    }

    /**
     * Null or empty content deletes the file instead of writing it, which is how an empty
     * collection is cleared. Write errors are printed and dropped.
     */
    public static void writeFile(String dirType, String fileName, String content) {
        File file = getFile(dirType, fileName);
        if (TextUtils.isEmpty(content)) {
            if (file.exists()) {
                file.delete();
            }

        } else {
            try {
                content = FileCodec.encode(content);
                BufferedWriter writer = new BufferedWriter(new FileWriter(file));
                writer.write(content, 0, content.length());
                writer.flush();
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Returns null when the file is missing or reading fails. Lines are joined without line breaks
     * before FileCodec.decode runs.
     */
    public static String readFile(String dirType, String fileName) {
        File file = getFile(dirType, fileName);
        if (file.exists() && file.isFile()) {
            try {
                StringBuilder builder = new StringBuilder();
                BufferedReader reader = new BufferedReader(new FileReader(file));

                while(true) {
                    String line = reader.readLine();
                    if (line == null) {
                        reader.close();
                        return FileCodec.decode(builder.toString());
                    }

                    builder.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }
}
