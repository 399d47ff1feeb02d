package com.elbetra.android.btkmsongs.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elbetra.android.btkmsongs.R;
import com.elbetra.android.btkmsongs.constants.MyConstants;
import com.elbetra.android.btkmsongs.listeners.OnItemClickListener;
import com.elbetra.android.btkmsongs.models.BathukammaSongModel;
import com.elbetra.android.btkmsongs.utility.Utility;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;

public class MyRecyclerViewAdapter extends RecyclerView.Adapter {

    private final Context mContext;
    private final ArrayList<BathukammaSongModel> people_list_adap;
    private final OnItemClickListener listener;

    public class PendingViewHolder extends RecyclerView.ViewHolder {
        final TextView titleLine1;
        final RelativeLayout contentLayout;
        final ImageView playBtn;
        final TextView songSerialNumber;
        final LinearLayout parentLayout;
        final NativeExpressAdView adView;

        PendingViewHolder(View view) {
            super(view);
            titleLine1 = view.findViewById(R.id.song_title_1);
            playBtn = view.findViewById(R.id.imageArrow);
            adView = view.findViewById(R.id.adViewList2);
            contentLayout = view.findViewById(R.id.contentLayout);
            parentLayout = view.findViewById(R.id.parentLayout);
            songSerialNumber = view.findViewById(R.id.song_number);
        }
    }

    public MyRecyclerViewAdapter(Context context, ArrayList<BathukammaSongModel> list,
                                 OnItemClickListener listener) {
        this.mContext = context;
        this.people_list_adap = list;
        this.listener = listener;
    }

    @Override
    public PendingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.songs_list_item, parent, false);
        return new PendingViewHolder(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PendingViewHolder holder1 = (PendingViewHolder) holder;

        final BathukammaSongModel model = people_list_adap.get(position);
        if(model.getType() == MyConstants.ITEM_TYPE_CONTENT) {
            holder1.adView.setVisibility(View.GONE);
            holder1.contentLayout.setVisibility(View.VISIBLE);
            Typeface gautamiFont = Typeface.createFromAsset(mContext.getAssets(), "fonts/gautamib.ttf");
            holder1.titleLine1.setTypeface(gautamiFont);
            holder1.titleLine1.setTextSize(Utility.getFontSize(mContext));
            holder1.titleLine1.setText(model.getTitleTe());
            holder1.songSerialNumber.setText(String.valueOf(position + 1));
            if(Utility.isValidStr(model.getAudioFile())) {
                holder1.playBtn.setImageResource(R.drawable.music_symbol_48x48);
            }else {
                holder1.playBtn.setImageResource(R.drawable.lyric_symbol_white_48x48);
            }
            holder1.parentLayout.setBackgroundResource(R.drawable.card_bg4);
        }else {
            holder1.adView.setVisibility(View.VISIBLE);
            holder1.contentLayout.setVisibility(View.GONE);
            holder1.parentLayout.setBackgroundResource(R.drawable.card_bg5);
            // Load the AdView.
            AdRequest adRequest = new AdRequest.Builder().build();
            holder1.adView.loadAd(adRequest);
            AdLoader adLoader = new AdLoader.Builder(mContext, "ca-app-pub-0000000000000000/0000000000")
                    .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                        }
                    }).withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {

                        }
                    }).withNativeAdOptions(new NativeAdOptions.Builder().build())
                    .build();

            adLoader.loadAds(new AdRequest.Builder().build(), 3);
        }
        holder1.parentLayout.setTag(position);
        holder1.parentLayout.setOnClickListener(v -> listener.onClick(v, (int) v.getTag()));

    }

    @Override
    public int getItemCount() {
        return people_list_adap.size();
    }
}
