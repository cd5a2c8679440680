/*
 * Displays a list of card requests handed over in the fragment arguments, sorted newest first, and
 * lets the user pull to refresh it. onCreate reads the list and a status string from the
 * arguments. onCreateView inflates the layout, and setupViews binds the views and then calls
 * manageAdapter. manageAdapter toggles the empty-state text, sorts the list in place by a date
 * chosen from the status, and attaches a fresh RequestAdapter. A pull calls onRefresh, which
 * writes a date range into static fields of ApprovalActivity and asks it to fetch the requests
 * again.
 */
package com.ixbevan.lms.hybridmerchant;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixbevan.lms.hybridmerchant.Adapter.RequestAdapter;
import com.ixbevan.lms.hybridmerchant.helper.CommonUtil;
import com.ixbevan.lms.hybridmerchant.model.CardRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class ApprovalListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private Activity activity;
    private RequestAdapter requestAdapter;
    /**
     * Replaced in onCreate by the list from the arguments; that list is the one sorted in place
     * and handed to the adapter.
     */
    private ArrayList<CardRequest> cardRequestList = new ArrayList<>();
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipe_container;
    private TextView empty_request_view;
    /**
     * Picks the sort key in manageAdapter: "1" sorts by request date, anything else by update
     * date.
     */
    private String requestStatus = "";



    public ApprovalListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        cardRequestList = getArguments().getParcelableArrayList(CardRequest.class.getName());
        // The argument key is the text of a string resource, so the caller must store the status
        // under that same text; a missing value falls back to "", which means update-date order.
        requestStatus = getArguments().getString(activity.getString(R.string.membership_status),"");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_member_list, container, false);
        setupViews(view);
        return view;
    }

    /**
     * The views must be looked up before manageAdapter runs, since it sets visibility on the list
     * and the empty view.
     */
    private void setupViews(View view) {
            empty_request_view = view.findViewById(R.id.empty_request_view);
        swipe_container = view.findViewById(R.id.swipe_container);
        recyclerView = view.findViewById(R.id.request_recycler_view);
        swipe_container = view.findViewById(R.id.swipe_container);
        swipe_container.setOnRefreshListener(this);
        swipe_container.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);
        // The pull distance is given in pixels, so its physical length varies with screen density.
        swipe_container.setDistanceToTriggerSync(200);
        swipe_container.setEnabled(true);

        manageAdapter();
    }

    private void manageAdapter() {
        // An empty list hides the list view and shows the empty-request text instead; the adapter
        // is still attached below.
        if (cardRequestList.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            empty_request_view.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            empty_request_view.setVisibility(View.GONE);
        }

        // Status "1" sorts by request date; any other status, including the empty default, sorts
        // by update date. Dates are compared as strings in descending order, so newest-first holds
        // only while their format sorts as text, as "yyyy-MM-dd HH:mm:ss" does. Requests without
        // a date go last, keeping their order, since the sort is stable.
        if (requestStatus.equalsIgnoreCase("1")) {
            Collections.sort(cardRequestList, new Comparator<CardRequest>() {
                @Override
                public int compare(CardRequest o1, CardRequest o2) {
                    if (o1.getRequestDate() != null && o2.getRequestDate() != null) {
                        return o2.getRequestDate().compareTo(o1.getRequestDate());
                    } else {
                        return Boolean.compare(o1.getRequestDate() == null, o2.getRequestDate() == null);
                    }
                }
            });
        } else {
            Collections.sort(cardRequestList, new Comparator<CardRequest>() {
                @Override
                public int compare(CardRequest o1, CardRequest o2) {
                    if (o1.getUpdateDate() != null && o2.getUpdateDate() != null) {
                        return o2.getUpdateDate().compareTo(o1.getUpdateDate());
                    } else {
                        return Boolean.compare(o1.getUpdateDate() == null, o2.getUpdateDate() == null);
                    }
                }
            });

        }

            // Each call builds a new adapter and layout manager over the same list;
            // setRefreshing(false) stops any spinner left from a pull.
            requestAdapter = new RequestAdapter(cardRequestList, activity);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setAdapter(requestAdapter);
            swipe_container.setRefreshing(false);

    }

    /**
     * Starts a reload rather than changing this list. The range start and end go into static
     * fields of ApprovalActivity before reqGetAuthorizeCardRequestList is called, so they are in
     * place when the fetch is requested. Swiping is then switched off so a second pull cannot
     * start another fetch from this fragment.
     */
    @Override
    public void onRefresh() {
        Calendar calender = Calendar.getInstance();
        calender = Calendar.getInstance();
        // Calendar.set with year, month and day leaves the hour, minute and second from
        // getInstance, so the start stamp carries the current time of day.
        calender.set(2020, 1, 1);
        ApprovalActivity.startDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calender.getTime());
        ApprovalActivity.endDate = CommonUtil.getCurrentDateTimestamp();
        ApprovalActivity.reqGetAuthorizeCardRequestList();
        swipe_container.setEnabled(false);
    }
}
