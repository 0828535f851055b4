/*
 * Asks for a password reset by email. The back button defers to the activity's back handling.
 * Submit hides the keyboard and, if the trimmed address is not empty, calls
 * HashlyService.forgetPassword through doAsync with a wait message. A true result shows a
 * check-email toast and goes back, and any other result shows a wrong-address toast.
 */
package com.welvivia.ly.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.pelrotia.utill.BasicFragment;
import com.pelrotia.utill.Callback;
import com.pelrotia.utill.Debug;
import com.welvivia.ly.R;
import com.welvivia.ly.webservice.HashlyService;

import java.util.concurrent.Callable;

public class ForgetPasswordFragment extends BasicFragment implements
		View.OnClickListener {

	private EditText edt_email;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View convertView = inflater.inflate(R.layout.fragment_forgetpassword,
				container, false);
		initUiControl(convertView);
		return convertView;
	}

	private void initUiControl(View convertView) {
		try {
			// A missing view throws inside the try. The exception is logged and edt_email may stay
			// null.
			edt_email = (EditText) convertView.findViewById(R.id.edt_email);
			convertView.findViewById(R.id.btn_back).setOnClickListener(this);
			convertView.findViewById(R.id.btn_submit).setOnClickListener(this);
		} catch (Exception exp) {
			Debug.log(exp);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			getActivity().onBackPressed();
		} else if (v.getId() == R.id.btn_submit) {
			hideSoftKeyboard();
			// Input of only spaces trims to length 0, so nothing is sent and no message is shown.
			if (edt_email.getText().toString().trim().length() > 0) {
				doAsync(getString(R.string.app_name), "wait...",
						new Callable<Boolean>() {
							@Override
							public Boolean call() throws Exception {
								// The field is read again inside the Callable and trimmed again,
								// so the text sent is whatever the field holds at that moment.
								return HashlyService.forgetPassword(
										getActivity(), edt_email.getText()
												.toString().trim());
							}
						}, new Callback<Boolean>() {

							@Override
							public void onCallback(Boolean pCallbackValue) {
								// true means the reset request was accepted. The fragment then
								// leaves through onBackPressed right after the toast.
								if (pCallbackValue) {
									Toast.makeText(
											getActivity(),
											getString(R.string.lbl_txt_checkemail),
											Toast.LENGTH_SHORT).show();
									getActivity().onBackPressed();
								} else {
									Toast.makeText(
											getActivity(),
											getString(R.string.lbl_txt_wrongemailaddress),
											Toast.LENGTH_SHORT).show();
								}
							}
						});
			}
		}
	}
}
