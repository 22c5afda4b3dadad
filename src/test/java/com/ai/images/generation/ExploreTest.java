package com.ai.images.generation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ai.images.generation.activity.MainActivity;
import com.ai.images.generation.db.HistoryEntry;
import com.ai.images.generation.fragments.ExploreFragment;
import com.ai.images.generation.fragments.ResultFragment;
import com.ai.images.generation.fragments.SignUpFragment;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A generation while signed in is shared; the Explore feed lists shared works.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExploreTest {

    private static QuerySnapshot works() {
        return FirebaseFirestore.getInstance().collection("artai_works").get().getResult();
    }

    private static String signIn() {
        assertTrue(FirebaseAuth.getInstance().createUserWithEmailAndPassword("bo@example.com", "secret").isSuccessful());
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    @Test
    public void generationWhileSignedInIsUploadedAndRecorded() {
        MainActivity activity = AppHost.launch().get();
        String uid = signIn();
        GenerationTest.generate(activity, "a bridge");
        AppHost.waitUntil(() -> works().size() == 1);

        Map<String, Object> work = works().getDocuments().get(0).getData();
        HistoryEntry entry = GenerationTest.history(activity).get(0);
        String file = uid + "_" + entry.getDataID() + ".png";
        assertEquals(uid, work.get("userID"));
        assertEquals(entry.getDataID(), work.get("dataID"));
        assertEquals("a bridge", work.get("inputPromt"));
        assertEquals("", work.get("styleText"));
        assertEquals(file, work.get("imageURL"));
        assertTrue(work.get("createDate") instanceof Timestamp);
        assertTrue(new File(System.getProperty("firebase.storage.dir"), "artaiimages/" + file).isFile());

        FirebaseAuth.getInstance().signOut();
        activity.findViewById(R.id.llHome).performClick();
        AppHost.settle();
        GenerationTest.generate(activity, "a road");
        AppHost.settle();
        assertEquals(1, works().size());
        assertEquals(1, new File(System.getProperty("firebase.storage.dir"), "artaiimages").list().length);
    }

    private static void share(int i, int colour) {
        Bitmap image = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        image.eraseColor(colour);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        FirebaseStorage.getInstance().getReference().child("artaiimages/w" + i + ".png").putBytes(png.toByteArray());
        Map<String, Object> work = new HashMap<>();
        work.put("inputPromt", "work " + i);
        work.put("styleText", "Magic");
        work.put("imageURL", "w" + i + ".png");
        work.put("createDate", new Date(System.currentTimeMillis() - (20 - i) * 60_000L));
        FirebaseFirestore.getInstance().collection("artai_works").add(work);
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) AppHost.row(list, position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void exploreListsSharedWorksNewestFirstInPagesOfTen() {
        ActivityController<MainActivity> controller = AppHost.launch();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.llExplore).performClick();
        AppHost.waitUntil(() -> GenerationTest.shown(activity) instanceof SignUpFragment);

        signIn();
        for (int i = 0; i < 13; i++) {
            share(i, 0xFF000000 | (i * 0x101010));
        }
        activity.findViewById(R.id.llExplore).performClick();
        AppHost.waitUntil(() -> GenerationTest.shown(activity) instanceof ExploreFragment);
        RecyclerView list = activity.findViewById(R.id.exploreList);
        AppHost.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10
                && list.getAdapter().getItemViewType(9) == 0);

        assertEquals("work 12", text(list, 0, R.id.tvText));
        assertEquals("(Magic)", text(list, 0, R.id.tvStyle));
        assertTrue(text(list, 0, R.id.tvDate).contains("minutes ago"));
        ImageView first = AppHost.row(list, 0).itemView.findViewById(R.id.ivExploreImage);
        AppHost.waitUntil(() -> AppHost.image(first) != null && AppHost.image(first).getWidth() == 64);
        assertEquals(0xFF000000 | (12 * 0x101010), AppHost.image(first).getPixel(1, 1));
        assertEquals("work 3", text(list, 9, R.id.tvText));

        AppHost.waitUntil(() -> list.getAdapter().getItemCount() == 13 && list.getAdapter().getItemViewType(12) == 0);
        assertEquals("work 2", text(list, 10, R.id.tvText));
        assertEquals("work 0", text(list, 12, R.id.tvText));

        // a resume while the previous reload is still in flight
        controller.pause().resume();
        controller.pause().resume();
        AppHost.settle();
        assertEquals(10, list.getAdapter().getItemCount());
        for (int i = 0; i < 10; i++) {
            assertEquals(0, list.getAdapter().getItemViewType(i));
        }

        AppHost.longPress(AppHost.row(list, 0).itemView);
        assertTrue(GenerationTest.shown(activity) instanceof ExploreFragment);

        AppHost.row(list, 0).itemView.performClick();
        AppHost.waitUntil(() -> GenerationTest.shown(activity) instanceof ResultFragment);
        ImageView preview = activity.findViewById(R.id.preview);
        AppHost.waitUntil(() -> AppHost.image(preview) != null && AppHost.image(preview).getWidth() == 64);
        assertEquals(0xFF000000 | (12 * 0x101010), AppHost.image(preview).getPixel(1, 1));
    }
}
