/*
 * Declares the storage operations run against named entity sets, each picked by a string name such
 * as "ManageGroup" or "Chats". Callers build a sort descriptor list with one of the three
 * descriptor methods and pass it to a GetListOfEntityNamed overload. Those overloads filter by
 * nothing, by one or two field and value pairs, or by a date range. The other methods fetch,
 * insert, edit, delete, clear or sync items by entity name.
 */
package com.caltanex.laf.db;

import java.util.Date;
import java.util.List;

public interface IDataService
{
    List<String> GetPrioritySortIDDescriptorsFor(String sEntityName,  boolean sort);
    List<String> GetSortNameDescriptorsFor(String sEntityName,  boolean sort);
    List<String> GetSortIDDescriptorsAsc(boolean sort);

    List<DBEntity> GetListOfEntityNamed(String entityName, List<String> sortDescriptors);

    List<DBEntity> GetListOfEntityNamed(String entityName, String fieldWhere, String valueWhere, List<String> sortDescriptors);
    /**
     * ChatFragment calls this with "iGroupUID" and "isNotRead" as the two fields, and passes both
     * values as strings such as "true".
     */
    List<DBEntity> GetListOfEntityNamed(String entityName, String fieldWhere, String valueWhere, String fieldWhere2, String valueWhere2, List sortDescriptors);

    List<DBEntity> GetListOfEntityNamed(String entityName, Date fromDate, Date toDate, List sortDescriptors);

    Object GetItemForUID(int iUID, String entityName);

    void InsertItemForEntity(String entityName, DBEntity newItem);
    void EditItemForEntityNamed(String entityName, int iUID, DBEntity changedItem);
    void DeleteItemForUID(int iUID, String entityName);
    void DeleteListOfEntityNamed(String entityName, String fieldWhere, String valueWhere);
    void ClearListOfEntityNamed(String sEntityName);
    void SyncItem(DBEntity newEntity, String entityName);
    void SyncList(List<DBEntity> entities, String entityName);
}
