/*
 * Registers a new shopkeeper with name, email, mobile number and password, following the same
 * validate, connectivity check and POST sequence as sign-in. verifyinput runs first and leaves its
 * message in errormsg; only when it passes and the device is online does the request go to
 * SHOPKEEPER_REGISTER. A status of 1 stores the returned shopkeeper_id, marks the shopkeeper
 * logged in and replaces the task with ShopDetailActivity, so WelcomeActivity routes straight
 * there on later launches.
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

public class SignUpActivity extends FragmentActivity implements View.OnClickListener
{
	ConnectionDetector cd;
	AsyncHttpClient client;
	String errormsg="";
	Button signupbtn;
	ActionBar ab;
	EditText nametxt,emailtxt,passwordtxt,conformpasswordtxt,mobilenotxt;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup);
		
		signupbtn=(Button)findViewById(R.id.signupbtn);
		nametxt=(EditText)findViewById(R.id.nametxt);
		emailtxt=(EditText)findViewById(R.id.emailtxt);
		passwordtxt=(EditText)findViewById(R.id.passwordtxt);
		conformpasswordtxt=(EditText)findViewById(R.id.conformpasswordtxt);
		mobilenotxt=(EditText)findViewById(R.id.mobilenotxt);
		
		signupbtn.setOnClickListener(this);
		client=new AsyncHttpClient();
		cd=new ConnectionDetector(SignUpActivity.this);
		
		setActionbar();
	}
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.signupbtn:
				callsignupapi();
				break;
			default:
				break;
		}
	}
	private void callsignupapi() 
	{
		if(!verifyinput())
		{
			MyApplication.popErrorMsg("Alert!", errormsg, SignUpActivity.this);
		}
		else
		{
			if(cd.isConnectingToInternet())
			{
				MyApplication.spinnerStart(SignUpActivity.this);
				// The confirmation field is only compared locally in verifyinput and is not sent
				// with the request.
				RequestParams params=new RequestParams();
				params.put("shopkeeper_name", nametxt.getText().toString());
				params.put("email_id", emailtxt.getText().toString());
				params.put("mobile_no", mobilenotxt.getText().toString());
				params.put("password", passwordtxt.getText().toString());
				client.post(MyApplication.BASEURL+MyApplication.SHOPKEEPER_REGISTER, params, new AsyncHttpResponseHandler()
				{
					@Override
					public void onSuccess(int statusCode, String content) 
					{
						super.onSuccess(statusCode, content);
						MyApplication.spinnerStop();
						System.out.println("response:"+content);
						try
						{
							JSONObject responseobj=new JSONObject(content);
							// Status 1 means success; any other value shows the server's message,
							// and a body that is not JSON or lacks status only prints a stack
							// trace.
							if(responseobj.getInt("status")==1)
							{
								// Registration returns the id at the top level as shopkeeper_id,
								// not nested under detail as the login response does.
								MyApplication.getInstance().setShopkeeperId(responseobj.getString("shopkeeper_id"));
								MyApplication.getInstance().setShopkeeperloggedin(true);
								// Clearing the task means Back from ShopDetailActivity does not
								// reopen this form or WelcomeActivity.
								startActivity(new Intent(SignUpActivity.this,ShopDetailActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
								finish();
							}
							else
							{
								MyApplication.popErrorMsg("Alert!", responseobj.getString("message"), SignUpActivity.this);
							}
						}catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
					@Override
				    public void onFailure(Throwable error, String content) 
					{
						// A network or HTTP error only stops the spinner; no message is shown.
						super.onFailure(error, content);
						MyApplication.spinnerStop();
					}
				});
			}
			else
			{
				MyApplication.popErrorMsg("Alert!", getResources().getString(R.string.Please_connect_internet_connection), SignUpActivity.this);
			}
		}
	}
	/**
	 * Checks run in a fixed order and the first failure wins: name, email, email format, password,
	 * mobile, mobile length, confirmation, password length. Because the match test comes before
	 * the length test, abc12 typed twice reports password_validation, while abc12345 against
	 * abc12346 reports password_not_match.
	 */
	private Boolean verifyinput() 
	{
		Boolean flag=true;
		if(TextUtils.isEmpty(nametxt.getText().toString()))
		{
			errormsg=getResources().getString(R.string.please_enter_shopkeeper_name);
			flag=false;
		}
		else if(TextUtils.isEmpty(emailtxt.getText().toString()))
		{
			errormsg=getResources().getString(R.string.please_enter_email_id);
			flag=false;
		}
		else if(!MyApplication.isEmailValid(emailtxt.getText().toString()))
		{
			errormsg=getResources().getString(R.string.invalid_emailid);
			flag=false;
		}
		else if(TextUtils.isEmpty(passwordtxt.getText().toString()))
		{
			errormsg=getResources().getString(R.string.please_enter_password);
			flag=false;
		}
		else if(TextUtils.isEmpty(mobilenotxt.getText().toString()))
		{
			errormsg=getResources().getString(R.string.enter_mobile_number);
			flag=false;
		}
		else if(mobilenotxt.getText().toString().length()!=10)
		{
			errormsg=getResources().getString(R.string.invalid_mobile_number);
			flag=false;
		}
		else if(!conformpasswordtxt.getText().toString().equals(passwordtxt.getText().toString()))
		{
			errormsg=getResources().getString(R.string.password_not_match);
			flag=false;
		}
		else if(passwordtxt.getText().toString().length()<8)
		{
			errormsg=getResources().getString(R.string.password_validation);
			flag=false;
		}
		return flag;
	}
	@SuppressLint("NewApi")
	private void setActionbar() 
	{
		ab=getActionBar();
		setTitle("Business Signup");
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId())
		{
			// The up arrow enabled in setActionbar arrives with this id; finishing returns to
			// WelcomeActivity when it started this screen.
			case android.R.id.home:
				{
					finish();
					return true;
				}
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
