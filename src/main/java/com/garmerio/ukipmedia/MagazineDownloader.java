/*
 * Fetches a magazine's JSON from the API, merges it into the local database as Magazine and Issue
 * rows, and broadcasts the outcome. startDownload builds the URL and runs the task on the shared
 * thread pool. doInBackground returns the response body, or null on failure. onPostExecute either
 * broadcasts MAGAZINE_DOWNLOAD_FAILED or hands the body to a second AsyncTask that calls
 * parseJson. parseJson recurses through child magazines and queues its database writes on one
 * static single-thread executor shared by every instance.
 */
package com.garmerio.ukipmedia;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.garmerio.ukipmedia.models.AppDao;
import com.garmerio.ukipmedia.models.AppDatabase;
import com.garmerio.ukipmedia.models.Issue;
import com.garmerio.ukipmedia.models.Magazine;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MagazineDownloader extends AsyncTask<String, Void, String> {

    private Context context;
    /**
     * Stays 0 unless the response carries an M-API-VERSION header, and 0 selects the older
     * image-URL handling in parseJson.
     */
    private float apiVersion = 0;
    /**
     * Left at 0 for instances made by loadJson, which is what suppresses the final broadcast
     * there.
     */
    private int magazineId;
    private String sourceUrl;
    /**
     * Static, so writes from every download and every recursion level run one at a time in the
     * order they were queued.
     */
    private static final Executor WRITES = Executors.newSingleThreadExecutor();

    public static void startDownload(final Context callingContext) {
        startDownload(callingContext, BuildConfig.MAGAZINE_ID);
    }

    public static void startDownload(final Context callingContext, int magazineId) {

        // A non-positive id ends the process rather than starting a request.
        if (magazineId <= 0) {
            Log.e("MagazineDownloader", "Invalid magazine provided");
            System.exit(1);
        }

        MagazineDownloader task = new MagazineDownloader();
        task.context = callingContext;
        task.magazineId = magazineId;
        // The system property magazine.api can replace the base URL, and the id is appended
        // directly, so id 42 gives the base followed by 42.
        String url = System.getProperty("magazine.api", "https://api.example/api/magazines/") + magazineId;

        // THREAD_POOL_EXECUTOR lets this request run alongside other AsyncTasks instead of waiting
        // in the default serial queue.
        task.executeOnExecutor(THREAD_POOL_EXECUTOR, url);
    }

    /**
     * Parses synchronously on the calling thread with magazineId 0, so no broadcast is sent.
     */
    public static void loadJson(final Context callingContext, final String json, final boolean migrate) {
        // Malformed JSON is only logged here, with no failure broadcast. apiVersion is 0 on this
        // new instance, so parseJson takes the older image path and requires advert_url.
        try {
            JSONObject jsonObject = new JSONObject(json);
            MagazineDownloader task = new MagazineDownloader();
            task.context = callingContext;
            task.parseJson(jsonObject, null, migrate);

        } catch (JSONException e) {
            Log.e("MagazineDownloader", "Malformed JSON", e);
        }
    }

    @Override
    protected String doInBackground(String... params) {
        sourceUrl = params[0];
        Log.d("MagazineDownloader", "URL: " + sourceUrl);
        try {
            URL apiUrl = new URL(sourceUrl);
            URLConnection urlConnection = apiUrl.openConnection();

            // These headers announce the API version and device. Scale is density to one decimal
            // with a dot in any locale, e.g. 1.5 gives "1.5".
            urlConnection.setRequestProperty("M-API-VERSION", "2.0");
            urlConnection.setRequestProperty("M-DEVICE", "android");
            urlConnection.setRequestProperty("M-DEVICE-OS", Build.VERSION.INCREMENTAL);
            urlConnection.setRequestProperty("M-DEVICE-SCALE",
                    String.format(Locale.US, "%.1f", context.getResources().getDisplayMetrics().density));

            // The cast assumes the URL uses http or https.
            HttpURLConnection httpConn = (HttpURLConnection) urlConnection;
            // give it 10 seconds to connect
            httpConn.setConnectTimeout(10*1000);

            // Reading a header field makes the connection and sends the request, so the headers
            // must all be set before this line.
            if (httpConn.getHeaderField("M-API-VERSION") != null) {
                apiVersion = Float.valueOf(httpConn.getHeaderField("M-API-VERSION"));
            }

            // Any status other than 200 falls through to the null return, which onPostExecute
            // reports as a failure.
            if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
                StringBuilder result = new StringBuilder();
                String line;

                // readLine drops line breaks, so the lines are joined without separators.
                while ((line = in.readLine()) != null) {
                    result.append(line);
                }

                return result.toString();
            }

        } catch (MalformedURLException e) {
            Log.e("MagazineDownloader", "Malformed url", e);
        } catch (UnknownHostException e) {
            Log.e("MagazineDownloader", "Unknown host", e);
        } catch (IOException e) {
            Log.e("MagazineDownloader", "IO Exception", e);
        }

        return null;
    }

    @Override
    protected void onPostExecute(String json) {
        // This failure broadcast has no JSON_FAIL extra, which tells receivers the fetch failed
        // rather than the parse.
        if (json == null) {
            Intent failIntent = new Intent(context.getPackageName() + ".MAGAZINE_DOWNLOAD_FAILED");
            failIntent.putExtra("MAG", magazineId);
            context.sendBroadcast(failIntent);
        } else {
            Log.d("MagazineDownloader", "JSON: " + json);
            // Parsing and its database lookups run on a background thread rather than the main
            // thread that onPostExecute uses.
            new AsyncTask<String, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(String... params) {
                    try {
                        JSONObject jsonObject = new JSONObject(params[0]);

                        parseJson(jsonObject, null);
                        Log.d("MagazineDownloader", "parse complete");

                    } catch (JSONException e) {
                        Log.d("MagazineDownloader", "Failed to load json");

                        Intent failIntent =
                                new Intent(context.getPackageName() + ".MAGAZINE_DOWNLOAD_FAILED");
                        failIntent.putExtra("JSON_FAIL", true);
                        failIntent.putExtra("MAG", magazineId);
                        context.sendBroadcast(failIntent);
                    }

                    return true;
                }
            }.execute(json);
        }
    }

    /**
     * Returns null for null, empty or unparseable input. The pattern expects year-month-day, a
     * space, hour:minute:second, a space and a numeric zone offset such as +0000, with
     * single-letter fields also accepting multi-digit values.
     */
    public static Date timestampFromString(String timestamp) {
        if (timestamp == null || timestamp.length() == 0) {
            return null;
        }

        // A new formatter is made for each call and uses the default locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("y-M-d H:m:s Z");

        try {
            return dateFormat.parse(timestamp);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Puts a density prefix in front of the last path segment. For example, img/logo.png becomes
     * img/standard_logo.png at density 1.5 and img/retina_logo.png at density 2.0.
     */
    private String rewrittenImage(String url) {
        if (url == null) {
            return null;
        }

        int splitIndex = url.length()-1;
        while (splitIndex > 0 && url.charAt(splitIndex) != '/') {
            splitIndex--;
        }

        // Densities below 1.8 get the standard image and higher ones get retina.
        if (context.getResources().getDisplayMetrics().density < 1.8) {
            return url.substring(0, splitIndex+1) + "standard_" + url.substring(splitIndex+1);
        } else {
            return url.substring(0, splitIndex+1) + "retina_" + url.substring(splitIndex+1);
        }
    }

    /**
     * Leaves migrateCache false. Both the network path and the recursion into child magazines use
     * this overload.
     */
    private Magazine parseJson(JSONObject data, Magazine parent) throws JSONException {
        return parseJson(data, parent, false);
    }

    /**
     * Rows are merged by id: existing ones are updated, new ones inserted. Stored issues missing
     * from the feed lose their PDF and are deleted. Child magazines are parsed first and magazine,
     * insert and delete writes all go on one single-thread executor, so MAGAZINE_DOWNLOADED is sent
     * after every write of the tree. Existing issues are updated on the calling thread.
     */
    private Magazine parseJson(JSONObject data, final Magazine parent, boolean migrateCache) throws JSONException {

        final AppDao db = AppDatabase.get().dao();

        // Whether this row exists decides update versus insert in the write task, and whether old
        // issues are checked for deletion.
        final Magazine existingMag = db.findMagazineById(data.getInt("id"));
        Magazine magazine = existingMag;

        if (magazine == null) {
            magazine = new Magazine();
        }

        magazine.setId(data.getInt("id"));

        // A top-level magazine keeps whatever parent id it already had.
        if (parent != null) {
            magazine.setParentId(parent.getId());
        }

        magazine.setName(data.getString("name"));
        magazine.setBlurb(data.optString("blurb"));
        magazine.setLatestNewsLink(data.optString("latest_news_url"));
        magazine.setAdvertLink(data.optString("advert_click_url"));

        // optString gives an empty string for a missing key, so a missing updated_at turns into a
        // null date.
        magazine.setLastUpdated(timestampFromString(data.optString("updated_at")));

        // From API version 2 the image URLs are used as given, and a missing advert_url stays
        // null. Older versions need the density prefix, and advert_url is then required because
        // getString throws if it is missing.
        if (apiVersion >= 2) {
            magazine.setLogoUrl(data.getString("image_url"));
            magazine.setAdvertUrl(data.optString("advert_url", null));
        } else {
            magazine.setLogoUrl(rewrittenImage(data.getString("image_url")));
            magazine.setAdvertUrl(rewrittenImage(data.getString("advert_url")));
        }

        MagApplication.getPicasso().load(magazine.getLogoUrl());
        MagApplication.getPicasso().load(magazine.getAdvertUrl());

        // A new magazine has no stored issues, so nothing can be deleted for it.
        List<Issue> existingIssues = null;
        if (existingMag != null) {
            existingIssues = db.findIssuesForMagazine(magazine.getId());
        }

        ArrayList<Issue> validIssues = new ArrayList<Issue>();
        final ArrayList<Issue> insertIssues = new ArrayList<Issue>();

        if (data.has("issues") && data.getJSONArray("issues").length() > 0) {
            JSONArray issues = data.getJSONArray("issues");
            for (int i = 0; i < issues.length(); i++) {
                JSONObject issueData = (JSONObject)issues.get(i);

                // Ignore issues that don't have any pdfs available
                if (issueData.has("pdfs") && issueData.getJSONArray("pdfs").length() > 0) {

                    // The issue is found by id alone, and its magazine id is then set to this
                    // magazine.
                    Issue existingIssue = db.findIssueById(issueData.getInt("id"));
                    Issue issue = existingIssue;

                    if (issue == null) {
                        issue = new Issue();
                    }

                    issue.setId(issueData.getInt("id"));
                    issue.setMagazineId(magazine.getId());
                    issue.setTitle(issueData.getString("title"));
                    issue.setBlurb(issueData.optString("blurb"));
                    // published_at and updated_at are required, and a missing one throws
                    // JSONException, which aborts the parse of the whole tree.
                    issue.setPublicationDate(timestampFromString(issueData.getString("published_at")));
                    issue.setLastUpdated(timestampFromString(issueData.getString("updated_at")));

                    if (apiVersion >= 2) {
                        issue.setCoverUrl(issueData.optString("image_url", null));
                    } else {
                        issue.setCoverUrl(rewrittenImage(issueData.optString("image_url")));
                    }

                    JSONArray pdfs = issueData.getJSONArray("pdfs");

                    // Only the first pdf named standard, in any letter case, is used, and the
                    // break ends the loop after it. If none matches, a new issue keeps a null PDF
                    // URL and is skipped below.
                    for (int j = 0; j < pdfs.length(); j++) {
                        JSONObject pdf = pdfs.getJSONObject(j);

                        if (!pdf.getString("name").equalsIgnoreCase("standard")) {
                            continue;
                        }

                        Date pdfDate = timestampFromString(pdf.getString("updated_at"));

                        if (existingIssue != null) {

                            // Remove existing downloaded PDF file if it was updated on the server
                            if (issue.isDownloaded() && issue.getPdfDate().before(pdfDate)) {
                                issue.deletePdf();
                                issue.setDownloaded(null);
                            }
                        }

                        issue.setPdfDate(pdfDate);
                        issue.setPdfUrl(pdf.getString("payload_url"));

                        // The old cache file name is the URL-encoded PDF URL with each % replaced
                        // by _. For example, a b/c encodes to a+b%2Fc and becomes a+b_2Fc. A found
                        // file is moved to the issue's id-based name.
                        if (migrateCache) {
                            try {
                                // Check if this issue is already on the device
                                // and update filename.
                                String cachePath = IssueDownloader.getExternalFilesDir(context) + "/pdf/" +
                                        URLEncoder.encode(issue.getPdfUrl(), "utf-8");

                                File cacheFile = new File(cachePath.replaceAll("%", "_"));

                                if (cacheFile.exists()) {
                                    File pdfFile = new File(IssueDownloader.getPdfPath() + "/" + issue.getId() + ".pdf");
                                    cacheFile.renameTo(pdfFile);

                                    // The result of renameTo is not checked, so the issue is
                                    // marked downloaded only when the target file actually exists.
                                    if (pdfFile.exists()) {
                                        issue.setDownloaded(issue.getPdfDate());
                                    }
                                }
                            } catch (UnsupportedEncodingException e) {
                                Log.e("MagApp", "Failed to encode PDF url for migration", e);
                            }
                        }

                        break;
                    }

                    // Ignore any issues without a PDF URL
                    if (issue.getPdfUrl() != null) {
                        validIssues.add(issue);

                        if (existingIssue != null) {
                            issue.update();
                        } else {
                            insertIssues.add(issue);
                        }
                    }

                    MagApplication.getPicasso().load(issue.getCoverUrl());
                }
            }
        }

        // Work out which issues we need to delete
        ArrayList<Issue> deletedIssues = new ArrayList<Issue>();
        if (existingIssues != null) {
            for (Issue issue : existingIssues) {
                // The match uses Issue.equals through indexOf against the issues kept from this
                // feed.
                if (validIssues.indexOf(issue) < 0) {
                    // The PDF is removed at once, while the row deletion waits for the queued
                    // write task.
                    issue.deletePdf();
                    deletedIssues.add(issue);
                }
            }
        }

        // Load child magazines
        if (data.has("magazines") && data.getJSONArray("magazines").length() > 0) {
            JSONArray subMagazines = data.getJSONArray("magazines");
            for (int i = 0; i < subMagazines.length(); i++) {
                JSONObject subMagazine = (JSONObject)subMagazines.get(i);
                // Each child is parsed, and its writes queued, before this magazine's own write
                // task, with this magazine passed as its parent.
                parseJson(subMagazine, magazine);
            }
        }

        // A final copy so the queued Runnable can capture the magazine.
        final Magazine mag = magazine;
        WRITES.execute(new Runnable() {
            @Override
            public void run() {
                AppDao db = AppDatabase.get().dao();

                if (existingMag != null) {
                    Log.d("DB", "Updated mag " + mag.getId());
                    db.updateMagazine(mag);
                } else {
                    Log.d("DB", "Inserted mag " + mag.getId());
                    db.insertMagazine(mag);
                }
                Log.d("DB", "Added issues (" + insertIssues.size() + ")");
                Log.d("DB", "Deleted issues (" + deletedIssues.size() + ")");

                // New issues are inserted before the missing ones are deleted, in one task after
                // the magazine row is written.
                db.insertAllIssues(insertIssues);
                db.deleteAllIssues(deletedIssues);

                // Let the user know we've finished going through the tree
                if (context != null && parent == null && magazineId > 0) {
                    Intent finishIntent = new Intent(context.getPackageName() + ".MAGAZINE_DOWNLOADED");
                    finishIntent.putExtra("MAG", magazineId);
                    context.sendBroadcast(finishIntent);
                }
            }
        });

        return magazine;
    }
}
