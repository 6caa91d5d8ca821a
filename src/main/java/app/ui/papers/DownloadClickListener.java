/*
 * Handles a tap on a subject row's download button. It records the tapped subject and row on the
 * shared adapter, starts a module fetch and checks connectivity, then branches on the adapter's
 * list type. For question papers it checks storage permission and login, then walks the
 * repository's paper list and queues one Volley image request for each paper whose page image file
 * is missing, naming each file after the paper's month and year. Viva and solved-answer lists go
 * to the adapter's static download methods instead. The adapter's progress dialog, downloadIndex
 * and monthLabel are state that this loop writes and the response listeners reach through the
 * holder.
 */
package app.ui.papers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.sylavex.study.resources.R;
import com.sylavex.study.resources.SSRApplication;
import com.sylavex.study.resources.activities.LoginActivity;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import app.ui.papers.SubjectListAdapter.SubjectViewHolder;
import app.util.AppHelpers;

/**
 * One instance per view holder, created in the holder's constructor; the subject is resolved from
 * the holder's adapter position at click time, so it follows the row after rebinding.
 */
public class DownloadClickListener implements View.OnClickListener {
    // Public vars
    public final SubjectViewHolder holder;

    public DownloadClickListener(SubjectViewHolder holder, SubjectListAdapter adapter) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // The selection is stored on the adapter before any check, so even an offline or
        // permission-less tap updates selectedSubject and selectedPosition and queues
        // fetchModules.
        SubjectListAdapter adapter = holder.outerAdapter();
        adapter.selectedSubject = adapter.subjects.get(holder.getAdapterPosition());
        adapter.selectedPosition = holder.getAdapterPosition();
        adapter.fetchModules(adapter.selectedSubject.subjectId);

