/*
 * Holds one post as public mutable fields with no behaviour, as a DBEntity that IDataService can
 * list, insert, edit or sync. Both date fields are strings.
 */
package com.caltanex.laf.db;

public class EntityPosts extends DBEntity
{
	public int     iUID;
	public int     iOwningUser;
	public int     iOwningGroup;
	public int     iPostType;
	public String sPostType;
	public String   dPostDate;
	public String   dDateLastUpdated;
	public String sPostName;
	public String sPostContent;
	public boolean isDelete;
	public int     iPostPriority;
	public boolean isReply;
	public int     iParentPost;
	public boolean hasAttachment;
	public boolean isNotRead;
	public int     iUserRights;
}
