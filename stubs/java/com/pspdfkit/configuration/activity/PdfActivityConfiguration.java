// Stand-in for PSPDFKit, the commercial PDF viewer, which is not served here: only what the app calls.
package com.pspdfkit.configuration.activity;

import android.content.Context;

import com.pspdfkit.configuration.settings.SettingsMenuItemType;

import java.util.EnumSet;

/**
 * What the viewer opens on: the page, the title and the theme. The stand-in viewer has no share,
 * outline, document info, printing or settings menu, so the calls that turn them off change nothing.
 */
public class PdfActivityConfiguration {
    private int page;
    private String title;
    private int theme;

    public int getPage() { return page; }
    public String getTitle() { return title; }
    public int getTheme() { return theme; }

    public static class Builder {
        private final PdfActivityConfiguration configuration = new PdfActivityConfiguration();

        public Builder(Context context) {
        }

        public Builder page(int page) {
            configuration.page = page;
            return this;
        }

        public Builder title(String title) {
            configuration.title = title;
            return this;
        }

        public Builder themeDark(int theme) {
            configuration.theme = theme;
            return this;
        }

        public Builder disableShare() { return this; }
        public Builder disableOutline() { return this; }
        public Builder disableDocumentInfoView() { return this; }
        public Builder disablePrinting() { return this; }
        public Builder setSettingsMenuItems(EnumSet<SettingsMenuItemType> items) { return this; }

        public PdfActivityConfiguration build() {
            return configuration;
        }
    }
}
