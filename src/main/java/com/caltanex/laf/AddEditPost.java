/*
 * Writes a new post or edits an existing one in the selected group, keeping a local copy and
 * sending the change to the server through the shared sync object. onCreate reads the mode, post
 * UID and list position from the intent and registers this activity as the sync object's add-post
 * delegate, so PostAdded receives the outcome. saveNewPost validates both fields, stores the post
 * with encoded text, calls the matching sync method and reopens PostList for the selected group.
 * When an add succeeds, PostAdded drops the locally numbered row and requests a posts sync from
 * the last recorded update time.
 */
package com.caltanex.laf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.caltanex.laf.db.DBEntity;
import com.caltanex.laf.db.DataService;
import com.caltanex.laf.db.EntityPosts;
import com.caltanex.laf.net.ISyncModel;
import com.caltanex.laf.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class AddEditPost extends Activity implements
		ISyncModel.SyncModelAddPostDelegate {

	AppDelegate appDelegate;
	EditText edTitle, edText;
	boolean isEdit;
	private boolean isWaitingForPostResponseFromWS;
	int postUID;
	int post_position;
	private final String TAG = this.getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_edit_post);
		setCustomActionBar();
		initViews();

		isEdit = getIntent().getBooleanExtra("isEdit", false);

		postUID = getIntent().getIntExtra("post-UID", 0);
		// getExtras() is used directly, so the intent has to carry extras; a missing
		// "post-position" then reads as 0.
		post_position = getIntent().getExtras().getInt("post-position");

		// A missing UID becomes a random value from 500 to 599; for a new post saveNewPost
		// overwrites postUID with the id it actually stores.
		if (postUID == 0) {
			postUID = new Random().nextInt(100) + 500;
		}

		this.isWaitingForPostResponseFromWS = false;
		
		this.appDelegate=((SharedApplication)getApplication()).getAppDelegate();
		// Registering here is what routes the server's add result to PostAdded below.
		if(this.appDelegate!=null) this.appDelegate.sSync.setDelegateAddPost(this);
	}

	public void initViews() {
		edTitle = (EditText) findViewById(R.id.ed_title);
		edText = (EditText) findViewById(R.id.ed_content);

		if (getIntent().hasExtra("post-name")) {
			edTitle.setText(getIntent().getStringExtra("post-name"));
			edText.setText(getIntent().getStringExtra("post-content"));
			post_position = getIntent().getExtras().getInt("post-position");
		}

	}

	public void saveNewPost() {
		DataService dsRead = new DataService(this);

		String sTitle = edTitle.getText().toString();
		String sText = edText.getText().toString();

		if (sTitle.isEmpty()) {
			edTitle.setError("Please enter post title");
		}

		if (sText.isEmpty()) {
			edText.setError("Please enter post content");
		}

		// Both errors are set before this check so every empty field is flagged at once; nothing
		// is saved unless both have text.
		if (sTitle.isEmpty() == false && sText.isEmpty() == false) {

			// update the post
			if (isEdit) {
				Log.i("savePost", "For UID="+postUID+" currentUser="+appDelegate.iCurrentUserUID+" selectedGroup="+appDelegate.iSelectedGroupUID);
				// The post is taken from the shared list by the passed position, so that list must
				// still hold the same posts in the same order; the object is changed in place
				// before being stored.
				EntityPosts ePosts = (EntityPosts) appDelegate.aPosts.get(post_position);
				// Stored form-URL-encoded, as SyncModel stores the server's posts.
				ePosts.sPostContent = Utils.encode(sText);
				ePosts.sPostName = Utils.encode(sTitle);
				ePosts.iUID = postUID;
				//save post in database
				dsRead.SyncItem(ePosts, "Posts");
				//post it to server
				appDelegate.sSync.EditPostWithUID(postUID, sTitle,  sText, appDelegate.iCurrentUserUID, appDelegate.iSelectedGroupUID);
				
				// Opens a fresh PostList for the current group and finishes this screen, without
				// waiting for the server's reply.
				startActivity(new Intent(this, PostList.class)
						.putExtra("post-name", appDelegate.sSelectedGroupName)
						.putExtra("groupId", appDelegate.iSelectedGroupUID));
				finish();
			}
			// save the new post
			else {

				List<DBEntity> posts = dsRead.GetListOfEntityNamed("Posts",
						dsRead.GetPrioritySortIDDescriptorsFor("Posts", true));

				List<Integer> ids = new ArrayList<Integer>();
				for (int i = 0; i < posts.size(); i++) {
					EntityPosts eP = (EntityPosts) posts.get(i);
					ids.add(eP.iUID);
				}

				EntityPosts ePosts = new EntityPosts();
				ePosts.sPostContent = Utils.encode(sText);
				ePosts.sPostName = Utils.encode(sTitle);

				// Same id rule as for events: highest stored UID plus one, e.g. stored 20 and 31
				// give 32, or a random value from 0 to 247 when no posts are stored.
				if (ids.size() > 0) {
					ePosts.iUID = Collections.max(ids) + 1;
				} else {
					ePosts.iUID = new Random().nextInt(248);
				}

				// A locally created post starts unread, top-level with no parent and not a reply,
				// and dated now for both its post date and last update.
				ePosts.isNotRead = true;
				ePosts.dDateLastUpdated = Utils.getCurrentDateTime();
				ePosts.dPostDate = Utils.getCurrentDateTime();
				ePosts.iOwningGroup = appDelegate.iSelectedGroupUID;
				ePosts.sPostType = "1";
				ePosts.iOwningUser = appDelegate.iCurrentUserUID;
				ePosts.iParentPost = 0;
				ePosts.iPostPriority = 1;
				ePosts.iPostType = 1;
				ePosts.iUserRights = 0;
				ePosts.isReply = false;
				ePosts.isDelete = false;

				dsRead.SyncItem(ePosts, "Posts");
				// Kept so that PostAdded deletes exactly this row once the server confirms the
				// add.
				postUID = ePosts.iUID;

				// Post to server
				appDelegate.sSync.AddPostWithTitle(sTitle, sText,
						appDelegate.iCurrentUserUID,
						appDelegate.iSelectedGroupUID);
				
				startActivity(new Intent(this, PostList.class)
						.putExtra("post-name", appDelegate.sSelectedGroupName)
						.putExtra("groupId", appDelegate.iSelectedGroupUID));
				finish();

			}

		}
	}

	public void setCustomActionBar() {
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater mInflater = LayoutInflater.from(this);
		View mCustomView = mInflater
				.inflate(R.layout.actionbar_add_edit_post, null);

		TextView back = (TextView) mCustomView.findViewById(R.id.btn_back);
		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onBackPressed();
			}
		});

		Button btn = (Button) mCustomView.findViewById(R.id.btn_add);
		btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				saveNewPost();
			}
		});

		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayShowCustomEnabled(true);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		onBackPressed();
		return true;
	}

	@Override
	public void PostAdded(boolean isSuccess) {
		
		this.isWaitingForPostResponseFromWS = false;
		
		if (isSuccess) {

			Log.i(TAG, "post-added performing sync");
			// The posts sync below brings a new post under the server's id, so the row stored
			// under the local id goes.
			if (!isEdit) new DataService(this).DeleteItemForUID(postUID, "Posts");
			
			// sync the latest changes from the server
			SharedPreferences settings = getSharedPreferences("PREFS", Context.MODE_PRIVATE);

			// Falls back to the current time when no posts sync time has been saved, so a missing
			// preference makes the sync start from now.
			String dtLastPostDate = settings.getString("PostsLastUpdated",
					Utils.getCurrentDateTime());
			appDelegate.sSync.SyncLatest_posts(appDelegate.iCurrentUserUID,
					Utils.parseDate(dtLastPostDate));

		} else {

			Toast.makeText(
					this,
					"A problem occurred trying to post your message. Please try again later",
					Toast.LENGTH_LONG).show();
		}
	}
}
