package com.ixvevex.screenrecorder.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import unnamed.DeviceHelper;
import unnamed.RecordedVideo;
import unnamed.StorageHelper;

public class AttachmentProvider extends ContentProvider {
    /**
     * Must match the authority under which the provider is registered, or the URIs built here will
     * not reach it.
     */
    private static final String AUTHORITY = "com.ixvevex.screenrecorder.provider.AttachmentProvider";
    private static final String THUMBNAILS = "thumb";
    /**
     * The base for every URI this class builds and for the matcher patterns.
     */
    public static final Uri contentUri = Uri.parse("content://" + AUTHORITY);
    public UriMatcher uriMatcher;

    /**
     * The path carries recordedVideo.getName(), which openFile later resolves as a file name
     * directly inside the recording folder.
     */
    public static Uri getAttachmentUri(RecordedVideo recordedVideo) {
        final Uri attachmentUri = contentUri.buildUpon().appendPath("download").appendPath(recordedVideo.getName()).build();
        DeviceHelper.log("AttachmentProvider", "Attachment URI is: " + attachmentUri.toString());
        return attachmentUri;
    }

    /**
     * Builds the same URI shape from a File; only the name is kept, so openFile looks for it in
     * the recording folder, not at the file's own location.
     */
    public static Uri getAttachmentUriForFile(final File videoFile) {
        final Uri attachmentUri = contentUri.buildUpon().appendPath("download").appendPath(videoFile.getName()).build();
        DeviceHelper.log("AttachmentProvider", "Attachment URI is: " + attachmentUri);
        return attachmentUri;
    }

    @Override
    public boolean onCreate() {
        // Codes 1 and 2 are the cases in openFile's switch; any other URI gets NO_MATCH and falls
        // to the default branch.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, THUMBNAILS + "/*", 2); //Thumbnail
        uriMatcher.addURI(AUTHORITY, "download/*", 1); //Video file
        return true;
    }

    /**
     * Nothing here modifies data; insert, update, delete and query return null or 0, and files are
     * served only through openFile.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Thumbnails are served as JPEG, everything else as the video itself.
        return uriMatcher.match(uri) == 2 ? "image/jpeg" : "video/mp4";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The check runs on the decoded string, so an encoded "..%2F" is caught as well;
        // resolveRecordingFile checks the canonical path again.
        if (Uri.decode(uri.toString()).contains("../")) {
            throw new SecurityException(uri + " is not allowed");
        }

        DeviceHelper.log("AttachmentProvider", "Called with uri: " + uri + " uriMatcher.match(uri): " + uriMatcher.match(uri));
        final int uriCode = uriMatcher.match(uri);
        switch (uriCode) {
            case 1: //video file
                DeviceHelper.log("AttachmentProvider", "File to download is : " + uri.getLastPathSegment());
                // The mode argument is ignored here, and the video is opened read-only.
                return ParcelFileDescriptor.open(resolveRecordingFile(uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
            case 2: //thumbnail
                DeviceHelper.log("AttachmentProvider", "File to thumbnail is : " + uri.getLastPathSegment());
                ParcelFileDescriptor[] pipe = null;

                try {
                    Bitmap thumbnail = RecordedVideo.extractFrame(resolveRecordingFile(uri.getLastPathSegment()));
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Quality is 75 on the 0 to 100 JPEG scale; the whole image is built in memory
                    // before any descriptor is created.
                    thumbnail.compress(Bitmap.CompressFormat.JPEG, 75, baos);
                    byte[] thumbnailBytes = baos.toByteArray();
                    ByteArrayInputStream bais = new ByteArrayInputStream(thumbnailBytes);
                    // The thumbnail exists only in memory, so it is fed through a pipe. The caller
                    // gets the read end at once while a thread writes. The pipe is made only once
                    // the JPEG is ready, so a failure above leaves no descriptor open.
                    pipe = ParcelFileDescriptor.createPipe();
                    // AutoCloseOutputStream closes the write descriptor when the thread closes the
                    // stream, which gives the reader end-of-file.
                    new StreamCopyThread(bais, new ParcelFileDescriptor.AutoCloseOutputStream(pipe[1])).start();
                    return (pipe[0]);
                } catch (IOException e) {
                    Log.e(getClass().getSimpleName(), "Exception opening pipe", e);
                    throw new FileNotFoundException("Could not open pipe for: " + uri.toString());
                }
            default: //unsupported
                DeviceHelper.log("AttachmentProvider", "Unsupported uri: '" + uri + "'.");
                throw new FileNotFoundException("Unsupported uri: " + uri.toString());
        }
    }

    /**
     * Maps a bare name to a canonical file under the recording folder. Example: with base /r,
     * "a.mp4" gives /r/a.mp4 and passes, while ".." gives / and "." gives /r; both fail because
     * the prefix test requires the base followed by a separator.
     */
    private static File resolveRecordingFile(String name) throws FileNotFoundException {
        try {
            // Canonicalizing the folder with "." appended yields an absolute path with links
            // resolved, so both sides of the prefix comparison have the same form.
            File base = new File(StorageHelper.getRecordingFolder(), ".").getCanonicalFile();
            File file = new File(base, name).getCanonicalFile();
            if (!file.getPath().startsWith(base.getPath() + File.separator)) {
                throw new SecurityException(name + " is not allowed");
            }
            return file;
        } catch (IOException e) {
            throw new FileNotFoundException("Could not resolve: " + name);
        }
    }

    /**
     * Copies one stream to another on its own thread, so openFile can return the pipe's read end
     * before any data is written.
     */
    public static class StreamCopyThread extends Thread {
        public InputStream input;
        public OutputStream output;

        public StreamCopyThread(final InputStream input, final OutputStream output) {
            this.input = input;
            this.output = output;
        }

        @Override
        public void run() {
            final byte[] buf = new byte[8192];
            int len;

            // Both streams are closed however the copy ends, a reader closing its end included.
            try (InputStream in = input; OutputStream out = output) {
                // Copies in 8 KB chunks; read returns -1 at the end of the input, which ends the
                // loop.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                out.flush();
            } catch (IOException e) {
                // A failure, such as the reader closing its end early, is only logged, and the
                // thread ends without retrying.
                Log.e(StreamCopyThread.class.getSimpleName(), "Exception transferring file", e);
            }
        }
    }
}
