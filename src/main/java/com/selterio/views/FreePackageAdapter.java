/*
 * Binds a list of free packages into a RecyclerView grid and forwards row clicks as events. A
 * click on a row stores the package as selected and sends an open event with it. A click on its
 * info icon sends a description event without changing the selection. Both events go through the
 * notifier that the factory singleton keeps under FreePackageController's id.
 */
package com.selterio.views;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selterio.R;
import com.selterio.notification.ROMainNotifierFactory;
import com.selterio.rodataprovider.data.models.Package;
import com.selterio.views.controllers.FreePackageController;

import java.util.ArrayList;

/**
 * Grid of free packages. A click selects the package and asks FreePackageController (notifier
 * 116) to open its info page; the info icon asks for its description.
 */
public class FreePackageAdapter extends RecyclerView.Adapter<FreePackageAdapter.ViewHolder> {
    /**
     * May be null; getItemCount then reports 0 so the grid stays empty.
     */
    private ArrayList<Package> mPackages;
    private Package mSelectedPackage;

    public FreePackageAdapter(FrmFreePackage fragment, ArrayList<Package> packages) {
        mPackages = packages;
    }

    public void updatePackageList(ArrayList<Package> packages) {
        mPackages = packages;
    }

    public Package getSelectedPackage() {
        return mSelectedPackage;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.free_package_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The package is captured at bind time, so both listeners report the package this row was
        // bound to.
        final Package pkg = mPackages.get(position);
        holder.mTvName.setText(pkg.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is stored before the event is sent, so a listener can already read
                // it through getSelectedPackage.
                mSelectedPackage = pkg;
                notifyController(FreePackageController.EVENT_OPEN_PACKAGE, pkg);
            }
        });
        holder.mIvInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info click sends the same package but leaves mSelectedPackage as it was.
                notifyController(FreePackageController.EVENT_SHOW_DESCRIPTION, pkg);
            }
        });
    }

    private void notifyController(int event, Package pkg) {
        // Looks up the notifier on every call and passes the package as the event data.
        ROMainNotifierFactory.getInstance().getNotifier(FreePackageController.NOTIFIER_ID).eventNotify(event, pkg);
    }

    @Override
    public int getItemCount() {
        return mPackages != null ? mPackages.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTvName;
        private final ImageView mIvInfo;

        public ViewHolder(View itemView) {
            super(itemView);
            mTvName = (TextView) itemView.findViewById(R.id.tv_package_name);
            mIvInfo = (ImageView) itemView.findViewById(R.id.iv_package_info);
        }
    }
}
