/*
 * Keeps the app's offline copy of subscriptions, products, subjects, question papers, answers,
 * viva questions, modules, reviews, bookmarks and sample answers in one SQLite file, with every
 * value stored as text. Callers pass rows in as string-keyed HashMaps, and list queries return
 * them as lists of HashMaps holding only the columns each screen reads. Several insert methods
 * scan for an existing id first and then either skip, update in place or insert. Reading an answer
 * through getAnswer chains into updateQuestionPaperStats, and the subject-level percentages are
 * derived from the per-paper percentages that method stores.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Opening the database for the first time runs onCreate, and a stored schema version lower than
 * the one passed to super runs onUpgrade. Both happen on the first getWritableDatabase or
 * getReadableDatabase call, not in the constructor.
 */
public class AppDatabase extends SQLiteOpenHelper {

    /**
     * Default shared preferences of the app; getActiveSubscriptions and getExpiredSubscriptions
     * write their result counts here.
     */
    public SharedPreferences preferences;
    /**
     * One editor is created in the constructor and reused by every preference write in this class,
     * each of which ends with apply().
     */
    public SharedPreferences.Editor prefsEditor;

    /**
     * Held for the helper's lifetime, so it keeps whatever Context the caller passed in.
     */
    public Context context;


    public AppDatabase(Context context) {
        // Names the database file and sets schema version 2; raising this number makes
        // SQLiteOpenHelper call onUpgrade on devices holding an older file.
        super(context, "examprep.db", null, 2);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        prefsEditor = preferences.edit();
        this.context = context;
    }


    /**
     * Builds all eleven tables. IF NOT EXISTS lets onUpgrade call this again, and tables that
     * onUpgrade did not drop keep their rows. Columns have no primary keys or unique constraints,
     * so uniqueness of ids depends only on the checks in the insert methods.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL("CREATE TABLE IF NOT EXISTS subscriptions ( subscription_id VARCHAR DEFAULT NULL, product_id VARCHAR DEFAULT NULL, subscribed_at VARCHAR DEFAULT NULL, institute_course_id VARCHAR DEFAULT NULL, term_title VARCHAR DEFAULT NULL, institute_id VARCHAR DEFAULT NULL, course_id VARCHAR DEFAULT NULL, course_name VARCHAR DEFAULT NULL, course_abbr VARCHAR DEFAULT NULL, institute_name VARCHAR DEFAULT NULL, status VARCHAR DEFAULT NULL, PRODUCT_IMAGE VARCHAR DEFAULT NULL, institute_abbr VARCHAR DEFAULT NULL )");
        db.execSQL("CREATE TABLE IF NOT EXISTS products ( product_id VARCHAR DEFAULT NULL, institute_course_id VARCHAR DEFAULT NULL, show_buy_solutions VARCHAR DEFAULT NULL, course_name VARCHAR DEFAULT NULL, institute_abbr VARCHAR DEFAULT NULL, term VARCHAR DEFAULT NULL, term_title VARCHAR DEFAULT NULL, syllabus_url VARCHAR DEFAULT NULL, image_url VARCHAR DEFAULT NULL, qp_solved_count VARCHAR DEFAULT NULL, review_count_text VARCHAR DEFAULT NULL, ratings_count_text VARCHAR DEFAULT NULL, viva_ans_count VARCHAR DEFAULT NULL, solved_ans_txt VARCHAR DEFAULT NULL, buy_url VARCHAR DEFAULT NULL, viva_ans_count_txt VARCHAR DEFAULT NULL )");
        db.execSQL("CREATE TABLE IF NOT EXISTS subjects ( subject_id VARCHAR DEFAULT NULL, product_id VARCHAR DEFAULT NULL, subject_name VARCHAR DEFAULT NULL, exam_date VARCHAR DEFAULT NULL, is_elective VARCHAR DEFAULT NULL, is_solving_open VARCHAR DEFAULT NULL, syllabus_scheme VARCHAR DEFAULT NULL, current_syllabus_scheme VARCHAR DEFAULT NULL, qp_solved_count VARCHAR DEFAULT NULL, viva_ans_count VARCHAR DEFAULT NULL, books_available VARCHAR DEFAULT NULL, books_count VARCHAR DEFAULT NULL, qp_count VARCHAR DEFAULT NULL ,qp_opened_count  INTEGER , viva_opened_count VARCHAR , subject_complete_percent  VARCHAR ,viva_complete_percent VARCHAR)");
        db.execSQL("CREATE TABLE IF NOT EXISTS question_papers ( qp_id VARCHAR DEFAULT NULL, subject_id VARCHAR DEFAULT NULL, qp_date VARCHAR DEFAULT NULL, qp_url VARCHAR DEFAULT NULL, qp_is_solved VARCHAR DEFAULT NULL, qp_is_old VARCHAR DEFAULT NULL,qp_is_opened VARCHAR , qp_ans_viewed_count INTEGER, qp_solved_percent VARCHAR)");
        // is_bookmarked, is_imp_bookmarked, answer_view_status and repetition default to 0.
        // Because the columns are VARCHAR, SQLite stores that default as the text '0', which is
        // what the string comparisons with "0" and "1" elsewhere expect.
        db.execSQL("CREATE TABLE IF NOT EXISTS answers ( qp_id VARCHAR DEFAULT NULL, subject_id VARCHAR DEFAULT NULL, question_id VARCHAR DEFAULT NULL, label VARCHAR DEFAULT NULL, question VARCHAR DEFAULT NULL, answer_id VARCHAR DEFAULT NULL, module_id VARCHAR DEFAULT NULL, marks VARCHAR DEFAULT NULL, answer VARCHAR DEFAULT NULL, user_id VARCHAR DEFAULT NULL, user_name VARCHAR DEFAULT NULL, module_label VARCHAR DEFAULT NULL, module_name VARCHAR DEFAULT NULL, is_bookmarked VARCHAR DEFAULT 0, is_imp_bookmarked VARCHAR DEFAULT 0 , notes VARCHAR DEFAULT NULL , answer_view_status VARCHAR DEFAULT 0 , repetition VARCHAR DEFAULT 0)");
        db.execSQL("CREATE TABLE IF NOT EXISTS reviews ( review_id VARCHAR DEFAULT NULL, product_id VARCHAR DEFAULT NULL, review_rating VARCHAR DEFAULT NULL, review VARCHAR DEFAULT NULL, review_is_published VARCHAR DEFAULT NULL, user_id VARCHAR DEFAULT NULL, user_name VARCHAR DEFAULT NULL, review_timestamp VARCHAR DEFAULT NULL )");
        db.execSQL("CREATE TABLE IF NOT EXISTS viva ( viva_id VARCHAR DEFAULT NULL, subject_id VARCHAR DEFAULT NULL, product_id VARCHAR DEFAULT NULL, question VARCHAR DEFAULT NULL, answer VARCHAR DEFAULT NULL, written_at VARCHAR DEFAULT NULL, viva_ques_is_published VARCHAR DEFAULT NULL, user_id VARCHAR DEFAULT NULL, user_name VARCHAR DEFAULT NULL, is_viva_ans_read VARCHAR)");
        db.execSQL("CREATE TABLE IF NOT EXISTS books ( book_id VARCHAR DEFAULT NULL, book_title VARCHAR DEFAULT NULL, book_author VARCHAR DEFAULT NULL, book_img_url VARCHAR DEFAULT NULL, book_rating_count VARCHAR DEFAULT NULL, book_rating_count_txt VARCHAR DEFAULT NULL, book_share_url VARCHAR DEFAULT NULL )");
        db.execSQL("CREATE TABLE IF NOT EXISTS modules ( subject_id VARCHAR DEFAULT NULL, product_id VARCHAR DEFAULT NULL, subject_name VARCHAR DEFAULT NULL, subject_abbreviation VARCHAR DEFAULT NULL, term_title VARCHAR DEFAULT NULL, course_id VARCHAR DEFAULT NULL, course_name VARCHAR DEFAULT NULL, institute_id VARCHAR DEFAULT NULL, institute_name VARCHAR DEFAULT NULL, institute_abbr VARCHAR DEFAULT NULL, qp_solved_count VARCHAR DEFAULT NULL, viva_ans_count VARCHAR DEFAULT NULL, modules_count VARCHAR DEFAULT NULL, bookmarks_count VARCHAR DEFAULT NULL, frequent_questions_count VARCHAR DEFAULT NULL, imp_bookmarks_count VARCHAR DEFAULT NULL, module_id VARCHAR DEFAULT NULL, module_label VARCHAR DEFAULT NULL, module_name VARCHAR DEFAULT NULL, module_content VARCHAR DEFAULT NULL, module_hours VARCHAR DEFAULT NULL, module_questions_count VARCHAR DEFAULT NULL, module_questions_marks VARCHAR DEFAULT NULL, module_total_hours VARCHAR DEFAULT NULL, module_max_hours VARCHAR DEFAULT NULL )");
        // Local bookmark records with a sync_status, kept apart from the is_bookmarked flag in
        // answers; saveBookmark is the only method here that writes this table.
        db.execSQL("CREATE TABLE IF NOT EXISTS bookmarks ( question_id VARCHAR , note VARCHAR, sync_status VARCHAR )");
        db.execSQL("CREATE TABLE IF NOT EXISTS sample_answers ( product_id VARCHAR , qp_id VARCHAR , question_id VARCHAR , qp_date VARCHAR , answer_id VARCHAR , subject_id VARCHAR , label VARCHAR , question VARCHAR , answer VARCHAR DEFAULT NULL , marks VARCHAR , institute_abbr VARCHAR , course_name VARCHAR , term_title VARCHAR , subject_name VARCHAR , download_status VARCHAR )");

        String s_ans_query = "CREATE TABLE IF NOT EXISTS sample_answers ( product_id VARCHAR , qp_id VARCHAR , question_id VARCHAR , qp_date VARCHAR , answer_id VARCHAR , subject_id VARCHAR , label VARCHAR , question VARCHAR , answer VARCHAR DEFAULT NULL , marks VARCHAR , institute_abbr VARCHAR , course_name VARCHAR , term_title VARCHAR , subject_name VARCHAR , download_status VARCHAR )";

        Log.d("DB MANAGER", "sample answers query=" + s_ans_query);

        Log.v("DB", "TABLES CREATED");

    }

    /**
     * Drops nine of the tables and recreates them, losing their rows. bookmarks and sample_answers
     * are not dropped, so their rows and their old column layout survive an upgrade, because
     * onCreate only creates missing tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS answers");
        db.execSQL("DROP TABLE IF EXISTS subscriptions");
        db.execSQL("DROP TABLE IF EXISTS reviews");
        db.execSQL("DROP TABLE IF EXISTS question_papers");
        db.execSQL("DROP TABLE IF EXISTS products");
        db.execSQL("DROP TABLE IF EXISTS subjects");
        db.execSQL("DROP TABLE IF EXISTS viva");
        db.execSQL("DROP TABLE IF EXISTS books");
        db.execSQL("DROP TABLE IF EXISTS modules");


        // Must run after the drops so the dropped tables are rebuilt with the current columns.
        onCreate(db);
    }

    /**
     * Adds a subscription row unless one with the same subscription_id is already stored; an
     * existing row is left unchanged even when the other fields in the map differ.
     */
    public void insertSubscription(HashMap<String, String> subscriptionHashMap) {
        SQLiteDatabase database = this.getWritableDatabase();
        // LIKE matches case-insensitively for ASCII and treats % and _ as wildcards, so the rows
        // returned can be a wider set than exact matches. The loop below keeps only exact matches.
        Cursor cursor = database.rawQuery("SELECT * FROM subscriptions WHERE subscription_id LIKE ?", new String[]{subscriptionHashMap.get("subscription_id")});
        cursor.moveToFirst();

        boolean exists = false;
        while (!cursor.isAfterLast()) {

            String subscriptionId = cursor.getString(cursor.getColumnIndex("subscription_id"));

            // Exact, case-sensitive comparison decides whether the id is really present. For
            // example, a stored "ab12" is returned by LIKE for "AB12" but fails this equals check.
            if (subscriptionId.equals(subscriptionHashMap.get("subscription_id"))) {
                exists = true;
                break;
            }

            cursor.moveToNext();

        }

        // The status value comes from the map as given, and the insert writes every column except
        // status.
        if (exists == false) {
            ContentValues content = new ContentValues();
            content.put("subscription_id", subscriptionHashMap.get("subscription_id"));
            content.put("product_id", subscriptionHashMap.get("product_id"));
            content.put("subscribed_at", subscriptionHashMap.get("subscribed_at"));
            content.put("institute_course_id", subscriptionHashMap.get("institute_course_id"));
            content.put("term_title", subscriptionHashMap.get("term_title"));
            content.put("institute_id", subscriptionHashMap.get("institute_id"));
            content.put("status", subscriptionHashMap.get("status"));
            content.put("course_id", subscriptionHashMap.get("course_id"));
            content.put("course_name", subscriptionHashMap.get("course_name"));
            content.put("course_abbr", subscriptionHashMap.get("course_abbr"));
            content.put("institute_name", subscriptionHashMap.get("institute_name"));
            content.put("institute_abbr", subscriptionHashMap.get("institute_abbr"));
            content.put("PRODUCT_IMAGE", subscriptionHashMap.get("PRODUCT_IMAGE"));

            database.insert("subscriptions", null, content);
        }

        // Closing the database closes the helper's shared connection; the next getWritableDatabase
        // or getReadableDatabase call on this helper opens a new one.
        cursor.close();
        database.close();

    }

