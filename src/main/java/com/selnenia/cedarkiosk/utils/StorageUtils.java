package com.selnenia.cedarkiosk.utils;

import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's storages for downloads, with sizes in MB: StorageHandler divides them by 1024 into
 * GB.
 */
public class StorageUtils
{
    public static class StorageInfo
    {
        public final String path;
        public final boolean readonly;
        public final long totalSpace;
        public final long freeSpace;

        public StorageInfo(File dir)
        {
            path = dir.getPath();
            readonly = !dir.canWrite();
            totalSpace = dir.getTotalSpace() / (1024 * 1024);
            freeSpace = dir.getUsableSpace() / (1024 * 1024);
        }
    }

    /**
     * The primary external storage first (the phone storage of StorageHandler, matched by path),
     * then each other volume mounted under the storage directory (/storage), such as an SD card.
     * The emulated and self entries there only mirror the primary one.
     */
    public static List<StorageInfo> getStorageList()
    {
        List<StorageInfo> list = new ArrayList<StorageInfo>();
        File primary = Environment.getExternalStorageDirectory();
        if (primary.isDirectory())
            list.add(new StorageInfo(primary));

        File root = Build.VERSION.SDK_INT >= 30 ? Environment.getStorageDirectory() : new File("/storage");
        File[] volumes = root.listFiles();
        if (volumes != null)
        {
            for (File volume : volumes)
            {
                String name = volume.getName();
                if (volume.isDirectory() && !name.equals("emulated") && !name.equals("self")
                        && !volume.getPath().equals(primary.getPath()))
                    list.add(new StorageInfo(volume));
            }
        }
        return list;
    }

    /**
     * Size in MB of the files under dir, 0 when it does not exist.
     */
    public static float dirSize(File dir)
    {
        return bytes(dir) / (1024f * 1024f);
    }

    private static long bytes(File file)
    {
        File[] children = file.listFiles();
        if (children == null)
            return file.length();
        long size = 0;
        for (File child : children)
            size += bytes(child);
        return size;
    }
}
