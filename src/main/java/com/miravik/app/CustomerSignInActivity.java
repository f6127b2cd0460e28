/*
 * Logs a customer in from an email field and a mobile number field. A click on the login button
 * runs verifyinput, which stops at the first bad field and leaves its message in errormsg for the
 * alert. Only valid input with a network connection reaches the login POST. On status 1 the
 * returned customer_id and the logged-in flag are stored in MyApplication, and CategoryActivity
 * replaces the whole task; otherwise the server's message is shown.
 */
package com.miravik.app;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.miravik.Application.MyApplication;
import com.miravik.internet.ConnectionDetector;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerSignInActivity extends FragmentActivity implements View.OnClickListener{

	ActionBar ab;
	Button loginbtn;
	EditText mobilenotxt,emailtxt;
	AsyncHttpClient client;
	ConnectionDetector cd;
	/**
	 * Holds the message of the first failed check; verifyinput sets it and callsigninapi reads it
	 * straight after.
	 */
	String errormsg="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customersignin);
		loginbtn=(Button)findViewById(R.id.loginbtn);
		loginbtn.setOnClickListener(this);
		mobilenotxt=(EditText)findViewById(R.id.mobilenotxt);
		emailtxt=(EditText)findViewById(R.id.emailtxt);
		client=new AsyncHttpClient();
		cd=new ConnectionDetector(this);
		setActionbar();
	}
	
	@SuppressLint("NewApi")
	private void setActionbar()
	{
		ab=getActionBar();
		setTitle("Customer Login");
		ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	  
	        case android.R.id.home:
	        { 
	        	
	        	finish();
	        }
	        	// Returning true marks the Up press as handled here, so super is not called for
	        	// it.
	        	return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.loginbtn:
			
			callsigninapi();
			break;
		}
	}

	private void callsigninapi() {
		if(!verifyinput())
		{
			// errormsg is current here because verifyinput has just run and set it on failure.
			MyApplication.popErrorMsg("Alert!", errormsg ,CustomerSignInActivity.this);
		}
		else
		{
			if(cd.isConnectingToInternet())
			{
				// Started before the request; both response callbacks stop it.
				MyApplication.spinnerStart(this);
				RequestParams params=new RequestParams();
				params.put("customer_name", mobilenotxt.getText().toString());
				params.put("customer_no", emailtxt.getText().toString());
				params.put("password", "123456");
				client.post(MyApplication.BASEURL+MyApplication.CUSTOMER_LOGIN, params, new AsyncHttpResponseHandler()
						{
					@Override
					public void onSuccess(int statuscode, String response) {
						super.onSuccess(statuscode, response);
						MyApplication.spinnerStop();
						System.out.println("response:"+response);
						try {
							JSONObject responseobj = new JSONObject(response);
							
							if(responseobj.getInt("status")==1)
							{
								MyApplication.setCustomerId(responseobj.getString("customer_id"));
								MyApplication.getInstance().setuserloggedin(true);
								// CLEAR_TASK together with NEW_TASK empties the back stack, so
								// Back from CategoryActivity does not return to this login screen.
								startActivity(new Intent(CustomerSignInActivity.this, CategoryActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
								finish();
							}
							else
							{
								// Shows the server's own text; a reply without "message" throws
								// JSONException, which is only printed.
								MyApplication.popErrorMsg("Alert!",responseobj.getString("message"), CustomerSignInActivity.this);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}	
					}
					
					@Override
					public void onFailure(Throwable arg0, String response) {
						super.onFailure(arg0, response);
						// A failed request only hides the spinner; the user gets no alert.
						MyApplication.spinnerStop();
					}
						});
			}
			else
		 	{
		 		MyApplication.popErrorMsg("Alert!", getResources().getString(R.string.Please_connect_internet_connection), CustomerSignInActivity.this);
		 	}
		}
	}
	
	// Verify Input data fields
	private Boolean verifyinput()
	 {
		Boolean flag=true;
		 // Checks run on the email first and then on the mobile number, so only the first failing
		 // field is reported.
		 if (TextUtils.isEmpty(emailtxt.getText().toString()))
		 {
			 errormsg=getResources().getString(R.string.please_enter_email_id);
			 flag= false;
		 }
		 else if (!MyApplication.isEmailValid(emailtxt.getText().toString()))
		 {
			 errormsg=getResources().getString(R.string.invalid_emailid);
			 flag= false;
		 }
		 else if (TextUtils.isEmpty(mobilenotxt.getText().toString()))
		 {
			 errormsg=getResources().getString(R.string.enter_mobile_number);
			 flag= false;
		 }
		 else if (mobilenotxt.getText().toString().length()!= 10)
		 {
			 errormsg=getResources().getString(R.string.invalid_mobile_number);
			 flag= false;
		 }
		return flag;
		
     }
	
	
	
}