    /**
     * Inserts a module row only if no stored module has the same module_id, checked across every
     * subject and product. An existing module is never updated.
     */
    public void insertModule(HashMap<String, String> moduleHashMap) {
        SQLiteDatabase database = this.getWritableDatabase();

        // Reads the whole modules table and compares module_id in Java, so the cost grows with the
        // table size. The loop does not stop at a match, but exists stays true once it is set.
        Cursor cursor = database.rawQuery("SELECT * from modules", null);
        cursor.moveToFirst();

        boolean exists = false;
        while (!cursor.isAfterLast()) {

            String moduleId = cursor.getString(cursor.getColumnIndex("module_id"));

            if (moduleId.equals(moduleHashMap.get("module_id"))) {
                exists = true;
            }

            cursor.moveToNext();

        }

        cursor.close();


        // The map's keys go to the columns of the same name. module_id and module_label are both
        // copied so that getModules can return them.
        if (exists == false) {
            ContentValues content = new ContentValues();

            content.put("subject_id", moduleHashMap.get("subject_id"));
            content.put("product_id", moduleHashMap.get("product_id"));

            content.put("subject_name", moduleHashMap.get("subject_name"));
            content.put("term_title", moduleHashMap.get("term_title"));
            content.put("course_name", moduleHashMap.get("course_name"));
            content.put("institute_name", moduleHashMap.get("institute_name"));
            content.put("qp_solved_count", moduleHashMap.get("qp_solved_count"));
            content.put("viva_ans_count", moduleHashMap.get("viva_ans_count"));
            content.put("modules_count", moduleHashMap.get("modules_count"));
            content.put("bookmarks_count", moduleHashMap.get("bookmarks_count"));
            content.put("frequent_questions_count", moduleHashMap.get("frequent_questions_count"));
            content.put("imp_bookmarks_count", moduleHashMap.get("imp_bookmarks_count"));
            content.put("module_id", moduleHashMap.get("module_id"));
            content.put("module_name", moduleHashMap.get("module_name"));
            content.put("module_content", moduleHashMap.get("module_content"));
            content.put("module_hours", moduleHashMap.get("module_hours"));
            content.put("module_questions_count", moduleHashMap.get("module_questions_count"));
            content.put("module_questions_marks", moduleHashMap.get("module_questions_marks"));
            content.put("module_total_hours", moduleHashMap.get("module_total_hours"));
            content.put("subject_abbreviation", moduleHashMap.get("subject_abbreviation"));
            content.put("course_id", moduleHashMap.get("course_id"));
            content.put("institute_id", moduleHashMap.get("institute_id"));
            content.put("institute_abbr", moduleHashMap.get("institute_abbr"));
            content.put("module_label", moduleHashMap.get("module_label"));
            content.put("module_max_hours", moduleHashMap.get("module_max_hours"));

            database.insert("modules", null, content);

        }

        database.close();

    }

