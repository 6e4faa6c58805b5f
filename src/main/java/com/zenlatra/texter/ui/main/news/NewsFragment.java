/*
 * Screen listing push notifications through a NewsPresenter and a NewsAdapter. onCreate makes the
 * presenter, onViewCreated binds the RecyclerView, attaches the fragment and sets the adapter, and
 * onDestroyView detaches. update runs on resume, on a user data change and when the presenter sees
 * a completed notification task. It fetches the list, sorts it oldest first and passes it to the
 * adapter, which shows it reversed.
 */
package com.zenlatra.texter.ui.main.news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlatra.texter.R;
import com.zenlatra.texter.model.datatypes.PushNotification;
import com.zenlatra.texter.ui.main.base.MainBaseFragment;

import java.util.ArrayList;
import java.util.Collections;

public class NewsFragment extends MainBaseFragment<NewsContract.Presenter> implements NewsContract.View {

    //<editor-fold desc="Fragment basic">

    public static NewsFragment newInstance() {
        return new NewsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the view exists. attachView in onViewCreated must come before calls that
        // need the view.
        presenter = new NewsPresenter();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news, container, false);
    }

    @Override
    public void onDestroyView() {
        presenter.detachView();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        update();
    }

    //</editor-fold>

    @BindView(R.id.recycler_view_news_notifications) RecyclerView recyclerView;

    private NewsAdapter adapter;
    /**
     * Holds the last list given to the adapter, which is the same object the adapter reads.
     */
    ArrayList<PushNotification> pushNotifications;

    //<editor-fold desc="Fragment abstract">

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds recyclerView before it is configured below.
        ButterKnife.bind(this, view);

        presenter.attachView(this);

        adapter = new NewsAdapter();

        //RecyclerView
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        //need to set this under recyclerView for nested scrollview to work
        recyclerView.setNestedScrollingEnabled(false);
    }

    @Override
    public void update() {
        pushNotifications = presenter.getPushNotifications();
        // With no list, the adapter keeps whatever it showed before.
        if (pushNotifications == null) {
            return;
        }
        //sort
        Collections.sort(pushNotifications, (o1, o2) -> (o1.DateReceived.compareTo(o2.DateReceived)));
        adapter.setData(pushNotifications);
    }

    //</editor-fold>

    @Override
    public void updateUserData() {
        // Only redraws. No refresh is requested here, unlike the inbox screen.
        update();
    }
}
