/*
 * Hosts a Spinner of package names whose selection events go to a SpinnerController. The
 * controller is created with the view on the first onCreateView, initialised on each onCreateView
 * and stopped in onDestroyView. updateSpinner fills the spinner with a SpinnerAdapter of names.
 * The adapter's drop-down rows read their names from the controller's level list and highlight the
 * selected entry.
 */
package com.selterio.views.content.views.bottomUpUi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.selterio.R;
import com.selterio.rodataprovider.data.models.Package;
import com.selterio.views.content.views.controllers.bottomUpUi.SpinnerController;

import java.util.ArrayList;
import java.util.List;

public class FrmSpinner extends Fragment {

	View mView = null;
	Activity mActivity = null;
	SpinnerController mSpinnerController = null;
	Spinner mSpinner = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		// The view and controller are made once per fragment instance; later calls return the same
		// view.
		if(mSpinnerController == null)
		{
			mView = inflater.inflate(R.layout.fragment_spinner, container, false);
			mActivity = (Activity)getActivity();
			mSpinnerController = new SpinnerController(this);
			mSpinner = (Spinner) mView.findViewById(R.id.spinner);
			mSpinner.setOnItemSelectedListener(mSpinnerController);
		}
		if(mSpinnerController != null)
		{
			mSpinnerController.init();
		}
		return mView;
	}
	@Override
	public void onDestroyView() {
		// Calls the controller without a null check, so onCreateView must have run first.
		mSpinnerController.deinit();
		super.onDestroyView();
	}

	public class SpinnerAdapter extends ArrayAdapter<String> {

		  public SpinnerAdapter(Context ctx, int txtViewResourceId, List<String> objects) {
		   super(ctx, txtViewResourceId, objects);
		  } 

		  @Override
		  public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
		   return getCustomView(position, cnvtView, prnt);
		  }

		  /**
		   * Inflates a fresh row on each call. The name comes from the controller's level list at
		   * the same position, so that list must be at least as long as the adapter's list and in
		   * the same order. The selected row gets the selected background and every other row gets
		   * white.
		   */
		  private View getCustomView(int position, View convertView, ViewGroup parent) {
			  View view  = mActivity.getLayoutInflater().inflate(R.layout.spinner_dropdown_item_for_packages, null);
			  TextView textView = (TextView)view.findViewById(R.id.tv_spinner_dropdown_item);
			  textView.setText(((Package) mSpinnerController.getLevelList().get(position)).getName());
			  if(position == mSpinner.getSelectedItemPosition())
			  {
				  view.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.spinner_selected_item_bg_color));
			  }
			  else
			  {
				  view.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.white));
			  }
			  return view;
		  }
		 }

	public void updateSpinner(ArrayList<Package> items) {
		   
		    // Copies only the names; an empty item list gives an empty spinner.
		    List<String> list = new ArrayList<>();
		    for(int i=0; i< items.size(); i++)
		    {
		    	list.add(items.get(i).getName());
		    }
		  
		    // The closed spinner shows names with spinner_item_for_packages, while open rows come
		    // from getCustomView.
		    SpinnerAdapter dataAdapter = new SpinnerAdapter(mActivity, R.layout.spinner_item_for_packages, list);
		    dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		    mSpinner.setAdapter(dataAdapter);
		    
		}
}
