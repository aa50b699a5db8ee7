package com.selnenia.cedarkiosk.handlers;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.selnenia.cedarkiosk.data.cache.DownloadCacheProvider;
import com.selnenia.cedarkiosk.data.cache.DownloadEntry;
import com.selnenia.cedarkiosk.data.entities.Issue;
import com.selnenia.cedarkiosk.data.entities.Publication;
import com.selnenia.cedarkiosk.utils.StorageUtils;

import java.io.File;

/**
 * this class made to manage (download - delete - cancel) files and data about them
 */
public class DownloadsHandler
{
    /**
     * this method updates the downloads status
     * @param context
     * @param entry
     */
    public static void updateEntry(Context context, DownloadEntry entry)
    {
        DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(entry.getDownloadId()); // Set the filter
        Cursor cursor = downloadManager.query(query);
        // If the download manager no longer knows the id, the cached entry is left as it is.
        if(cursor.moveToFirst())
        {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

            entry.setDownloadStatus(status);
            DownloadCacheProvider.updateByDownloadId(context, entry);
        }

        cursor.close();
    }
    /**
     * this method allow the system to download the selected file, and warns when the storage usage threshold is reached
     * @param context
     * @param publication
     * @param issue
     */
    public static void submitDownload(Context context, Publication publication, Issue issue)
    {
        //Request Download from DownloadManger Service
        DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);

        // The title doubles as the file name, so two downloads with the same publication name and
        // issue number share a destination file.
        String downloadTitle = String.format("%1$s-%2$s.pdf", publication.getName(), issue.getNumber());

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(issue.getLink()));
        request.setTitle(downloadTitle);
        request.setDescription(issue.getDatePublished());
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            request.allowScanningByMediaScanner();

        StorageHandler storageHandler = new StorageHandler(context);
        StorageUtils.StorageInfo storageInfo = storageHandler.getSelectedStorageInfo();
        if(storageInfo == null)
            throw new IllegalStateException("No storage found! (by Alex)");

            // Total space is divided by 1024 to match the unit of getBusySpace, which divides the
            // directory size the same way.
            float totalSpace = storageInfo.totalSpace / 1024f;
            float storageThreshold = storageHandler.getUsageThreshold();
            // A threshold of 0, meaning unset, or one larger than the device is clamped to the
            // total space and then saved.
            if(storageThreshold > totalSpace || storageThreshold == 0)
                storageThreshold = totalSpace;

            storageHandler.setUsageThreshold(storageThreshold);

            // Measured on the storage actually used, which is the phone's when the chosen SD card
            // is missing.
            float usedSpace = storageHandler.getBusySpace(storageInfo == storageHandler.getPhoneStorage()
                    ? StorageHandler.STORAGE_PHONE : StorageHandler.STORAGE_SDCARD);
            // Reaching the threshold only shows a warning; the download is still queued.
            if(usedSpace >= storageThreshold)
            Toast.makeText(context,"Warning, you are out of space!",Toast.LENGTH_LONG).show();

            File myDir = new File(storageInfo.path + File.separator + StorageHandler.DIRECTORY_NAME);
            if(!myDir.exists())
                myDir.mkdir();

                File file = new File(myDir, downloadTitle);
                Uri destinationUri = Uri.fromFile(file);
                request.setDestinationUri(destinationUri);

        String destPath = destinationUri.getPath();

        // Enqueue a new download and save the referenceId
        long downloadId = downloadManager.enqueue(request);


        /* Save reference data */
        DownloadEntry entry = issue.getDownloadEntry();
        // A new issue gets a new cache row; an issue downloaded before keeps its entry but takes
        // the new download id, status and path.
        if(entry == null)
        {
            entry = new DownloadEntry();
            entry.setDownloadId(downloadId);
            entry.setIssueId(issue.getId());
            entry.setDownloadStatus(DownloadManager.STATUS_PENDING);
            entry.setFilePath(destPath);
            issue.setDownloadEntry(entry);
            DownloadCacheProvider.insert(context, issue.getId(), entry);
        }
        else
        {
            entry.setDownloadId(downloadId);
            entry.setDownloadStatus(DownloadManager.STATUS_PENDING);
            entry.setFilePath(destPath);
            issue.setDownloadEntry(entry);
            DownloadCacheProvider.updateByIssueId(context, entry);
        }
    }

    /**
     * this method allow the system to cancel the selected downloaded file
     * @param context
     * @param issue
     */
    public static void cancelDownload(Context context, Issue issue)
    {
        DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
        boolean success;
        DownloadEntry entry = issue.getDownloadEntry();

        // The cache row and the issue's entry are only cleared if the download manager actually
        // removed the download.
        success = downloadManager.remove(entry.getDownloadId()) > 0;

        if(success)
            success = DownloadCacheProvider.delete(context, entry.getDownloadId());

        if(success)
            issue.setDownloadEntry(null);
    }

    /**
     * this method allow system to delete the selected downloaded file
     * @param context
     * @param issue
     * @return
     */
    public static boolean deleteDownload(Context context, Issue issue)
    {
        // The entry must be non-null here. Nothing is cleared unless the file itself was deleted
        // first.
        DownloadEntry entry = issue.getDownloadEntry();

        File file = new File(entry.getFilePath());
        boolean success = file.delete();
        if(success)
            success = DownloadCacheProvider.delete(context, entry.getDownloadId());

        if(success)
            issue.setDownloadEntry(null);

        return success;
    }

    /**
     * this method makes sure to clean the downloaded locations
     * @param context
     * @return
     */
    public static boolean clearDownloads(Context context)
    {
        StorageHandler storageHandler = new StorageHandler(context);
        StorageUtils.StorageInfo storageInfo = storageHandler.getSelectedStorageInfo();
        if(storageInfo == null)
            return false;

        File CedarDirectory = new File(storageInfo.path + File.separator + StorageHandler.DIRECTORY_NAME);
        // Files are deleted one by one because File.delete fails on a directory that is not empty.
        if(CedarDirectory.isDirectory())
        {
            String[] files = CedarDirectory.list();
            for (int i = 0; i<files.length; i++)
            {
                File file = new File(CedarDirectory, files[i]);
                file.delete();
            }
        }

        // The cache is cleaned only when the directory removal succeeds, so a failed delete leaves
        // the records in place.
        boolean success = CedarDirectory.delete();

        if(success)
            success = DownloadCacheProvider.clean(context);

        return success;
    }
}
