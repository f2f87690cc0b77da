package com.selterio.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selterio.R;
import com.selterio.views.controllers.BrowseContentPathController;

/**
 * First screen of choosing the content folder: shows the chosen folder, Browse opens the folder
 * browser and Save takes the folder.
 */
public class FrmBrowseContentPath extends Fragment {

    private TextView mTvPath;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frm_browse_content_path, container, false);
        mTvPath = (TextView) view.findViewById(R.id.tv_content_path);
        BrowseContentPathController controller = new BrowseContentPathController(this);
        view.findViewById(R.id.btn_browse).setOnClickListener(controller);
        view.findViewById(R.id.btn_save).setOnClickListener(controller);
        // The folder browser hands its choice to the activity before this view is rebuilt.
        Object path = ((IFragmentsDataExchange) getActivity()).getData();
        if (path != null) {
            mTvPath.setText(path.toString());
        }
        return view;
    }

    public String getPath() {
        return mTvPath.getText().toString().trim();
    }

    public void clearPath() {
        mTvPath.setText("");
        ((IFragmentsDataExchange) getActivity()).setData("");
    }
}
