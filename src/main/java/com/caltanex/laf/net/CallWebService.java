/*
 * Wraps the app's web-service endpoints. Each public method builds one request from sRootPath, a
 * service path and its arguments, starts it through GetRequest or PostRequest, and passes whatever
 * text comes back to the one listener stored by setResponseListener. Lookups and simple actions go
 * as GET requests, with their arguments packed into path segments. Calls that carry a date, and
 * several others with many fields, instead build an XML body with SimpleXML and send it through
 * PostRequest with the stored Context. Every callback reads the listener field only when its
 * response arrives, so one listener receives the responses of all calls in flight. makePost is a
 * separate route that posts an XML string directly with AsyncHttpClient.
 */
package com.caltanex.laf.net;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.caltanex.laf.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

public class CallWebService implements ICallWebService
{
	/**
	 * Taken from the runtime class, so a subclass logs under its own simple name.
	 */
	private final String TAG = this.getClass().getSimpleName();

	/**
	 * Base address that every service path is appended to as given; each path starts with "/", so
	 * a trailing slash here would produce a doubled slash before the service name.
	 */
	private String sRootPath;
	public String sCode;
	private String delegate;	
	/**
	 * Shared by every request. Each per-request callback dereferences this field when its response
	 * arrives, so a listener swapped while calls are running also receives the earlier calls'
	 * responses. A null field makes those callbacks throw NullPointerException.
	 */
	private CallWebServiceResponseListener listener;
	/**
	 * Handed to every PostRequest and to AsyncHttpClient in makePost; GetRequest is built with
	 * this object only.
	 */
	private Context context;

	public CallWebService(Context context, String sPath)
	{
		this.sRootPath = sPath;
		this.context = context;
	}

	/**
	 * Call this before any response can arrive. Every request method forwards to whatever listener
	 * is stored here at that moment, and the second argument is always this same object, so it
	 * cannot tell concurrent calls apart.
	 */
	public void setResponseListener(CallWebServiceResponseListener listener)
	{
		this.listener = listener;
	}

	/**
	 * GETs GetServerTime with the code as the only segment and forwards the raw response text.
	 * stCode is never URL-encoded in any GET path of this class, so it must already be safe to
	 * place in a path.
	 */
	@Override
	public void GetServerTimeWithCode(String stCode) 
	{
		String restCall = sRootPath + "/ServiceUserManagement.svc/GetServerTime/" + stCode + "/";
		Log.i(TAG,"GetServerTimeWithCode");
		
		GetRequest req = new GetRequest(this);
		req.execute(restCall);
		req.setResponseListener(new CallWebServiceResponseListener() 
		{
			@Override
			public void onResponseReceived(String response,
					CallWebService callWebService) {
				listener.onResponseReceived(response, callWebService);
			}
		});
	}

	/**
	 * The user name and password go through urlencode before being placed in the path, so spaces
	 * or slashes cannot split or break the segments; for example "a b/c" becomes "a+b%2Fc". The
	 * code segment is appended as given.
	 */
	@Override
	public void LoginWithUserName(String sUserName, String sPassword, String stCode) 
	{
		String restCall = sRootPath + "/ServiceUserManagement.svc/Login/" + urlencode(sUserName) + "/" + urlencode(sPassword) + "/" + stCode + "/";
		Log.i(TAG,"LoginWithUserName");

		GetRequest req = new GetRequest(this);
		req.execute(restCall);
		req.setResponseListener(new CallWebServiceResponseListener() 
		{
			@Override
			public void onResponseReceived(String response,
					CallWebService callWebService) {
				listener.onResponseReceived(response, callWebService);
			}
		});
	}
	
	/**
	 * Integer ids need no encoding. With iUserUID 42 and stCode "k1", the text appended to
	 * sRootPath is /ServiceUserManagement.svc/ViewUser/42/k1/.
	 */
	@Override
	public void GetUserFor(int iUserUID, String stCode) 
	{
		String restCall = sRootPath + "/ServiceUserManagement.svc/ViewUser/" + iUserUID + "/" + stCode + "/";
		Log.i(TAG,"GetUserFor");

		GetRequest req = new GetRequest(this);
		req.execute(restCall);
		req.setResponseListener(new CallWebServiceResponseListener() 
		{
			@Override
			public void onResponseReceived(String response,
					CallWebService callWebService) {
				listener.onResponseReceived(response, callWebService);
			}
		});
	}
	
	/**
	 * Same URL shape as IsLoggedInWithUserName, but on the Logout operation.
	 */
	@Override
	public void LogoutWithUserName(String sUserName, String stCode) 
	{
		String restCall = sRootPath + "/ServiceUserManagement.svc/Logout/" + urlencode(sUserName) + "/" + stCode + "/";
		Log.i(TAG,"LogoutWithUserName");

		GetRequest req = new GetRequest(this);
		req.execute(restCall);
		req.setResponseListener(new CallWebServiceResponseListener() {
			@Override
			public void onResponseReceived(String response,
					CallWebService callWebService) {
				// Forwarding happens before logging here, so the log line appears only if the
				// listener returns without throwing.
				listener.onResponseReceived(response, callWebService);
				Log.i(TAG,"LogoutWithUserName response =" + response);
			}
		});
	}
	
	/**
	 * Asks for the login state of the encoded user name; the response is passed on unparsed.
	 */
	@Override
	public void IsLoggedInWithUserName(String sUserName, String stCode) 
	{
		String restCall = sRootPath + "/ServiceUserManagement.svc/IsLoggedIn/" + urlencode(sUserName) + "/" + stCode + "/";
		Log.i(TAG,"IsLoggedInWithUserName");

		GetRequest req = new GetRequest(this);
		req.execute(restCall);
		req.setResponseListener(new CallWebServiceResponseListener() 
		{
			@Override
			public void onResponseReceived(String response,
					CallWebService callWebService) {
				listener.onResponseReceived(response, callWebService);
			}
		});
	}
	
