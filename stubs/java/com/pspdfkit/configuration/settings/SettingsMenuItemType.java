// Stand-in for PSPDFKit, the commercial PDF viewer, which is not served here: only what the app calls.
package com.pspdfkit.configuration.settings;

public enum SettingsMenuItemType {
    THEME,
    SCREEN_AWAKE
}
