/*
 * Defines the app-side sync layer. It has nested delegate interfaces through which outcomes are
 * reported, plus the operations screens call to fetch, add, edit, delete and mark data. Most
 * delegate methods carry a boolean success flag, and some also carry the UID of the affected
 * group, post or alert. No method here takes stCode, unlike ICallWebService. Several take far
 * fewer arguments than the matching service call; EditPostWithUID, for example, takes five instead
 * of thirteen.
 */
package com.caltanex.laf.net;

import com.caltanex.laf.db.DBEntity;

import java.sql.Date;

public interface  ISyncModel {
    public interface SyncModelTabbaseDelegate{
        public void UnreadNumbersUpdateAlerts();
        public void UnreadNumbersUpdatePosts();
        public void UnreadNumbersUpdateChats();
    }
    /**
     * Repeats the three unread-number callbacks of SyncModelTabbaseDelegate and adds callbacks for
     * group syncing, login results and attachments. LoginDetailsReceivedFromWS receives a DBEntity
     * and a validity flag.
     */
    public interface SyncModelLoginDetailsDelegate{
        public void UnreadNumbersUpdateAlerts();
        public void UnreadNumbersUpdatePosts();
        public void UnreadNumbersUpdateChats();
        public void GroupsSynced();
        public void LoginDetailsReceivedFromWS(DBEntity entity, boolean isValidUser);
        public void GroupsSyncedForGroupUID(int iGroupUID);
        public void GetAttachmentFor(int iPostUID);
    }
    /**
     * SyncModelAlertsGroupDelegate declares the same three signatures, so one class can implement
     * both with a single set of bodies.
     */
    public interface SyncModelGroupsDelegate{
        public void GroupsUpdated(boolean bSuccess);
        public void GroupDeleted(boolean bSuccess);
        public void GroupAdded(boolean bSuccess);
    }
    /**
     * Has the same two methods as SyncModelGroupManageDelegate.
     */
    public interface SyncModelChatGroupsDelegate{
        public void GroupsUpdated(boolean bSuccess);
        public void GroupDeleted(boolean bSuccess);
    }
    /**
     * ChatsUpdated also names the group whose chats changed.
     */
    public interface SyncModelChatDelegate{
        public void ChatsUpdated(boolean bSuccess, int iGroupUID);
        public void ChatSend(boolean bSuccess);
        public void GroupDeleted(boolean bSuccess);
    }
    public interface SyncModelEventsDelegate{
        public void EventsUpdated(boolean bSuccess);
        public void EventSend(boolean bSuccess);
    }
    public interface SyncModelAddPostDelegate{
        public void PostAdded(boolean bSuccess);
    }
    /**
     * PostUpdated names the post, while PostDeleted reports only the flag.
     */
    public interface SyncModelPostDelegate{
        public void PostUpdated(boolean bSuccess, int iPostUID);
        public void PostDeleted(boolean bSuccess);
    }
    /**
     * AlertsUpdated reports the flag together with an alert UID.
     */
    public interface SyncModelAlertsDelegate{
        public void AlertsUpdated(boolean bSuccess, int iAlertUID);
    }
    public interface SyncModelAlertsGroupDelegate{
        public void GroupsUpdated(boolean bSuccess);
        public void GroupDeleted(boolean bSuccess);
        public void GroupAdded(boolean bSuccess);
    }
    public interface SyncModelGroupManageDelegate{
        public void GroupsUpdated(boolean bSuccess);
        public void GroupDeleted(boolean bSuccess);
    }
    /**
     * Marks a post by UID alone. No user UID is passed, unlike ViewPost and ViewAlert in
     * ICallWebService.
     */
    public void ViewedPost(int iPostUID);
    public void SyncLatestPosts();
    public void SyncLatestAlerts();
    public void SyncLatestChats();
    public void ViewedAlert(int iAlertUID);
    public void DeletePost(int iPostUID);
    public void GetAttachmentFor(int iPostUID);
    /**
     * Takes only title, text, user and group. The service call's post type, rights, date,
     * attachment, priority and reply fields are not parameters here.
     */
    public void EditPostWithUID(int iUID, String sTitle, String sText, int iUserUID, int iGroup);
    public void SendAlert(int iGroupUID, String sAlert);
    public void SaveDeviceForUser(int iUserUID, String sToken);
    public void GetUserLoginDetailsFor(String sUserName);
    public void LogInUserName(String sUserName, String sPassword);
    public void LogOutUser(String sUserName);
    public void AddPostWithTitle(String sTitle, String sText, int iUserUID, int iGroup);
    public void DeleteEvent(int iEventUID);
    public void DeleteGroup(int iGroupUID);
    /**
     * Both subscription calls take the group UID, then the user UID, then the flag, in the same
     * order as the service calls.
     */
    public void SubscribeToGroup(int iGroupUID, int iUserUID, boolean isSubscribe);
    public void SyncGroupSubscribedTo(int iGroupUID, int iUserUID, boolean isSubscribed);
    /**
     * Takes three of AddGroupOfType's fields: name, description and owner.
     */
    public void AddGroupWithName(String sGroupName, String sDesc, int iOwnerUID);
    public void GetServerTime();
    public void AddChatWithText(String sText, int iUserUID, int iGroup);
    public void AddEventInGroup(int iGroupUID, String sTitle, String sLocation, Date dStartDate, Date dEndDate);
    public void EditEventWithUID(int iEventUID, int iGroupUID, String sTitle, String sLocation, Date dStartDate, Date dEndDate);
    /**
     * Takes the UID, name and description, against eight arguments besides stCode in the service's
     * EditGroupUID.
     */
    public void EditGroupUID(int iUID, String sGroupName, String sDesc);
    /**
     * Each longer SyncLatest overload adds since-dates. The 6- and 7-argument forms differ only by
     * dtSinceChat.
     */
    public void SyncLatest(int iUserUID, Date dDate);
    public void SyncLatest(int iUserUID, Date dtSincePost, Date dtSinceEvent, Date dtSinceGroup, Date dtSinceUsers, Date dtAlertsDate);
    public void SyncLatest(int iUserUID, Date dtSincePost, Date dtSinceEvent, Date dtSinceChat, Date dtSinceGroup, Date dtSinceUsers, Date dtAlertsDate);
    /**
     * This overload takes the last post's UID instead of dates.
     */
    public void SyncLatest(int iUserUID, int iLastPost);
    public void SyncLatestEvents();
    public void SyncPosts();
    /**
     * Among the calls from SyncLatestEvents through ResyncAll, only SyncAllForGroup and ResyncAll
     * take an argument.
     */
    public void SyncAllForGroup(int iGroupUID);
    public void SyncEvents();
    public void SyncAlerts();
    public void SyncChats();
    public void SyncChildren();
    public void SyncUnreadNumberAlerts();
    public void SyncUnreadNumberChats();
    public void SyncUnreadNumberPosts();
    public void NewsGroupUpdate();
    public void ResyncAll(int iUserUID);

}
