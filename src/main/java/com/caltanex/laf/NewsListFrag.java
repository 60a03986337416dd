/*
 * Shows the posts of one group as a list of titles, read from the local database using the group
 * id in the launching intent. onCreate and onResume each reload the rows, publish them on the
 * shared app delegate as aPosts and register this activity as the sync's posts-page delegate;
 * onDestroy clears that registration. Sync callbacks redraw the list after an update, or start a
 * background resync after a delete. Tapping a row opens PostView with that row's details and
 * closes this screen, and the action bar's add button opens AddEditPost in create mode.
 */
package com.caltanex.laf;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.caltanex.laf.adapters.NewsListAdapter;
import com.caltanex.laf.db.DBEntity;
import com.caltanex.laf.db.DataService;
import com.caltanex.laf.db.EntityPosts;
import com.caltanex.laf.net.ISyncModel;
import com.caltanex.laf.utils.Utils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class NewsListFrag extends FragmentActivity implements ISyncModel.SyncModelPostDelegate {
	private final String TAG = getClass().getSimpleName();
	/**
	 * Group whose posts are listed; 0 when the intent carries no "groupId" extra.
	 */
	private int groupId;
	private AppDelegate appDelegate;
	private ListView list;
	/**
	 * Header text taken from the "post-name" extra and passed on to PostView as "group-name".
	 */
	public String extra_groupname;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_postlist);
		groupId = getIntent().getIntExtra("groupId", 0);
		extra_groupname = getIntent().getStringExtra("post-name");
		setCustomActionBar(extra_groupname);
		initViews();
		// When the delegate is null, no posts are loaded and the list keeps no adapter.
		appDelegate = ((SharedApplication)getApplication()).getAppDelegate();
		if(appDelegate != null){
			appDelegate.onResume();
			appDelegate.sSync.setDelegatePostsPage(this);
			
			// getting the posts
			DataService dsRead = new DataService(this);
		
			// Rows of the Posts table whose iOwningGroup equals groupId, ordered by the priority
			// sort descriptors the data service builds for Posts.
			List<DBEntity> aPosts = dsRead.GetListOfEntityNamed("Posts", "iOwningGroup", groupId, dsRead.GetPrioritySortIDDescriptorsFor("Posts", true));
			// Replaces whatever list the shared delegate held before.
			appDelegate.aPosts = aPosts;
			
			// With no rows, no adapter is set and only the message is shown.
			if (aPosts.size() < 1)
			{			
				// Set the error label.
				TextView txtError = (TextView) findViewById(R.id.txt_error);
				txtError.setText("No posts to show");
			}	
			else	updateListView(aPosts);
		}
	}
	
	public void initViews(){
		// initialise the controls here.
		list = (ListView) findViewById(R.id.list_postlist);
	}
	
	@Override
	protected void onResume() {
		// Repeats the onCreate load so that posts changed while this screen was hidden appear when
		// it returns. On first start this runs right after onCreate, so the query runs twice.
		appDelegate = ((SharedApplication)getApplication()).getAppDelegate();
		if(appDelegate != null){
			appDelegate.onResume();
			appDelegate.sSync.setDelegatePostsPage(this);
			// getting the posts
			DataService dsRead = new DataService(this);
			List<DBEntity> aPosts = dsRead.GetListOfEntityNamed("Posts", "iOwningGroup", groupId, dsRead.GetPrioritySortIDDescriptorsFor("Posts", true));
			appDelegate.aPosts = aPosts;
			
			if (aPosts.size() < 1)
			{			
				// Set the error label and hide the list.
				TextView txtError = (TextView) findViewById(R.id.txt_error);
				txtError.setText("No posts to show");
				// Unlike onCreate, the list is also hidden here, so rows drawn on an earlier visit
				// disappear once the group has no posts.
				list.setVisibility(View.GONE);
			}	
			else	updateListView(aPosts);
		}		
		super.onResume();
	}
	
	/**
	 * Rebuilds the adapter from posts. The four lists are filled in step, so index i in each
	 * belongs to the i-th post, and a click position picks the matching name, content, id and
	 * date.
	 */
	public void updateListView(List<DBEntity> posts) {
		list.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.txt_error)).setText("");

		final List<String> names = new ArrayList<String>();
		final List<String> content = new ArrayList<String>();
		final List<String> dates = new ArrayList<String>();
		final List<Integer> ids = new ArrayList<Integer>();
		
		for (DBEntity entity : posts) {
			EntityPosts eP = (EntityPosts)entity;
			names.add(decode(eP.sPostName));
			// Null content becomes a fixed message. sPostName is decoded without such a check, so
			// it must be non-null.
			if(eP.sPostContent != null)	{ content.add(decode(eP.sPostContent)); }
			else						{ content.add("Post content not set."); }
			ids.add(eP.iUID);
			dates.add(eP.dPostDate);
		}
		
		// Only the names reach the adapter; null is passed where PostList passes its unread flags.
		NewsListAdapter adapter = new NewsListAdapter(this,names, null); 
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(getApplicationContext(), PostView.class)
				.putExtra("group-name", extra_groupname)
				.putExtra("post-name", names.get(position))
				.putExtra("post-content", content.get(position))
				.putExtra("post-UID", ids.get(position))
				.putExtra("post-date", dates.get(position))
				.putExtra("post-position", position)
				.putExtra("groupId", groupId));
				// The list closes itself after starting PostView.
				finish();
			}
		});
	}
	
	/**
	 * The single-argument URLDecoder.decode uses the platform default charset and turns '+' into a
	 * space, so "Team%20News+2" becomes "Team News 2".
	 */
	public String decode(String s){
  		return URLDecoder.decode(  s   );  
	} 
	
	/**
	 * Hides the stock title and shows an inflated layout instead: the header text, a back button
	 * that runs onBackPressed, and an add button that opens AddEditPost with isEdit false. The
	 * custom view appears only after setDisplayShowCustomEnabled(true) runs at the end.
	 */
	public void setCustomActionBar(String header) {
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater mInflater = LayoutInflater.from(this);
		
		View mCustomView = mInflater.inflate(R.layout.actionbar_postlist, null);
		TextView title = (TextView) mCustomView.findViewById(R.id.txt_group_title);
		title.setText(header);
		Button back = (Button) mCustomView.findViewById(R.id.btn_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		
		ImageButton add = (ImageButton) mCustomView.findViewById(R.id.btn_add);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(NewsListFrag.this, AddEditPost.class)
				.putExtra("isEdit", false));
			}
		});

		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setHomeButtonEnabled(true);
		mActionBar.setTitle("ActionTitle");
		mActionBar.setDisplayShowCustomEnabled(true); 
	}
	
	/**
	 * A closed list no longer answers the sync.
	 */
	@Override
	protected void onDestroy() {
		if (appDelegate != null) appDelegate.sSync.setDelegatePostsPage(null);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Any menu item, including the home-as-up arrow enabled in setCustomActionBar, acts as
	    // back.
	    onBackPressed();
	    return true;
	}
	
	@Override
	public void PostUpdated(boolean isSuccess, int iLastPost) {
		appDelegate.iLastPostSynced = iLastPost;
		// commit writes the preference synchronously before the reload starts.
		getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit().putInt("LastPostSynced", iLastPost).commit();
		
		DataService dsRead = new DataService(this);
		List<DBEntity> aPosts = dsRead.GetListOfEntityNamed("Posts", "iOwningGroup", groupId, dsRead.GetPrioritySortIDDescriptorsFor("Posts", true));
		appDelegate.aPosts = aPosts;
		// Also called when the reload is empty; the list then stays visible with no rows and the
		// message is cleared.
		updateListView(aPosts);
	}
	
	@Override	
	public void PostDeleted(boolean isSuccess) {
		// The resync runs on an AsyncTask background thread, and its result is not used here.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// Last update time from the PostsLastUpdated key, or the current date and time if
				// it was never stored.
				String dtLastPostDate = getSharedPreferences("PREFS", Context.MODE_PRIVATE).getString("PostsLastUpdated", Utils.getCurrentDateTime());
				// Asks the sync to fetch posts for the current user, starting from the parsed
				// date.
				appDelegate.sSync.SyncLatest_posts(appDelegate.iCurrentUserUID, Utils.parseDate(dtLastPostDate));
				return null;
			}
		}.execute();
	}

	
}
