/*
 * Holds everything needed to start one download: a primary HTTP(S) URL, optional mirror URLs, a
 * destination URI, extra request headers, display metadata and expected checksums. Requests are
 * made only through Builder, whose build() hands its values to the private constructor. That
 * constructor rejects a missing or non-HTTP(S) primary URL. The destination helpers resolve an
 * Android storage directory, create it if needed and append a relative sub-path, producing a file:
 * URI.
 */
package com.dorrono.android.lib.download;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Pair;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DownloadRequest {

    private URL url;
    private List<URL> mirrorUrls = new ArrayList<URL>();
    private URI destination;
    private List<Pair<String, String>> headers = new ArrayList<Pair<String, String>>();
    private String title;
    private String description;
    private String mimeType;
    private String md5;
    private String sha1;

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Every request passes through here, so a builder with no URL fails with NullPointerException
     * and an "ftp" URL fails with IllegalArgumentException.
     */
    private DownloadRequest(URL url) {
        if (url == null) {
            throw new NullPointerException();
        }
        String scheme = url.getProtocol();
        if (scheme == null || (!scheme.equals("http") && !scheme.equals("https"))) {
            throw new IllegalArgumentException("Can only download HTTP/HTTPS URIs: " + url);
        }
        this.url = url;
    }

    public URL getUrl() {
        return url;
    }

    public List<URL> getMirrorUrls() {
        return mirrorUrls;
    }

    public URI getDestination() {
        return destination;
    }

    public List<Pair<String, String>> getHeaders() {
        return headers;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getMd5() {
        return md5;
    }

    public String getSha1() {
        return sha1;
    }

    public static class Builder {

        private URL url;
        private List<URL> mirrorUrls = new ArrayList<URL>();
        private URI destination;
        private List<Pair<String, String>> headers =
                new ArrayList<Pair<String, String>>();
        private String title;
        private String description;
        private String mimeType;
        private String md5;
        private String sha1;

        private Builder() {
        }

        public Builder setUrl(String url) {
            try {
                this.url = new URL(url);
            } catch (MalformedURLException e) {
                throw new IllegalArgumentException("URL(" + url + ")", e);
            }
            return this;
        }

        /**
         * Unlike the String overload, this checks the scheme at once; a null url fails with
         * NullPointerException from getProtocol().
         */
        public Builder setUrl(URL url) {
            this.url = url;
            String scheme = url.getProtocol();
            if (scheme == null || (!scheme.equals("http") && !scheme.equals("https"))) {
                throw new IllegalArgumentException("Can only download HTTP/HTTPS URIs: " + url);
            }
            return this;
        }

        /**
         * Applies the same null and scheme rules as the primary URL; mirrors keep their call order
         * and duplicates are kept.
         */
        public Builder addMirrorUrl(URL url) {
            if (url == null) {
                throw new NullPointerException();
            }
            String scheme = url.getProtocol();
            if (scheme == null || (!scheme.equals("http") && !scheme.equals("https"))) {
                throw new IllegalArgumentException("Can only download HTTP/HTTPS URIs: " + url);
            }
            mirrorUrls.add(url);
            return this;
        }

        /**
         * Converts the file to a file: URI; a null file throws NullPointerException.
         */
        public Builder setDestination(File destination) {
            this.destination = destination.toURI();
            return this;
        }

        /**
         * The URI is stored unchecked, so any scheme or a null value is accepted.
         */
        public Builder setDestination(URI destination) {
            this.destination = destination;
            return this;
        }

        /**
         * Resolves the app-specific external directory for type and creates it if missing. It
         * throws IllegalStateException when storage is unavailable (null directory), when the path
         * is an existing non-directory, or when mkdirs() fails.
         */
        public Builder setExternalFilesDestination(Context context, String type, String subPath) {
            File dir = context.getExternalFilesDir(type);
            if (dir == null) {
                throw new IllegalStateException("Failed to get external storage files directory");
            }
            if (dir.exists()) {
                if (!dir.isDirectory()) {
                    throw new IllegalStateException(dir.getAbsolutePath() +
                            " already exists and is not a directory");
                }
            } else {
                if (!dir.mkdirs()) {
                    throw new IllegalStateException("Unable to create directory: " +
                            dir.getAbsolutePath());
                }
            }
            setDestinationDirectory(dir, subPath);
            return this;
        }

        /**
         * Same checks and directory creation as the app-specific variant, but uses the shared
         * public external directory for type.
         */
        public Builder setExternalPublicDestination(String type, String subPath) {
            File dir = Environment.getExternalStoragePublicDirectory(type);
            if (dir == null) {
                throw new IllegalStateException("Failed to get external storage public directory");
            }
            if (dir.exists()) {
                if (!dir.isDirectory()) {
                    throw new IllegalStateException(dir.getAbsolutePath() +
                            " already exists and is not a directory");
                }
            } else {
                if (!dir.mkdirs()) {
                    throw new IllegalStateException("Unable to create directory: " +
                            dir.getAbsolutePath());
                }
            }
            setDestinationDirectory(dir, subPath);
            return this;
        }

        private void setDestinationDirectory(File dir, String subPath) {
            if (subPath == null) {
                throw new NullPointerException("subPath cannot be null");
            }
            Uri uri = Uri.withAppendedPath(Uri.fromFile(dir), subPath);
            destination = URI.create(uri.toString());
        }

        /**
         * Headers keep insertion order and the same name may be added more than once; neither name
         * nor value is checked.
         */
        public Builder addHeader(String name, String value) {
            headers.add(new Pair<String, String>(name, value));
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        /**
         * Checksums are stored as given; no format or length check is done.
         */
        public Builder setMd5(String md5) {
            this.md5 = md5;
            return this;
        }

        public Builder setSha1(String sha1) {
            this.sha1 = sha1;
            return this;
        }

        /**
         * The constructor performs the URL validation. The mirror and header lists are passed by
         * reference rather than copied, so the request and this builder share them.
         */
        public DownloadRequest build() {
            DownloadRequest request = new DownloadRequest(url);
            request.url = url;
            request.mirrorUrls = mirrorUrls;
            request.destination = destination;
            request.title = title;
            request.headers = headers;
            request.description = description;
            request.mimeType = mimeType;
            request.md5 = md5;
            request.sha1 = sha1;
            return request;
        }

    }

}