	/**
	 * Same shape as the other per-user-name calls: encoded name, then the raw code.
	 */
	@Override
	public void GetUserLoginDetails(String sUserName, String stCode) 
	{
		String restCall = sRootPath + "/ServiceUserManagement.svc/GetUserLoginDetails/" + urlencode(sUserName) + "/" + stCode + "/";
		Log.i(TAG,"GetUserLoginDetails");

		GetRequest req = new GetRequest(this);
		req.execute(restCall);
		req.setResponseListener(new CallWebServiceResponseListener() 
		{
			@Override
			public void onResponseReceived(String response,
					CallWebService callWebService) {
				listener.onResponseReceived(response, callWebService);
			}
		});
	}
	
	/**
	 * Requests the full user list by code alone. The overload below asks for a date-filtered list
	 * through POST instead.
	 */
	@Override
	public void GetUsersWithCode(String stCode) 
	{
		String restCall = sRootPath + "/ServiceUserManagement.svc/ListOfUsers/" + stCode + "/";
		Log.i(TAG,"GetUsersWithCode");
		
		GetRequest req = new GetRequest(this);
		req.execute(restCall);
		req.setResponseListener(new CallWebServiceResponseListener() 
		{
			@Override
			public void onResponseReceived(String response,
					CallWebService callWebService) {
				listener.onResponseReceived(response, callWebService);
			}
		});
	}
	
	/**
	 * Sends the filter in an XML body to ListUsersString. The date is written by string
	 * concatenation. A java.sql.Date renders as yyyy-mm-dd, so only the day reaches the server,
	 * and a null dtSince goes out as the text "null" rather than failing.
	 */
	@Override
	public void GetUsersWithCode(String stCode, Date dtSince) 
	{
		String restCall = sRootPath + "/ServiceUserManagement.svc/ListUsersString/";
		SimpleXML sXml = new SimpleXML();
		sXml.addElement("dtSince", "" + dtSince);
		sXml.addElement("sCode", stCode);
		Log.i(TAG,"GetUsersWithCode");
		PostRequest postReq = new PostRequest(context, sXml.getXMLString(), this);
		postReq.setResponseListener(new CallWebServiceResponseListener() 
		{
			@Override
			public void onResponseReceived(String response,CallWebService callWebService) 
			{
				// Logs the response before forwarding it, so it is logged even if the listener
				// throws.
				Log.i(TAG,"GetUsersWithCode returned" + response);
				listener.onResponseReceived(response, callWebService);
			}
		});
		postReq.execute(restCall);
	}
	
	/**
	 * Lists group subscription rights; the request carries only stCode.
	 */
	@Override
	public void GetSubscriptionRightsWithCode(String stCode) 
	{
		String restCall = sRootPath + "/ServiceGroupManagement.svc/ListGroupSubscriptionRights/" + stCode + "/";
		Log.i(TAG,"GetSubscriptionRightsWithCode");
		
		GetRequest req = new GetRequest(this);
		req.execute(restCall);
		req.setResponseListener(new CallWebServiceResponseListener() 
		{
			@Override
			public void onResponseReceived(String response,
					CallWebService callWebService) {
				listener.onResponseReceived(response, callWebService);
			}
		});
	}
	
	/**
	 * Fetches a user's children by id; the response is logged before it is passed on.
	 */
	@Override
	public void GetChildrenForUser(int iUserUID, String stCode) 
	{
		String restCall = sRootPath + "/ServiceUserManagement.svc/GetChildren/" + iUserUID + "/" + stCode + "/";
		Log.i(TAG,"GetChildrenForUser");
		
		GetRequest req = new GetRequest(this);
		req.execute(restCall);
		req.setResponseListener(new CallWebServiceResponseListener() {
			
			@Override
			public void onResponseReceived(String response, CallWebService callWebService) 
			{
				Log.i(TAG,"GetChildrenForUser returned xml "+ response);
				listener.onResponseReceived(response, callWebService);
			}
		});

		
	}
	
	/**
	 * Sends iUserUID, the device token and the code as XML, together with a fixed sDeviceType of
	 * "G". The token goes into the body rather than the path, so it is not URL-encoded.
	 */
	@Override
	public void SaveDeviceForUser(int iUserUID, String sToken, String stCode) 
	{
		Log.i(TAG,"SaveDeviceForUser");
		String restCall = sRootPath + "/ServiceUserManagement.svc/SaveDeviceForUser/";
		SimpleXML sXml = new SimpleXML();
		sXml.addElement("iUserUID", "" + iUserUID);
		sXml.addElement("sToken", sToken);
		sXml.addElement("sCode", stCode);
		sXml.addElement("sDeviceType", "G");
		PostRequest postReq = new PostRequest(context, sXml.getXMLString(), this);
		postReq.setResponseListener(new CallWebServiceResponseListener() 
		{
			@Override
			public void onResponseReceived(String response,
					CallWebService callWebService) {
				listener.onResponseReceived(response, callWebService);
			}
		});
		postReq.execute(restCall);
		
	}
	
	/**
	 * sShortName is placed in the path without urlencode, unlike the user names elsewhere. It must
	 * therefore not contain '/', '?', spaces or other characters that change the URL.
	 */
	@Override
	public void GetGroupTypeUIDForShortName(String sShortName, String stCode) 
	{
		Log.i(TAG,"GetGroupTypeUIDForShortName");
		
		String restCall = sRootPath + "/ServiceGroupManagement.svc/ViewGroupTypeForShortName/" + sShortName + "/" + stCode + "/";
		GetRequest req = new GetRequest(this);
		req.execute(restCall);
		req.setResponseListener(new CallWebServiceResponseListener() 
		{
			@Override
			public void onResponseReceived(String response,
					CallWebService callWebService) {
				listener.onResponseReceived(response, callWebService);
			}
		});
	}
	
