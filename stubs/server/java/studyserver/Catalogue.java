// Stand-in for the app's server (com.sylavex.study.resources): the catalogue from data/*.json and the JSON shapes the
// app reads from it. Every count is computed from the rows.
package studyserver;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;
import studyserver.Json.Obj;

final class Catalogue {
    /** Foreign keys checked on load, as table.column:referenced table. */
    private static final String[] REFS = {"instituteCourses.institute_id:institutes", "instituteCourses.course_id:courses",
        "products.institute_course_id:instituteCourses", "subjects.product_id:products", "papers.subject_id:subjects",
        "modules.subject_id:subjects", "questions.paper_id:papers", "questions.module_id:modules", "questions.answered_by:users",
        "viva.subject_id:subjects", "viva.user_id:users", "bookRatings.book_id:books", "bookRatings.user_id:users",
        "productReviews.product_id:products", "productReviews.user_id:users", "users.product_id:products"};

    private final Map<String, List<Obj>> tables = new HashMap<>();
    private final Map<List<String>, List<Obj>> groups = new HashMap<>();

    /** Reads the tables of catalogue.json and users.json: each a header row, then one row per record. */
    Catalogue(Path dir) throws IOException {
        for (String file : List.of("catalogue.json", "users.json"))
            ((Obj) Json.parse(Files.readString(dir.resolve(file)))).forEach((name, table) -> {
                if (!(table instanceof List)) return;
                List<?> rows = (List<?>) table, header = (List<?>) rows.get(0);
                tables.put(name, rows.subList(1, rows.size()).stream().map(row -> {
                    Obj o = new Obj();
                    for (int i = 0; i < header.size(); i++) o.put((String) header.get(i), ((List<?>) row).get(i));
                    return o;
                }).collect(Collectors.toList()));
            });
        for (String ref : REFS) {
            String[] t = ref.split("[.:]");
            for (Obj row : all(t[0]))
                if (row.get(t[1]) != null && get(t[2], row.s(t[1])) == null) throw new IllegalStateException(ref + ": no " + row.get(t[1]));
        }
    }

    static <T> List<Object> map(List<T> rows, Function<T, Object> f) { return rows.stream().map(f).collect(Collectors.toList()); }

    List<Obj> all(String table) { return tables.getOrDefault(table, List.of()); }

    List<Obj> where(String table, String key, String value) {
        return groups.computeIfAbsent(Arrays.asList(table, key, value),
            k -> all(table).stream().filter(r -> Objects.equals(r.s(key), value)).collect(Collectors.toList()));
    }

    Obj get(String table, String id) {
        List<Obj> hit = id == null ? List.of() : where(table, "id", id);
        return hit.isEmpty() ? null : hit.get(0);
    }

    /** The product of a subject, paper or question. */
    Obj productOf(Obj row) {
        if (row.containsKey("paper_id")) row = get("papers", row.s("paper_id"));
        if (row.containsKey("subject_id")) row = get("subjects", row.s("subject_id"));
        return get("products", row.s("product_id"));
    }

    List<Obj> questionsOfSubject(String subjectId) {
        List<Obj> out = new ArrayList<>();
        for (Obj p : where("papers", "subject_id", subjectId)) out.addAll(where("questions", "paper_id", p.s("id")));
        return out;
    }

    /** A paper is solved when it has questions (with their answers). */
    List<Obj> solvedPapers(String subjectId) {
        return where("papers", "subject_id", subjectId).stream().filter(p -> !where("questions", "paper_id", p.s("id")).isEmpty())
            .collect(Collectors.toList());
    }

    List<Obj> booksOf(String subjectId) {
        return all("books").stream().filter(b -> ((List<?>) b.get("subject_ids")).contains(subjectId)).collect(Collectors.toList());
    }

    private static double mean(List<Obj> rows) { return rows.stream().mapToLong(r -> r.num("rating")).average().orElse(0); }

    // ---- shapes -------------------------------------------------------------------------------------------------

    Obj userRef(String id) { return Obj.of("id", id, "name", get("users", id).s("name")); }

    Obj institute(Obj i) { return i.pick("id", "name", "abbreviation", "url_alias"); }

    Obj instituteCourse(Obj ic) {
        return ic.pick("id", "institute_id", "course_id").with("course", get("courses", ic.s("course_id")).pick("id", "name", "abbreviation", "degree",
            "url_alias"), "institute", institute(get("institutes", ic.s("institute_id"))));
    }

    /** A product with institute_course, course and institute: semester list, users/me, modules, samples. */
    Obj product(Obj p) {
        return p.pick("id", "institute_course_id", "term", "term_title", "price", "status", "image_url", "syllabus_url").with(
            "term_title_url_alias", p.s("term_title").toLowerCase().replace(' ', '-'),
            "institute_course", instituteCourse(get("instituteCourses", p.s("institute_course_id"))));
    }

    /** products/view: the whole tree ContentSync.saveProduct reads. */
    Obj productView(Obj p) {
        List<Obj> subjects = where("subjects", "product_id", p.s("id")), reviews = where("productReviews", "product_id", p.s("id"));
        int solved = 0, viva = 0;
        for (Obj sub : subjects) {
            solved += solvedPapers(sub.s("id")).size();
            viva += where("viva", "subject_id", sub.s("id")).size();
        }
        return product(p).with("solved_question_papers_count", solved, "solved_question_papers_count_text", solved + " solved question papers",
            "viva_answers_count", viva, "viva_answers_count_text", viva + " viva answers", "product_reviews_count", reviews.size(),
            "product_reviews_count_text", reviews.size() + " reviews",
            "product_ratings_count_text", reviews.isEmpty() ? "No ratings yet" : String.format("%.1f out of 5", mean(reviews)),
            "subjects", map(subjects, this::subjectView),
            "product_reviews", map(reviews, r -> r.pick("id", "product_id", "rating", "review", "created_at")
                .with("is_published", true, "user", userRef(r.s("user_id")))));
    }

