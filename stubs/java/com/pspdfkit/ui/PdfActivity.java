// Stand-in for PSPDFKit, the commercial PDF viewer, which is not served here: only what the app calls.
package com.pspdfkit.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.document.PdfDocument;

import java.io.IOException;
import java.io.InputStream;

/**
 * A viewer that opens the document and shows its name, the page and the title. Pages are not
 * rendered. The activity started is the app's own subclass declared in its manifest.
 */
public class PdfActivity extends AppCompatActivity {
    public static final String EXTRA_PAGE = "pspdfkit.page";
    public static final String EXTRA_TITLE = "pspdfkit.title";
    public static final String EXTRA_THEME = "pspdfkit.theme";

    public static void showDocument(Context context, Uri documentUri, PdfActivityConfiguration configuration) {
        Intent intent = new Intent(Intent.ACTION_VIEW, documentUri)
                .setClassName(context, viewerActivity(context))
                .putExtra(EXTRA_PAGE, configuration.getPage())
                .putExtra(EXTRA_TITLE, configuration.getTitle())
                .putExtra(EXTRA_THEME, configuration.getTheme());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // The first activity of the app's manifest that is a PdfActivity.
    private static String viewerActivity(Context context) {
        try {
            for (ActivityInfo info : context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES).activities) {
                if (PdfActivity.class.isAssignableFrom(Class.forName(info.name))) {
                    return info.name;
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No PdfActivity in the manifest");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent.getIntExtra(EXTRA_THEME, 0) != 0) {
            setTheme(intent.getIntExtra(EXTRA_THEME, 0));
        }
        super.onCreate(savedInstanceState);

        PdfActivityConfiguration configuration = new PdfActivityConfiguration.Builder(this)
                .page(intent.getIntExtra(EXTRA_PAGE, 0))
                .title(intent.getStringExtra(EXTRA_TITLE))
                .build();
        PdfDocument document = new PdfDocument(intent.getData());

        TextView view = new TextView(this);
        try (InputStream in = getContentResolver().openInputStream(intent.getData())) {
            view.setText(document.getName() + "\nPage " + configuration.getPage() + "\n"
                    + (configuration.getTitle() == null ? "" : configuration.getTitle()));
        } catch (IOException e) {
            view.setText("Cannot open " + intent.getData());
        }
        setContentView(view);
        onSetActivityTitle(configuration, document);
    }

    /**
     * Sets the activity's title from the configuration, or the document's name.
     */
    public void onSetActivityTitle(PdfActivityConfiguration configuration, PdfDocument document) {
        setTitle(configuration.getTitle() != null ? configuration.getTitle() : document.getName());
    }
}
