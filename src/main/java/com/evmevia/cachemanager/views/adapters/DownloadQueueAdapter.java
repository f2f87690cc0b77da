/*
 * Binds each waiting DownloadRequest in a list to a row showing its name and a remove button, and
 * the button cancels that request through the scheduler. The list is held by reference, not
 * copied, so its owner edits it and calls notifyDataSetChanged to refresh the rows.
 */
package com.evmevia.cachemanager.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evmevia.cachemanager.R;
import com.evmevia.cachemanager.data.models.DownloadRequest;
import com.evmevia.cachemanager.utils.DownloadSchedular;
import com.evmevia.logger.Log;

import java.util.ArrayList;

/**
 * This Adapter class is used inside the Download Queue Screen. It will be
 * displaying all the Available Pending Download Requests.
 */
public class DownloadQueueAdapter extends RecyclerView.Adapter<DownloadQueueAdapter.BindingHolder> {

    private final Context mContext;
    private ArrayList<DownloadRequest> mDataset;

    public DownloadQueueAdapter(ArrayList<DownloadRequest> mDataset, Context context) {
        this.mDataset = mDataset;
        this.mContext = context;
    }

    @Override
    public BindingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BindingHolder holder;
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        view = inflater.inflate(R.layout.item_download_queue, parent, false);
        holder = new BindingHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final BindingHolder holder, int position) {

        // A new holder's title is still empty, so the click listener is set on the first bind and
        // kept across later binds. It reads the adapter position at click time, so a recycled row
        // cancels the request it shows now.
        if (holder.tvName.getText().length() == 0) {
            holder.btnRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int adapterPosition = holder.getAdapterPosition();
                    // NO_POSITION means the row is being removed or the data has just changed, so
                    // the click is dropped.
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    DownloadSchedular.getInstance().cancelDownload((DownloadRequest) mDataset.get(adapterPosition));
                    Log.log(4, "Download Queue List item remove on click ");
                }
            });
        }

        // Remove is disabled for requests that block user interaction and enabled again otherwise,
        // because the holder may be reused for another request.
        if (mDataset.get(holder.getAdapterPosition()).isDisableUserInteractions()) {
            holder.btnRemove.setEnabled(false);
        } else {
            holder.btnRemove.setEnabled(true);
        }

        holder.tvName.setText(mDataset.get(holder.getAdapterPosition()).getName());

    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Stores the row views found once at creation, so each bind can skip findViewById.
     */
    public static class BindingHolder extends RecyclerView.ViewHolder {
        public View mTextView;
        ProgressBar mBar;
        TextView tvDesc;
        TextView tvName;
        ImageButton btnRemove;

        public BindingHolder(View itemView) {
            super(itemView);

            mTextView = itemView;
            tvName = (TextView) mTextView.findViewById(R.id.tv_title);
            btnRemove = (ImageButton) mTextView.findViewById(R.id.ib_remove);
            mBar = (ProgressBar) mTextView.findViewById(R.id.progressBar);
        }
    }
}
