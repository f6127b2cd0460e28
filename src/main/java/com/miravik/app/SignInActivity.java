/*
 * Signs a shopkeeper in by email and password, and offers a password-reset request, both sent
 * through one AsyncHttpClient. A tap on the login button runs verifyinput, then checks
 * connectivity, then posts the credentials. A response with status 1 stores the returned id and
 * the logged-in flag in MyApplication and replaces the whole task with ShopDetailActivity. The
 * forgot-password text opens a dialog whose checked address goes to resetpasswordfuntion as a GET.
 * Each request starts the MyApplication spinner, and both its onSuccess and onFailure callbacks
 * stop it.
 */
package com.miravik.app;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.miravik.Application.MyApplication;
import com.miravik.internet.ConnectionDetector;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInActivity extends FragmentActivity implements View.OnClickListener
{
	/**
	 * Both cd and client are created in onCreate, so neither request method may run before it; cd
	 * gates each request on connectivity and client sends both.
	 */
	ConnectionDetector cd;
	AsyncHttpClient client;
	/**
	 * Set by verifyinput only when a check fails, and read only right after it returns false, so
	 * an alert never shows a message left from an earlier attempt.
	 */
	String errormsg="";
	Button loginbtn;
	EditText emailtxt,passwordtxt;
	TextView forgotpasswordtxt;
	ActionBar ab;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sksignin);
		
		loginbtn=(Button)findViewById(R.id.loginbtn);
		forgotpasswordtxt=(TextView)findViewById(R.id.forgotpasswordtxt);
		forgotpasswordtxt.setOnClickListener(this);
		loginbtn.setOnClickListener(this);
		
		emailtxt=(EditText)findViewById(R.id.emailtxt);
		passwordtxt=(EditText)findViewById(R.id.passwordtxt);
		
		client=new AsyncHttpClient();
		cd=new ConnectionDetector(SignInActivity.this);
		
		setActionbar();
	}
	private void callsigninapi() 
	{
		// Validation runs before the connectivity check, so an incomplete form reports the missing
		// field even when offline.
		if(!verifyinput())
		{
			MyApplication.popErrorMsg("Alert!", errormsg, SignInActivity.this);
		}
		else
		{
			if(cd.isConnectingToInternet())
			{
				MyApplication.spinnerStart(SignInActivity.this);
				RequestParams params=new RequestParams();
				params.put("email_id", emailtxt.getText().toString());
				params.put("password", passwordtxt.getText().toString());
				client.post(MyApplication.BASEURL+MyApplication.SHOPKEEPER_LOGIN, params, new AsyncHttpResponseHandler()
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
							// Status 1 means success; any other value shows the server's message
							// field. A body that is not JSON or lacks status ends in the catch,
							// where only a stack trace is printed.
							if(responseobj.getInt("status")==1)
							{
								// The id is read from the nested detail object as sid, unlike the
								// top-level shopkeeper_id that sign-up reads; the logged-in flag
								// set next is what WelcomeActivity checks on later launches.
								MyApplication.getInstance().setShopkeeperId(responseobj.getJSONObject("detail").getString("sid"));
								MyApplication.getInstance().setShopkeeperloggedin(true);
								// CLEAR_TASK together with NEW_TASK discards the current task,
								// including WelcomeActivity, so Back from ShopDetailActivity
								// leaves the app instead of returning here.
								startActivity(new Intent(SignInActivity.this,ShopDetailActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
								finish();
							}
							else
							{
								MyApplication.popErrorMsg("Alert!", responseobj.getString("message"), SignInActivity.this);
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
				MyApplication.popErrorMsg("Alert!", getResources().getString(R.string.Please_connect_internet_connection), SignInActivity.this);
			}
		}
	}
	/**
	 * Stops at the first failing check in the order empty email, email format, empty password; for
	 * example an empty email with an empty password yields only the please_enter_email_id message.
	 */
	private Boolean verifyinput() 
	{
		Boolean flag=true;
		if(TextUtils.isEmpty(emailtxt.getText().toString()))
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
		return flag;
	}
	/**
	 * Suppresses the lint API-level warning for the framework getActionBar call and enables the up
	 * arrow that onOptionsItemSelected handles.
	 */
	@SuppressLint("NewApi")
	private void setActionbar() 
	{
		ab=getActionBar();
		setTitle("Business Login");
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId())
		{
			// The up arrow enabled in setActionbar arrives with this id; finishing returns to the
			// screen that started this one.
			case android.R.id.home:
				{
					finish();
					return true;
				}
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.loginbtn:
				callsigninapi();
				break;
			case R.id.forgotpasswordtxt:
				forgotpassword();
				break;
			default:
				break;
		}
	}
	private void forgotpassword()
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(getResources().getString(R.string.forgot_password_capital));
		alertDialog.setMessage(getResources().getString(R.string.enter_email_address));
		
		// The field is built in code as the dialog's only content and prefilled with the login
		// email, so an address already typed needs only OK.
		final EditText input = new EditText(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
		        LinearLayout.LayoutParams.MATCH_PARENT,
		        LinearLayout.LayoutParams.MATCH_PARENT);
		input.setLayoutParams(lp);
		alertDialog.setView(input);
		input.setText(emailtxt.getText().toString());
		 
		alertDialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() 
		 {
		            public void onClick(DialogInterface dialog,int which) 
		            {
		            	// Same email checks as verifyinput without the password. The builder's
		            	// buttons dismiss the dialog once this returns, so an invalid entry also
		            	// closes it and only the error popup remains.
		            	if(TextUtils.isEmpty(input.getText().toString()))
		            	{
		            		MyApplication.popErrorMsg(getResources().getString(R.string.error),getResources().getString(R.string.please_enter_email_address), SignInActivity.this);
		            	}
		            	else if(!MyApplication.isEmailValid(input.getText().toString()))
		            	{
		            		MyApplication.popErrorMsg(getResources().getString(R.string.error), getResources().getString(R.string.invalid_emailid), SignInActivity.this);
		            	}
		            	else
		            	{
		            		resetpasswordfuntion(input.getText().toString());
		            		dialog.cancel();
		            	}
		            }
		        });
		 
		alertDialog.setNegativeButton(getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() 
		{
		            public void onClick(DialogInterface dialog, int which)
		            {
		                dialog.cancel();
		            }
		        });
		 
		// Showing Alert Message
		alertDialog.show();
		
	}
	private void resetpasswordfuntion(String emailid) 
	{
		if(cd.isConnectingToInternet())
		{
			MyApplication.spinnerStart(SignInActivity.this);
			RequestParams params=new RequestParams();
			// Sent as an encoded query parameter
			params.put("email_id", emailid);
			client.get(MyApplication.BASEURL+MyApplication.FORGOT_PASSWORD, params, new AsyncHttpResponseHandler()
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
						// Any status other than 1 shows the fixed not-recognized text rather than
						// the server's message.
						if(responseobj.getInt("status")==1)
						{
							MyApplication.popMsg("Message","We have sent your password to the email address associated with this account.", SignInActivity.this);
						}
						else
						{
							MyApplication.popErrorMsg("Alert!", "Sorry we don't recognize that email address. Please check your email address and try again.", SignInActivity.this);
						}
					}catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				@Override
			    public void onFailure(Throwable error, String content) 
				{
					super.onFailure(error, content);
					MyApplication.spinnerStop();
				}
			});
		}
		else
		{
			MyApplication.popErrorMsg("Alert!", "Please connect to working Internet connection!", SignInActivity.this);
		}
	}
}