    Obj subject(Obj sub) {
        String id = sub.s("id");
        return sub.pick("id", "product_id", "name", "abbreviation").with("solved_question_papers_count", solvedPapers(id).size(),
            "viva_answers_count", where("viva", "subject_id", id).size(), "modules_count", where("modules", "subject_id", id).size());
    }

    private Obj subjectView(Obj sub) {
        String id = sub.s("id");
        List<Obj> papers = where("papers", "subject_id", id);
        int books = booksOf(id).size();
        return subject(sub).with("exam_date", sub.get("exam_date"), "is_elective", sub.get("is_elective"),
            "syllabus_scheme", sub.get("syllabus_scheme"), "current_syllabus_scheme", sub.get("syllabus_scheme"),
            "is_solving_open", solvedPapers(id).size() < papers.size(), "books_available", books > 0,
            "subjects_books", List.of(Obj.of("subject_id", id, "count", books)),
            "question_papers", map(papers, p -> p.pick("id", "subject_id", "date", "url", "is_old")
                .with("is_solved", !where("questions", "paper_id", p.s("id")).isEmpty())));
    }

    /** questionPapers/downloadSolved: a paper with its questions, answers and modules. */
    Obj solvedPaper(Obj p) {
        return p.pick("id", "subject_id", "date", "url").with("questions", map(where("questions", "paper_id", p.s("id")), q -> question(q, true)));
    }

    Obj question(Obj q, boolean withAnswer) {
        Obj m = q.pick("id", "label", "question").with("answer_id", "a" + q.get("id"), "module_id", q.get("module_id"), "marks", q.get("marks"));
        if (!withAnswer) return m;
        Obj mod = get("modules", q.s("module_id"));
        return m.with("answer", Obj.of("id", "a" + q.get("id"), "content", q.get("answer"), "user_id", q.get("answered_by"),
            "user", userRef(q.s("answered_by"))), "module", mod == null ? null : mod.pick("id", "label", "name"));
    }

    /** question-papers/view-sample: a paper with its free sample questions, without answers. */
    Obj samplePaper(Obj p, List<Obj> questions) {
        return p.pick("id", "subject_id", "date", "url").with("subject", get("subjects", p.s("subject_id")).pick("id", "name", "abbreviation")
            .with("product", product(productOf(p))), "questions", map(questions, q -> question(q, false)));
    }

    Obj viva(Obj v) {
        return v.pick("id", "question", "answer", "created_at").with("is_published", true,
            "subject", get("subjects", v.s("subject_id")).pick("id", "product_id", "name"), "user", userRef(v.s("user_id")));
    }

    /** modules/listBySubject, with the user's bookmark count passed in. */
    Obj modules(Obj sub, long bookmarks) {
        List<Obj> questions = questionsOfSubject(sub.s("id"));
        long total = 0, max = 0;
        List<Object> modules = new ArrayList<>();
        for (Obj mod : where("modules", "subject_id", sub.s("id"))) {
            List<Obj> qs = where("questions", "module_id", mod.s("id"));
            total += mod.num("hours");
            max = Math.max(max, mod.num("hours"));
            modules.add(mod.pick("id", "subject_id", "label", "name", "content", "hours").with("questions_count", qs.size(),
                "questions_marks", qs.stream().mapToLong(q -> q.num("marks")).sum()));
        }
        return Obj.of("subject", subject(sub).with("bookmarks_count", bookmarks,
            "frequent_questions_count", questions.stream().filter(q -> q.num("repetition") > 0).count(),
            "important_bookmarks_count", questions.stream().filter(q -> q.flag("important")).count(), "product", product(productOf(sub))),
            "modules", modules, "totalModuleHours", total, "maxModuleHours", max);
    }

    /** books/listBySubject entry: book_ratings_count is the rounded mean rating 0-5 (the app draws it as stars). */
    Obj book(Obj b) {
        List<Obj> ratings = where("bookRatings", "book_id", b.s("id"));
        return b.pick("id", "title", "author", "isbn", "url", "image_url").with("book_ratings_count", Math.round(mean(ratings)),
            "book_ratings_count_text", ratings.isEmpty() ? "No ratings yet" : String.format("%.1f (%d rating%s)", mean(ratings), ratings.size(), ratings.size() > 1 ? "s" : ""));
    }

    Obj bookView(Obj b) {
        List<Obj> ratings = where("bookRatings", "book_id", b.s("id"));
        return book(b).with("description", b.get("description"),
            "subjects_books", map((List<?>) b.get("subject_ids"), sid -> Obj.of("book_id", b.get("id"), "subject_id", sid,
                "subject", get("subjects", (String) sid).pick("id", "name").with("product", product(productOf(get("subjects", (String) sid)))))),
            "book_reviews", ratings.stream().filter(r -> !r.s("review").isEmpty())
                .map(r -> r.pick("book_id", "user_id", "review", "created_at").with("user", userRef(r.s("user_id")))).collect(Collectors.toList()),
            "book_ratings", map(ratings, r -> r.pick("book_id", "user_id", "rating", "created_at")));
    }
}
