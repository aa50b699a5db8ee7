/*
 * Handles broadcasts carrying a DownloadManager download id by matching it to a cached
 * DownloadEntry, updating that entry through DownloadsHandler and re-broadcasting it under
 * DownloadFinishedReceiver.FILTER for in-app listeners. Two further helpers query the
 * DownloadManager service directly: checkDownloadStatus shows a toast naming a download's status,
 * plus the reason for paused or failed ones, and GetFile opens a downloaded file and decodes it as
 * a bitmap. The helpers share no state with onReceive; each fetches the DownloadManager service
 * from the context it is given.
 */
package com.selnenia.cedarkiosk.receivers;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.ParcelFileDescriptor;
import android.widget.Toast;

import com.selnenia.cedarkiosk.data.cache.DownloadCacheProvider;
import com.selnenia.cedarkiosk.data.cache.DownloadEntry;
import com.selnenia.cedarkiosk.data.local.LocalExtra;
import com.selnenia.cedarkiosk.handlers.DownloadsHandler;

import java.io.FileInputStream;
import java.io.IOException;

public class DownloadManagerReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A missing id extra reads as 0; an id with no cached entry ends the call with no update
        // and no broadcast.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
        DownloadEntry downloadEntry = DownloadCacheProvider.selectByDownloadId(context, downloadId);
        if (downloadEntry != null)
        {
            // updateEntry is a plain synchronous call, so it completes before the broadcast below
            // is even queued for DownloadFinishedReceiver subclasses.
            DownloadsHandler.updateEntry(context, downloadEntry);

            Intent intentRes = new Intent(DownloadFinishedReceiver.FILTER);
            // putExtra accepts the entry here only because DownloadEntry is Parcelable or
            // Serializable.
            intentRes.putExtra(LocalExtra.EXTRA_DOWNLOAD_ENTRY, downloadEntry);
            context.sendBroadcast(intentRes);
        }
    }

    public void checkDownloadStatus(Context context)
    {
        DownloadManager mDownloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);

        // The query is restricted to a single id, so the cursor holds at most one row.
        DownloadManager.Query q = new DownloadManager.Query();
        long myDownloadId=0;
        q.setFilterById(myDownloadId);

        Cursor cursor = mDownloadManager.query (q);
        // With no matching row no toast appears, and the cursor is still closed after this block.
        if (cursor.moveToFirst ())
        {
            int status = cursor.getInt (cursor.getColumnIndex (DownloadManager.COLUMN_STATUS));
            // The reason column is read for every status, but only the paused and failed branches
            // use it, mapping it to a name.
            int reason = cursor.getInt (cursor.getColumnIndex (DownloadManager.COLUMN_REASON));

            // Statuses outside these five cases show no toast.
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                    String msg = "";
                    // A pause reason not listed leaves msg empty, so the toast reads just "PAUSED:
                    // ".
                    switch (reason) {
                        case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
                            msg = "PAUSED_QUEUED_FOR_WIFI";
                            break;
                        case DownloadManager.PAUSED_UNKNOWN:
                            msg = "PAUSED_UNKNOWN";
                            break;
                        case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
                            msg = "PAUSED_WAITING_FOR_NETWORK";
                            break;
                        case DownloadManager.PAUSED_WAITING_TO_RETRY:
                            msg = "PAUSED_WAITING_TO_RETRY";
                            break;
                    }
                    Toast.makeText(context, "PAUSED: " + msg, Toast.LENGTH_LONG).show();
                    break;
                case DownloadManager.STATUS_PENDING:
                    Toast.makeText(context, "PENDING", Toast.LENGTH_LONG).show();
                    break;
                case DownloadManager.STATUS_RUNNING:
                    Toast.makeText(context, "RUNNING", Toast.LENGTH_LONG).show();
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    Toast.makeText(context, "SUCCESSFUL", Toast.LENGTH_LONG).show();
                    break;
                case DownloadManager.STATUS_FAILED:
                    // msg is in scope here from the paused case's declaration, but Java treats it
                    // as unassigned when control jumps straight to this case, so it must be set
                    // again before the inner switch.
                    msg = "";
                    switch (reason) {
                        case DownloadManager.ERROR_CANNOT_RESUME:
                            msg = "ERROR_CANNOT_RESUME";
                            break;
                        case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                            msg = "ERROR_DEVICE_NOT_FOUND";
                            break;
                        case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                            msg = "ERROR_FILE_ALREADY_EXISTS";
                            break;
                        case DownloadManager.ERROR_FILE_ERROR:
                            msg = "ERROR_FILE_ERROR";
                            break;
                        case DownloadManager.ERROR_HTTP_DATA_ERROR:
                            msg = "ERROR_HTTP_DATA_ERROR";
                            break;
                        case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                            msg = "ERROR_INSUFFICIENT_SPACE";
                            break;
                        case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                            msg = "ERROR_TOO_MANY_REDIRECTS";
                            break;
                        case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                            msg = "ERROR_UNHANDLED_HTTP_CODE";
                            break;
                        case DownloadManager.ERROR_UNKNOWN:
                            msg = "ERROR_UNKNOWN";
                            break;
                    }
                    Toast.makeText(context, "FAILED: " + msg, Toast.LENGTH_LONG).show();
                    break;
            }
        }
        cursor.close();

    }

    public void GetFile(Context context)
    {
        DownloadManager mDownloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
        long myDownloadId=0;
        try
        {
            ParcelFileDescriptor file = mDownloadManager.openDownloadedFile(myDownloadId);
            // AutoCloseInputStream closes the descriptor together with the stream, so the single
            // close in the finally block releases both.
            FileInputStream fileInputStream = new ParcelFileDescriptor.AutoCloseInputStream(file);
            try
            {
                Bitmap bm = BitmapFactory.decodeStream(fileInputStream);
                // A file that is no image decodes to null; notify needs the bitmap's monitor.
                if (bm != null)
                    synchronized (bm) { bm.notify(); }
            }
            finally
            {
                // Because this runs in finally, the close happens even if decoding throws an
                // unchecked exception.
                fileInputStream.close();
            }
        }
        catch (IOException e)
        {
            // A missing or unreadable file is only logged, and the method returns normally.
            e.printStackTrace();
        }
    }
}
