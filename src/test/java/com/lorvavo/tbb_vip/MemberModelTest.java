/*
 * Exercises the member data calls directly against the test portal: login, lookup by account, the
 * separator offer, paged message lists and the unread counter. Rows come back as lists of string
 * maps, so result codes are compared as the strings "200" and "404".
 */
package com.lorvavo.tbb_vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.lorvavo.tbb_vip.model.Member_model;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;

/** The data layer's contract with the portal, through the first commit's Member_model. */
public class MemberModelTest extends PortalTestBase {

    @Test
    public void loginChecksThePassword() {
        // A valid login answers code 200 together with the member id, account and name.
        ArrayList<HashMap<String, String>> ok = Member_model.memberLogin("demo", "demo1234", "manual");
        assertEquals("200", ok.get(0).get("code"));
        assertEquals("1001", ok.get(0).get("member_id"));
        assertEquals("8800000001", ok.get(0).get("account_num"));
        assertEquals("Somchai Demo", ok.get(0).get("name"));

        // A wrong password still returns a row, carrying code 404.
        assertEquals("404", Member_model.memberLogin("demo", "wrong", "manual").get(0).get("code"));
    }

    @Test
    public void unknownAccountGetsNoData() {
        assertEquals("Somchai Demo", Member_model.getMemberByAccount("8800000001").get(0).get("name"));
        // An unknown account yields null rather than an empty list.
        assertNull(Member_model.getMemberByAccount("8899999999"));
    }

    @Test
    public void separatorIsOneOffer() {
        ArrayList<HashMap<String, String>> offer = Member_model.getSeparator("MU01", "8800000001");
        assertEquals(1, offer.size());
        assertEquals("Music Plus", offer.get(0).get("txt_title"));
    }

    @Test
    public void messageListPagesIntoOneList() {
        assertEquals(35, Member_model.getTotalMessage("8800000001", 1));
        // Page size 30 from offset 0 gives the first 30 of the 35 messages.
        ArrayList<HashMap<String, String>> first = Member_model.getMessageList("8800000001", 1, 30, 0, false);
        assertEquals(30, first.size());
        // With the append flag true, the page at offset 30 is added to the same list object, which
        // grows to 35 and ends with id "35".
        ArrayList<HashMap<String, String>> more = Member_model.getMessageList("8800000001", 1, 30, 30, true);
        assertSame(first, more);
        assertEquals(35, more.size());
        assertEquals("35", more.get(34).get("noti_id"));
    }

    @Test
    public void markingReadLowersTheUnreadTotal() {
        assertEquals(3, Member_model.getTotalUnread("8800000001"));
        Member_model.updateIsRead("8800000001", "1");
        assertEquals(2, Member_model.getTotalUnread("8800000001"));
        // Marking the same message read a second time leaves the count at 2, so it drops only
        // once.
        Member_model.updateIsRead("8800000001", "1");
        assertEquals(2, Member_model.getTotalUnread("8800000001"));
    }
}
