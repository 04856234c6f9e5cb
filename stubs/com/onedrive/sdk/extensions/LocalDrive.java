// Part of the OneDrive SDK replacement (com.onedrive.sdk, not served by any registry): the drive itself.
// Items live in a local folder: the system property "onedrive.root" when set, else "<files dir>/onedrive"
// of the app. An item's id is its path relative to that folder ("Docs/a.txt"); "" is the drive root.
// Listings, thumbnails and links are given as the JSON the OneDrive service sends (name, id, size,
// lastModifiedDateTime, parentReference {id, path "/drive/root:/..."}, and the folder / file / image /
// video / audio facets).
package com.onedrive.sdk.extensions;

import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.onedrive.sdk.core.ClientException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Serves every drive request from a local folder: the request classes pass an item id, which is
 * the item's path relative to root, and failures come back as ClientException with the service's
 * error code at the start of the message. Unlike OneDrive, where item ids are opaque strings that
 * survive a rename or move, an id here changes whenever update or copy gives an item a new name or
 * folder. Each method here does its work on the calling thread.
 */
class LocalDrive {
    static final String ROOT_PROPERTY = "onedrive.root";
    private static final String ROOT_PATH = "/drive/root:";

    private final File root;

    LocalDrive(File root) {
        this.root = root;
        if (!root.exists() && !root.mkdirs()) {
            throw new ClientException("cannot create the drive folder " + root, null);
        }
    }

    // region addressing

    File fileFor(String id) {
        // A null id, an empty id and "root" all name the drive root, and idFor gives the root back
        // as "". OneDrive gives its root an opaque id of its own, so any code that stores that id
        // sees "" here.
        if (id == null || id.isEmpty() || id.equals("root")) {
            return root;
        }
        return new File(root, id);
    }

    String idFor(File file) {
        String rootPath = root.getAbsolutePath();
        String path = file.getAbsolutePath();
        if (path.equals(rootPath)) {
            return "";
        }
        return path.substring(rootPath.length() + 1).replace(File.separatorChar, '/');
    }

    static String childId(String parentId, String name) {
        return parentId == null || parentId.isEmpty() ? name : parentId + "/" + name;
    }

    /** The folder an ItemReference names: by id, else by a "/drive/root:/..." path. */
    File folderFor(ItemReference reference) {
        if (reference.id != null) {
            return fileFor(reference.id);
        }
        String path = reference.path == null ? "" : reference.path;
        if (path.startsWith(ROOT_PATH)) {
            path = path.substring(ROOT_PATH.length());
        }
        return fileFor(decode(path).replaceAll("^/+", ""));
    }

    private File existing(String id) {
        File file = fileFor(id);
        if (!file.exists()) {
            throw new ClientException("itemNotFound: " + id, null);
        }
        return file;
    }

    // endregion

    // region operations