        Context context = adapter.context;
        // getActiveNetworkInfo returns null when there is no active network, so the null test
        // comes first; a network that exists but is not connected also counts as unavailable.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        boolean isNetworkAvailable = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        if(!isNetworkAvailable) {
            Toast.makeText(adapter.context, adapter.context.getString(R.string.no_net), Toast.LENGTH_SHORT).show();
            return;
        }
        // listType comes from the adapter constructor: "qp" downloads page images here, "viva" and
        // every other value go to static methods that show the progress dialog themselves.
        if (adapter.listType.equals("qp")) {
            // When permission is missing, checkStoragePermission launches the request screen and
            // returns false, so this tap ends here and the user has to tap again after granting.
            if (SubjectListAdapter.checkStoragePermission(adapter)) {
                Log.v("dialog", "shown");
                // Shown before the login check; each path below closes it directly, or leaves that
                // to a response listener.
                adapter.progressDialog.show();
                // An empty saved email means the user is not logged in: the login screen opens
                // with a "login" extra and the dialog is closed straight away.
                if (adapter.prefs.getString("user_email", "").equals("")) {
                    Intent intent = new Intent(adapter.context, LoginActivity.class);
                    intent.putExtra("login", "yes");
                    adapter.context.startActivity(intent);
                    adapter.progressDialog.dismiss();
                } else {
                    final ArrayList<HashMap<String, String>> list = adapter.repository.getQuestionPapers(adapter.selectedSubject.subjectId);
                    // The folder is the subject name under a dot-prefixed folder in the app's
                    // external files directory; onBindViewHolder counts files in this same folder.
                    String folderPath = adapter.context.getExternalFilesDir(null) + "/.Sylavex/";
                    folderPath = AppHelpers.buildString(new StringBuilder().append(folderPath), adapter.selectedSubject.subjectName, "/");
                    final File subjectFolder = new File(folderPath);
                    Log.d("SubjectListAdapter=", adapter.context.getExternalFilesDir(null) + "/.Sylavex/" + adapter.selectedSubject.subjectName + "/");
                    // A missing folder is created and served by the first listener pair, whose
                    // error listener closes the dialog; an existing folder takes the else branch,
                    // which closes the dialog as soon as everything is queued.
                    if (!subjectFolder.exists()) {
                        subjectFolder.mkdirs();
                        adapter.downloadIndex = 0;
                        // downloadIndex lives on the adapter, not in a local variable; it is reset
                        // to 0 before the loop and equals list.size() when the loop ends.
                        while (adapter.downloadIndex < list.size()) {
                            String qpUrl = list.get(adapter.downloadIndex).get("qp_url");
                            Log.v("url", qpUrl);
                            // The image URL is derived from the PDF URL, e.g. "papers/Maths
                            // 2019.pdf" becomes "papers/Maths%202019.jpg"; only spaces are
                            // escaped.
                            String jpgUrl = qpUrl.replace(".pdf", ".jpg");
                            jpgUrl = jpgUrl.replace(" ", "%20");
                            try {
                                // qp_date must carry a numeric zone offset, e.g.
                                // "2019-05-14T10:00:00+0530" gives "May 2019" (month name in the
                                // default locale); if parsing fails, monthLabel keeps its previous
                                // value.
                                Date date = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ssZ").parse(list.get(adapter.downloadIndex).get("qp_date"));
                                SimpleDateFormat mm_yyyy = new SimpleDateFormat("MMM yyyy");
                                adapter.monthLabel = mm_yyyy.format(date);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // Page images are stored in the subject folder, named by exam month
                            String imagePath = adapter.context.getExternalFilesDir(null) + "/.Sylavex/" + adapter.selectedSubject.subjectName + "/" + (
                                    list.get(adapter.downloadIndex).get("qp_is_old").equals("true") ? AppHelpers.buildString(new StringBuilder(), adapter.monthLabel, " (old)") : adapter.monthLabel);
                            // The file name is the month label, with " (old)" appended when
                            // qp_is_old is "true"; two papers with the same month and flag share
                            // one file path.
                            final File imageFile = new File(imagePath);
                            // Files that already exist are skipped, so a repeat tap requests only
                            // the missing pages.
                            if (!imageFile.exists()) {
                                String url = adapter.context.getString(R.string.img_download_url) + jpgUrl;
                                Log.v("url", jpgUrl);

                                // Width and height 0 ask Volley for the bitmap at full size; the
                                // success listener hands it to a save runnable on a new thread,
                                // and the error listener closes the dialog and shows a snackbar.
                                ImageRequest imgRequest = new ImageRequest(url, new PageImageSuccessListener(this, url, imageFile, subjectFolder), 0, 0, null, Bitmap.Config.ARGB_8888, new PageImageErrorListener(this, subjectFolder));
                                SSRApplication.getInstance().addToRequestQueue(imgRequest);
                            }
                            Log.v("for", String.valueOf(adapter.downloadIndex) + "th time");
                            adapter.downloadIndex++;
                        }
                        // A subject with no papers queues nothing, so nothing else would close the dialog.
                        if (list.isEmpty()) {
                            adapter.progressDialog.dismiss();
                        }

                    } else {
                        // Same URL and file-name derivation as the branch above; only the
                        // listeners differ, and each request is also kept in adapter.imageRequest.
                        adapter.downloadIndex = 0;
                        while (adapter.downloadIndex < list.size()) {
                            String qpUrl = list.get(adapter.downloadIndex).get("qp_url");
                            String jpgUrl = qpUrl.replace(".pdf", ".jpg");
                            jpgUrl = jpgUrl.replace(" ", "%20");
                            try {
                                Date date = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ssZ").parse(list.get(adapter.downloadIndex).get("qp_date"));
                                SimpleDateFormat mm_yyyy = new SimpleDateFormat("MMM yyyy");
                                adapter.monthLabel = mm_yyyy.format(date);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            String imagePath = adapter.context.getExternalFilesDir(null) + "/.Sylavex/" + adapter.selectedSubject.subjectName + "/" + (
                                    list.get(adapter.downloadIndex).get("qp_is_old").equals("true") ? AppHelpers.buildString(new StringBuilder(), adapter.monthLabel, " (old)") : adapter.monthLabel);
                            final File imageFile = new File(imagePath);
                            if (!imageFile.exists()) {
                                String url = AppHelpers.join(adapter.context.getString(R.string.img_download_url), jpgUrl);
                                // Failures here are only printed, with no snackbar; the dialog is
                                // closed after the loop either way.
                                adapter.imageRequest = new ImageRequest(url, new SecondPageImageSuccessListener(this, url, imageFile, subjectFolder), 0, 0, null, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        error.printStackTrace();
                                    }
                                });
                                SSRApplication.getInstance().addToRequestQueue(adapter.imageRequest);
                            }
                            adapter.downloadIndex++;
                        }
                        Log.v("dialog", "dismissed 1284");
                        // Closed once the requests are queued, not when they finish, so in this
                        // branch the downloads go on with no dialog showing.
                        adapter.progressDialog.dismiss();
                    }
                }
            }
        } else if (adapter.listType.equals("viva")) {
            // Both delegates show the progress dialog themselves and pass holder.downloadProgress
            // on to their response listeners.
            SubjectListAdapter.downloadVivaAnswers(holder.outerAdapter(), adapter.selectedSubject, holder.downloadProgress);
        } else {
            SubjectListAdapter.downloadSolvedQuestions(holder.outerAdapter(), adapter.selectedSubject, holder.downloadProgress);
        }
    }
}
