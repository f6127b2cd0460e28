/*
 * Shows the shared shop list from the DataManager singleton in a ListView and turns a row tap into
 * a CustomerShopDetailActivity launch that carries the row index as "position". addfav and
 * removefav post the shop and customer ids to the favourite endpoints. On a reply whose status is
 * 1 they flip that shop's is_fav flag to "Y" or "N" in the shared list and refresh the adapter.
 * Both rely on onActivityCreated having already created the connection detector, HTTP client and
 * adapter.
 */
package com.miravik.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.miravik.Application.MyApplication;
import com.miravik.DataManager.DataManager;
import com.miravik.adapter.ListAdapter;
import com.miravik.app.CustomerShopDetailActivity;
import com.miravik.app.R;
import com.miravik.internet.ConnectionDetector;

import org.json.JSONException;
import org.json.JSONObject;

public class ListFragment extends Fragment implements AdapterView.OnItemClickListener {

	ListView categorylist;
	ListAdapter listAdapter;
	ConnectionDetector cd;
	AsyncHttpClient client;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView() is non-null here because onActivityCreated runs after onCreateView has
		// returned the inflated fragment_list layout.
		categorylist = (ListView) getView().findViewById(R.id.categorylist);
		// The favourite handlers change items of getShoplist() in place and then only call
		// notifyDataSetChanged, so they rely on this adapter reading that same list.
		listAdapter = new ListAdapter(this, getActivity(),DataManager.getInstance().getShoplist());
		cd = new ConnectionDetector(getActivity());
		client=new AsyncHttpClient();

		categorylist.setAdapter(listAdapter);
		categorylist.setOnItemClickListener(this);
	}

	/**
	 * position indexes the DataManager shop list; with no connection only an alert appears, and no
	 * request is sent and no state changes.
	 */
	public void addfav(final int position)
	{
		if (cd.isConnectingToInternet()){
			MyApplication.spinnerStart(getActivity());
			RequestParams params=new RequestParams();
			params.put("shop_id",DataManager.getInstance().getShoplist().get(position).getShop_id());
			params.put("customer_id",MyApplication.getCustomerId());
			client.post(MyApplication.BASEURL+MyApplication.ADD_FAV_API,params,new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, String response) {
					super.onSuccess(statusCode, response);
					// The spinner is stopped on both the success and the failure path, so it is
					// cleared however the request ends.
					MyApplication.spinnerStop();
					System.out.println("response:"+response);
					try {
						JSONObject object=new JSONObject(response);
						// Only status 1 marks the shop as favourite; any other status, or a body
						// that is not JSON (caught below), leaves the flag and the list unchanged
						// and shows no message.
						if(object.getInt("status")==1){
							DataManager.getInstance().getShoplist().get(position).setIs_fav("Y");
							listAdapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable error, String response) {
					super.onFailure(error, response);
					MyApplication.spinnerStop();
					// Network or HTTP errors show the throwable's message in an alert.
					MyApplication.popErrorMsg("Alert!",error.getMessage(),getActivity());

				}
			});
		}else {
			MyApplication.popErrorMsg("Alert!", getResources().getString(R.string.Please_connect_internet_connection), getActivity());
		}
	}

	/**
	 * Works like addfav but posts to REMOVE_FAV_API and sets is_fav back to "N" on status 1.
	 */
	public void removefav(final int position)
	{
		if (cd.isConnectingToInternet()){
			MyApplication.spinnerStart(getActivity());
			RequestParams params=new RequestParams();
			params.put("shop_id",DataManager.getInstance().getShoplist().get(position).getShop_id());
			params.put("customer_id",MyApplication.getCustomerId());
			client.post(MyApplication.BASEURL+MyApplication.REMOVE_FAV_API,params,new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, String response) {
					super.onSuccess(statusCode, response);
					MyApplication.spinnerStop();
					System.out.println("response:"+response);
					try {
						JSONObject object=new JSONObject(response);
						if(object.getInt("status")==1){
							DataManager.getInstance().getShoplist().get(position).setIs_fav("N");
							listAdapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable error, String response) {
					super.onFailure(error, response);
					MyApplication.spinnerStop();
					MyApplication.popErrorMsg("Alert!",error.getMessage(),getActivity());

				}
			});
		}else {
			MyApplication.popErrorMsg("Alert!", getResources().getString(R.string.Please_connect_internet_connection), getActivity());
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_list, container,
				false);
		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// The row index is passed as the "position" extra, the same kind of index the map screen's
		// marker titles carry.
		startActivity(new Intent(getActivity(), CustomerShopDetailActivity.class).putExtra("position",position));
	}

}