	/**
	 * The type id becomes a decimal segment; iType 3 gives .../ListGroupsForType/3/<code>/.
	 */
	@Override
	public void GetGroupsForType(int iType, String stCode) 
	{
		Log.i(TAG,"GetGroupsForType");
		
		String restCall = sRootPath + "/ServiceGroupManagement.svc/ListGroupsForType/" + iType + "/" + stCode + "/";
		GetRequest req = new GetRequest(this);
		req.execute(restCall);
		req.setResponseListener(new CallWebServiceResponseListener() 
		{
			@Override
			public void onResponseReceived(String response,
					CallWebService callWebService) {
				listener.onResponseReceived(response, callWebService);
			}
		});
	}
	
	/**
	 * Groups of one user as a GET; the overload below adds a since-date and switches to POST.
	 */
	@Override
	public void GetGroupsForUserUID(int iUserUID, String stCode) 
	{
		Log.i(TAG,"GetGroupsForUserUID");
		
		String restCall = sRootPath + "/ServiceGroupManagement.svc/ListGroupsForUser/" + iUserUID + "/" + stCode + "/";
		GetRequest req = new GetRequest(this);
		req.execute(restCall);
		req.setResponseListener(new CallWebServiceResponseListener() 
		{
			@Override
			public void onResponseReceived(String response,
					CallWebService callWebService) {
				listener.onResponseReceived(response, callWebService);
			}
		});
	}
	
	/**
	 * This date-filtered variant logs the user id and since-date on a second line. It sends
	 * dtSince as yyyy-mm-dd text, or "null" when dtSince is null.
	 */
	@Override
	public void GetGroupsForUserUID(int iUserUID, String stCode, Date dtSince) 
	{
		Log.i(TAG,"GetGroupsForUserUID#2");
		String restCall = sRootPath + "/ServiceGroupManagement.svc/ListGroupsString/";
		SimpleXML sXml = new SimpleXML();
		sXml.addElement("iUserUID", "" + iUserUID);
		sXml.addElement("dtSince", "" + dtSince);
		sXml.addElement("sCode", stCode);
		Log.i(TAG,"GetGroupsForUserUID params iUserUID=" + iUserUID + " since=" + dtSince);
		PostRequest postReq = new PostRequest(context, sXml.getXMLString(), this);
		postReq.setResponseListener(new CallWebServiceResponseListener() 
		{
			@Override
			public void onResponseReceived(String response,
					CallWebService callWebService) {
				listener.onResponseReceived(response, callWebService);
			}
		});
		postReq.execute(restCall);
	}
	
	/**
	 * Lists group user rights; like the subscription-rights call, the only input is the code.
	 */
	@Override
	public void GetGroupsRightsWithCode(String stCode) 
	{
		Log.i(TAG,"GetGroupsRightsWithCode");
		
		String restCall = sRootPath + "/ServiceGroupManagement.svc/ListGroupUserRights/" + stCode + "/";
		GetRequest req = new GetRequest(this);
		req.execute(restCall);
		req.setResponseListener(new CallWebServiceResponseListener() 
		{
			@Override
			public void onResponseReceived(String response,
					CallWebService callWebService) {
				listener.onResponseReceived(response, callWebService);
			}
		});
	}
	
	/**
	 * The path is ViewGroupSubscribed/<group>/<flag>/<code>/; for example, group 7 with
	 * isSubscribed true and code "k" gives .../ViewGroupSubscribed/7/1/k/.
	 */
	@Override
	public void GetSubscribedGroup(int iGroupUID, int iUserUID, boolean isSubscribed, String stCode) 
	{
		Log.i(TAG,"GetSubscribedGroup");
		
		// The flag is sent as an integer: false keeps the default 0, and true sets it to 1.
		int is_subscribed = 0;
		if (isSubscribed) {
			is_subscribed = 1;
		}
		
		String restCall = sRootPath + "/ServiceGroupManagement.svc/ViewGroupSubscribed/" + iGroupUID + "/" + is_subscribed + "/" + stCode + "/";
		GetRequest req = new GetRequest(this);
		req.setResponseListener(new CallWebServiceResponseListener() 
		{
			@Override
			public void onResponseReceived(String response,
					CallWebService callWebService) {
				listener.onResponseReceived(response, callWebService);
			}
		});
		
		req.execute(restCall);
	}
	
	/**
	 * Lists all groups with subscription data for one user id.
	 */
	@Override
	public void GetGroupsManagementForUser(int iUserUID, String stCode) 
	{
		Log.i(TAG,"GetGroupsManagementForUser");
		String restCall = sRootPath + "/ServiceGroupManagement.svc/ListAllGroupsWithSub/" + iUserUID + "/" + stCode + "/";
		GetRequest req = new GetRequest(this);
		req.setResponseListener(new CallWebServiceResponseListener() 
		{
			@Override
			public void onResponseReceived(String response,
					CallWebService callWebService) {
				listener.onResponseReceived(response, callWebService);
			}
		});
		req.execute(restCall);
	}
	
	/**
	 * Path order is group, user, flag, code; for example, group 7, user 42 and true give
	 * .../UpdateGroupSubscription/7/42/1/<code>/.
	 */
	@Override
	public void SubscribeGroup(int iGroupUID, int iUserUID, boolean isSubscribe, String stCode) 
	{
		Log.i(TAG,"SubscribeGroup");
		
		// The boolean is turned into 0 or 1 in the same way as in GetSubscribedGroup.
		int iSubscribe = 0;
		if (isSubscribe) {
			iSubscribe = 1;
		}
		
		String restCall = sRootPath + "/ServiceGroupManagement.svc/UpdateGroupSubscription/" + iGroupUID + "/" + iUserUID + "/" +  iSubscribe + "/" + stCode + "/";
		GetRequest req = new GetRequest(this);
		req.setResponseListener(new CallWebServiceResponseListener() {
			@Override
			public void onResponseReceived(String response,
					CallWebService callWebService) {
				listener.onResponseReceived(response, callWebService);
			}
		});
		
		req.execute(restCall);
	}
	
