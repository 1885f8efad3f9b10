/*
 * Shows a tournament's league table as grouped rows built by hand inside a LinearLayout.
 * onActivityCreated reads the tour id and starts a StandingFeedTask, which reports back through
 * processFeedResult. On null that method draws a no-connection row with a reload button, and on an
 * empty list it draws an empty row. Otherwise it draws one block per group, with a header row, a
 * row per team and dividers, followed by an ad. A connectivity receiver, registered in onResume
 * and unregistered in onPause, reloads the table when the network returns and no data is held, and
 * onPause also cancels a running download.
 */
package galreTix.Main.tours.standing;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Locale;

import galreTix.Main.App;
import galreTix.Main.R;
import galreTix.Main.tours.standing.feed.StandingFeedListener;
import galreTix.Main.tours.standing.feed.StandingFeedTask;
import galreTix.Main.tours.standing.vo.GroupVO;
import galreTix.Main.tours.standing.vo.StandingVO;
import galreTix.Main.util.AdManager;
import galreTix.Main.util.AnalyticsManager;
import galreTix.Main.util.ConnectionReceiver;
import galreTix.Main.util.EffectiveMeasureManager;
import galreTix.Main.util.Font;
import galreTix.Main.util.Utilities;

public class StandingFragment extends Fragment implements StandingFeedListener, View.OnClickListener, ConnectionReceiver.ConnectionReceiverListener{

	private ConnectionReceiver connectionReceiver;
	
	/**
	 * Kept from onCreateView so that processFeedResult can inflate rows later.
	 */
	private LayoutInflater inflater;
	
	private int tourId;
	
	private LinearLayout loList;
	
	/**
	 * Holds the last result from the task: null before any result and null again after a timed-out
	 * one, which onNetworkConnectionChanged uses to decide on a reload.
	 */
	private ArrayList<GroupVO> itemsList;
	
	/**
	 * Current download, kept so that a newer load or onPause can cancel it while it runs.
	 */
	private StandingFeedTask feedTask;
	
	private IntentFilter intentFilter ;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
        connectionReceiver = new ConnectionReceiver();
    	connectionReceiver.setConnectionReceiverListener(this);
    	
    	intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    	
    	this.inflater = inflater;
		View rootView = inflater.inflate(R.layout.fragment_standing, container, false);
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	
		// Requires an arguments Bundle, and a missing tourId key gives 0 through Bundle.getInt.
		// The id must be set before loadContent puts it in the feed URL, and initList relies on
		// getView, which exists once onCreateView has returned.
		tourId = getArguments().getInt("tourId");
	
		// ---------------------------- initialize views ---------------------------- // 
		initList();
		
		// ---------------------------- load content ---------------------------- //	
		loadContent();
		
