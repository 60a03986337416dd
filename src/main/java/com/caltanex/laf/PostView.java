/*
 * Shows one post built from the fields in the launching intent. It adds the author's name from the
 * local Users table and, when the post has attachments, a row of buttons that open each
 * attachment's path with ACTION_VIEW. The action bar holds a back control showing the group name,
 * plus edit and delete buttons that only power users and admins can see. The back key, the back
 * control, any menu item and a confirmed delete all start PostList for the delegate's selected
 * group and finish this screen.
 */
package com.caltanex.laf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltanex.laf.db.DBEntity;
import com.caltanex.laf.db.DataService;
import com.caltanex.laf.db.EntityAttachments;
import com.caltanex.laf.db.EntityUsers;
import com.caltanex.laf.utils.AttButton;
import com.caltanex.laf.utils.Utils;

import java.util.List;

public class PostView extends Activity {
	public String group_name,post_name, post_content,post_date;
	/**
	 * Missing extras default to 0. iOwningUser and hasAtt are sent only by PostList, so a post
	 * opened from NewsListFrag looks up user 0 and shows no attachments.
	 */
	int postUID, groupId, post_position, iOwningUser;
	boolean hasAttachment;
	AppDelegate appDelegate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_postview);
		group_name = getIntent().getStringExtra("group-name");
		post_name = getIntent().getStringExtra("post-name");
		post_content = getIntent().getStringExtra("post-content");
		postUID = getIntent().getIntExtra("post-UID", 0);
		post_date = getIntent().getStringExtra("post-date");
		groupId = getIntent().getIntExtra("groupId", 0);
		post_position = getIntent().getIntExtra("post-position", 0);
		iOwningUser = getIntent().getIntExtra("iOwningUser", 0);
		hasAttachment = getIntent().getBooleanExtra("hasAtt", false);
		
		// Read before setCustomActionBar, which uses it for the role checks.
		appDelegate = ((SharedApplication)getApplication()).getAppDelegate();
		
		setCustomActionBar(group_name);
		initViews();
	}
	
	@Override
	public void onBackPressed() {
		// Returns to the group stored on the delegate, not the groupId extra, and finish removes
		// this view from the back stack.
		startActivity(new Intent(PostView.this, PostList.class)
		.putExtra("post-name", appDelegate.sSelectedGroupName)
		.putExtra("groupId", appDelegate.iSelectedGroupUID));
		finish();
	}
	
	public void initViews() {
		TextView txt_post_name = (TextView)findViewById(R.id.txt_post_name);
		txt_post_name.setText(post_name);
		
		TextView txt_post_content = (TextView)findViewById(R.id.txt_post_content);
		txt_post_content.setText(post_content);
		
		DataService dsRead = new DataService(this);
		// Users rows whose iUID equals iOwningUser, with no sort. get(0) requires at least one
		// match.
		List<DBEntity> aUsers = dsRead.GetListOfEntityNamed("Users", "iUID", iOwningUser, null);
		EntityUsers eUsers = (EntityUsers)aUsers.get(0);
		
		TextView txt_author = (TextView)findViewById(R.id.txt_post_author);
		txt_author.setText(eUsers.sName + " " + eUsers.sSurname);
		
		TextView txt_date = (TextView)findViewById(R.id.txt_post_date);
		txt_date.setText(Utils.getReadableDateFormat(post_date));
		
		HorizontalScrollView view = (HorizontalScrollView) findViewById(R.id.svAttachments);
		LinearLayout llAtt = (LinearLayout)findViewById(R.id.llAttachments);
		
		if(hasAttachment){
			// Attachments whose iPostUID matches, with the UID passed as a string and the rows
			// sorted ascending.
			List<DBEntity> lAtt = dsRead.GetListOfEntityNamed("Attachment", "iPostUID", String.valueOf(postUID), dsRead.GetSortIDDescriptorsAsc(true));
			for(int i = 0; i < lAtt.size(); i++){
				EntityAttachments attAtt = (EntityAttachments)lAtt.get(i);
				// Each button stores its file's name, path and UID, so the shared click handler
				// reads the path from the view it is given.
				AttButton  bAtt = new AttButton(this);
				bAtt.setText(attAtt.sFileName);
				// setWidth and setHeight are in pixels, and setTextSize in scaled points.
				bAtt.setWidth(50);
				bAtt.setHeight(60);
				bAtt.setTextSize(6);
				bAtt.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
				bAtt.setBackgroundResource(getImageForFileType(attAtt.sFileName));
				bAtt.setsName(attAtt.sFileName);
				bAtt.setsPath(attAtt.sFilePath);
				bAtt.setiUID(attAtt.iUID);
				bAtt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The stored path is parsed as a URI and handed to whichever app handles
						// ACTION_VIEW for it.
						Uri uriUrl = Uri.parse(((AttButton)v).sPath);
						Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
						startActivity(launchBrowser);
					}
				});
				llAtt.addView(bAtt);
			}
		}
	}
	
	/**
	 * Picks an icon from the text after the last dot, ignoring case. "minutes.final.PDF" gives
	 * "PDF" and the pdf drawable, while "README" has no dot, is taken whole as its own extension
	 * and falls back to unknown.
	 */
	public int getImageForFileType(String sFileName) {
		int iResID = R.drawable.unknown;
		String[] filenameArray = sFileName.split("\\.");
	    String extension = filenameArray[filenameArray.length-1];
		if 		(extension.equalsIgnoreCase("JPG"))		{	iResID = R.drawable.image;		}
		else if (extension.equalsIgnoreCase("JPEG"))	{	iResID = R.drawable.image;		}
		else if (extension.equalsIgnoreCase("PNG"))		{	iResID = R.drawable.image;		}
		else if (extension.equalsIgnoreCase("GIF"))		{	iResID = R.drawable.image;		}
		else if (extension.equalsIgnoreCase("BMP"))		{	iResID = R.drawable.image;		}
		else if (extension.equalsIgnoreCase("TIF"))		{	iResID = R.drawable.image;		}
		else if (extension.equalsIgnoreCase("TIFF"))	{	iResID = R.drawable.image;		}
		else if (extension.equalsIgnoreCase("PDF"))		{	iResID = R.drawable.pdf;		}
		else if (extension.equalsIgnoreCase("DOC"))		{	iResID = R.drawable.doc;		}
		else if (extension.equalsIgnoreCase("DOCX"))	{	iResID = R.drawable.doc;		}
		else if (extension.equalsIgnoreCase("XLS"))		{	iResID = R.drawable.xls;		}
		else if (extension.equalsIgnoreCase("XLSX"))	{	iResID = R.drawable.xls;		}
		else if (extension.equalsIgnoreCase("TXT"))		{	iResID = R.drawable.txt;		}
		else if (extension.equalsIgnoreCase("RTF"))		{	iResID = R.drawable.txt;		}
		else if (extension.equalsIgnoreCase("MP3"))		{	iResID = R.drawable.mp3;		}
		else if (extension.equalsIgnoreCase("MPU"))		{	iResID = R.drawable.mp3;		}
		
		return( iResID );
	}
	
	public void setCustomActionBar(String header) {
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater mInflater = LayoutInflater.from(this);
		
		View mCustomView = mInflater.inflate(R.layout.actionbar_postview, null);
		
		// The btn_back view is used as a TextView; it shows the group name and acts as back.
		TextView txt_grpname = (TextView)mCustomView.findViewById(R.id.btn_back);
		txt_grpname.setText(header);
		
		txt_grpname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		
		Button edit = (Button)mCustomView.findViewById(R.id.btn_edit_group);
		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Edit opens AddEditPost with isEdit true plus the post's UID, name, content and
				// list position, then closes this view.
				startActivity(new Intent(PostView.this, AddEditPost.class)
				.putExtra("isEdit", true)
				.putExtra("post-UID", postUID)
				.putExtra("post-name", post_name)
				.putExtra("post-content", post_content)
				.putExtra("post-position", post_position));
				finish();
			}
		});
		
		ImageButton delete = (ImageButton)mCustomView.findViewById(R.id.btn_trash);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AlertDialog.Builder bd= new AlertDialog.Builder(PostView.this);
				bd.setTitle("Are you sure?");
				bd.setMessage("Delete the post " + post_name);
				bd.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// The toast shows first. The local Posts row is removed next, and only
						// then does the sync's DeletePost run with the same UID.
						Toast.makeText(getApplicationContext(), "Post deleted", Toast.LENGTH_LONG).show();
						DataService dsRead = new DataService(PostView.this);
						dsRead.DeleteItemForUID(postUID, "Posts");
						appDelegate.sSync.DeletePost(postUID);
						
						// The overridden onBackPressed takes the user to PostList rather than the
						// previous screen.
						onBackPressed();
					}
				});
	
				bd.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.cancel();
					}
				});
				bd.show();
			}
		});
		
		// The role check runs after both listeners are attached, so hidden buttons still carry
		// them.
		if(appDelegate.isPowerUser || appDelegate.isAdmin) {
			edit.setVisibility(View.VISIBLE);
			delete.setVisibility(View.VISIBLE);
		}else{
			edit.setVisibility(View.GONE);
			delete.setVisibility(View.GONE);
			edit.setVisibility(View.INVISIBLE);
			delete.setVisibility(View.INVISIBLE);
		}

		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Every menu item, including the home-as-up arrow, goes back to PostList.
	    onBackPressed();
        return true;
	}
}