	/**
	 * Puts all nine arguments into the path in this fixed order; only the name and description go
	 * through urlencode. An empty description still produces its own segment, which shows up as
	 * two adjacent slashes.
	 */
	@Override
	public void AddGroupOfType(int iGroupType, String sGroupName,String sDesc, int iRights, int iPriority, int iSubscription,int iAlert, int iOwner, String stCode) {
		String restCall = sRootPath + "/ServiceGroupManagement.svc/AddGroup/" + iGroupType + "/" + urlencode(sGroupName) + "/" + urlencode(sDesc) + "/" + iRights + "/" + iPriority + "/" + iSubscription + "/" + iAlert + "/" + iOwner + "/" + stCode + "/";
		
		Log.i(TAG,"AddGroupOfType");
		
		GetRequest req = new GetRequest(this);
		req.setResponseListener(new CallWebServiceResponseListener() 
		{
			@Override
			public void onResponseReceived(String response,
					CallWebService callWebService) {
				listener.onResponseReceived(response, callWebService);
			}
		});
		
		req.execute(restCall);
	}
	
	/**
	 * Encodes with URLEncoder's form rules: spaces become '+', '/' becomes %2F, and non-ASCII
	 * characters become UTF-8 percent escapes. If the encoder throws UnsupportedEncodingException,
	 * the stack trace is printed and the input is returned unchanged, because the reassignment
	 * happens only on success.
	 */
	public String urlencode(String string)
	{
		try {
			string = URLEncoder.encode(string,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return string;
	}
	
	/**
	 * Deletes by group id; the server's reply text is forwarded as is.
	 */
	@Override
	public void DeleteGroup(int iGroupUID, String stCode) 
	{
		String restCall = sRootPath + "/ServiceGroupManagement.svc/DeleteGroup/" + iGroupUID + "/" + stCode + "/";
		
		Log.i(TAG,"DeleteGroup");
		
		GetRequest req = new GetRequest(this);
		req.setResponseListener(new CallWebServiceResponseListener() 
		{
			@Override
			public void onResponseReceived(String response,
					CallWebService callWebService) {
				listener.onResponseReceived(response, callWebService);
			}
		});
		
		req.execute(restCall);
	}
	
	/**
	 * Uses the same segment layout as AddGroupOfType, but with the group's iUID first and no owner
	 * segment.
	 */
	@Override
	public void EditGroupUID(int iUID, int iGroupType, String sGroupName,String sDesc, int iRights, int iPriority, int iSubscription,int iAlert, String stCode) 
	{
		Log.i(TAG,"EditGroupUID");
		
		String restCall = sRootPath + "/ServiceGroupManagement.svc/EditGroup/" + iUID + "/" + iGroupType + "/" + urlencode(sGroupName) + "/" + urlencode(sDesc) + "/" + iRights + "/" + iPriority + "/" +  iSubscription + "/" + iAlert + "/" + stCode + "/";
		GetRequest req = new GetRequest(this);
		req.execute(restCall);
		req.setResponseListener(new CallWebServiceResponseListener() 
		{
			@Override
			public void onResponseReceived(String response,
					CallWebService callWebService) {
				listener.onResponseReceived(response, callWebService);
			}
		});
	}
	
	/**
	 * Lists posts for a group as a GET and logs the whole response body before forwarding it.
	 */
	@Override
	public void GetPostsForGroup(int iGroupUID, String stCode) 
	{
		String restCall = sRootPath + "/ServicePostManagement.svc/ListPostsPerGroup/" + iGroupUID + "/" + stCode + "/";
		
		Log.i(TAG,"GetPostsForGroup");
		
		GetRequest req = new GetRequest(this);
		req.execute(restCall);
		req.setResponseListener(new CallWebServiceResponseListener() 
		{
			@Override
			public void onResponseReceived(String response,
					CallWebService callWebService) {
				Log.i(TAG,"GetPostsForGroup>>DATA \n\n" + response);
				listener.onResponseReceived(response, callWebService);
			}
		});
		
	}

	
	/**
	 * Date-filtered post list sent as XML to ListPostsPerGroupString. The response is logged in
	 * full before it is passed on.
	 */
	@Override
	public void GetPostsForGroup(int iGroupUID, String stCode, Date dtSince) 
	{
		Log.i(TAG,"GetPostsForGroup#2");
		
		String restCall = sRootPath + "/ServicePostManagement.svc/ListPostsPerGroupString/";
		SimpleXML sXml = new SimpleXML();
		sXml.addElement("iGroupUID", "" + iGroupUID);
		sXml.addElement("dtSince", "" + dtSince);
		sXml.addElement("sCode", stCode);
		
		PostRequest postReq = new PostRequest(context, sXml.getXMLString(), this);
		postReq.setResponseListener(new CallWebServiceResponseListener() {
			@Override
			public void onResponseReceived(String response,
					CallWebService callWebService) {
				Log.i(TAG,"GetPostsForGroup#2>>DATA \n\n" + response);
				listener.onResponseReceived(response, callWebService);
			}
		});
		postReq.execute(restCall);
	}
	
	/**
	 * The XML element names differ from the parameter names: iUser becomes iOwningUser, iOwnerPost
	 * becomes iReplyToPost, and sTitle becomes sPostDetailsName. The mapping in this block is what
	 * ties the arguments to the server's fields.
	 */
	@Override
	public void AddPostOfType(int iPostType, int iOwningGroup, int iUser,int iUserRights, Date dDate, String sTitle, String sText, String sAttachment, int iPriority, boolean isReply, int iOwnerPost, String stCode) 
	{
		Log.i(TAG,"AddPostOfType");
		String restCall = sRootPath + "/ServicePostManagement.svc/AddPostString/";
		SimpleXML sXml = new SimpleXML();
		sXml.addElement("iPostType",""+iPostType);
		sXml.addElement("iOwningGroup",""+iOwningGroup);
		sXml.addElement("iOwningUser",""+iUser);
		sXml.addElement("iUserRights",""+iUserRights);
		// dDate must not be null, because toGMTString is called on it directly. The result is
		// expressed in GMT whatever the device's time zone.
		sXml.addElement("dtPostDetailsDate", dDate.toGMTString());
		sXml.addElement("iPriority", ""+iPriority);
		// The boolean is sent as "1" or "0".
		sXml.addElement("isReply",isReply ? "1" : "0");
		sXml.addElement("iReplyToPost", ""+iOwnerPost);
		// Concatenating with "" turns a null title, text, attachment or code into the text "null"
		// instead of throwing.
		sXml.addElement("sPostDetailsName", ""+sTitle);
		sXml.addElement("sPostDetailsContentText",""+sText);
		sXml.addElement("sPostDetailsContextAttachment", ""+sAttachment);
		sXml.addElement("sCode",""+stCode);
		
		// Logs the whole request body, including the post text.
		Log.i(TAG,"AddPostOfType sending request \n" + sXml.getXMLString());
		
		PostRequest postReq = new PostRequest(context, sXml.getXMLString(), this);
		postReq.setResponseListener(new CallWebServiceResponseListener() {
			@Override
			public void onResponseReceived(String response,
					CallWebService callWebService) {
				Log.i(TAG,"AddPostOfType received response \n" + response);
				listener.onResponseReceived(response, callWebService);
			}
		});
		postReq.execute(restCall);
	}
	
	/**
	 * Stamps the alert with the current time; there is no date parameter.
	 */
	@Override
	public void SendAlert(int iGroupUID, String sAlert, String stCode) 
	{
		Log.i(TAG,"SendAlert");
		
		// Formats the current instant in GMT as a two-digit day, abbreviated month, four-digit
		// year and 24-hour time, then appends " GMT" by hand because the pattern has no zone
		// field. No Locale is given, so the month abbreviation follows the device's default
		// locale.
		SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
		df.setTimeZone(TimeZone.getTimeZone("GMT"));
		Calendar c = Calendar.getInstance();
		String asGmt = df.format(c.getTime()) + " GMT";
		
		String restCall = sRootPath + "/ServiceAlertManagement.svc/AddAlertString/";
		SimpleXML sXml = new SimpleXML();
		sXml.addElement("iGroupUID",""+iGroupUID);
		sXml.addElement("sText",""+sAlert);
		sXml.addElement("dtDate", asGmt);
		sXml.addElement("sCode",""+stCode);
		
		Log.i(TAG,"SendAlert sending request \n" + sXml.getXMLString());
		
		PostRequest postReq = new PostRequest(context, sXml.getXMLString(), this);
		postReq.setResponseListener(new CallWebServiceResponseListener() {
			@Override
			public void onResponseReceived(String response,
					CallWebService callWebService) {
				Log.i(TAG,"SendAlert received response \n" + response);
				listener.onResponseReceived(response, callWebService);
			}
		});
		postReq.execute(restCall);
	}
	
	/**
	 * Deletes by post id with a plain GET.
	 */
	@Override
	public void DeletePost(int iPostUID, String stCode) 
	{
		Log.i(TAG,"DeletePost");
		String restCall = sRootPath + "/ServicePostManagement.svc/DeletePost/" + iPostUID + "/" + stCode + "/";
		GetRequest req = new GetRequest(this);
		req.execute(restCall);
		req.setResponseListener(new CallWebServiceResponseListener() {
			@Override
			public void onResponseReceived(String response,
					CallWebService callWebService) {
				listener.onResponseReceived(response, callWebService);
			}
		});
	}
	
	/**
	 * Builds the same body as AddPostOfType, with iPostUID added first.
	 */
	@Override
	public void EditPostWithUID(int iUID, int iPostType, int iOwningGroup,
			int iUser, int iUserRights, Date dDate, String sTitle, String sText,
			String sAttachment, int iPriority, boolean isReply, int iOwnerPost,
			String stCode) 
	{
		
		Log.i(TAG,"EditPostWithUID");
		
		String restCall = sRootPath + "/ServicePostManagement.svc/EditPostString/";
		SimpleXML sXml = new SimpleXML();
		sXml.addElement("iPostUID",""+iUID);
		sXml.addElement("iPostType",""+iPostType);
		sXml.addElement("iOwningGroup",""+iOwningGroup);
		sXml.addElement("iOwningUser",""+iUser);
		sXml.addElement("iUserRights",""+iUserRights);
		// The extra "" concatenation changes nothing here, since toGMTString already returns a
		// String; dDate must still not be null.
		sXml.addElement("dtPostDetailsDate", ""+dDate.toGMTString());
		sXml.addElement("iPriority", ""+iPriority);
		sXml.addElement("isReply",isReply ? "1" : "0");
		sXml.addElement("iReplyToPost", ""+iOwnerPost);
		sXml.addElement("sPostDetailsName", ""+sTitle);
		sXml.addElement("sPostDetailsContentText",""+sText);
		sXml.addElement("sPostDetailsContextAttachment", ""+sAttachment);
		sXml.addElement("sCode",""+stCode);
		
		Log.i(TAG,"EditPostWithUID sending request \n" + sXml.getXMLString());
		
		PostRequest postReq = new PostRequest(context, sXml.getXMLString(), this);
		postReq.setResponseListener(new CallWebServiceResponseListener() {
			@Override
			public void onResponseReceived(String response,
					CallWebService callWebService) {
				Log.i(TAG,"EditPostWithUID received response \n" + response);
				// The response goes to Utils.writeToFile under the label EditPostWithUID before
				// the listener sees it.
				Utils.writeToFile("EditPostWithUID", response);
				listener.onResponseReceived(response, callWebService);
			}
		});
		postReq.execute(restCall);
		
		
	}
	
	/**
	 * Path order is post, then user, then code: PostViewed/<post>/<user>/<code>/.
	 */
	@Override
	public void ViewPost(int iPostUID, int iUserUID, String stCode) 
	{
		Log.i(TAG,"ViewPost");
		String restCall = sRootPath + "/ServicePostManagement.svc/PostViewed/" + iPostUID + "/" + iUserUID + "/" + stCode + "/";
		GetRequest req = new GetRequest(this);
		req.execute(restCall);
		req.setResponseListener(new CallWebServiceResponseListener() 
		{
			@Override
			public void onResponseReceived(String response,
					CallWebService callWebService) {
				listener.onResponseReceived(response, callWebService);
			}
		});
	}
	
	/**
	 * Chats for a group as a GET; this callback logs after forwarding, like the alert and
	 * attachment lists.
	 */
	@Override
	public void GetChatsForGroup(int iGroupUID, String stCode) 
	{
		Log.i(TAG,"GetChatsForGroup-GET");

		String restCall = sRootPath + "/ServiceChatsManagement.svc/ListChatsForGroup/" + iGroupUID + "/" +  stCode + "/"; 
		GetRequest req = new GetRequest(this);
		req.execute(restCall);
		req.setResponseListener(new CallWebServiceResponseListener() 
		{
			@Override
			public void onResponseReceived(String response,CallWebService callWebService) 
			{
				listener.onResponseReceived(response, callWebService);
				Log.i(TAG,"GetChatsForGroup=GET returned xml\n "+ response);
			}
		});

	}
	
	/**
	 * Requests a post's attachments by post id; the response is logged after it is passed on.
	 */
	@Override
	public void GetAttachmentForPost(int iPostUID, String stCode) 
	{
		Log.i(TAG,"GetAttachmentForPost-GET");

		String restCall = sRootPath + "/ServicePostManagement.svc/GetAttachments/" + iPostUID + "/" +  stCode + "/"; 
		GetRequest req = new GetRequest(this);
		req.execute(restCall);
		req.setResponseListener(new CallWebServiceResponseListener() 
		{
			@Override
			public void onResponseReceived(String response,CallWebService callWebService) 
			{
				listener.onResponseReceived(response, callWebService);
				Log.i(TAG,"GetAttachmentForPost=GET returned xml\n "+ response);
			}
		});
		
	}
	
	/**
	 * Date-filtered chats sent as XML to ListChatString; dtSince is written as yyyy-mm-dd, or as
	 * "null".
	 */
	@Override
	public void GetChatsForGroup(int iGroupUID, String stCode, Date dtSince) 
	{
		Log.i(TAG,"GetChatsForGroup-POST");
		String restCall = sRootPath + "/ServiceChatsManagement.svc/ListChatString/";
		SimpleXML sXml = new SimpleXML();
		sXml.addElement("iGroupUID",""+iGroupUID);
		sXml.addElement("dtSince", ""+dtSince);
		sXml.addElement("sCode",""+stCode);
		
		PostRequest postReq = new PostRequest(context, sXml.getXMLString(), this);
		postReq.setResponseListener(new CallWebServiceResponseListener() 
		{
			@Override
			public void onResponseReceived(String response,
					CallWebService callWebService) 
			{
				listener.onResponseReceived(response, callWebService);
				Log.i(TAG,"GetChatsForGroup-POST response \n"+response);
			}
		});
		postReq.execute(restCall);
	}
	
	/**
	 * sTitle is always sent empty. sText and stCode are passed without the "" concatenation used
	 * elsewhere, so a null value reaches SimpleXML as null rather than as "null". dDate must not
	 * be null.
	 */
	@Override
	public void AddChatInGroup(int iGroup, int iUser, Date dDate, String sText, String stCode) {
		Log.i(TAG,"AddChatInGroup");
		String restCall = sRootPath + "/ServiceChatsManagement.svc/SendChatString/";
		SimpleXML sXml = new SimpleXML();
		sXml.addElement("iGroupUID",""+iGroup);
		sXml.addElement("iUserUID",""+iUser);
		sXml.addElement("dtDate",dDate.toGMTString());
		sXml.addElement("sTitle", "");
		sXml.addElement("sText", sText);
		sXml.addElement("sCode", stCode);
		PostRequest postReq = new PostRequest(context, sXml.getXMLString(), this);
		postReq.setResponseListener(new CallWebServiceResponseListener() 
		{
			@Override
			public void onResponseReceived(String response,
					CallWebService callWebService) {
				Log.i(TAG,"AddChatInGroup response " + response);
				listener.onResponseReceived(response, callWebService);
			}
		});
		postReq.execute(restCall);
	}
	
	/**
	 * Posts xmlString directly through a new AsyncHttpClient instead of PostRequest. Only a
	 * success reaches the listener. A failure is logged and nothing more, so a caller waiting on
	 * the listener gets no callback in that case.
	 */
	protected void makePost(String urlString, String xmlString) {

		AsyncHttpClient client = new AsyncHttpClient();
		
		HttpEntity entity;
		try {
			// If StringEntity rejects the input, the method logs and returns without sending
			// anything.
			entity = new StringEntity(xmlString,"UTF-8");
		} catch (IllegalArgumentException e) {
			Log.d("HTTP", "StringEntity: IllegalArgumentException");
			return;
		}
		String contentType = "string/xml;UTF-8";

		Log.d("HTTP", "Post...");

		client.post(context, urlString, entity, contentType, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// new String(responseBody) decodes with the platform default charset; the body is
				// decoded once for the log and again for the listener.
				Log.d("HTTP", "onSuccess:code " + statusCode + " response " + new String(responseBody));
				listener.onResponseReceived(new String(responseBody), CallWebService.this);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// responseBody is null when no response arrived at all
				Log.d("HTTP", "onFailure:code " + statusCode + " response " + (responseBody == null ? "" : new String(responseBody)));
			}

		});

	}
	
