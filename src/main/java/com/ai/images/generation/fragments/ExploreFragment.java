/*
 * Shows a paged feed of items from a Firestore collection, newest first by createDate, and posts
 * an OpenExploreEvent when an item is tapped. Each resume reuses the adapter and item list, resets
 * paging, bumps loadRequest and fetches the first page. Scrolling to the bottom fetches the next
 * page after lastVisibleDocument. While a page is in flight, a null item in the list acts as the
 * loading row and isLoading blocks further scroll-triggered requests. Nothing is fetched unless a
 * Firebase user is signed in.
 */
package com.ai.images.generation.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.images.generation.R;
import com.ai.images.generation.adapters.ExploreAdapter;
import com.ai.images.generation.events.OpenExploreEvent;
import com.ai.images.generation.models.ExploreItem;
import com.ai.images.generation.prefs.Constants;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ExploreFragment extends Fragment {
    private static final String TAG = "ExploreFragment";

    /**
     * This is the page size, so each query returns at most 10 documents.
     */
    private static final int DEFAULT_LIMIT = 10;

    /**
     * This list is passed to the adapter's constructor, and the null entries added to it serve as
     * the loading row.
     */
    private ArrayList<ExploreItem> exploreItems = new ArrayList<>();

    private ExploreAdapter exploreAdapter;
    private RecyclerView exploreList;
    /**
     * The paging cursor is the last document of the latest non-empty page. It is reset to null on
     * each resume so the next query starts from the top.
     */
    private DocumentSnapshot lastVisibleDocument = null;
    /**
     * Set before each request and cleared only on a successful reply.
     */
    private boolean isLoading = false;
    /**
     * Counts reloads from the first page; a page request started before the latest reload adds no
     * placeholder and is dropped when it completes.
     */
    private int loadRequest = 0;

    public ExploreFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_explore, container, false);


        exploreList = view.findViewById(R.id.exploreList);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        loadExploreList();
    }

    private void initExploreList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        exploreList.setAdapter(exploreAdapter);
        exploreList.setLayoutManager(layoutManager);
        // The view outlives resumes, so the listener of an earlier resume is removed first.
        exploreList.clearOnScrollListeners();
        exploreList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically(1) is false once the list cannot move further down, that is,
                // when its bottom has been reached.
                if (!recyclerView.canScrollVertically(1) && !isLoading) {
                    loadData();
                }
            }
        });
    }

    private void loadExploreList() {

        // The adapter is created once and kept across resumes, together with the same list object.
        if (exploreAdapter == null) {
            exploreAdapter = new ExploreAdapter(getContext(), exploreItems);
            exploreAdapter.setDelegate(new ExploreAdapter.ItemEvents() {
                @Override
                public void OnClicked(ExploreItem item) {
                    EventBus.getDefault().post(new OpenExploreEvent(item));
                }

                @Override
                public void OnLongClicked(ExploreItem item) {

                }
            });

        }

        initExploreList();

        // Resetting the cursor and list and then bumping loadRequest makes any page still in
        // flight from before this resume discard its reply instead of appending to the fresh list.
        lastVisibleDocument = null;
        exploreItems.clear();
        loadRequest++;

        loadData();

    }

    private void loadData() {
        // With no signed-in user nothing loads and isLoading is cleared, so each later scroll to
        // the bottom checks again.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            isLoading = false;
            return;
        }

        isLoading = true;
        // This snapshot of the reload counter is compared against by both the placeholder post and
        // the reply.
        final int request = loadRequest;

        // Null entry acts as the loading placeholder row
        exploreList.post(new Runnable() {
            @Override
            public void run() {
                // Posting defers the insert out of any scroll callback that called loadData,
                // because RecyclerView rejects adapter changes made during a scroll callback. A
                // reload that started in between has cleared the list, so a stale placeholder is
                // skipped.
                if (request == loadRequest) {
                    exploreItems.add(null);
                    exploreAdapter.notifyItemInserted(exploreItems.size() - 1);
                }
            }
        });

        FirebaseFirestore db = FirebaseFirestore.getInstance();

        // Newest documents come first, and startAfter continues from the cursor in this same
        // order.
        Query query = db.collection(Constants.FIRESTORE_COLLECTION)
              .orderBy("createDate", Query.Direction.DESCENDING);

        if (lastVisibleDocument != null) {
            query = query.startAfter(lastVisibleDocument);
        }

        // For example, the first page returns 10 documents and the cursor moves to the 10th. The
        // next scroll to the bottom asks for the 10 after it, and an empty page leaves the cursor
        // unchanged and adds nothing.
        query.limit(DEFAULT_LIMIT)
             .get()
             .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                    // A reply from before the latest reload is dropped whole, including the
                    // isLoading reset, because the newer request owns that flag.
                    if (request != loadRequest) {
                        return;
                    }
                    if (task.isSuccessful()) {
                        // The placeholder is the last element here because its post was queued on
                        // the main thread before the query started, and Firestore calls this
                        // listener on the main thread.
                        exploreItems.remove(exploreItems.size() - 1);
                        // After the removal, the list size equals the placeholder's former index.
                        // For example, with 10 items plus the placeholder, index 10 is reported as
                        // removed.
                        int scrollPosition = exploreItems.size();
                        exploreAdapter.notifyItemRemoved(scrollPosition);

                        QuerySnapshot querySnapshot = task.getResult();
                        // An empty page marks the end of the feed and keeps the cursor. isLoading
                        // is still cleared, so each later scroll to the bottom queries again.
                        if (querySnapshot.size() > 0) {
                            lastVisibleDocument = querySnapshot.getDocuments().get(querySnapshot.size() - 1);
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                // A document whose fields have the wrong types fails its casts and
                                // is skipped, while the rest of the page is still added.
                                try {
                                   ExploreItem exploreItem = getExploreItem(document.getData());
                                   exploreItems.add(exploreItem);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                            exploreAdapter.notifyDataSetChanged();
                        }
                        isLoading = false;
                    }
                    else {
                        // On failure the placeholder row stays in the list and isLoading stays
                        // true, so scrolling triggers no new load until the next resume.
                        Log.w(TAG, "Error getting documents.", task.getException());
                    }
                }
             });
    }

    /**
     * Maps a document's fields by name, with casts. A missing field becomes null, and a field of
     * another type throws ClassCastException, which the caller catches per document.
     */
    private ExploreItem getExploreItem(Map<String, Object> data) {
        ExploreItem exploreItem = new ExploreItem();

        exploreItem.userID = (String) data.get("userID");
        exploreItem.dataID = (String) data.get("dataID");
        exploreItem.styleID = (String) data.get("styleID");
        exploreItem.styleText = (String) data.get("styleText");
        exploreItem.categoryID = (String) data.get("categoryID");
        exploreItem.categoryText = (String) data.get("categoryText");
        exploreItem.createDate = (Timestamp) data.get("createDate");
        exploreItem.inputPromt = (String) data.get("inputPromt");
        exploreItem.imageURL = (String) data.get("imageURL");

        return exploreItem;
    }


}
