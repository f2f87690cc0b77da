/*
 * Shows the stored user profile in an editable form and passes edits to an
 * UpdateProfileController. The controller is created in onCreateView and registered as the
 * listener for the update button, the change-password link, the text fields and the gender
 * spinner. The controller reads the form through getUserInfo and drives the screen through the
 * public setters, several of which post their work with runOnUiThread so they can be called off
 * the main thread. On tablets a change-password fragment is embedded in the same layout and a name
 * and photo header is filled; on phones a link is wired instead.
 */
package com.selterio.views;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.selterio.MainApplication;
import com.selterio.R;
import com.selterio.rodataprovider.data.models.User;
import com.selterio.toolbarinterface.IToolbarManager;
import com.selterio.views.controllers.UpdateProfileController;
import com.evmevia.customfontviews.RobotoMediumButton;
import com.evmevia.customfontviews.RobotoMediumTextView;
import com.evmevia.customfontviews.RobotoRegularEditText;
import com.evmevia.customfontviews.RobotoRegularTextView;

import java.io.File;

public class FrmUpdateProfile extends Fragment {
	private View mView;
	private RobotoRegularEditText mEditUserCity, mEditFirstName, mEditlastname,
			mEditPhnNumber;
	private Spinner mEditGender;
	private User mUser;
	private UpdateProfileController mUpdateProfileController;
	/**
	 * Gender labels from the resource array; the drop-down rows read their text from it by
	 * position.
	 */
	private String[] mGenderArray;
	/**
	 * True after setMessage has put text in the message view, so clearMessage blanks it only when
	 * needed.
	 */
	private boolean mIsMsgSet;
	/**
	 * Read from a boolean resource; chooses the tablet behaviour (embedded password form, name and
	 * photo header) over the phone behaviour (change-password link).
	 */
	private boolean mIsTablet;

	/**
	 * Hides the soft keyboard when the fragment pauses, using its root view's window token;
	 * skipped when the view is already gone.
	 */
	@Override
	public void onPause() {
		super.onPause();
		View view = getView();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The controller is built first because the profile load and every listener below go
		// through it.
		mUpdateProfileController = new UpdateProfileController(this);
		mView = inflater.inflate(R.layout.edit_profile, container, false);
		mUser = mUpdateProfileController.getProfileFromDb();
		// isTablet
		mIsTablet = getResources().getBoolean(R.bool.isTablet);
		// On tablets the change-password form goes into a container inside this layout, with no
		// back-stack entry because isSeparate is true.
		if (mIsTablet && mUser != null)
			loadFragment(FrmChangePassword.newInstance(mUser.getUserId(), null),
					true, getActivity(), R.id.ll_change_psswrd_et_parent);
		// Makes the window resize, rather than pan, when the keyboard opens.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		RobotoMediumButton btnUpdate = (RobotoMediumButton) mView
				.findViewById(R.id.prof_update_btn);
		btnUpdate.setOnClickListener(mUpdateProfileController);
		// Starts disabled until checkFieldsForEmptyValues or setUiState enables it.
		btnUpdate.setEnabled(false);
		if (!mIsTablet) {
			RobotoMediumTextView btnChngPwd = (RobotoMediumTextView) mView
					.findViewById(R.id.tv_change_password);
			btnChngPwd.setOnClickListener(mUpdateProfileController);
		}
		mEditUserCity = (RobotoRegularEditText) mView
				.findViewById(R.id.et_edit_profile_address);
		mEditFirstName = (RobotoRegularEditText) mView
				.findViewById(R.id.et_edit_profile_first_name);
		mEditlastname = (RobotoRegularEditText) mView
				.findViewById(R.id.et_edit_profile_last_name);
		mEditPhnNumber = (RobotoRegularEditText) mView
				.findViewById(R.id.edit_profile_phone_no);
		mEditGender = (Spinner) mView.findViewById(R.id.et_edit_profile_gender);
		// With no stored profile the fields stay empty and no text or selection listeners are
		// attached, since only setProfile adds them.
		if (mUser != null) {
			setProfile();
		}

		((IToolbarManager) getActivity())
				.setToolbarTitle(getString(R.string.title_edit_profile));
		((IToolbarManager) getActivity()).showBackArrowHideDrawer();

		return mView;
	}