	/**
	 * The two booleans become 1/0 segments; for example, group 5 with isOwnGroup true,
	 * isMultipleGroup false and child 0 gives .../ListEventsPerGroup/5/1/0/0/<code>/.
	 */
	@Override
	public void GetEventsForGroup(int iGroupUID, String stCode,boolean isOwnGroup, boolean isMultipleGroup, int iChildUID) 
	{
		Log.i(TAG,"GetEventsForGroup-GET");
		
		String restCall = sRootPath + "/ServiceEventManagement.svc/ListEventsPerGroup/" + iGroupUID + "/" + (isOwnGroup ? "1" : "0") + "/" + (isMultipleGroup ? "1" : "0") + "/" + iChildUID + "/" + stCode + "/"; 
		
		GetRequest req = new GetRequest(this);
		req.execute(restCall);
		req.setResponseListener(new CallWebServiceResponseListener() 
		{
			@Override
			public void onResponseReceived(String response,
					CallWebService callWebService) 
			{
				Log.i(TAG,"GetEventsForGroup returned " + response);
				listener.onResponseReceived(response, callWebService);
			}
		});
	}
	
	/**
	 * The XML names the group element iGroup, not iGroupUID as the other POST calls do. The
	 * booleans are sent as "1" or "0", and dtSince as yyyy-mm-dd text, or "null".
	 */
	@Override
	public void GetEventsForGroup(int iGroupUID, String stCode, Date dtSince, boolean isOwnGroup, boolean isMultipleGroup, int iChildUID) 
	{
		Log.i(TAG,"GetEventsForGroup");
		String restCall = sRootPath + "/ServiceEventManagement.svc/ListEventPerGroupString/";
        SimpleXML sXml = new SimpleXML();
        sXml.addElement("iGroup", ""+iGroupUID);
        sXml.addElement("dtSince", "" + dtSince);
        sXml.addElement("isOwnGroup",isOwnGroup ? "1" : "0");
        sXml.addElement("isMultipleGroup", isMultipleGroup ? "1" : "0");
        sXml.addElement("iChildUID", ""+iChildUID);
        sXml.addElement("sCode", stCode);
        
        PostRequest postReq = new PostRequest(context, sXml.getXMLString(), this);
		postReq.setResponseListener(new CallWebServiceResponseListener() {
			@Override
			public void onResponseReceived(String response,CallWebService callWebService) 
			{
				listener.onResponseReceived(response, callWebService);
			}
		});
		postReq.execute(restCall);
	}
	
