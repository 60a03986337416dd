/*
 * Shows the posts of one group from the local database, passes unread flags to the list adapter,
 * and opens a tapped post in PostView. The delegate is read once in onCreate; when it is present,
 * this activity registers as the sync's posts-page delegate and loads the rows, and onResume
 * reloads them each time the screen returns. Sync callbacks redraw the list after an update, or
 * ask for the latest posts after a delete. Only admins and power users get the add button, which
 * opens AddEditPost for a new post and closes the list.
 */
package com.caltanex.laf;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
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
import com.caltanex.laf.utils.OnItemSingleClickListener;
import com.caltanex.laf.utils.Utils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostList extends FragmentActivity implements ISyncModel.SyncModelPostDelegate{
	private final String TAG = getClass().getSimpleName();
	private int groupId;
	private AppDelegate appDelegate;
	private ListView list;
	public String extra_groupname;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_postlist);
		// Read before setCustomActionBar, which needs isAdmin and isPowerUser from it without a
		// null check.
		appDelegate = ((SharedApplication)getApplication()).getAppDelegate();
		groupId = getIntent().getIntExtra("groupId", 0);
		extra_groupname = getIntent().getStringExtra("post-name");
		setCustomActionBar(extra_groupname);
		initViews();
		if(appDelegate != null){
			appDelegate.sSync.setDelegatePostsPage(this);
			
			// getting the posts
			DataService dsRead = new DataService(this);
		
			List<DBEntity> aPosts = dsRead.GetListOfEntityNamed("Posts", "iOwningGroup", groupId, dsRead.GetPrioritySortIDDescriptorsFor("Posts", true));
			appDelegate.aPosts = aPosts;
			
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
		// Unlike onCreate, this does not re-read the delegate or re-register as the sync delegate.
		if(appDelegate != null){
			
			// getting the posts
			DataService dsRead = new DataService(this);
			List<DBEntity> aPosts = dsRead.GetListOfEntityNamed("Posts", "iOwningGroup", groupId, dsRead.GetPrioritySortIDDescriptorsFor("Posts", true));
			appDelegate.aPosts = aPosts;
			
			if (aPosts.size() > 0)			{
				updateListView(aPosts);
			}else{
				TextView txtError = (TextView) findViewById(R.id.txt_error);
				txtError.setText("No posts to show");
				// Hides rows left from an earlier visit once the group has no posts.
				list.setVisibility(View.GONE);
			}
		}			
		super.onResume();
	}
	
	/**
	 * Fills seven lists in step, so index i in each belongs to the i-th post. A click position
	 * then picks the matching title, content, id, date, owner and attachment flag.
	 */
	public void updateListView(List<DBEntity> posts) {
		list.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.txt_error)).setText("");

		final List<String> names = new ArrayList<String>();
		final List<String> content = new ArrayList<String>();
		final List<String> dates = new ArrayList<String>();
		final List<Integer> users = new ArrayList<Integer>();
		final List<Integer> ids = new ArrayList<Integer>();
		final List<Boolean> atts = new ArrayList<Boolean>();
		// Maps each decoded post name to its isNotRead flag. Posts with the same decoded name
		// share one entry, and the later post's flag wins.
		final Map<String, Boolean> unreadsMap = new HashMap<String, Boolean>();
		
		for (DBEntity entity : posts) {
			EntityPosts eP = (EntityPosts)entity;
			names.add(decode(eP.sPostName));
			users.add(eP.iOwningUser);
			if(eP.sPostContent != null)	{ content.add(decode(eP.sPostContent)); }
			else						{ content.add("Post content not set."); }
			ids.add(eP.iUID);
			dates.add(eP.dPostDate);
			atts.add(eP.hasAttachment);
			// keyed by the decoded name, as shown in the list
			unreadsMap.put(decode(eP.sPostName), eP.isNotRead);
		}
		
		// The adapter receives the names together with the unread map.
		NewsListAdapter adapter = new NewsListAdapter(this,names, unreadsMap); 
		list.setAdapter(adapter);
		
		list.setOnItemClickListener(new OnItemSingleClickListener() {
			@Override
			public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(getApplicationContext(), PostView.class)
				.putExtra("group-name", extra_groupname)
				.putExtra("post-name", names.get(position))
				.putExtra("post-content", content.get(position))
				.putExtra("post-UID", ids.get(position))
				.putExtra("post-date", dates.get(position))
				.putExtra("post-position", position)
				.putExtra("groupId", groupId)
				.putExtra("iOwningUser", users.get(position))
				.putExtra("hasAtt", atts.get(position)));
				
				//Set isNotRead = false
				if(unreadsMap.get(names.get(position)) != null && unreadsMap.get(names.get(position))) {
					// For an unread post, three steps run: tell the sync it was viewed, set
					// isNotRead to "false" in the local Posts row with that UID, then call
					// NewsGroupUpdate. A null flag counts as read and skips all three.
					appDelegate.sSync.ViewedPost(ids.get(position));
					appDelegate.sSync.dsRead.editColumnForEntityNamed("Posts", "isNotRead", "false", ids.get(position));
					appDelegate.sSync.NewsGroupUpdate();
				}
				
				// The list closes after PostView starts; PostView's back action starts a new
				// PostList.
				finish();
			}
		});
	}
	
	public String decode(String s){
  		// Decodes '+' and %-escapes with the platform default charset, so "Weekly%20Notes+1"
  		// becomes "Weekly Notes 1"; a null argument throws.
  		return URLDecoder.decode(  s   );  
	} 
	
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
		
		
		// Only admins or power users get a working add button; it opens AddEditPost in create mode
		// and then finishes this list.
		if(appDelegate.isAdmin || appDelegate.isPowerUser){
			final ImageButton add = (ImageButton) mCustomView.findViewById(R.id.btn_add);
			add.setVisibility(View.VISIBLE);
			add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(PostList.this, AddEditPost.class)
						.putExtra("isEdit", false));
					finish();
				}
			});
		}else{
			ImageButton add = (ImageButton) mCustomView.findViewById(R.id.btn_add);
			add.setVisibility(View.GONE);
			add.setVisibility(View.INVISIBLE);			
		}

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
	    onBackPressed();
	    return true;
	}
	
	@Override
	public void PostUpdated(boolean isSuccess, int iLastPost) {
		// Sync callback. It stores iLastPost on the delegate and in PREFS under LastPostSynced,
		// then reloads and redraws the group's posts even when the result is empty.
		appDelegate.iLastPostSynced = iLastPost;
		getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit().putInt("LastPostSynced", iLastPost).commit();
		DataService dsRead = new DataService(this);
		List<DBEntity> aPosts = dsRead.GetListOfEntityNamed("Posts", "iOwningGroup", groupId, dsRead.GetPrioritySortIDDescriptorsFor("Posts", true));
		appDelegate.aPosts = aPosts;
		updateListView(aPosts);
	}
	
	@Override	
	public void PostDeleted(boolean isSuccess) {
		// Runs on the caller's thread. If PostsLastUpdated was never stored, the current date and
		// time is used as the starting date.
		String dtLastPostDate = getSharedPreferences("PREFS", Context.MODE_PRIVATE).getString("PostsLastUpdated", Utils.getCurrentDateTime());
		appDelegate.sSync.SyncLatest_posts(appDelegate.iCurrentUserUID, Utils.parseDate(dtLastPostDate));
	}

	
}
