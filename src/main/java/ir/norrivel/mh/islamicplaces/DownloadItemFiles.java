/*
 * Downloads one file for an item into filesDir/Islamic/<ItemID>/ItemFiles/, naming it after the
 * last segment of the URL path. While it runs, a cancelable horizontal ProgressDialog shows 0 to
 * 100 percent. doInBackground returns the URL on success and null on any exception. onPostExecute
 * closes the dialog in both cases and shows the success toast only for a non-null result.
 */
package ir.norrivel.mh.islamicplaces;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

class DownloadItemFiles extends AsyncTask<String, String, String> {
    /**
     * Created in onPreExecute on the UI thread. Both onProgressUpdate and onPostExecute use it, so
     * it must exist before they run.
     */
    private ProgressDialog pDialog;
    /**
     * Picks the item folder, and its ItemFiles subfolder, that receives the file.
     */
    int ItemID;
    Activity activity;

    public DownloadItemFiles(Activity activity, int ItemID) {
        this.activity = activity;
        this.ItemID = ItemID;
    }

    /**
     * Before starting background thread
     * Show Progress Bar Dialog
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pDialog = new ProgressDialog(activity);
        pDialog.setMessage(activity.getString(R.string.wait));
        pDialog.setIndeterminate(false);
        pDialog.setMax(100);
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The user can dismiss the dialog with back.
        pDialog.setCancelable(true);
        pDialog.show();
    }

    /**
     * Downloading file in background thread
     */
    @Override
    protected String doInBackground(String... f_url) {
        int count;
        try {

            // mkdirs creates Islamic/<ItemID>/ItemFiles in one call when any level is missing.
            File file = new File(activity.getFilesDir(), "Islamic" + "/" + String.valueOf(ItemID) + "/" + "ItemFiles");
            if (!file.exists()) {
                file.mkdirs();
            }
            URL url = new URL(f_url[0]);
            String str = url.getPath();
            // A path ending in /docs/a.pdf saves the file as "a.pdf", and an existing file with
            // that name is overwritten.
            String filename = str.substring(str.lastIndexOf('/') + 1);
            // This connection is only used to read the content length. The body is read through
            // url.openStream below, which opens its own connection.
            URLConnection conection = url.openConnection();
            conection.connect();
            // used to show a 0-100% progress bar
            int lenghtOfFile = conection.getContentLength();

            // download the file
            InputStream input = new BufferedInputStream(url.openStream(), 8192);

            // Output stream
            OutputStream output = new FileOutputStream(activity.getFilesDir() + "/Islamic/" + String.valueOf(ItemID) + "/ItemFiles/" + filename);

            // Reads 1 KB at a time from a stream buffered at 8192 bytes.
            byte data[] = new byte[1024];

            long total = 0;

            // Progress travels as a string and is parsed back to an int for the dialog. For
            // example, 512 bytes of 2048 is sent as "25".
            while ((count = input.read(data)) != -1) {
                total += count;
                // publishing the progress....
                // After this onProgressUpdate will be called
                publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                output.write(data, 0, count);
            }

            // flushing output
            output.flush();

            // closing streams
            output.close();
            input.close();
            // Returning the URL marks success for onPostExecute.
            return f_url[0];

        } catch (Exception e) {
            // Every failure, from creating the folder through writing the file, ends here, and the
            // method then returns null.
            Log.e("Error: ", e.getMessage());
        }

        return null;
    }

    /**
     * Updating progress bar
     */
    protected void onProgressUpdate(String... progress) {
        // setting progress percentage
        pDialog.setProgress(Integer.parseInt(progress[0]));
    }

    /**
     * After completing background task
     * Dismiss the progress dialog
     **/
    @Override
    protected void onPostExecute(String file_url) {
        // dismiss the dialog
        pDialog.cancel();
        // The dialog is cancelled whatever the outcome, but the toast appears only when
        // doInBackground returned the URL.
        if (file_url != null)
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.successDownload), Toast.LENGTH_LONG).show();
    }
}
