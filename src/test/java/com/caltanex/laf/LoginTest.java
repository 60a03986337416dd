package com.caltanex.laf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.caltanex.laf.db.DBEntity;
import com.caltanex.laf.db.EntityGroups;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class LoginTest extends AppTestBase {

    @Test
    public void firstLoginResyncsTheUsersGroupsAndTheirItems() throws Exception {
        logIn("ouer", "user123");
        List<Integer> groups = new ArrayList<Integer>();
        for (DBEntity group : rows("Groups")) {
            groups.add(((EntityGroups) group).iUID);
        }
        assertEquals(3, groups.size());
        assertTrue(groups.contains(1) && groups.contains(2) && groups.contains(3));
    }
}