	/**
	 * Both dates must be non-null, because toGMTString is called on each; sDescription is always
	 * sent empty.
	 */
	@Override
	public void AddEventInGroup(int iGroupUID, String sTitle,String sLocation, Date dStartDate, Date dEndDate, String stCode) 
	{
		Log.i(TAG,"AddEventInGroup");
		String restCall = sRootPath + "/ServiceEventManagement.svc/AddEventString/";
		SimpleXML sXml = new SimpleXML();
		sXml.addElement("iOwningGroup",""+iGroupUID);
		sXml.addElement("sName", sTitle);
		sXml.addElement("sLocation", sLocation);
		sXml.addElement("dtStartDate", dStartDate.toGMTString());
		sXml.addElement("dtEndDate", dEndDate.toGMTString());
		sXml.addElement("sDescription", "");
		sXml.addElement("sCode", stCode);
		
		PostRequest postReq = new PostRequest(context, sXml.getXMLString(), this);
		postReq.setResponseListener(new CallWebServiceResponseListener() {
			@Override
			public void onResponseReceived(String response,
					CallWebService callWebService) 
			{
				listener.onResponseReceived(response, callWebService);
			}
		});
		postReq.execute(restCall);
	}
	
	/**
	 * Sends the same fields as AddEventInGroup, with the event's iUID appended last, after sCode.
	 */
	@Override
	public void EditEventWithUID(int iUID, int iGroupUID, String sTitle,String sLocation, Date dStartDate, Date dEndDate, String stCode) 
	{
		Log.i(TAG,"EditEventWithUID");
		String restCall = sRootPath + "/ServiceEventManagement.svc/EditEventString/";
		SimpleXML sXml = new SimpleXML();
		sXml.addElement("iOwningGroup",""+iGroupUID);
		sXml.addElement("sName", sTitle);
		sXml.addElement("sLocation", sLocation);
		sXml.addElement("dtStartDate", dStartDate.toGMTString());
		sXml.addElement("dtEndDate", dEndDate.toGMTString());
		sXml.addElement("sDescription", "");
		sXml.addElement("sCode", stCode);
		sXml.addElement("iUID", ""+iUID);
		
		PostRequest postReq = new PostRequest(context, sXml.getXMLString(), this);
		postReq.setResponseListener(new CallWebServiceResponseListener() 
		{
			@Override
			public void onResponseReceived(String response,
					CallWebService callWebService) {
				listener.onResponseReceived(response, callWebService);
			}
		});
		postReq.execute(restCall);
	}
	
