package com.garrobex.provider.notes;

/**
 * The notes provider's URIs under the name the assistant insert uses; the same URIs as
 * {@link com.garrobex.notesprovider.contract.NotesUris}.
 */
public final class NotesUris {
    public static final android.net.Uri CONTENT_URI =
            com.garrobex.notesprovider.contract.NotesUris.CONTENT_URI;

    private NotesUris() {
    }
}
