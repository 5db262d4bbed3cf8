/*
 * Walks the message inbox opened from the action bar envelope. It covers paging, opening a
 * message, and following its button to a privilege, a reward, a web page or the privilege tab,
 * then checks the unread badge afterwards. Rows are tapped with real touch events because a
 * RecyclerView has no item-click method. After each tap or Back the clock is advanced so fragment
 * changes and list loads can finish.
 */
package com.lorvavo.tbb_vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.lorvavo.tbb_vip.activity.MainActivity;
import com.lorvavo.tbb_vip.activity.WebDetail;
import com.lorvavo.tbb_vip.fragment.MessageBox;
import com.lorvavo.tbb_vip.fragment.MessageDetail;
import com.lorvavo.tbb_vip.fragment.NewPrivilege;
import com.lorvavo.tbb_vip.fragment.RewardDetail;
import com.lorvavo.tbb_vip.fragment.VipDetail;

import org.junit.Test;

/** The member's messages: the inbox, a message, and where its button goes. */
public class MessagesTest extends PortalTestBase {

    @Test
    public void inboxPagesOpensAMessageMarksItReadAndFollowsItsLink() {
        MainActivity main = startMain();
        envelope(main).performClick();
        assertTrue(current(main) instanceof MessageBox);
        RecyclerView list = list(main);
        // The first page holds 30 of the 35 messages.
        assertEquals(30, list.getAdapter().getItemCount());
        // Scrolling to the last loaded row triggers loading the next page, bringing the list to
        // 35.
        list.scrollToPosition(29);
        idleFor(100);
        assertEquals(35, list.getAdapter().getItemCount());

        open(main, 0);
        assertTrue(current(main) instanceof MessageDetail);
        assertEquals("Your privilege is ready", text(main, R.id.tv_mess_det_title));
        // Message 0's button opens the privilege detail for id 102.
        main.findViewById(R.id.btn_mess_det).performClick();
        Fragment detail = current(main);
        assertTrue(detail instanceof VipDetail);
        assertEquals("102", detail.getArguments().getString("vip_id"));
        // Three Backs leave the detail, the message and the inbox. The badge then reads 2 instead
        // of 3 because opening message 0 marked it read.
        back(main, 3);
        assertEquals("2", text(main.getSupportActionBar().getCustomView(), R.id.c_mess));

        // Back from a message, the inbox starts again at its first page.
        envelope(main).performClick();
        idleFor(100);
        list(main).scrollToPosition(29);
        idleFor(100);
        open(main, 1);
        back(main, 1);
        assertEquals(30, list(main).getAdapter().getItemCount());

        // Message 1's button opens a reward, though the detail's argument key is still vip_id.
        open(main, 1);
        main.findViewById(R.id.btn_mess_det).performClick();
        detail = current(main);
        assertTrue(detail instanceof RewardDetail);
        assertEquals("201", detail.getArguments().getString("vip_id"));
        // Two Backs return from the reward detail and the message to the inbox.
        back(main, 2);

        open(main, 2);
        main.findViewById(R.id.btn_mess_det).performClick();
        Intent web = nextStarted();
        assertEquals(WebDetail.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.isp-portal.example/news/3", web.getStringExtra("url_post"));
        assertEquals("Network maintenance", web.getStringExtra("title"));
        // The web page is a separate activity, so one Back on the main screen leaves the message.
        back(main, 1);

        open(main, 3);
        main.findViewById(R.id.btn_mess_det).performClick();
        assertTrue(current(main) instanceof NewPrivilege);
        // Message 3's button switches to the privilege tab and leaves no back stack entries.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void emptyInboxShowsNoMessage() {
        // With no messages, the badge is INVISIBLE rather than showing zero, and the inbox shows
        // its empty-state text.
        portal.clearMessages();
        MainActivity main = startMain();
        assertEquals(View.INVISIBLE, main.getSupportActionBar().getCustomView().findViewById(R.id.c_mess).getVisibility());
        envelope(main).performClick();
        assertTrue(current(main) instanceof MessageBox);
        assertEquals(View.VISIBLE, main.findViewById(R.id.txt_no_message).getVisibility());
    }

    private static View envelope(MainActivity main) {
        return main.getSupportActionBar().getCustomView().findViewById(R.id.btn_history);
    }

    private static RecyclerView list(MainActivity main) {
        return main.findViewById(R.id.recycler_message);
    }

    /** Taps the row of the inbox as a finger does. */
    private static void open(MainActivity main, int position) {
        RecyclerView list = list(main);
        // Scrolling first gives the row a laid-out view, since findViewByPosition returns null for
        // rows not on screen.
        list.scrollToPosition(position);
        idleFor(100);
        View row = list.getLayoutManager().findViewByPosition(position);
        // The touch point is the row's centre in the list's own coordinates.
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down event followed 50 ms later by an up at the same point forms a tap for the list's
        // touch handling.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idleFor(100);
    }

    private static void back(MainActivity main, int times) {
        for (int i = 0; i < times; i++) {
            main.onBackPressed();
            idleFor(100);
        }
    }
}
