/*
 * Wraps a tree document as a BaseDocumentFile and keeps the Context and a persisted-permission id.
 * A successful delete also releases that persistable URI permission through SAFUtils; a failed
 * delete leaves the permission in place.
 */
package androidx.documentfile.provider;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;

import com.serenegiant.system.SAFUtils;

import unnamed.BaseDocumentFile;

@TargetApi(21)
public class SAFTreeDocumentFile extends BaseDocumentFile {

    public final Context mContext;
    public final int mPermissionId;

    public SAFTreeDocumentFile(final DocumentFile parent,
                               final Context context, final Uri uri, final int permissionId) {
        super(parent, context, uri);
        mContext = context;
        mPermissionId = permissionId;
    }

    @Override
    public boolean delete() {
        final boolean result = super.delete();
        // The permission is released only when the superclass delete reports success, so the app
        // keeps access to a document that still exists.
        if (result)
            SAFUtils.releasePersistableUriPermission(mContext, mPermissionId);
        return result;
    }

}
