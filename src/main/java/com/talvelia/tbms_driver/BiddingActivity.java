/*
 * Lists jobs open to bidding for the driver's office and lets the driver bid on one. onCreate
 * wires the RecyclerView to a BiddingAdapter, reads office_name from the default SharedPreferences
 * and requests the list. The Retrofit callback stores the rows in biddings and hands them to the
 * adapter. A tap indexes that same list by position, so adapter rows and biddings must stay in
 * step. After a bid succeeds the screen either moves to Live_Jobs or reloads the list.
 */
package com.talvelia.tbms_driver;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talvelia.tbms_driver.changes.BiddingAdapter;
import com.talvelia.tbms_driver.changes.OnItemClickListener;
import com.talvelia.tbms_driver.network.ServiceGenerator;
import com.talvelia.tbms_driver.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BiddingActivity extends Activity implements OnItemClickListener {
	private SharedPreferences sh;
	private BiddingAdapter mAdapter;
	private RecyclerView recyclerView;
	private LinearLayoutManager mLayoutManager;
	private ProgressBar pb;
	/**
	 * Indexed by adapter position in onItemClick; replaced by each successful response.
	 */
	private List<Bidding> biddings = new ArrayList<>(0);
	private String totalMileage = "";
	TextView data_not_available;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bidding);
		this.recyclerView = ((RecyclerView) findViewById(R.id.rv));
		this.pb = ((ProgressBar) findViewById(R.id.pb));

		data_not_available = (TextView) findViewById(R.id.data_not_available);
		data_not_available.setVisibility(View.GONE);

		this.pb.setVisibility(View.VISIBLE);
		initializeAdapterView();
		this.sh = PreferenceManager.getDefaultSharedPreferences(this);

		String officeName = this.sh.getString("office_name", "");
		callBiddingListAPI(officeName,
						Constants.biddinglist);
	}

	public void initializeAdapterView() {
		this.mLayoutManager = new LinearLayoutManager(this);
		this.recyclerView.setLayoutManager(this.mLayoutManager);
		// The adapter receives this activity, which implements OnItemClickListener.
		this.mAdapter = new BiddingAdapter(this);
		this.recyclerView.setAdapter(this.mAdapter);
	}

	private void showList(List<Bidding> list) {
		this.mAdapter.setList(list);
	}

	public void callBiddingListAPI(String mOfficeName, String type) {
		this.pb.setVisibility(View.GONE);
		ServiceGenerator.getService().
				getBiddingList(mOfficeName,
							type).enqueue(new Callback<ResponseBiddingList>() {

			@Override
			public void onResponse(Call<ResponseBiddingList> call, Response<ResponseBiddingList> response) {
				// Retrofit gives a null body for non-2xx replies; these are routed to onFailure as
				// an HttpException so their message appears in a toast.
				if (response.body() == null) {
					onFailure(call, new retrofit2.HttpException(response));
					return;
				}
				// Reassigned even when the reply holds a null or empty list.
				biddings = response.body().getdATA();
				if ((biddings != null) && (biddings.size() > 0)) {
					showList(biddings);
					data_not_available.setVisibility(View.GONE);
					return;
				} else {
					// A null or empty list shows the notice in place of the rows.
					showList(new ArrayList<Bidding>());
					data_not_available.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(Call<ResponseBiddingList> call, Throwable throwable) {
				Toast.makeText(BiddingActivity.this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onItemClick(int position) {
		// equalsIgnoreCase also accepts YES or Yes; any value other than yes or no makes the tap
		// do nothing.
		String enableBidding = this.biddings.get(position).getEnableBidding();
		if (enableBidding.equalsIgnoreCase("yes"))
		{
			showPlaceBidDialog(
					this.biddings.get(position).getJobId(),
					this.biddings.get(position).getPickup(),
					this.biddings.get(position).getDestination());
		}else if(enableBidding.equalsIgnoreCase("no")){
			showNoPlaceBidDialog();
		}
	}

	private void showNoPlaceBidDialog() {
		new NotPlaceBidDialogFragment(this).show();
	}

	private void showPlaceBidDialog(String jobID, String pickUp, String destination) {
		PlaceBidDialogFragment placeBidDialogFragment = new PlaceBidDialogFragment(this, jobID, pickUp, destination);
		placeBidDialogFragment.show();
		placeBidDialogFragment.setOnSuccessListener(new PlaceBidDialogFragment.OnSuccessListener() {
			@Override
			public void onSuccess(String message) {
				// Only this exact server text counts as the job being allocated; any other success
				// message re-requests the list for the same office.
				if(message.equals("Your bid has been accepted and job allocated.")){
					Intent live_jobs_intent = new Intent(BiddingActivity.this, Live_Jobs.class);
					startActivity(live_jobs_intent);
					finish();
				}
				else{
					callBiddingListAPI(sh.getString("office_name", ""),
							Constants.biddinglist);
				}
			}
		});
	}
}
