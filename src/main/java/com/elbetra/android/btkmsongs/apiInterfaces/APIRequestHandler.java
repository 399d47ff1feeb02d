/*
 * Sends the song sync request to the server and hands the result back to MainActivity. A single
 * eagerly created instance is shared. Each call builds a fresh HTTP client and service, shows an
 * optional progress dialog and sends the last-updated time. On completion it dismisses the dialog
 * before calling the activity's success or failure handler.
 */
package com.elbetra.android.btkmsongs.apiInterfaces;

import android.app.Dialog;

import com.elbetra.android.btkmsongs.activities.MainActivity;
import com.elbetra.android.btkmsongs.constants.MyConstants;
import com.elbetra.android.btkmsongs.models.SongsMasterResponse;
import com.elbetra.android.btkmsongs.utility.Utility;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class APIRequestHandler {

    private static final APIRequestHandler instance = new APIRequestHandler();

    /**
     * Builds a Retrofit service over an OkHttp client with 30-second connect, read and write
     * timeouts, using Gson conversion against MyConstants.BASE_URL.
     */
    private static APICommonInterface createAppService() {

        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(MyConstants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        return retrofit.create(APICommonInterface.class);
    }

    public static APIRequestHandler getInstance() {
        return instance;
    }

    private APIRequestHandler() {}

    public void getAllMasterSongs(boolean shouldShowProgress, MainActivity mActivity) {
        // The dialog may be null, so both callbacks check for null before dismissing it.
        final Dialog progress = Utility.showProgress(mActivity, shouldShowProgress);
        String lastUpdatedOn = Utility.getLastUpdatedTime(mActivity);
        APICommonInterface apiCommon = APIRequestHandler.createAppService();
        apiCommon.getAllMasterSongs(lastUpdatedOn).enqueue(new Callback<SongsMasterResponse>() {
            @Override
            public void onResponse(Call<SongsMasterResponse> call, Response<SongsMasterResponse> response) {
                if(progress != null) {
                    progress.dismiss();
                }
                // A response without a body, such as one with a non-2xx status, is reported as a
                // failure wrapped in HttpException.
                if(response != null && response.body() != null) {
                    mActivity.onRequestSuccess(response.body());
                } else {
                    mActivity.onRequestFailure(new HttpException(response));
                }
            }

            @Override
            public void onFailure(Call<SongsMasterResponse> call, Throwable t) {
                if (progress != null) {
                    progress.dismiss();
                }
                mActivity.onRequestFailure(t);
            }
        });
    }
}
