package com.dalsaria.ad.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Device details sent with the device info post. cacheStaticInfo reads the total memory into
 * memory (text such as "2048000 kB", or null when /proc/meminfo can't be read).
 */
public final class SystemUtils {

    public static String memory;// 内存

    public static void cacheStaticInfo() {
        String total = readProcValue("/proc/meminfo", "MemTotal");
        if (total != null) {
            memory = total;
        }
    }

    /**
     * CPU name from /proc/cpuinfo (Hardware, model name or Processor line), else Build.HARDWARE.
     */
    public static String getCpu() {
        String cpu = readProcValue("/proc/cpuinfo", "Hardware");
        if (cpu == null) {
            cpu = readProcValue("/proc/cpuinfo", "model name");
        }
        if (cpu == null) {
            cpu = readProcValue("/proc/cpuinfo", "Processor");
        }
        return cpu != null ? cpu : Build.HARDWARE;
    }

    /**
     * Total bytes of the data partition, as decimal text.
     */
    public static String getStorage(Context context) {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return String.valueOf(stat.getBlockCountLong() * stat.getBlockSizeLong());
    }

    private static String readProcValue(String file, String name) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equals(name)) {
                    return line.substring(colon + 1).trim();
                }
            }
        } catch (IOException e) {
            AdLogger.log("read " + file + " failed:" + e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }
}