    /**
     * Always inserts, with no duplicate check, so calling it twice for the same question_id stores
     * two rows. The answer column stays NULL until updateSampleAnswer fills it in.
     */
    public void insertSampleAnswer(HashMap<String, String> sampleAnswerHashMap) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues content = new ContentValues();

        content.put("qp_id", sampleAnswerHashMap.get("qp_id"));
        content.put("product_id", sampleAnswerHashMap.get("product_id"));
        content.put("question_id", sampleAnswerHashMap.get("question_id"));
        content.put("qp_date", sampleAnswerHashMap.get("qp_date"));
        content.put("answer_id", sampleAnswerHashMap.get("answer_id"));
        content.put("subject_id", sampleAnswerHashMap.get("subject_id"));
        content.put("label", sampleAnswerHashMap.get("label"));
        content.put("question", sampleAnswerHashMap.get("question"));
        content.put("marks", sampleAnswerHashMap.get("marks"));
        content.put("institute_abbr", sampleAnswerHashMap.get("institute_abbr"));
        content.put("course_name", sampleAnswerHashMap.get("course_name"));
        content.put("term_title", sampleAnswerHashMap.get("term_title"));
        content.put("subject_name", sampleAnswerHashMap.get("subject_name"));
        // New sample answers start as not downloaded; updateSampleAnswer changes this to '1' when
        // it stores the answer text.
        content.put("download_status", "0");

        Log.v("Sample answer", "Q_label=" + sampleAnswerHashMap.get("label") + " Product_id=" + sampleAnswerHashMap.get("product_id"));

