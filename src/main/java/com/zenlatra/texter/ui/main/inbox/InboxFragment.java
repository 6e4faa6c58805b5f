/*
 * Screen that lists SMS inbox entries and their count, backed by an InboxPresenter. onCreate makes
 * the presenter. onViewCreated binds the views, attaches the fragment and wires the RecyclerView
 * plus a scroll listener that pages more rows in, and onDestroyView detaches again. update pulls
 * the list from the presenter, sorts it oldest first and hands it to the adapter, whose reversal
 * puts the latest on top. The presenter calls update when its tasks complete, and onResume and
 * updateUserData ask it to refresh.
 */
package com.zenlatra.texter.ui.main.inbox;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlatra.texter.R;
import com.zenlatra.texter.model.datatypes.SmsInfo;
import com.zenlatra.texter.ui.main.base.MainBaseFragment;

import java.util.ArrayList;
import java.util.Collections;

public class InboxFragment extends MainBaseFragment<InboxContract.Presenter> implements InboxContract.View{

    //<editor-fold desc="Fragment basic">

    public static InboxFragment newInstance() {
        return new InboxFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created per fragment instance before any view exists. attachView in onViewCreated must
        // happen before presenter calls that use the view.
        presenter = new InboxPresenter();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_inbox, container, false);
    }

    @Override
    public void onDestroyView() {
        // Detaches before the base class tears the view down, mirroring the attach done in
        // onViewCreated.
        presenter.detachView();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the current list first, then forces a refresh because isForced is true.
        update();
        presenter.refreshSmsInbox(true);
    }

    //</editor-fold>

    @BindView(R.id.recycler_view_inbox) RecyclerView recyclerView;
    @BindView(R.id.nested_scroll_view_inbox) NestedScrollView scrollView;
    @BindView(R.id.text_view_message_status) TextView messageStatusTextView;

    private InboxAdapter adapter;

    //<editor-fold desc="Fragment abstract">

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before anything below touches recyclerView, scrollView or
        // messageStatusTextView, which stay null until bound.
        ButterKnife.bind(this, view);

        presenter.attachView(this);

        adapter = new InboxAdapter();

        //RecyclerView
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        //need to set this under recyclerView for nested scrollview to work
        recyclerView.setNestedScrollingEnabled(false);

        //ScrollView
        //loadMore functionality
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // Treats the scroll view's last child as the scrolled content. A scroll view with no
            // children skips the check.
            if (v.getChildAt(v.getChildCount() - 1) != null) {
                View lastChild = v.getChildAt(v.getChildCount() - 1);
                // The bottom is reached when scrollY equals the content height plus its vertical
                // padding minus the viewport height, e.g. 2000 + 0 + 0 - 800 = 1200. The scrollY >
                // oldScrollY test reacts only to downward scrolls.
                if ((scrollY == (lastChild.getHeight() + lastChild.getPaddingTop() + lastChild.getPaddingBottom() - v.getHeight()) &&
                        scrollY > oldScrollY)) {
                    adapter.loadMore();
                }
            }
        });
    }

    @Override
    public void update() {
        ArrayList<SmsInfo> data = presenter.getSmsInbox();

        // A null list from the presenter shows a count of zero and leaves the adapter holding its
        // previous data.
        if (data == null) {
            messageStatusTextView.setText(getString(R.string.inbox_messages_status, 0));
            return;
        }

        //sort
        Collections.sort(data, (o1, o2) -> (o1.ReceivedTime.compareTo(o2.ReceivedTime)));
        adapter.setData(data);
        messageStatusTextView.setText(getString(R.string.inbox_messages_status, data.size()));
    }

    //</editor-fold>

    @Override
    public void updateUserData() {
        // Unlike onResume, this refresh is not forced, so the presenter fetches only if an earlier
        // attempt left a pending refresh.
        update();
        presenter.refreshSmsInbox(false);
    }
}
