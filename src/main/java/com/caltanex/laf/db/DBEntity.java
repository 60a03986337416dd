/*
 * Base class of the Entity row classes, which inherit buildInsertStatement. That method compares
 * the given name against each table-name constant in Database and returns an empty string for any
 * name. The name must not be null, since equals is called on it.
 */
package com.caltanex.laf.db;

public class DBEntity {
    public String buildInsertStatement(String sEntityName) {

        // Matching uses case-sensitive equals, so "alerts" matches none of these branches.
        if (sEntityName.equals(Database.ENTITY_ALERTS)) {
            EntityAlerts alerts = new EntityAlerts();
            String sInsertStatement = "INSERT INTO " + sEntityName + " VALUES (";

        }

        if (sEntityName.equals(Database.ENTITY_CHATS)) {

        }

        if (sEntityName.equals((Database.ENTITY_CHILDREN))) {

        }

        if (sEntityName.equals(Database.ENTITY_EVENTS)) {

        }

        if (sEntityName.equals(Database.ENTITY_GROUPRIGHTS)){

        }

        if (sEntityName.equals(Database.ENTITY_GROUPS)) {

        }

        if (sEntityName.equals(Database.ENTITY_MANAGEGROUP)){

        }

        if (sEntityName.equals(Database.ENTITY_POSTS)) {

        }

        if (sEntityName.equals(Database.ENTITY_SUBSCRIPTIONRIGHTS)){

        }

        if (sEntityName.equals(Database.ENTITY_ATTACHMENT)){

        }

        if (sEntityName.equals(Database.ENTITY_USERLOGINDETAILS)){

        }

        if (sEntityName.equals(Database.ENTITY_USERS)){

        }

        return "";
    }
}
