/*
 * Builds a view intent for a stored file, with a MIME type guessed from its extension and a
 * content URI that the receiving app may read.
 */
package ir.norrivel.mh.islamicplaces;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;

/**
 * Opens a file of the app's in a viewer app, handed over through the FileProvider of the manifest.
 */
public class openFile {

    public static void openFile(Context context, File path) throws IOException {
        File file = path.getCanonicalFile();
        String name = file.getName();
        // Takes the text after the last dot, lower-cased, e.g. 12.WAV gives wav; with no dot,
        // lastIndexOf gives -1, so +1 makes 0 and the whole name is used.
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        // MimeTypeMap gives null for an unknown extension, which leaves the intent without a type.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // The authority must match the provider in the manifest, and getUriForFile throws
        // IllegalArgumentException for a file outside the provider's configured paths, which is
        // why the path is made canonical first.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type);
        // The read grant lets the viewer open the content URI, and NEW_TASK allows starting from a
        // context that is not an activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
