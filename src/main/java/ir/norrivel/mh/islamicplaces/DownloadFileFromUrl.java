/*
 * Downloads an Item's archive into filesDir/Islamic/<ItemID>/ as an AsyncTask. It shows progress
 * both in notification 0 and in the list cell's ProgressBar. When the download succeeds, it unzips
 * the archive on a separate thread and marks the cell's icon as done. onPreExecute takes a partial
 * wake lock and builds the notification. doInBackground streams the body in 1 KB chunks and
 * publishes percentages, and onProgressUpdate limits how often the views are refreshed.
 * onPostExecute releases the wake lock in both outcomes. The failed flag is the only thing that
 * tells onPostExecute whether the background work succeeded.
 */
package ir.norrivel.mh.islamicplaces;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

public class DownloadFileFromUrl extends AsyncTask<String, Integer, Void> {

    /**
     * Acquired in onPreExecute and released on both paths of onPostExecute. It keeps the CPU
     * running while the download is in progress.
     */
    private PowerManager.WakeLock mWakeLock;
    NotificationManager mNotifyManager;
    NotificationCompat.Builder mBuilder;


    /**
     * startTime and elapsedTime limit progress refreshes to roughly one every 500 ms.
     */
    long startTime;
    long elapsedTime = 0;

    Context context;
    ProgressBar progressBar;
    ImageView download;

    Models.Item item;
    /**
     * Set only in doInBackground's catch blocks. It is false by default, so a run with no
     * exception counts as a success.
     */
    boolean failed;

    public DownloadFileFromUrl(Context context, Models.Item item, ProgressBar progressBar, ImageView download) {
        this.context = context;
        this.item = item;
        this.progressBar = progressBar;
        this.download = download;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        mWakeLock.acquire();

        mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // This builder is reused for the final notification, and id 0 is used everywhere, so every
        // update replaces the same notification.
        mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setContentTitle(item.getTitle())
                .setContentText(context.getString(R.string.isLoading))
                .setSmallIcon(R.drawable.ic_menu_camera);

        Toast.makeText(context, context.getString(R.string.startDownload), Toast.LENGTH_LONG).show();
        // The maximum of 100 matches the percentages computed in doInBackground.
        progressBar.setMax(100);
    }

    @Override
    protected Void doInBackground(String... Urls) {
        try {
            // Only the first URL passed to execute is used.
            URL url = new URL(Urls[0]);
            try {
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                InputStream inputStream = urlConnection.getInputStream();

                String path = url.getPath();
                // For a path ending in /Files/x.zip, the saved name is "x.zip". onPostExecute
                // later rebuilds the archive path from item.getFile(), so both names must be the
                // same.
                String filename = path.substring(path.lastIndexOf('/') + 1);

                // mkdirs creates both the Islamic folder and the item's folder when they are
                // missing.
                File file = new File(context.getFilesDir(), "Islamic" + "/" + String.valueOf(item.getItemID()));
                if (!file.exists()) {
                    file.mkdirs();
                }
                String PATH = context.getFilesDir() + "/Islamic" + "/" + String.valueOf(item.getItemID()) + "/" + filename;


                FileOutputStream fileOutputStream = new FileOutputStream(PATH);
                int totalSize = urlConnection.getContentLength();
                byte[] buffer = new byte[1024];
                long total = 0;
                int Readed = 0;
                while ((Readed = inputStream.read(buffer)) != -1) {
                    total += Readed;
                    // total is a long, so total*100 cannot overflow an int before the division.
                    // For example, 256000 bytes read out of 1024000 gives 25.
                    int progress = (int) (total * 100 / totalSize);
                    publishProgress(progress);
                    fileOutputStream.write(buffer, 0, Readed);
                }

                inputStream.close();
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (Exception e) {
                failed = true;
                e.printStackTrace();
            }
        } catch (MalformedURLException e) {
            failed = true;
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(final Integer... progress) {
        super.onProgressUpdate(progress);
        // The first update finds elapsedTime at 0 and only computes the time since startTime,
        // which is still 0, giving a large value. The next update therefore refreshes the views
        // and resets the timer. After that, updates refresh the views only once more than 500 ms
        // have passed.
        if (elapsedTime > 500) {
            // onProgressUpdate already runs on the main thread, so posting here only moves the
            // refresh to a later turn of the main loop.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mBuilder.setProgress(100, progress[0], false);
                    mNotifyManager.notify(0, mBuilder.build());
                    startTime = System.currentTimeMillis();
                    elapsedTime = 0;

                    // The cell's bar moves only when the notification does, so both show the same
                    // percentage.
                    progressBar.setProgress(progress[0]);
                }
            });
        } else {
            elapsedTime = new Date().getTime() - startTime;
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // On failure the notification is removed, the wake lock is released and the bar is hidden.
        // The icon is left as it was and nothing is unzipped.
        if (failed) {
            mNotifyManager.cancel(0);
            mWakeLock.release();
            progressBar.setVisibility(View.GONE);
            return;
        }
        mBuilder.setContentText(context.getString(R.string.doneDownload));
        // A maximum of 0 with indeterminate false removes the progress bar from the notification
        // and leaves the done text.
        mBuilder.setProgress(0, 0, false);
        mNotifyManager.notify(0, mBuilder.build());
        mWakeLock.release();


        // The unzip runs on a plain thread. The done icon is set below straight away, without
        // waiting for the unzip to finish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Extracts <filesDir>/Islamic/<ItemID>/<File> into that same item folder, which is
                // where List_Last_Adapter looks for Index.html.
                UnZipFile.unZipIt(context.getFilesDir() + "/Islamic/" + String.valueOf(item.getItemID()) + "/" + item.getFile(), context.getFilesDir() + "/Islamic/" + String.valueOf(item.getItemID()) + "/");
                File myDir = new File(context.getFilesDir() + "/Islamic", String.valueOf(item.getItemID()) + "/" + item.getFile());
                // The archive is deleted after extraction, so only the unpacked files stay in the
                // folder.
                if (myDir.exists()) {
                    myDir.delete();
                }
            }
        }).start();


        progressBar.setVisibility(View.GONE);
        download.setImageResource(R.drawable.done);
        download.setColorFilter(ContextCompat.getColor(context, R.color.b1), PorterDuff.Mode.SRC_IN);
    }
}
