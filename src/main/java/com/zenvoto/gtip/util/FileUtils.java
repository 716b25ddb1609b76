/*
 * Writes several objects to a file in one Java serialization stream, and reads back the one at a
 * given 1-based position by deserializing and discarding every object before it.
 */
package com.zenvoto.gtip.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileUtils {
    /**
     * 从file中通过java序列化读取对象,如果待读的对象非序列化，那么会出错
     *
     * @param sourceFile
     * @param index 第index个对象(从1开始)
     */
    @SuppressWarnings("unchecked")
    public static <T>T getObject(File sourceFile, int index) throws Exception {
        if (index < 1) {
            throw new IOException("the object index must be more than 0!");
        }
        ObjectInputStream ois = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(sourceFile);
            ois = new ObjectInputStream(fis);
            // Example: index 3 reads and discards two objects, then returns the third. If the file
            // holds fewer objects, readObject reaches the end of the stream and throws
            // EOFException instead of returning null.
            for (int i = 0; i < index; i++) {
                if (i + 1 == index) {
                    return (T)ois.readObject();
                } else {
                    ois.readObject();
                }
            }
            return null;
        } finally {
            // Closing the ObjectInputStream also closes the file stream it wraps, so the file
            // stream is closed directly only when the object stream was never created.
            if (ois != null) {
                ois.close();
            } else if (fis != null) {
                fis.close();
            }
        }
    }

    /**
     * 通过java序列化objs到file中 若要读取,请用{@link #getObject(java.io.File, int)}
     *
     * @param targetFile
     * @param objs
     * @throws IOException
     */
    public static void writeObject(File targetFile, Object... objs)
            throws IOException {
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(new FileOutputStream(targetFile));

            for (Object obj : objs) {
                oos.writeObject(obj);
            }
        } finally {
            if (oos != null) {
                oos.close();
            }
        }
    }
}
