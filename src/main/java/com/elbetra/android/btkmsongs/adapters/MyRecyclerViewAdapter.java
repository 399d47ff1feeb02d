/*
 * Binds a list of song models into RecyclerView rows, where each row is inflated from one layout
 * that holds both song content and an ad view, and the model's type decides which half is shown.
 * The adapter keeps the list and click listener passed at construction and reads the list live, so
 * row count and positions follow whatever the caller's list holds. Row taps are reported to the
 * listener together with the position stored on the row's parent layout.
 */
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
    private final ArrayList<BathukammaSongModel> songsList;
    private final OnItemClickListener listener;

    /**
     * Caches the child views of one songs_list_item row so binding doesn't search the view tree
     * each time; the same holder serves both content rows and ad rows.
     */
    public class SongViewHolder extends RecyclerView.ViewHolder {
        final TextView titleLine1;
        final RelativeLayout contentLayout;
        final ImageView playBtn;
        final TextView songSerialNumber;
        final LinearLayout parentLayout;
        final NativeExpressAdView adView;

        SongViewHolder(View view) {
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
        this.songsList = list;
        this.listener = listener;
    }

    /**
     * Every row uses the same layout whatever the viewType, and attaching to the parent is left to
     * RecyclerView, hence false.
     */
    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.songs_list_item, parent, false);
        return new SongViewHolder(view);

    }

    /**
     * A recycled holder may come from either kind of row, so each branch sets the visibility of
     * both the ad and content parts and the background explicitly; dropping one of these would
     * leave the previous row's state showing.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SongViewHolder songHolder = (SongViewHolder) holder;

        final BathukammaSongModel model = songsList.get(position);
        if(model.getType() == MyConstants.ITEM_TYPE_CONTENT) {
            songHolder.adView.setVisibility(View.GONE);
            songHolder.contentLayout.setVisibility(View.VISIBLE);
            Typeface gautamiFont = Typeface.createFromAsset(mContext.getAssets(), "fonts/gautamib.ttf");
            songHolder.titleLine1.setTypeface(gautamiFont);
            songHolder.titleLine1.setTextSize(Utility.getFontSize(mContext));
            songHolder.titleLine1.setText(model.getTitleTe());
            // Numbering comes from the adapter position, so ad entries count too: with an ad at
            // position 2, the song at position 3 shows 4.
            songHolder.songSerialNumber.setText(String.valueOf(position + 1));
            // Songs with a usable audio file get the music icon; the rest get the lyric icon.
            if(Utility.isValidStr(model.getAudioFile())) {
                songHolder.playBtn.setImageResource(R.drawable.music_symbol_48x48);
            }else {
                songHolder.playBtn.setImageResource(R.drawable.lyric_symbol_white_48x48);
            }
            songHolder.parentLayout.setBackgroundResource(R.drawable.card_bg4);
        }else {
            songHolder.adView.setVisibility(View.VISIBLE);
            songHolder.contentLayout.setVisibility(View.GONE);
            songHolder.parentLayout.setBackgroundResource(R.drawable.card_bg5);
            // Load the AdView.
            AdRequest adRequest = new AdRequest.Builder().build();
            songHolder.adView.loadAd(adRequest);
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
        // The position is stored as a tag at bind time and read back in the click handler, so the
        // listener receives the position the row was last bound at.
        songHolder.parentLayout.setTag(position);
        songHolder.parentLayout.setOnClickListener(v -> listener.onClick(v, (int) v.getTag()));

    }

    @Override
    public int getItemCount() {
        // Counts ad entries as well as songs, since both live in the same list.
        return songsList.size();
    }
}
