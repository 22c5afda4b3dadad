/*
 * Lists saved history entries and reacts to taps and long taps on them. Each resume builds a new
 * adapter and reloads every row from the Room DAO on the shared executor, then fills the list on
 * the UI thread. A tap posts a LoadResultEvent for the entry's data ID. A long tap removes the
 * entry from the list at once and deletes it from the database in the background.
 */
package com.ai.images.generation.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.images.generation.R;
import com.ai.images.generation.adapters.HistoryListAdapter;
import com.ai.images.generation.db.DB;
import com.ai.images.generation.db.DBDao;
import com.ai.images.generation.db.HistoryEntry;
import com.ai.images.generation.events.LoadResultEvent;
import com.ai.images.generation.utils.AsyncExecutorUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CollectionFragment extends Fragment {

    private RecyclerView historyList;

    public CollectionFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_collection, container, false);
        historyList = view.findViewById(R.id.historyList);


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on every resume picks up database changes made while another screen was shown.
        loadHistory();

    }

    private void loadHistory() {
        // A fresh, empty adapter is made on each call and replaces the previous one, so addAll
        // never duplicates rows left over from an earlier resume.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        HistoryListAdapter historyListAdapter = new HistoryListAdapter(getActivity());
        historyList.setAdapter(historyListAdapter);
        historyList.setLayoutManager(layoutManager);

        historyListAdapter.setDelegate(new HistoryListAdapter.ItemEvents() {
            @Override
            public void OnClicked(HistoryEntry item) {
                if (item != null) {
                    EventBus.getDefault().post(new LoadResultEvent(item.getDataID(), true));
                }
            }

            @Override
            public void OnLongClicked(HistoryEntry item) {
                if (item != null) {
                    // The row disappears before the database delete finishes. The delete itself
                    // runs off the main thread, since Room rejects main-thread queries by default.
                    historyListAdapter.deleteItem(item);
                    historyListAdapter.notifyDataSetChanged();

                    DBDao dao = DB.getInstance(getActivity()).dbDao();
                    AsyncExecutorUtil.getInstance().getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            dao.delete_HistoryEntry(item);
                        }
                    });

                }
            }
        });


        // The query runs off the main thread. Results go back to the UI thread, because adapter
        // changes must happen there.
        // The activity is taken now: once the fragment is detached, getActivity() returns null.
        Activity activity = getActivity();
        DBDao dao = DB.getInstance(activity).dbDao();
        AsyncExecutorUtil.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // This call runs on the executor thread, and the order of the rows comes from the
                // DAO query.
                List<HistoryEntry> historyEntries = dao.getAll_History();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        historyListAdapter.addAll(historyEntries);
                        historyListAdapter.notifyDataSetChanged();
                    }
                });

            }
        });
    }
}