	/**
	 * Deletes an event by id; the request carries the id and the code only.
	 */
	@Override
	public void DeleteEvent(int iEventUID, String stCode) 
	{
		Log.i(TAG,"DeleteEvent");
		
		String restCall = sRootPath + "/ServiceEventManagement.svc/DeleteEvent/" + iEventUID + "/" + stCode + "/"; 
		GetRequest req = new GetRequest(this);
		req.execute(restCall);
		req.setResponseListener(new CallWebServiceResponseListener() {
			@Override
			public void onResponseReceived(String response,
					CallWebService callWebService) {
				listener.onResponseReceived(response, callWebService);
			}
		});
	}
	
	/**
	 * Path order is alert, then user, then code: AlertViewed/<alert>/<user>/<code>/.
	 */
	@Override
	public void ViewAlert(int iAlertUID, int iUserUID, String stCode) 
	{
		Log.i(TAG,"ViewAlert");
		String restCall = sRootPath + "/ServiceAlertManagement.svc/AlertViewed/" + iAlertUID + "/" + iUserUID + "/" + stCode + "/";
		GetRequest req = new GetRequest(this);
		req.execute(restCall);
		req.setResponseListener(new CallWebServiceResponseListener() 
		{
			@Override
			public void onResponseReceived(String response,
					CallWebService callWebService) {
				listener.onResponseReceived(response, callWebService);
			}
		});
	}
	
