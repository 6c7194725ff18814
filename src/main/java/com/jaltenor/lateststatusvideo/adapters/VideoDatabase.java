/*
 * Keeps the app's SQLite data behind one shared instance set by init. It stores likes keyed by id
 * and kind, videos as Gson JSON keyed by id and type, the chosen languages, and search words taken
 * from video titles. Reads go through two helpers that run a raw query and map each row; writes go
 * straight to the writable database.
 */
package com.jaltenor.lateststatusvideo.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jaltenor.lateststatusvideo.models.Language;
import com.jaltenor.lateststatusvideo.models.Video;
import com.jaltenor.lateststatusvideo.models.Word;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's local store: likes by kind ("STATUS", "DP"), video history by type (0 Favorite,
 * 1 Watch, 2 Download), the chosen languages and the search keywords.
 */
public class VideoDatabase extends SQLiteOpenHelper {
    private static VideoDatabase instance;
    private final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    public VideoDatabase(Context context) {
        // The application context keeps the helper from holding an activity; the schema is at
        // version 1.
        super(context.getApplicationContext(), "videos.db", null, 1);
    }

    public static void init(Context context) {
        // Closing the old helper first means a second init does not leave its connection open.
        if (instance != null) instance.close();
        instance = new VideoDatabase(context);
    }

    public static VideoDatabase getInstance() {
        // Null until init has run.
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Composite keys let the same id appear once per kind or type, so one video can be in all
        // three histories.
        db.execSQL("CREATE TABLE likes (id TEXT, kind TEXT, PRIMARY KEY (id, kind))");
        db.execSQL("CREATE TABLE videos (id INTEGER, type INTEGER, data TEXT, PRIMARY KEY (id, type))");
        db.execSQL("CREATE TABLE languages (id TEXT PRIMARY KEY, name TEXT)");
        db.execSQL("CREATE TABLE words (id TEXT PRIMARY KEY, word TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns the first column of every row as text; the cursor is closed even if reading throws.
     */
    private ArrayList<String> strings(String sql, String... args) {
        ArrayList<String> list = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, args)) {
            while (cursor.moveToNext()) list.add(cursor.getString(0));
        }
        return list;
    }

    public ArrayList<String> getLikes(String kind) {
        return strings("SELECT id FROM likes WHERE kind = ?", kind);
    }

    public boolean hasLike(String id, String kind) {
        return !strings("SELECT id FROM likes WHERE id = ? AND kind = ?", id, kind).isEmpty();
    }

    public void insertLike(String id, String kind) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("kind", kind);
        // A repeated like is ignored rather than failing.
        getWritableDatabase().insertWithOnConflict("likes", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void deleteLike(String id, String kind) {
        getWritableDatabase().delete("likes", "id = ? AND kind = ?", new String[]{id, kind});
    }

    public ArrayList<Video> getByType(int type) {
        ArrayList<Video> videos = new ArrayList<>();
        // Newest insert comes first, because insertVideo gives a re-added video a new rowid.
        // Storing A, then B, then A again lists A, B.
        for (String json : strings("SELECT data FROM videos WHERE type = ? ORDER BY rowid DESC", String.valueOf(type))) {
            videos.add(gson.fromJson(json, Video.class));
        }
        return videos;
    }

    public boolean hasVideo(Integer id, int type) {
        return !strings("SELECT id FROM videos WHERE id = ? AND type = ?", String.valueOf(id), String.valueOf(type)).isEmpty();
    }

    /**
     * Stores the video under type, moving it to the top when it is there already.
     */
    public void insertVideo(Video video, int type) {
        // Deleting first avoids the primary key conflict and gives the row a new rowid, which
        // getByType sorts to the top.
        deleteVideo(video.getId(), type);
        ContentValues values = new ContentValues();
        values.put("id", video.getId());
        values.put("type", type);
        values.put("data", gson.toJson(video));
        getWritableDatabase().insert("videos", null, values);
    }

    public void deleteVideo(Integer id, int type) {
        getWritableDatabase().delete("videos", "id = ? AND type = ?", new String[]{String.valueOf(id), String.valueOf(type)});
    }

    public void saveLanguage(String name, String id) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", name);
        // Saving the same id again replaces its name.
        getWritableDatabase().insertWithOnConflict("languages", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public ArrayList<Language> getLanguages() {
        ArrayList<Language> languages = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT id, name FROM languages ORDER BY rowid", null)) {
            while (cursor.moveToNext()) {
                // Ids are stored as text, so a non-numeric id throws NumberFormatException here.
                Language language = new Language(Integer.parseInt(cursor.getString(0)), cursor.getString(1));
                // Every stored language is a chosen one, so each is marked selected.
                language.setSelected(true);
                languages.add(language);
            }
        }
        return languages;
    }

    /**
     * Only chosen languages are stored, so these are all of them.
     */
    public ArrayList<Language> getSelectedLanguages() {
        return getLanguages();
    }

    public boolean isLanguageSelected(String id) {
        return !strings("SELECT id FROM languages WHERE id = ?", id).isEmpty();
    }

    /**
     * Forgets the chosen languages.
     */
    public void clear() {
        // Only the languages table is emptied; likes, history and words stay.
        getWritableDatabase().delete("languages", null, null);
    }

    public void insertWords(List<Video> videos) {
        // A null list stores nothing; a video id seen again takes the newer title.
        if (videos == null) return;
        SQLiteDatabase db = getWritableDatabase();
        for (Video video : videos) {
            ContentValues values = new ContentValues();
            values.put("id", String.valueOf(video.getId()));
            values.put("word", video.getTitle());
            db.insertWithOnConflict("words", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public List<Word> getWords() {
        // Casting sorts ids as numbers, so "9" comes before "10"; plain text order would reverse
        // them.
        return words("SELECT id, word FROM words ORDER BY CAST(id AS INTEGER)");
    }

    /**
     * Keywords that contain text, in any case.
     */
    public List<Word> searchWords(String text) {
        // The text is wrapped in % so it can match anywhere in a word; a % or _ typed by the user
        // also acts as a wildcard.
        return words("SELECT id, word FROM words WHERE word LIKE ? ORDER BY CAST(id AS INTEGER)", "%" + text + "%");
    }

    private List<Word> words(String sql, String... args) {
        List<Word> words = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, args)) {
            while (cursor.moveToNext()) words.add(new Word(cursor.getString(0), cursor.getString(1)));
        }
        return words;
    }
}
