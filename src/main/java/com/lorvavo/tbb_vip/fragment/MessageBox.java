/*
 * Shows a paged list of messages for the member's account and opens a message's detail when a row
 * is tapped. onResume resets the paging state and starts LoadMessageList, which looks up the
 * message count for the current lot on a background thread and then fetches one page. On the UI
 * thread, setMessView builds the adapter only on the first load. It then registers a load-more
 * listener, which advances the paging state and starts another task, and a touch listener, which
 * copies the tapped row's fields into a bundle for MessageDetail. The paging fields are static, so
 * every instance of this fragment shares them.
 */
package com.lorvavo.tbb_vip.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorvavo.tbb_vip.R;
import com.lorvavo.tbb_vip.adapter.MessageListAdapter;
import com.lorvavo.tbb_vip.init.OnLoadMoreListener;
import com.lorvavo.tbb_vip.model.Member_model;
import com.lorvavo.tbb_vip.model.initModel;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

public class MessageBox extends Fragment {
    View rootView;
    FragmentActivity act;
    Context ctx;
    /**
     * Static, so one handler is created with the class and shared by every instance.
     */
    public static final Handler handler = new Handler();
    private ProgressBar pgb_messbox;
    private RecyclerView mRecyclerView;
    private MessageListAdapter m_adapter;
    /**
     * Becomes true once setMessView has attached the adapter. Each onResume clears it so the next
     * load builds a fresh adapter.
     */
    Boolean isSetAdap = false;
    TextView txt_no_message;

    //view position
    int RecyclerViewItemPosition;

    String acc;

    //model
    LoadMessageList messageTask = null;
    ArrayList<HashMap<String, String>> MessageList = null;