	/**
	 * Same path shape as ViewAlert, but on the chats service's ChatViewed operation.
	 */
	public void ViewChat(int iChatUID, int iUserUID, String stCode) 
	{
		Log.i(TAG,"ViewChat");
		String restCall = sRootPath + "/ServiceChatsManagement.svc/ChatViewed/" + iChatUID + "/" + iUserUID + "/" + stCode + "/";
		GetRequest req = new GetRequest(this);
		req.execute(restCall);
		req.setResponseListener(new CallWebServiceResponseListener() 
		{
			@Override
			public void onResponseReceived(String response,
					CallWebService callWebService) {
				listener.onResponseReceived(response, callWebService);
			}
		});
	}
	
	/**
	 * Alerts for a group as a GET; the response is logged after the listener returns.
	 */
	@Override
	public void GetAlertsForGroup(int iGroupUID, String stCode) 
	{
		Log.i(TAG,"GetAlertsForGroup");
		String restCall = sRootPath + "/ServiceAlertManagement.svc/ListAlertsForGroup/" + iGroupUID + "/" + stCode + "/";
		GetRequest req = new GetRequest(this);
		req.execute(restCall);
		req.setResponseListener(new CallWebServiceResponseListener() 
		{
			@Override
			public void onResponseReceived(String response,
					CallWebService callWebService) {
				listener.onResponseReceived(response, callWebService);
				Log.i(TAG,"GetAlertsForGroup response " + response);
			}
		});
	}
	
	/**
	 * Date-filtered alerts sent as XML to ListAlertString; dtSince is written as yyyy-mm-dd, or as
	 * "null".
	 */
	@Override
	public void GetAlertsForGroup(int iGroupUID, String stCode, Date dtSince) 
	{
		Log.i(TAG,"GetAlertsForGroup");
		String restCall = sRootPath + "/ServiceAlertManagement.svc/ListAlertString/";
		SimpleXML sXml = new SimpleXML();
        sXml.addElement("iGroupUID", "" + iGroupUID);
        sXml.addElement("dtSince", "" + dtSince);
        sXml.addElement("sCode", stCode);
        
        PostRequest postReq = new PostRequest(context, sXml.getXMLString(), this);
		postReq.setResponseListener(new CallWebServiceResponseListener() 
		{
			@Override
			public void onResponseReceived(String response,
					CallWebService callWebService) 
			{
				listener.onResponseReceived(response, callWebService);
			}
		});
		postReq.execute(restCall);
	}
	
	
	/**
	 * Uses ListOfUnreadPosts with the user id alone; the overload below adds a group segment on
	 * the same operation.
	 */
	public void GetUnreadPostsForUser(int iUserUID, String stCode) 
	{
		Log.i(TAG,"GetUnreadPostsForUser");
		String restCall = sRootPath + "/ServiceAlertManagement.svc/ListOfUnreadPosts/" + iUserUID + "/" + stCode + "/";
		GetRequest req = new GetRequest(this);
		req.execute(restCall);
		req.setResponseListener(new CallWebServiceResponseListener() 
		{
			@Override
			public void onResponseReceived(String response,
					CallWebService callWebService) {
				listener.onResponseReceived(response, callWebService);
			}
		});
	}
	
	/**
	 * The group goes between the user and the code; for example, user 42 and group 7 give
	 * .../ListOfUnreadPosts/42/7/<code>/.
	 */
	@Override
	public void GetUnreadPostsForUser(int iUserUID,int iGroupUID, String stCode) 
	{
		Log.i(TAG,"GetUnreadPostsForUser");
		String restCall = sRootPath + "/ServiceAlertManagement.svc/ListOfUnreadPosts/" + iUserUID + "/" + iGroupUID + "/" + stCode + "/";
		GetRequest req = new GetRequest(this);
		req.execute(restCall);
		req.setResponseListener(new CallWebServiceResponseListener() 
		{
			@Override
			public void onResponseReceived(String response,
					CallWebService callWebService) {
				listener.onResponseReceived(response, callWebService);
			}
		});
	}
	
	
	/**
	 * Unread chats for one user id, served by the alert service like the other unread lists.
	 */
	public void GetUnreadChatsForUser(int iUserUID, String stCode) 
	{
		Log.i(TAG,"GetUnreadChatsForUser");
		String restCall = sRootPath + "/ServiceAlertManagement.svc/ListOfUnreadChats/" + iUserUID + "/" + stCode + "/";
		GetRequest req = new GetRequest(this);
		req.execute(restCall);
		req.setResponseListener(new CallWebServiceResponseListener() 
		{
			@Override
			public void onResponseReceived(String response,
					CallWebService callWebService) {
				listener.onResponseReceived(response, callWebService);
			}
		});
	}
	
	
	/**
	 * Unread alerts by user only; the overload below adds a group segment on the same operation.
	 */
	public void GetUnreadAlertsForUser(int iUserUID, String stCode) 
	{
		Log.i(TAG,"GetUnreadAlertsForUser");
		String restCall = sRootPath + "/ServiceAlertManagement.svc/ListOfUnreadAlerts/" + iUserUID + "/" + stCode + "/";
		GetRequest req = new GetRequest(this);
		req.execute(restCall);
		req.setResponseListener(new CallWebServiceResponseListener() 
		{
			@Override
			public void onResponseReceived(String response,
					CallWebService callWebService) {
				listener.onResponseReceived(response, callWebService);
			}
		});
	}
	
	/**
	 * Path order is user, group, code, matching the two-id unread-posts call.
	 */
	@Override
	public void GetUnreadAlertsForUser(int iUserUID, int iGroupUID,String stCode) 
	{
		Log.i(TAG,"GetUnreadAlertsForUser");
		String restCall = sRootPath + "/ServiceAlertManagement.svc/ListOfUnreadAlerts/" + iUserUID + "/" + iGroupUID + "/" + stCode + "/";
		GetRequest req = new GetRequest(this);
		req.execute(restCall);
		req.setResponseListener(new CallWebServiceResponseListener() 
		{
			@Override
			public void onResponseReceived(String response,
					CallWebService callWebService) {
				listener.onResponseReceived(response, callWebService);
			}
		});
	}

}
