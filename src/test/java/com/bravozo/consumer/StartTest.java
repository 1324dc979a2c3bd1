package com.bravozo.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bravozo.consumer.adapters.LeftDrawerRecyclerViewAdapter;
import com.bravozo.consumer.fragments.DashboardFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class StartTest extends BackendTest {

    @Test
    public void appStartsOnTheDashboardWithTheServersMenuInTheDrawer() {
        MainActivity activity = startMain();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DashboardFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_dashboard_buy_tickets).getVisibility());

        RecyclerView drawer = activity.findViewById(R.id.left_drawer_recycler_view);
        List<String> titles = new ArrayList<>();
        ((LeftDrawerRecyclerViewAdapter) drawer.getAdapter()).getNavigationItems().forEach(item -> titles.add(item.getTitle()));
        assertTrue(titles.toString(), titles.containsAll(List.of("Buy Tickets", "My Tickets", "My Account", "Schedules", "Rider Information")));
    }
}