    /**
     * Offset of the next page inside the current lot. Together with items, total and lotno it
     * forms the static paging state shared by every instance.
     */
    static int start = 0;
    /**
     * Page size passed to getMessageList. It is also the step by which start moves on each
     * load-more.
     */
    static int items = 30;
    /**
     * Message count in the current lot, as returned by getTotalMessage. It decides both whether a
     * page is fetched and when paging rolls over to the next lot.
     */
    static int total = 0;
    static int total_item = 0;
    /**
     * Lot numbers start at 1 and only grow while the list is paged or while empty lots are
     * skipped.
     */
    static int lotno = 1;
    FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_messagebox, container, false);
        act = getActivity();
        ctx = getContext();
        acc = Member_model.getAccountNum(ctx);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
        // Must run after rootView is inflated and ctx is set, because findViewById reads both.
        findViewById();

        initModel.setUpToolBarWithBack(act, getResources().getString(R.string.title_messagebox), "myFrag");
        return rootView;
    }

    private void findViewById() {
        pgb_messbox = (ProgressBar) rootView.findViewById(R.id.pgb_message);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_message);
        // Uses getActivity() while the layout manager uses ctx. Both come from the host activity.
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(ctx));
        txt_no_message = (TextView) rootView.findViewById(R.id.txt_no_message);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting here means returning to this screen reloads from the first page of lot 1 and
        // rebuilds the adapter, instead of continuing the previous paging.
        start = 0;
        lotno = 1;
        isSetAdap = false;
        messageTask = new LoadMessageList();
        messageTask.execute();
    }

    @Override
    public void onDetach() {
        super.onDetach();


        // Clears the private mChildFragmentManager field of the support Fragment by reflection. If
        // the field is missing or cannot be set, the failure is rethrown unchecked and stops the
        // detach.
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

    }

    private class LoadMessageList extends AsyncTask<String, Void, ArrayList<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<String> doInBackground(String... params) {

            //find all total
            total = Member_model.getTotalMessage(acc, lotno);
            for (int i = 0; i < 5; i++) {
                if (total == 0) {
                    lotno = lotno + 1;
                    total = Member_model.getTotalMessage(acc, lotno);
                } else {
                    i = 5;
                }
            }
            if (total > 0) {
                MessageList = new ArrayList<>();

                // Replaces the list just created. isSetAdap is passed through as the last
                // argument, so later pages are requested with true.
                MessageList = Member_model.getMessageList(acc, lotno, items, start, isSetAdap);
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            // The progress bar is hidden before the activity check, so it is hidden even when the
            // fragment has already left.
            pgb_messbox.setVisibility(View.GONE);
            if (getActivity() == null) {
                return;
            }
            // A positive total takes this branch; otherwise the no-message text shows unless a
            // list is already shown.
            if (total > 0) {
                setMessView();
                // Also runs on load-more pages, where setMessView does nothing. setLoaded then
                // lets the adapter fire onLoadMore again.
                m_adapter.notifyDataSetChanged();
                m_adapter.setLoaded();



            } else {
                if (isSetAdap) {
                    txt_no_message.setVisibility(View.INVISIBLE);
                } else {
                    txt_no_message.setVisibility(View.VISIBLE);
                }

            }
        }

        //end asynctask
    }

    private void setMessView() {
        // Both checks must hold, so the adapter and both listeners are attached exactly once per
        // onResume cycle.
        if (!isSetAdap) {
            if (total > 0) {
                isSetAdap = true;
                m_adapter = new MessageListAdapter(mRecyclerView, act, MessageList);
                mRecyclerView.setAdapter(m_adapter);
                //load more
                m_adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        if (total > -1) {

                            // Moves through the current lot page by page, then rolls over to the
                            // next lot at offset 0. Example with items 30 and total 75: start goes
                            // 0, 30, 60, and then, because 90 is not below 75, lotno rises and
                            // start returns to 0.
                            if ((start + items) < total) {
                                start += items;
                            } else {
                                lotno = lotno + 1;
                                start = 0;
                            }
                            // A new task is needed because an AsyncTask can run only once. It
                            // recounts the new lot and may skip empty lots as onResume's load
                            // does.
                            new LoadMessageList().execute();

                        } else {
                            Toast.makeText(act, "Loading data completed ", Toast.LENGTH_SHORT).show();
                            m_adapter.setLoaded();
                        }
                    }
                });

                mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
                    // onSingleTapUp returns true, so onTouchEvent reports true only on a tap's
                    // finger-up. Scrolls and long presses fall through and reach the list.
                    GestureDetector gestureDetector = new GestureDetector(act, new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            return true;
                        }

                    });

                    @Override
                    public boolean onInterceptTouchEvent(RecyclerView Recyclerview, MotionEvent motionEvent) {
                        // Stores the row under the touch, or null when the touch lands between
                        // rows, in the fragment's rootView field.
                        rootView = Recyclerview.findChildViewUnder(motionEvent.getX(), motionEvent.getY());


                        if (rootView != null && gestureDetector.onTouchEvent(motionEvent)) {
                            // The adapter position indexes MessageList directly, so the list must
                            // stay in the same order as the adapter's rows.
                            RecyclerViewItemPosition = Recyclerview.getChildAdapterPosition(rootView);

                            String noti_id = MessageList.get(RecyclerViewItemPosition).get("noti_id");
                            String noti_topic = MessageList.get(RecyclerViewItemPosition).get("noti_topic");
                            String noti_message = MessageList.get(RecyclerViewItemPosition).get("noti_message");
                            String send_date = MessageList.get(RecyclerViewItemPosition).get("send_date");
                            String is_read = MessageList.get(RecyclerViewItemPosition).get("is_read");
                            String link = MessageList.get(RecyclerViewItemPosition).get("url");

                            String sent_to = MessageList.get(RecyclerViewItemPosition).get("sent_to");
                            String link_webapp = MessageList.get(RecyclerViewItemPosition).get("page");
                            String id_webapp = MessageList.get(RecyclerViewItemPosition).get("id_page");

                            Bundle bundle = new Bundle();

                            bundle.putString("noti_id", noti_id);
                            bundle.putString("noti_topic", noti_topic);
                            bundle.putString("noti_message", noti_message);
                            bundle.putString("send_date", send_date);
                            bundle.putString("is_read", is_read);

                            bundle.putString("sent_to", sent_to);
                            bundle.putString("id_page", id_webapp);
                            bundle.putString("page", link_webapp);
                            bundle.putString("url", link);

                            Fragment fragment_messdetail = new MessageDetail();
                            fragment_messdetail.setArguments(bundle);

                            // Casting ctx means the host must be an AppCompatActivity. The detail
                            // replaces the whole content container and is pushed on the back
                            // stack, so Back returns to this list and onResume reloads it from the
                            // start.
                            FragmentTransaction ft = ((AppCompatActivity) ctx).getSupportFragmentManager().beginTransaction();
                            ft.setCustomAnimations(R.anim.enter_from_left, 0, 0, R.anim.exit_to_left);
                            ft.replace(R.id.content, fragment_messdetail).addToBackStack("myFrag").commit();

                            return true;

                        }
                        return false;
                    }

                    @Override
                    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

                    }

                    @Override
                    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

                    }
                });

            }
        }

    }
}
