/*
 * Downloads one audio file off the main thread, from the URL held in a DownloadFileDTO to the
 * local path the DTO names. An optional blocking progress dialog is shown before the work and
 * dismissed afterwards. The outcome is written into the same DTO as a result code, and that code
 * picks the callback's onSuccess or onFailure on the main thread.
 */
package com.elbetra.android.btkmsongs.asyncTasks;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.Window;

import com.elbetra.android.btkmsongs.constants.MyConstants;
import com.elbetra.android.btkmsongs.listeners.AsyncCallback;
import com.elbetra.android.btkmsongs.models.DownloadFileDTO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Objects;

public class DownloadFileAsync extends AsyncTask<String, String, DownloadFileDTO> {

    private Dialog progress;
    private final Context context;
    private final DownloadFileDTO downloadFileDTO;
    private final boolean shouldShowProgress;
    private ProgressDialog progressDialog;
    private final AsyncCallback asyncCallback;

    public DownloadFileAsync(Context cntxt, DownloadFileDTO fileDTO, boolean isProgress, AsyncCallback callback) {
        this.context = cntxt;
        this.downloadFileDTO = fileDTO;
        this.asyncCallback = callback;
        this.shouldShowProgress = isProgress;
    }

    /**
     * The dialog can't be cancelled by back or by an outside touch, so it stays up until
     * onPostExecute dismisses it.
     */
    @Override
    protected void onPreExecute() {
        if(shouldShowProgress) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle("Downloading...");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            Window window = progressDialog.getWindow();
            Objects.requireNonNull(window).setGravity(Gravity.CENTER);
            progressDialog.show();
        }
        super.onPreExecute();
    }

    @Override
    protected DownloadFileDTO doInBackground(String... params) {
        return downloadFile(params);
    }

    @Override
    protected void onPostExecute(DownloadFileDTO fileDTO) {
        super.onPostExecute(fileDTO);
        if (progress != null) {
            progress.dismiss();
        }
        // Errors while dismissing are swallowed so that the callback below still runs.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ignored) {
        }
        // Only RESPONSE_SUCCESS counts as success; every error code goes to onFailure with the
        // same DTO, so the caller can read which error occurred.
        if(fileDTO.getResultCode() == MyConstants.RESPONSE_SUCCESS) {
            asyncCallback.onSuccess(fileDTO);
        }else {
            asyncCallback.onFailure(fileDTO);
        }
    }

    private DownloadFileDTO downloadFile(String[] param) {
        try {
            String audioFile = downloadFileDTO.getAudioFile();
            URL url = new URL(audioFile);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoOutput(false);
            connection.connect();
            File file = new File(downloadFileDTO.getAudioFileLocal());
            FileOutputStream fos = new FileOutputStream(file);
            InputStream is = connection.getInputStream();
            // Copies the body in 10240-byte chunks until read returns -1 at the end of the stream,
            // so the whole file never sits in memory at once.
            byte[] buffer = new byte[10240];
            int len1;
            while ((len1 = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len1);
            }
            downloadFileDTO.setResultCode(MyConstants.RESPONSE_SUCCESS);
            // The local path is replaced by its absolute form, so callers read the final file
            // location from the DTO.
            downloadFileDTO.setAudioFileLocal(file.getAbsolutePath());
            fos.flush();
            fos.close();
            is.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            downloadFileDTO.setResultCode(MyConstants.RESPONSE_MURLE);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            downloadFileDTO.setResultCode(MyConstants.RESPONSE_OFME);
        } catch (IOException e) {
            e.printStackTrace();
            downloadFileDTO.setResultCode(MyConstants.RESPONSE_IOE);
        } catch (Exception e) {
            e.printStackTrace();
            downloadFileDTO.setResultCode(MyConstants.RESPONSE_FAILED);
        }
        return downloadFileDTO;
    }
}