		super.onActivityCreated(savedInstanceState);		
	}
	
	@Override
	public void onStart(){		
		super.onStart();
		
		// Analytics
		AnalyticsManager.track("Tournaments standing");
		
		// EffectiveMeasure
		EffectiveMeasureManager.logEffectiveMeasure(getContext(), "Sports/Tournaments standing");		
	}
	
	@Override
	public void onPause(){
	
		super.onPause();
		
		// unregisterReceiver throws when the receiver is not registered, so the failure is caught
		// and logged instead of ending the pause.
		try{
        	App.getContext().unregisterReceiver(connectionReceiver);
        }catch(Exception e){
        	e.printStackTrace();
        }
		
		// A cancelled task skips onPostExecute, so no rows are drawn into a paused fragment.
		if (feedTask != null && feedTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
			feedTask.cancel(true);
		}		
	}
	
	@Override
	public void onResume(){
	
		// The receiver is registered on the application context, which matches the unregister call
		// in onPause.
		super.onResume();
		
		// ---------------------------- network state manager ---------------------------- // 
        App.getContext().registerReceiver(connectionReceiver, intentFilter);		
	}
	
	private void initList() {
	
		// The reload button stays hidden until a timed-out result shows it.
		getView().findViewById(R.id.loReload).setVisibility(View.GONE);
		getView().findViewById(R.id.loReload).setOnClickListener(this);
		
		loList = (LinearLayout)getView().findViewById(R.id.loList);
		loList.setGravity(Gravity.CENTER);				
	}
	
	private void loadContent() {
		
		// Any running download is cancelled first, so only the newest task reaches
		// processFeedResult.
		if (feedTask != null && feedTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
			feedTask.cancel(true);
		}
		
		// Locale.US keeps the %d digits ASCII whatever the device locale, and the feed id
		// "standing" is the value processFeedResult checks for.
		feedTask = new StandingFeedTask(this, String.format(Locale.US, "http://feeds.sportsfeed.example/Arpu/StandingsFeed.aspx?lang=1&tourid=%d", tourId), "standing");
		feedTask.execute();
		// The spinner is shown after execute, whose onPreExecute runs synchronously and may
		// already have cancelled the task when offline.
		getView().findViewById(R.id.pbLoading).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.loReload).setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
	
		switch(v.getId()){
		
			case R.id.loReload:
				loadContent();					
			break;
		}
	}
	
	@Override
	public void processFeedResult(ArrayList<GroupVO> groups, String feedId) {

		this.itemsList = groups;
		
		View view;
		
		// The spinner is hidden before the detach check, and the null checks guard against a
		// result that arrives after the view is gone.
		if(getView()!=null && getView().findViewById(R.id.pbLoading)!=null){
			getView().findViewById(R.id.pbLoading).setVisibility(View.GONE);
		}
					
		// check if activity is still alive
		if(getActivity()==null)
			return;
				
		if(feedId.equals("standing")){
			
			// A null list means the task timed out, so a no-connection row is appended and the
			// reload button is shown for a retry.
			if(groups==null){
				
				Log.d("lol", "* StandingFragment.processFeedResult(), timeout");
							
				view = inflater.inflate(R.layout.row_empty, null);
				ImageView imgIcon = (ImageView)view.findViewById(R.id.image);
				imgIcon.setBackgroundResource(R.drawable.no_connection);					
				loList.addView(view);
			
				getView().findViewById(R.id.loReload).setVisibility(View.VISIBLE);					
			}
			else if(groups.isEmpty()){
				
				Log.d("lol", "* StandingFragment.processFeedResult(), no result found");
				
				// An empty list gets the empty row with a 30px top margin and a 10px bottom
				// margin, and no reload button.
				view = inflater.inflate(R.layout.row_empty, null);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 30, 0, 10);
				view.setLayoutParams(params);
				loList.addView(view);
			}				
			else{
				TextView txtTeam, txtPlayed, txtTie, txtLose, txtWin, txtPoints; 
				ImageView image;
				
				// Only the success path clears earlier rows, so a drawn table replaces any
				// previous error row or empty row.
				loList.removeAllViews();
				
				for(int i=0; i<groups.size(); i++){
						
					GroupVO vo = groups.get(i);
					
					// group name
					if(vo.groupId != -1) {					
						// A group id of -1 marks the default group that the task creates for feeds
						// without Group tags; that group gets no title row, and its block gets
						// 10px margins instead.
						view =  inflater.inflate(R.layout.row_matches_group_title, null);
						TextView tourName = (TextView)view.findViewById(R.id.tourName);
						tourName.setText(vo.groupName);
						tourName.setTypeface(Font.medium);

						loList.addView(view);
					}					
					
					// create the group style
					view =  inflater.inflate(R.layout.lo_matches_group, null);
					loList.addView(view);	
					
					// Header rows and team rows go into the inner lo container of the group block,
					// not into loList.
					LinearLayout lo = (LinearLayout)view.findViewById(R.id.lo);		
					
					if(vo.groupId == -1) {				
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						params.setMargins(10, 10, 10, 10);
						lo.setLayoutParams(params);
					}
		            		
		            // add the header row
		            view =  inflater.inflate(R.layout.row_standing_header, null);
		            
		            TextView txtTeamName = (TextView)view.findViewById(R.id.teamName);
		            TextView txtPlayedName = (TextView)view.findViewById(R.id.played);
		            TextView txtTieName = (TextView)view.findViewById(R.id.tie);
		            TextView txtLoseName = (TextView)view.findViewById(R.id.lose);
		            TextView txtWinName = (TextView)view.findViewById(R.id.win);
		            TextView txtPointsName = (TextView)view.findViewById(R.id.points);
		            
		            txtTeamName.setTypeface(Font.light);
		            txtPlayedName.setTypeface(Font.light);
		            txtTieName.setTypeface(Font.light);
		            txtLoseName.setTypeface(Font.light);
		            txtWinName.setTypeface(Font.light);
		            txtPointsName.setTypeface(Font.light);		          
		            
		            lo.addView(view);
		            
					for(int j=0; j<vo.standingItems.size(); j++){
						
						StandingVO standingVO = vo.standingItems.get(j);
						
						view =  inflater.inflate(R.layout.row_standing, null);
						
			            txtTeam = (TextView)view.findViewById(R.id.teamName);
			            image = (ImageView)view.findViewById(R.id.teamLogo);
			            txtPlayed = (TextView)view.findViewById(R.id.played);
			            txtTie = (TextView)view.findViewById(R.id.tie);
			            txtLose = (TextView)view.findViewById(R.id.lose);
			            txtWin = (TextView)view.findViewById(R.id.win);
			            txtPoints = (TextView)view.findViewById(R.id.points);
			            
			            txtTeam.setText(standingVO.teamName);
			            txtPlayed.setText(String.valueOf(standingVO.played));
			            txtTie.setText(String.valueOf(standingVO.tie));
			            txtLose.setText(String.valueOf(standingVO.lose));
			            txtWin.setText(String.valueOf(standingVO.win));
			            txtPoints.setText(String.valueOf(standingVO.points));
			            
			            txtTeam.setTypeface(Font.light);
			            
			            // ImageLoader fetches the logo URL and sets it on the row's image view
			            // without blocking this loop.
			            ImageLoader.getInstance().displayImage(standingVO.teamLogo, image);
			            			            
			            lo.addView(view);
			            
			            // add a divider
			            if(j<vo.standingItems.size()-1){
				            // A 2px light-grey divider goes only between rows and not after the
				            // last one, so 4 teams give 3 dividers.
				            View v = new View(getActivity());
				            v.setBackgroundColor(0xffeeeeee);
				            lo.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
			            }
		            }					
				}	
				
				// include an advert
				AdManager.insertAd(loList);
			}
		}
	}

	@Override
	public void onNetworkConnectionChanged(boolean isConnected) {
		
		// Reloads only when connected and Utilities.isNullList(itemsList) holds, so a table
		// already on screen is not fetched again on every connectivity change.
		if(isConnected && Utilities.isNullList(itemsList))
			loadContent();		
	}		
}
