package com.caltanex.laf.net;

import java.sql.Date;

/**
 * Every method returns void, so no result comes back through the call itself. Each one ends with
 * an sSuccess string.
 */
public interface ICallWebService {
    /**
     * Date in this interface is java.sql.Date, whose toString prints only the day, not the time.
     */
    void GetServerTimeWithCode(String sSuccess);

    void GetUsersWithCode(String iSuccess);

    /**
     * Overloads with a trailing Date differ only by that argument. The alerts, posts, chats and
     * groups methods below follow the same pattern.
     */
    void GetUsersWithCode(String iSuccess, Date usrLastUpdate);

    void GetChildrenForUser(int usrPrtUID, String sSuccess);

    void GetGroupsForType(int grpUID, String sSuccess);

    void GetAlertsForGroup(int iUserUID, String sSuccess, Date dateLastSync);

    void GetAlertsForGroup(int iUserUID, String sSuccess);

    void GetPostsForGroup(int iUserUID, String sSuccess, Date dateLastSync);

    void GetPostsForGroup(int iUserUID, String sSuccess);

    void GetChatsForGroup(int iGroupUID, String sSuccess, Date dateLastSync);

    void GetChatsForGroup(int iGroupUID, String sSuccess);

    void GetEventsForGroup(int iGroupUID, String sSuccess, boolean bStart, boolean bEnd, int iEvent);

    /**
     * Same as the overload above, with dateLastSync inserted before bStart, bEnd and iEvent.
     */
    void GetEventsForGroup(int iGroupUID, String sSuccess, Date dateLastSync, boolean bStart, boolean bEnd, int iEvent);

    void GetGroupTypeUIDForShortName(String sShort, String sSuccess);

    void GetGroupsForUserUID(int iGroupUID, String sSuccess, Date dateLastSync);

    void GetGroupsForUserUID(int iGroupUID, String sSuccess);

    void GetUserFor(int iUserUID, String sSuccess);

    void GetUnreadAlertsForUser(int iTypeUID, int iGroupUID, String sSuccess);

    void GetUnreadPostsForUser(int iTypeUID, int iGroupUID, String sSuccess);

    void GetAttachmentForPost(int iPostUID, String sSuccess);

    void GetGroupsRightsWithCode(String sSuccess);

    void GetSubscriptionRightsWithCode(String sSuccess);

    void GetSubscribedGroup(int iUser, int iGroup, boolean bSubs, String sSuccess);

    void GetUserLoginDetails(String sUserName, String sSuccess);

    void AddGroupOfType(int iUserUID, String sGroupName, String sShort, int iAdmin, int iTypeUID, int iPostRightUID, int iChatRightUID, int iEventRightUID, String sSuccess);

    void AddChatInGroup(int iUserUID, int iGroupUID, Date dateTimeStamp, String sMessage, String sSuccess);

    /**
     * The attachment length att64Len is passed separately from attBASE64, and nothing here ties
     * the two together. EditPostWithUID takes the same pair.
     */
    void AddPostOfType(int iUserUID, int iGroupUID, int iPostTypeUID, int iPostEventUID, Date dateTimeStamp, String attHead, String sMessage, String attBASE64, int att64Len, boolean bNewPrivate, int iViewed, String sSuccess);

    /**
     * The group is a String here, unlike the int group UIDs elsewhere. EditEventWithUID does the
     * same.
     */
    void AddEventInGroup(int iUserUID, String sGroupUID, String sNotes, Date dateFrom, Date dateTo, String sSuccess);

    void DeleteGroup(int iGroupUID, String sSuccess);

    void DeletePost(int iPostUID, String sSuccess);

    void DeleteEvent(int iEventUID, String sSuccess);

    void LoginWithUserName(String sUserName, String sPassword, String sSuccess);

    void LogoutWithUserName(String sUserName, String sSuccess);

    void IsLoggedIsWithUserName(String sUserName, String sSuccess);

    void SendAlert(int iUserUID, String sMessage, String sSuccess);

    void SaveDeviceForUser(int iUserUID, String sRegiID, String sSuccess);

    void SubscribeGroup(int iUserUID, int iGroupUID, boolean bSubscribe, String sSuccess);

    /**
     * Unlike AddGroupOfType, this takes no event-right argument.
     */
    void EditGroupUID(int iGAE, int iUserUID, String sGroupName, String sShort, int iAdmin, int iTypeUID, int iPostRightUID, int iChatRightUID, String sSuccess);

    void EditPostWithUID(int iPostUID, int iUserUID, int iGAE, int iPostTypeUID, int iPostEventUID, Date dateTimeStamp, String attHead, String sMessage, String attBASE64, int att64Len, boolean bNewPrivate, int iViewed, String sSuccess);

    void EditEventWithUID(int iEventUID, int iUserUID, String sGroupUID, String sNotes, Date dateFrom, Date dateTo, String sSuccess);

    void ViewAlert(int iAlertUIS, int iUserUID, String sSuccess);

    void ViewPost(int iPostUID, int iUserUID, String sSuccess);

    void GetGroupsManagementForUser(int iUserUID, String sSuccess);
}
