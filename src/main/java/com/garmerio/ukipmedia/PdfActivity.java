/*
 * Subclasses the PSPDFKit viewer and adds two static entry points. Each builds a viewer
 * configuration and calls showDocument. openFile opens any path as given, and openIssue opens a
 * downloaded issue's local PDF with a dark theme, no sharing, outline, info view or printing, and
 * only the theme and screen-awake settings. The empty onSetActivityTitle override replaces the
 * superclass's title handling.
 */
package com.garmerio.ukipmedia;

import android.content.Context;
import android.net.Uri;

import com.garmerio.ukipmedia.models.Issue;
import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.configuration.settings.SettingsMenuItemType;
import com.pspdfkit.document.PdfDocument;

import java.util.EnumSet;

public class PdfActivity extends com.pspdfkit.ui.PdfActivity {

	public static void openFile(Context context, String path, int page) {
		PdfActivityConfiguration.Builder config = new PdfActivityConfiguration.Builder(MagApplication.getContext());

		if (page > 0)
			config.page(page);

		showDocument(context, Uri.parse(path), config.build());
	}

	public static void openIssue(Context context, Issue issue, int page) {
		// Returns without opening anything when the issue has no PDF URL or no pdf value.
		if (issue.getPdfUrl() == null || issue.getPdf() == null)
			return;

		PdfActivityConfiguration.Builder config = new PdfActivityConfiguration.Builder(context)
				.title(issue.getTitle())
				.disableShare()
				.disableOutline()
				.disableDocumentInfoView()
				.disablePrinting()
				.themeDark(R.style.AppTheme_PDF_Dark)
				.setSettingsMenuItems(EnumSet.of(SettingsMenuItemType.THEME, SettingsMenuItemType.SCREEN_AWAKE));


		if (page > 0)
			config.page(page);

		// The file name comes from the issue id, so issue 42 opens 42.pdf inside
		// IssueDownloader.getPdfPath().
		showDocument(context, Uri.parse("file://" + IssueDownloader.getPdfPath() + "/" + issue.getId() + ".pdf"), config.build());
	}

	@Override
	public void onSetActivityTitle(PdfActivityConfiguration configuration, PdfDocument document) {
	}
}
