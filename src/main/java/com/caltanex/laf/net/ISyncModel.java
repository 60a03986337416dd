package com.caltanex.laf.net;

import com.caltanex.laf.db.DBEntity;

import java.sql.Date;

/**
 * Sync operations, plus the delegate interfaces that receive their results.
 */
public interface  ISyncModel {
    /**
     * This interface and SyncModelLoginDetailsDelegate declare identical UnreadNumbersUpdate
     * methods. A class implementing both has one shared body for each.
     */
    public interface SyncModelTabbaseDelegate{
        public void UnreadNumbersUpdateAlerts();
        public void UnreadNumbersUpdatePosts();
        public void UnreadNumbersUpdateChats();
    }
    public interface SyncModelLoginDetailsDelegate{
        public void UnreadNumbersUpdateAlerts();
        public void UnreadNumbersUpdatePosts();
        public void UnreadNumbersUpdateChats();
        public void GroupsSynced();
        public void LoginDetailsReceivedFromWS(DBEntity entity, boolean bDownloadAvata);
        public void GroupsSyncedForGroupUID(int iGroupUID);
        public void GetAttachmentFor(int iGroupUID);
    }
    /**
     * GroupsUpdated and GroupDeleted repeat across several delegates. A class implementing more
     * than one gets a single method per name and cannot tell which delegate role the call was for.
     */
    public interface SyncModelGroupsDelegate{
        public void GroupsUpdated(boolean bSuccess);
        public void GroupDeleted(boolean bSuccess);
        public void GroupAdded(boolean bSuccess);
    }
    public interface SyncModelChatGroupsDelegate{
        public void GroupsUpdated(boolean bSuccess);
        public void GroupDeleted(boolean bSuccess);
    }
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
    public interface SyncModelPostDelegate{
        public void PostUpdated(boolean bSuccess, int iPostUID);
        public void PostDeleted(boolean bSuccess);
    }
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
    public void ViewedPost(int iPostUID);
    public void SyncLatestPosts();
    public void SyncLatestAlerts();
    public void SyncLatestChats();
    public void ViewedAlert(int iAlertUID);
    public void DeletePost(int iPostUID);
    public void GetAttachmentFor(int iPostUID);
    /**
     * iNewPrivate is an int here but a boolean bNewPrivate in ICallWebService.EditPostWithUID.
     */
    public void EditPostWithUID(int iPostUID, String newTitle, String newText, int iEditType, int iNewPrivate);
    public void SendAlert(int iToUID, String sMessage);
    public void SaveDeviceForUser(int iToUID, String sRegistrationID);
    public void GetUserLoginDetailsFor(String sEmail);
    public void LogInUserName(String sEmail, String sPasssword);
    public void LogOutUser(String sEmail);
    public void AddPostWithTitle(String newTitle, String newText, int iPostType, int iPostIsPrivate);
    public void DeleteEvent(int iEventUID);
    public void DeleteGroup(int iGroupUID);
    public void SubscribeToGroup(int iUserUID, int iGroupUID, boolean subscribe);
    public void SyncGroupSubscribedTo(int iUserUID, int iGroupUID, boolean subscribe);
    public void AddGroupWithName(String sGroupName, String sLongCode, int iPostCanView);
    public void GetServerTime();
    public void AddChatWithText(String sComments, int iChatPrivate, int iDelete);
    public void AddEventInGroup(int iEventType, String sEventName, String sEventNotes, Date startDateTime, Date endDateTime);
    /**
     * This and EditGroupUID take a position, where ICallWebService takes a UID.
     */
    public void EditEventWithUID(int position, int iType, String eventName, String eventNotes, Date startDateTime, Date endDateTime);
    public void EditGroupUID(int position, String eventName, String eventNotes);
    /**
     * Each longer SyncLatest overload adds date bounds. The 6- and 7-argument forms differ only by
     * dateEvent.
     */
    public void SyncLatest(int iTypeUID, Date dateFrom);
    public void SyncLatest(int iTypeUID, Date dateFrom, Date dateTo, Date dateChatFrom, Date dateChatTo, Date dateAlert);
    public void SyncLatest(int iTypeUID, Date dateFrom, Date dateTo, Date dateChatFrom, Date dateChatTo, Date dateAlert, Date dateEvent);
    /**
     * This overload takes a group UID instead of dates.
     */
    public void SyncLatest(int iTypeUID, int iGroupUID);
    public void SyncLatestEvents();
    public void SyncPosts();
    public void SyncAllForGroup(int groupUID);
    public void SyncEvents();
    public void SyncAlerts();
    public void SyncChats();
    public void SyncChildren();
    public void SyncUnreadNumberAlerts();
    public void SyncUnreadNumberChats();
    public void SyncUnreadNumberPosts();
    public void NewsGroupUpdate();
    public void ResyncAll(int iIncrement);

}
