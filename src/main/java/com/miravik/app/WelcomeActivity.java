/*
 * Entry screen that routes by saved login state: a stored shopkeeper login opens
 * ShopDetailActivity, a stored user login opens CategoryActivity, and otherwise its three controls
 * open shopkeeper sign-up, shopkeeper sign-in or customer sign-in.
 */
package com.miravik.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.miravik.Application.MyApplication;

public class WelcomeActivity extends Activity implements View.OnClickListener
{
	TextView shopkeepersignupbtn,shopkeeperloginbtn;
	Button customerloginbtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welcome);
		
		shopkeeperloginbtn=(TextView)findViewById(R.id.shopkeeperloginbtn);
		shopkeepersignupbtn=(TextView)findViewById(R.id.shopkeepersignupbtn);
		customerloginbtn=(Button)findViewById(R.id.customerloginbtn);
		
		shopkeepersignupbtn.setOnClickListener(this);
		shopkeeperloginbtn.setOnClickListener(this);
		customerloginbtn.setOnClickListener(this);
		
		// The shopkeeper flag is checked first, so if both flags are set the shop screen wins;
		// finish removes this screen so Back does not return to it.
		if(MyApplication.getInstance().IsShopkeeperloggedin())
		{
			startActivity(new Intent(WelcomeActivity.this,ShopDetailActivity.class));
			finish();
		}
		else if(MyApplication.getInstance().Isuserloggedin())
		{
			startActivity(new Intent(WelcomeActivity.this,CategoryActivity.class));
			finish();
		}
	}
	
	@Override
	public void onClick(View v)
	{
		// These screens start without finishing this one, so Back from them returns here.
		switch(v.getId())
		{
			case R.id.shopkeepersignupbtn:
				startActivity(new Intent(WelcomeActivity.this,SignUpActivity.class));
				break;
			case R.id.shopkeeperloginbtn:
				startActivity(new Intent(WelcomeActivity.this,SignInActivity.class));
				break;
			case R.id.customerloginbtn:
				startActivity(new Intent(WelcomeActivity.this,CustomerSignInActivity.class));
				break;
			default:
				break;
		}
	}
}
