/*
 * Saves a generated image as a PNG in the app's private file storage and records a history_entries
 * row that points to the file. addToHistory builds a fresh entry and runs both steps on a shared
 * background executor. addToHistoryService runs both steps on the caller's thread with an entry
 * the caller has already filled in, and reports success. In both paths no row is written when the
 * result is null or the file cannot be saved.
 */
package com.ai.images.generation.db;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.ai.images.generation.openaiapi.OpenAI;
import com.ai.images.generation.utils.AsyncExecutorUtil;

import java.io.FileOutputStream;
import java.util.Calendar;

public class History {

    public History() {

    }

    public static class HistoryException extends Exception {
        public HistoryException(String msg) {
            super(msg);
        }
    }

    /**
     * Returns a file Uri for the saved PNG, or null when any exception occurs while opening,
     * compressing or writing; callers treat null as "skip the insert".
     */
    private Uri saveOrigBitmap(Context ctx, String history_id, Bitmap origBitmap) {
        try {
            // One file per history id, for example gi_<uuid>.png. MODE_PRIVATE overwrites
            // an existing file of the same name.
            String fName = "gi_"+history_id+".png";

            // Closed also when compress or flush throws.
            try (FileOutputStream fos = ctx.openFileOutput(fName, Context.MODE_PRIVATE)) {
                origBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            }

            return Uri.fromFile(ctx.getFileStreamPath(fName));

        } catch (Exception e) { e.printStackTrace(); }

        return null;
    }

    public void addToHistory(final Context ctx, final OpenAI.OpenAIResult result) {
        if (result == null) return;

        final DBDao db = DB.getInstance(ctx).dbDao();
        AsyncExecutorUtil.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // A new UUID ties the file to the row: the image goes to gi_<uuid>.png, and the
                // same string becomes the unique data_id.
                String history_id = HistoryEntry.generateID();

                Uri uri = saveOrigBitmap(ctx, history_id, result.getResultImage());
                if (uri == null) return;

                // Only the id, date, prompt and image Uri are set here; the style, user and
                // category columns keep their "" defaults.
                HistoryEntry e = new HistoryEntry();
                e.setDataID(history_id);
                e.setCreateDate(Calendar.getInstance().getTime());
                e.setInput_promt(result.getInputPromt());
                e.setImage_uri(uri.toString());

                db.insert_HistoryEntry(e);
            }
        });
    }

    /**
     * The caller must set e's dataID first, because it names the image file and fills the unique
     * data_id column.
     */
    public boolean addToHistoryService(Context ctx, HistoryEntry e, OpenAI.OpenAIResult result) {
        if (result == null) return false;

        Uri uri = saveOrigBitmap(ctx, e.getDataID(), result.getResultImage());
        if (uri == null) return false;

        DBDao db = DB.getInstance(ctx).dbDao();
        // The date and image Uri are set here, replacing whatever the caller put in them.
        e.setCreateDate(Calendar.getInstance().getTime());
        e.setImage_uri(uri.toString());
        db.insert_HistoryEntry(e);

        return true;
    }
}
