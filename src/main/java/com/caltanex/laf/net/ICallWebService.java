/*
 * Declares the remote operations the app can request. These are reads of users, groups, posts,
 * alerts, chats, events and attachments; writes that add, edit or delete groups, posts, events and
 * chats; and login, logout, alert sending, device saving, subscription and view marking. Many
 * reads come in overload pairs, one with an extra dtSince Date and one without. Users, groups,
 * posts, events and alerts are referred to by integer UIDs, and dates are java.sql.Date values.
 */
package com.caltanex.laf.net;

import java.sql.Date;

/**
 * Every method returns void, so no result comes back through the call itself. Each one ends with
 * stCode, the tag sent as the call's last part.
 */
public interface ICallWebService {
    void GetServerTimeWithCode(String stCode);

    void GetUsersWithCode(String stCode);

    /**
     * In every overload that has dtSince, it comes right after stCode, except the events read,
     * where it comes before the flags.
     */
    void GetUsersWithCode(String stCode, Date dtSince);

    void GetChildrenForUser(int iUserUID, String stCode);

    void GetGroupsForType(int iType, String stCode);

    void GetAlertsForGroup(int iGroupUID, String stCode, Date dtSince);

    void GetAlertsForGroup(int iGroupUID, String stCode);

    void GetPostsForGroup(int iGroupUID, String stCode, Date dtSince);

    void GetPostsForGroup(int iGroupUID, String stCode);

    void GetChatsForGroup(int iGroupUID, String stCode, Date dtSince);

    void GetChatsForGroup(int iGroupUID, String stCode);

    /**
     * This is the only read that takes two flags and a child UID besides the group UID.
     */
    void GetEventsForGroup(int iGroupUID, String stCode, boolean isOwnGroup, boolean isMultipleGroup, int iChildUID);

    /**
     * Same as the overload above, with dtSince inserted before isOwnGroup, isMultipleGroup and
     * iChildUID.
     */
    void GetEventsForGroup(int iGroupUID, String stCode, Date dtSince, boolean isOwnGroup, boolean isMultipleGroup, int iChildUID);

    void GetGroupTypeUIDForShortName(String sShortName, String stCode);

    void GetGroupsForUserUID(int iUserUID, String stCode, Date dtSince);

    void GetGroupsForUserUID(int iUserUID, String stCode);

    void GetUserFor(int iUserUID, String stCode);

    /**
     * Takes both a user UID and a group UID, user first; GetUnreadPostsForUser uses the same
     * order.
     */
    void GetUnreadAlertsForUser(int iUserUID, int iGroupUID, String stCode);

    void GetUnreadPostsForUser(int iUserUID, int iGroupUID, String stCode);

    void GetAttachmentForPost(int iPostUID, String stCode);

    void GetGroupsRightsWithCode(String stCode);

    void GetSubscriptionRightsWithCode(String stCode);

    /**
     * The argument order matches SubscribeGroup: group UID, user UID, flag, then stCode.
     */
    void GetSubscribedGroup(int iGroupUID, int iUserUID, boolean isSubscribed, String stCode);

    void GetUserLoginDetails(String sUserName, String stCode);

    /**
     * The eight group fields end with iOwner. EditGroupUID repeats the first seven of them, led by
     * the group's own UID.
     */
    void AddGroupOfType(int iGroupType, String sGroupName, String sDesc, int iRights, int iPriority, int iSubscription, int iAlert, int iOwner, String stCode);

    void AddChatInGroup(int iGroup, int iUser, Date dDate, String sText, String stCode);

    /**
     * EditPostWithUID takes exactly this list, with the post's UID placed in front.
     */
    void AddPostOfType(int iPostType, int iOwningGroup, int iUser, int iUserRights, Date dDate, String sTitle, String sText, String sAttachment, int iPriority, boolean isReply, int iOwnerPost, String stCode);

    /**
     * EditEventWithUID takes these same arguments, with the event UID in front.
     */
    void AddEventInGroup(int iGroupUID, String sTitle, String sLocation, Date dStartDate, Date dEndDate, String stCode);

    void DeleteGroup(int iGroupUID, String stCode);

    void DeletePost(int iPostUID, String stCode);

    void DeleteEvent(int iEventUID, String stCode);

    void LoginWithUserName(String sUserName, String sPassword, String stCode);

    void LogoutWithUserName(String sUserName, String stCode);

    void IsLoggedInWithUserName(String sUserName, String stCode);

    void SendAlert(int iGroupUID, String sAlert, String stCode);

    /**
     * Pairs a device token string with a user UID.
     */
    void SaveDeviceForUser(int iUserUID, String sToken, String stCode);

    void SubscribeGroup(int iGroupUID, int iUserUID, boolean isSubscribe, String stCode);

    /**
     * Unlike AddGroupOfType, this takes no owner.
     */
    void EditGroupUID(int iUID, int iGroupType, String sGroupName, String sDesc, int iRights, int iPriority, int iSubscription, int iAlert, String stCode);

    void EditPostWithUID(int iUID, int iPostType, int iOwningGroup, int iUser, int iUserRights, Date dDate, String sTitle, String sText, String sAttachment, int iPriority, boolean isReply, int iOwnerPost, String stCode);

    void EditEventWithUID(int iUID, int iGroupUID, String sTitle, String sLocation, Date dStartDate, Date dEndDate, String stCode);

    /**
     * ViewAlert and ViewPost both take the item's UID before the user's UID.
     */
    void ViewAlert(int iAlertUID, int iUserUID, String stCode);

    void ViewPost(int iPostUID, int iUserUID, String stCode);

    void GetGroupsManagementForUser(int iUserUID, String stCode);
}
