/*
 * Tells phone storage apart from SD card storage among the volumes reported by StorageUtils. It
 * also keeps the chosen storage and a usage threshold in default SharedPreferences. A volume
 * counts as the phone if its path equals the external storage directory, and as the SD card if its
 * path differs. Read-only volumes are skipped in both cases. The volume list is read once, in the
 * constructor.
 */
package com.selnenia.cedarkiosk.handlers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.selnenia.cedarkiosk.utils.StorageUtils;

import java.io.File;
import java.util.List;

public class StorageHandler
{
    public static final int STORAGE_NONE   = 0;
    public static final int STORAGE_PHONE  = 1;
    public static final int STORAGE_SDCARD = 2;

    public static final String DIRECTORY_NAME = "CedarKiosk";
    public static final String DIRECTORY_TEMP_NAME = "tmp";

    private Context mContext;
    private List<StorageUtils.StorageInfo> mStorages;
    protected File mStorageFile;
    protected final String mExternalStorageDirectory;

    public StorageHandler(Context context)
    {
        mContext = context;
        mStorages = StorageUtils.getStorageList();
        mExternalStorageDirectory = Environment.getExternalStorageDirectory().getPath();
    }

    public int getSelectedStorage()
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // When nothing has been saved yet, phone storage is the default choice.
        return preferences.getInt("pref_storage_place", STORAGE_PHONE);
    }

    public void setSelectedStorage(int value)
    {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        editor.putInt("pref_storage_place", value).commit();
    }

    public float getUsageThreshold()
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Defaults to 0 when unset. DownloadsHandler treats 0 as unset and replaces it with the
        // total space of the storage.
        return preferences.getFloat("pref_storage_threshold", 0f);
    }

    public void setUsageThreshold(float value)
    {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        editor.putFloat("pref_storage_threshold", value).commit();
    }

    public StorageUtils.StorageInfo getStorageInfo(int storage)
    {
        return storage == STORAGE_PHONE ? getPhoneStorage() : getSDCardStorage();
    }

    public StorageUtils.StorageInfo getSelectedStorageInfo()
    {
        int selected = getSelectedStorage();

        StorageUtils.StorageInfo phone = getPhoneStorage();
        StorageUtils.StorageInfo sdcard = getSDCardStorage();

        // The phone choice returns the phone volume even when it is null. Any other choice prefers
        // the SD card and falls back to the phone when no writable SD volume exists.
        return selected == STORAGE_PHONE ? phone : sdcard != null ? sdcard : phone;
    }

    public boolean isPhoneStorageAvailable()
    {
        for (StorageUtils.StorageInfo storage : mStorages)
        {
            if (storage.path.equals(mExternalStorageDirectory))
            {
                if(storage.readonly)
                    continue;

                return true;
            }
        }

        return false;
    }

    public StorageUtils.StorageInfo getPhoneStorage()
    {
        for (StorageUtils.StorageInfo storage : mStorages)
        {
            if (storage.path.equals(mExternalStorageDirectory))
            {
                if(storage.readonly)
                    continue;

                return storage;
            }
        }

        return null;
    }

    public boolean isSDCardStorageAvailable()
    {
        for (StorageUtils.StorageInfo storage : mStorages)
        {
            if (!storage.path.equals(mExternalStorageDirectory))
            {
                if(storage.readonly)
                    continue;

                return true;
            }
        }

        return false;
    }

    /**
     * Returns the first writable volume whose path is not the external storage directory. When
     * several such volumes exist, the order of the list decides which one is used.
     */
    public StorageUtils.StorageInfo getSDCardStorage()
    {
        for (StorageUtils.StorageInfo storage : mStorages)
        {
            if (!storage.path.equals(mExternalStorageDirectory))
            {
                if(storage.readonly)
                    continue;

                return storage;
            }
        }

        return null;
    }

    public int getStoragesCount()
    {
        return mStorages.size();
    }

    public boolean bothAvailable()
    {
        return isPhoneStorageAvailable() && isSDCardStorageAvailable();
    }

    public float getBusySpace(int storage)
    {
        StorageUtils.StorageInfo storageInfo = storage == STORAGE_PHONE
                ? getPhoneStorage()
                : getSDCardStorage();

        File targetDirectory = new File(storageInfo.path + File.separator + DIRECTORY_NAME);

        // Measures only the app's own directory on that volume, not the whole volume, and divides
        // the dirSize result by 1024.
        return StorageUtils.dirSize(targetDirectory) / 1024f;
    }
}
