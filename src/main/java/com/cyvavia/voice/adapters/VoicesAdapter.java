/*
 * Feeds a RecyclerView with either a list of voice packages or a single informational row,
 * depending on a mode fixed at construction. The mode doubles as the view type for every position.
 * onCreateViewHolder therefore inflates either list rows or one of three info layouts, and
 * getItemCount returns the list size or exactly 1. Both holder kinds forward clicks to one
 * OnItemClickListener and pass the mode, so the receiver can tell a chosen package from a press on
 * an info button.
 */
package com.cyvavia.voice.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvavia.voice.R;
import com.cyvavia.voice.data.PackageEntry;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class VoicesAdapter extends RecyclerView.Adapter<VoicesAdapter.ViewHolder> {

    public static final int MODE_STANDARD = 0;
    public static final int MODE_NO_PERMISSION = 1;
    public static final int MODE_NO_SYGIC = 2;
    public static final int MODE_NO_VOICES = 3;

    /**
     * Source-only retention lets lint check that callers pass one of the four mode constants;
     * nothing is kept at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({MODE_STANDARD, MODE_NO_PERMISSION, MODE_NO_SYGIC, MODE_NO_VOICES})
    public @interface AdapterMode {}

    private ArrayList<PackageEntry> mVoices = new ArrayList<>();
    private int mType;
    private OnItemClickListener mOnClickListener;


    /*********************************************  Constructor  *********************************************/

    public VoicesAdapter(@AdapterMode int type, @NonNull ArrayList<PackageEntry> voices) {
        super();

        mType = type;
        // The caller's list is kept by reference rather than copied, so later changes to it show
        // up in the adapter.
        mVoices = voices;
    }

    /*********************************************  Adapter Methods  *********************************************/

    @Override
    public int getItemViewType(int position) {
        // Every position reports the same type, so one adapter never mixes list rows and info
        // rows.
        return mType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            // An unknown view type falls through to the standard list row.
            default:
            case MODE_STANDARD: {
                return new VoicesHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.package_list_item, parent, false));
            }
            case MODE_NO_PERMISSION: {
                return new InfoHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_no_permission, parent, false));
            }
            case MODE_NO_SYGIC: {
                return new InfoHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_no_sygic, parent, false));
            }
            case MODE_NO_VOICES: {
                return new InfoHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_no_voices, parent, false));
            }
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Info rows carry static content from their layouts, so only list rows take data; the cast
        // holds because standard mode only creates VoicesHolder instances.
        if(mType == MODE_STANDARD) {
            VoicesHolder h = (VoicesHolder) holder;

            PackageEntry entry = mVoices.get(position);
            h.vTitle.setText(entry.getStrPersonName());
            h.vSubtitle.setText(entry.getStrLangName());
        }
    }

    @Override
    public int getItemCount() {
        switch (mType) {
            default:
            case MODE_STANDARD: {
                return mVoices.size();
            }
            case MODE_NO_PERMISSION:
            case MODE_NO_SYGIC:
            case MODE_NO_VOICES: {
                // Info modes show one row whatever the list holds, even when the list is empty.
                return 1;
            }
        }
    }


    /*********************************************  Custom Methods  *********************************************/

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnClickListener = listener;
    }

    /*********************************************  Private classes *********************************************/

    /**
     * View holder directly connected with view
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Inner rather than static so that clicks can read the adapter's current listener, list and
     * mode.
     */
    class VoicesHolder extends ViewHolder implements View.OnClickListener {

        protected TextView vTitle;
        protected TextView vSubtitle;

        public VoicesHolder(View itemView) {
            super(itemView);

            vTitle = itemView.findViewById(R.id.title);
            vSubtitle = itemView.findViewById(R.id.description);

            itemView.setClickable(true);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(mOnClickListener != null) {
                // getLayoutPosition maps the clicked row back to its entry; the title view is
                // passed on as the transitionView argument, ready to serve as a shared element.
                mOnClickListener.onItemClick(mType, mVoices.get(getLayoutPosition()), vTitle);
            }
        }
    }

    class InfoHolder extends ViewHolder implements View.OnClickListener {

        protected Button vButton;

        public InfoHolder(View itemView) {
            super(itemView);

            vButton = itemView.findViewById(R.id.info_button);

            // Only the button reacts here, not the whole row, unlike list rows, which make the
            // item view itself clickable.
            vButton.setClickable(true);
            vButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(mOnClickListener != null) {
                // An info row has no entry or title view, so both are null and the mode alone
                // tells the receiver which info row was pressed.
                mOnClickListener.onItemClick(mType, null, null);
            }
        }
    }


    /*********************************************  Public interfaces *********************************************/

    public interface OnItemClickListener {
        void onItemClick(@AdapterMode int type, PackageEntry entry, TextView transitionView);
    }
}