        database.insert("sample_answers", null, content);
        database.close();

    }

    /**
     * Upserts an answer by question_id. A new row starts with answer_view_status '0' and
     * repetition '0'. An existing row gets fresh question text and metadata, but keeps its view
     * status and user state. The database is not closed here.
     */
    public void insertAnswer(HashMap<String, String> answerHashMap) {

        SQLiteDatabase database = this.getWritableDatabase();
        // LIKE can return near matches, such as case variants or wildcard hits. The loop below
        // confirms an exact match and stops on it.
        Cursor cursor = database.rawQuery("SELECT * FROM answers WHERE question_id LIKE ?", new String[]{answerHashMap.get("question_id")});

        cursor.moveToFirst();

        boolean exists = false;

        while (!cursor.isAfterLast()) {

            String questionId = cursor.getString(cursor.getColumnIndex("question_id"));

            if (questionId.equals(answerHashMap.get("question_id"))) {
                exists = true;
                // Breaking here leaves the cursor on the matched row, which the else branch
                // further down needs in order to read that row's answer_view_status.
                break;
            }

            cursor.moveToNext();
        }

        ContentValues content = new ContentValues();

        content.put("qp_id", answerHashMap.get("qp_id"));
        content.put("subject_id", answerHashMap.get("subject_id"));
        content.put("question_id", answerHashMap.get("question_id"));
        content.put("label", answerHashMap.get("label"));
        content.put("question", answerHashMap.get("question"));
        content.put("answer_id", answerHashMap.get("answer_id"));
        content.put("module_id", answerHashMap.get("module_id"));
        content.put("marks", answerHashMap.get("marks"));
        content.put("answer", answerHashMap.get("answer"));
        content.put("user_id", answerHashMap.get("user_id"));
        content.put("user_name", answerHashMap.get("user_name"));
        content.put("module_label", answerHashMap.get("module_label"));
        content.put("module_name", answerHashMap.get("module_name"));
        content.put("repetition", "0");

        // a known question keeps the view status of its stored row
        if (!exists) {
            content.put("answer_view_status", "0");
        } else {
            // Reads from the row the loop stopped on; when exists is false the cursor is past the
            // last row, so only the other branch may run.
            content.put("answer_view_status", cursor.getString(cursor.getColumnIndex("answer_view_status")));
        }

        // A stored question_id is updated in place, keeping its bookmark, important flag, notes and
        // repetition; a new one is inserted.
        if (exists) {
            content.remove("repetition");
            database.update("answers", content, "question_id=?", new String[]{answerHashMap.get("question_id")});
        } else {
            database.insert("answers", null, content);
        }

        cursor.close();

    }

    /**
     * Overwrites only question and answer text (and question_id with itself) for every row with
     * exactly this question_id; bookmarks, notes and view status are untouched. Nothing is
     * inserted when no row matches.
     */
    public void updateAnswer(HashMap<String, String> answerHashMap) {

        String questionId = answerHashMap.get("question_id");

        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues content = new ContentValues();

        content.put("question_id", answerHashMap.get("question_id"));
        content.put("question", answerHashMap.get("question"));
        content.put("answer", answerHashMap.get("answer"));

        database.update("answers", content, "question_id=?", new String[]{questionId});

    }

    /**
     * Upserts a viva question by viva_id. New rows start unread ('0'), and updated rows keep their
     * stored is_viva_ans_read value. The whole viva table is read so the id can be compared in
     * Java.
     */
    public void saveViva(HashMap<String, String> vivaQuesAnsHashMap) {

        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues content = new ContentValues();

        // A full table scan; the loop stops at the first exact viva_id match so the cursor stays
        // on that row for the read-flag copy below.
        Cursor cursor = database.rawQuery("SELECT * FROM viva", null);
        cursor.moveToFirst();

        boolean exists = false;
        while (!cursor.isAfterLast()) {

            String vivaId = cursor.getString(cursor.getColumnIndex("viva_id"));
            if (vivaId.equals(vivaQuesAnsHashMap.get("viva_id"))) {
                exists = true;
                break;
            }

            cursor.moveToNext();
        }

        content.put("viva_id", vivaQuesAnsHashMap.get("viva_id"));
        content.put("subject_id", vivaQuesAnsHashMap.get("subject_id"));
        content.put("product_id", vivaQuesAnsHashMap.get("product_id"));
        content.put("question", vivaQuesAnsHashMap.get("question"));
        content.put("answer", vivaQuesAnsHashMap.get("answer"));
        content.put("written_at", vivaQuesAnsHashMap.get("written_at"));
        content.put("viva_ques_is_published", vivaQuesAnsHashMap.get("viva_ques_is_published"));
        content.put("user_id", vivaQuesAnsHashMap.get("user_id"));
        content.put("user_name", vivaQuesAnsHashMap.get("user_name"));

        // a known viva keeps the read flag of its stored row
        if (exists == false) {
            content.put("is_viva_ans_read", "0");
        } else {
            // Valid only because the break above left the cursor on the matching row.
            content.put("is_viva_ans_read", cursor.getString(cursor.getColumnIndex("is_viva_ans_read")));
        }

        // A stored viva_id is updated in place with its read flag; a new one is inserted.
        if (exists) {
            database.update("viva", content, "viva_id=?", new String[]{vivaQuesAnsHashMap.get("viva_id")});
        } else {
            database.insert("viva", null, content);
        }

        cursor.close();
        database.close();

    }

    /**
     * Replaces the question and answer text of rows with exactly this viva_id; other columns,
     * including the read flag, keep their values.
     */
    public void updateViva(HashMap<String, String> vivahashMap) {

        String vivaId = vivahashMap.get("viva_id");

        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues content = new ContentValues();

        content.put("viva_id", vivahashMap.get("viva_id"));
        content.put("question", vivahashMap.get("question"));
        content.put("answer", vivahashMap.get("answer"));

        database.update("viva", content, "viva_id=?", new String[]{vivaId});

    }

    /**
     * Sets the repetition value that getRepeatedAnswers filters on. Any value other than "0" makes
     * the question appear in that list. insertAnswer resets the value to "0" only for newly
     * inserted rows.
     */
    public void updateRepetition(String questionId,String repetition){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("UPDATE answers SET repetition = ? WHERE question_id = ?", new Object[]{repetition, questionId});
    }

    /**
     * Stores the fetched answer text and marks the sample answer as downloaded. Both statements
     * use LIKE, so every row whose question_id matches the pattern is changed, including
     * duplicates created by insertSampleAnswer.
     */
    public void updateSampleAnswer(String questionId, String answer) {
        SQLiteDatabase database = this.getWritableDatabase();

        String answerQuery = "UPDATE sample_answers SET answer = ? WHERE question_id LIKE ?";
        String statusQuery = "UPDATE sample_answers SET download_status = '1' WHERE question_id LIKE ?";


        // The answer is written before the status so that a row marked '1' already holds its text.
        database.execSQL(answerQuery, new Object[]{answer, questionId});
        database.execSQL(statusQuery, new Object[]{questionId});

        database.close();

    }

    /**
     * Returns the answer of the last matching sample_answers row. The result is "" when nothing
     * matches, and null when the row exists but its answer column is still NULL.
     */
    public String getSampleAnswer(String questionId) {

        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM sample_answers WHERE question_id LIKE ?", new String[]{questionId});

        cursor.moveToFirst();
        String sampleAns = "";
        while (!cursor.isAfterLast()) {


            // Each pass overwrites sampleAns, so with duplicate rows the last one in cursor order
            // wins.
            sampleAns = cursor.getString(cursor.getColumnIndex("answer"));

            cursor.moveToNext();
        }


        cursor.close();
        return sampleAns;
    }

    /**
     * Lists subscriptions whose subscribed_at is later than the current time, and records the list
     * size in preferences under active_subs_count.
     */
    public ArrayList<HashMap<String, String>> getActiveSubscriptions() {
        SQLiteDatabase database = this.getWritableDatabase();

        // datetime('now') yields the current UTC time as 'YYYY-MM-DD HH:MM:SS', and the comparison
        // is textual. A row matches only if subscribed_at is stored in that same layout and sorts
        // after it. Rows with NULL subscribed_at, or a value exactly equal to now, appear in
        // neither this list nor the expired one.
        Cursor cursor = database.query("subscriptions", new String[]{"product_id", "term_title", "course_abbr", "institute_abbr", "course_name", "subscription_id", "institute_course_id"}, "subscribed_at > datetime('now')", null, null, null, null);

        ArrayList<HashMap<String, String>> subFinalList = new ArrayList<>();

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            HashMap<String, String> subHashMap = new HashMap<>();

            subHashMap.put("product_id", cursor.getString(cursor.getColumnIndex("product_id")));
            subHashMap.put("term_title", cursor.getString(cursor.getColumnIndex("term_title")));
            subHashMap.put("course_abbr", cursor.getString(cursor.getColumnIndex("course_abbr")));
            subHashMap.put("institute_abbr", cursor.getString(cursor.getColumnIndex("institute_abbr")));
            subHashMap.put("course_name", cursor.getString(cursor.getColumnIndex("course_name")));
            subHashMap.put("subscription_id", cursor.getString(cursor.getColumnIndex("subscription_id")));
            subHashMap.put("institute_course_id", cursor.getString(cursor.getColumnIndex("institute_course_id")));

            subFinalList.add(subHashMap);

            cursor.moveToNext();
        }

        String a_count = String.valueOf(subFinalList.size());
        // Stored as a string, and apply() writes it asynchronously, so a read from preferences
        // straight after this call may still see the old count on disk but not in memory.
        prefsEditor.putString("active_subs_count", a_count).apply();

        cursor.close();
        return subFinalList;

    }

    /**
     * The complement of getActiveSubscriptions for rows with subscribed_at earlier than now. It
     * returns PRODUCT_IMAGE instead of the ids and saves its count under expired_subs_count.
     */
    public ArrayList<HashMap<String, String>> getExpiredSubscriptions() {
        SQLiteDatabase database = this.getWritableDatabase();

        Cursor cursor = database.query("subscriptions", new String[]{"product_id", "term_title", "course_abbr", "institute_abbr", "course_name", "PRODUCT_IMAGE"}, "subscribed_at < datetime('now')", null, null, null, null);

        ArrayList<HashMap<String, String>> subFinalList = new ArrayList<HashMap<String, String>>();

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            HashMap<String, String> subHashMap = new HashMap<>();

            subHashMap.put("product_id", cursor.getString(cursor.getColumnIndex("product_id")));
            subHashMap.put("term_title", cursor.getString(cursor.getColumnIndex("term_title")));
            subHashMap.put("course_abbr", cursor.getString(cursor.getColumnIndex("course_abbr")));
            subHashMap.put("institute_abbr", cursor.getString(cursor.getColumnIndex("institute_abbr")));
            subHashMap.put("course_name", cursor.getString(cursor.getColumnIndex("course_name")));
            subHashMap.put("PRODUCT_IMAGE", cursor.getString(cursor.getColumnIndex("PRODUCT_IMAGE")));

            subFinalList.add(subHashMap);

            cursor.moveToNext();
        }

        String e_count = String.valueOf(subFinalList.size());
        prefsEditor.putString("expired_subs_count", e_count).apply();

        cursor.close();
        return subFinalList;
    }

    /**
     * Returns one map per products row with this exact product_id, so the list is empty for an
     * unknown product and holds several maps if the product was stored more than once.
     */
    public ArrayList<HashMap<String, String>> getProductDetails(String productId) {

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.query("products", new String[]{"*"}, "product_id=?", new String[]{productId}, null, null, null);

        ArrayList<HashMap<String, String>> productList = new ArrayList<HashMap<String, String>>();

        c.moveToFirst();
        while (!c.isAfterLast()) {

            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("course_name",c.getString(c.getColumnIndex("course_name")));
            hashMap.put("institute_abbr",c.getString(c.getColumnIndex("institute_abbr")));
            hashMap.put("term_title",c.getString(c.getColumnIndex("term_title")));
            hashMap.put("solved_ans_txt",c.getString(c.getColumnIndex("solved_ans_txt")));
            hashMap.put("viva_ans_count_txt",c.getString(c.getColumnIndex("viva_ans_count_txt")));
            hashMap.put("image_url",c.getString(c.getColumnIndex("image_url")));
            hashMap.put("show_buy_solutions",c.getString(c.getColumnIndex("show_buy_solutions")));
            hashMap.put("buy_url",c.getString(c.getColumnIndex("buy_url")));
            hashMap.put("viva_ans_count",c.getString(c.getColumnIndex("viva_ans_count")));

            productList.add(hashMap);
            c.moveToNext();

        }

        c.close();
        return productList;
    }

    /**
     * Returns id, question and answer for every viva row of the subject, in table order; the read
     * flag is not included.
     */
    public ArrayList<HashMap<String, String>> getVivaAnswers(String subject_id) {

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.query("viva", new String[]{"*"}, "subject_id=?", new String[]{subject_id}, null, null, null);

        ArrayList<HashMap<String, String>> vivaList = new ArrayList<HashMap<String, String>>();

        c.moveToFirst();

        while (!c.isAfterLast()) {

            HashMap<String, String> vivaHashMap = new HashMap<>();

            vivaHashMap.put("viva_id", c.getString(c.getColumnIndex("viva_id")));
            vivaHashMap.put("question", c.getString(c.getColumnIndex("question")));
            vivaHashMap.put("answer", c.getString(c.getColumnIndex("answer")));

            vivaList.add(vivaHashMap);
            c.moveToNext();
        }


        c.close();
        return vivaList;

    }

    /**
     * activityFrom chooses the subject list for one screen. "qp" lists subjects with papers,
     * "books" lists subjects with books, and any other value lists subjects with viva answers.
     * Each choice also includes the matching count columns.
     */
    public ArrayList<HashMap<String, String>> getSubjects(String productId, String activityFrom) {

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c;
        ArrayList<HashMap<String, String>> subjectList = new ArrayList<HashMap<String, String>>();

        if (activityFrom.equals("qp")) {
            // The concatenation yields "qp_count!=0". SQLite compares a text-affinity column with
            // the literal 0 as the text '0'. So subjects stored with "0" are left out, and NULL
            // counts are also left out, because NULL != 0 is not true.
            c = db.query("subjects", new String[]{"subject_id", "subject_name", "qp_count", "qp_opened_count"}, "product_id=? AND qp_count!=" + 0, new String[]{productId}, null, null, null);
        } else if (activityFrom.equals("books")) {
            c = db.query("subjects", new String[]{"subject_id", "subject_name", "books_count"}, "product_id=? AND books_count!=" + 0, new String[]{productId}, null, null, null);

        } else {
            c = db.query("subjects", new String[]{"subject_id", "subject_name", "viva_ans_count"}, "product_id=? AND viva_ans_count!=" + 0, new String[]{productId}, null, null, null);
        }


        c.moveToFirst();

        while (!c.isAfterLast()) {

            HashMap<String, String> subjectHashMap = new HashMap<>();

            subjectHashMap.put("subject_id", c.getString(c.getColumnIndex("subject_id")));
            subjectHashMap.put("subject_name", c.getString(c.getColumnIndex("subject_name")));

            // The keys added here must match the columns chosen in the query above. Reading a
            // column that was not selected gives getColumnIndex -1, and getString then fails.
            if (activityFrom.equals("qp")) {
                subjectHashMap.put("qp_count", c.getString(c.getColumnIndex("qp_count")));
                subjectHashMap.put("qp_opened_count", c.getString(c.getColumnIndex("qp_opened_count")));
            } else if (activityFrom.equals("books")) {
                subjectHashMap.put("books_count", c.getString(c.getColumnIndex("books_count")));
            } else if (activityFrom.equals("books")) {
                subjectHashMap.put("books_count", c.getString(c.getColumnIndex("books_count")));
            } else {
                subjectHashMap.put("viva_ans_count", c.getString(c.getColumnIndex("viva_ans_count")));
            }

            subjectList.add(subjectHashMap);
            c.moveToNext();
        }

        c.close();

        return subjectList;
    }

    /**
     * Returns every question paper of the subject with its open state, viewed-answer count and
     * solved percentage. The last two are kept current by updateQuestionPaperStats.
     */
    public ArrayList<HashMap<String, String>> getQuestionPapers(String subjectId) {

        SQLiteDatabase database = this.getWritableDatabase();
        ArrayList<HashMap<String, String>> qpFinalList = new ArrayList<>();

        Cursor cursor = database.query("question_papers", new String[]{"qp_date", "qp_url", "qp_is_old", "qp_id", "qp_is_opened", "qp_ans_viewed_count", "qp_solved_percent"}, "subject_id=?", new String[]{subjectId}, null, null, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            HashMap<String, String> hashMap = new HashMap<>();

            hashMap.put("qp_date", cursor.getString(cursor.getColumnIndex("qp_date")));
            hashMap.put("qp_url", cursor.getString(cursor.getColumnIndex("qp_url")));
            hashMap.put("qp_is_old", cursor.getString(cursor.getColumnIndex("qp_is_old")));
            hashMap.put("qp_id", cursor.getString(cursor.getColumnIndex("qp_id")));
            hashMap.put("qp_is_opened", cursor.getString(cursor.getColumnIndex("qp_is_opened")));
            hashMap.put("qp_ans_viewed_count", cursor.getString(cursor.getColumnIndex("qp_ans_viewed_count")));
            hashMap.put("qp_solved_percent", cursor.getString(cursor.getColumnIndex("qp_solved_percent")));

            qpFinalList.add(hashMap);

            cursor.moveToNext();

        }
        cursor.close();

        return qpFinalList;
    }

    public ArrayList<HashMap<String, String>> getSolvedQuestionPapers(String subjectId) {

        SQLiteDatabase database = this.getWritableDatabase();
        ArrayList<HashMap<String, String>> qpFinalList = new ArrayList<>();

        // qp_is_solved is compared with the literal text 'true', so values such as '1' or 'TRUE'
        // are not treated as solved.
        Cursor cursor = database.query("question_papers", new String[]{"qp_date", "qp_url", "qp_is_old", "qp_id", "qp_is_opened", "qp_ans_viewed_count", "qp_solved_percent"}, "subject_id=? AND qp_is_solved='true'", new String[]{subjectId}, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            HashMap<String, String> hashMap = new HashMap<>();

            hashMap.put("qp_date", cursor.getString(cursor.getColumnIndex("qp_date")));
            hashMap.put("qp_url", cursor.getString(cursor.getColumnIndex("qp_url")));
            hashMap.put("qp_is_old", cursor.getString(cursor.getColumnIndex("qp_is_old")));
            hashMap.put("qp_id", cursor.getString(cursor.getColumnIndex("qp_id")));
            hashMap.put("qp_is_opened", cursor.getString(cursor.getColumnIndex("qp_is_opened")));
            hashMap.put("qp_ans_viewed_count", cursor.getString(cursor.getColumnIndex("qp_ans_viewed_count")));
            hashMap.put("qp_solved_percent", cursor.getString(cursor.getColumnIndex("qp_solved_percent")));

            qpFinalList.add(hashMap);

            cursor.moveToNext();

        }
        cursor.close();

        return qpFinalList;
    }

    /**
     * Lists the answers of one paper without their answer text. getAnswer fetches that text
     * separately and records the view.
     */
    public ArrayList<HashMap<String, String>> getAnswersByQuestionPaper(String qpId) {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.query("answers", new String[]{"subject_id", "question_id", "label", "question", "marks", "is_bookmarked", "notes", "qp_id"}, "qp_id = ?", new String[]{qpId}, null, null, null);

        ArrayList<HashMap<String, String>> ansFinalList = new ArrayList<>();
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            HashMap<String, String> hashMap = new HashMap<>();

            hashMap.put("question_id", cursor.getString(cursor.getColumnIndex("question_id")));
            hashMap.put("label", cursor.getString(cursor.getColumnIndex("label")));
            hashMap.put("question", cursor.getString(cursor.getColumnIndex("question")));
            hashMap.put("marks", cursor.getString(cursor.getColumnIndex("marks")));
            hashMap.put("is_bookmarked", cursor.getString(cursor.getColumnIndex("is_bookmarked")));
            hashMap.put("notes", cursor.getString(cursor.getColumnIndex("notes")));
            hashMap.put("subject_id", cursor.getString(cursor.getColumnIndex("subject_id")));
            hashMap.put("qp_id", cursor.getString(cursor.getColumnIndex("qp_id")));

            ansFinalList.add(hashMap);
            cursor.moveToNext();
        }

        cursor.close();
        return ansFinalList;
    }

    public ArrayList<HashMap<String, String>> getAnswersByModule(String moduleId) {

        SQLiteDatabase database = this.getWritableDatabase();
        // Uses LIKE rather than =, so module ids differing only in ASCII case, or matching a % or
        // _ pattern, are also returned.
        Cursor cursor = database.rawQuery("SELECT * FROM answers WHERE module_id LIKE ?", new String[]{moduleId});

        ArrayList<HashMap<String, String>> ansFinalList = new ArrayList<>();
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            HashMap<String, String> hashMap = new HashMap<>();

            hashMap.put("question_id", cursor.getString(cursor.getColumnIndex("question_id")));
            hashMap.put("label", cursor.getString(cursor.getColumnIndex("label")));
            hashMap.put("question", cursor.getString(cursor.getColumnIndex("question")));
            hashMap.put("marks", cursor.getString(cursor.getColumnIndex("marks")));
            hashMap.put("is_bookmarked", cursor.getString(cursor.getColumnIndex("is_bookmarked")));
            hashMap.put("notes", cursor.getString(cursor.getColumnIndex("notes")));
            hashMap.put("subject_id", cursor.getString(cursor.getColumnIndex("subject_id")));
            hashMap.put("qp_id", cursor.getString(cursor.getColumnIndex("qp_id")));

            ansFinalList.add(hashMap);
            cursor.moveToNext();

        }

        cursor.close();

        return ansFinalList;
    }

    /**
     * Lists sample answers for a product, without the answer text and download_status. The product
     * id is matched with LIKE.
     */
    public ArrayList<HashMap<String, String>> getSampleAnswers(String productId) {

        SQLiteDatabase database = this.getWritableDatabase();
        Log.d("Sample answer", "product_id=" + productId);

        ArrayList<HashMap<String, String>> sampleAnsFinalList = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT * FROM sample_answers WHERE product_id LIKE ?", new String[]{productId});

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            HashMap<String, String> hashMap = new HashMap<>();

            hashMap.put("product_id", cursor.getString(cursor.getColumnIndex("product_id")));
            hashMap.put("question_id", cursor.getString(cursor.getColumnIndex("question_id")));
            hashMap.put("qp_id", cursor.getString(cursor.getColumnIndex("qp_id")));
            hashMap.put("qp_date", cursor.getString(cursor.getColumnIndex("qp_date")));
            hashMap.put("answer_id", cursor.getString(cursor.getColumnIndex("answer_id")));
            hashMap.put("subject_id", cursor.getString(cursor.getColumnIndex("subject_id")));
            hashMap.put("label", cursor.getString(cursor.getColumnIndex("label")));
            hashMap.put("question", cursor.getString(cursor.getColumnIndex("question")));
            hashMap.put("marks", cursor.getString(cursor.getColumnIndex("marks")));
            hashMap.put("institute_abbr", cursor.getString(cursor.getColumnIndex("institute_abbr")));
            hashMap.put("subject_name", cursor.getString(cursor.getColumnIndex("subject_name")));
            hashMap.put("course_name", cursor.getString(cursor.getColumnIndex("course_name")));
            hashMap.put("term_title", cursor.getString(cursor.getColumnIndex("term_title")));

            sampleAnsFinalList.add(hashMap);
            cursor.moveToNext();

        }

        cursor.close();

        return sampleAnsFinalList;
    }

    /**
     * Opens the database for reading only, and returns the subject ids of the product in table
     * order.
     */
    public ArrayList<String> getSubjectIds(String productId) {

        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.query("subjects", new String[]{"subject_id"}, "product_id=?", new String[]{productId}, null, null, null);

        ArrayList<String> subjectIdFinalList = new ArrayList<>();

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            subjectIdFinalList.add(cursor.getString(cursor.getColumnIndex("subject_id")));

            cursor.moveToNext();
        }
        cursor.close();

        return subjectIdFinalList;
    }

    /**
     * Builds the list of repeated questions for a subject and attaches each one's paper date. It
     * scans the whole answers table and filters in Java, then runs one extra query per matching
     * row, so the cost grows with the total number of answers.
     */
    public ArrayList<HashMap<String, String>> getRepeatedAnswers(String subjectId) {

        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM answers", null);

        ArrayList<HashMap<String, String>> frqAnsFinalList = new ArrayList<HashMap<String, String>>();

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            String sub_id = cursor.getString(cursor.getColumnIndex("subject_id"));
            String repetition = cursor.getString(cursor.getColumnIndex("repetition"));

            // A row qualifies when its subject matches exactly and its repetition is anything but
            // "0". For example, repetition "2" is listed and the default "0" is skipped.
            if ((sub_id.equals(subjectId))&&(!repetition.equals("0"))) {

                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("question_id", cursor.getString(cursor.getColumnIndex("question_id")));
                hashMap.put("label", cursor.getString(cursor.getColumnIndex("label")));
                hashMap.put("question", cursor.getString(cursor.getColumnIndex("question")));
                hashMap.put("marks", cursor.getString(cursor.getColumnIndex("marks")));
                hashMap.put("is_bookmarked", cursor.getString(cursor.getColumnIndex("is_bookmarked")));
                hashMap.put("notes", cursor.getString(cursor.getColumnIndex("notes")));
                hashMap.put("subject_id", cursor.getString(cursor.getColumnIndex("subject_id")));
                hashMap.put("qp_id", cursor.getString(cursor.getColumnIndex("qp_id")));
                hashMap.put("repetition", cursor.getString(cursor.getColumnIndex("repetition")));

                SQLiteDatabase db = this.getWritableDatabase();
                // Finds the paper date for this answer's qp_id. The last matching paper wins, and
                // the date stays "" when no paper row exists.
                Cursor qpCursor = db.rawQuery("SELECT * FROM question_papers WHERE qp_id LIKE ?",new String[]{hashMap.get("qp_id")});

                qpCursor.moveToFirst();

                String qpDate = "";
                while (!qpCursor.isAfterLast()){

                    qpDate = qpCursor.getString(qpCursor.getColumnIndex("qp_date"));

                    qpCursor.moveToNext();
                }

                qpCursor.close();

                hashMap.put("qp_date",qpDate);

                frqAnsFinalList.add(hashMap);
            }

            cursor.moveToNext();
        }

        cursor.close();
        return frqAnsFinalList;

    }

    /**
     * Collects the subject's answers flagged important by markImportantBookmark. The flag is
     * checked in Java, so only the exact text "1" counts.
     */
    public ArrayList<HashMap<String, String>> getImportantBookmarks(String subjectId) {

        SQLiteDatabase database = this.getReadableDatabase();
        ArrayList<HashMap<String, String>> impBmFinalList = new ArrayList<>();

        Cursor cursor = database.rawQuery("SELECT * FROM answers WHERE subject_id LIKE ?", new String[]{subjectId});

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String isImpBookmarked = cursor.getString(cursor.getColumnIndex("is_imp_bookmarked"));

            if (isImpBookmarked.equals("1")) {
                HashMap<String, String> hashMap = new HashMap<>();

                hashMap.put("question_id", cursor.getString(cursor.getColumnIndex("question_id")));
                hashMap.put("label", cursor.getString(cursor.getColumnIndex("label")));
                hashMap.put("question", cursor.getString(cursor.getColumnIndex("question")));
                hashMap.put("marks", cursor.getString(cursor.getColumnIndex("marks")));
                hashMap.put("subject_id", cursor.getString(cursor.getColumnIndex("subject_id")));
                hashMap.put("qp_id", cursor.getString(cursor.getColumnIndex("qp_id")));
                hashMap.put("is_bookmarked", cursor.getString(cursor.getColumnIndex("is_bookmarked")));
                impBmFinalList.add(hashMap);

            }

            cursor.moveToNext();

        }
        cursor.close();

        return impBmFinalList;


    }

    /**
     * Returns answers of the subject whose is_bookmarked equals 1. The literal is compared as text
     * '1' against the VARCHAR column, which is the value updateBookmark is expected to write.
     */
    public ArrayList<HashMap<String, String>> getBookmarkedAnswers(String subjectId) {

        SQLiteDatabase database = this.getReadableDatabase();

        Cursor cursor;
        cursor = database.query("answers",
                new String[]{"qp_id", "question_id", "subject_id", "question", "marks", "notes", "label"}
                , "subject_id=? AND is_bookmarked=1", new String[]{subjectId}, null, null, null);

        ArrayList<HashMap<String, String>> bookmarkedQuesFinalList = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            HashMap<String, String> map = new HashMap<>();
            map.put("qp_id", cursor.getString(cursor.getColumnIndex("qp_id")));
            map.put("question_id", cursor.getString(cursor.getColumnIndex("question_id")));
            map.put("subject_id", cursor.getString(cursor.getColumnIndex("subject_id")));
            map.put("question", cursor.getString(cursor.getColumnIndex("question")));
            map.put("marks", cursor.getString(cursor.getColumnIndex("marks")));
            map.put("notes", cursor.getString(cursor.getColumnIndex("notes")));
            map.put("label", cursor.getString(cursor.getColumnIndex("label")));

            bookmarkedQuesFinalList.add(map);

            cursor.moveToNext();
        }

        cursor.close();

        return bookmarkedQuesFinalList;

    }

    /**
     * Lists the product's subjects that have at least one solved paper. As in getSubjects, a
     * stored "0" or NULL qp_solved_count excludes the subject.
     */
    public ArrayList<HashMap<String, String>> getSolvedSubjects(String productId) {

        SQLiteDatabase database = this.getWritableDatabase();ArrayList<HashMap<String, String>> solvedSubjectsFinalList = new ArrayList<>();

        Cursor cursor = database.query("subjects", new String[]{"subject_id", "subject_name", "qp_solved_count", "qp_opened_count"}, "product_id = ? AND qp_solved_count!=" + 0, new String[]{productId}, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            HashMap<String, String> hashMap = new HashMap<>();

            hashMap.put("subject_id", cursor.getString(cursor.getColumnIndex("subject_id")));
            hashMap.put("subject_name", cursor.getString(cursor.getColumnIndex("subject_name")));
            hashMap.put("qp_solved_count", cursor.getString(cursor.getColumnIndex("qp_solved_count")));
            hashMap.put("qp_opened_count", cursor.getString(cursor.getColumnIndex("qp_opened_count")));

            solvedSubjectsFinalList.add(hashMap);

            cursor.moveToNext();
        }

        cursor.close();

        return solvedSubjectsFinalList;
    }

    /**
     * Returns the subject's modules from the table filled by insertModule, using an exact
     * subject_id match and keeping only the fields the module list shows.
     */
    public ArrayList<HashMap<String, String>> getModules(String subjectId) {

        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM modules WHERE subject_id = ?", new String[]{subjectId});

        ArrayList<HashMap<String, String>> modulesFinalList = new ArrayList<>();
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            HashMap<String, String> hashMap = new HashMap<>();

            hashMap.put("module_id", cursor.getString(cursor.getColumnIndex("module_id")));
            hashMap.put("module_label", cursor.getString(cursor.getColumnIndex("module_label")));
            hashMap.put("module_name", cursor.getString(cursor.getColumnIndex("module_name")));
            hashMap.put("module_content", cursor.getString(cursor.getColumnIndex("module_content")));
            hashMap.put("module_questions_count", cursor.getString(cursor.getColumnIndex("module_questions_count")));
            hashMap.put("module_hours", cursor.getString(cursor.getColumnIndex("module_hours")));

            modulesFinalList.add(hashMap);

            cursor.moveToNext();

        }

        cursor.close();

        return modulesFinalList;

    }

    /**
     * Returns all stored reviews for the product, in table order, without the review id or its
     * published flag.
     */
    public ArrayList<HashMap<String, String>> getReviews(String productId) {

        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.query("reviews", new String[]{"user_name", "review_rating", "review", "review_timestamp"}, "product_id=?", new String[]{productId}, null, null, null);

        ArrayList<HashMap<String, String>> reviewFinalList = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            HashMap<String, String> hashMap = new HashMap<>();

            hashMap.put("user_name", cursor.getString(cursor.getColumnIndex("user_name")));
            hashMap.put("review_rating", cursor.getString(cursor.getColumnIndex("review_rating")));
            hashMap.put("review", cursor.getString(cursor.getColumnIndex("review")));
            hashMap.put("review_timestamp", cursor.getString(cursor.getColumnIndex("review_timestamp")));

            reviewFinalList.add(hashMap);

            cursor.moveToNext();

        }
        cursor.close();

        return reviewFinalList;
    }

    /**
     * Recomputes two stored statistics for one paper: how many of its answers have been viewed,
     * and the whole-number percentage of its answers viewed. getAnswer calls it after marking an
     * answer viewed.
     */
    public void updateQuestionPaperStats(String qpId) {

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM answers WHERE qp_id LIKE ?", new String[]{qpId});

        cursor.moveToFirst();

        int count = 0;
        while (!cursor.isAfterLast()) {

            // LIKE can return extra rows, so only exact qp_id matches are counted; an
            // answer_view_status of "1" marks the answer as viewed.
            if (cursor.getString(cursor.getColumnIndex("qp_id")).equals(qpId)) {

                String ansViewStatus = cursor.getString(cursor.getColumnIndex("answer_view_status"));

                if (ansViewStatus.equals("1")) {
                    count++;
                }

            }

            cursor.moveToNext();
        }

        String viewedCountQuery = "UPDATE question_papers SET qp_ans_viewed_count = " + String.valueOf(count) + " WHERE " + "qp_id" + " LIKE ?";

        // countAnswersInPaper applies the same exact-match rule, so count never exceeds this
        // total.
        int ANS_COUNT_QP = countAnswersInPaper(qpId);
        // Float division followed by truncation: 3 viewed of 8 answers gives 37.5, stored as 37.
        // With no answers both values are 0, 0f/0f is NaN, and casting NaN to int gives 0.
        float percentage = ((float) count / (float) ANS_COUNT_QP) * 100;

        int subsPercentage = (int)percentage;

        String solvedPercentQuery = "UPDATE question_papers SET qp_solved_percent = " + subsPercentage + " WHERE " + "qp_id" + " LIKE ?";

        db.execSQL(viewedCountQuery, new Object[]{qpId});
        db.execSQL(solvedPercentQuery, new Object[]{qpId});


        cursor.close();
    }

    /**
     * Returns the answer text for a question, marks every matching row as viewed, and then
     * refreshes the statistics of the paper it belongs to. With duplicate rows, the last row's
     * answer and qp_id are used.
     */
    public String getAnswer(String qId) {

        SQLiteDatabase database = this.getWritableDatabase();

        Cursor cursor = database.query("answers", new String[]{"answer", "qp_id"}, "question_id=?", new String[]{qId}, null, null, null);

        cursor.moveToFirst();
        String answer = "", qp_id = "";

        while (!cursor.isAfterLast()) {

            answer = cursor.getString(cursor.getColumnIndex("answer"));
            qp_id = cursor.getString(cursor.getColumnIndex("qp_id"));

            cursor.moveToNext();
        }

        // Must run before updateQuestionPaperStats so the answer just read is counted as viewed.
        String query = "UPDATE answers SET answer_view_status = 1 WHERE question_id LIKE ?";
        database.execSQL(query, new Object[]{qId});

        cursor.close();

        // If no answer row matched, qp_id is still "" and the stats are recomputed for that empty
        // id.
        updateQuestionPaperStats(qp_id);

        return answer;
    }

    /**
     * Derives a subject's completion as the average qp_solved_percent of its papers. It stores the
     * result in subjects.subject_complete_percent and returns it as text.
     */
    public String updateSubjectCompletePercent(String subject_id) {

        SQLiteDatabase db = this.getWritableDatabase();

        String qpQuery = "SELECT * FROM question_papers WHERE subject_id LIKE ?";
        String subjectQuery = "SELECT * FROM subjects WHERE subject_id LIKE ?";

        Cursor qpCursor = db.rawQuery(qpQuery, new String[]{subject_id});
        Cursor subjectCursor = db.rawQuery(subjectQuery, new String[]{subject_id});

        qpCursor.moveToFirst();
        subjectCursor.moveToFirst();

        int SUBS_COMPLETE_PERCENT = 0;
        int TOTAL_SOLVED_QUESTION_PAPERS = 0;

        while (!qpCursor.isAfterLast()) {

            if (qpCursor.getString(qpCursor.getColumnIndex("subject_id")).equals(subject_id)) {
                // Every paper of the subject needs a numeric qp_solved_percent, such as one stored
                // by updateQuestionPaperStats; a NULL or non-numeric value makes parseInt throw
                // NumberFormatException.
                SUBS_COMPLETE_PERCENT = Integer.parseInt(qpCursor.getString(qpCursor.getColumnIndex("qp_solved_percent"))) + SUBS_COMPLETE_PERCENT;

            }

            qpCursor.moveToNext();
        }

        while (!subjectCursor.isAfterLast()) {

            if (subjectCursor.getString(subjectCursor.getColumnIndex("subject_id")).equals(subject_id)) {

                // Uses qp_solved_count from the subject row as the number of papers to average
                // over, and parseInt throws on a NULL or non-numeric value. With duplicate subject
                // rows, the last one wins.
                TOTAL_SOLVED_QUESTION_PAPERS = Integer.parseInt(subjectCursor.getString(subjectCursor.getColumnIndex("qp_solved_count")));

            }

            subjectCursor.moveToNext();

        }


        // Average of the percentages: papers at 50 and 100 with qp_solved_count 2 give 150 / 200 *
        // 100 = 75. A count of 0 gives NaN (stored as 0) when the sum is 0, and Infinity (cast to
        // Integer.MAX_VALUE) when the sum is positive.
        int total = TOTAL_SOLVED_QUESTION_PAPERS * 100;
        float percentage = ((float) SUBS_COMPLETE_PERCENT / (total)) * 100;

        int subsPercentage = (int)percentage;

        String ansPercent = new StringBuilder().append(subsPercentage).toString();

        String updateQuery = "UPDATE subjects SET subject_complete_percent = " + ansPercent + " WHERE subject_id LIKE ?";

        db.execSQL(updateQuery, new Object[]{subject_id});

        qpCursor.close();
        subjectCursor.close();

        return ansPercent;
    }

    /**
     * Derives the share of a subject's viva answers marked read and stores it in
     * subjects.viva_complete_percent. It returns the same value as text.
     */
    public String updateVivaCompletePercent(String subject_id) {

        SQLiteDatabase db = this.getWritableDatabase();
        String vivaQuery = "SELECT * FROM viva WHERE subject_id LIKE ?";
        String subjectQuery = "SELECT * FROM subjects WHERE subject_id LIKE ?";

        Cursor vivaCursor = db.rawQuery(vivaQuery, new String[]{subject_id});
        Cursor subjectCursor = db.rawQuery(subjectQuery, new String[]{subject_id});

        vivaCursor.moveToFirst();
        subjectCursor.moveToFirst();

        int TOTAL_VIVA_ANSWER_READ_COUNT = 0;
        String VIVA_ANSWERS_COUNT = "";

        while (!vivaCursor.isAfterLast()) {

            if (vivaCursor.getString(vivaCursor.getColumnIndex("subject_id")).equals(subject_id)) {
                String is_viva_ans_read = vivaCursor.getString(vivaCursor.getColumnIndex("is_viva_ans_read"));

                if (is_viva_ans_read.equals("1")) {
                    TOTAL_VIVA_ANSWER_READ_COUNT += 1;
                }
            }


            vivaCursor.moveToNext();
        }


        while (!subjectCursor.isAfterLast()) {

            if (subjectCursor.getString(subjectCursor.getColumnIndex("subject_id")).equals(subject_id)) {
                VIVA_ANSWERS_COUNT = subjectCursor.getString(subjectCursor.getColumnIndex("viva_ans_count"));
            }

            subjectCursor.moveToNext();
        }

        // For example, 4 read of 10 gives 40. VIVA_ANSWERS_COUNT stays "" when no subject row
        // matched, and parseInt("") then throws NumberFormatException. A count of "0" leads to the
        // 0/0 or x/0 float results described for the subject percentage.
        float percentage = ((float) TOTAL_VIVA_ANSWER_READ_COUNT / (float) Integer.parseInt(VIVA_ANSWERS_COUNT)) * 100;

        int subsPercentage = (int)percentage;

        String ansPercent = String.valueOf(subsPercentage);

        vivaCursor.close();


        String updateQuery = "UPDATE subjects SET viva_complete_percent = " + ansPercent + " WHERE subject_id LIKE ?";
        db.execSQL(updateQuery, new Object[]{subject_id});

        subjectCursor.close();

        return ansPercent;


    }

    /**
     * Sets the bookmark flag and note of a question together. A caller that only toggles the flag
     * must pass the current note, because a null note overwrites the stored one with NULL.
     */
    public void updateBookmark(String isBookmarked, String note, String questionId) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues content = new ContentValues();
        content.put("is_bookmarked", isBookmarked);
        content.put("notes", note);

        // Changes every answers row with exactly this question_id.
        db.update("answers", content, "question_id=?", new String[]{questionId});
    }

    /**
     * Returns the qp_date of the paper with this exact id, or "" when no such paper is stored.
     * Duplicate rows resolve to the last one.
     */
    public String getQuestionPaperDate(String QuestionPaperId) {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query("question_papers", new String[]{"qp_date"}, "qp_id=?", new String[]{QuestionPaperId}, null, null, null);

        c.moveToFirst();

        String qpDate = "";
        while (!c.isAfterLast()) {

            qpDate = c.getString(c.getColumnIndex("qp_date"));

            c.moveToNext();

        }

        c.close();

        return qpDate;
    }

    /**
     * Upserts into the local bookmarks table. An existing question_id gets only its sync_status
     * changed, so a new note passed for it is ignored, while a new id is inserted with note and
     * status.
     */
    public void saveBookmark(String question_id, String note, String sync_status) {

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM bookmarks", null);

        cursor.moveToFirst();
        boolean exists = false;

        while (!cursor.isAfterLast()) {

            String questionId = cursor.getString(cursor.getColumnIndex("question_id"));
            // The scan has no break, so it also reads every row after a match; any exact match
            // sets exists.
            if (questionId.equals(question_id))
                exists = true;

            cursor.moveToNext();

        }

        if (exists == true) {

            String query = "UPDATE bookmarks SET sync_status = ? WHERE question_id LIKE ?";
            db.execSQL(query, new Object[]{sync_status, question_id});

        } else {
            ContentValues contentValues = new ContentValues();
            contentValues.put("question_id", question_id);
            contentValues.put("note", note);
            contentValues.put("sync_status", sync_status);

            db.insert("bookmarks", null, contentValues);
        }


        cursor.close();
    }

    /**
     * Sets the important flag that getImportantBookmarks reads. Nothing in this class clears it
     * again, and LIKE means wildcard or case-variant ids are flagged too.
     */
    public void markImportantBookmark(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "UPDATE answers SET is_imp_bookmarked = '1' WHERE question_id LIKE ?";

        Log.d("ImportantBookmarks", "DBManager query=" + query);

        db.execSQL(query, new Object[]{id});
    }

    /**
     * Counts the distinct qp_id values among the subject's answers. The result is the number of
     * papers that have at least one stored answer, not the number of rows in question_papers.
     */
    public int countQuestionPapers(String subjectId) {

        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.query(true, "answers", new String[]{"qp_id"}, "subject_id=?", new String[]{subjectId}, null, null, null, null);

        int count = cursor.getCount();
        cursor.close();

        return count;
    }

    /**
     * Counts the answers stored for exactly this paper id. updateQuestionPaperStats uses it as the
     * denominator of the solved percentage.
     */
    public int countAnswersInPaper(String qpId) {

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM answers WHERE qp_id LIKE ?", new String[]{qpId});

        c.moveToFirst();

        int answers = 0;

        while (!c.isAfterLast()) {

            if (c.getString(c.getColumnIndex("qp_id")).equals(qpId)) {
                answers += 1;
            }
            c.moveToNext();

        }


        c.close();
        return answers;
    }

    /**
     * Applies the same time filter as getActiveSubscriptions but only counts rows, and leaves the
     * preference value untouched.
     */
    public int getActiveSubscriptionCount() {
        SQLiteDatabase database = this.getWritableDatabase();

        Cursor cursor = database.query("subscriptions", new String[]{"product_id", "term_title", "course_abbr", "institute_abbr", "course_name", "subscription_id"}, "subscribed_at > datetime('now')", null, null, null, null);

        cursor.moveToFirst();

        int count = 0;
        while (!cursor.isAfterLast()) {
            count++;

            cursor.moveToNext();
        }

        cursor.close();

        return count;

    }

    /**
     * Counts rows with subscribed_at earlier than now, as getExpiredSubscriptions does, without
     * writing the preference.
     */
    public int getExpiredSubscriptionCount() {

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.query("subscriptions", new String[]{"product_id", "term_title", "course_abbr", "institute_abbr", "course_name", "PRODUCT_IMAGE"}, "subscribed_at < datetime('now')", null, null, null, null);

        cursor.moveToFirst();

        int count = 0;
        while (!cursor.isAfterLast()) {
            count++;

            cursor.moveToNext();
        }

        cursor.close();

        return count;

    }

    /**
     * True when at least one viva row has this exact subject_id.
     */
    public boolean hasVivaForSubject(String subject_id) {

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.query("viva", new String[]{"*"}, "subject_id=?", new String[]{subject_id}, null, null, null);
        int count = cursor.getCount();

        if (count > 0) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }

    }

    /**
     * True when at least one module row has this exact subject_id, checked on a read-only
     * connection.
     */
    public boolean hasModules(String subjectId){
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query("modules",new String[]{"*"}, "subject_id=?",new String[]{subjectId},null,null,null);

        if(cursor.getCount() == 0){
            cursor.close();
            return false;
        } else {
            cursor.close();
            return true;
        }

    }

    /**
     * True when the products table holds at least one row with this exact product_id.
     */
    public boolean hasProduct(String productId) {

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.query("products", new String[]{"*"}, "product_id=?", new String[]{productId}, null, null, null);
        int count = cursor.getCount();

        if (count > 0) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }

    }

}