	/**
	 * Fills the form from mUser, which must be non-null here.
	 */
	private void setProfile() {

		setDefaultGenderValue();

		// "M" selects position 0 and any other non-empty value selects position 1, so
		// genders_array must list male first and female second; a null or empty gender keeps the
		// prompt selected.
		if (mUser.getGender() != null && !mUser.getGender().isEmpty()) {

			if (mUser.getGender().equals("M"))
				mEditGender.setSelection(0);
			else
				mEditGender.setSelection(1);
		} else
			setDefaultGenderValue();

		if (mIsTablet) {
			((RobotoMediumTextView) mView
					.findViewById(R.id.tv_edit_profile_user_name))
					.setText(mUser.getUsername() + " " + mUser.getLastName());
			setProfilePhoto();
		}

		mEditUserCity.setText(mUser.getAddress());
		mEditFirstName.setText(mUser.getUsername());
		mEditlastname.setText(mUser.getLastName());
		mEditPhnNumber.setText(mUser.getPhnNumber());

		// Listeners are attached after the fields and spinner are filled, so the initial values do
		// not reach the controller as user edits.
		setListeners();
	}

	/**
	 * Loads the stored photo file with Glide at full size, centre-cropped, bypassing both the disk
	 * and memory caches so the file is decoded again each time. A null or empty path shows a
	 * gender icon instead.
	 */
	public void setProfilePhoto() {
		String imagePath = mUser.getUserPhotoPath();
		if (imagePath != null && !imagePath.isEmpty()) {
			File imgFile = new File(imagePath);
			if (imgFile.exists()) {
				Glide.with(MainApplication.sContext).load(Uri.fromFile(imgFile))
						.asBitmap()
						.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
						.centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE)
						.skipMemoryCache(true)
						.into((CircularImageView) mView.findViewById(R.id.edit_prof_user_image));
			}

		} else {
			showDefaultPhoto();
		}

	}
	/**
	 * Male icon for "M", female icon for any other non-empty gender, neutral icon when the gender
	 * is null or empty.
	 */
	private void showDefaultPhoto(){
		CircularImageView ivUser = (CircularImageView) mView.findViewById(R.id.edit_prof_user_image);

		if(mUser.getGender() != null && !mUser.getGender().isEmpty()){
			if(mUser.getGender().equals("M"))
				ivUser.setImageResource(R.drawable.ic_male);
			else
				ivUser.setImageResource(R.drawable.ic_female);

		}else
			ivUser.setImageResource(R.drawable.ic_gender);
	}

	/**
	 * The controller is the single listener for all four text fields and the spinner.
	 */
	private void setListeners() {

		mEditUserCity.addTextChangedListener(mUpdateProfileController);
		mEditFirstName.addTextChangedListener(mUpdateProfileController);
		mEditlastname.addTextChangedListener(mUpdateProfileController);
		mEditPhnNumber.addTextChangedListener(mUpdateProfileController);
		mEditGender.setOnItemSelectedListener(mUpdateProfileController);
	}

	/**
	 * Copies the current field values and spinner choice into mUser and returns that same object,
	 * so the held User is changed in place.
	 */
	public User getUserInfo() {
		mUser.setFirstName(mEditFirstName.getText().toString());
		mUser.setLastName(mEditlastname.getText().toString());
		mUser.setPhnNumber(mEditPhnNumber.getText().toString());
		mUser.setAddress(mEditUserCity.getText().toString());
		// The prompt entry means no choice, and gender is stored as "".
		if (!mEditGender.getSelectedItem().toString()
				.equals(getString(R.string.plz_select_gender))) {
			// Any choice other than the male label is saved as "F".
			if (mEditGender.getSelectedItem().toString()
					.equals(getString(R.string.gender_male)))
				mUser.setGender("M");
			else
				mUser.setGender("F");
		} else {
			mUser.setGender("");
		}
		return mUser;
	}

	/**
	 * Adapter whose last entry, the prompt, can be shown as the selection but is not offered in
	 * the drop-down list.
	 */
	public class GenderSpinnerAdapter extends ArrayAdapter<String> {

		public GenderSpinnerAdapter(Context context, int resource) {
			super(context, resource);
		}

		@Override
		public int getCount() {
			int count = super.getCount();
			// Reporting one item fewer hides the trailing prompt. For example, two genders plus
			// the prompt gives three entries and a count of two, while selection index two still
			// shows the prompt in the closed spinner. An empty adapter reports zero.
			return count > 0 ? count - 1 : count;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {

			// Each drop-down row is inflated fresh without reusing convertView, and its text comes
			// from mGenderArray rather than from the adapter.
			View mView = getActivity().getLayoutInflater().inflate(
					R.layout.gender_spinner_items, null);
			TextView textview = (TextView) mView
					.findViewById(R.id.tv_spinner_dropdown_item);
			textview.setText(mGenderArray[position]);
			textview.setTextColor(getActivity().getResources().getColor(
					R.color.hinttextColorPrimaryRegister));
			// The entry that is currently selected is drawn in the primary colour; the others keep
			// the hint colour.
			if (position == mEditGender.getSelectedItemPosition()) {
				textview.setTextColor(getActivity().getResources().getColor(
						R.color.textColorPrimaryRegister));
			}

			return mView;
		}
	}

	/**
	 * Rebuilds the adapter on each call and selects index mGenderArray.length, which is the prompt
	 * appended after the genders.
	 */
	private void setDefaultGenderValue() {
		mGenderArray = getResources().getStringArray(R.array.genders_array);
		ArrayAdapter<String> aa = new GenderSpinnerAdapter(getActivity(),
				R.layout.spinner_item);
		aa.addAll(mGenderArray);
		aa.add(getString(R.string.plz_select_gender));
		mEditGender.setAdapter(aa);

		mEditGender.setSelection(mGenderArray.length);
	}

	private void SetPhoneNumberError(boolean errorState) {
		TextInputLayout phlayout = (TextInputLayout) mView
				.findViewById(R.id.edit_profile_input_layout_phone_no);
		if (errorState) {
			phlayout.setErrorEnabled(true);
			phlayout.setError(getString(R.string.err_phone_number_validation));
		} else {
			phlayout.setErrorEnabled(false);
			phlayout.setError(null);
		}
	}

	/**
	 * Posted to the UI thread so the controller can call it from any thread; the null check covers
	 * a view without the button.
	 */
	public void setUpdateButton(boolean state) {
		final boolean mbtnStatus = state;
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				RobotoMediumButton btnUpdate = (RobotoMediumButton) mView
						.findViewById(R.id.prof_update_btn);
				if (btnUpdate != null)
					btnUpdate.setEnabled(mbtnStatus);
			}
		});
	}

	/**
	 * Enables update only when address, first name and last name all contain non-whitespace; phone
	 * and gender are not checked. Going through getUserInfo also writes the current form into
	 * mUser.
	 */
	public void checkFieldsForEmptyValues() {
		mUser = getUserInfo();
		String fName = mUser.getUsername();
		String lName = mUser.getLastName();
		String address = mUser.getAddress();

		if (address.trim().isEmpty() || fName.trim().isEmpty()
				|| lName.trim().isEmpty()) {

			setUpdateButton(false);
		} else {
			setUpdateButton(true);
		}

	}

	/**
	 * Lets the controller hide its progress indicator and drop its listeners when the fragment is
	 * destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mUpdateProfileController.hideProgressBar();
		mUpdateProfileController.unregisterListeners();
	}

	/**
	 * Looks up the message view on the calling thread and sets the text on the UI thread.
	 */
	public void setMessage(String msg) {
		final String message = msg;
		final RobotoRegularTextView tvmessage = (RobotoRegularTextView) mView
				.findViewById(R.id.tv_display);
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				tvmessage.setText(message);
				mIsMsgSet = true;
			}
		});
	}

	/**
	 * Blanks the message with a single space, and only when a message was set.
	 */
	public void clearMessage() {
		if (mIsMsgSet) {
			setMessage(" ");
			mIsMsgSet = false;
		}
	}

	/**
	 * Sets the ui state.
	 * 
	 * @param isEnabled
	 *            the new ui state
	 */
	public void setUiState(Boolean isEnabled) {

		// Toggles the update button, the first-name field and the spinner together on the UI
		// thread; the other fields keep their state.
		final Boolean isEnable = isEnabled;
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				RobotoMediumButton btnUpdate = (RobotoMediumButton) mView
						.findViewById(R.id.prof_update_btn);
				btnUpdate.setEnabled(isEnable);
				mEditFirstName.setEnabled(isEnable);
				mEditGender.setEnabled(isEnable);
			}
		});
	}

	/**
	 * Replaces the text of whichever of the city, first-name and last-name fields has focus and
	 * moves its cursor to cursorPosition, which must lie within the new text. The phone field is
	 * never touched.
	 */
	public void setEditText(String text, int cursorPosition) {

		if (mEditUserCity.hasFocus()) {
			mEditUserCity.setText(text);
			mEditUserCity.setSelection(cursorPosition);
		}

		if (mEditFirstName.hasFocus()) {
			mEditFirstName.setText(text);
			mEditFirstName.setSelection(cursorPosition);
		}

		if (mEditlastname.hasFocus()) {
			mEditlastname.setText(text);
			mEditlastname.setSelection(cursorPosition);
		}
	}

	private boolean validatePhnNumber(String phoneNo) {
		String str = phoneNo;
		str = str.replaceAll("[^\\d]", "");
		return str.length() != 10;
	}

	/**
	 * Replaces the main container with the change-password screen for mUser and adds a back-stack
	 * entry so Back returns here.
	 */
	public void loadChangePwdFragment() {
		FragmentTransaction ftMainFragmentTransaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		ftMainFragmentTransaction.replace(R.id.fragment_container,
				FrmChangePassword.newInstance(mUser.getUserId(), null));
		ftMainFragmentTransaction.addToBackStack("FrmChangePAssword");
		ftMainFragmentTransaction.commit();

	}

	/**
	 * Replaces the content of fragmentContainerId in the activity's fragment manager, tagging the
	 * fragment with its toString value. When isSeparate is false, the fragment must implement
	 * OnBackStackChangedListener or the cast fails; it is registered as a listener and the
	 * transaction is stacked under its class name. The commit allows state loss, so it does not
	 * throw after state is saved.
	 */
	public void loadFragment(Fragment objFrmObj, boolean isSeparate,
			FragmentActivity objActvt, int fragmentContainerId) {
		FragmentManager chldFgtManager = objActvt.getSupportFragmentManager();
		FragmentTransaction chldFgtTransaction = chldFgtManager
				.beginTransaction();
		chldFgtTransaction.replace(fragmentContainerId, objFrmObj,
				objFrmObj.toString());
		if (!isSeparate) {
			chldFgtManager
					.addOnBackStackChangedListener((FragmentManager.OnBackStackChangedListener) objFrmObj);
			String backStateName = objFrmObj.getClass().getSimpleName();
			chldFgtTransaction.addToBackStack(backStateName);
		}
		chldFgtTransaction.commitAllowingStateLoss();
	}
}