    JsonObject listChildren(String folderId) {
        File folder = existing(folderId);
        if (!folder.isDirectory()) {
            throw new ClientException("not a folder: " + folderId, null);
        }
        File[] children = folder.listFiles();
        if (children == null) {
            children = new File[0];
        }
        Arrays.sort(children, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        JsonArray value = new JsonArray();
        for (File child : children) {
            value.add(toJson(child));
        }
        JsonObject page = new JsonObject();
        page.add("value", value);
        return page;
    }

    /** Creates a folder (the item has a Folder facet) or an empty file under the parent. */
    Item createChild(String parentId, Item item) {
        File parent = existing(parentId);
        File target = new File(parent, item.name);
        if (target.exists()) {
            throw new ClientException("nameAlreadyExists: " + item.name, null);
        }
        try {
            boolean created = item.folder != null ? target.mkdir() : target.createNewFile();
            if (!created) {
                throw new ClientException("cannot create " + item.name, null);
            }
        } catch (IOException e) {
            throw new ClientException(e.getMessage(), e);
        }
        return toItem(target);
    }

    InputStream openContent(String id) {
        File file = existing(id);
        if (!file.isFile()) {
            throw new ClientException("not a file: " + id, null);
        }
        try {
            return new FileInputStream(file);
        } catch (IOException e) {
            throw new ClientException(e.getMessage(), e);
        }
    }

    /** Writes the bytes as the item's content, replacing what was there. */
    Item putContent(String id, byte[] content) {
        File file = fileFor(id);
        File parent = file.getParentFile();
        if (parent == null || !parent.isDirectory()) {
            throw new ClientException("itemNotFound: parent of " + id, null);
        }
        try {
            java.nio.file.Files.write(file.toPath(), content);
        } catch (IOException e) {
            throw new ClientException(e.getMessage(), e);
        }
        return toItem(file);
    }

    void delete(String id) {
        File file = existing(id);
        if (!deleteRecursively(file)) {
            throw new ClientException("cannot delete " + id, null);
        }
    }

    /** Applies a new name and/or a new parent (parentReference) to the item. */
    Item update(String id, Item changes) {
        File file = existing(id);
        String name = changes.name != null ? changes.name : file.getName();
        File parent = changes.parentReference != null ? folderFor(changes.parentReference) : file.getParentFile();
        File target = new File(parent, name);
        if (target.getAbsolutePath().equals(file.getAbsolutePath())) {
            return toItem(file);
        }
        if (!parent.isDirectory()) {
            throw new ClientException("itemNotFound: target folder", null);
        }
        if (target.exists()) {
            throw new ClientException("nameAlreadyExists: " + name, null);
        }
        if (!file.renameTo(target)) {
            throw new ClientException("cannot move " + id, null);
        }
        return toItem(target);
    }

    /** Copies the item (a folder with everything inside) under the given name into the given folder. */
    Item copy(String id, String name, ItemReference parentReference) {
        File file = existing(id);
        File parent = parentReference != null ? folderFor(parentReference) : file.getParentFile();
        if (!parent.isDirectory()) {
            throw new ClientException("itemNotFound: target folder", null);
        }
        File target = new File(parent, name != null ? name : file.getName());
        if (target.exists()) {
            throw new ClientException("nameAlreadyExists: " + target.getName(), null);
        }
        try {
            copyRecursively(file, target);
        } catch (IOException e) {
            throw new ClientException(e.getMessage(), e);
        }
        return toItem(target);
    }

    /** A sharing link of the given type ("view" or "edit"); the local file's URI is its web URL. */
    Permission createLink(String id, String type) {
        File file = existing(id);
        JsonObject link = new JsonObject();
        link.addProperty("type", type);
        link.addProperty("webUrl", Uri.fromFile(file).toString());
        JsonArray roles = new JsonArray();
        roles.add("edit".equals(type) ? "write" : "read");
        JsonObject raw = new JsonObject();
        raw.addProperty("id", type + ":" + id);
        raw.add("roles", roles);
        raw.add("link", link);
        return new Permission(raw);
    }

    /** One thumbnail set (small, medium, large: the file itself) for photos and videos, none otherwise. */
    JsonObject thumbnails(String id) {
        File file = existing(id);
        JsonArray value = new JsonArray();
        String mimeType = mimeTypeOf(file);
        if (file.isFile() && (mimeType.startsWith("image/") || mimeType.startsWith("video/"))) {
            // Every size points at the original file rather than at a scaled image made by the
            // service, so "small" is as large as the file itself. Other files, and folders, get an
            // empty list.
            String url = Uri.fromFile(file).toString();
            JsonObject set = new JsonObject();
            set.addProperty("id", "0");
            for (String size : new String[]{"small", "medium", "large"}) {
                JsonObject thumbnail = new JsonObject();
                thumbnail.addProperty("url", url);
                set.add(size, thumbnail);
            }
            value.add(set);
        }
        JsonObject page = new JsonObject();
        page.add("value", value);
        return page;
    }

    // endregion

    // region JSON and models

    Item toItem(File file) {
        Item item = new Item();
        item.id = idFor(file);
        item.name = file.getName();
        item.parentReference = parentReferenceOf(file);
        if (file.isDirectory()) {
            item.folder = new Folder();
        }
        return item;
    }

    private ItemReference parentReferenceOf(File file) {
        File parent = file.getParentFile();
        ItemReference reference = new ItemReference();
        if (parent != null) {
            String parentId = idFor(parent);
            reference.id = parentId;
            reference.path = parentId.isEmpty() ? ROOT_PATH : ROOT_PATH + "/" + encodePath(parentId);
        }
        return reference;
    }

    private JsonObject toJson(File file) {
        JsonObject obj = new JsonObject();
        obj.addProperty("id", idFor(file));
        obj.addProperty("name", file.getName());
        obj.addProperty("size", sizeOf(file));
        obj.addProperty("lastModifiedDateTime", formatDate(file.lastModified()));

        ItemReference reference = parentReferenceOf(file);
        JsonObject parent = new JsonObject();
        parent.addProperty("id", reference.id);
        parent.addProperty("path", reference.path);
        obj.add("parentReference", parent);

        if (file.isDirectory()) {
            String[] children = file.list();
            JsonObject folder = new JsonObject();
            folder.addProperty("childCount", children == null ? 0 : children.length);
            obj.add("folder", folder);
            return obj;
        }

        String mimeType = mimeTypeOf(file);
        JsonObject fileFacet = new JsonObject();
        fileFacet.addProperty("mimeType", mimeType);
        obj.add("file", fileFacet);
        if (mimeType.startsWith("image/")) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            obj.add("image", dimensions(Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)));
        } else if (mimeType.startsWith("video/")) {
            obj.add("video", videoDimensions(file));
        } else if (mimeType.startsWith("audio/")) {
            obj.add("audio", new JsonObject());
        }
        return obj;
    }

    private static JsonObject dimensions(int width, int height) {
        JsonObject obj = new JsonObject();
        obj.addProperty("width", width);
        obj.addProperty("height", height);
        return obj;
    }

    private static JsonObject videoDimensions(File file) {
        int width = 0;
        int height = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            width = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (Exception ignored) {
            // unreadable video: 0 by 0
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to release
            }
        }
        return dimensions(width, height);
    }

    private static int parseInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String mimeTypeOf(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String extension = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
        String mimeType = extension.isEmpty() ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mimeType == null) {
            mimeType = URLConnection.guessContentTypeFromName(name);
        }
        return mimeType == null ? "application/octet-stream" : mimeType;
    }

    private static long sizeOf(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static String formatDate(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private static String encodePath(String path) {
        StringBuilder builder = new StringBuilder();
        for (String segment : path.split("/")) {
            if (builder.length() > 0) {
                builder.append('/');
            }
            try {
                builder.append(URLEncoder.encode(segment, "UTF-8").replace("+", "%20"));
            } catch (UnsupportedEncodingException e) {
                builder.append(segment);
            }
        }
        return builder.toString();
    }

    private static String decode(String path) {
        try {
            return URLDecoder.decode(path, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return path;
        }
    }

    // endregion

    // region files

    private static boolean deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    private static void copyRecursively(File source, File target) throws IOException {
        if (source.isDirectory()) {
            if (!target.mkdirs()) {
                throw new IOException("cannot create " + target);
            }
            File[] children = source.listFiles();
            if (children != null) {
                for (File child : children) {
                    copyRecursively(child, new File(target, child.getName()));
                }
            }
            return;
        }
        java.nio.file.Files.copy(source.toPath(), target.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING, java.nio.file.StandardCopyOption.COPY_ATTRIBUTES);
    }

    // endregion
}
